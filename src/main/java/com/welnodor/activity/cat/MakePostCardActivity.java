/*
 * Hosts the first step of making a music card: the user picks up to five images, one song and a
 * title, then moves on to the mode screen. Image paths arrive through onNewIntent as two parallel
 * lists, preview paths and local paths, and the delete callback keeps them index-aligned while a
 * fixed five-slot list backs the thumbnail strip. The song comes back through onActivityResult
 * with request code 0, and the next screen is started with request code 1, whose success finishes
 * this one. Selection state also lives in static collections on the application class, which are
 * trimmed on delete and on new intents and cleared in onDestroy. The static instance and mHandler
 * let other code reach this screen or close it.
 */
package com.welnodor.activity.cat;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.utils.CountlyAgent;
import com.fenberen.imusicdiy.R;
import com.welnodor.KKMusicFmApplication;
import com.welnodor.activity.postcard.PhotoWallActivity;
import com.welnodor.activity.postcard.SDCardImageLoader;
import com.welnodor.activity.postcard.ScreenUtils;
import com.welnodor.adapter.MakeAddMusicAdapter;
import com.welnodor.adapter.MakePostCardPreviewAdapter;
import com.welnodor.listener.MakePostCardPreviewDeleteClickListener;
import com.welnodor.util.AndroidUtils;
import com.welnodor.widget.GradientTextView;
import com.welnodor.widget.HorizontalNewListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 制作音乐卡片
 */
