/*
 * Yixin SDK broadcast receiver that gives its base class the single fixed appID, whatever the
 * running package, and otherwise keeps the base behaviour.
 */
package com.telmerex.imusic.controller.diy.yxapi;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.channel.YXMessageProtocol;

public class YXBroadcastReceiver extends YXAPIBaseBroadcastReceiver {
    public static final String appID = "YOUR_YX_APP_ID_IMUSIC";

    /**
     * 获取易信AppID
     * @return APP_ID
     */
    @Override
    protected String getAppId() {
        return appID;
    }

    /**
     * 易信启动后回调
     * @param req
     */
    @Override
    protected void onAfterYixinStart(YXMessageProtocol req) {
        super.onAfterYixinStart(req);

    }

}
