/*
 * Shows a slideshow preview of the clipped images in a WebView, lets the user pick a transition
 * effect, and saves the postcard to the server. onCreate reads the song extras, starts an asset
 * copy on a background thread and resets the shared effect index to "0". It then wires the views,
 * renders an asset HTML template with the clip paths and loads the result from local storage. Grid
 * clicks call the page's setEffect script and store the chosen index in application-wide state.
 * The title button, once the user is logged in, runs savePhoto, whose worker thread sends a save
 * command; the reply comes back through handler, which on success opens the preview screen and
 * finishes.
 */
package com.welnodor.activity.cat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.UserInfoManager;
import com.telmerex.imusic.utils.CountlyAgent;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyAudioVideoSave;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.imusicdiy.R;
import com.fenberen.ishang.util.FileUtils;
import com.welnodor.KKMusicFmApplication;
import com.welnodor.URLConstant;
import com.welnodor.activity.postcard.ScreenUtils;
import com.welnodor.adapter.PostCardModeAdapter;
import com.welnodor.util.AndroidUtils;
import com.welnodor.util.AssetCopyer;
import com.welnodor.widget.GradientTextView;
import com.welnodor.widget.MyScrollGridView;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：明信片模式选择页面
 */
@SuppressLint("NewApi")
public class MakePostCardModeActivity extends Activity implements View.OnClickListener {

	private ImageButton main_title_user;
	/**
	 * main_title_finish is the title-bar button with id main_title_button; onClick treats it as
	 * the save-and-share action.
	 */
	private GradientTextView main_title_finish, main_title_message;

	private WebView mode_webview;
	private RelativeLayout mode_webview_rl;
	private MyScrollGridView mode_listview;
	private TextView post_card_mode_song;

	/**
	 * Kept as a field so the grid click listener can refresh it after each effect change.
	 */
	PostCardModeAdapter modeAdapter;

	// 歌曲
	private long playId;
	/**
	 * Song id, name and URL come from the launching intent and are passed on unchanged to the
	 * preview screen.
	 */
	private String playName, playUrl;

	/**
	 * Extra keys for the share picture, description and share URL that handler puts into the
	 * preview intent.
	 */
	public static String MSG_TITLE = "MSG_TITLE", MSG_MSG = "MSG_MSG", MSG_PIC = "MSG_PIC", MSG_SHARE = "MSG_SHARE";

	private File mCurrentPhotoFile;

