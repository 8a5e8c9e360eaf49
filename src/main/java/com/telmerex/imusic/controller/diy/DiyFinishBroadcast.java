/*
 * A receiver that finishes the Activity it was registered on when its broadcast arrives; any
 * non-Activity context is ignored.
 */
package com.telmerex.imusic.controller.diy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * DIY完成页打开时发出"COM.TELMEREX.IMUSIC.CONTROLLER.DIY"广播，收到后关掉注册它的选歌/搜索页
 */
public class DiyFinishBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 动态注册的接收器收到的context就是注册它的Activity
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
