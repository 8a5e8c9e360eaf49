/*
 * Base row view for list items: each instance binds one ListData and listens on the default
 * EventBus for ring-change and play-state events. When the player's current ring matches the ring
 * URL of its bound data, it calls the openPlayer hook, otherwise the closePlayer hook.
 * registerPlayData stores the data, calls the subclass's setData, then checks play state. While
 * matched, updateRunnable calls updateAuto on a timer whose period depends on whether playback is
 * running. Event subscription and the refresh timer follow the window lifecycle, and static fields
 * plus a shared click timestamp are common to every row.
 */
package com.fenberen.ishang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.discovery.HotDetailHeadData;
import com.fenberen.ishang.discovery.itemdata.ItemContentData;
import com.fenberen.ishang.discovery.itemdata.ItemFindUserData;
import com.fenberen.ishang.discovery.itemdata.ItemHotData;
import com.fenberen.ishang.discovery.itemdata.ItemNewSongData;
import com.fenberen.ishang.discovery.itemdata.ItemWildData;
import com.fenberen.ishang.event.PlayStateChangeEvent;
import com.fenberen.ishang.event.RingChangeEvent;
import com.fenberen.ishang.mine.cring.ColorRingItemData;
import com.fenberen.ishang.mine.diy.DiyProductItemData;
import com.fenberen.ishang.mine.friend.RingChooseItemData;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.quan.QuanItemDIYData;
import com.fenberen.ishang.quan.QuanItemUserDIYData;
import com.fenberen.ishang.ugc.itemdata.MusicChooseItemData;
import com.fenberen.ishang.userinfo.itemdata.ItemUserPageTopInfoData;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.EventHelper;
import com.fenberen.ishang.util.JSONUtil;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ItemBase extends RelativeLayout implements ListType {
    /**
     * Static, so one map is shared by every row view in the process, across recycling and
     * rebinding.
     */
    public static Map<String, Bitmap> tagBmps = new HashMap<>();
    /**
     * Static like tagBmps, so a like recorded through one row is visible to every other row and
     * outlives any single view.
     */
    public static List<String> favList = new ArrayList<>();// 记录已赞资源
    public static List<String> focusList = new ArrayList<>();// 记录已关注用户
    /**
     * The adapter's full row list, assigned by ListAdapter.getView on every bind; playOrPause
     * passes it to PlayerManager and finds this row in it with indexOf.
     */
    public List<ListData> listDatas;


    /**
     * Each constructor registers with the default EventBus at once, so a row receives ring events
     * even before it is attached to a window.
     */
    public ItemBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        EventBus.getDefault().register(this);
    }

    public ItemBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        EventBus.getDefault().register(this);
    }

    public ItemBase(Context context) {
        super(context);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // greenrobot EventBus throws when the same subscriber registers twice, so registration is
        // repeated only after onDetachedFromWindow has unregistered it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Re-checks the bound data on reattach, since the playing ring may have changed while the
        // view was detached and receiving no events.
        if (lastData != null) {
            checkData(lastData);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping the refresh loop keeps a detached row from calling updateAuto every 500 ms or 5
        // s; onAttachedToWindow restores the subscription and re-checks play state.
        updateHandler.removeCallbacks(updateRunnable);
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Static, so one throttle window covers all rows: a fast tap on one row can be rejected
     * because of a tap on another.
     */
    private static long lastTime;

    /**
     * Returns true only when more than 500 ms have passed since the previous call, and every call,
     * accepted or not, resets the timestamp. Taps at 0, 300 and 700 ms: the first passes, the
     * second is rejected, and the third is rejected too, since only 400 ms have passed since the
     * rejected one.
     */
    protected boolean clickAble() {
        if (System.currentTimeMillis() - lastTime > 500) {
            lastTime = System.currentTimeMillis();
            return true;
        } else {
            lastTime = System.currentTimeMillis();
            ToastUtil.showToast("操作太快！");
            return false;
        }
    }


    // ============以下是播放相关的逻辑，即播放MusicPlayerService交给PlayerManager去管理====================

    Handler updateHandler = new Handler() {
        // Does nothing beyond the base Handler; the handler, bound to the looper of the thread
        // that builds the view, is used only to post and cancel updateRunnable.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };


    /**
     * Self-rescheduling refresh loop: each run calls updateAuto, then posts itself again after 500
     * ms while PlayerManager reports playing, or after 5 s otherwise. It keeps running until a
     * removeCallbacks call in this class cancels it without posting again.
     */
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerManager playerManager = PlayerManager.getInstance();
            updateAuto();//刷新界面
            // Removing before posting keeps at most one pending copy, even if another path posted
            // the runnable while this run was executing.
            updateHandler.removeCallbacks(updateRunnable);

            if (playerManager.isPlaying()) {
                updateHandler.postDelayed(updateRunnable, 500);
            } else {
                updateHandler.postDelayed(updateRunnable, 5 * 1000);
            }
        }
    };

    /**
     * Implemented by each row type to fill its widgets from the bound object; registerPlayData
     * calls it before the play-state check.
     */
    public abstract void setData(Object obj);

    /**
     * Set by registerPlayData and cleared by unRegisterPlayData or setDataNull; while null,
     * onAttachedToWindow and doRingChange skip the play-state check.
     */
    private ListData lastData;

    /**
     * lastData is stored first so later events are matched against this data, and checkData runs
     * after setData so the open or close hook acts on a row already filled for the new data.
     */
    public void registerPlayData(ListData data) {
        lastData = data;

        setData(data);
        checkData(data);//切换view时检测播放状态
    }

    /**
     * Stops the refresh loop, calls setItemNull on the bound data, then clears lastData; with
     * nothing bound only the loop is stopped.
     */
    public void unRegisterPlayData() {
        updateHandler.removeCallbacks(updateRunnable);
        if (lastData != null) {
            lastData.setItemNull();
            setDataNull();
        }
    }

    /**
     * Clears only this view's reference; unlike unRegisterPlayData it leaves the refresh loop and
     * the data object untouched.
     */
    public void setDataNull() {
        lastData = null;
    }

    /**
     * 播放进度更新
     */
    public void updateProgress(int pos) {

    }

    /**
     * 显示player
     */
    public void openPlayer(int total) {

    }

    /**
     * 关闭player
     */
    public void closePlayer() {

    }

    /**
     * pause and resume, like the other player hooks in this section, have empty bodies and act
     * only in subclasses that override them.
     */
    public void pause() {
    }

    public void resume() {
    }

    /**
     * checkData calls this with false, so a rebound or reattached row shows its player without
     * animating.
     */
    public void openPlayer(int total, boolean isAnim) {

    }

    /**
     * checkData uses this variant with false, while doRingChange calls the no-argument
     * closePlayer.
     */
    public void closePlayer(boolean isAnim) {

    }

    /**
     * Called on every tick of updateRunnable; subclasses override it to redraw progress or play
     * state.
     */
    public void updateAuto() {

    }

    /**
     * 检测当前正在播放的铃声链接和传入的listData是否相同，相同则显示，并开始定时刷新，不相同则隐藏，并停止刷新它
     */
    private void checkData(ListData listData) {
        // An empty URL, from an unplayable row type or a failed lookup, skips the check and leaves
        // the hooks and the loop as they are.
        String ringUrl = getRingUrl(listData);

        if (!TextUtils.isEmpty(ringUrl)) {
            try {
                PlayerManager playerManager = PlayerManager.getInstance();
                if (playerManager.getCurrentRing() != null) {
                    String currentUrl = playerManager.getCurrentRing().zlurl;
                    // A literal "null" string counts as an empty zlurl, the same rule
                    // getZlUrlOrFullUrl applies.
                    if (TextUtils.isEmpty(currentUrl) || "null".equals(currentUrl)) {
                        currentUrl = playerManager.getCurrentRing().fullUrl;
                    }

                    // Cancels any running loop before deciding, so a mismatch leaves it stopped
                    // and a match restarts exactly one copy.
                    updateHandler.removeCallbacks(updateRunnable);
                    // Only URL paths are compared, so scheme, host and query string are ignored:
                    // two URLs whose paths are both /r/1.mp3 match whatever their hosts.
                    String currentPath = Uri.parse(currentUrl).getPath();
                    String ringUrlPath = Uri.parse(ringUrl).getPath();
                    // URLs of five characters or fewer never match, and a null path from getPath
                    // also counts as no match.
                    if (ringUrl.length() > 5 && currentPath != null && currentPath.equals(ringUrlPath)) {
                        openPlayer(0, false);
                        // The first refresh comes 200 ms later; after that updateRunnable sets its
                        // own 500 ms or 5 s period.
                        updateHandler.postDelayed(updateRunnable, 200);
                    } else {
                        closePlayer(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取某一条当前页面的的播放id，便于播放切换时作相应更新
     */
    public void onEvent(RingChangeEvent event) {
        // greenrobot EventBus delivers events by the onEvent name and parameter type; both event
        // kinds carry the ring as a JSON string and take the same path.
        doRingChange(event.ringJsonString);
    }

    public void onEvent(PlayStateChangeEvent event) {
        doRingChange(event.ringJsonString);
    }

    /**
     * Event-driven counterpart of checkData: reads the ring from JSON instead of PlayerManager and
     * uses lastData.isShowing to avoid opening or closing twice. On a match the loop restarts at
     * once; otherwise the loop is stopped.
     */
    private void doRingChange(String ringJsonString) {
        if (lastData != null) {
            String ringUrl = getRingUrl(lastData);
            if (!TextUtils.isEmpty(ringUrl)) {
                JSONObject ringJson = JSONUtil.getJSONObject(ringJsonString);
                String currentUrl = null;
                try {
                    // org.json getString throws JSONException when a key is absent, which skips
                    // the update for this event.
                    currentUrl = ringJson.getString("zlurl");
                    if (TextUtils.isEmpty(currentUrl) || "null".equals(currentUrl)) {
                        currentUrl = ringJson.getString("fullUrl");
                    }
                    String currentPath = Uri.parse(currentUrl).getPath();
                    String ringUrlPath = Uri.parse(ringUrl).getPath();
                    if (ringUrl.length() > 5 && currentPath != null && currentPath.equals(ringUrlPath)) {
                        if (!lastData.isShowing) {
                            // Opens through the data object rather than this view's hook, unlike
                            // checkData.
                            lastData.openPlayer(0);
                        }

                        //先remove，再post一个新的
                        updateHandler.removeCallbacks(updateRunnable);
                        updateHandler.post(updateRunnable);
                    } else {
                        if (lastData.isShowing) {
                            closePlayer();
                        }
                        updateHandler.removeCallbacks(updateRunnable);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps the row's type code to the field holding its audio URL: a Ring through
     * getZlUrlOrFullUrl, a DIY product URL, a catalog property or a user's voice signature.
     * Unknown types return an empty string, and so does any exception from a cast or a null field.
     * A field read directly may itself be null.
     */
    public String getRingUrl(ListData listData) {
        String ringUrl = "";
        try {

            if (listData.getType() == 3) {
                ItemContentData data = (ItemContentData) listData;
                ringUrl = getZlUrlOrFullUrl(data.ring);
            } else if (listData.getType() == 4) {
                ItemNewSongData data = (ItemNewSongData) listData;
                ringUrl = getZlUrlOrFullUrl(data.ring);
            } else if (listData.getType() == 13 || listData.getType() == 15) {
                RingChooseItemData cData = (RingChooseItemData) listData;
                ringUrl = getZlUrlOrFullUrl(cData.ring);
            } else if (listData.getType() == 16) {
                ColorRingItemData data = (ColorRingItemData) listData;
                ringUrl = data.colorRing.zlurl;
            } else if (listData.getType() == 10) {
                ItemWildData data = (ItemWildData) listData;
                // Outside wild-data play mode the first child is used; in that mode the player's
                // current position selects the child. With three children and position 5, the
                // bounds check leaves the URL empty.
                int pos = 0;
                if (PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_WILDDATA) {//关联局部池播放
                    pos = PlayerManager.getInstance().getCurrPlayPosition();
                }
                List<ResBase> list = data.catalog.childrens;
                if (pos < list.size()) {
                    ringUrl = getZlUrlOrFullUrl((Ring) list.get(pos));
                }
            } else if (listData.getType() == 19) {
                DiyProductItemData data = (DiyProductItemData) listData;
                ringUrl = data.diyProduct.diyUrl;
            } else if (6 == listData.getType()) {
                ItemHotData data = (ItemHotData) listData;
                ringUrl = data.catalog.property.get("fullResUrl");
            } else if (17 == listData.getType()) {
                HotDetailHeadData data = (HotDetailHeadData) listData;
                ringUrl = data.catalog.property.get("fullResUrl");
            } else if (listData.getType() == 30) {
                QuanItemDIYData data = (QuanItemDIYData) listData;
                ringUrl = data.diyProduct.diyUrl;
            } else if (listData.getType() == 36) {
                QuanItemUserDIYData data = (QuanItemUserDIYData) listData;
                ringUrl = data.diyProduct.diyUrl;
            } else if (listData.getType() == 43) {
                MusicChooseItemData data = (MusicChooseItemData) listData;
                ringUrl = getZlUrlOrFullUrl(data.ring);
            } else if (listData.getType() == 51) {
                ItemFindUserData data = (ItemFindUserData) listData;
                ringUrl = data.userInfo.voiceSignature;
            } else if (listData.getType() == 46) {
                ItemUserPageTopInfoData data = (ItemUserPageTopInfoData) listData;
                ringUrl = data.userInfo.voiceSignature;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ringUrl;
    }

    /**
     * 播放的时候以zlurl为准，如果zlurl为空，则用fullUrl
     */
    private String getZlUrlOrFullUrl(Ring ring) {
        // zlurl wins unless empty, null or the literal "null"; fullUrl is then returned even if it
        // is empty too. A null ring throws, which the try block in getRingUrl catches.
        if (!TextUtils.isEmpty(ring.zlurl) && !"null".equals(ring.zlurl)) {
            return ring.zlurl;
        }
        return ring.fullUrl;
    }

    /**
     * 播放当前源列表，并设置相应的页面，同时在该页面刷新它
     */
    public void playOrPause() {
        // lastData must be non-null on entry, as it is dereferenced at once, and listDatas must
        // already be set by the adapter.
        PlayerManager pm = PlayerManager.getInstance();
        if (lastData.isShowing) {//如果当前页已是正在播放，则处理暂停播放
            Status status = MusicPlayerServiceManager.getPlayerStatus();
            PlayerManager plam = PlayerManager.getInstance();

            // Toggles by service status: started pauses, paused resumes, preparing is left alone,
            // and any other status restarts the list at this row's index.
            if (status == Status.started) {
                plam.pause();
            } else if (status == Status.paused) {
                plam.start();
            } else if (status != Status.preparing) {
                if (lastData != null) {
                    plam.playRing(listDatas, listDatas.indexOf(lastData));
                }
            }
        } else {
            // indexOf compares with ListData equality and gives -1 for a row missing from the
            // list.
            pm.playRing(listDatas, listDatas.indexOf(lastData));
        }
        // Restarting the loop now shows the new state without waiting up to 5 s for the next slow
        // tick.
        updateHandler.removeCallbacks(updateRunnable);
        updateHandler.post(updateRunnable);//所有处理，交由播放管理类控制，view类只是控它的显示更新
    }

    // ===================以上的代码是播放切换所需===========================

    /**
     * 去弹幕
     */
    public void gotoDanmu() {
        gotoDanmu(false);
    }

    public void gotoDanmu(boolean isShow) {
        // Returns early when EventHelper.isRubbish, given this context, the key "gotoDanmu" and
        // 700, returns true.
        boolean isRubbish = EventHelper.isRubbish(getContext(), "gotoDanmu", 700);
        if (isRubbish) return;
        // Started by an implicit action string, so the target activity must declare a matching
        // intent filter.
        Intent intent = new Intent("com.fenberen.ishang.danmu.DanmuActivity");
        intent.putExtra("autoShow", isShow);
        getContext().startActivity(intent);

        // Needs a bound lastData. Analytics fire only when it carries flag_um; the Countly event
        // also needs a current ring and joins its resId and flag_um with an underscore, so resId
        // 42 and flag home give 42_home.
        if (lastData.flag_um != null) {
            AppUtils.onUMengEvent(getContext(), "activity_source_danmu", lastData.flag_um);
            if (PlayerManager.getInstance().getCurrentRing() != null) {
                CountlyHelper.recordEvent(getContext(), "page_barrage",
                        PlayerManager.getInstance().getCurrentRing().resId + "_" + lastData.flag_um);
            }
        }
    }


    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" string to "MM-dd HH:mm", dropping year and seconds; an
     * unparsable or null input returns null after logging. New formatters per call mean no
     * SimpleDateFormat is shared between callers.
     */
    protected String formatTime(String time) {
        SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat shortFormat = new SimpleDateFormat("MM-dd HH:mm");
        String date = null;
        try {
            Date d = fullFormat.parse(time);
            date = shortFormat.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

}
