/*
 * Drives the "Mine" tab: it shows the user's avatar, name and profile background, plus the names
 * of the current call, SMS and alarm ringtones and the color ring, and sends each tap to the
 * matching screen. The constructor registers the tab with the settings, ringtone, user-info and
 * color-ring managers. Their callbacks only post messages to a main-looper Handler, and that
 * Handler does the view updates. The views are looked up in initialize(), so messages that touch
 * them expect initialize() to have run. A remote background image is downloaded, saved locally and
 * remembered by its URL in settings, and the view is then drawn from the local file path.
 */
package com.fenberen.ishang.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyIsOpen;
import com.telmerex.net.imusic.crbt.CmdCrList;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.MainBaseView;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.blurdialog.DialogManager.IClickListener;
import com.fenberen.ishang.blurdialog.DialogManager.OnPhoneLoginListener;
import com.fenberen.ishang.mine.clock.MineClockRingActivity;
import com.fenberen.ishang.mine.cring.MineCringActivity;
import com.fenberen.ishang.mine.fav.FavActivity;
import com.fenberen.ishang.mine.friend.MineFriendRingActivity;
import com.fenberen.ishang.mine.popular.PopularActivity;
import com.fenberen.ishang.mine.ring.MineRingActivity;
import com.fenberen.ishang.mine.sms.MineSmsRingActivity;
import com.fenberen.ishang.more.gifts.GiftsActivity;
import com.fenberen.ishang.more.settings.SettingsManager;
import com.fenberen.ishang.more.settings.SettingsManager.OnSettingsChangedListener;
import com.fenberen.ishang.more.settings.SettingsManager.Settings;
import com.fenberen.ishang.quan.MymadeActivity;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.service.UserInfoManager.OnUserInfoChangeListener;
import com.fenberen.ishang.userinfo.UserInfoActivity;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CRingManager;
import com.fenberen.ishang.util.CRingManager.OnCringEditListener;
import com.fenberen.ishang.util.CRingManager.OnCringGetListener;
import com.fenberen.ishang.util.CRingManager.cringEditType;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.HttpDownloader;
import com.fenberen.ishang.util.HttpDownloader.DownBitmapListener;
import com.fenberen.ishang.util.LoadImage;
import com.fenberen.ishang.util.Log;
import com.fenberen.ishang.util.RingToneSetManager;
import com.fenberen.ishang.util.RingToneSetManager.OnRingToneSettedListener;
import com.fenberen.ishang.util.RingToneSetManager.RingToneType;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.widget.RadiusImage;

import im.yixin.sdk.util.StringUtil;

import java.io.File;

public class MineTab extends MainBaseView implements OnClickListener, OnSettingsChangedListener, OnRingToneSettedListener, OnUserInfoChangeListener, OnCringGetListener, OnCringEditListener{
	/**
	 * Message codes for uiHandler's what field: each listener callback posts one of them, and
	 * handleMessage switches on it to choose which view to refresh.
	 */
	private final static int RingtoneChange = 0;
	private final static int UserInfoChange = 1;
	private final static int CringNameChange = 2;
	private final static int UserBackgroundImgChange = 3;
	private final static int TOAST = 4;
	