	/**
	 * Filled in arrival order by mHandler; onComplete joins it with commas and uses its first
	 * entry as the album image.
	 */
	private List<String> coverImgList = new ArrayList<String>();//图片列表
	/**
	 * Index of the next clip path to process; mHandler compares it with the size of the clip path
	 * list to decide when it is finished.
	 */
	private int isPosition = 0;// 下标

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					String imgPath = (String) msg.obj;
					coverImgList.add(imgPath);
					isPosition = isPosition + 1;
					// With three clip paths, the third message raises isPosition to 3, which
					// reaches the size, so onComplete runs instead of updateImg.
					if (isPosition >= KKMusicFmApplication.mClipPaths.size()) {
						onComplete();
					} else {
						updateImg(isPosition);
					}
					break;
			}
		}
	};

	private LinearLayout productions_loading_ll;
	private ImageView sandglassImg;

	/**
	 * 找到控件
	 */
	private void findView() {
		main_title_user = (ImageButton) findViewById(R.id.main_title_user);
		main_title_message = (GradientTextView) findViewById(R.id.main_title_message);
		main_title_finish = (GradientTextView) findViewById(R.id.main_title_button);
		// The finish button's text colour depends on the running app's package name; any other
		// package keeps the colour from the layout.
		if ("com.fenberen.iting".equals(this.getPackageName())) {
			main_title_finish.setTextColor(getResources().getColorStateList(R.color.text_red_lyric_show_click));
		} else if ("com.telmerex.imusic.controller".equals(this.getPackageName())) {
			main_title_finish.setTextColor(getResources().getColorStateList(R.color.text_green_lyric_show_click));
		} else if ("com.fenberen.ishang".equals(this.getPackageName())) {
			main_title_finish.setTextColor(getResources().getColorStateList(R.color.text_yellow_lyric_show_click));
		}


		post_card_mode_song = (TextView) findViewById(R.id.post_card_mode_song);

		mode_webview_rl = (RelativeLayout) findViewById(R.id.mode_webview_rl);
		mode_listview = (MyScrollGridView) findViewById(R.id.mode_listview);
		mode_webview = (WebView) findViewById(R.id.mode_webview);

		//给WebView设置一个LayerType属性
		mode_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		WebSettings webSettings = mode_webview.getSettings();
		// Each visit starts without cached resources or back history, so the page freshly written
		// by setUpView is what gets shown.
		mode_webview.clearCache(true);
		mode_webview.clearHistory();
		// A zero colour is fully transparent, letting the container's background show behind the
		// page.
		mode_webview.setBackgroundColor(0);
		webSettings.setSupportZoom(true); //支持缩放
		// Scripts must run because effect changes are delivered by loading a javascript: URL into
		// this page.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		//判断sdk是否为15  
		if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			webSettings.setBuiltInZoomControls(false);//设置是否支持缩放   
		} else {
			webSettings.setBuiltInZoomControls(true);
		}
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setGeolocationEnabled(false); //禁用定位服务
		mode_webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

		productions_loading_ll = (LinearLayout) findViewById(R.id.productions_loading_ll);
		sandglassImg = (ImageView) findViewById(R.id.sandglassImg);
		// The saving overlay stays hidden until savePhoto shows it, and handler hides it again.
		productions_loading_ll.setVisibility(View.GONE);
		((TextView) findViewById(R.id.sandglassText)).setText("正在保存，请稍后");
	}

	/**
	 * 汇总封面图片和音乐编码
	 */
	private void onComplete() {
		// Joins paths with commas and no trailing comma, e.g. ["a.jpg", "b.jpg"] becomes
		// "a.jpg,b.jpg"; an empty list gives "".
		String coverImgUrl = "";
		for (int i = 0; i < coverImgList.size(); i++) {
			coverImgUrl += coverImgList.get(i) + (i == coverImgList.size() - 1 ? "" : ",");
		}
		// 设置返回前页显示图片
		if (coverImgList.size() > 0)
			KKMusicFmApplication.MusicAblumPath = URLConstant.BASEWAPIMGURL + coverImgList.get(0);

		// 音乐拼接
		String music = "";
		// Song codes are joined the same way, in the order of the shared music list.
		for (int i = 0; i < KKMusicFmApplication.postMusicList.size(); i++) {
			music += KKMusicFmApplication.postMusicList.get(i).getLcode() + (i == KKMusicFmApplication.postMusicList.size() - 1 ? "" : ",");
		}

		String cardName = KKMusicFmApplication.CardName;
		String postCarddes = KKMusicFmApplication.CardDec;

		// Empty or null card names and descriptions fall back to fixed default texts.
		String[] podcastResPids = { TextUtils.isEmpty(cardName) ? "音乐明信片" : cardName,// 片名
				TextUtils.isEmpty(postCarddes) ? "音乐致意，卡片传情" : postCarddes,// 描述
				coverImgUrl, music };
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		main_title_user.setOnClickListener(this);
		main_title_finish.setOnClickListener(this);

		mode_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is stored as a string; savePhoto parses it back into the request's
				// effect type.
				KKMusicFmApplication.playType = position + "";
				// Analytics label for the chosen effect; position 0 and any position above 4 keep
				// the default label.
				String umStr = "淡出";
				if (position == 1) {
					umStr = "百叶窗";
				} else if (position == 2) {
					umStr = "旋转木马";
				} else if (position == 3) {
					umStr = "切片";
				} else if (position == 4) {
					umStr = "翻书";
				}
				MobclickAgent.onEvent(MakePostCardModeActivity.this, "activity_diy_slide_mode", umStr);
				CountlyAgent.onEvent(MakePostCardModeActivity.this, "activity_diy_slide_mode", umStr);
				// Invokes the page's setEffect function with the position, e.g. clicking the third
				// cell loads javascript:setEffect('2').
				mode_webview.loadUrl("javascript:setEffect('" + position + "')");

				if (modeAdapter != null)
					modeAdapter.notifyDataSetChanged();
			}

		});
	}

	/**
	 * 加载网页
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setUpView() {
		modeAdapter = new PostCardModeAdapter(this);
		mode_listview.setAdapter(modeAdapter);

		main_title_finish.setText("保存并分享");
		main_title_message.setText(KKMusicFmApplication.CardName);

		// The preview is a square of screen width minus 30dp, and the effect grid is one fifth of
		// that high; with a 1080 px screen and 90 px of padding the WebView is 990x990 and the
		// grid 990x198.
		int padding = AndroidUtils.dip2px(this, 30);
		int w = ScreenUtils.getScreenW() - padding;

		mode_webview.setLayoutParams(new RelativeLayout.LayoutParams(w, w));
		mode_listview.setLayoutParams(new LinearLayout.LayoutParams(w, w / 5));
		// The song name replaces the layout text unless it is the empty string.
		if (!"".equals(playName)) {
			post_card_mode_song.setText(playName);
		}

		// getFromAssets returns null on a read failure, in which case no page is rendered or
		// loaded.
		String topic = getFromAssets("diyjs/card_make.html");
		if (topic != null) {
			// Mustache expands the template; the "images" key lets it repeat its markup for each
			// clip path.
			Template tpl = Mustache.compiler().compile(topic);// 使用Mustache加载网页

			Map<String, Object> data = new HashMap<String, Object>();
			data.put("images", KKMusicFmApplication.mClipPaths);
			String render = tpl.execute(data);
			String filePath;
			try {
				filePath = writeFile(render, "card_make1.html");
				System.out.println(filePath);
				System.out.println(render);
				mode_webview.loadUrl("file://" + filePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mode_webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation stays inside this WebView instead of being handed to another
				// app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		mode_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {// 获取网页标题
				// The page's title is shown as the activity title.
				setTitle(title);
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {// 获取加载进度
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// Replaces the script alert with a native dialog; it cannot be cancelled, so the
				// only way out confirms the JsResult, and returning true tells the WebView the
				// alert was handled.
				AlertDialog.Builder builder = new AlertDialog.Builder(MakePostCardModeActivity.this);
				builder.setTitle("提示");
				builder.setMessage(message);
				builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				// The positive button confirms and the neutral one cancels, so the script's
				// confirm() gets true or false; the dialog cannot be dismissed any other way.
				AlertDialog.Builder builder = new AlertDialog.Builder(MakePostCardModeActivity.this);
				builder.setTitle("提示");
				builder.setMessage(message);
				builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Grants the origin's location request for this call only, without asking the
				// WebView to remember it.
				callback.invoke(origin, true, false);  //注意这个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住  
			}

			@Override
			public void onGeolocationPermissionsHidePrompt() {
				super.onGeolocationPermissionsHidePrompt();
			}

		});
	}

	/**
	 * 压缩图片至100KB以内
	 * @param image
	 */
	private Bitmap compressImage(Bitmap image) {

		// Encodes at JPEG quality 100 first; while the output is over 100 KB (integer kilobytes)
		// and quality is above 0, it re-encodes at the current quality and lowers it by 10. A 250
		// KB first result is retried at 100, 90, 80 and so on until the size fits or the pass at
		// quality 10 has run. Because of the integer division, up to 100 KB plus 1023 bytes still
		// counts as fitting.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > 100 && options > 0) { //循环判断如果压缩后图片是否大于100kb,大于继续压缩         
			// 重置baos即清空baos  
			baos.reset();//这里压缩options%，把压缩后的数据存放到baos中
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		//把压缩后的数据baos存放到ByteArrayInputStream中  
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		//把ByteArrayInputStream数据生成图片  
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);

		return bitmap;

	}

	private void savePhoto() {//sandglassImg

		// An animation on the hourglass means a save is already running, so a second tap only
		// shows a toast.
		if ((sandglassImg != null && sandglassImg.getAnimation() != null)) {
			AppUtils.showToast(this, "正在保存，请稍后");
			return;
		}
		productions_loading_ll.setVisibility(View.VISIBLE);
		// Pivots relative to self put the hourglass on its own centre. An INFINITE repeat count
		// keeps it spinning until the handler clears it.
		RotateAnimation mRotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		mRotateAnimation.setDuration(1000L);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		sandglassImg.setAnimation(mRotateAnimation);
		mRotateAnimation.start();

		// Decoding, compressing and Base64 encoding run off the main thread; the result comes back
		// only through the network handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CmdCrDiyAudioVideoSave cmdCrDiyAudioVideoSave = new CmdCrDiyAudioVideoSave();
				//循环压缩并编码图片
				for (int i = 0; i < KKMusicFmApplication.mClipPaths.size(); i++) {
					String imgPath = KKMusicFmApplication.mClipPaths.get(i);
					Bitmap bitmap2 = BitmapFactory.decodeFile(imgPath);
					// A path that cannot be decoded is skipped, and its pic slot stays unset; the
					// images after it keep their own slot numbers.
					if (bitmap2 == null) {
						continue;
					}
					Bitmap compressImage = compressImage(bitmap2);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The size-reduced bitmap is encoded again as PNG at quality 100, and those
					// bytes are what get Base64 encoded.
					compressImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] bytes = baos.toByteArray();
					String imgBase64 = Base64.encodeToString(bytes, 0, bytes.length, Base64.DEFAULT);

					// Index 0 to 4 map to pic1 to pic5; a path at a higher index is still encoded,
					// but no field receives it.
					if (i == 0) {
						cmdCrDiyAudioVideoSave.request.pic1 = imgBase64;
					} else if (i == 1) {
						cmdCrDiyAudioVideoSave.request.pic2 = imgBase64;
					} else if (i == 2) {
						cmdCrDiyAudioVideoSave.request.pic3 = imgBase64;
					} else if (i == 3) {
						cmdCrDiyAudioVideoSave.request.pic4 = imgBase64;
					} else if (i == 4) {
						cmdCrDiyAudioVideoSave.request.pic5 = imgBase64;
					}
				}

				{
					try {
						cmdCrDiyAudioVideoSave.request.diyName = KKMusicFmApplication.CardName;
						cmdCrDiyAudioVideoSave.request.resid = playId;
						// An empty effect string gives 0; otherwise the stored grid position is
						// parsed, "0" being the default set in onCreate.
						cmdCrDiyAudioVideoSave.request.effectType = KKMusicFmApplication.playType.equals("") ? 0 : Integer.parseInt(KKMusicFmApplication.playType);
						// The quiet handler turns a reply into message 0 carrying the command
						// object, and an error into message 1 carrying resInfo, both sent to
						// handler.
						NetworkManager.getInstance().connector(MakePostCardModeActivity.this, cmdCrDiyAudioVideoSave,
								new QuietHandler(MakePostCardModeActivity.this) {

									@Override
									protected void networkEnd(Object out) {
										if (handler != null) {
											Message msg = handler.obtainMessage(0, out);
											msg.sendToTarget();
										}
									}

									@Override
									protected void networkError(Object req, String resCode, String resInfo) {
										if (handler != null) {
											Message msg = handler.obtainMessage(1, resInfo);
											msg.sendToTarget();
										}
									}
								});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread; clearing the hourglass animation first is what lets savePhoto run
	 * again after any reply.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if ((sandglassImg != null && sandglassImg.getAnimation() != null)) {
				sandglassImg.clearAnimation();
			}
			if (productions_loading_ll != null)
				productions_loading_ll.setVisibility(View.GONE);
			switch (msg.what) {
				case 0:
					// Only a command object is acted on, because its response supplies the share
					// picture, description and share URL for the preview.
					if (msg.obj instanceof CmdCrDiyAudioVideoSave) {
						{
							CmdCrDiyAudioVideoSave cmdCrDiyAudioVideoSave = (CmdCrDiyAudioVideoSave) msg.obj;

							Intent intent = new Intent(MakePostCardModeActivity.this, MakePostCardPreviewActivity.class);
							intent.putExtra("MSG_ID", playId);
							intent.putExtra("MSG_NAME", playName);
							intent.putExtra("MSG_URL", playUrl);
							intent.putExtra(MSG_PIC, cmdCrDiyAudioVideoSave.response.picShareUrl);
							intent.putExtra(MSG_MSG, cmdCrDiyAudioVideoSave.response.description);
							intent.putExtra(MSG_SHARE, cmdCrDiyAudioVideoSave.response.shareUrl);
							System.out.println("~~~~~cmd.response.description~~~~" + cmdCrDiyAudioVideoSave.response.description);
							System.out.println("~~~~~cmd.response.picShareUrl~~~~" + cmdCrDiyAudioVideoSave.response.picShareUrl);
							System.out.println("~~~~~cmd.response.pic1Url~~~~" + cmdCrDiyAudioVideoSave.response.pic1Url);
							System.out.println("~~~~~cmd.response.shareUrl~~~~" + cmdCrDiyAudioVideoSave.response.shareUrl);
							startActivity(intent);

							MobclickAgent.onEvent(MakePostCardModeActivity.this, "activity_chartlet_save");
							CountlyAgent.onEvent(MakePostCardModeActivity.this, "activity_chartlet_save");
							// Sends message 0 to the static handler of MakePostCardActivity, if it
							// exists, before this screen finishes.
							if (MakePostCardActivity.mHandler != null)
								MakePostCardActivity.mHandler.sendEmptyMessage(0);
							finish();
						}
					}
					break;
				case 1:
					// Error replies show the server's resInfo text as a toast and leave the user
					// on this screen.
					AppUtils.showToast(MakePostCardModeActivity.this, msg.obj.toString());
					break;
				default:
					break;
			}
		};

	};

	private void updateImg(int isPosition) {

		// An index past the end of the clip path list leaves mCurrentPhotoFile unchanged.
		if (isPosition < KKMusicFmApplication.mClipPaths.size()) {
			mCurrentPhotoFile = new File(KKMusicFmApplication.mClipPaths.get(isPosition));

			if (mCurrentPhotoFile != null) {

				String imgName[] = { mCurrentPhotoFile.getName() };
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("image", mCurrentPhotoFile);
			}
		}
	}

	/**
	 * Returns the asset's text with its lines joined, because readLine strips line terminators and
	 * none are added back. An empty asset gives "", and any exception gives null; the reader is
	 * closed in every case.
	 */
	public String getFromAssets(String fileName) {
		BufferedReader bufReader = null;
		try {
			InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
			bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtils.close(bufReader);
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// The back button in the title bar just closes the screen.
		if (v.getId() == R.id.main_title_user) {
			finish();
		} else if (v.getId() == R.id.main_title_button) {
			UserInfo userInfo = UserInfoManager.getInstance().getUserInfo(this);
			// A null user, a null member id or the literal "null" in any letter case counts as not
			// logged in and opens the login screen.
			if (userInfo == null || userInfo.newMemeberId == null || "null".equals(userInfo.newMemeberId.toLowerCase())) {
				Settings.jumpLogin(this);
				return;
			} else {
				savePhoto();//分享日志只在内部做
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kkmusic_post_card_mode);
		initStatusbarVisibility();

		// -1 stands for a missing song id.
		playId = getIntent().getLongExtra("MSG_ID", -1);
		playName = getIntent().getStringExtra("MSG_NAME");
		playUrl = getIntent().getStringExtra("MSG_URL");

		// 资源复制
		new Thread(new Runnable() { // 通过后台线程去复制文件

					@Override
					public void run() {
						AssetCopyer cp = new AssetCopyer(MakePostCardModeActivity.this);
						try {
							cp.copy();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}).start();

		// Resets the shared effect index to 0 on each launch, so a choice made on an earlier visit
		// does not carry over.
		KKMusicFmApplication.playType = "0";//默认淡出
		// setConfigCallback stores the application window manager in the WebView's static config
		// callback, where one exists.
		setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)); //阻止webview上面的悬浮窗（防内存泄漏）

		// findView must run first, because setUpView and setListener both use the views it looks
		// up.
		findView();
		setUpView();
		setListener();
		MobclickAgent.onEvent(this, "page_chartlet_2");
		CountlyAgent.onEvent(this, "page_chartlet_2");

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void initStatusbarVisibility() {
		// From API 19 on, the status bar spacer view is sized to the real status bar height.
		if (Build.VERSION.SDK_INT >= 19) {
			findViewById(R.id.view_statusbar_lay).getLayoutParams().height = AppUtils.getStatusBarHeight(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null clears the window manager held by the static config callback.
		setConfigCallback(null); //阻止webview上面的悬浮窗（防内存泄漏）
		mode_webview_rl.removeAllViews();

		if (mode_webview != null) {
			// The page is blanked and onPause is called through reflection; if that call fails,
			// empty HTML is loaded instead, and the WebView is destroyed either way.
			mode_webview.loadUrl("about:blank");
			try {
				Method m = WebView.class.getMethod("onPause");
				m.invoke(mode_webview);
			} catch (Exception e) {
				Log.e("TAG", "Didn't work");
				mode_webview.loadData("", "text/html", "utf-8");
			}
			mode_webview.destroyDrawingCache();
			mode_webview.destroy();
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	public void setConfigCallback(WindowManager windowManager) {
		try {
			// Walks private fields from the WebView core to its browser frame to a static config
			// callback. If any lookup throws, the empty catch leaves everything as it was, and a
			// null callback also ends the method without change.
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			Object configCallback = field.get(null);

			if (null == configCallback) {
				return;
			}

			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);
		} catch (Exception e) {
		}
	}

	// 生成html文件
	protected String writeFile(String render, String assetsFilePath) throws IOException {
		// The HTML goes to a "diyjs" folder under the app's external files directory; missing
		// parent folders are created, and an existing file is overwritten.
		String filePath = getExternalFilesDir(null) + "/diyjs/" + assetsFilePath;
		File tempFile = new File(filePath);
		if (!tempFile.exists()) {
			tempFile.getParentFile().mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(tempFile);
		// The writer uses the platform default charset; the stream is closed in finally even when
		// writing fails.
		OutputStreamWriter writer = new OutputStreamWriter(fos);
		try {
			writer.write(render);
			writer.close();
		} finally {
			fos.close();
		}
		return filePath;
	}
}
