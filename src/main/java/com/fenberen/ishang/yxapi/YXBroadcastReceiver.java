/*
 * Yixin SDK broadcast receiver that hands the app id to the base class and keeps its default start
 * handling.
 */
package com.fenberen.ishang.yxapi;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.channel.YXMessageProtocol;

/**
 * 
 * 易信请求入口的广播接收器
 * 
 */
public class YXBroadcastReceiver extends YXAPIBaseBroadcastReceiver {

	// 易信授权第三方应用的appId
	private final String APPID = "YOUR_YIXIN_APP_ID";

	// 获取第三方应用的appId
	@Override
	protected String getAppId() {

		return this.APPID;
	}

	@Override
	protected void onAfterYixinStart(YXMessageProtocol version) {
		super.onAfterYixinStart(version);
	}
}
