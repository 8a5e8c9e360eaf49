/*
 * Singleton that routes every playback request through a bound music player service and keeps the
 * state needed to step through a playlist. The public entry points (playRing variants, playUgc,
 * playVoiceSign) set playType and dataList, then turn the source item into a Ring. play(Ring)
 * checks the network and whether the Ring has a usable URL, and play(String) binds the service on
 * first use, starts the URL and registers one main-looper status handler. That handler advances to
 * the next item when playback completes and, after a 200 ms debounce, refreshes the notification
 * and posts a PlayStateChangeEvent. currPlayPosition, dataList, lastData, playType and retryCount
 * are shared between these paths.
 */
package com.fenberen.ishang.player;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.music.Status;
import com.telmerex.music.imp.MusicPlayerConfig;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdResPlayNotify;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.DiyProduct;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.Ugc;
import com.fenberen.ishang.IShangApplication;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.HotDetailHeadData;
import com.fenberen.ishang.discovery.itemdata.ItemContentData;
import com.fenberen.ishang.discovery.itemdata.ItemHotData;
import com.fenberen.ishang.discovery.itemdata.ItemNewSongData;
import com.fenberen.ishang.discovery.itemdata.ItemWildData;
import com.fenberen.ishang.download.DownloadItem;
import com.fenberen.ishang.event.PlayStateChangeEvent;
import com.fenberen.ishang.event.RingChangeEvent;
import com.fenberen.ishang.mine.cring.ColorRingItemData;
import com.fenberen.ishang.mine.diy.DiyProductItemData;
import com.fenberen.ishang.mine.friend.RingChooseItemData;
import com.fenberen.ishang.more.settings.SettingsManager;
import com.fenberen.ishang.notification.NotificationUtil;
import com.fenberen.ishang.quan.QuanItemDIYData;
import com.fenberen.ishang.quan.QuanItemUserDIYData;
import com.fenberen.ishang.ugc.itemdata.MusicChooseItemData;
import com.fenberen.ishang.util.NetworkUtil;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * Holds no locks, so it is meant to be driven from the main thread, where the status handler also
 * runs.
 */
public class PlayerManager {

    /**
     * 是否暂停
     */
    public boolean isPause=false;

    private AudioManager mAm;

    /**
     * Index into dataList in list mode, or into the catalog children in wild-data mode, where only
     * indices 0 to 3 are ever played.
     */
    private int currPlayPosition = 0;
    private DownloadItem item;
    private MediaPlayer mediaPlayer;

    private final int UPDATE_TIME = 1;

    private static PlayerManager instance;
    private boolean isPlayComplemented = false;
    private boolean isPlayErrored = false;
    private int errorCount = 0;

    /**
     * Decides how next/previous navigate and whether the status runnable shows or hides the player
     * notification.
     */
    private int playType = PLAY_TYPE_SINGLE_RING;
    public static final int PLAY_TYPE_SINGLE_RING = 0;
    public static final int PLAY_TYPE_LISTDATA = 1;
    public static final int PLAY_TYPE_WILDDATA = 2;
    public static final int PLAY_TYPE_UGC = 3;
    public static final int PLAY_TYPE_VOICE_SIGN = 4;
    /**
     * Playlist being stepped through; the single-ring, wild-data, UGC and voice-sign entry points
     * set it to null so list navigation stops.
     */
    private List<ListData> dataList;
    private int dProgress = 0;
    private Ring currRing;
    private String playMode;

    public static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /**
     * Uses the application context so the manager can outlive any activity.
     */
    public PlayerManager() {
        context = IShangApplication.getInstance();
        mAm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        playMode = NetConfig.getStringConfig("cardPlayModel","online");
    }

