/*
 * Runs a Weibo share as a short-lived activity: toShare packs the text and an optional image path
 * into an intent, and onCreate reads them back and either shares at once with a stored valid token
 * or starts SSO authorization first. AuthDialogListener saves a fresh token and calls share. share
 * picks the app key by package name, sends a follow request, then posts text alone, text with an
 * image URL, or text with a decoded local bitmap. Results reach mListener, which shows a toast and
 * ends the activity through finishShare; one error code instead clears the stored token and
 * restarts authorization. onActivityResult must forward to the SSO handler for SSO authorization
 * to finish.
 */
package com.telmerex.imusic.controller.diy.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.FileUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.StatusList;

import java.io.File;

/**
 * @Description: 微博分享
 */
public class SinaWeiboV2 extends Activity {

	/**
	 * Filled in onCreate from the intent bundle and read later by share, which may run from an
	 * auth callback long after onCreate returns.
	 */
	String content;
	String filePath;
	/**
	 * Passed as the location to every status call; nothing here assigns them, so they stay empty.
	 */
	String lat = "", lon = "";// 经纬度

	/**
	 * Key of the outer Bundle extra; CONTENT and FILE are keys inside that Bundle, so toShare and
	 * onCreate must agree on all three.
	 */
	public static final String WEIBO = "weibo";
	public static final String CONTENT = "content";
	public static final String FILE = "file";

	/**
	 * Permission scope requested by every AuthInfo built in this class.
	 */
	public static final String SCOPE = "statuses_to_me_read,follow_app_official_microblog,invitation_write";

	/** sina分配的appkey */
	public static final String CONSUMER_KEY_ITING = "YOUR_WEIBO_APP_KEY_ITING";
	/**
	 * One key per supported package; the same package test in onCreate, share and the error path
	 * picks which key is used.
	 */
	public static final String CONSUMER_KEY_IMUSIC = "YOUR_WEIBO_APP_KEY_IMUSIC";
	public static final String CONSUMER_KEY_ISHANG = "YOUR_WEIBO_APP_KEY_ISHANG";
	/** 用户重定向页面,重定向回当前应用,必须与新浪微博开放平台中的设置保持一致! */
	public static final String REDIRECT_URL = "http://www.sina.com/";

	/**
	 * Built anew on each share call with the key that matches the package; its results arrive in
	 * mListener.
	 */
	private StatusesAPI mStatusesAPI;

	// 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能
	private Oauth2AccessToken mAccessToken;

	// Weibo SDK
	private AuthInfo mWeiboAuth;

	/**
	 * Kept as a field because onActivityResult must hand the SSO result to this same handler; null
	 * when onCreate shared straight from a stored token.
	 */
	private SsoHandler mSsoHandler;

	/**
	 * 分享进度框
	 */
	private ProgressDialog progress;