public class MakePostCardActivity extends FragmentActivity implements
		OnClickListener, MakePostCardPreviewDeleteClickListener {
	private final int num = 80;
	private Toast toast;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
	 * newer instance is never unset by an older one.
	 */
	public static MakePostCardActivity instance = null;
	private MakePostCardPreviewAdapter adapter;
	private HorizontalNewListView postcard_preview_listview;
	private SDCardImageLoader loader;
	private ImageView postcard_preview_iv, postcard_preview_iv_shade,musicAdd;
	private RelativeLayout postcard_preview_rl;
	/**
	 * paths holds the preview paths of the chosen images in order, and imagePathList always holds
	 * five slots: those paths first, then empty strings as placeholders for the thumbnail strip.
	 */
	private List<String> imagePathList, paths = new ArrayList<String>();
	/**
	 * Local paths parallel to paths: index i in both lists refers to the same image, and entries
	 * are used as keys into the application's selectedMap.
	 */
	private List<String> sdPaths = new ArrayList<String>();
	private GradientTextView main_title_message;
	private EditText postcard_et_title;
	private TextView postcard_preview_add, main_title_right, postcard_add_music,postcard_change_music;
	private View addMusicLayout;
	private ImageButton main_title_user;
	private long playId;
	/**
	 * Both start empty; an empty playUrl is how the next button knows no song has been chosen yet.
	 */
	private String playName = "", playUrl = "";
	private MakeAddMusicAdapter makeAddMusicAdapter;
	/**
	 * Any message sent to this handler finishes the activity; it is nulled in onDestroy together
	 * with instance.
	 */
	public static Handler mHandler;

	private void addListener() {
		postcard_preview_add.setOnClickListener(this);
		main_title_user.setOnClickListener(this);
		main_title_right.setOnClickListener(this);
		addMusicLayout.setOnClickListener(this);
	}

	private void back() {
		showExitTips();
	}

	private void initStatusbarVisibility(){
		if (Build.VERSION.SDK_INT >= 19) {
			// On API 19 and above, the placeholder view is stretched to the status bar height so
			// content is laid out below it.
			findViewById(R.id.view_statusbar_lay).getLayoutParams().height = AppUtils.getStatusBarHeight(this);
		}
	}

	private void findViewById() {
		postcard_preview_rl = (RelativeLayout) findViewById(R.id.postcard_preview_rl);
		postcard_preview_listview = (HorizontalNewListView) findViewById(R.id.postcard_preview_listview);
		postcard_preview_iv = (ImageView) findViewById(R.id.postcard_preview_iv);
		postcard_preview_iv_shade = (ImageView) findViewById(R.id.postcard_preview_iv_shade);
		postcard_preview_add = (TextView) findViewById(R.id.postcard_preview_add);
		postcard_add_music = (TextView) findViewById(R.id.postcard_add_music);
		main_title_user = (ImageButton) findViewById(R.id.main_title_user);
		main_title_right = (TextView) findViewById(R.id.main_title_right);
		if ("com.fenberen.iting".equals(getPackageName())) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.diy_add_red);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its natural size first; packages other than these three keep the layout's own
			// icon and colour.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			postcard_preview_add.setCompoundDrawables(null, drawable, null,
					null);
			main_title_right.setTextColor(getResources().getColorStateList(
					R.color.text_red_lyric_show_click));
		} else if ("com.telmerex.imusic.controller".equals(getPackageName())) {
			Drawable drawable = getResources().getDrawable(R.drawable.diy_add);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			postcard_preview_add.setCompoundDrawables(null, drawable, null,
					null);
			main_title_right.setTextColor(getResources().getColorStateList(
					R.color.text_green_lyric_show_click));
		} else if ("com.fenberen.ishang".equals(getPackageName())) {
			Drawable drawable = getResources().getDrawable(R.drawable.diy_add_yellow);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			postcard_preview_add.setCompoundDrawables(null, drawable, null,
					null);
			main_title_right.setTextColor(getResources().getColorStateList(
					R.color.text_yellow_lyric_show_click));
		}
		main_title_message = (GradientTextView) findViewById(R.id.main_title_message);
		postcard_et_title = (EditText) findViewById(R.id.postcard_et_title);
		postcard_change_music = (TextView) findViewById(R.id.postcard_change_music);
		addMusicLayout = findViewById(R.id.postcard_add_music_layout);
		musicAdd = (ImageView) findViewById(R.id.postcard_add);
		postcard_et_title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// substring(start) covers everything from the edit point to the end of the text,
				// not only the inserted characters; if filtering leaves nothing, the text is cut
				// back to what came before start, e.g. typing "#" after "abc" gives "abc".
				if (!"".equals(s.toString().substring(start))
						&& !" ".equals(s.toString().substring(start))) {
					// 过滤特殊字符
					String check = StringFilter(s.toString().substring(start));
					if ("".equals(check)) {
						// setText re-runs this watcher with start 0 and the shortened text, which
						// passes the filter unless the whole text was special characters.
						postcard_et_title.setText(s.toString().substring(0,
								start));
						postcard_et_title.setSelection(start);
					}
				}
				// 过滤Emoji表情符号
				CharSequence charSequence = s.toString().substring(start);
				// The same cut-back applies when the tail has a character outside the allowed
				// ranges checked by isEmojiCharacter.
				if (containsEmoji(charSequence.toString())) {
					Toast.makeText(MakePostCardActivity.this, "不支持输入Emoji表情符号",
							Toast.LENGTH_SHORT).show();
					// 是Emoji表情，去掉最后输入的字符
					postcard_et_title.setText(s.toString().substring(0, start));
					postcard_et_title.setSelection(start);
				}
				// Only shows a notice once the text reaches ten characters; nothing here truncates
				// the input.
				if (s.toString().length() >= 10) {
					AppUtils.showToast(MakePostCardActivity.this,
							"已达字符上限");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/** 过滤特殊字符 */
	public static String StringFilter(String str) throws PatternSyntaxException {
		// 清除掉所有特殊字符
		String regEx = "[`@#$%^&*()+=|{}':;'\\[\\]<>/@#￥%……&*（）——+|{}【】‘；：”“’]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		// Every listed ASCII and full-width punctuation mark is removed and the result trimmed, so
		// input made only of these characters and spaces returns "".
		return m.replaceAll("").trim();
	}

	/** 检测是否有emoji表情 */
	public static boolean containsEmoji(String source) {
		int len = source.length();
		// Returns true at the first char that isEmojiCharacter rejects; a character stored as a
		// UTF-16 surrogate pair gives chars in 0xD800 to 0xDFFF, which fall outside every accepted
		// range.
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isEmojiCharacter(codePoint)) {
				// 如果不能匹配,则该字符是Emoji表情
				return true;
			}
		}
		return false;
	}

	/** 判断是否是Emoji */
	private static boolean isEmojiCharacter(char codePoint) {
		// Accepts NUL, tab, line feed, carriage return and the printable ranges; other control
		// characters, surrogate halves and 0xFFFE to 0xFFFF are rejected.
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

	private void init() {
		main_title_right.setText("下一步");
		main_title_message.setText("贴图动画");
		postcard_preview_iv_shade.setImageResource(R.drawable.postcard_shade);
		postcard_preview_add.setVisibility(View.VISIBLE);
		// Replaced on every onCreate, so the static always points at the newest screen's handler.
		mHandler=new Handler(){
			public void handleMessage(Message msg){
				finish();
			};
		};
	}

	private void setupView() {
		loader = new SDCardImageLoader(ScreenUtils.getScreenW(),
				ScreenUtils.getScreenH());
		ScreenUtils.initScreen(this);
		imagePathList = new ArrayList<String>();
		// Five empty slots make the strip show five placeholders before any image is chosen.
		for (int i = 0; i < 5; i++) {
			imagePathList.add("");
		}
		adapter = new MakePostCardPreviewAdapter(MakePostCardActivity.this, imagePathList, this);
		postcard_preview_listview.setAdapter(adapter);
		int dip2px = AndroidUtils.dip2px(this, 30);
		// The preview is a square of screen width minus 30dp and the strip is one fifth of that
		// tall; for a 1080px screen at density 3, 30dp is 90px, giving a 990px square and a 198px
		// strip.
		int screenW = ScreenUtils.getScreenW() - dip2px;
		postcard_preview_rl.setLayoutParams(new RelativeLayout.LayoutParams(screenW, screenW));
		postcard_preview_listview.setLayoutParams(new LinearLayout.LayoutParams(screenW,
				screenW / 5));
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.postcard_preview_add) {
			MobclickAgent.onEvent(this, "activity_diy_slide_pic");
			CountlyAgent.onEvent(this, "activity_diy_slide_pic");
			startActivity(new Intent(MakePostCardActivity.this,
					PhotoWallActivity.class));
		} else if (view.getId() == R.id.postcard_add_music_layout) {
			MobclickAgent.onEvent(this, "activity_chartlet_choose");
			CountlyAgent.onEvent(this, "activity_chartlet_choose");
			startActivityForResult(new Intent(
					MakePostCardActivity.this,
					DIYMusicActivity.class), 0);
			overridePendingTransition(R.anim.kkmusic_slide_below_in,
					R.anim.kkmusic_alpha_out);
		}
		if (view.getId() == R.id.main_title_user) {
			back();
		}
		if (view.getId() == R.id.main_title_right) {
			// The checks run in order: song, then at least one image, then a non-blank title; only
			// the first failing one is reported.
			if ("".equals(playUrl)) {
				customToast("请先添加歌曲");
			} else {
				if (paths.size() == 0) {
					customToast("请添加图片");
				} else {
					if (!"".equals(postcard_et_title.getText().toString()
							.trim())) {
						// The untrimmed title is stored, although only the trimmed text was
						// checked for emptiness.
						KKMusicFmApplication.CardName = postcard_et_title
								.getText().toString();
						KKMusicFmApplication.mClipPaths = paths;
						Intent i = new Intent(this,
								MakePostCardModeActivity.class);
						i.putExtra("MSG_ID", playId); // 歌曲ID
						i.putExtra("MSG_NAME", playName);
						i.putExtra("MSG_URL", playUrl);
						i.putExtra("CardName", KKMusicFmApplication.CardName);
						i.putExtra("dip2px", AndroidUtils.dip2px(MakePostCardActivity.this, 30));
						i.putExtra("ScreenW", ScreenUtils.getScreenW());
						i.putStringArrayListExtra("mClipPaths", (ArrayList<String>)KKMusicFmApplication.mClipPaths);
						// Request code 1 makes onActivityResult finish this screen once the next
						// step returns RESULT_OK.
						startActivityForResult(i, 1);
						MobclickAgent.onEvent(this,
								"activity_chartlet_next");
						CountlyAgent.onEvent(this,
								"activity_chartlet_next");
					} else {
						customToast("请给音乐卡片命名");
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kkmusic_activity_make_postcard);
		initStatusbarVisibility();
		instance = this;
		// Screen size is initialised before setupView so the image loader built there receives
		// real screen dimensions.
		ScreenUtils.initScreen(this);
		findViewById();
		setupView();
		init();
		addListener();
		MobclickAgent.onEvent(this, "page_chartlet_1");
		CountlyAgent.onEvent(this, "page_chartlet_1");
	}

	@Override
	public void onDeletePreviewClick(String path) {
		// If path is not found in paths, index 0 is used.
		int tempPosition = 0;
		for (int i = 0; i < paths.size(); i++) {
			if (paths.get(i).equals(path)) {
				tempPosition = i;
				break;
			}
		}
		// Removing the same index from paths and sdPaths keeps the two lists aligned, and the
		// local path also drops the image from the shared selectedMap.
		paths.remove(tempPosition);
		System.out
				.println("=========sdPaths======" + sdPaths.get(tempPosition));
		KKMusicFmApplication.selectedMap.remove(sdPaths.get(tempPosition)
				.toString());
		// 保持本地路径与预览路径的下标一致
		sdPaths.remove(tempPosition);
		System.out.println("=========paramString======" + path);
		// Removing the path and appending "" keeps imagePathList at exactly five slots, e.g. [a,
		// b, "", "", ""] with b deleted becomes [a, "", "", "", ""].
		imagePathList.remove(path);
		imagePathList.add("");
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// After any delete fewer than five images remain, so the add button is shown again.
		postcard_preview_add.setVisibility(View.VISIBLE);
		// Scans from the last slot back to show the newest remaining image in the large preview;
		// if slot 0 is also empty, no image is left and the preview is cleared.
		for (int j = imagePathList.size() - 1; j >= 0; j--) {
			final String temp = imagePathList.get(j);
			if (j == 0 && temp.equals("")) {
				postcard_preview_iv.setImageBitmap(null);
				break;
			}
			if (!temp.equals("")) {
				postcard_preview_iv.setTag(temp);
				loader.loadImage(1, temp, postcard_preview_iv);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (loader == null) {
			loader = new SDCardImageLoader(ScreenUtils.getScreenW(),
					ScreenUtils.getScreenH());
		}
		// Code 100 carries a full replacement of both path lists, so the slots are rebuilt from
		// scratch rather than merged.
		if (intent.getIntExtra("code", -1) == 100) {
			imagePathList.clear();
			sdPaths = intent.getStringArrayListExtra("localPaths");
			paths = intent.getStringArrayListExtra("paths");
			imagePathList.addAll(0, paths);
			// Pads up to five slots; with three paths this appends two placeholders.
			for (int i = 0; i < (5 - paths.size()); i++) {
				imagePathList.add("");
			}
			// The add button hides only when exactly five images are chosen.
			if (paths.size() != 5) {
				postcard_preview_add.setVisibility(View.VISIBLE);
			} else {
				postcard_preview_add.setVisibility(View.GONE);
			}
			if (paths.size() > 0) {
				String imgUrl = paths.get(paths.size() - 1);
				postcard_preview_iv.setTag(imgUrl);
				loader.loadImage(1, imgUrl, postcard_preview_iv);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			if (paths != null && paths.size() > 0) {
				// Without a replacement list, selectedMap is cut back to the local paths still in
				// use, or emptied when no image is chosen.
				KKMusicFmApplication.selectedMap.keySet().retainAll(sdPaths);
			} else {
				KKMusicFmApplication.selectedMap.clear();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onPreviewClick(String path) {
		// A filled slot shows its image in the large preview, while an empty placeholder opens the
		// image picker like the add button.
		if (!path.equals("")) {
			postcard_preview_iv.setTag(path);
			loader.loadImage(1, path, postcard_preview_iv);
		} else {
			MobclickAgent.onEvent(this, "activity_diy_slide_pic");
			CountlyAgent.onEvent(this, "activity_diy_slide_pic");
			startActivity(new Intent(MakePostCardActivity.this,
					PhotoWallActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// The song id defaults to -1 when the extra is missing; once a song is set, the plus
			// icon is hidden and the change label shown.
			playId = data.getLongExtra("MSG_ID", -1);
			playName = data.getExtras().getString("MSG_NAME");
			playUrl = data.getExtras().getString("MSG_URL");
			System.out.println("=============playName=" + playName);
			postcard_add_music.setText(playName);
			musicAdd.setVisibility(View.GONE);
			postcard_change_music.setVisibility(View.VISIBLE);
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These application-wide collections hold the card's selections, so clearing them here
		// keeps the next card from starting with this one's images or songs.
		KKMusicFmApplication.selectedMap.clear();
		KKMusicFmApplication.selectedMusicList.clear();
		KKMusicFmApplication.selectedMusicMap.clear();
		KKMusicFmApplication.postMusicList.clear();
		if (instance == this) {
			instance = null;
			mHandler = null;
		}
	}

	private void customToast(String content) {
		// A single Toast is reused so repeated messages replace the current one instead of
		// queueing.
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), "",
					Toast.LENGTH_SHORT);
		}
		toast.setText(content);
		toast.show();
	}

	/** 显示退出提示(反射调用) */
	private void showIshangDialog() throws Exception {
		Class<?> onclick = Class.forName("com.fenberen.ishang.blurdialog.DialogManager$IClickListener");
		// A dynamic proxy implements the listener interface loaded by name; a call to its click
		// method finishes this screen and returns true.
		Object clazzInstance = Proxy.newProxyInstance(onclick.getClassLoader(),
				new Class[]{onclick}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method,
										 Object[] agrs) throws Throwable {
						if (method.getName().equals("click")) {
							finish();
							return true;
						} else {
							// Any other interface method is invoked on the handler object itself
							// with the same arguments.
							return method.invoke(this, agrs);
						}
					}
				});
		Class<?> util = Class.forName("com.fenberen.ishang.util.UserInfoUtil");
		// UserInfoUtil is created through its no-argument constructor and alertDialog is looked up
		// by exact parameter types, so the true passed below is boxed to match Boolean.class.
		Object obj = util.newInstance();
		Method method = util.getMethod("alertDialog", FragmentActivity.class, String.class, String.class, Boolean.class, String.class, onclick);
		method.invoke(obj, this, "温馨提示", "您正在制作贴图动画，确定退出吗？", true, "退出", clazzInstance);
	}

	private void showExitTips() {

		if ("com.fenberen.ishang".equals(getPackageName())) {
			try {
				// Any failure in the reflective calls is only printed, so no dialog appears and
				// the screen stays open.
				showIshangDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The confirm button finishes with a slide-out animation; the cancel listener only
			// returns true.
			DialogManager.showAlertDialog(this, "提示",
					"确定退出拼歌词?", "确定", new DialogManager.IClickListener() {
						@Override
						public boolean click(Dialog dlg, View v) {
							finish();
							overridePendingTransition(R.anim.kkmusic_slide_below_in,
									R.anim.kkmusic_slide_below_out);
							return true;
						}
					}, "取消", new DialogManager.IClickListener() {
						@Override
						public boolean click(Dialog dlg, View v) {
							return true;
						}
					});
		}
	}
}
