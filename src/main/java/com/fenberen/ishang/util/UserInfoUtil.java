/*
 * Instance wrappers that read the current user from UserInfoManager and show dialogs through
 * DialogManager.
 */
package com.fenberen.ishang.util;

import android.support.v4.app.FragmentActivity;

import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.service.UserInfoManager;

public class UserInfoUtil {

	/**
	 * Get method
	 * 
	 * 
	 * @return
	 * The userInfo
	 */
	public UserInfo getUserInfo() {
		return UserInfoManager.getInstance().getUserInfo();
	}
	public void alertDialog(FragmentActivity activity,String title,String msg,Boolean cancelAble,String btnTxt,DialogManager.IClickListener centerOnclick) {
		// Passes null in the slot between btnTxt and the click listener, so only centerOnclick is
		// supplied.
		DialogManager.showAlertDialog(activity, title, msg, cancelAble, btnTxt,null,centerOnclick);
	}
	
	public void diyGiftsDialog(FragmentActivity activity) {
		DialogManager.showDiyGiftsDialog(activity);
	}

}