	/**
	 * @Description: 启动微博分享
	 */
	public static void toShare(Context activity, String content,
			String musicPic) {
		// A null context makes the call do nothing.
		if (activity != null) {
			// Empty or null text is rejected with a toast before any activity starts.
			if (TextUtils.isEmpty(content)) {
				AppUtils.showToast(activity, "还是说点什么吧");
			} else {
				Intent intent = new Intent(activity, SinaWeiboV2.class);
				// NEW_TASK lets a context that is not an Activity, such as an application context,
				// start this activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle extras = new Bundle();// 分享数据相关
				extras.putString(CONTENT, content);
				extras.putString(FILE, musicPic);
				intent.putExtra(WEIBO, extras);
				activity.startActivity(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the activity was started without the extra that toShare adds.
		Bundle bundle = getIntent().getBundleExtra(WEIBO);
		if (bundle == null) {
			AppUtils.showToast(this, "数据绑定失败，无法分享！");
			finish();
		} else {
			// 分享保存的数据
			content = bundle.getString(CONTENT);
			filePath = bundle.getString(FILE);
			// readAccessToken()，从 SharePreferences 中获取并返回 Token 信息。
			mAccessToken = AccessTokenKeeper.readAccessToken(SinaWeiboV2.this);
			// isSessionValid() 返回 Token 是否在有效期内。
			if (mAccessToken != null && mAccessToken.isSessionValid()) {
				share(mAccessToken);
			} else {
				/*
				 *初始化 取出 WeiboAPI 申请到的 Consumer Key 及 Redirect URL，并使用这些信息创建一个
				 * AuthInfo 对象。其中 REDIRECT_URL 只有在基于 Web 的授权时才会用到。
				 */
				if ("com.fenberen.iting".equals(getApplicationContext()
						.getPackageName())) {
					// The key is chosen by comparing the app's package name with each of three
					// names; with no match mWeiboAuth stays null.
					mWeiboAuth = new AuthInfo(SinaWeiboV2.this,
							CONSUMER_KEY_ITING, REDIRECT_URL,SCOPE);
				} else if ("com.telmerex.imusic.controller"
						.equals(getApplicationContext().getPackageName())) {
					mWeiboAuth = new AuthInfo(SinaWeiboV2.this,
							CONSUMER_KEY_IMUSIC, REDIRECT_URL,SCOPE);
				} else if ("com.fenberen.ishang"
						.equals(getApplicationContext().getPackageName())) {
					mWeiboAuth = new AuthInfo(SinaWeiboV2.this,
							CONSUMER_KEY_ISHANG, REDIRECT_URL,SCOPE);

				}
				
				/*
				 * 授权登录 如果Token 已经因为过期而被清空，或者是第一次使用微博进行授权，则进入此方法进行Token 的获取.
				 * 首先会尝试使用 SSO 进行授权， 之后再尝试使用 基于 Web、无 客户端的方式来进行授权.
				 */
				mSsoHandler = new SsoHandler(SinaWeiboV2.this, mWeiboAuth);
				// The outcome arrives at AuthDialogListener; with SSO this happens only after
				// onActivityResult calls authorizeCallBack.
				mSsoHandler.authorize(new AuthDialogListener());
			}
		}
	}

	/*******************************************************************************
	 ******************************* 微博 结果处理 ************************************
	 *******************************************************************************/
	/**
	 * 微博认证授权回调类。 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用
	 * mSsoHandler.authorizeCallBack 后， 该回调才会被执行。 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
	 * 当授权成功后，请保存该 access_token、expires_in、uid 等信息到 SharedPreferences 中。
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// A parsed token that is not valid shows the returned code instead of sharing.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(SinaWeiboV2.this,
						mAccessToken);
				// The token is saved before sharing, so the next toShare finds it through
				// readAccessToken and skips authorization.
				share(mAccessToken);
			} else {
				// 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
				String code = values.getString("code");
				AppUtils.showToast(SinaWeiboV2.this, "授权失败,返回码[" + code + "]");
				// Each failure path of this listener ends the activity through finishShare, which
				// also closes the progress dialog.
				finishShare();
			}
		}

		@Override
		public void onCancel() {
			AppUtils.showToast(SinaWeiboV2.this, "分享失败，您已取消授权！");
			finishShare();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			AppUtils.showToast(SinaWeiboV2.this, "分享失败,授权异常：" + e.getMessage());
			finishShare();
		}
	}

	/**
	 * 微博请求结果回调
	 */
	private RequestListener mListener = new RequestListener() {
		/**
		 * 请求结果返回给开发者
		 */
		@Override
		public void onComplete(String response) {
			// The response kind is told apart by its opening JSON key: a status list, a single
			// created status meaning the post succeeded, or anything else shown raw; an empty
			// response shows nothing.
			if (!TextUtils.isEmpty(response)) {
				if (response.startsWith("{\"statuses\"")) {
					StatusList statuses = StatusList.parse(response);
					if (null != statuses && statuses.total_number > 0) {
						AppUtils.showToast(SinaWeiboV2.this, "获取微博信息流成功, 条数: "
								+ statuses.statusList.size());
					}
				} else if (response.startsWith("{\"created_at\"")) {
					AppUtils.showToast(SinaWeiboV2.this, "分享成功！");
					// Reports a successful share to ShareManager under the channel name "Weibo".
					ShareManager.sendMessage("Weibo");
				} else {
					AppUtils.showToast(SinaWeiboV2.this, response);
				}
			}
			// Every completed request, whatever its response, ends the activity.
			finishShare();
		}

		/**
		 * 请求异常发生时回调接口
		 */
		@Override
		public void onWeiboException(WeiboException e) {
			// When error, error_code and request all parse as null, the failure is reported below
			// as a network error.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			// For this code the stored token is cleared and authorization restarts instead of
			// finishing; the activity stays open so AuthDialogListener can run share again with
			// the new token.
			if ("21332".equals(info.error_code)) {
				AppUtils.showToast(SinaWeiboV2.this, "授权已注销");
				AccessTokenKeeper.clear(SinaWeiboV2.this);
				// These are null when onCreate shared straight from a stored token, so they are
				// built here with the same package-to-key choice as onCreate.
				if (mWeiboAuth == null) {
					if ("com.fenberen.iting".equals(getApplicationContext()
							.getPackageName())) {
						mWeiboAuth = new AuthInfo(SinaWeiboV2.this,
								CONSUMER_KEY_ITING, REDIRECT_URL,SCOPE);
					} else if ("com.telmerex.imusic.controller"
							                .equals(getApplicationContext()
									.getPackageName())) {
						mWeiboAuth = new AuthInfo(SinaWeiboV2.this,
								CONSUMER_KEY_IMUSIC, REDIRECT_URL,SCOPE);
					} else if ("com.fenberen.ishang"
							.equals(getApplicationContext()
									.getPackageName())) {
						mWeiboAuth = new AuthInfo(SinaWeiboV2.this,
								CONSUMER_KEY_ISHANG, REDIRECT_URL,SCOPE);
					}
				}
				if (mSsoHandler == null) {
					mSsoHandler = new SsoHandler(SinaWeiboV2.this, mWeiboAuth);
				}
				// 授权登录 如果Token
				// 已经因为过期而被清空，或者是第一次使用微博进行授权，则进入此方法进行Token 的获取.
				// 首先会尝试使用 SSO 进行授权， 之后再尝试使用 基于 Web、无 客户端的方式来进行授权.
				mSsoHandler.authorize(new AuthDialogListener());
			} else {
				if (info.error == null && info.error_code == null
						&& info.request == null) {
					AppUtils.showToast(SinaWeiboV2.this, "网络异常，无法分享");
				} else {
					AppUtils.showToast(SinaWeiboV2.this, "未知异常："
							+ info.toString());
				}
				finishShare();
			}
		}
	};

	/**
	 * 微博分享
	 */
	private void share(Oauth2AccessToken accessToken) {
		// The dialog goes up before any request; every result path closes it through finishShare.
		showProgressDialog();
		if ("com.fenberen.iting".equals(getApplicationContext().getPackageName())) {
			mStatusesAPI = new StatusesAPI(SinaWeiboV2.this,
					CONSUMER_KEY_ITING, accessToken);
		} else if ("com.telmerex.imusic.controller".equals(getApplicationContext()
				.getPackageName())) {
			mStatusesAPI = new StatusesAPI(SinaWeiboV2.this,
					CONSUMER_KEY_IMUSIC, accessToken);
		} else if ("com.fenberen.ishang".equals(getApplicationContext()
				.getPackageName())) {
			mStatusesAPI = new StatusesAPI(SinaWeiboV2.this,
					CONSUMER_KEY_ISHANG, accessToken);
		}
		// 创建FriendshipsAPI
		FriendshipsAPI friendshipApi = null;
		// A follow request for a fixed account is sent with the same token before posting; its
		// listener ignores both success and error, so it neither delays nor ends the share.
		if ("com.fenberen.iting".equals(getApplicationContext().getPackageName())) {
			friendshipApi = new FriendshipsAPI(SinaWeiboV2.this,
					CONSUMER_KEY_ITING, accessToken);

		} else if ("com.telmerex.imusic.controller".equals(getApplicationContext()
				.getPackageName())) {
			friendshipApi = new FriendshipsAPI(SinaWeiboV2.this,
					CONSUMER_KEY_IMUSIC, accessToken);
		} else if ("com.fenberen.ishang".equals(getApplicationContext()
				.getPackageName())) {
			friendshipApi = new FriendshipsAPI(SinaWeiboV2.this,
					CONSUMER_KEY_ISHANG, accessToken);
		}

		// 添加关注
		friendshipApi.create(1719032712L, "中国电信爱音乐", new RequestListener() {
			@Override
			public void onComplete(String response) {

			}

			@Override
			public void onWeiboException(WeiboException e) {
			}
		});

		// 判断内容是否为空
		if (TextUtils.isEmpty(content)) {
			AppUtils.showToast(SinaWeiboV2.this, "还是说点什么吧");
			finish();
		} else if (!TextUtils.isEmpty(filePath)) { // 有图片
			File file = new File(filePath);
			// A web address is uploaded by URL. Otherwise an existing local file is
			// uploaded as a bitmap.
			if (filePath.startsWith("http")) { // 有图片路径
				// A path starting with "http" is passed as an image URL; a local path is decoded
				// instead.
				mStatusesAPI.uploadUrlText(content, filePath, null, lat, lon,
						mListener);
			} else {
				// 要上传的图片文件。必须为 PNG/JPG/GIF，大小不超过5M。
				if (FileUtil.fileExists(filePath)) {
					// The whole file is decoded into a bitmap in memory before upload.
					Bitmap uploadBitmap = BitmapFactory.decodeFile(file
							.getAbsolutePath());
					mStatusesAPI.upload(content, uploadBitmap, lat, lon, mListener);
				} else {
					// A local path that does not exist falls back to a text-only post rather than
					// failing.
					mStatusesAPI.update(content, lat, lon, mListener);
				}
			}

		} else {
			// No image path: text-only post.
			mStatusesAPI.update(content, lat, lon, mListener);
		}

	}

	private void showProgressDialog() {
		// The dialog is built once per activity; later calls only set the message and show it
		// again.
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("正在分享，请稍等！");
			progress.setIndeterminate(false);
			// Not cancelable, so the back key reaches the key listener below instead of closing
			// the dialog.
			progress.setCancelable(false);
			progress.show();
			// Any key event while the dialog shows ends the share and the activity; returning true
			// consumes the event.
			progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					finishShare();
					return true;
				}
			});
		} else {
			if (!progress.isIndeterminate()) {
				progress.setMessage("正在分享，请稍等！");
				progress.show();
			}
		}
	}

	private void finishShare() {
		// A dialog built in showProgressDialog has indeterminate set to false, so it passes this
		// test and is dismissed before finish.
		if (progress != null && !progress.isIndeterminate()) {
			progress.dismiss();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here only when the activity is not finishing; the field is then
		// cleared so a later showProgressDialog builds a new one.
		if (progress != null && !progress.isIndeterminate() && this != null &&!isFinishing()) {
			progress.dismiss();
		}
		progress=null;
	}

	/**
	 * @Description: Activity回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null when no authorization was started, and then there is nothing to forward.
		if (mSsoHandler != null) {
			/**
			 * 当 SSO 授权Activity退出时，该函数被调用.
			 */
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
