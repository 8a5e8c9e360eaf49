/*
 * Builds and shows the app's styled dialogs. Each one here is a MyDialog from createDialog, stored
 * in a static map under a random UUID flag, wrapped in a BaseDialogFragment and shown through a
 * FragmentManager. Callers keep that flag and later pass it to closeDialog, which dismisses the
 * dialog if its activity is still alive and then drops the map entry. Feature methods fill the
 * shared title, message and button frame or put their own view into it, and many run a network
 * command with a progress dialog that is closed in both the success and the error callback. Button
 * clicks go through IClickListener, whose boolean result decides whether the dialog closes itself.
 */
package com.fenberen.ishang.blurdialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.RingEditActivity;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyUpdateName;
import com.telmerex.net.imusic.CmdGetSmsVerifycode;
import com.telmerex.net.imusic.CmdSubscribeProductInfo;
import com.telmerex.net.imusic.CmdUserSmsLogin;
import com.telmerex.net.imusic.crbt.CmdCrOpen;
import com.telmerex.net.imusic.crbt.CmdCrOpenOk;
import com.telmerex.net.imusic.element.DiyProduct;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.R;
import com.fenberen.ishang.event.RecordEvent;
import com.fenberen.ishang.mine.friend.FriendChooseToSetRingToneActivity;
import com.fenberen.ishang.more.gifts.GiftsSubscribeManager;
import com.fenberen.ishang.quan.MymadeActivity;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.FileUtils;
import com.fenberen.ishang.util.GetNewSms;
import com.fenberen.ishang.util.RingToneSetManager;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.util.VoiceSignRecordManager;

import de.greenrobot.event.EventBus;

import im.yixin.sdk.util.StringUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.frakbot.jumpingbeans.JumpingBeans;

/**
 * Dialog管理器
 */
@SuppressLint({ "ResourceAsColor", "InflateParams" })
public class DialogManager {
	/**
	 * 缓存Dialog
	 */
	protected static final Map<String, Dialog> dialogCache = new HashMap<String, Dialog>();

	// Every member used here is static, so no instance is needed; protected still allows a
	// subclass to be declared.
	protected DialogManager() {

	}

	/**
	 * 初始化一个自定义dialog
	 */
	public static MyDialog createDialog(Context context) {
		// The constructor's init() has already given the dialog a random UUID flag, so the cache
		// key used below is never empty.
		MyDialog customDialog = new MyDialog(context);
		// The dialog stays cached under its flag until it is dismissed or closeDialog(String)
		// removes it.
		DialogManager.dialogCache.put(customDialog.dialog_flag, customDialog);
		return customDialog;
	}
	
	// Closes by the progress dialog's flag through the string overload, so it acts only if that
	// flag is a key of dialogCache; a null argument does nothing.
	public static synchronized void closeDialog(LocalDialogManager.LocalProgressDialog localProgressDialog) {
		if(localProgressDialog != null){
			closeDialog(localProgressDialog.flag);
		}
	}

	// A null dialog is ignored; otherwise the work is done by the string overload using the
	// dialog's own flag.
	public static synchronized void closeDialog(MyDialog dialog) {
		if (dialog != null) {
			closeDialog(dialog.dialog_flag);
		}
	}

