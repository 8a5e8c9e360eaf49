/*
 * Builds and removes the ongoing player notification. showPlayNotification reads the current ring
 * and play state from PlayerManager and fills a custom RemoteViews layout. It wires the previous,
 * play/pause, next and close buttons to broadcasts with action ACTION_BUTTON, whose
 * INTENT_BUTTON_ID_TAG extra holds one of the BUTTON_*_ID values, and makes a tap on the body open
 * LoadingActivity. Both methods use NOTIFICATION_ID, so a second show call replaces the
 * notification in place and hidePlayerNotification removes it.
 */
package com.fenberen.ishang.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.LoadingActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.player.PlayerManager;

public class NotificationUtil {
    /**
     * Extra key and broadcast action that a receiver of the button clicks reads to tell the
     * buttons apart.
     */
    public static final String INTENT_BUTTON_ID_TAG    = "ButtonId";
    public static final String ACTION_BUTTON           = "com.notifications.intent.action.ButtonClick";
    /**
     * These ids double as PendingIntent request codes, which keeps the four button PendingIntents
     * separate.
     */
    public static final int    BUTTON_PREV_ID          = 1;
    public static final int    BUTTON_PLAY_ID          = 2;
    public static final int    BUTTON_NEXT_ID          = 3;
    public static final int    BUTTON_CLOSE_ID         = 4;

    /**
     * Shared by notify and cancel so both refer to the same notification.
     */
    public static final int     NOTIFICATION_ID         = 200;

    public static void showPlayNotification(Context context) {
        Ring ring = PlayerManager.getInstance().getCurrentRing();
        // With no current ring, nothing is posted and any notification already shown stays as it
        // was.
        if (null == ring) {
            return;
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.player_notification);

        //视图标题
        mRemoteViews.setTextViewText(R.id.notification_ring_tv, ring.resName);
        // The button shows the action a tap performs: the pause icon while playing, the play icon
        // otherwise.
        if (PlayerManager.getInstance().isPlaying()) {
            mRemoteViews.setImageViewResource(R.id.notification_play_pause_tv, R.drawable.notification_pause);
        } else {
            mRemoteViews.setImageViewResource(R.id.notification_play_pause_tv, R.drawable.notification_play);
        }

        // One Intent is reused for all four buttons, and only its extra changes between the
        // getBroadcast calls.
        Intent buttonIntent = new Intent(ACTION_BUTTON);

        buttonIntent.putExtra(INTENT_BUTTON_ID_TAG, BUTTON_PREV_ID);
        // Intents that differ only in extras match as PendingIntents, so without distinct request
        // codes all four buttons would share one PendingIntent carrying the last extra,
        // BUTTON_CLOSE_ID. FLAG_UPDATE_CURRENT refreshes the extra of a PendingIntent kept from an
        // earlier call.
        PendingIntent intent_prev = PendingIntent.getBroadcast(context, BUTTON_PREV_ID, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.notification_pre_ring_tv, intent_prev);

        buttonIntent.putExtra(INTENT_BUTTON_ID_TAG, BUTTON_PLAY_ID);
        PendingIntent intent_paly = PendingIntent.getBroadcast(context, BUTTON_PLAY_ID, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.notification_play_pause_tv, intent_paly);

        buttonIntent.putExtra(INTENT_BUTTON_ID_TAG, BUTTON_NEXT_ID);
        PendingIntent intent_next = PendingIntent.getBroadcast(context, BUTTON_NEXT_ID, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.notification_next_ring_tv, intent_next);

        buttonIntent.putExtra(INTENT_BUTTON_ID_TAG, BUTTON_CLOSE_ID);
        PendingIntent intent_close = PendingIntent.getBroadcast(context, BUTTON_CLOSE_ID, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.notification_close_btn, intent_close);

        // 点击该推送消息时触发的intent
        Intent intent = new Intent(context, LoadingActivity.class);
        // NEW_TASK is needed to start an activity from outside an activity context; CLEAR_TOP
        // drops activities stacked above an existing LoadingActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The app_name resource id serves only as a request code distinct from the button codes 1
        // to 4.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(context, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder
                .setContent(mRemoteViews)
                .setContentIntent(contentPendingIntent)
                .setWhen(System.currentTimeMillis())// 通知产生的时间，会在通知信息里显示
                .setTicker("正在播放")// 通知首次出现在通知栏，带上升动画效果的
                .setPriority(Notification.PRIORITY_DEFAULT) // 设置该通知优先级
                .setOngoing(true)// true，设置他为一个正在进行的通知
                .setSmallIcon(R.drawable.mini_logo);
        Notification notify = mBuilder.build();
        // Assignment replaces every flag the builder set with FLAG_ONGOING_EVENT alone.
        notify.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notify);
    }

    public static void hidePlayerNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling when nothing is posted under this id has no effect.
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
