/*
 * Exposes jumpToLogin to JavaScript in a WebView. When UserInfoManager reports no logged-in user
 * and a context is held, it starts LoginActivity; otherwise it does nothing.
 */
package com.fenberen.ishang.web;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.service.UserInfoManager;

public class LoginJsInterface {
    
	private Context context;
	
	public LoginJsInterface(Context context) {
		this.context = context;
	}
	
	@JavascriptInterface
	public void jumpToLogin() {
		if(!UserInfoManager.getInstance().isLogin()) {
			if(context != null) {
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
		}
	}
	
}