    /**
     * Returns true only when the system grants permanent music-stream focus to afChangeListener.
     */
    private boolean requestAudioFocus() {
        int result = mAm.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        } else {
            // do not play
            return false;
        }
    }

    /**
     * Resumes on a gain and pauses on all three loss kinds, so even a duckable loss stops playback
     * instead of lowering the volume.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    start();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    pause();
                    break;
            }
        }
    };

    private boolean currLoading = false;
    /**
     * Set by listDataToRing for every converted item and by the wild-data playRing; when
     * play(Ring) fails, its closePlayer() is called to reset the item's UI.
     */
    private ListData lastData;
    /**
     * Limits skips over consecutive items that give no Ring to 10; reset to 0 when the service
     * reports started.
     */
    private int retryCount=0;//重试次数
    /**
     * 列表或播放源播放完成后则调用下一个铃声播放
     */
    public void playNextRingInList() {
        try {
            if (playType == PLAY_TYPE_WILDDATA) {
                if (lastData != null) {
                    // Example: with two children, position 1 becomes 2, which is not below the
                    // size, so it wraps to 0; with six children, 3 becomes 4 and wraps to 0.
                    currPlayPosition++;
                    // Wild data steps through at most four children, wrapping to 0 after index 3
                    // or after the last child when the catalog has fewer.
                    if (currPlayPosition > 3 || currPlayPosition >= ((ItemWildData) lastData).catalog.childrens.size()) currPlayPosition = 0;
                    ItemWildData wildData = (ItemWildData) lastData;
                    // The position still moves when continuePlay is off; only the playback is
                    // skipped.
                    if (SettingsManager.instance().getBooleanConfig(SettingsManager.Settings.continuePlay)
                            && currPlayPosition < 4 && currPlayPosition < wildData.catalog.childrens.size()) {
                        playRing((ItemWildData) lastData, currPlayPosition);
                    }
                }
                return;
            }else{
                // In list mode, nothing moves unless continuePlay is on. Example: size 3 at index
                // 2 goes to 3 and wraps to 0.
                if (dataList == null || dataList.size() == 0) return;
                if (SettingsManager.instance().getBooleanConfig(SettingsManager.Settings.continuePlay)) {
                    currPlayPosition++;
                    if (currPlayPosition > dataList.size() - 1) currPlayPosition = 0;
                    // A null Ring means listDataToRing does not know the item type; the recursive
                    // call skips it. With a single-item list or exhausted retries, playRing still
                    // runs and play(Ring) shows the unsupported toast.
                    Ring ring = listDataToRing(dataList.get(currPlayPosition));
                    if(ring==null&&dataList.size()>1&&retryCount<10){
                        retryCount++;
                        playNextRingInList();
                        return;
                    }
                    // playRing converts the same item a second time, which sets lastData again.
                    playRing(dataList.get(currPlayPosition), true);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 播放上一个铃声
     */
    public void playPreRingInList() {
        try {
            if (playType == PLAY_TYPE_WILDDATA) {
                if (lastData != null) {
                    currPlayPosition--;
                    // Going back from 0 lands on 3, or on the last child when there are fewer
                    // than four children.
                    if (currPlayPosition < 0) currPlayPosition = Math.min(3, ((ItemWildData) lastData).catalog.childrens.size() - 1);
                    ItemWildData wildData = (ItemWildData) lastData;
                    if (SettingsManager.instance().getBooleanConfig(SettingsManager.Settings.continuePlay)
                            && currPlayPosition < 4 && currPlayPosition < wildData.catalog.childrens.size()) {
                        playRing((ItemWildData) lastData, currPlayPosition);
                    }
                }
                return;
            }
            // Mirrors the forward case. Example: size 3 at index 0 goes to -1 and wraps to 2.
            if (dataList == null || dataList.size() == 0) return;
            if (SettingsManager.instance().getBooleanConfig(SettingsManager.Settings.continuePlay)) {
                currPlayPosition--;
                if (currPlayPosition < 0) currPlayPosition = dataList.size() - 1;
                Ring ring = listDataToRing(dataList.get(currPlayPosition));
                if(ring==null&&dataList.size()>1&&retryCount<10){
                    retryCount++;
                    playPreRingInList();
                    return;
                }
                playRing(dataList.get(currPlayPosition), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An out-of-range position or a null list is ignored without changing the current mode or
     * list.
     */
    public void playRing(List<ListData> rList, int position) {
        if (rList != null && position >= 0 && (rList == null || position < rList.size())) {
            playType = PlayerManager.PLAY_TYPE_LISTDATA;
            dataList = rList;
            currPlayPosition = position;
            // The true flag reaches playRing(ListData, boolean), which ignores it and plays the
            // converted Ring.
            playRing(rList.get(currPlayPosition), true);
        }
    }

    private void playRing(ListData data) {
        if (data != null) {
            playRing(data, false);
        }
    }

    /**
     * listDataToRing records data as lastData before play(Ring) runs its network and URL checks.
     */
    private void playRing(ListData data, boolean fromInner) {
            play(listDataToRing(data));
    }

    /**
     * playType and dataList change before the bounds check, so a position past the children leaves
     * wild-data mode set without playing anything.
     */
    public void playRing(ItemWildData data, int position) {
        try {
            playType = PLAY_TYPE_WILDDATA;
            dataList = null;
            if (data != null&&data.catalog.childrens.size()>position) {
                currPlayPosition = position;
                lastData = data;
                // Assumes each catalog child is a Ring; any other type throws, and the exception
                // is caught below.
                play((Ring)data.catalog.childrens.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears dataList so playback ends after this ring instead of moving on to another one.
     */
    public void playRing(Ring ring) {
        if (ring != null) {
            dataList = null;
            playType = PLAY_TYPE_SINGLE_RING;
            play(ring);
        }
    }

    public void playUgc(Ugc ugc) {
        if (ugc != null) {
            dataList = null;
            playType = PLAY_TYPE_UGC;
            currUgc = ugc;
            // Wraps the UGC in a Ring whose zlurl is the UGC url, so it follows the same checks
            // and playback path as a ring.
            Ring ring = new Ring();
            ring.zlurl = ugc.url;
            ring.singer = ugc.userName;
            ring.resName = ugc.resName;
            ring.resType = ugc.resType;
            ring.resId = ugc.resId;
            play(ring);
        }
    }

    public void playVoiceSign(String url) {
        System.out.println("===>>>play voicesign  url:" + url);
        if (!TextUtils.isEmpty(url)) {
            dataList = null;
            playType = PLAY_TYPE_VOICE_SIGN;
            currUgc = null;
            // resId -1 means notifyPlay, which needs resId > 0, never reports a voice sign as
            // played.
            Ring ring = new Ring();
            ring.zlurl = url;
            ring.resName = "语音签名";
            ring.resType = 5;
            ring.resId = -1;
            play(ring);
        }
    }

    /**
     * On either failure currRing is not updated, so notifyCurRing posts the previous ring again
     * and listeners can restore their state.
     */
    private void play(Ring ring) {
        if (!NetworkUtil.isNetworkConnectivity(IShangApplication.getInstance())) {
            ToastUtil.showToast("无网络！");
            if(lastData!=null)lastData.closePlayer();
            notifyCurRing();
            return;
        }
        if (!supportPlay(ring)) {
            ToastUtil.showToast("此资源不支持试听！");
            if(lastData!=null)lastData.closePlayer();
            notifyCurRing();
            return;
        }
        currRing = ring;
        currUgc = null;
        // zlurl is preferred; the literal string "null" counts as missing, and fullUrl is the
        // fallback, which is the only URL that types 6 and 17 set.
        if (!TextUtils.isEmpty(currRing.zlurl)&&!"null".equals(currRing.zlurl)) {
            play(currRing.zlurl);
        } else {
            play(currRing.fullUrl);
        }
    }

    /**
     * Returns false for a null ring or when both URLs are empty or "null"; play(Ring) relies on
     * this to avoid play(null).
     */
    private boolean supportPlay(Ring ring) {
        if (ring == null) return false;
        if ((TextUtils.isEmpty(ring.zlurl) || "null".equals(ring.zlurl))
                && (TextUtils.isEmpty(ring.fullUrl) || "null".equals(ring.fullUrl))) return false;
        return true;
    }

    private void play(ColorRing ring) {
        if (ring != null) {
            if (!NetworkUtil.isNetworkConnectivity(IShangApplication.getInstance())) {
                ToastUtil.showToast("无网络！");
                return;
            }
            currRing = new Ring();
            currRing.resId = ring.resId;
            currRing.resType = ring.resType;
            currRing.resName = ring.resName;
            currRing.zlurl = ring.zlurl;
            play(currRing);
        }
    }

    private void playContinue(Message msg) {
    }

    /**
     * 停止播放，需要时解绑播放服务
     */
    public void stopPlayMusic(boolean unbindService) {
        MusicPlayerServiceManager.stop();
        if (unbindService&&boundContext != null) {
            MusicPlayerServiceManager.unbindService(boundContext);
            boundContext = null;
        }
    }

    /**
     * Non-null only while the service is bound; play(String) uses null as the signal to bind and
     * configure.
     */
    private ContextWrapper boundContext;

    private Context context;

    private void play(String sourcUrl) {
        try {
            // URLs shorter than 10 characters are rejected with a toast before any state changes.
            if (sourcUrl == null || sourcUrl.length() < 10) {
                ToastUtil.showToast("铃音地址不正确！");
                return;
            }
            // Runs before the service starts, so the RingChangeEvent and the play report are sent
            // even if starting later throws.
            notifyCurRing();
            dProgress = 0;
            if (sourcUrl.contains("?")) {
                sourcUrl = sourcUrl.split("[?]")[0];
            }
            System.out.println("===>>ABI:" + Build.CPU_ABI);
            String playerType = "MEDIA_PLAYER";
            // Config is applied only when binding, so later calls keep the buffer settings from
            // the first bind.
            if (boundContext == null) {
                MusicPlayerConfig.initConfig(context);
                // 默认在线播放 带缓存
                MusicPlayerConfig.setConfig("onlinemusic", "download");
                MusicPlayerConfig.setConfig("bufferSize", "7");
                MusicPlayerConfig.setConfig("bufferKB", "200");
                boundContext = MusicPlayerServiceManager.bindService(context, sourcUrl,
                        playerType);
            } else {
                /*
				 * 已绑定时先停止当前播放
				 */
                if (playerType.equals(MusicPlayerServiceManager.getPlayerType()))
                    MusicPlayerServiceManager.stop();
            }

            isPause = false;
            MusicPlayerServiceManager.play(sourcUrl);

            // Registered on every play, but getPlayerStatusChangeHandler returns the same instance
            // each time.
            MusicPlayerServiceManager
                    .registerPlayerStatusChangeHandler(getPlayerStatusChangeHandler(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知当前铃声变化并上报播放
     */
    private void notifyCurRing() {
        if(currRing!=null){
            EventBus.getDefault().post(new RingChangeEvent(currRing.toJSON(new JSONObject()).toString()));
            notifyPlay(currRing);
        }
    }

    private Handler playerStatusChangeHandler;
    /**
     * Reads currRing, which is already set by the time the status handler posts this runnable.
     */
    private Runnable statusChangeRunnable = new Runnable() {
        @Override
        public void run() {
            if (playType == PLAY_TYPE_UGC||playType==PLAY_TYPE_VOICE_SIGN) {
                NotificationUtil.hidePlayerNotification(context);
            } else {
                NotificationUtil.showPlayNotification(context);
            }
            EventBus.getDefault().post(new PlayStateChangeEvent(currRing.toJSON(new JSONObject()).toString()));
        }
    };

    /**
     * Created once on the main looper so status handling, playlist advancing and UI events all run
     * on the UI thread.
     */
    Handler getPlayerStatusChangeHandler(Context context) {
        if (playerStatusChangeHandler == null) {
            playerStatusChangeHandler = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        System.out.println("===>>>status:" + msg.what);
                        // Reads the service's status instead of msg.what, so the decision follows
                        // the player's actual state.
                        if (MusicPlayerServiceManager.getPlayerStatus() == Status.started) {
                            retryCount=0;
                        }
                        if (MusicPlayerServiceManager.getPlayerStatus() == Status.playbackCompleted) {
                            // Completion goes to playNextRingInList, which plays nothing unless
                            // continuePlay is on.
                            playNextRingInList();
                        }
                        // Debounces: a burst of status messages within 200 ms leads to one
                        // notification update and one event.
                        removeCallbacks(statusChangeRunnable);
                        postDelayed(statusChangeRunnable, 200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        return playerStatusChangeHandler;
    }


    public void prepare() {
        try {
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes the service's current track with rePlay instead of starting it again from a URL.
     */
    public void start() {
        isPause=false;
        MusicPlayerServiceManager.rePlay();

    }

    public void seekTo(int progress) {
        MusicPlayerServiceManager.seekTo(progress);
    }

    public int getBuffer() {
        return MusicPlayerServiceManager.getBuffer();
    }

    public void pause() {
        isPause=true;
        MusicPlayerServiceManager.pause();
    }

    public void stop() {
        MusicPlayerServiceManager.stop();
    }

    public void release() {
    }

    /**
     * Releases mediaPlayer only if it was set, then stops the service and unbinds it.
     */
    public void destory() {
        if (mediaPlayer != null) {
            release();
            mediaPlayer.release();
        }
        stopPlayMusic(true);
    }

    /**
     * True only in the started state; paused, completed and preparing all count as not playing.
     */
    public boolean isPlaying() {
        return MusicPlayerServiceManager.getPlayerStatus()==Status.started;
    }

    private Ugc currUgc;

    public ListData getLastData() {
        return lastData;
    }

    /**
     * Maps a list item to a Ring by its getType() code; data must not be null, and unknown codes
     * give null. Types 19, 30 and 36 are DIY products with resType 2014, type 10 uses the first
     * catalog child, and types 6 and 17 set only fullUrl.
     */
    public Ring listDataToRing(ListData data) {
        Ring ring = null;
        // 按列表项类型取出对应铃声
        if (data.getType() == 3) {
            ring = ((ItemContentData) data).ring;
        } else if (data.getType() == 4) {
            ring = ((ItemNewSongData) data).ring;
        } else if (data.getType() == 13
                || data.getType() == 15) {
            ring = ((RingChooseItemData) data).ring;
        } else if(data.getType()==16){
            ring = new Ring();
            ColorRing colorRing = ((ColorRingItemData)data).colorRing;
            ring.resId = colorRing.resId;
            ring.zlurl = colorRing.zlurl;
            ring.resName = colorRing.resName;
            ring.resType = colorRing.resType;
            ring.singer = colorRing.singer;
            ring.parentId = colorRing.parentId;
        } else if(data.getType()==10){
            ring = (Ring) ((ItemWildData)data).catalog.childrens.get(0);
        } else if (data.getType() == 19) {
            ring = new Ring();
            DiyProduct dp = ((DiyProductItemData) data).diyProduct;
            ring.resId = dp.diyId;
            ring.resName = dp.diyName;
            ring.zlurl = dp.diyUrl;
            ring.singer = dp.userName;
            ring.resType = 2014;
        } else if (data.getType() == 6) {
            ring = new Ring();
            Catalog catalog = ((ItemHotData) data).catalog;
            ring.fullUrl = catalog.property.get("fullResUrl");
            ring.resName = catalog.resName;
            ring.resId = catalog.resId;
            ring.resType = catalog.resType;
        } else if (data.getType() == 17) {
            ring = new Ring();
            Catalog catalog = ((HotDetailHeadData) data).catalog;
            ring.fullUrl = ((HotDetailHeadData) data).catalog.property.get("fullResUrl");
            ring.resName = catalog.resName;
            ring.resId = catalog.resId;
            ring.resType = catalog.resType;
        } else if (data.getType() == 30) {
            ring = new Ring();
            DiyProduct dp = ((QuanItemDIYData) data).diyProduct;
            ring.resId = dp.diyId;
            ring.resName = dp.diyName;
            ring.zlurl = dp.diyUrl;
            ring.singer = dp.userName;
            ring.resType = 2014;
        } else if (data.getType() == 36) {
            ring = new Ring();
            DiyProduct dp = ((QuanItemUserDIYData) data).diyProduct;
            ring.resId = dp.diyId;
            ring.resName = dp.diyName;
            ring.zlurl = dp.diyUrl;
            ring.singer = dp.userName;
            ring.resType = 2014;
        } else if(data.getType()== 43){
            ring = ((MusicChooseItemData)data).ring;
        }
        // lastData is updated even when no Ring was found, so it always names the last item
        // converted.
        lastData = data;
        if(ring!=null){
            System.out.println("===>>>play ring:" + ring.toJSON(null).toString());
        }

        return ring;
    }

    public int getCurrPlayPosition() {
        return currPlayPosition;
    }

    /**
     * Playback position reported by the service, unlike getCurrPlayPosition, which is the playlist
     * index.
     */
    public int getCurrentPosition() {
        return MusicPlayerServiceManager.getCurrentPostion();
    }

    public int getDuration() {
        return MusicPlayerServiceManager.getDuration();
    }

    public Ring getCurrentRing() {
        return currRing;
    }

    public void setCurrRing(Ring currRing) {
        this.currRing = currRing;
    }

    public int getPlayType() {
        return playType;
    }

    /**
     * 上报铃声播放
     */
    private void notifyPlay(Ring ring) {
        // Reports only rings whose zlurl starts with "http:" and whose resId is positive, so
        // fullUrl-only catalog items and voice signs are never reported; the reply is only logged.
        if (ring != null && ring.zlurl != null && ring.zlurl.startsWith("http:") && ring.resId > 0 ) {
            CmdResPlayNotify cmdResPlayNotify = new CmdResPlayNotify();
            cmdResPlayNotify.request.resId = ring.resId;
            cmdResPlayNotify.request.resType = ring.resType;
            cmdResPlayNotify.request.parentId = ring.parentId;
            NetworkManager.getInstance().connector(IShangApplication.getInstance(),
                    cmdResPlayNotify, new QuietHandler(IShangApplication.getInstance()) {
                        @Override
                        protected void networkEnd(Object rootNode) {
                            Log.i("", "-=-CmdResPlayNotify Done!!");
                        }
                    });
        }
    }
}
