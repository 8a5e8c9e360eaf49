/*
 * Static helpers that build an Intent and start a screen, by action string, by explicit class, or
 * by sending a custom action to MainActivity. Overloads only fill in defaults and delegate to the
 * fullest variant. Keys such as "catalog", "flag_um", "ugc" and "ring" are the contract with the
 * receiving activities, so renaming one here breaks the reader there. Helpers that add
 * FLAG_ACTIVITY_NEW_TASK can be called from an Application or Service context. The others (login,
 * bind phone, settings, the MainActivity jumps, my-made and the UGC pages) expect an Activity
 * context.
 */
package com.fenberen.ishang.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.discovery.AllSortActivity;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.login.BindPhoneActivity;
import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.more.settings.SettingsActivity;
import com.fenberen.ishang.quan.MymadeActivity;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.ugc.RecordVideoActivity;
import com.fenberen.ishang.userinfo.CommonUserInfoActivity;
import com.fenberen.ishang.userinfo.UserPageActivity;

public class ActivityFuncManager {

	/**
	 * 跳转到web界面
	 * 
	 * @param context
	 * @param title
	 * @param url
	 */
	public static void runtoWebActivty(Context context, String title, String url) {
		// Delegates with shareType 0 and imgUrl null. The "fromLoading" extra is set only by the
		// boolean overload, never by this path.
		runtoWebActivty(context, title, url, 0, null);
	}
	/**
	 * 跳转到web界面
	 * @param context
	 * @param title
	 * @param url
	 * @param fromLoading 只用于加载页点击跳转，其他不要用
	 */
	public static void runtoWebActivty(Context context, String title, String url, boolean fromLoading) {
		// Any exception from startActivity, such as ActivityNotFoundException when nothing handles
		// the action, is printed and swallowed, so the caller gets no sign that the launch failed.
		try {
			Intent intent = new Intent("com.fenberen.ishang.web.WebActivity");
			// A null title becomes the literal "TITLE", so the web screen always receives a
			// non-null title extra.
			intent.putExtra("title", title == null ? "TITLE" : title);
			intent.putExtra("url", url);
			intent.putExtra("fromLoading", fromLoading);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到web界面
	 * 
	 * @param context
	 * @param title
	 * @param url
	 * @param shareType
	 * @param imgUrl
	 */
	public static void runtoWebActivty(Context context, String title, String url, int shareType, String imgUrl) {
		try {
			Intent intent = new Intent("com.fenberen.ishang.web.WebActivity");
			intent.putExtra("title", title == null ? "TITLE" : title);
			intent.putExtra("url", url);
			// shareType and imgUrl are passed through as given. The short overload supplies 0 and
			// null.
			intent.putExtra("shareType", shareType);
			intent.putExtra("imgUrl", imgUrl);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到回复页面 -> new
	 * 
	 * @param context
	 * @param data
	 * @param flag_um
	 */
	public static void runtoReplyDetail(Context context, String data, String flag_um) {
		// A null data launches nothing. Unlike the web helpers there is no try/catch, so a missing
		// target activity throws to the caller.
		if (data != null) {
			Intent intent = new Intent("com.fenberen.ishang.discovery.ReplyDetailActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("catalog", data);
			intent.putExtra("flag_um", flag_um);
			context.startActivity(intent);
		}
	}

	/**
	 * 跳转到全部游弹幕页面 -> new
	 * 
	 * @param context
	 * @param ring
	 * @param flag_um
	 */
	public static void runtoAllDanmu(Context context, String ring, String flag_um) {
		if (ring != null) {
			Intent intent = new Intent("com.fenberen.ishang.danmu.AllDanmuActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("ring", ring);
			intent.putExtra("flag_um", flag_um);
			context.startActivity(intent);
		}
	}

	/**
	 * 制作这个铃声的UGC列表入口，暂未实现
	 * 
	 * @param context
	 * @param resId
	 */
	public static void runToCrDiy(Context context, long resId) {
		//TODO: 用新版的UGC做这个作品
	}

	/**
	 * 跳转到热门页面 -> new
	 * 
	 * @param context
	 * @param data
	 */
	public static void runtoHotDetail(Context context, String data, String flag_um) {
		// Uses the same null guard and the same "catalog"/"flag_um" extras as the reply and
		// catalog helpers.
		if (data != null) {
			Intent intent = new Intent("com.fenberen.ishang.discovery.CatalogHotDetailActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("catalog", data);
			intent.putExtra("flag_um", flag_um);
			context.startActivity(intent);
		}
	}

	/**
	 * 跳转到电台页面 -> new
	 * 
	 * @param context
	 * @param data
	 */
	public static void runtoCatalogDetail(Context context, String data, String flag_um) {
		// Catalog pages are shareable unless a caller explicitly passes canShare=false.
		runtoCatalogDetail(context, data, flag_um, true);
	}

	/**
	 * 跳转到电台页面 -> new
	 * 
	 * @param context
	 * @param data
	 * @param flag_um
	 * @param canShare 是否可分享
	 */
	public static void runtoCatalogDetail(Context context, String data, String flag_um, boolean canShare) {
		if (data != null) {
			Intent intent = new Intent("com.fenberen.ishang.discovery.CatalogDetailActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("catalog", data);
			intent.putExtra("flag_um", flag_um);
			intent.putExtra("canShare", canShare);
			context.startActivity(intent);
		}
	}

	/**
	 * 跳转到登录界面 -> new
	 * 
	 * @param context
	 */
	public static void runToLoginDialog(Context context) {
		// Launches only from a live Activity. A null, non-Activity, finishing or restricted
		// context is skipped silently, which is why no NEW_TASK flag is needed.
		if (null != context && context instanceof Activity && !((Activity) context).isFinishing() && !context.isRestricted()) {
			context.startActivity(new Intent(context, LoginActivity.class));
		}
	}

	/**
	 * 跳转到绑定手机 -> new
	 * 
	 * @param context
	 */
	public static void runtoBindPhone(Context context) {
		// Reads the current user from the UserInfoManager singleton. When it is null, for example
		// with no user signed in, nothing starts.
		UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
		if (userInfo != null) {
			Intent intent = new Intent(context, BindPhoneActivity.class);
			// The user is sent as a JSON string rather than as an object. The intent has no
			// NEW_TASK flag, so the context must be an Activity.
			intent.putExtra("userinfo", userInfo.toJSON(null).toString());
			context.startActivity(intent);
		}
	}

	/**
	 * 跳转到 action -> new
	 * 
	 * @param context
	 * @param action
	 */
	public static void runtoAction(Context context, String action) {
		// Generic launcher for any action string. A null action is ignored, and failures are
		// printed and swallowed.
		if (action != null) {
			try {
				Intent intent = new Intent(action);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void doWebUrl(Context context, String url) {
		try {
			// Any exception while parsing the url or launching the VIEW intent is caught and
			// printed, including the case where no installed app can open the link.
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void runToUserPage(Context context, String memberId, String formFlag) {
		// Returns early when the caller is already a UserPageActivity, and when memberId is empty
		// or the literal text "null". The latter catches ids produced by concatenating a null
		// value.
		if (context instanceof UserPageActivity || TextUtils.isEmpty(memberId) || "null".equals(memberId))
			return;
		Intent intent = new Intent(context, UserPageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("newMemberId", memberId);
		intent.putExtra("from_flag", formFlag);
		// Both extras are logged through I.log before the screen starts.
		I.log("newMemberId="+memberId);
		I.log("from_flag="+formFlag);
		context.startActivity(intent);
	}

	/**
	 * 去查看某个用户的作品列表
	 * @param context
	 * @param memberId
	 */
	public static void runToUserInfo(Context context, String memberId) {
		// Same id guard as runToUserPage, but without the check that skips the call when already
		// on the target screen.
		if (TextUtils.isEmpty(memberId) || "null".equals(memberId))
			return;
		Intent intent = new Intent(context, CommonUserInfoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("newMemberId", memberId);
		context.startActivity(intent);
	}


	public static void runToUgcPage(Context context, Ugc ugc, String flag_um) {
		// Defaults showInputMethod to false.
		runToUgcPage(context, ugc, flag_um, false);
	}

	/***
	 * 进入ugc也
	 * @param context
	 * @param ugc
	 * @param flag_um
	 * @param showInputMethod 是否进入页面时就显示输入法，默认为false，不显示
	 */
	public static void runToUgcPage(Context context, Ugc ugc, String flag_um, boolean showInputMethod) {
		// ugc is dereferenced without a null check. fileType 0 opens UgcShowActivity, and every
		// other value is treated as video.
		if (ugc.fileType == 0) {
			Intent it = new Intent("com.fenberen.ishang.ugc.UgcShowActivity");
			// CLEAR_TOP: if the target activity is already in the task, the activities above it
			// are removed instead of stacking a second copy.
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtra("ugc", ugc);
			it.putExtra("flag_um", flag_um);
			// Only the fileType 0 branch forwards showInputMethod. The video branch ignores it.
			it.putExtra("showInputMethod",showInputMethod);
			context.startActivity(it);
		} else {
			if (AppUtils.isEmpty(ugc.url) || !ugc.url.startsWith("http")) {
				return;
			}
			Intent it = new Intent("com.fenberen.ishang.ugc.VideoShowActivity");
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtra("ugc", ugc);
			it.putExtra("flag_um", flag_um);
			context.startActivity(it);
		}
	}

	/**
	 * 跳到ugc页面
	 * @param context
	 * @param ugcJsonStr
	 * @param flag_um
	 */
	public static void runToUgcPage(Context context, String ugcJsonStr, String flag_um) {
		// A null or empty string returns early. Otherwise the JSON is parsed into a fresh Ugc and
		// shown with showInputMethod false.
		if (TextUtils.isEmpty(ugcJsonStr))
			return;
		Ugc ugc = new Ugc();
		ugc.parse(ugcJsonStr);
		runToUgcPage(context, ugc, flag_um);
	}
	
	/**
	 * 跳转到设置界面
	 * @param context
	 */
	public static void runToSettings(Context context) {
		Intent intent = new Intent(context, SettingsActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 跳转到我的作品界面
	 * @param context
	 */
	public static void runToMineUgc(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		// The custom action string is the only payload, and MainActivity must recognise it. The
		// jump_home and jump_discovery_find_user helpers below work the same way.
		intent.setAction("jump_mine_ugc");
		context.startActivity(intent);
	}

	/**
	 * 跳转到首页
	 * @param context
	 */
	public static void runToHome(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction("jump_home");
		context.startActivity(intent);
	}

	/**
	 * 跳转发现找人
	 * @param context
	 */
	public static void runToFindUser(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction("jump_discovery_find_user");
		context.startActivity(intent);
	}

	/**
	 * 跳转全部分类
	 * @param context
	 * @param data
	 * @param flag_um
	 */
	public static void runToAllSort(Context context, String data, String flag_um) {
		// A null data launches nothing.
		if (data != null) {
			Intent intent = new Intent(context, AllSortActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("catalog", data);
			intent.putExtra("flag_um", flag_um);
			context.startActivity(intent);
		}
	}
	/**
	 * 跳转我的作品列表
	 * @param context
	 */
	public static void runToMyMade(Context context) {
		Intent intent = new Intent(context, MymadeActivity.class);
		// CLEAR_TOP without NEW_TASK, so this needs an Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * 制作一个作品
	 * 
	 * @param context
	 * @param ring
	 */
	public static void toMakeProduct(Context context, Ring ring) {
		Intent intent = new Intent(context, RecordVideoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("ring", ring);
		context.startActivity(intent);
	}

}
