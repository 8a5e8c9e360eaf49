/*
 * Maps each notification button's id extra to a PlayerManager call. Play toggles according to the
 * current playing state, and close stops playback and then hides the notification after a delay.
 */
package com.fenberen.ishang.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fenberen.ishang.player.PlayerManager;

/**
 * 播放通知栏按钮的广播接收：上一首、播放/暂停、下一首、关闭。
 * 在清单中声明，接收NotificationUtil通知按钮发出的广播。
 */
public class NotificationButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        PlayerManager pm = PlayerManager.getInstance();
        // A missing extra reads as 0, and an id that matches no case does nothing.
        switch (intent.getIntExtra(NotificationUtil.INTENT_BUTTON_ID_TAG, 0)) {
            case NotificationUtil.BUTTON_PREV_ID:
                pm.playPreRingInList();
                break;
            case NotificationUtil.BUTTON_PLAY_ID:
                if (pm.isPlaying()) {
                    pm.pause();
                } else {
                    pm.start();
                }
                break;
            case NotificationUtil.BUTTON_NEXT_ID:
                pm.playNextRingInList();
                break;
            case NotificationUtil.BUTTON_CLOSE_ID:
                pm.stop();
                // 停止后的状态变化会在200毫秒后刷新通知，关闭要在它之后
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NotificationUtil.hidePlayerNotification(context);
                    }
                }, 300);
                break;
        }
    }
}
