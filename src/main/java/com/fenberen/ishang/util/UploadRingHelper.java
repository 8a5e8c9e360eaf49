/*
 * Routes two ring-related actions: uploading a self-made ring through UgcUploadManager, and
 * opening the user's own DIY list only once login and phone binding allow it.
 */
package com.fenberen.ishang.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.quan.MymadeActivity;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.ugc.utils.UgcUploadManager;

public class UploadRingHelper {
    private static String TAG = UploadRingHelper.class.getSimpleName();
    /**
     * 上传自制铃声
     * 
     * @param ringName
     *            铃声名称
     * @param filePath
     *            铃声所在的路径
     * @param duration
     *            铃声时长
     * @param notifyUploadDiyRingListener
     *            回调函数
     */
    public static void uploadDiyRing(String ringName, String filePath, int duration, UgcUploadManager.NotifyUploadDiyRingListener notifyUploadDiyRingListener) {
        // Pure delegation; the upload result reaches the caller only through the listener.
        UgcUploadManager.getInstance().uploadDiyRingBody(ringName, filePath, duration, notifyUploadDiyRingListener);
    }

    /**
     * 进入我的diy, 未登录需登录或是弹出登录dialog,未绑定手机则需跳转绑定界面, 已登录直接跳转到我的diy界面
     * 
     */
	public static void toMyDiys(Activity activity) {

		I.log(TAG, "toMyDiys 2");
		Context context = activity;
		
		
		// Read before the login check but used only after isLogin is true.
		UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
		//未登录
		if (!UserInfoManager.getInstance().isLogin()) {
			I.log(TAG, "toMyDiys 2");
			ActivityFuncManager.runToLoginDialog(context);
		   //未绑定手机号
		} else if (userInfo.thirdAccountType > 0 && AppUtils.isEmptyMobileNum(userInfo.mobile)) {
			I.log(TAG, "toMyDiys 3");
			ActivityFuncManager.runtoBindPhone(context);
		} else {
			I.log(TAG, "toMyDiys 4");
			// Started from the passed Activity, so no new-task flag is needed.
			Intent intent = new Intent(context, MymadeActivity.class);
			context.startActivity(intent);
		}

	}
}