	/**
	 * 关掉自定义Dialog
	 */
	public static synchronized void closeDialog(String dialog_flag) {

		// Any exception from the lookup or the dismiss is printed and swallowed, so callers in
		// network callbacks never receive it.
		try {
			if (dialogCache != null && dialog_flag != null && dialogCache.containsKey(dialog_flag)) {
				final Dialog dialog = DialogManager.dialogCache.get(dialog_flag);
				if (dialog != null && dialog.isShowing()) {
					// Dismiss runs only when the dialog has a context and, if that context is an
					// Activity, the activity is not finishing.
					boolean handle = dialog.getContext() != null;
					if (handle && dialog.getContext() instanceof Activity) {
						handle = !((Activity) dialog.getContext()).isFinishing();
					}
					if (handle) {
						dialog.dismiss();
					}
				}
				// The entry is removed even when the dialog was not showing, or was left
				// undismissed because its activity is finishing. After a close call, the static
				// map no longer holds the dialog or, through it, its context. A dismissed
				// MyDialog also leaves the cache by itself.
				DialogManager.dialogCache.remove(dialog_flag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示警告Dialog（只有标题和消息）
	 */
	public static void showAlertDialog(FragmentActivity context, String title, String msg) {
		// Uses defaults: cancelable by back key and outside touch, and no center button.
		showAlertDialog(context, title, msg, true, null, null, null);
	}

	/**
	 * 显示警告Dialog（标题、消息和一个可选按钮）
	 */
	public static void showAlertDialog(FragmentActivity context, String title, String msg, boolean cancelAble, String centerBtnTxt, ButtonStyle btnStyle,
			IClickListener centerOnclick) {

		MyDialog d = createDialog(context);
		d.setTitle(title);
		d.setMessage(msg);
		// With null text no center button is set up; setBtn also ignores empty text.
		if (centerBtnTxt != null) {
			d.setCenterButton(centerBtnTxt, btnStyle, centerOnclick);
		}

		d.setCancelable(cancelAble);
		// Passing false also makes MyDialog hide its close icon and bottom corner, so the user has
		// no built-in way out.
		d.setCanceledOnTouchOutside(cancelAble);

		// Cancelability is set on both the dialog and its wrapping fragment, so each path follows
		// cancelAble.
		BaseDialogFragment baseDialogFragment = new BaseDialogFragment(context, d);
		baseDialogFragment.setCancelable(cancelAble);
		baseDialogFragment.show(context.getSupportFragmentManager(), "showAlertDialog");
	}

	/**
	 * 公共Dialog(左右两个按钮)
	 */
	public static String showCommonDialog(final Context activity, FragmentManager fragment, String Title, String Message, String leftText,
			ButtonStyle leftStyle, IClickListener leftBtnClickListener, String rightText, ButtonStyle rightStyle, IClickListener rightBtnClickListener) {
		// Same dialog with cancelAble set to true.
		return showCommonDialog(activity, fragment, Title, Message, leftText, leftStyle, leftBtnClickListener, rightText, rightStyle,
				rightBtnClickListener, true);
	}

	/**
	 * 公共Dialog
	 */
	public static String showCommonDialog(final Context activity, FragmentManager fragment, String Title, String Message, String leftText,
			ButtonStyle leftStyle, IClickListener leftBtnClickListener, String rightText, ButtonStyle rightStyle, IClickListener rightBtnClickListener,
			boolean cancelAble) {
		MyDialog customDialog = createDialog(activity);
		customDialog.setTitle(Title);
		customDialog.setMessage(Message);
		customDialog.setCancelable(cancelAble);
		customDialog.setCanceledOnTouchOutside(cancelAble);

		// A null text leaves that side without a button; a dialog with both texts null has only
		// the close icon.
		if (leftText != null) {
			customDialog.setLeftButton(leftText, leftStyle, leftBtnClickListener);
		}
		if (rightText != null) {
			customDialog.setRightButton(rightText, rightStyle, rightBtnClickListener);
		}
		BaseDialogFragment baseDialogFragment = new BaseDialogFragment(activity, customDialog);
		baseDialogFragment.setCancelable(cancelAble);
		baseDialogFragment.show(fragment, "showCommonDialog");
		// The flag is returned so the caller can close this dialog later with closeDialog(String).
		return customDialog.dialog_flag;
	}

	/**
	 * 彩铃diy txt显示彩铃铃声小弹层
	 */
	public static void showDiyRingtonesDialog(FragmentActivity context, final DiyProduct load, final RingToneSetManager.OnRingToneDownloadingAndSetListener l,
			FragmentManager fragment) {
		// The DIY product is copied into a Ring; diyUrl goes into zlurl, the field
		// showRingtonesDialog checks first, and parentId is fixed at 0.
		Ring ringtone = new Ring();
		ringtone.resId = load.diyId;
		ringtone.parentId = 0;
		ringtone.zlurl = load.diyUrl;
		ringtone.resName = load.diyName;
		ringtone.singer = load.userName;

		showRingtonesDialog(context, ringtone, l, fragment);
	}

	/**
	 * ugc显示彩铃铃声小弹层
	 * @param context
	 * @param ugc
	 * @param srcFlag	来源标志
	 * @param l
	 * @param fragment
	 */
	public static void showUgcRingtonesDialog(final FragmentActivity context, final Ugc ugc, final String srcFlag, final RingToneSetManager.OnRingToneDownloadingAndSetListener l,
			FragmentManager fragment) {
		Ring ringtone = new Ring();
		ringtone.resId = ugc.resId;
		ringtone.parentId = 0;
		ringtone.zlurl = ugc.url;
		ringtone.resName = ugc.resName;
		ringtone.singer = ugc.userName;

		// Debug print of the source flag passed on to the ring-tone dialog.
		System.out.println("===>>>setugcring flag:"+srcFlag);
		
		showRingtonesDialog(context, ringtone, srcFlag, l, fragment);
	}

	/**
	 * 显示彩铃铃声小弹层
	 */
	public static void showRingtonesDialog(final FragmentActivity context, final Ring ringtone, final RingToneSetManager.OnRingToneDownloadingAndSetListener l,
			FragmentManager fragment) {
		
		// An empty source flag makes the event label fall back to the ring's resId.
		showRingtonesDialog(context, ringtone, "", l, fragment);
	}
	
	public static void showRingtonesDialog(final FragmentActivity context, final Ring ringtone, final String src_flag, final RingToneSetManager.OnRingToneDownloadingAndSetListener l,
			FragmentManager fragment) {
		// When zlurl is empty or the text "null" but fullUrl is set, no dialog opens: a resId
		// above 0 with no listener jumps to the DIY page, anything else only shows a toast. If
		// fullUrl is empty too, the dialog is still shown.
		if (TextUtils.isEmpty(ringtone.zlurl) || "null".equals(ringtone.zlurl)) {

			if (!TextUtils.isEmpty(ringtone.fullUrl)) {
				if (ringtone.resId > 0 && l == null) { // 跳转至diy页
					CrDIYCutManager.jumpToDIY(context, ringtone.resId);
				} else {
					ToastUtil.showToast("此资源暂不支持振铃设置");
				}
				return;
			}
		}
		
		// Event label: src_flag when given, otherwise the resId as text, e.g. an empty flag with
		// resId 123 gives "123".
		final String um_flag = AppUtils.isEmpty(src_flag) ? ""+ringtone.resId : src_flag;

		final MyDialog dialog = DialogManager.createDialog(context);
		dialog.setTitle("设为铃声");

		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_ringtones_view, null);
		dialog.setContentView(contentView);

		final RingToneSetManager rts = RingToneSetManager.instance(context);

		// The progress dialog can't be cancelled, so it stays up until the handler closes it on
		// message 2 or 3.
		final LocalDialogManager.LocalProgressDialog pd = new LocalDialogManager.LocalProgressDialog(context);
		pd.setCancel(false);
		pd.setCanceledOnTouchOutside(false);

		// Handler() binds to the calling thread's looper; results from the setter are posted here,
		// so the toast and the progress close run on that thread. what 2 means set finished, 3
		// means error, and obj carries the RingToneType.
		final Handler uiHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case 2: // 设置成功
						LocalDialogManager.closeDialog(pd.flag);
	
						RingToneSetManager.RingToneType type = (RingToneSetManager.RingToneType) msg.obj;
						ToastUtil.showToast(type.typeName() + "设置成功！");
	
						break;
					case 3: // 下载失败
						LocalDialogManager.closeDialog(pd.flag);
	
						type = (RingToneSetManager.RingToneType) msg.obj;
						ToastUtil.showToast(type.typeName() + "下载失败!");
	
						break;
				}
			};
		};

		// Wraps the caller's listener: each callback is forwarded to l when l is non-null, and
		// finish and error also post message 2 or 3 to uiHandler; progress is only forwarded.
		RingToneSetManager.OnRingToneDownloadingAndSetListener resultListener = new RingToneSetManager.OnRingToneDownloadingAndSetListener() {
	
			@Override
			public void onProgress(RingToneSetManager.RingToneType type, long totalSize, long progress) {
				if (l != null) {
					l.onProgress(type, totalSize, progress);
				}
			}
	
			@Override
			public void onFinish(RingToneSetManager.RingToneType type, Ring ring, String url, String filePath) {
				if (l != null) {
					l.onFinish(type, ring, url, filePath);
				}
	
				if (uiHandler != null) {
					uiHandler.obtainMessage(2, type).sendToTarget();
				}
	
			}
	
			@Override
			public void onError(RingToneSetManager.RingToneType type, String erroCode, String url, String filePath) {
				if (l != null) {
					l.onError(type, erroCode, url, filePath);
				}
	
				if (uiHandler != null) {
					uiHandler.obtainMessage(3, type).sendToTarget();
				}
			}
		};

		// One listener serves all four rows and picks the action by view id; the ring-tone dialog
		// itself stays open after a set.
		OnClickListener onclick = new OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
					case R.id.layout_telegram: // 来电铃声
						CountlyHelper.recordEvent(context, "activity_ring_ringtone", um_flag);
						
						pd.setProgressText("来电铃声获取中，请稍等...");
	
						pd.showDialog();
	
						// 延迟100毫秒执行
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								rts.setRingTone(ringtone, RingToneSetManager.RingToneType.ringTone, resultListener);
							}
						}, 100);
	
						break;
					case R.id.layout_sms: // 短信铃声
						CountlyHelper.recordEvent(context, "activity_ring_sms", um_flag);
						
						pd.setProgressText("短信铃声获取中，请稍等...");

						pd.showDialog();
	
						// 延迟100毫秒执行
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								rts.setRingTone(ringtone, RingToneSetManager.RingToneType.notification, resultListener);
							}
						}, 100);
	
						break;
					case R.id.layout_clock: // 闹钟铃声
						CountlyHelper.recordEvent(context, "activity_ring_alarm", um_flag);
						
						pd.setProgressText("闹钟铃声获取中，请稍等...");
	
						pd.showDialog();
	
						// 延迟100毫秒执行
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								rts.setRingTone(ringtone, RingToneSetManager.RingToneType.alarm, resultListener);
							}
						}, 100);
	
						break;
					case R.id.layout_friends: // 设置给好友
						CountlyHelper.recordEvent(context, "activity_ring_friend", um_flag);
						
						// Setting for a friend skips the download path: the progress dialog (if
						// showing) and this dialog are closed before the friend chooser opens.
						if (pd.isShowing()) {
							closeDialog(pd);
						}
	
						closeDialog(dialog.dialog_flag);
						
						FriendChooseToSetRingToneActivity.friends(context, ringtone);
						
						break;
				}
			}
		};

		contentView.findViewById(R.id.layout_telegram).setOnClickListener(onclick);
		contentView.findViewById(R.id.layout_sms).setOnClickListener(onclick);
		contentView.findViewById(R.id.layout_clock).setOnClickListener(onclick);
		contentView.findViewById(R.id.layout_friends).setOnClickListener(onclick);

		// The fragment keeps its default cancelability here, unlike the alert and common dialogs.
		BaseDialogFragment baseDialogFragment = new BaseDialogFragment(context, dialog);
		baseDialogFragment.show(fragment, "showRingtonesDialog");
	}

	/**
	 * 登陆Dialog
	 */
	public static void showLoginDialog(final @NonNull FragmentActivity activity) {
		// Same login dialog with no result listener; only the toast and stored user info show the
		// outcome.
		showLoginDialog(activity, null);
	}

	/**
	 * 登录结果监听
	 */
	public interface OnPhoneLoginListener {
		void onLoginSuccess(UserInfo loginResult);

		void onLoginError(String errorCode, String errorInfo);
	}

	public static void showLoginDialog(final @NonNull FragmentActivity activity, final OnPhoneLoginListener onLogin) {

		final MyDialog dialog = DialogManager.createDialog(activity);
		dialog.setTitle("手机快速登录");

		View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_login_view, null);
		dialog.setContentView(contentView);
		// An outside touch can't close the login dialog; the back key still can, since a Dialog is
		// cancelable by default.
		dialog.setCanceledOnTouchOutside(false);

		final String flag = dialog.dialog_flag;

		TelephonyManager phoneMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		final EditText phoneNum = (EditText) contentView.findViewById(R.id.textview_phoneNum);
		final EditText verify = (EditText) contentView.findViewById(R.id.textview_verification_code);
		final Button getVerify = (Button) contentView.findViewById(R.id.btn_get_verify);

		// getLine1Number can return null or empty; only a leading "+86" is removed, e.g.
		// "+8612345" becomes "12345".
		String phoneNumStr = phoneMgr.getLine1Number();
		if (null != phoneNumStr && phoneNumStr.startsWith("+86")) {
			phoneNumStr = phoneNumStr.substring(3);
		}
		phoneNum.setText(phoneNumStr);

		// Countdown on the main looper with its own seconds state: each message 1 lowers seconds
		// and schedules the next one a second later (60 to 59, shown as "59秒后重新获取", and so on);
		// the message that finds 0 resets to 60 and re-enables the button.
		final Handler timer = new Handler(Looper.getMainLooper()) {
			private int seconds = 60;

			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case 1:
	
						if (seconds == 0) {
							seconds = 60;
							getVerify.setText("获取手机验证码");
							getVerify.setEnabled(true);
						} else if (seconds > 0 && seconds <= 60) {
							seconds--;
							getVerify.setText(seconds + "秒后重新获取");
							sendEmptyMessageDelayed(1, 1000);
						}
	
						break;
				}
			};
		};

		getVerify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNumStr = phoneNum.getText().toString();
				if (TextUtils.isEmpty(phoneNumStr)) {
					ToastUtil.showToast("请输入手机号码");
					return;
				} else {
					// The button is disabled before the request so it can't be sent twice; the
					// error callback or the end of the countdown enables it again.
					getVerify.setEnabled(false);

					// This flag names the progress dialog and hides the outer login-dialog flag
					// inside this listener.
					final String flag = LocalDialogManager.showProgressDialog(activity, "验证码请求中...");

					CmdGetSmsVerifycode cmd = new CmdGetSmsVerifycode();
					cmd.request.phone = phoneNumStr;

					NetworkManager.getInstance().connector(activity, cmd, new QuietHandler(activity) {

						@Override
						protected void networkEnd(Object cmdObj) {
							DialogManager.closeDialog(flag);
							// Starts the countdown only after the server has accepted the code
							// request.
							timer.sendEmptyMessage(1);
							ToastUtil.showToast("验证码已发送，请注意查收.");
							new GetNewSms().doSmsObserver(context, verify);
						}

						@Override
						protected void networkError(Object cmdObj, String resCode, String resInfo) {
							DialogManager.closeDialog(flag);
							getVerify.setEnabled(true);
							ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
						}

					});
				}
			}
		});

		// Checks phone and code before sending; the return value is always false, so the button
		// never closes the dialog by itself. After a failed login it stays open for another try.
		IClickListener onclick = new IClickListener() {

			@Override
			public boolean click(Dialog dlg, View view) {
				String phoneNumStr = phoneNum.getText().toString();
				if (TextUtils.isEmpty(phoneNumStr)) {
					ToastUtil.showToast("请输入手机号码");
					return false;
				} else {
					String verifyStr = verify.getText().toString();
					if (TextUtils.isEmpty(verifyStr)) {
						ToastUtil.showToast("请输入验证码");
						return false;
					} else {
						CmdUserSmsLogin cmd = new CmdUserSmsLogin();
						cmd.request.phone = phoneNumStr;
						cmd.request.verifycode = verifyStr;

						final String progressflag = LocalDialogManager.showProgressDialog(activity, "正在登录...");

						NetworkManager.getInstance().connector(activity, cmd, new QuietHandler(activity) {

							@Override
							protected void networkEnd(Object cmdObj) {
								// On success the login dialog and the progress dialog are both
								// closed, and the user info is stored before onLoginSuccess runs.
								DialogManager.closeDialog(flag);
								DialogManager.closeDialog(progressflag);
								CmdUserSmsLogin cmd = (CmdUserSmsLogin) cmdObj;
								UserInfoManager.getInstance().setUserInfo(cmd.response.userInfo);

								ToastUtil.showToast("登录成功");

								if (onLogin != null) {
									onLogin.onLoginSuccess(cmd.response.userInfo);
								}
							}

							@Override
							protected void networkError(Object cmdObj, String resCode, String resInfo) {
								DialogManager.closeDialog(progressflag);
								ToastUtil.showToast(resInfo == null ? "请求错误" : resInfo);
								if (onLogin != null) {
									onLogin.onLoginError(resCode, resInfo);
								}
							}

						});
					}
				}
				return false;
			}
		};

		// Default style gives the pink button background.
		dialog.setCenterButton("登录", ButtonStyle.Default, onclick);

		BaseDialogFragment baseDialogFragment = new BaseDialogFragment(activity, dialog);
		baseDialogFragment.show(activity.getSupportFragmentManager(), "showLoginDialog");
	}
	
	/**
	 * DIY超值大礼包对话框
	 */
	public static void showDiyGiftsDialog(final FragmentActivity activity) {
		// Nothing is shown without a logged-in user who has a mobile number.
		UserInfo user = UserInfoManager.getInstance().getUserInfo();
		if(user == null || user.mobile == null){
			return;
		}
		
		// The title is HTML because setTitle passes it through Html.fromHtml, so the colour tag
		// and line break render.
		String title = "尊敬的用户<font color='#f45463'>"+AppUtils.getFormatPhone(user.mobile)+"</font><br>您还没有领取DIY超值大礼包";
		final MyDialog dialog = DialogManager.createDialog(activity);
		final String flag = dialog.dialog_flag;
        
		dialog.setTitle(title);
		
		View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_diy_gift_view, null);
		
		OnClickListener onclick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only-save closes the dialog and calls onlySave only when the activity is a
				// RingEditActivity; otherwise the click does nothing. It returns either way, so no
				// request is sent.
				if(v.getId() == R.id.btn_diy_only_save){ // 仅保存
					if(activity instanceof RingEditActivity){
						closeDialog(flag);
						((RingEditActivity)activity).onlySave();
					}
					return;
				}
				
				// Any other wired button, here the confirm button, fetches product info; the gift
				// dialog closes only when that request succeeds.
				CmdSubscribeProductInfo cmd = new CmdSubscribeProductInfo();
				final String prflag = LocalDialogManager.showProgressDialog(activity, "正在获取礼包数据，请稍等...");
				
				NetworkManager.getInstance().connector(activity, cmd, new QuietHandler(activity) {

					@Override
					protected void networkEnd(Object cmdObj) {
						closeDialog(prflag);
						
						closeDialog(flag);
						
						CmdSubscribeProductInfo cmd = (CmdSubscribeProductInfo) cmdObj;
						GiftsSubscribeManager.giftsSubscribe(activity, cmd.response.result);
					}

					@Override
					protected void networkError(Object cmdObj, String resCode, String resInfo) {
						closeDialog(prflag);
						ToastUtil.showToast(resInfo == null ? "请求错误" : resInfo);
					}
					
				});
			}
		};
		
		contentView.findViewById(R.id.btn_diy_gift_ok).setOnClickListener(onclick);
		contentView.findViewById(R.id.btn_diy_only_save).setOnClickListener(onclick);
		
		dialog.setContentView(contentView);
		
		BaseDialogFragment baseDialogFragment = new BaseDialogFragment(activity, dialog);
		baseDialogFragment.show(activity.getSupportFragmentManager(), "showPresentDialog");
	}
	
	// Result of the ring-back-tone opening flow started by showCringOpenTipDialog.
	public static interface OnCrOpenListener {
		public void crOpenSuccess();
		public void crOpenFail(String resCode, String resInfo);
	}
	
	// Sends the final open command with a progress dialog; run is called in both callbacks without
	// a null check, so it must be non-null.
	private static void crOpenOk(final FragmentActivity activity, final OnCrOpenListener run) {
		
		CmdCrOpenOk cmd = new CmdCrOpenOk();
		final String flag = LocalDialogManager.showProgressDialog(activity, "正在开通彩铃，请稍等...");
		
		NetworkManager.getInstance().connector(activity, cmd, new QuietHandler(activity) {

			@Override
			protected void networkEnd(Object cmdObj) {
				closeDialog(flag);
				run.crOpenSuccess();
			}

			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				closeDialog(flag);
				run.crOpenFail(resCode, resInfo);
			}
			
		});
	}

	// Two-step flow: CmdCrOpen first fetches the confirmation text. On success an upgrade dialog
	// appears whose button calls crOpenOk; on error a retry dialog appears whose button starts
	// this method again. run is only called from crOpenOk.
	public static void showCringOpenTipDialog(final FragmentActivity activity, final OnCrOpenListener run) {
        CmdCrOpen cmd = new CmdCrOpen();
        
        final String flag = LocalDialogManager.showProgressDialog(activity, "正在获取开通彩铃确认信息，请稍等...");
        
		NetworkManager.getInstance().connector(activity, cmd, new QuietHandler(activity) {

			@Override
			protected void networkEnd(Object cmdObj) {
				closeDialog(flag);
				final MyDialog dialog = DialogManager.createDialog(activity);
		        
				CmdCrOpen r = (CmdCrOpen) cmdObj;
				
				dialog.setTitle("升级彩铃用户");
				// The server's resInfo is appended after the fixed HTML text, so it is also read
				// as HTML.
				dialog.setMessage("您还不是<font color='#f45463'>彩铃用户</font>，是否马上升级彩铃用户，彩铃用户才拥有一键设铃的特权.<br>"+r.response.resInfo);
				dialog.setCenterButton("马上升级", null, new IClickListener() {
					@Override
					public boolean click(Dialog dlg, View view) {
						crOpenOk(activity, run);
						// Returning true closes the tip dialog while the open request runs.
						return true;
					}
					
				});
				new BaseDialogFragment(activity, dialog).show(activity.getSupportFragmentManager(), "showCringOpenTipDialog");
			}

			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				closeDialog(flag);
				final MyDialog dialog = DialogManager.createDialog(activity);
				
				dialog.setTitle("提示");
				dialog.setMessage("您还不是<font color='#f45463'>彩铃用户</font>，"+"但获取开通彩铃确认信息失败了，请重试.");
				dialog.setCenterButton("重试开通彩铃", null, new IClickListener() {
					@Override
					public boolean click(Dialog dlg, View view) {
						// Retrying restarts the whole flow from the confirmation request; true
						// closes this dialog first.
						showCringOpenTipDialog(activity, run);
						return true;
					}
				});
				new BaseDialogFragment(activity, dialog).show(activity.getSupportFragmentManager(), "showCringOpenTipDialog");
			}
			
		});
	}
	
	/**
	 * 彩铃赠送对话框
	 */
	public static void showPresentDialog(Context context, FragmentManager fragment, String message, String leftText,
			ButtonStyle leftStyle, IClickListener leftBtnClickListener) {

		// The message is shown as HTML in the present layout's own text view, not the frame's
		// message line; only a left button can be added.
		MyDialog customDialog = createDialog(context);
		customDialog.setTitle("彩铃赠送");

		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_present_view, null);

		TextView txtMsg = (TextView) contentView.findViewById(R.id.textview_message);
		txtMsg.setText(Html.fromHtml(message));

		customDialog.setContentView(contentView);

		if (leftText != null) {
			customDialog.setLeftButton(leftText, leftStyle, leftBtnClickListener);
		}

		BaseDialogFragment baseDialogFragment = new BaseDialogFragment(context, customDialog);
		baseDialogFragment.show(fragment, "showPresentDialog");
	}
	
	/**
	 * 编辑彩铃名称对话框
	 */
	public static void showCrDiyEditDialog(final Context context, FragmentManager fragment, final long diyId, final String diyName) {
		final MyDialog customDialog = createDialog(context);
		customDialog.setTitle("重命名");
		customDialog.setCancelable(true);
		customDialog.setCanceledOnTouchOutside(true);
		
		View view =  LayoutInflater.from(context).inflate(R.layout.dialog_diyedit, null);
		customDialog.setContentView(view);

		final EditText editText = (EditText) view.findViewById(R.id.diyedit);
		editText.setText(diyName);
		
		IClickListener listener = new IClickListener() {
			
			@Override
			public boolean click(Dialog dlg, View view) {
				String newName = editText.getText().toString();
				// 内容有修改才修改
				if (!newName.equals(diyName)) {
					((MymadeActivity)context).showProgress("正在修改...");
					CmdCrDiyUpdateName cmd = new CmdCrDiyUpdateName();
					cmd.request.diyId = diyId;
					cmd.request.diyName = newName;
					NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
						@Override
						protected void networkEnd(Object cmdObj) {
							((MymadeActivity)context).hiddenProgress();
							((MymadeActivity)context).getNewestDatas();
							ToastUtil.showToast("修改成功");
						}

						@Override
						protected void networkError(Object cmdObj, String resCode, String resInfo) {
							((MymadeActivity)context).hiddenProgress();
							ToastUtil.showToast(resInfo == null ? "请求失败！" : resInfo);
						}
					});
				}
				// The dialog closes right away; the rename result comes later as a toast and a
				// list refresh.
				return true;
			}
		};
		customDialog.setCenterButton("确定", ButtonStyle.Default, listener);

		BaseDialogFragment baseDialogFragment = new BaseDialogFragment(context, customDialog);
		baseDialogFragment.setCancelable(true);
		baseDialogFragment.show(fragment, "showCrDiyEditDialog");
	}
	
	/**
	 * 语音签名对话框Layout
	 */
	public static void showRecordDialog(final FragmentActivity context) {

		final MyDialog myDialog = DialogManager.createDialog(context);
		
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_record_layout, null);
		myDialog.setContentView(contentView);
		
		myDialog.setTitle("语音签名");
        
		final View view = contentView.findViewById(R.id.record_img);
		final TextView tip = (TextView) contentView.findViewById(R.id.record_tips);
		
		// onUpdate shows whole seconds once at least 1000 ms are recorded, e.g. time 2500 gives
		// "录音中 2s...".
		final VoiceSignRecordManager.OnAudioStatusUpdateListener onAudioStatusUpdateListener = new VoiceSignRecordManager.OnAudioStatusUpdateListener() {

			@Override
			public void onUpdate(double db, long time) {
				System.out.println("===>>>VoiceSignRecordManager OnAudioStatusUpdateListener "+ db +" time");
				
				if (time / 1000 >= 1) {
					tip.setText("录音中 "+time / 1000 + "s...");
				}
			}

			@Override
			public void onStop(String filePath, long recordTime) {
				System.out.println("===>>>VoiceSignRecordManager OnAudioStatusUpdateListener onStop "+filePath+" recordTime:"+recordTime / 1000);

				ToastUtil.showToast(filePath);
				
				// The listener is cleared before the event is posted, so later updates from the
				// singleton no longer touch this dialog's views.
				VoiceSignRecordManager.getInstance().setOnAudioStatusUpdateListener(null);

				 // 通知页面录音结束
				EventBus.getDefault().post(new RecordEvent(filePath, recordTime));
				
				// Closing here may follow the save button's own close; the second call finds no
				// cache entry and does nothing.
				closeDialog(myDialog);
			}
			
		};
		
		// The listener is set on the shared recorder before any long press, so callbacks of the
		// coming recording reach this dialog.
		VoiceSignRecordManager.getInstance().setOnAudioStatusUpdateListener(onAudioStatusUpdateListener);// 录音监听回调
		
		// 长按开始录音
		view.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				
				tip.setText("录音中...");
            
				JumpingBeans.with(tip).appendJumpingDots().build();

				VoiceSignRecordManager.getInstance().startRecord();

				// Returning false leaves the long press unconsumed, so the view's normal click
				// handling can still run.
				return false;
			}
		});
		
		myDialog.setLeftButton("重录", ButtonStyle.White, new IClickListener() {
			
			@Override
			public boolean click(Dialog dlg, View view) {

				// 取消录音
				VoiceSignRecordManager.getInstance().cancelRecord();

				tip.setText("长按开始录音");
				
				// False keeps the dialog open so the user can record again.
				return false;
			}
		});
		myDialog.setRightButton("保存", ButtonStyle.Default, new IClickListener() {
			
			@Override
			public boolean click(Dialog dlg, View view) {

				// 停止录音
				 VoiceSignRecordManager.getInstance().stopRecord();
				
				// True closes the dialog right after stopRecord; the file path arrives later
				// through onStop.
				return true;
			}
		});
		BaseDialogFragment baseDialogFragment = new BaseDialogFragment(context, myDialog);
		baseDialogFragment.setCancelable(true);
		baseDialogFragment.show(context.getSupportFragmentManager(), "showVoiceSignDialog");
	}
	
	// Click callback for dialog buttons; dlg is the MyDialog itself, and returning true makes the
	// button close it by its flag.
	public static interface IClickListener {
		/**
		 * 
		 * @return true 自动关闭dialog
		 */
		public boolean click(Dialog dlg, View view);
	}

	// Button backgrounds: Green and White each have their own drawable, White also uses the deep
	// text colour, and Default, or a null style, is pink.
	public static enum ButtonStyle {
		Default, Green, White
	}

	/**
	 * Dialog
	 */
	public static class MyDialog extends Dialog {
		/**
		 * Key of this dialog in dialogCache; init sets it to a random UUID, and close, show and
		 * dismiss all use it.
		 */
		public String dialog_flag;

		public void setDialog_flag(String dialog_flag) {
			this.dialog_flag = dialog_flag;
		}

		/**
		 * Points to this dialog once init has run; button listeners pass it to
		 * IClickListener.click.
		 */
		protected Dialog dialog;

		protected View mView;

		protected View dialogMain;

		protected View closeBtn;

		protected View dialogBottomCorner;

		protected EditText inputText;

		protected String input;

		public MyDialog(Context context) {
			super(context, R.style.Transparent);
			init();
		}

		/**
		 * The no-title feature is requested before any content view is set, which Android
		 * requires.
		 */
		protected void init() {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			mView = LayoutInflater.from(getContext()).inflate(R.layout.base_dialog_fragment, null, false);

			dialogMain = mView.findViewById(R.id.dialog_main);

			closeBtn = mView.findViewById(R.id.imageview_dialog_cancel);
			dialogBottomCorner = mView.findViewById(R.id.dialog_bottom_corner);
			closeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The close icon closes by flag, so the dialog is dismissed and also leaves
					// the cache.
					closeDialog(dialog_flag);
				}
			});

			// super is needed because the override below would put mView into its own child
			// container.
			super.setContentView(mView);
			dialog = this;

			// In a fresh instance the flag is still null here, so each new dialog gets a UUID.
			if (TextUtils.isEmpty(dialog_flag)) {
				dialog_flag = UUID.randomUUID().toString();
			}

			System.out.println("~~~~dialog_flag~~~" + dialog_flag);
		}

		@Override
		public void setContentView(View view) {
			// Custom content replaces all children of the inner container, so only one custom view
			// is shown at a time inside the shared frame.
			if (mView != null) {
				LinearLayout layout = (LinearLayout) mView.findViewById(R.id.dialogCententView);
				layout.removeAllViews();
				layout.addView(view);
			}
		}

		public View getDialogView() {
			return mView;
		}

		@Override
		public void setTitle(CharSequence title) {
			// An empty title leaves the layout's own title text as it is; other titles are read as
			// HTML.
			if (mView != null) {
				if (!TextUtils.isEmpty(title)) {
					TextView dlgTitle = (TextView) mView.findViewById(R.id.textView_dialog_title);
					dlgTitle.setText(Html.fromHtml(String.valueOf(title)));
				}
			}
		}

		public void setMessage(String msg) {
			if (mView != null) {
				TextView txtMsg = (TextView) mView.findViewById(R.id.textview_dialog_Msg);
				// An empty message hides the message line, so it takes no space.
				if (!TextUtils.isEmpty(msg)) {
					txtMsg.setVisibility(View.VISIBLE);
					txtMsg.setText(Html.fromHtml(msg));
				} else {
					txtMsg.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void setCancelable(boolean flag) {
			// Only false changes the views; true leaves a hidden close icon and corner hidden.
			if (!flag) {
				if (closeBtn != null) {
					closeBtn.setVisibility(View.GONE);
				}
				if (dialogBottomCorner != null) {
					dialogBottomCorner.setVisibility(View.GONE);
				}
			}
			super.setCancelable(flag);
		}

		/**
		 * 显示输入框，提示文字含“电话号码”时使用电话号码输入类型
		 */
		public void setInput(String input, String inputHint) {
			if (mView != null) {
				if (!StringUtil.isBlank(input)) {
					this.input = input;
					inputText = (EditText) mView.findViewById(R.id.blur_dialog_input);
					inputText.setHint(inputHint);
					inputText.setVisibility(View.VISIBLE);
					// 判断设置输入框类型
					if(inputHint.contains("电话号码")){
						inputText.setInputType(InputType.TYPE_CLASS_PHONE);
					}
				}
			}
		}

		/**
		 * 显示运营商文字加图标，文字中的 [chinamobile]、[chinatelecom]、[chinaunicom] 标签替换为运营商图标
		 */
		public void setOperator(String optString) {
			TextView oper = (TextView) mView.findViewById(R.id.layout_operator);// layout_operator
			// Text of ten characters or fewer hides the line: a 10-character string is hidden, an
			// 11-character one is shown.
			if (optString != null && optString.length() > 10) {
				oper.setVisibility(View.VISIBLE);
				oper.setText(fromHtml(optString));
			} else {
				oper.setVisibility(View.GONE);
			}
		}

		/**
		 * 从 assets/operator 目录加载运营商图标
		 */
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				if (source == null) {
					return null;
				}
				InputStream is = null;
				try {
					is = getContext().getAssets().open("operator/" + source + ".png");
					drawable = Drawable.createFromStream(is, "");
					drawable.setBounds(0, 0, AppUtils.dip2px(18), AppUtils.dip2px(18));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					FileUtils.close(is);
				}
				return drawable;
			}
		};

		/**
		 * Each bracketed tag becomes an img tag whose src is the tag's name, e.g. "[x]" gives src
		 * "x", which imgGetter then looks up.
		 */
		private Spanned fromHtml(String source) {
			try {
				source = source.replace("[chinamobile]", "<img src=\"chinamobile\" />");
				source = source.replace("[chinatelecom]", "<img src=\"chinatelecom\" />");
				source = source.replace("[chinaunicom]", "<img src=\"chinaunicom\" />");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return (Html.fromHtml(source, imgGetter, null));
		}

		/**
		 * 底部左右按钮
		 * 
		 * @param id
		 *            R.id.btn_right 或 R.id.btn_left
		 */
		private void setSideButton(String text, final IClickListener onClickListener, final int id) {
			if (mView != null) {
				if (!TextUtils.isEmpty(text)) {
					mView.findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
					final Button btn = (Button) mView.findViewById(id);
					btn.setVisibility(View.VISIBLE);
					btn.setText(text);
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (onClickListener != null) {
								if (onClickListener.click(dialog, view)) {
									closeDialog(dialog_flag);
								}
							} else {
								closeDialog(dialog_flag);
							}
						}
					});

					if (id == R.id.btn_right) {
						btnRight = btn;
					} else if (id == R.id.btn_left) {
						btnLeft = btn;
					} else if (id == R.id.btn_center) {
						btnCenter = btn;
					}
				}
			}
		}

		public void setRightButton(String text, IClickListener onClickListener) {
			setSideButton(text, onClickListener, R.id.btn_right);
		}

		public void setLeftButton(String text, IClickListener onClickListener) {
			setSideButton(text, onClickListener, R.id.btn_left);
		}

		public void setLeftButton(String text, final ButtonStyle btnStyle, final IClickListener onClickListener) {
			setBtn(R.id.btn_left, text, btnStyle, onClickListener);
		}

		public void setCenterButton(String text, final ButtonStyle btnStyle, final IClickListener onClickListener) {
			setBtn(R.id.btn_center, text, btnStyle, onClickListener);
		}

		/**
		 * Shows the button row and the button for id, styles it, and stores it so the hide and get
		 * methods can reach it later.
		 */
		private void setBtn(final int id, String text, final ButtonStyle btnStyle, final IClickListener onClickListener) {
			if (mView != null) {
				if (!TextUtils.isEmpty(text)) {
					mView.findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
					final Button btn = (Button) mView.findViewById(id);
					btn.setVisibility(View.VISIBLE);
					btn.setText(text);
					// A null style counts as Default, as with the tip dialogs that pass null.
					ButtonStyle style = btnStyle == null ? ButtonStyle.Default : btnStyle;
					switch (style) {
					case Green:
						btn.setBackgroundResource(R.drawable.blur_dialog_button_green);
						break;
					case White:
						btn.setBackgroundResource(R.drawable.blur_dialog_button_white);
						btn.setTextColor(mView.getResources().getColor(R.color.deep_color));
						break;
					default:
						btn.setBackgroundResource(R.drawable.blur_dialog_button_pink);
						break;
					}
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (onClickListener != null) {
								if (onClickListener.click(dialog, view)) {
									closeDialog(dialog_flag);
								}
							} else {
								closeDialog(dialog_flag);
							}
						}
					});

					if (id == R.id.btn_right) {
						btnRight = btn;
					} else if (id == R.id.btn_left) {
						btnLeft = btn;
					} else if (id == R.id.btn_center) {
						btnCenter = btn;
					}
				}
			}
		}

		public void setRightButton(String text, final ButtonStyle btnStyle, final IClickListener onClickListener) {
			setBtn(R.id.btn_right, text, btnStyle, onClickListener);
		}

		@Override
		public void show() {
			// A dialog shown again after a dismiss is cached again, so closeDialog finds it.
			synchronized (DialogManager.class) {
				dialogCache.put(dialog_flag, this);
			}
			super.show();
			// Animations start after super.show, once the views are attached.
			closeBtn.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.default_dialog_close_btn_in));
			dialogMain.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.default_dialog_main_in));
		}

		/**
		 * A dialog closed by the back key, an outside touch or a plain dismiss() leaves the cache
		 * too, so the static map does not keep it or its context.
		 */
		@Override
		public void dismiss() {
			super.dismiss();
			synchronized (DialogManager.class) {
				// The entry is removed only if it still maps to this instance, so another dialog
				// under the same key stays.
				if (dialogCache.get(dialog_flag) == this) {
					dialogCache.remove(dialog_flag);
				}
			}
		}

		/**
		 * Set only by setBtn or setSideButton with non-empty text; otherwise null, so hide does
		 * nothing and get returns null.
		 */
		private Button btnRight;
		private Button btnLeft;
		private Button btnCenter;

		private void hideButton(int id) {
			if (id == R.id.btn_right) {
				if (btnRight != null)
					btnRight.setVisibility(View.GONE);
			} else if (id == R.id.btn_left) {
				if (btnLeft != null)
					btnLeft.setVisibility(View.GONE);
			} else if (id == R.id.btn_center) {
				if (btnCenter != null)
					btnCenter.setVisibility(View.GONE);
			}
		}

		public void hideLeftButton() {
			hideButton(R.id.btn_left);
		}

		public void hideRightButton() {
			hideButton(R.id.btn_right);
		}

		public void hideCenterButton() {
			hideButton(R.id.btn_center);
		}

		public Button getButton(int id) {
			// An id other than the three button ids gives null.
			return (id == R.id.btn_right ? btnRight : (id == R.id.btn_left ? btnLeft : (id == R.id.btn_center ? btnCenter : null)));
		}

		public Button getLeftButton() {
			return getButton(R.id.btn_left);
		}

		public Button getCenterButton() {
			return getButton(R.id.btn_center);
		}

		public Button getRightButton() {
			return getButton(R.id.btn_right);
		}
	}
}