	private RadiusImage headImage;
	private SimpleDraweeView background;
	private TextView userNameView;
	private View ribbon;
	private TextView cringName;
	private TextView callName;
	private TextView smsName;
	private TextView clockName;
	private RingToneSetManager rtsm;
	private CRingManager crm;
	private UserInfoManager uim;
	/**
	 * Cached user info. It is refreshed by change(), by downloadBackground() and by the color ring
	 * click, and read by isPhoneBlank().
	 */
	private UserInfo info;
	private Handler uiHandler;
	
	
	/**
	 * Only registers listeners and builds the handler here; the managers' callbacks can therefore
	 * post before the views exist, and the views are created later in initialize().
	 */
	public MineTab(Context context) {
		super(context);
		SettingsManager.addSettingsChangedListener(this, Settings.headImage, Settings.backgroundImage);
		RingToneSetManager.addOnRingToneSettedListener(this);
		uim = UserInfoManager.getInstance();
		uim.setOnUserInfoChangeListener(this);
		crm = CRingManager.getInstance();
		crm.addOnCringGetListener(this);
		// Bound to the main looper whatever thread builds the tab, so every view change made from
		// a manager callback runs on the UI thread.
		uiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case RingtoneChange:
					// obj carries the RingToneType passed to onRingToneSetted; any other type
					// leaves all three labels unchanged.
					RingToneType type = (RingToneType)msg.obj;
					switch (type) {
					case alarm:
						clockName.setText(rtsm.getActualRingToneName(type));
						break;
					case notification:
						smsName.setText(rtsm.getActualRingToneName(type));
						break;
					case ringTone:
						callName.setText(rtsm.getActualRingToneName(type));
						break;
					default:
						break;
					}	
					break;
				case UserInfoChange:
					setBackground((UserInfo) msg.obj);
					break;
				case CringNameChange:
					cringName.setText(crm.getCurrentCRingName());
					break;
				case UserBackgroundImgChange:
					// arg1 == 0: download finished; otherwise fall back to the remote url
					if(msg.arg1 == 0) {
						setBackground(SettingsManager.instance());
					} else {
						// arg2 is 1 only on the error path of downloadBackground, where obj holds
						// the failed URL; the toast says the background download failed, and the
						// URL is then handed straight to the SimpleDraweeView to load itself.
						if(msg.arg2 == 1) {
							ToastUtil.showToast("背景图下载失败");
							background.setImageURI(Uri.parse((String) msg.obj));
						}
					}
					break;
				case TOAST:
					ToastUtil.showToast((String)msg.obj);
					break;
				default:
					break;
				}
			};
		};
		
	}
	
	@Override
	public void updateUI() {
		try {
			if (cringName != null && crm != null)
				cringName.setText(crm.getCurrentCRingName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the background download, then sets the avatar and name. A remote head image is loaded
	 * asynchronously, otherwise the resource id stored in settings is used with head_09 as the
	 * default. The nickname wins only when newMemeberId is non-null and the nickname is not blank,
	 * then the mobile number, otherwise "未登录" ("not logged in"). With null info it also falls back
	 * to the locally stored background.
	 */
	private void setBackground(UserInfo uinfo) {
		if(uinfo != null) {
			downloadBackground(uinfo.userimg);
			if (uinfo.headImage != null){
				new LoadImage(headImage, uinfo.headImage, null).execute();
			}else{
				headImage.setImageResource(SettingsManager.instance().getIntConfig(Settings.headImage, R.drawable.head_09));
			}
			if(uinfo.newMemeberId != null && StringUtil.isNotBlank(uinfo.nickName)) {
				// The nickname is passed through the same phone formatter as the mobile number.
				userNameView.setText(AppUtils.getFormatPhone(uinfo.nickName));
			} else {
				if(StringUtil.isNotBlank(uinfo.mobile)) {
					userNameView.setText(AppUtils.getFormatPhone(uinfo.mobile));
				} else {
					userNameView.setText("未登录");
				}
			}
		} else {
			userNameView.setText("未登录");
			setBackground(SettingsManager.instance());
		}
	}
	
	@Override
	protected void initialize() {
		setContentView(R.layout.mine_main);
		// On API level 19 and above the top block is set to 350dp, converted to pixels by
		// AppUtils.dip2px.
		if (Build.VERSION.SDK_INT >= 19) {
			View top = findViewById(R.id.mine_top);
			ViewGroup.LayoutParams lp = top.getLayoutParams();
			lp.height = AppUtils.dip2px(350);
			top.setLayoutParams(lp);
		} 
		rtsm = RingToneSetManager.instance(getContext());
		headImage = (RadiusImage) findViewById(R.id.mine_head_image);
		headImage.setImageResource(SettingsManager.instance().getIntConfig(Settings.headImage, R.drawable.head_09));
		headImage.setOnClickListener(this);
		background = (SimpleDraweeView) findViewById(R.id.r_item4_imgbg);
		background.setOnClickListener(this);
		ribbon = findViewById(R.id.ribbon);
		
		// headImage, background and userNameView must all be found before setBackground(info)
		// runs, because it writes to all three.
		info = uim.getUserInfo();
		userNameView = (TextView) findViewById(R.id.mine_user_name);
		userNameView.setOnClickListener(this);
		setBackground(info);
		cringName = (TextView) findViewById(R.id.mine_cring_name);
		
		callName = (TextView) findViewById(R.id.mine_call_name);
		smsName = (TextView) findViewById(R.id.mine_sms_name);
		clockName = (TextView) findViewById(R.id.mine_clock_name);
		// Placeholder meaning "color ring", kept until a CringNameChange message or updateUI()
		// writes the real name.
		cringName.setText("彩铃");
		// Fills the three ringtone labels 200 ms later on the current thread's looper rather than
		// immediately.
		new Handler().postDelayed(new Runnable() {
			
			@SuppressWarnings({ "deprecation", "static-access" })
			@Override
			public void run() {
				MineTab.this.callName.setText(rtsm.getActualRingToneName(RingToneType.ringTone));
				MineTab.this.smsName.setText(rtsm.getActualRingToneName(RingToneType.notification));
				MineTab.this.clockName.setText(rtsm.getActualRingToneName(RingToneType.alarm));
			}
		}, 200);
		// Asynchronous. The ribbon is shown only when the server reports crDiyOpen == 1; on error
		// nothing happens, so the ribbon keeps its layout visibility.
		diyIsOpen();
		setClick(R.id.mine_friend_cring);
		setClick(R.id.mine_call);
		setClick(R.id.mine_fav);
		setClick(R.id.mine_diy);
		setClick(R.id.mine_cring);
		setClick(R.id.mine_sms);
		setClick(R.id.mine_clock);
		setClick(R.id.mine_popular);
		setClick(R.id.mine_be_vip);
		// Shows the locally stored background file, if any, while the download started by
		// setBackground(info) may still be running.
		setBackground(SettingsManager.instance());
	}
	
	private void diyIsOpen() {
		CmdCrDiyIsOpen cmd = new CmdCrDiyIsOpen();
		NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
			
			@Override
			protected void networkEnd(Object cmdObj) {
				CmdCrDiyIsOpen cmd = (CmdCrDiyIsOpen) cmdObj;
				if (cmd.response.crDiyOpen == 1){
					// Guards against a ribbon that was never found.
					if (ribbon != null)
						ribbon.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				
			}
		});
	}
	
	/**
	 * True when there is no cached user or the cached mobile number is blank.
	 */
	private boolean isPhoneBlank() {
		return info == null ? true : StringUtil.isBlank(info.mobile);
	}
	
	private void setClick(int id) {
		findViewById(id).setOnClickListener(this);
	}
	
	/**
	 * Time of the last accepted click in milliseconds; 0 means no click has been accepted yet.
	 */
	long preClickTime;
	
	@Override
	public void onClick(View v) {
		// Read before the debounce check; it is dereferenced only in branches that have already
		// passed isLogin().
		UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
		// ignore clicks within one second of the previous one
		if (preClickTime == 0  || System.currentTimeMillis() - preClickTime > 1000) {
			preClickTime = System.currentTimeMillis();
		} else {
			return;
		}
		switch (v.getId()) {
		case R.id.mine_head_image:
		case R.id.mine_user_name:
			CountlyHelper.recordEvent(context, "activity_my_info", "点击头像");
			if(!UserInfoManager.getInstance().isLogin()) {
				ActivityFuncManager.runToLoginDialog(context);
			} else {
				Intent intent = new Intent(context, UserInfoActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.r_item4_imgbg:
			// Both dialog buttons open MineBackgroundChooseActivity and differ only in extra_b: 2
			// for the left "手机相册" (phone album) button and 1 for the right "拍照" (take photo)
			// button.
			IClickListener left = new IClickListener() {
				
				@Override
				public boolean click(Dialog dlg, View view) {
					Intent i=new Intent(getContext(), com.fenberen.ishang.mine.MineBackgroundChooseActivity.class);
					i.putExtra("extra_b", 2);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(i);
					return true;
				}
			};
			IClickListener right = new IClickListener() {
				
				@Override
				public boolean click(Dialog dlg, View view) {
					Intent i=new Intent(getContext(), com.fenberen.ishang.mine.MineBackgroundChooseActivity.class);
					i.putExtra("extra_b", 1);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(i);
					return true;
				}
			};
			// Casts context to MainActivity to reach its fragment manager, so this branch requires
			// the tab to be hosted in MainActivity.
			DialogManager.showCommonDialog(context, ((MainActivity)context).getSupportFragmentManager(), "更换背景", "拍照或从手机相册中选择", "手机相册", DialogManager.ButtonStyle.Green, left, "拍照", DialogManager.ButtonStyle.Default, right);
			break;
		case R.id.mine_be_vip:
			umeng("activity_my_package", "点击我的里面的快玩礼包");
			CountlyHelper.recordEvent(context, "activity_my_gift", "点击我的里面的快玩礼包");
			startActivity(GiftsActivity.class);
			break;
		case R.id.mine_popular:
			umeng("activity_my_we_like", "点击大家喜欢的");
			CountlyHelper.recordEvent(context, "activity_my_we", "点击大家喜欢的");
			startActivity(PopularActivity.class);
			break;
		case R.id.mine_diy:
			if(!UserInfoManager.getInstance().isLogin()){
				ActivityFuncManager.runToLoginDialog(context);
				return ;
			}
			// A logged-in third-party account (thirdAccountType > 0) with no mobile number is sent
			// to phone binding instead of the screen.
			if(userInfo.thirdAccountType>0&&AppUtils.isEmptyMobileNum(userInfo.mobile)){
				ActivityFuncManager.runtoBindPhone(context);
				return ;
			}
			umeng("activity_my_make", "点击我制作的");
			CountlyHelper.recordEvent(context, "activity_my_make", "点击我制作的");
			startActivity(MymadeActivity.class);
			break;
		case R.id.mine_fav:
			if(!UserInfoManager.getInstance().isLogin()){
				ActivityFuncManager.runToLoginDialog(context);
				return ;
			}
			umeng("activity_my_like", "点击我喜欢的");
			CountlyHelper.recordEvent(context, "activity_my_like", "点击我喜欢的");
			startActivity(FavActivity.class);
			break;
		case R.id.mine_friend_cring:
			if(!UserInfoManager.getInstance().isLogin()){
				ActivityFuncManager.runToLoginDialog(context);
				return ;
			}
			umeng("activity_my_friend", "点击朋友铃声");
			CountlyHelper.recordEvent(context, "activity_my_friend", "点击朋友铃声");
			startActivity(MineFriendRingActivity.class);
			break;
		case R.id.mine_cring:
			if(!UserInfoManager.getInstance().isLogin()) {
				ActivityFuncManager.runToLoginDialog(context);
				return;
			}
			if(userInfo.thirdAccountType>0&&AppUtils.isEmptyMobileNum(userInfo.mobile)){
				ActivityFuncManager.runtoBindPhone(context);
				return ;
			}
			umeng("activity_my_rbt", "点击彩铃");
			CountlyHelper.recordEvent(context, "activity_my_rbt", "点击彩铃");
			// Re-reads the user. With no mobile number, a phone login dialog is shown and
			// MineCringActivity opens only on a successful login; login errors are ignored.
			info = UserInfoManager.getInstance().getUserInfo();
			if(info == null || TextUtils.isEmpty(info.mobile)) {
				DialogManager.showLoginDialog((FragmentActivity) getContext(), new OnPhoneLoginListener() {
					
					@Override
					public void onLoginSuccess(UserInfo info) {
						startActivity(MineCringActivity.class);
					}
					
					@Override
					public void onLoginError(String code, String msg) {
						
					}
				});
			} else {
				startActivity(MineCringActivity.class);
			}
			break;
		// The call, SMS and alarm entries need no login.
		case R.id.mine_call:
			umeng("activity_my_callring", "点击来电铃声");
			CountlyHelper.recordEvent(context, "activity_my_ringtone", "点击来电铃声");
			startActivity(MineRingActivity.class);
			break;
		case R.id.mine_sms:
			umeng("activity_my_smsring", "点击短信铃声");
			CountlyHelper.recordEvent(context, "activity_my_sms", "点击短信铃声");
			startActivity(MineSmsRingActivity.class);
			break;
		case R.id.mine_clock:
			umeng("activity_my_alarmring", "点击闹钟铃声");
			CountlyHelper.recordEvent(context, "activity_my_alarm", "点击闹钟铃声");
			startActivity(MineClockRingActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * Forwards an analytics event id and label to AppUtils.onUMengEvent.
	 */
	private void umeng(String id, String name) {
		AppUtils.onUMengEvent(context, id, name);
	}
	
	/**
	 * Starts the activity from the view's context with no extra intent flags.
	 */
	private void startActivity(Class<?> activity) {
		Intent intent = new Intent(getContext(), activity);
		getContext().startActivity(intent);
	}

	@Override
	public void settingsChanged(final Settings settings, SettingsManager sm) {
		if(settings == Settings.headImage) {
			if(headImage != null) {
				headImage.setImageResource(sm.getIntConfig(settings, R.drawable.head_09));
			}
		} else if(settings == Settings.backgroundImage) {
			setBackground(sm);
		}
	}

	/**
	 * Downloads only when the given URL is non-null and differs from the stored
	 * backgroundImageUrl. Example: a stored "a" with an incoming "a" does nothing, while "b"
	 * starts a download. The request uses the freshly read info.userimg rather than the url
	 * parameter.
	 */
	private void downloadBackground(String url) {
		final SettingsManager sm = SettingsManager.instance();
		String localUrl = sm.getStringConfig(Settings.backgroundImageUrl, null);
		if(url != null && !url.equals(localUrl)) {
			info = UserInfoManager.getInstance().getUserInfo();
			if(info != null) {
				HttpDownloader.asyncDownBitmap(info.userimg, new DownBitmapListener() {
					
					@Override
					public void onFinish(String url, Bitmap bitmap) {
						// Saves the bitmap and records its URL so the same image is not fetched
						// again, then lets the handler redraw from settings with arg1 = 0.
						MineBackgroundChooseActivity.saveBackgroundImageFile(bitmap);
						sm.setConfig(Settings.backgroundImageUrl, url);
						uiHandler.obtainMessage(UserBackgroundImgChange, 0, 0).sendToTarget();
					}
					
					@Override
					public void onError(String url, int errorCode) {
						// Passes arg1 = 1 and arg2 = 1 with the URL so the handler shows a toast
						// and loads the remote image directly.
						uiHandler.obtainMessage(UserBackgroundImgChange, 1, 1, url).sendToTarget();
					}
				});
			}
		}
	}
	
	/**
	 * Draws the default mine_background drawable when no path is stored. When the stored path
	 * points to a missing file the view is left as it is; otherwise the whole file is decoded at
	 * full size on the calling thread.
	 */
	private void setBackground(SettingsManager sm) {
		String filePath = sm.getStringConfig(Settings.backgroundImage, null);
		Log.info("backgroundImage-=-=-=-=-="+filePath);
		if(filePath == null) {
			if(background != null) {
				background.setImageResource(R.drawable.mine_background);
			}
		} else {
			File f = new File(filePath);
			if(f.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(filePath);
				Log.info("backgroundImage-Bitmap=-=-=-=-="+bm);
				if(background != null) {
					background.setImageBitmap(bm);
				}
			}
		}
	}

	@Override
	public void onRingToneSetted(Ring ring, String path, RingToneType type) {
		
		// Hands the ringtone type to the handler, which updates the matching label.
		if (uiHandler != null)
			uiHandler.obtainMessage(RingtoneChange, type).sendToTarget();;
	}

	/**
	 * Removes the ringtone, user-info and color-ring listeners added in the constructor.
	 */
	public void onDestroy() {
		RingToneSetManager.removeOnRingToneSettedListener(this);
		if (uim != null)
			uim.removeUserInfoChangeListener(this);
		if (crm != null)
			crm.removeOnCringGetListener(this);
		
	};
	
	@Override
	public void change(UserInfo userInfo) {
		// Caches the new user before posting, so clicks handled after this see it even before the
		// UI refresh runs.
		this.info = userInfo;
		if (uiHandler != null)
			uiHandler.obtainMessage(UserInfoChange, userInfo).sendToTarget();
	}

	@Override
	public void onGetCrListSuccess(CmdCrList.Response data) {
		// The returned list is not used; any successful fetch just triggers a re-read of the
		// current color ring name.
		if (uiHandler != null)
			uiHandler.obtainMessage(CringNameChange).sendToTarget();
	}

	@Override
	public void onGetCrListError(String errMsg) {
		
	}

	@Override
	public void onCringEditSuccess(cringEditType cringType, ColorRing cring, int playModel) {
		// Only setDefault and delCring edits refresh the label; every other edit type leaves it
		// alone.
		if (cringType == cringEditType.setDefault || cringType == cringEditType.delCring) {
			if (uiHandler != null)
				uiHandler.obtainMessage(CringNameChange).sendToTarget();
		}
	}

	@Override
	public void onCringEditError(cringEditType type, ColorRing cring,
			String resCode, String msg) {
		
	}

	@Override
	public void onRingToneSetFail(String errorMsg, Ring ring, String path,
			RingToneType type) {
		// The failure message reaches the user as a toast, routed through the main-looper handler.
		if (uiHandler != null)
			uiHandler.obtainMessage(TOAST, errorMsg).sendToTarget();
	}
	
}
