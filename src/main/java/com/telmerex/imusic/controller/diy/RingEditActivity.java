/*
 * Lets the user cut a fixed 47-second clip from an audio file and save it as a ringtone.
 * redrawRingEdit reads the launching or returned intent. It either downloads the file through
 * loadFromNetwork and HdlDownloadCompleted, or goes straight to loadFromFile. loadFromFile parses
 * the file on one thread while another runs a seek test and has playerHandler build the
 * MediaPlayer, and finishOpeningSoundFile then sets up the waveform. Touch and marker callbacks
 * change the shared scroll fields mOffset, movePxLeft, mStartPos and mEndPos, and updateDisplay
 * redraws from them. The save buttons pass through saveCompleted, onSave and saveRingtone, and the
 * result handlers then open the ringtone, share or name popups.
 */
package com.telmerex.imusic.controller.diy;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.diy.crdiy_0.FullScreenTransProgressDlg;
import com.telmerex.imusic.controller.diy.crdiy_0.MarkerView;
import com.telmerex.imusic.controller.diy.crdiy_0.SeekTest;
import com.telmerex.imusic.controller.diy.crdiy_0.SongMetadataReader;
import com.telmerex.imusic.controller.diy.crdiy_0.WaveformView;
import com.telmerex.imusic.controller.diy.crdiy_0.util.ResourceUtil;
import com.telmerex.imusic.controller.diy.db.DIYCoRing;
import com.telmerex.imusic.controller.diy.db.DIYCoRingTable;
import com.telmerex.imusic.controller.diy.lrc.DIYScrollLyricView;
import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.controller.diy.share.QQLogin;
import com.telmerex.imusic.controller.diy.share.ShareDialog;
import com.telmerex.imusic.controller.diy.share.SinaWeiboV2;
import com.telmerex.imusic.controller.diy.share.WXShareUtil;
import com.telmerex.imusic.controller.diy.soundfile.CheapSoundFile;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.imusic.controller.diy.tools.DiyCompletedDialogHelper;
import com.telmerex.imusic.controller.diy.tools.DiySetRingNamePopup;
import com.telmerex.imusic.controller.diy.tools.DiySetRingPopup2;
import com.telmerex.imusic.controller.diy.tools.DiySharePopup2;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.BitmapUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.controller.diy.utils.EventHelper;
import com.telmerex.imusic.controller.diy.utils.ImageLoader;
import com.telmerex.imusic.controller.diy.utils.QLAsyncImage;
import com.telmerex.imusic.controller.diy.utils.SettingManager;
import com.telmerex.imusic.controller.diy.utils.UserInfoManager;
import com.telmerex.imusic.controller.diy.yxapi.YXShareUtil;
import com.telmerex.imusic.utils.CountlyAgent;
import com.telmerex.net.imusic.CmdSubscribeProductInfo;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.NetworkUtil;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)

public class RingEditActivity extends FragmentActivity implements
        MarkerView.MarkerListener, WaveformView.WaveformListener {

    private final static int CMD_SAVE = 1;
    private final static int CMD_RESET = 2;
    private final static int CMD_ABOUT = 3;

    public final static String EDIT = "com.ringdroid.action.EDIT";
    public final static String IS_DESC_SHOW_AGAIN_SETTING = "crdiyDescShowAgain";
    public static final String PREF_ERROR_COUNT = "error_count";
    public static final String PREF_ERR_SERVER_ALLOWED = "err_server_allowed";
    public static final String PREF_ERR_SERVER_CHECK = "err_server_check";
    public static final String PREF_STATS_SERVER_ALLOWED = "stats_server_allowed";
    public static final String PREF_STATS_SERVER_CHECK = "stats_server_check";
    public static final String PREF_SUCCESS_COUNT = "success_count";
    public static final String PREF_UNIQUE_ID = "unique_id";

    // Result codes
    private static final int REQUEST_CODE_CHOOSE_CONTACT = 2;
    private static final int REQUEST_CODE_RECORD = 1;

    public static final int SERVER_ALLOWED_NO = 1;
    public static final int SERVER_ALLOWED_UNKNOWN = 0;
    public static final int SERVER_ALLOWED_YES = 2;

    /**
     * Sound file being edited. onCreate resets it to null and loadFromFile sets it. playerHandler
     * and onPlay reopen it by absolute path, and saveCompleted treats null as "no song chosen
     * yet".
     */
    public static File mFile;
    public static String TAG = RingEditActivity.class.getSimpleName();
    private static DialogManager.MyDialog OpenDialog = null;

    /**
     * Ringtone slot passed to DiyCompletedDialogHelper.setRingtone. setRingOnClick picks it from
     * the tapped row; the alarm type stays if no row matches.
     */
    private int ringType = RingtoneManager.TYPE_ALARM;//TYPE_ALARM \ TYPE_RINGTONE \ TYPE_NOTIFICATION

    /**
     * Only waveformTouchStart sets this to true, so waveformTouchMove and waveformTouchEnd do no
     * scrolling until a first touch has begun.
     */
    private boolean canMove = false;
    /**
     * True while the waveform is dragged. updateDisplay then drives the lyric view from the pixel
     * under the start marker instead of from the player position.
     */
    private boolean isMoving = false;

    private String mCaption = "";
    private String mFilename;
    private String mExtension;
    private String mArtist;
    private String mGenre;
    private String mDstFilename;
    private String mRecordingFilename;
    private Uri mRecordingUri;
    private int mResId;
    private String lyric;

    /**
     * Set by markerLeft and markerRight, and cleared by markerKeyUp and markerFocus. While it is
     * set, waveformDraw stops animating mOffset toward mOffsetGoal.
     */
    private boolean mKeyDown;
    private String inputMusicName;
    private boolean isNullFile = true;
    private boolean isCanDoing = false;

    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    //显示导航栏
    private boolean isHasNavigationBar = false;
    private int navigationBarHeight = 0;

    //播放器
    private WaveformView mWaveformView;
    private MarkerView mStartMarker;
    private MarkerView mEndMarker;
    private int mWidth;
    /**
     * Width of the whole waveform in pixels at the current zoom. trap, waveScrollTrap and the
     * offset-goal setters clamp against it, and each zoom recomputes it.
     */
    private int mMaxPos;
    /**
     * Selection bounds in waveform pixels. They are converted to milliseconds through
     * mWaveformView whenever times are shown or played.
     */
    private int mStartPos;
    private int mEndPos;
    /**
     * File position in milliseconds where the player's data source begins. It is 0 when the whole
     * file is loaded and mPlayStartMsec when onPlay loaded only a byte range, so player time plus
     * this value gives file time.
     */
    private int mPlayStartOffset;
    private boolean mStartVisible;
    private boolean mEndVisible;
    private int mLastDisplayedStartPos;
    private int mLastDisplayedEndPos;
    /**
     * Current horizontal scroll in waveform pixels. It may go negative, down to minus the left
     * gap, so that the start of the waveform can sit under the start marker.
     */
    private int mOffset;
    /**
     * Target that updateDisplay eases mOffset toward when no drag or fling is active.
     */
    private int mOffsetGoal;
    /**
     * Non-zero while a fling runs. updateDisplay then takes mOffset from mWaveformScroller and
     * clears this once the scroller finishes.
     */
    private int mFlingVelocity;
    /**
     * End of the preview in file milliseconds; updateDisplay pauses once playback reaches it.
     */
    private int mPlayEndMsec;
    private int mPlayStartMsec;
    private Handler mHandler;
    private boolean mIsPlaying;
    private MediaPlayer mPlayer;
    /**
     * True during a waveform or marker drag. While it is set, updateDisplay stops easing the
     * offset and setOffsetGoalNoUpdate ignores new goals.
     */
    private boolean mTouchDragging;
    private float mTouchStart;
    private int mTouchInitialOffset;
    private int mTouchInitialStartPos;
    private int mTouchInitialEndPos;
    private long mWaveformTouchStartMsec;
    private float mDensity;
    private int mMarkerLeftInset;
    private int mMarkerRightInset;
    private int mMarkerTopOffset;
    private int mMarkerBottomOffset;
    private Scroller mWaveformScroller;
    private RelativeLayout layout_editor_main;
    private View mView;

    private Dialog mloadCancelDialog = null;
    // 获取系统音频服务
    private AudioManager mAm;
    /**
     * Pauses on a transient loss, on a duckable loss and also on regaining focus. A permanent loss
     * first gives focus back and then pauses. Nothing here resumes playback.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_GAIN:
                    handlePause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 长时间失去焦点
                    mAm.abandonAudioFocus(afChangeListener);
                    handlePause();
                    break;
            }
        }
    };

    private boolean mWasGetContentIntent;

    private CheapSoundFile mSoundFile;
    /**
     * Output kind: 1 alarm, 2 notification, 3 ringtone, anything else music. It picks the save
     * subdirectory in makeRingtoneFilename and the MediaStore kind flag that afterSavingRingtone
     * sets.
     */
    private int mNewFileKind;
    /**
     * Cleared when the loading dialog is cancelled. The progress listener returns it to
     * CheapSoundFile.create so parsing can stop, and the loading thread skips
     * finishOpeningSoundFile once it is false.
     */
    private boolean mLoadingKeepGoing;
    private long mLoadingStartTime;
    private long mLoadingLastUpdateTime;
    /**
     * Result of SeekTest on the first loading thread. onPlay loads only the selected byte range
     * into the player when this is true and both frame offsets are valid; otherwise it seeks in
     * the whole file.
     */
    private boolean mCanSeekAccurately;

    private QLAsyncImage asyncImage;
    private Context context;
    private Button button_setring;
    private ImageView imageview_edit_bg;
    private ImageView setringimagview;
    private ImageView startTimeImg;
    private ImageView endTimeImg;
    private ImageView imageview_shade;
    private ImageButton imagebutton_back;
    private TextView addMusicLayout;
    private TextView textview_save;
    private TextView textview_music;
    private TextView textview_singer;
    private TextView textview_second;
    private TextView cutting_music;
    private TextView diy_finish;

    private ImageButton mRewindButton;
    private ImageButton mFfwdButton;
    private ImageButton mZoomInButton;
    private ImageButton mZoomOutButton;

    private SeekBar seekbar;
    /**
     * Gap in pixels from the left screen edge to the start marker, set in updateDisplay as (screen
     * width - pixels for 47 s) / 2. mOffset + movePxLeft is the waveform pixel under the start
     * marker, which playback, saving and the time labels all use.
     */
    private int movePxLeft;
    private TextView startTime;
    private TextView endTime;
    private TextView endText;
    private TextView startText;

    private DiySetRingNamePopup setRingNameWindow;
    private DiySetRingPopup2 setRingWindow;
    private DiySharePopup2 shareWindow;
    private Display display;
    private ImageLoader mImageLoader;

    // 歌词
    private DIYScrollLyricView lyricView;

    /**
     * Written by the last saveRingtone and read by setRingOnClick and loadRingToServer. A non-null
     * value lets the set-ring button open the popup without saving again.
     */
    private File outFile;
    /**
     * Rounded length of the saved clip in seconds, passed as the duration to loadRingToServer.
     */
    private int outFile_duration;

    /**
     * Share link and share image URL returned with a successful server save in
     * newCompletedHandler; shareOnClick sends both to every share target.
     */
    private String shareUrl;
    private String picShareUrl;
    private String mMusicName;
    private String mSinger;

    private String pic;

    private String mTitle;
    private String mAlbum;
    private int mYear;

    /**
     * Download job started by loadFromNetwork. The progress thread polls its state and sizes every
     * 500 ms until it leaves the prepare or loading state.
     */
    private ResourceUtil.DownloadData mDownloadData;
    private boolean isDownloading;
    private FullScreenTransProgressDlg mProgressDialog;

    /**
     * Record inserted into DIYCoRingTable after a save. A positive resid marks a server resource:
     * saveCompleted then runs the account checks first, and afterSavingRingtone uploads the clip
     * through DiySave.
     */
    private DIYCoRing mDiyCoRing;

    /**
     * Records which button started the save. The set-ring button sets isSetring and clears
     * isShare, and the save button does the reverse. The result handlers use both flags to choose
     * between the ringtone popup, the share popup and the name popup.
     */
    private boolean isSetring = true;
    private boolean isShare = true;

    /**
     * Set when the CrDIYCut loading spinner is cancelled, so later results are not drawn.
     * mChangeMusicListener clears it before another song is picked.
     */
    private boolean isCancelLoadingRing = false;

    /**
     * Sanitised base name chosen by the last makeRingtoneFilename call, e.g. DIY-MySong1. onSave
     * passes it back into saveRingtone.
     */
    private String fileName = "";

    /**
     * Server id of the saved clip, read from newCompletedHandler's result map. It is parsed with
     * Long.parseLong when the custom configuration is set.
     */
    String diyId;

    /**
     * Registered in onCreate for the user-state action and unregistered in onDestroy; its
     * onReceive body is empty.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    private Handler getProductHandler;

    /**
     * Requests music-stream focus through afChangeListener and reports whether it was granted.
     * onCreate, onPlay and mPlayListener call it without checking the result.
     */
    private boolean requestAudioFocus() {
        int result = mAm.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Stores the resource id read by onCreate, where a positive value starts the CrDIYCut load.
     * redrawRingEdit later replaces it with the intent's resId extra.
     */
    public void setData(int resId) {
        mResId = resId;
    }

    // Called with the Activity is first created.
    @Override
    public void onCreate(Bundle icicle) {
        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);

        setContentView(R.layout.ring_editor);
        MobclickAgent.onEvent(this, "activity_diy_ring");
        MobclickAgent.onEvent(this, "page_diy_do");
        CountlyAgent.onEvent(this, "activity_diy_ring");
        CountlyAgent.onEvent(this, "page_diy_do");

        context = this;

        initStatusbarVisibility();

        asyncImage = new QLAsyncImage(this);

        mRecordingFilename = null;
        mRecordingUri = null;
        mFile = null;
        mPlayer = null;
        mIsPlaying = false;

        mAm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        requestAudioFocus();

        // Gives the output name an extension. A name without a dot gets .mp3, so song becomes
        // song.mp3, and a null or empty name becomes the current time in milliseconds plus .mp3.
        // redrawRingEdit applies the same rule to names from an intent.
        if (mMusicName != null && mMusicName.length() != 0) {
            if (mMusicName.contains(".")) {
            } else {
                mMusicName += ".mp3";
            }
        } else {
            mMusicName = System.currentTimeMillis() + ".mp3";
        }

        mSoundFile = null;
        mKeyDown = false;
        mDiyCoRing = new DIYCoRing();
        mDiyCoRing.resid = mResId;
        // The handler is bound to the main thread, and the loading and saving threads post their
        // view updates through it.
        mHandler = new Handler();

        mWaveformScroller = new Scroller(this);

        // loadGui must run before the popups and before getIntentDate, because redrawRingEdit
        // writes into the text views that loadGui binds.
        loadGui();
        setRingNameWindow = new DiySetRingNamePopup(this);
        setRingWindow = new DiySetRingPopup2(this, setRingOnClick);
        shareWindow = new DiySharePopup2(this, true, 1, shareOnClick);

        mHandler.postDelayed(mTimerRunnable, 100);

        Log.e("crdiy", "mFileName:" + mFilename);
        // The first-run hint stays visible only on the first launch: the flag is cleared here, and
        // later launches hide the hint at once. Loading a resource, picking a song or any activity
        // result also hides it.
        SharedPreferences mySharedPreferences = context.getSharedPreferences("diy_initial",
                Activity.MODE_PRIVATE);
        boolean isFirst = mySharedPreferences.getBoolean("isFirst", true);
        if (isFirst) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putBoolean("isFirst", false);
            editor.commit();
        } else {
            findViewById(R.id.first_tips).setVisibility(View.GONE);
        }

        // A positive id from setData marks a server resource. A cancellable spinner is shown while
        // CrDIYCutManager fetches it, and the callback passes the resulting intent to
        // redrawRingEdit unless the spinner was cancelled.
        if (mResId > 0) {
            findViewById(R.id.first_tips).setVisibility(View.GONE);
            if (mProgressDialog == null) {
                mProgressDialog = new FullScreenTransProgressDlg(context);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setTitle(R.string.progress_dialog_loading);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(true);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        isCancelLoadingRing = true;
                    }
                });
            }
            mProgressDialog.show();
            CrDIYCutManager.CrDIYCut(context, mResId, 1,
                    new CrDIYCutManager.CallBack() {

                        @Override
                        public void exec(Intent intent) {
                            try {
                                // Dismisses only while the activity is alive and the dialog is
                                // still showing, because the callback may arrive after the user
                                // has left the screen.
                                if (RingEditActivity.this != null
                                        && context != null
                                        && !isFinishing()
                                        && mProgressDialog != null
                                        && mProgressDialog.isShowing()
                                        && mProgressDialog.getContext() != null) {
                                    mProgressDialog.dismiss();
                                }
                                if (intent != null && isCancelLoadingRing == false) {
                                    redrawRingEdit(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

        // Receives the product lookup started by GetProductInfo in saveCompleted. Code 0 carries a
        // Product: an isSubscribe of 1 lets onSave run, anything else shows the VIP dialog. Any
        // other code carries a message that is shown as a toast.
        getProductHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    CmdSubscribeProductInfo.Product mProduct = (CmdSubscribeProductInfo.Product) msg.obj;
                    if (mProduct.isSubscribe == 1) {
                        onSave();
                    } else {
                        try {
                            AppUtils.showIshangVIPDialog((FragmentActivity) context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    AppUtils.showToast(context, msg.obj.toString());
                }
            }
        };

        // 注册广播接收者
        IntentFilter filter = new IntentFilter();
        // The receiver registered here is released in onDestroy; each register needs that matching
        // unregister.
        filter.addAction("com.fenberen.diy.isCRUser");
        context.registerReceiver(receiver, filter);

        // The navigation bar height is looked up only on devices that have a navigation bar;
        // otherwise it stays 0.
        isHasNavigationBar = AppUtils.checkDeviceHasNavigationBar(context);
        if (isHasNavigationBar) {
            navigationBarHeight = AppUtils.getNavigationBarHeight(context);
        }

        // Runs last so the views, handlers and dialogs above already exist. The launching intent
        // must carry data, because redrawRingEdit calls toString on getData().
        getIntentDate();
        DIYManager.getInstance().addActivity(RingEditActivity.this);
    }

    /**
     * Sends the launching intent down the same path that a song picked later takes through
     * onActivityResult.
     */
    private void getIntentDate() {
        redrawRingEdit(((Activity) context).getIntent());
    }

    /**
     * From API 19 the status-bar spacer view is sized to the status bar height; on older versions
     * it keeps its layout height.
     */
    @SuppressLint("NewApi")
    private void initStatusbarVisibility() {
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            //4.4版本以上
            findViewById(R.id.view_statusbar_lay).getLayoutParams().height = AppUtils.getStatusBarHeight(RingEditActivity.this);
        }
    }

    /**
     * Shows another package's exit confirmation by reflection. A dynamic proxy implements that
     * package's click listener interface. alertDialog is then called on a new UserInfoUtil
     * instance with a title, message, flag, button text and the proxy. A click through the proxy
     * finishes this activity and returns true; other interface calls are invoked on the handler
     * object. A missing class or method throws, and showExitTips catches that.
     */
    private void showIshangDialog() throws Exception {
        Class<?> clazz = Class.forName("com.fenberen.ishang.blurdialog.DialogManager$IClickListener");
        Object clazzInstance = Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().equals("click")) {
                    RingEditActivity.this.finish();
                    return true;
                } else {
                    return method.invoke(this, args);
                }
            }
        });

        Class<?> userInfoClass = Class.forName("com.fenberen.ishang.util.UserInfoUtil");
        Object userInfoInstance = userInfoClass.newInstance();
        Method alertDialog = userInfoClass.getMethod("alertDialog", FragmentActivity.class, String.class, String.class, Boolean.class, String.class,
                clazz);
        alertDialog.invoke(userInfoInstance, this, "温馨提示", "您正在制作DIY，确定退出吗？", true, "退出", clazzInstance);
    }

    private void showIshangDialog1() throws Exception {
    }

    /**
     * Confirms before leaving. In one host package the reflective dialog is used, and a failure
     * there is only logged. Elsewhere a two-button dialog finishes the activity with a slide-down
     * animation on confirm; the cancel listener only returns true.
     */
    private void showExitTips() {
        if ("com.fenberen.ishang".equals(this.getPackageName())) {
            try {
                showIshangDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        DialogManager.showAlertDialog(context, "提示", "确定退出彩铃裁剪?", "确定", new DialogManager.IClickListener() {

            @Override
            public boolean click(Dialog dlg, View view) {
                finish();
                overridePendingTransition(R.anim.kkmusic_slide_below_in, R.anim.kkmusic_slide_below_out);
                return true;
            }
        }, "取消", new DialogManager.IClickListener() {

            @Override
            public boolean click(Dialog dlg, View view) {
                return true;
            }

        });
    }

    /**
     * Returns true, and shows a toast, when the Wi-Fi-only setting is on and Wi-Fi is not
     * connected; false means the network may be used. The toast is posted to a main-looper handler
     * so that the check also works when called from a background thread.
     */
    private boolean isOnlyWifi() {
        if (SettingManager.getInstance().getNetworkCheck(context)) {
            if (!NetworkUtil.isWifiConnectivity(context)) {
                new Handler(context.getMainLooper()) {

                    public void handleMessage(android.os.Message msg) {
                        // Samsung devices name Wi-Fi "WLAN"
                        if (Build.MANUFACTURER.contains("samsung")) {
                            AppUtils.showToast(context, "仅WLAN可用.");
                        } else {
                            AppUtils.showToast(context, "仅WIFI可用.");
                        }
                    }
                }.sendEmptyMessage(0);
                return true;
            }
        }
        return false;
    }

    /**
     * Back is always consumed and routed to the exit confirmation; other keys take the default
     * path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitTips();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releases resources in order: the receiver, then the player (stopped only if playing,
     * released whenever it exists), then a temporary recording's file and MediaStore row, and
     * finally audio focus. A failed delete or a SecurityException shows a failure alert.
     */
    @Override
    public void onDestroy() {
        Log.i("Ringdroid", "EditActivity OnDestroy");
        context.unregisterReceiver(receiver);
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        // delete the temporary recording
        if (mRecordingFilename != null) {
            try {
                File recordingFile = new File(mRecordingFilename);
                if (!recordingFile.delete()) {
                    showFinalAlert(new Exception(), R.string.delete_tmp_error);
                }

                context.getContentResolver().delete(mRecordingUri, null, null);
            } catch (SecurityException e) {
                showFinalAlert(e, R.string.delete_tmp_error);
            }
        }

        mAm.abandonAudioFocus(afChangeListener);

        super.onDestroy();
    }

    /**
     * Request 0 comes from mChangeMusicListener and redraws the editor with the picked song,
     * unless the result was cancelled or loading was cancelled. REQUEST_CODE_RECORD takes the
     * recording's file path from the returned URI and loads it directly. Any result hides the
     * first-run hint.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>onActivityResult");
        findViewById(R.id.first_tips).setVisibility(View.GONE);
        if (requestCode == 0) {
            Activity context = (Activity) this.context;
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (!isCancelLoadingRing) {
                redrawRingEdit(dataIntent);
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_CONTACT) {

        } else if (requestCode == REQUEST_CODE_RECORD) {
            Activity context = (Activity) this.context;
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (dataIntent == null) {
                return;
            }
            mRecordingUri = dataIntent.getData();
            mRecordingFilename = getFilenameFromUri(mRecordingUri);
            mFilename = mRecordingFilename;
            loadFromFile();
        }
    }

    /**
     * Resets the editor for a new song described by an intent: data (a URL or a path), musicName,
     * singer, pic, lyric and resId. It fixes the output name, labels, resource record and handler,
     * then loads. Empty data, or the literal "record", loads nothing. A data string containing
     * "uri" or "http" is downloaded first; anything else is read as a local file.
     */
    private void redrawRingEdit(Intent dataIntent) {
        mFilename = dataIntent.getData().toString();
        mMusicName = dataIntent.getStringExtra("musicName");
        // inputMusicName keeps the name exactly as passed, before any extension is added;
        // completedHandler fills the name popup with it.
        inputMusicName = mMusicName;
        if (mMusicName == null || mMusicName.length() == 0) {
            mMusicName = System.currentTimeMillis() + ".mp3";
        } else {
            if (mMusicName.contains(".")) {
            } else {
                mMusicName += ".mp3";
            }
        }

        mSinger = dataIntent.getStringExtra("singer");
        textview_singer.setText(mSinger);

        mSoundFile = null;
        mKeyDown = false;

        pic = dataIntent.getStringExtra("pic");
        System.out.println("~~pic~~" + pic);
        // The pic extra must be present; an empty string leaves the background unchanged.
        if (pic.length() > 0) {
            initBackgroundPic(pic);
        }

        lyric = dataIntent.getStringExtra("lyric");
        mPlayStartOffset = 0;
        // A positive resId switches the labels to the save-and-share wording and later sends the
        // save to the server.
        mResId = dataIntent.getIntExtra("resId", 0);
        mDiyCoRing = new DIYCoRing();
        mDiyCoRing.resid = mResId;

        if (mResId > 0) {
            textview_save.setText("保存并分享");
            button_setring.setText("彩铃与铃声设置");
        } else {
            textview_save.setText("发布铃声");
            button_setring.setText("铃声设置");
        }

        // A fresh handler on the same main looper; runnables already posted to the old one still
        // run.
        mHandler = new Handler();

        Log.e("crdiy", "mFileName:" + mFilename);
        if (mFilename != null && !mFilename.equals("") && !mFilename.equals("record")) {
            if (mFilename.contains("uri") || mFilename.contains("http")) {
                loadFromNetwork();
            } else {
                loadFromFile();
            }
        }
    }

    /**
     * Loads the picture asynchronously and shows it blurred with radius 120. The shade overlay
     * becomes visible even when no bitmap arrives.
     */
    private void initBackgroundPic(String pic_bg) {
        asyncImage.loadImage(pic_bg, imageview_edit_bg, new QLAsyncImage.ImageCallback() {

            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                if (bitmap != null) {
                    imageview_edit_bg.setImageBitmap(BitmapUtils.fastblur(context, bitmap, 120));
                }
                imageview_shade.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Without lyrics, a single placeholder line at 00:00 is set. Otherwise the whole lyric text is
     * set on each call, the parser gets the play-start offset and the view moves to msec. Callers
     * therefore pass either file time with offset 0, or player time with mPlayStartOffset.
     */
    public void updateLyric(int msec, int mPlayStartOffset) {
        if (lyricView != null) {
            if (lyric == null || "".equals(lyric)) {
                lyricView.setLyric("[00:00.00]暂无歌词");
            } else {
                lyricView.setLyric(lyric.toString());
                lyricView.getLyricParser().setOffset(mPlayStartOffset);
                lyricView.setMusicTime(msec);
            }
        }
    }

    /**
     * Pauses playback, names the output, then writes it. makeRingtoneFilename is called for its
     * side effect on fileName: a title of DIY-My Song! becomes DIY-MySong. If DIY-MySong.mp3
     * already exists, the next free name DIY-MySong1.mp3 is taken, giving fileName DIY-MySong1.
     * saveRingtone then rebuilds the same path from that name.
     */
    private void onSave() {
        if (mIsPlaying) {
            handlePause();
        }
        MobclickAgent.onEvent(context, "activity_diy_hotlist_cut_ok");
        CountlyAgent.onEvent(context, "activity_diy_hotlist_cut_ok");
        // sets fileName to the unique name used below
        makeRingtoneFilename("DIY-" + mTitle, mExtension);
        saveRingtone(fileName);
    }

    /**
     * m: onConfigurationChanged时用来保存旧的ZoomLevel
     */
    @Override
    @SuppressLint("NewApi")
    public void onConfigurationChanged(Configuration newConfig) {
        // Read before loadGui, which resets mMaxPos and rebinds the views; the delayed runnable
        // applies it again.
        final int saveZoomLevel = mWaveformView.getZoomLevel();
        super.onConfigurationChanged(newConfig);

        loadGui();
        enableZoomButtons();
        // Runs 500 ms later to refill the titles, focus the start marker, restore the zoom and
        // heights, and redraw; errors there are only logged.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    String name = mTitle;
                    textview_music.setText(mTitle);
                    if (mSinger.length() > 0) {
                        textview_singer.setText(mSinger);
                    } else {
                        textview_singer.setText(mArtist);
                    }
                    mStartMarker.requestFocus();
                    markerFocus(mStartMarker);
                    mWaveformView.setZoomLevel(saveZoomLevel);
                    mWaveformView.recomputeHeights(mDensity);
                    updateDisplay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Called by WaveformView while drawing. updateDisplay invalidates the view, so this keeps a
     * redraw loop going while the offset is still easing with no key held, while audio plays, or
     * while a fling runs. The loop stops once none of these holds.
     */
    public void waveformDraw() {
        mWidth = mWaveformView.getMeasuredWidth();
        if (mOffsetGoal != mOffset && !mKeyDown) {
            updateDisplay();
        } else if (mIsPlaying) {
            updateDisplay();
        } else if (mFlingVelocity != 0) {
            updateDisplay();
        }
    }

    /**
     * Starts a waveform drag. It remembers the finger x and the current offset, stops any fling,
     * and enables the move and end callbacks. The screen-location lookups only feed the log
     * output.
     */
    public void waveformTouchStart(float x) {
        int[] location = new int[2];
        mStartMarker.getLocationOnScreen(location);
        int x1 = location[0];
        int y1 = location[1];
        mEndMarker.getLocationOnScreen(location);
        int x2 = location[0];
        int y2 = location[1];
        System.out.println("x1=" + x1 + " y1=" + y1 + " x=" + x + " mStartMarker.getWidth()=" + mStartMarker.getWidth());
        System.out.println("x2=" + x2 + " y2=" + y2 + " x=" + x);
        canMove = true;
        mTouchDragging = true;
        mTouchStart = x;
        mTouchInitialOffset = mOffset;
        mFlingVelocity = 0;
        mWaveformTouchStartMsec = System.currentTimeMillis();
    }

    public void waveformTouchMove(float x) {
        if (canMove) {
            // Dragging left scrolls forward. For example, a touch starting at x 300 that is now at
            // 250, with an initial offset of 100, gives mOffset 150; waveScrollTrap then clamps
            // it.
            mOffset = waveScrollTrap((int) (mTouchInitialOffset + (mTouchStart - x)));
            updateDisplay();
        }
        // The time labels show m:ss for the pixel under the start marker and for that time plus 47
        // s. For example, 65,300 ms gives 1:05 and 112,300 ms gives 1:52; seconds below 10 get a
        // leading zero.
        if (mSoundFile != null) {
            String start_time, start_temp;
            String end_time, end_temp;
            start_time = "" + mWaveformView.pixelsToMillisecs(mOffset + movePxLeft) / 1000 / 60;
            start_temp = "" + mWaveformView.pixelsToMillisecs(mOffset + movePxLeft) / 1000 % 60;
            if (mWaveformView.pixelsToMillisecs(mOffset + movePxLeft) / 1000 % 60 < 10) {
                start_temp = "0" + start_temp;
            }
            start_time = start_time + ":" + start_temp;
            end_time = "" + (mWaveformView.pixelsToMillisecs(mOffset + movePxLeft) + 47000) / 1000 / 60;
            end_temp = "" + (mWaveformView.pixelsToMillisecs(mOffset + movePxLeft) + 47000) / 1000 % 60;
            if ((mWaveformView.pixelsToMillisecs(mOffset + movePxLeft) + 47000) / 1000 % 60 < 10) {
                end_temp = "0" + end_temp;
            }
            end_time = end_time + ":" + end_temp;
            startTime.setText(start_time);
            endTime.setText(end_time);
            startText.setText(" " + startTime.getText());
            endText.setText(" " + endTime.getText());
            isMoving = true;
        }
    }

    /**
     * m: 触摸抬起
     */
    public void waveformTouchEnd() {
        // Ends a drag. The goal is pinned to the current offset so updateDisplay does not slide it
        // further, and playback restarts from the pixel now under the start marker. handlePause
        // comes first because onPlay only toggles: called while playing, it would just pause.
        if (canMove) {
            mTouchDragging = false;
            mOffsetGoal = mOffset;
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>end");
            if (mIsPlaying) {
                handlePause();
            }
            onPlay(mOffset + movePxLeft);
            System.out.println("====waveformTouchEnd==mOffset==movePxLeft==" + mOffset + "==" + movePxLeft);
            isMoving = false;
        }
    }

    /**
     * The Scroller starts at the current offset with the velocity negated, since a leftward swipe
     * scrolls forward. It is bounded by -movePxLeft and mMaxPos - mWidth + movePxLeft, the same
     * range as waveScrollTrap. Playback restarts at once from the offset before the fling moves
     * it.
     */
    public void waveformFling(float vx) {
        isMoving = false;
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        mFlingVelocity = (int) (-vx);
        if (mWaveformScroller != null) {
            mWaveformScroller = new Scroller(context);
        }
        mWaveformScroller.forceFinished(true);
        mWaveformScroller.fling(mOffset, 0, mFlingVelocity, 0,
                -movePxLeft, mMaxPos - mWidth + movePxLeft, 0, 0);
        updateDisplay();
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>1");
        if (mIsPlaying) {
            handlePause();
        }
        onPlay(mOffset + movePxLeft);
    }

    public void markerDraw() {
    }

    /**
     * Snapshots both positions so markerTouchMove can apply the whole drag distance to them, and
     * shows the floating time labels.
     */
    public void markerTouchStart(MarkerView marker, float x) {
        mTouchDragging = true;
        mTouchStart = x;
        mTouchInitialStartPos = mStartPos;
        mTouchInitialEndPos = mEndPos;

        endText.setVisibility(View.VISIBLE);
        startText.setVisibility(View.VISIBLE);
    }

    public void markerTouchMove(MarkerView marker, float x) {
        if (mSoundFile != null) {
            // Gap rules: dragging the start marker to a 50 s gap pulls the end to start + 48 s,
            // and an 8 s gap pushes it to start + 10 s. Dragging the end marker adjusts the start
            // in the same way.
            float delta = x - mTouchStart;
            int tStart = trap(mStartPos);
            int tEnd = trap(mEndPos);

            // keep the selection between 10 and 48 seconds
            if (marker == mStartMarker) {
                tStart = trap((int) (mTouchInitialStartPos + delta));
                if (mWaveformView.pixelsToMillisecs(tEnd) - mWaveformView.pixelsToMillisecs(tStart) > 48000) {
                    tEnd = tStart + mWaveformView.secondsToFramesCurrentScale(48.0);
                } else if (mWaveformView.pixelsToMillisecs(tEnd) - mWaveformView.pixelsToMillisecs(tStart) < 10000) {
                    tEnd = tStart + mWaveformView.secondsToFramesCurrentScale(10.0);
                }
            } else {
                tEnd = trap((int) (mTouchInitialEndPos + delta));
                if (mWaveformView.pixelsToMillisecs(tEnd) - mWaveformView.pixelsToMillisecs(tStart) > 48000) {
                    tStart = tEnd - mWaveformView.secondsToFramesCurrentScale(48.0);
                } else if (mWaveformView.pixelsToMillisecs(tEnd) - mWaveformView.pixelsToMillisecs(tStart) < 10000) {
                    tStart = tEnd - mWaveformView.secondsToFramesCurrentScale(10.0);
                }
            }

            Log.d("crdiy", "tStart:" + tStart + " tEnd:" + tEnd);
            // Edge clamping comes after the gap rule. A start pushed below 0 is set to 0 and,
            // while the end marker is dragged, the end is pushed out to keep 10 s. Likewise an end
            // past mMaxPos is set to mMaxPos and, while the start is dragged, the start is pulled
            // back to 10 s before it.
            if (tStart <= 0) {
                tStart = 0;
                if (marker == mEndMarker) {
                    if (mWaveformView.pixelsToMillisecs(tEnd) - mWaveformView.pixelsToMillisecs(tStart) < 10000) {
                        tEnd = tStart + mWaveformView.secondsToFramesCurrentScale(10.0);
                    }
                }
            } else if (tEnd >= mMaxPos) {
                tEnd = mMaxPos;
                if (marker == mStartMarker) {
                    if (mWaveformView.pixelsToMillisecs(tEnd) - mWaveformView.pixelsToMillisecs(tStart) < 10000) {
                        tStart = tEnd - mWaveformView.secondsToFramesCurrentScale(10.0);
                    }
                }
            }
            mStartPos = tStart;
            mEndPos = tEnd;

            if (mSoundFile != null) {
                // Marker labels show seconds with two decimals; for example, 12,340 ms gives
                // 12.34.
                startTime.setText("" + String.format("%.2f", mWaveformView.pixelsToMillisecs(mStartPos) / 1000.0));
                endTime.setText("" + String.format("%.2f", mWaveformView.pixelsToMillisecs(mEndPos) / 1000.0));
                startText.setText(" " + startTime.getText());
                endText.setText(" " + endTime.getText());
            }
            updateDisplay();
        }
    }

    /**
     * Ends a marker drag by scrolling the released marker toward the middle of the view and hiding
     * the floating labels.
     */
    public void markerTouchEnd(MarkerView marker) {
        mTouchDragging = false;
        if (marker == mStartMarker) {
            setOffsetGoalStart();
        } else {
            setOffsetGoalEnd();
        }

        endText.setVisibility(View.GONE);
        startText.setVisibility(View.GONE);
    }

    /**
     * Keyboard nudge to the left by velocity pixels. Moving the start marker shifts the end by the
     * distance the start actually moved, so a clamp at the edge shortens the move for both: start
     * 5, end 100 and velocity 10 give start 0 and end 95. Moving the end marker while both markers
     * coincide drags the start along.
     */
    public void markerLeft(MarkerView marker, int velocity) {
        mKeyDown = true;

        if (marker == mStartMarker) {
            int saveStart = mStartPos;
            mStartPos = trap(mStartPos - velocity);
            mEndPos = trap(mEndPos - (saveStart - mStartPos));
            setOffsetGoalStart();
        }

        if (marker == mEndMarker) {
            if (mEndPos == mStartPos) {
                mStartPos = trap(mStartPos - velocity);
                mEndPos = mStartPos;
            } else {
                mEndPos = trap(mEndPos - velocity);
            }

            setOffsetGoalEnd();
        }
        if (mSoundFile != null) {
            startTime.setText("" + String.format("%.2f", mWaveformView.pixelsToMillisecs(mStartPos) / 1000.0));
            endTime.setText("" + String.format("%.2f", mWaveformView.pixelsToMillisecs(mEndPos) / 1000.0));
        }

        updateDisplay();
    }

    /**
     * Keyboard nudge to the right. The start is clamped to mMaxPos, and the end shifts by the
     * start's real move before its own clamp, so at the right edge the selection shrinks.
     */
    public void markerRight(MarkerView marker, int velocity) {
        mKeyDown = true;

        if (marker == mStartMarker) {
            int saveStart = mStartPos;
            mStartPos += velocity;
            if (mStartPos > mMaxPos)
                mStartPos = mMaxPos;
            mEndPos += (mStartPos - saveStart);
            if (mEndPos > mMaxPos)
                mEndPos = mMaxPos;

            setOffsetGoalStart();
        }

        if (marker == mEndMarker) {
            mEndPos += velocity;
            if (mEndPos > mMaxPos)
                mEndPos = mMaxPos;

            setOffsetGoalEnd();
        }
        if (mSoundFile != null) {
            startTime.setText("" + String.format("%.2f", mWaveformView.pixelsToMillisecs(mStartPos) / 1000.0));
            endTime.setText("" + String.format("%.2f", mWaveformView.pixelsToMillisecs(mEndPos) / 1000.0));
        }
        updateDisplay();
    }

    public void markerEnter(MarkerView marker) {
    }

    /**
     * Key released: re-enables the offset animation in waveformDraw and redraws.
     */
    public void markerKeyUp() {
        mKeyDown = false;
        updateDisplay();
    }

    /**
     * Focusing a marker sets the scroll goal to centre it without redrawing. The redraw runs 100
     * ms later on mHandler, and any error there is only logged.
     */
    public void markerFocus(MarkerView marker) {
        mKeyDown = false;
        if (marker == mStartMarker) {
            setOffsetGoalStartNoUpdate();
        } else {
            setOffsetGoalEndNoUpdate();
        }

        // update the display shortly after the focus change
        mHandler.postDelayed(new Runnable() {
            public void run() {
                try {
                    updateDisplay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Binds all views and listeners, resets the cached positions and, if a sound file is already
     * loaded, hands it to the new waveform view. Because each call rebinds everything,
     * onConfigurationChanged can reuse it. Any exception stops the remaining binding and is only
     * logged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void loadGui() {
        try {
            layout_editor_main = (RelativeLayout) findViewById(R.id.layout_editor_main);

            mRewindButton = (ImageButton) findViewById(R.id.rew);
            mRewindButton.setOnClickListener(mRewindListener);
            mFfwdButton = (ImageButton) findViewById(R.id.ffwd);
            mFfwdButton.setOnClickListener(mFfwdListener);

            mZoomInButton = (ImageButton) findViewById(R.id.zoom_in);
            mZoomInButton.setOnClickListener(mZoomInListener);

            mZoomOutButton = (ImageButton) findViewById(R.id.zoom_out);
            mZoomOutButton.setOnClickListener(mZoomOutListener);

            textview_save = (TextView) findViewById(R.id.textview_save);
            textview_save.setOnClickListener(mSaveListener);

            button_setring = (Button) findViewById(R.id.button_setring);
            button_setring.setOnTouchListener(mSaveAndSetRingOnTouchListener);
            button_setring.setOnClickListener(mSaveAndSetRingOnClickListener);

            imageview_edit_bg = (ImageView) findViewById(R.id.imageview_edit_bg);
            setringimagview = (ImageView) findViewById(R.id.setring_imageview);
            startTimeImg = (ImageView) findViewById(R.id.start_time_img);
            endTimeImg = (ImageView) findViewById(R.id.end_time_img);
            imageview_shade = (ImageView) findViewById(R.id.imageview_shade);

            imagebutton_back = (ImageButton) findViewById(R.id.imagebutton_back);
            imagebutton_back.setOnClickListener(mBackListener);

            addMusicLayout = (TextView) findViewById(R.id.add_music_layout);
            addMusicLayout.setOnClickListener(mChangeMusicListener);

            startTime = (TextView) findViewById(R.id.start_time);
            endTime = (TextView) findViewById(R.id.end_time);
            endText = (TextView) findViewById(R.id.endText);
            startText = (TextView) findViewById(R.id.startText);
            textview_second = (TextView) findViewById(R.id.textview_second);
            textview_music = (TextView) findViewById(R.id.textview_musicName);
            textview_music.setText("选择歌曲");
            textview_singer = (TextView) findViewById(R.id.textview_singer);
            textview_singer.setText("裁剪");
            seekbar = (SeekBar) findViewById(R.id.seekbar);
            seekbar.setOnSeekBarChangeListener(mSeekBarChangeListener);
            cutting_music = (TextView) findViewById(R.id.cutting_music);
            cutting_music.setText("选择歌曲");
            cutting_music.setOnClickListener(mChangeMusicListener);

            enableDisableButtons();

            mWaveformView = (WaveformView) findViewById(R.id.waveform);
            mWaveformView.setListener(this);

            // -1 marks the last shown positions as unknown.
            mMaxPos = 0;
            mLastDisplayedStartPos = -1;
            mLastDisplayedEndPos = -1;

            if (mSoundFile != null) {
                mWaveformView.setSoundFile(mSoundFile);
                mWaveformView.recomputeHeights(mDensity);
                mMaxPos = mWaveformView.maxPos();
            }
            mStartMarker = (MarkerView) findViewById(R.id.startmarker);
            mStartVisible = true;

            mEndMarker = (MarkerView) findViewById(R.id.endmarker);
            mEndVisible = true;

            WindowManager windowManager = ((Activity) context).getWindowManager();
            display = windowManager.getDefaultDisplay();

            mWaveformView.displayMetrics(display.getWidth());

            lyricView = (DIYScrollLyricView) findViewById(R.id.player_lyricView);
            lyricView.setLineSpacing(5f, 2);

            // Three known package names choose red, green or yellow text, backgrounds and main
            // colours; any other package keeps the layout's defaults.
            // mSaveAndSetRingOnTouchListener restores the same colours after a press.
            if ("com.fenberen.iting".equals(getPackageName())) {
                //red  theme
                textview_save.setTextColor(getResources().getColorStateList(R.color.text_red_lyric_show_click));
                addMusicLayout.setBackgroundResource(R.drawable.diy_cut_music_red);
                cutting_music.setBackgroundResource(R.drawable.diy_cut_music_red);
                startTimeImg.setBackgroundResource(R.drawable.left_red);
                endTimeImg.setBackgroundResource(R.drawable.right_red);

                // set ringbutton
                button_setring.setBackgroundResource(R.drawable.diy_setring_round_button_red);
                button_setring.setTextColor(getResources().getColor(R.color.iting_main_color));
                textview_second.setTextColor(getResources().getColor(R.color.iting_main_color));
            } else if ("com.telmerex.imusic.controller".equals(getPackageName())) {
                textview_save.setTextColor(getResources().getColorStateList(R.color.text_green_lyric_show_click));
                addMusicLayout.setBackgroundResource(R.drawable.diy_cut_music_green);
                cutting_music.setBackgroundResource(R.drawable.diy_cut_music_green);
                startTimeImg.setBackgroundResource(R.drawable.left_green);
                endTimeImg.setBackgroundResource(R.drawable.right_green);

                button_setring.setBackgroundResource(R.drawable.diy_setring_round_button);
                button_setring.setTextColor(getResources().getColor(R.color.imusic_main_color));
                textview_second.setTextColor(getResources().getColor(R.color.imusic_main_color));
            } else if ("com.fenberen.ishang".equals(getPackageName())) {
                textview_save.setTextColor(getResources().getColorStateList(R.color.text_yellow_lyric_show_click));
                addMusicLayout.setBackgroundResource(R.drawable.diy_cut_music_yellow);
                cutting_music.setBackgroundResource(R.drawable.diy_cut_music_yellow);
                button_setring.setBackgroundResource(R.drawable.diy_setring_round_button_yellow);
                button_setring.setTextColor(getResources().getColor(R.color.ishang_main_color));
                textview_second.setTextColor(getResources().getColor(R.color.ishang_main_color));
            }

            updateDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从服务器加载文件
     */
    private void loadFromNetwork() {
        // Downloads the song before loading it. The progress dialog's back key opens the exit
        // confirmation. The target path is the DIY root, plus a package-dependent shared folder,
        // plus mMusicName. ResourceUtil reports completion to HdlDownloadCompleted, while a
        // polling thread updates the progress.
        findViewById(R.id.first_tips).setVisibility(View.GONE);
        mProgressDialog = new FullScreenTransProgressDlg(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    showExitTips();
                    return true;
                }
                return false;
            }
        });
        mProgressDialog.show();

        isDownloading = true;
        String path = Settings.getDIYRootPath(context);
        if ("com.fenberen.iting".equals(context.getPackageName())) {
            path += "iting/shared/";
        } else {
            path += "iMusicBox/shared/";
        }
        String downloadPath = path + mMusicName;
        HdlDownloadCompleted hdlDownloadCompleted = new HdlDownloadCompleted();

        String tempFilename = mFilename;
        if (tempFilename.length() > 0) {
            // Spaces become %20 because URI.create rejects spaces.
            tempFilename = tempFilename.replaceAll(" ", "%20");
        }

        mDownloadData = ResourceUtil.DownloadData(context, URI.create(tempFilename), downloadPath, hdlDownloadCompleted);
        Log.e("crdiy", "downloadData .uri:" + mDownloadData.inUri.toString() + " state:" + mDownloadData.outState);

        if (mDownloadData != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        while (mDownloadData != null && (mDownloadData.outState == ResourceUtil.DownloadData.STATE_PREPARE || mDownloadData.outState == ResourceUtil.DownloadData.STATE_LOADING)) {
                            // Percent done: 1,500,000 of 3,000,000 bytes gives 50. A total of 0 is
                            // replaced by 1 so the division never divides by zero.
                            mProgressDialog.setProgress((int) (((float) mDownloadData.outCurrentSize / (mDownloadData.outTotalSize == 0 ? 1 : mDownloadData.outTotalSize)) * 100));

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Opens the local file at mFilename. It reads the tags, shows the title and singer, shows a
     * cancellable progress dialog, then starts the loading threads. Unless the load is cancelled,
     * finishOpeningSoundFile is posted to the main thread at the end.
     */
    private void loadFromFile() {
        mFile = new File(mFilename);
        mExtension = getExtensionFromFilename(mFilename);
        SongMetadataReader metadataReader = new SongMetadataReader((Activity) context, mFilename);
        mTitle = metadataReader.mTitle;
        mArtist = metadataReader.mArtist;
        mAlbum = metadataReader.mAlbum;
        mYear = metadataReader.mYear;
        mGenre = metadataReader.mGenre;
        // Names set by onCreate or redrawRingEdit always contain a dot, so this strips the
        // extension: song.mp3 becomes song.
        if (mMusicName != null) {
            mTitle = mMusicName.substring(0, mMusicName.lastIndexOf("."));
        }
        textview_music.setText(mTitle);
        if (mSinger.length() > 0) {
            textview_singer.setText(mSinger);
        } else {
            textview_singer.setText(mArtist);
        }

        mLoadingStartTime = System.currentTimeMillis();
        mLoadingLastUpdateTime = System.currentTimeMillis();
        mLoadingKeepGoing = true;

        // 加载进度条
        mProgressDialog = new FullScreenTransProgressDlg(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mLoadingKeepGoing = false;
            }
        });

        if (DialogManager.isSetSystemWindowAttribute(context)) {
            mProgressDialog.getWindow().setType(2003);
        }
        mProgressDialog.show();

        final CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {
            public boolean reportProgress(double fractionComplete) {
                // The progress bar is redrawn at most once per 100 ms; a fraction of 0.42 with a
                // max of 100 shows 42. Returning mLoadingKeepGoing lets a cancel stop the parse.
                long now = System.currentTimeMillis();
                if (now - mLoadingLastUpdateTime > 100) {
                    // 更新进度条
                    mProgressDialog.setProgress((int) (
                            mProgressDialog.getMax() * fractionComplete));
                    mLoadingLastUpdateTime = now;
                }
                return mLoadingKeepGoing;
            }
        };

        /*
         * Thread 1 runs the seek test and then creates the media player,
         * thread 2 loads the sound file.
         */
        // Load the sound file in a background thread
        mCanSeekAccurately = false;
        Thread t = new Thread() {
            public void run() {
                try {
                    // onPlay needs the seek test result to choose between loading a byte range and
                    // seeking. playerHandler was created on the main thread, so the player is
                    // built there.
                    mCanSeekAccurately = SeekTest.CanSeekAccurately(context, ((Activity) context).getPreferences(Context.MODE_PRIVATE));
                    System.out.println("Seek test done, creating media player.");
                    playerHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();

        t = new Thread() {
            public void run() {
                try {
                    mSoundFile = CheapSoundFile.create(mFile.getAbsolutePath(), listener);

                    // A null result means the format was not recognised. The error names the last
                    // dot-separated part of the file name (clip.xyz gives xyz), or reports a
                    // missing extension when there is no dot.
                    if (mSoundFile == null) {
                        mProgressDialog.dismiss();
                        String[] components = mFile.getName().toLowerCase().split("\\.");
                        String err;
                        if (components.length < 2) {
                            err = getResources().getString(R.string.no_extension_error);
                        } else {
                            err = getResources().getString(R.string.bad_extension_error) + " " + components[components.length - 1];
                        }
                        final String finalErr = err;
                        Runnable runnable = new Runnable() {
                            public void run() {
                                try {
                                    handleFatalError("UnsupportedExtension", finalErr, new Exception());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        mHandler.post(runnable);
                        return;
                    }
                    // Posted right after parsing. It refreshes the titles and density and gives
                    // the waveform view the parsed file; finishOpeningSoundFile, posted later,
                    // repeats the waveform setup and resets the positions.
                    Runnable runnable = new Runnable() {
                        public void run() {
                            try {
                                textview_music.setText(mTitle);
                                if (mSinger.length() > 0) {
                                    textview_singer.setText(mSinger);
                                } else {
                                    textview_singer.setText(mArtist);
                                }

                                DisplayMetrics metrics = new DisplayMetrics();
                                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                mDensity = metrics.density;

                                if (mSoundFile != null) {
                                    // 加载波形
                                    mWaveformView.setSoundFile(mSoundFile);
                                    mWaveformView.recomputeHeights(mDensity);
                                    mMaxPos = mWaveformView.maxPos();
                                }
                                enableZoomButtons();
                                mWaveformView.setZoomLevel(mWaveformView.getZoomLevel());
                                Log.e("crdiy", "mDensity:" + mDensity);
                                mWaveformView.recomputeHeights(mDensity);
                                updateDisplay();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    };
                    mHandler.post(runnable);
                } catch (final Exception e) {
                    mProgressDialog.dismiss();
                    e.printStackTrace();

                    Runnable runnable = new Runnable() {
                        public void run() {
                            try {
                                handleFatalError("ReadError", getResources().getText(R.string.read_error), e);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    };
                    mHandler.post(runnable);
                    return;
                }
                mProgressDialog.dismiss();

                // A cancelled load stops here, after the dialog is dismissed, without opening the
                // editor.
                if (mLoadingKeepGoing) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            try {
                                finishOpeningSoundFile();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    mHandler.post(runnable);
                }
            }
        };
        t.start();
    }

    /**
     * Sets up the editor for the parsed file. It resets the scroll and fling, sets the selection
     * to 0–47 s (capped at mMaxPos), builds the caption and redraws. Screens wider than 720 px
     * zoom in once and screens narrower than 540 px zoom out once; then the start marker takes
     * focus.
     */
    private void finishOpeningSoundFile() {
        System.out.println("finishOpeningSoundFile, creating media player.");
        cutting_music.setText("更改");
        textview_music.setVisibility(View.VISIBLE);
        addMusicLayout.setVisibility(View.GONE);

        mWaveformView.setSoundFile(mSoundFile);
        mWaveformView.recomputeHeights(mDensity);
        mMaxPos = mWaveformView.maxPos();
        mLastDisplayedStartPos = -1;
        mLastDisplayedEndPos = -1;

        mTouchDragging = false;

        mOffset = 0;
        mOffsetGoal = 0;
        mFlingVelocity = 0;
        resetPositions();
        if (mEndPos > mMaxPos)
            mEndPos = mMaxPos;

        mCaption = mSoundFile.getFiletype() + ", " + mSoundFile.getSampleRate() + " Hz, " + mSoundFile.getAvgBitrateKbps() + " kbps, " + formatTime(mMaxPos) + " " + getResources().getString(R.string.time_seconds);
        updateDisplay();

        if (display.getWidth() > 720) {
            mZoomInButton.performClick();
        }

        if (display.getWidth() < 540) {
            mZoomOutButton.performClick();
        }
        mStartMarker.requestFocus();
        markerFocus(mStartMarker);

        // Songs longer than 51 s start playing 500 ms later from the start marker. Shorter songs
        // go through a synthetic drag from x 300 to 500, which targets offset 0 + (300 - 500) =
        // -200. waveScrollTrap limits that to -(width - pixels for 47 s) / 2, e.g. -140 on a 1080
        // px screen with 800 px per 47 s. The song's first pixel then sits under the start marker,
        // and waveformTouchEnd starts playback.
        int seconds = mWaveformView.pixelsToMillisecs(mMaxPos) / 1000;
        boolean isDiySong = false;
        if (seconds > 51) {
            isDiySong = false;
        } else {
            isDiySong = true;
        }
        System.out.println("maxSecs = " + seconds);

        if (!isDiySong) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        onPlay(mOffset + movePxLeft);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }

        if (mSoundFile != null) {
            try {
                String start_time, start_temp;
                String end_time, end_temp;
                // Same m:ss labels as in waveformTouchMove, computed before any synthetic drag.
                start_time = "" + mWaveformView.pixelsToMillisecs(mOffset + movePxLeft) / 1000 / 60;
                start_temp = "" + mWaveformView.pixelsToMillisecs(mOffset + movePxLeft) / 1000 % 60;
                if (mWaveformView.pixelsToMillisecs(mOffset + movePxLeft) / 1000 % 60 < 10) {
                    start_temp = "0" + start_temp;
                }
                start_time = start_time + ":" + start_temp;
                end_time = "" + (mWaveformView.pixelsToMillisecs(mOffset + movePxLeft) + 47000) / 1000 / 60;
                end_temp = "" + (mWaveformView.pixelsToMillisecs(mOffset + movePxLeft) + 47000) / 1000 % 60;
                if ((mWaveformView.pixelsToMillisecs(mOffset + movePxLeft) + 47000) / 1000 % 60 < 10) {
                    end_temp = "0" + end_temp;
                }
                end_time = end_time + ":" + end_temp;
                startTime.setText(start_time);
                endTime.setText(end_time);
                startText.setText(" " + startTime.getText());
                endText.setText(" " + endTime.getText());

                if (isDiySong) {
                    waveformTouchStart(300.0f);
                    waveformTouchMove(500.0f);
                    waveformTouchEnd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Central redraw. It is synchronized with onPlay and handlePause because all three read and
     * write the playback state. In order it moves the play cursor (pausing at mPlayEndMsec),
     * advances the scroll, passes the positions to the waveform, updates the lyrics, then places
     * the fixed markers and the floating labels.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private synchronized void updateDisplay() {
        if (mIsPlaying) {
            // Player time plus mPlayStartOffset gives file time, which drives both the cursor and
            // the auto-pause at the window end.
            int now = mPlayer.getCurrentPosition() + mPlayStartOffset;
            int frames = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(frames);

            if (now >= mPlayEndMsec) {
                handlePause();
            }
        }

        if (!mTouchDragging) {
            // During a fling the scroller supplies the offset and the goal follows it, so easing
            // does not pull the view back afterwards.
            if (mFlingVelocity != 0) {
                mWaveformScroller.computeScrollOffset();
                mOffset = mWaveformScroller.getCurrX();
                mOffsetGoal = mOffset;
                if (mWaveformScroller.isFinished()) {
                    mFlingVelocity = 0;
                }
            } else {
                int offsetDelta = mOffsetGoal - mOffset;

                // Easing without a fling: when more than 10 px away, the offset moves a tenth of
                // the distance per frame; when closer, 1 px per frame. From offset 100 toward goal
                // 300 the steps are 20, 18, 16 and so on, ending in single pixels.
                if (offsetDelta > 10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta > 0)
                    offsetDelta = 1;
                else if (offsetDelta < -10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta < 0)
                    offsetDelta = -1;
                else
                    offsetDelta = 0;

                mOffset += offsetDelta;
            }
        }

        mWaveformView.setParameters(mStartPos, mEndPos, mOffset, 0);
        mWaveformView.invalidate();

        // Lyrics follow the scroll position while dragging and the player otherwise. With no lyric
        // or no player, only the placeholder is set.
        if (lyric == null || "".equals(lyric) || mPlayer == null
                || mWaveformView == null) {
            updateLyric(0, 0);
        } else {
            if (isMoving) {
                updateLyric(mWaveformView.pixelsToMillisecs(mOffset + movePxLeft), 0);
            } else {
                updateLyric(mPlayer.getCurrentPosition(), mPlayStartOffset);
            }
        }

        int startX = mStartPos - mOffset - mEndMarker.getWidth() / 2;
        if (startX + mStartMarker.getWidth() >= 0) {
            if (!mStartVisible) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mStartVisible = true;
                    }
                }, 0);
            }
        } else {
            startX = 0;
        }

        int endX = mEndPos - mOffset - mEndMarker.getWidth() / 2;
        if (endX + mEndMarker.getWidth() >= 0) {
            if (!mEndVisible) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mEndVisible = true;
                    }
                }, 0);
            }
        } else {
            endX = 0;
        }

        try {
            int px = mWaveformView.millisecsToPixels(47000);
            // The markers stay fixed and centred, 47 s of waveform apart. With a 1080 px screen,
            // 800 px per 47 s and a 100 px marker width, the start marker sits at x 90, the end
            // marker at x 890, and movePxLeft is 140.
            mStartMarker.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (67 * mDensity), ViewGroup.LayoutParams.MATCH_PARENT, (display.getWidth() - px - mEndMarker.getWidth()) / 2, 0));
            mEndMarker.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (67 * mDensity), ViewGroup.LayoutParams.MATCH_PARENT, (display.getWidth() + px - mEndMarker.getWidth()) / 2, 0));

            movePxLeft = (display.getWidth() - mWaveformView.millisecsToPixels(47000)) / 2;
            // If 47 s is wider than the screen, the view zooms out, which calls back into
            // updateDisplay through mZoomOutListener.
            if (movePxLeft < 0)
                mZoomOutButton.performClick();

            // Redraws with the waveform shifted by the left gap so it lines up with the fixed
            // markers. Exceptions in this block are swallowed, and the first setParameters call
            // then stays in effect.
            mWaveformView.setParameters(mStartPos, mEndPos, mOffset, -(display.getWidth() - mWaveformView.millisecsToPixels(47000)) / 2);
            mWaveformView.invalidate();
        } catch (Exception e) {
        }

        // Each floating label is placed at its marker's computed x: half a marker width to the
        // right, less 20 dp, and half the marker height down.
        startText.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (50 * mDensity), (int) (30 * mDensity), mStartMarker.getWidth() / 2 + startX - (int) (20 * mDensity), mStartMarker.getHeight() / 2));
        endText.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (50 * mDensity), (int) (30 * mDensity), mEndMarker.getWidth() / 2 + endX - (int) (20 * mDensity), mEndMarker.getHeight() / 2));
    }

    private void enableDisableButtons() {
        if (mIsPlaying) {
        }
    }

    /**
     * Default selection: the first 47 s, in pixels at the current zoom.
     */
    private void resetPositions() {
        mStartPos = mWaveformView.secondsToPixels(0.0);
        mEndPos = mWaveformView.secondsToPixels(47.0);
    }

    /**
     * Clamps a marker position to the range 0..mMaxPos.
     */
    private int trap(int pos) {
        if (pos < 0)
            pos = 0;
        else if (pos > mMaxPos)
            pos = mMaxPos;

        return pos;
    }

    /**
     * Clamps a scroll offset. Below 0 it may reach minus the left gap, so the start of the
     * waveform can reach the start marker; above 0 it stops at mMaxPos - mWidth + movePxLeft. With
     * a 1080 px screen, 800 px per 47 s, mMaxPos 5000 and mWidth 1080, the range is -140..4060. If
     * the lookup throws, a negative offset becomes 0.
     */
    private int waveScrollTrap(int pos) {
        if (pos < 0) {
            try {
                int px = mWaveformView.millisecsToPixels(47000);
                if (pos < -(display.getWidth() - px) / 2)
                    pos = -(display.getWidth() - px) / 2;
            } catch (Exception e) {
                pos = 0;
            }
        } else {
            if (pos > mMaxPos - mWidth + movePxLeft)
                pos = mMaxPos - mWidth + movePxLeft;
        }
        return pos;
    }

    /**
     * Goal that centres the start marker in the view; mStartPos 600 with mWidth 1000 gives 100.
     */
    private void setOffsetGoalStart() {
        setOffsetGoal(mStartPos - mWidth / 2);
    }

    private void setOffsetGoalStartNoUpdate() {
        setOffsetGoalNoUpdate(mStartPos - mWidth / 2);
    }

    /**
     * Centres the end marker. When that would show past the end of the waveform, it aligns the
     * view's right edge with the waveform end instead.
     */
    private void setOffsetGoalEnd() {
        if (mEndPos + mWidth / 2 > mMaxPos) {
            setOffsetGoal(mMaxPos - mWidth);
        } else {
            setOffsetGoal(mEndPos - mWidth / 2);
        }
    }

    /**
     * Like setOffsetGoalEnd but without a redraw in the centring case; the edge case still goes
     * through setOffsetGoal and redraws.
     */
    private void setOffsetGoalEndNoUpdate() {
        if (mEndPos + mWidth / 2 > mMaxPos) {
            setOffsetGoal(mMaxPos - mWidth);
        } else {
            setOffsetGoalNoUpdate(mEndPos - mWidth / 2);
        }
    }

    private void setOffsetGoal(int offset) {
        setOffsetGoalNoUpdate(offset);
        updateDisplay();
    }

    /**
     * Ignored during a drag so the finger keeps control. Otherwise the goal is clamped to
     * 0..mMaxPos - mWidth / 2.
     */
    private void setOffsetGoalNoUpdate(int offset) {
        if (mTouchDragging) {
            return;
        }

        mOffsetGoal = offset;
        if (mOffsetGoal + mWidth / 2 > mMaxPos)
            mOffsetGoal = mMaxPos - mWidth / 2;
        if (mOffsetGoal < 0)
            mOffsetGoal = 0;
    }

    /**
     * Seconds with two decimals for a pixel position, or an empty string while the waveform view
     * is not yet initialised.
     */
    private String formatTime(int pixels) {
        if (mWaveformView != null && mWaveformView.isInitialized()) {
            return formatDecimal(mWaveformView.pixelsToSeconds(pixels));
        } else {
            return "";
        }
    }

    /**
     * m: 必须留两位小数
     */
    private String formatDecimal(double x) {
        // Examples: 3.456 gives 3 and round(45.6) = 46, so 3.46. 3.996 gives 100, which carries
        // into 4 with 0, so 4.00. 2.05 gives 5 and prints as 2.05.
        int xWhole = (int) x;
        int xFrac = (int) (100 * (x - xWhole) + 0.5);

        if (xFrac >= 100) {
            xWhole++; // Round up
            xFrac -= 100; // Now we need the remainder after the round up
            if (xFrac < 10) {
                xFrac *= 10; // we need a fraction that is 2 digits long
            }
        }

        if (xFrac < 10)
            return xWhole + ".0" + xFrac;
        else
            return xWhole + "." + xFrac;
    }

    /**
     * Pauses if playing, hides the play cursor by passing -1, and clears mIsPlaying. It may be
     * called when nothing plays; it still resets the cursor and the flag.
     */
    synchronized public void handlePause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mWaveformView.setPlayback(-1);
        mIsPlaying = false;
        enableDisableButtons();
    }

    /**
     * Builds the MediaPlayer on the main thread after the seek test. It first prepares from the
     * file's descriptor and then retries with the path; only when both fail is a read error
     * posted. mPlayer is assigned only after a successful prepare, so onPlay does nothing until
     * then.
     */
    private Handler playerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                MediaPlayer player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The stream can be closed once setDataSource has returned; the player keeps its
                // own reference to the descriptor.
                FileInputStream subsetInputStream = new FileInputStream(mFile.getAbsolutePath());
                player.setDataSource(subsetInputStream.getFD());
                subsetInputStream.close();
                player.prepare();
                mPlayer = player;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    MediaPlayer player = new MediaPlayer();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(mFile.getAbsolutePath());
                    player.prepare();
                    mPlayer = player;
                } catch (final Exception e1) {
                    e1.printStackTrace();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            try {
                                handleFatalError("ReadError", getResources().getText(R.string.read_error), e1);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    };
                    mHandler.post(runnable);
                }
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 播放音乐
     *
     * @param startPosition
     */
    synchronized private void onPlay(int startPosition) {
        // Toggles playback: it pauses if playing, otherwise plays the 47 s window that starts at
        // startPosition, the pixel under the start marker. The end computed from the selection is
        // overwritten, so a start at 60,000 ms ends at 107,000 ms.
        if (mIsPlaying) {
            handlePause();
        } else {
            // 获取焦点开始播放
            requestAudioFocus();
            if (mPlayer != null) {
                try {
                    mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPosition);

                    if (startPosition < mStartPos) {
                        mPlayEndMsec = mWaveformView.pixelsToMillisecs(mStartPos);
                    } else if (startPosition > mEndPos) {
                        mPlayEndMsec = mWaveformView.pixelsToMillisecs(mMaxPos);
                    } else {
                        mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
                    }
                    // always play a fixed 47 second window
                    mPlayEndMsec = mWaveformView.pixelsToMillisecs(mOffset + movePxLeft + mWaveformView.secondsToPixels(47.0));
                    mPlayStartOffset = 0;

                    // With accurate seeking and valid offsets, only the bytes of those frames are
                    // loaded. Player time 5,000 ms then means file time 65,000 ms, and
                    // mPlayStartOffset records 60,000. If that setup throws, the whole file is
                    // reloaded with offset 0. Otherwise the player seeks to the start within the
                    // whole file.
                    int startByte = mSoundFile.getSeekableFrameOffset(mWaveformView.secondsToFrames(mPlayStartMsec * 0.001));
                    int endByte = mSoundFile.getSeekableFrameOffset(mWaveformView.secondsToFrames(mPlayEndMsec * 0.001));
                    if (mCanSeekAccurately && startByte >= 0 && endByte >= 0) {
                        try {
                            mPlayer.reset();
                            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            FileInputStream subsetInputStream = new FileInputStream(mFile.getAbsolutePath());
                            mPlayer.setDataSource(subsetInputStream.getFD(), startByte, endByte - startByte);
                            subsetInputStream.close();
                            mPlayer.prepare();
                            mPlayStartOffset = mPlayStartMsec;
                        } catch (Exception e) {
                            System.out.println("Exception trying to play file subset");
                            mPlayer.reset();
                            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mPlayer.setDataSource(mFile.getAbsolutePath());
                            mPlayer.prepare();
                            mPlayStartOffset = 0;
                        }
                    }

                    // The natural end of the data gives back audio focus and pauses; reaching the
                    // window end inside the data is caught by updateDisplay instead.
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public synchronized void onCompletion(MediaPlayer arg0) {
                            // 放弃焦点
                            mAm.abandonAudioFocus(afChangeListener);
                            handlePause();
                        }
                    });
                    mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            if (lyric != null && !"".equals(lyric) && mPlayer != null) {
                                updateLyric(mPlayer.getCurrentPosition(), mPlayStartOffset);
                            }
                            if (!mp.isPlaying()) {
                                mp.start();
                            }
                        }
                    });
                    // mIsPlaying is set before updateDisplay so that its first call already tracks
                    // the cursor.
                    mIsPlaying = true;
                    if (mPlayStartOffset == 0) {
                        mPlayer.seekTo(mPlayStartMsec);
                    }
                    mPlayer.start();

                    updateDisplay();
                    enableDisableButtons();
                } catch (Exception e) {
                    showFinalAlert(e, R.string.play_error);
                }
            }
        }
    }

    /**
     * A non-null exception logs the message and stack trace and uses the failure title; null logs
     * the message and uses the success title. The dialog has a single confirm button whose
     * listener returns true.
     */
    private void showFinalAlert(Exception e, CharSequence message) {
        CharSequence title;
        if (e != null) {
            Log.e("Ringdroid", "Error: " + message);
            Log.e("Ringdroid", getStackTrace(e));
            title = getResources().getText(R.string.alert_title_failure);
        } else {
            Log.i("Ringdroid", "Success: " + message);
            title = getResources().getText(R.string.alert_title_success);
        }

        DialogManager.showAlertDialog(context, title.toString(), message.toString(), "确定", new DialogManager.IClickListener() {

            @Override
            public boolean click(Dialog dlg, View view) {
                return true;
            }

        }, null, null);
    }

    private void showFinalAlert(Exception e, int messageResourceId) {
        showFinalAlert(e, getResources().getText(messageResourceId));
    }

    /**
     * Builds a free output path: the DIY root plus a subdirectory for mNewFileKind, or the root
     * itself when that directory cannot be made. The title keeps only letters, digits, - and _.
     * Candidates are name, name1, name2 and so on plus the extension. The first one that cannot be
     * opened for reading is taken and also stored in fileName.
     */
    private String makeRingtoneFilename(CharSequence title, String extension) {
        String subdir;
        String sdCardroot = Settings.getDIYRootPath(context);
        switch (mNewFileKind) {
            case 1:
                subdir = sdCardroot + getResources().getString(R.string.file_alarm_location);
                break;
            case 2:
                subdir = sdCardroot + getResources().getString(R.string.file_notification_location);
                break;
            case 3:
                subdir = sdCardroot + getResources().getString(R.string.file_ringtone_location);
                break;
            default:
                subdir = sdCardroot + getResources().getString(R.string.file_music_location);
                break;
        }
        String parentdir = subdir;

        // Create the parent directory
        File parentDirFile = new File(parentdir);
        parentDirFile.mkdirs();

        // If we can't write to that special path, try just writing
        // directly to the sdcard
        if (!parentDirFile.isDirectory()) {
            parentdir = sdCardroot;
        }

        // Turn the title into a filename
        String filename = "";
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i)) || title.charAt(i) == '-' || title.charAt(i) == '_') {
                filename += title.charAt(i);
            }
        }

        // Try to make the filename unique
        String path = null;
        for (int i = 0; ; i++) {
            String testPath;
            if (i > 0) {
                testPath = parentdir + "/" + filename + i + extension;
            } else {
                testPath = parentdir + "/" + filename + extension;
            }

            try {
                RandomAccessFile f = new RandomAccessFile(new File(testPath), "r");
                f.close();
            } catch (Exception e) {
                // Good, the file didn't exist
                path = testPath;
                fileName = filename + (i > 0 ? i : "");
                break;
            }
        }

        return path;
    }

    /**
     * Writes the 47 s window under the start marker to outPath on a background thread. A start
     * pixel of 0 is bumped to 1, and times in seconds are converted to frames; duration is
     * round(end - start), i.e. 47. A spinner is shown meanwhile, and the thread reports only while
     * it is still showing, so cancelling it drops the result.
     */
    private void saveRingtone(final CharSequence title) {
        final String outPath = makeRingtoneFilename(title, mExtension);
        if (outPath == null) {
            showFinalAlert(new Exception(), R.string.no_unique_filename);
            return;
        }
        mDstFilename = outPath;

        int startPos = mOffset + movePxLeft;
        if (startPos == 0) {
            startPos = 1;
        }
        final double startTime = mWaveformView.pixelsToSeconds(startPos);
        final double endTime = mWaveformView.pixelsToSeconds(startPos) + 47.000;
        final int startFrame = mWaveformView.secondsToFrames(startTime);
        final int endFrame = mWaveformView.secondsToFrames(endTime);
        final int duration = (int) (endTime - startTime + 0.5);// 四舍五入

        outFile_duration = duration;

        mProgressDialog = new FullScreenTransProgressDlg(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(R.string.progress_dialog_saving);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();

        Thread t = new Thread() {
            public void run() {
                outFile = new File(outPath);
                try {
                    // Writes the frames and then parses the written file again; a failure in
                    // either step lands in the catch below.
                    mSoundFile.WriteFile(outFile, startFrame, endFrame - startFrame);
                    System.out.println("~~~~~~~~~~~saveRingtone~~~~~");

                    CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {
                        public boolean reportProgress(double frac) {
                            return true;
                        }
                    };
                    CheapSoundFile.create(outPath, listener);
                } catch (Exception e1) {
                    Exception e = e1;
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        CharSequence errorMessage;
                        // A full disk is reported with its own message and no exception; any other
                        // failure uses the write-error text.
                        if (e.getMessage() != null && e.getMessage().contains("No space left on device")) {
                            errorMessage = getResources().getText(R.string.no_space_error);
                            e = null;
                        } else {
                            errorMessage = getResources().getText(R.string.write_error);
                        }
                        final CharSequence finalErrorMessage = errorMessage;
                        final Exception finalException = e;
                        Runnable runnable = new Runnable() {
                            public void run() {
                                try {
                                    handleFatalError("WriteError", finalErrorMessage, finalException);
                                    DialogManager.showAlertDialog(context, "提示", "保存失败，" + finalErrorMessage, "确定", null, null, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        mHandler.post(runnable);
                    }
                    return;
                }

                if (mProgressDialog.isShowing()) {
                    if (mDiyCoRing == null) {
                        mDiyCoRing = new DIYCoRing();
                        mDiyCoRing.resid = mResId;
                    }
                    mDiyCoRing.name = outFile.getName();
                    // Begin and end are truncated to whole seconds: 12.7 s and 59.7 s become 12
                    // and 59.
                    mDiyCoRing.begin = (int) startTime;
                    mDiyCoRing.end = (int) endTime;
                    mDiyCoRing.resurl = outFile.getAbsolutePath();
                    mDiyCoRing.time = (new SimpleDateFormat("yyyy-MM-dd kk:mm:ss")).format(new Date());
                    mDiyCoRing.setcoring = 0;
                    mDiyCoRing.setring = 0;
                    mDiyCoRing.ringStyle = 0;
                    System.out.println(outFile.getAbsolutePath());
                    try {
                        DIYCoRingTable.insert(context, mDiyCoRing);
                    } catch (Exception e) {
                        Log.e("crdiy", "database error:insert diy coring");
                        e.printStackTrace();
                    }
                    Runnable runnable = new Runnable() {
                        public void run() {
                            try {
                                afterSavingRingtone(title, outPath, outFile, duration);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    mHandler.post(runnable);
                }
            }
        };
        t.start();
    }

    /**
     * 保存完铃声后回调
     */
    private void afterSavingRingtone(CharSequence title, String outPath, File outFile, final int duration) {
        // Finishes a save on the main thread. Files of 512 bytes or less are deleted and reported
        // as too small. Otherwise the file is added to MediaStore with its size, type, artist,
        // duration and one kind flag from mNewFileKind. A background thread then either uploads it
        // (positive resid, result to newCompletedHandler) or reports a local save to
        // completedHandler with code 2.
        if (outFile.length() <= 512) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                outFile.delete();
                DialogManager.showAlertDialog(context, getResources().getString(R.string.alert_title_failure), getResources().getString(R.string.too_small_error), "确定", null, null, null);
            }
            return;
        }
        long fileSize = outFile.length();
        String mimeType = "audio/mpeg";
        String artist = "" + getResources().getText(R.string.artist_name);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.TITLE, title.toString());

        values.put(MediaStore.Audio.Media.SIZE, fileSize);
        values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, mNewFileKind == 3);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, mNewFileKind == 2);
        values.put(MediaStore.Audio.Media.IS_ALARM, mNewFileKind == 1);
        values.put(MediaStore.Audio.Media.IS_MUSIC, mNewFileKind == 0);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);

        context.getContentResolver().insert(uri, values);
        if (mProgressDialog.isShowing()) {
            new Thread() {
                public void run() {
                    if (mDiyCoRing.resid > 0) {
                        Log.e(TAG, "DiySave");
                        DiySave(mDiyCoRing);
                    } else {
                        Log.e(TAG, "show msg");
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = "裁剪成功，已经保存到本地";
                        completedHandler.sendMessage(msg);
                    }
                    MobclickAgent.onEvent(context, "activity_diy_ring_save");
                    CountlyAgent.onEvent(context, "activity_diy_ring_save");
                }
            }.start();
        }
    }

    private Handler newCompletedHandler = new Handler() {
        // Handles the server save result. what 1 carries a HashMap with diyId, user fields, share
        // URLs and resInfo; other codes carry text. A null msg.obj shows a failure toast and
        // stops dispatch.
        public void handleMessage(android.os.Message msg) {
            mProgressDialog.dismiss();
            if (msg == null || msg.obj == null) {
                AppUtils.showToast(context, "提交失败！");
                return;
            }
            if (msg.what == 1) {
                HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
                diyId = (String) data.get("diyId");
                String userName = (String) data.get("userName");
                String userId = (String) data.get("userId");
                String diyUrl = (String) data.get("diyUrl");
                shareUrl = (String) data.get("shareUrl");
                picShareUrl = (String) data.get("picShareUrl");
                final String resInfo = (String) data.get("resInfo");
                System.out.println("~~~~~~~picShareUrl~" + picShareUrl);
                // Time of the last server save; both save buttons refuse another save within 60 s
                // of it.
                LocalOnlineChosiceActivity.oldDate = new Date();
                // Users flagged by CrDIYCutManager first get the custom configuration set for
                // diyId, and the ring popup opens when that reply arrives. With isShare set
                // instead, the share popup opens.
                if (CrDIYCutManager.isDiyUser) {
                    if (isSetring) {
                        DIYManager.getInstance().setDiyCustomConfig(context, Long.parseLong(diyId), 1, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.obj != null) {
                                    AppUtils.showToast(context, resInfo);
                                }
                                if (msg.what == 0) {
                                }
                                MobclickAgent.onEvent(context, "activity_diy_set_rbt", "小剪刀");
                                CountlyAgent.onEvent(context, "activity_diy_set_rbt", "小剪刀");

                                Log.e(TAG, "setRingWindow place 1");
                                setRingWindow.show();
                                super.handleMessage(msg);
                            }
                        });
                    } else if (isShare) {
                        shareWindow.show();
                    }
                } else {
                    if (isSetring) {
                        Log.e(TAG, "setRingWindow place 2");
                        setRingWindow.show();
                    } else if (isShare) {
                        shareWindow.show();
                    }
                }
            } else if (msg.what == 2) {
                if (isSetring) {
                    Log.e(TAG, "setRingWindow place 3");
                    setRingWindow.show();
                } else {
                    AppUtils.showToast(context, msg.obj.toString());
                }
            } else {
                AppUtils.showToast(context, msg.obj.toString());
            }

        }
    };

    /**
     * Handles a local save result. Code 2 opens the ring popup after the set-ring button, or after
     * the save button opens the name popup filled with the original song name. Code 1 repeats
     * newCompletedHandler's popup choice using the stored diyId. Any other code shows its text as
     * a toast.
     */
    private Handler completedHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            mProgressDialog.dismiss();
            if (msg == null || msg.obj == null) {
                AppUtils.showToast(context, "提交失败！");
            }
            if (msg.what == 1) {
                LocalOnlineChosiceActivity.oldDate = new Date();
                if (CrDIYCutManager.isDiyUser) {
                    if (isSetring) {
                        DIYManager.getInstance().setDiyCustomConfig(context, Long.parseLong(diyId), 1, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.obj != null) {
                                    AppUtils.showToast(context, msg.obj.toString());
                                }
                                if (msg.what == 0) {
                                }
                                MobclickAgent.onEvent(context, "activity_diy_set_rbt", "小剪刀");
                                CountlyAgent.onEvent(context, "activity_diy_set_rbt", "小剪刀");

                                Log.e(TAG, "setRingWindow place 4");
                                setRingWindow.show();
                                super.handleMessage(msg);
                            }
                        });
                    } else if (isShare) {
                        shareWindow.show();
                    }
                } else {
                    if (isSetring) {
                        Log.e(TAG, "setRingWindow place 5");
                        setRingWindow.show();
                    } else if (isShare) {
                        shareWindow.show();
                    }
                }
            } else if (msg.what == 2) {
                if (isSetring) {
                    Log.e(TAG, "setRingWindow place 6");
                    setRingWindow.show();
                } else {
                    setRingNameWindow.setRingName(inputMusicName);
                    setRingNameWindow.show();
                }
            } else {
                AppUtils.showToast(context, msg.obj.toString());
            }

        }
    };

    /**
     * Sends the saved clip to the server: the name without .mp3, the resource id, and the begin
     * and end seconds. DIYManager answers on newCompletedHandler.
     */
    private void DiySave(DIYCoRing mDiyCoRing) {
        DIYManager.getInstance().DiySave(context, mDiyCoRing.name.replace(".mp3", ""), mDiyCoRing.resid, mDiyCoRing.begin, mDiyCoRing.end, newCompletedHandler);
    }

    /**
     * Only logs the exception's stack trace; callers post it to the main thread.
     */
    private void handleFatalError(final CharSequence errorInternalName, final CharSequence errorString, Exception exception) {
        Log.i("crRing", "handleFatalError:");
        exception.printStackTrace();
    }

    /**
     * Turns the button text white while pressed and restores the package's main colour on release.
     * Returning false lets the click listener still run.
     */
    private View.OnTouchListener mSaveAndSetRingOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    button_setring.setTextColor(getResources().getColor(R.color.white));
                    break;
                case MotionEvent.ACTION_UP:
                    if ("com.fenberen.iting".equals(context.getPackageName())) {
                        button_setring.setTextColor(getResources().getColor(R.color.iting_main_color));
                    } else if ("com.telmerex.imusic.controller".equals(context.getPackageName())) {
                        button_setring.setTextColor(getResources().getColor(R.color.imusic_main_color));
                    } else if ("com.fenberen.ishang".equals(context.getPackageName())) {
                        button_setring.setTextColor(getResources().getColor(R.color.ishang_main_color));
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Stores the inverse of the checkbox under IS_DESC_SHOW_AGAIN_SETTING, so checked means "do
     * not show again".
     */
    private CompoundButton.OnCheckedChangeListener showAgainChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences settings = context.getSharedPreferences("crdiy", Activity.MODE_PRIVATE);
            final SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(IS_DESC_SHOW_AGAIN_SETTING, !isChecked);
            editor.commit();
        }
    };

    /**
     * Warns once the text reaches 50 characters; it does not cut the text.
     */
    TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() >= 50) {
                AppUtils.showToast(context, "请把字数控制在50以内");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Set-ring button. A save is allowed when no server save has happened yet or more than 59 s
     * have passed since the last one. Within that window, an existing output file opens the ring
     * popup directly; otherwise a toast shows the seconds left, so 20 s elapsed shows 40.
     */
    private View.OnClickListener mSaveAndSetRingOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            isSetring = true;
            isShare = false;

            MobclickAgent.onEvent(context, "activity_scissors_set", mDiyCoRing.resid + "");
            CountlyAgent.onEvent(context, "activity_scissors_set", mDiyCoRing.resid + "");
            if (LocalOnlineChosiceActivity.oldDate == null) {
                saveCompleted();
            } else {
                final Date nowDate = new Date();
                final long interval = (nowDate.getTime() - LocalOnlineChosiceActivity.oldDate.getTime()) / 1000;
                System.out.println("~~~~~interval~~~" + interval);
                if (interval > 59) {
                    saveCompleted();
                } else {
                    if (outFile != null) {
                        Log.e(TAG, "setRingWindow place 7");
                        setRingWindow.show();
                    } else {
                        AppUtils.showToast(context, "请稍等，" + (60 - (int) interval) + "秒后可继续裁剪");
                    }
                }
            }

        }
    };

    /**
     * Save button: the same 60 s rule, without the shortcut to an existing output file.
     */
    private View.OnClickListener mSaveListener = new View.OnClickListener() {
        public void onClick(View sender) {
            isShare = true;
            isSetring = false;
            if (LocalOnlineChosiceActivity.oldDate == null) {
                saveCompleted();
            } else {
                final Date nowDate = new Date();
                final long interval = (nowDate.getTime() - LocalOnlineChosiceActivity.oldDate.getTime()) / 1000;
                if (interval > 59) {
                    saveCompleted();
                } else {
                    AppUtils.showToast(context, "请稍等，" + (60 - (int) interval) + "秒后可继续裁剪");
                }
            }
        }
    };

    /**
     * Gates a save on a chosen song and on the account. Server resources (resid > 0) need a login.
     * For a logged-in user with a mobile number they go through DIYUserToOpen, or in one package
     * through the product check, before onSave. Local songs save directly. A third-party login
     * without a mobile number is sent to the verification screen, and missing user info with a
     * server resource goes to the login screen.
     */
    private void saveCompleted() {
        if (mFile != null && !"".equals(mFile)) {
            MobclickAgent.onEvent(context, "activity_scissors_save");
            CountlyAgent.onEvent(context, "activity_scissors_save");
            UserInfo info = UserInfoManager.getInstance().getUserInfo(context);

            Log.i("AAA", "=========info========" + info);
            if (info != null) {
                long loginAccountId = info.loginAccountId;
                String nickName = info.nickName;
                String mobile = info.mobile;
                int source = info.mobileSource;

                Log.i("AAA", "=========info========" + loginAccountId + "  " + mobile + "  " + source);
                if (loginAccountId > 0
                        && source == 0
                        && mobile != null && mobile.length() >= 11) {
                    if ("com.fenberen.ishang".equals(context.getPackageName())) {
                        System.out.println("~~~~info.mobileSource~~" + info.mobileSource);
                        if (info.mobileSource == 0 && mDiyCoRing.resid > 0) {
                            DIYManager.getInstance().GetProductInfo(context, getProductHandler);
                        } else {
                            onSave();
                        }
                    } else {
                        if (mDiyCoRing.resid > 0) {
                            CrDIYCutManager.DIYUserToOpen(context, diyId, true, isSetring, "裁剪", mSaveHandler);
                        } else {
                            onSave();
                        }
                    }
                } else if ((mobile != null && mobile.length() >= 11)
                        || UserInfoManager.getInstance().isLogin()) {
                    if ("com.fenberen.ishang".equals(context.getPackageName())) {
                        if (info.mobileSource == 0 && mDiyCoRing.resid > 0) {
                            DIYManager.getInstance().GetProductInfo(context, getProductHandler);
                        } else {
                            if (mPlayer != null && mPlayer.isPlaying()) {
                                mPlayer.stop();
                            }
                            onSave();
                        }
                    } else {
                        if (mDiyCoRing.resid > 0) {
                            CrDIYCutManager.DIYUserToOpen(context, diyId, true, isSetring, "裁剪", mSaveHandler);
                        } else {
                            onSave();
                        }
                    }
                } else if (loginAccountId > 0 &&
                        source != 0) {
                    if (TextUtils.isEmpty(mobile)) {
                        AppUtils.showToast(context, "请先绑定手机号码");
                        Intent intent = new Intent();
                        intent.setClassName(context, "com.telmerex.imusic.controller.login.Verification");
                        context.startActivity(intent);
                    } else {
                        if (mDiyCoRing.resid > 0) {
                            CrDIYCutManager.DIYUserToOpen(context, diyId, true, isSetring, "裁剪", mSaveHandler);
                        } else {
                            onSave();
                        }
                    }
                } else if (loginAccountId > 0 &&
                        (mobile == null || mobile.length() == 0 || mobile.equals("0"))) {
                    onSave();
                } else if (mResId > 0) {
                    Settings.jumpLogin(context);
                } else {
                    onSave();
                }
            } else {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                if (mResId > 0) {
                    Settings.jumpLogin(context);
                } else {
                    onSave();
                }
            }
        } else {
            AppUtils.showToast(context, "请先选择歌曲");
        }
    }

    /**
     * Result of DIYUserToOpen: codes 0 and 1 both save, and other codes do nothing.
     */
    private Handler mSaveHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    onSave();
                    break;
                }
                case 1: {
                    onSave();
                    break;
                }
            }
            super.handleMessage(msg);
        }

    };

    private Runnable mTimerRunnable = new Runnable() {
        public void run() {
        }
    };

    /**
     * Enables each zoom button only while the waveform can still zoom further in that direction.
     */
    private void enableZoomButtons() {
        mZoomOutButton.setEnabled(mWaveformView.canZoomOut());
        mZoomInButton.setEnabled(mWaveformView.canZoomIn());
    }

    /**
     * Toggles playback from the pixel under the start marker.
     */
    private View.OnClickListener mPlayListener = new View.OnClickListener() {
        public void onClick(View sender) {
            requestAudioFocus();
            onPlay(mOffset + movePxLeft);
        }
    };

    /**
     * Pauses, hides the hint, clears the load-cancel flag and opens the song list; its result
     * comes back as request 0 in onActivityResult.
     */
    private View.OnClickListener mChangeMusicListener = new View.OnClickListener() {
        public void onClick(View sender) {
            if (mIsPlaying) {
                handlePause();
            }
            findViewById(R.id.first_tips).setVisibility(View.GONE);
            MobclickAgent.onEvent(context, "activity_diy_change");
            CountlyAgent.onEvent(context, "activity_diy_change");
            isCancelLoadingRing = false;
            startActivityForResult(new Intent(context, CuttingActivity.class), 0);//跳到在线音乐列表
        }
    };
    private View.OnClickListener mBackListener = new View.OnClickListener() {
        public void onClick(View sender) {
            showExitTips();
        }
    };
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
            int seekbar_x = mWaveformView.pixelsToMillisecs(mOffset + movePxLeft);
        }
    };
    /**
     * After zooming in, the positions are read back from the view at the new scale and the scroll
     * returns to 0. Zooming out takes the view's own offset instead.
     */
    private View.OnClickListener mZoomInListener = new View.OnClickListener() {
        public void onClick(View sender) {
            mWaveformView.zoomIn();
            mStartPos = mWaveformView.getStart();
            mEndPos = mWaveformView.getEnd();
            mMaxPos = mWaveformView.maxPos();
            mOffset = 0;
            mOffsetGoal = mOffset;
            enableZoomButtons();
            updateDisplay();
        }
    };
    private View.OnClickListener mZoomOutListener = new View.OnClickListener() {
        public void onClick(View sender) {
            mWaveformView.zoomOut();
            mStartPos = mWaveformView.getStart();
            mEndPos = mWaveformView.getEnd();
            mMaxPos = mWaveformView.maxPos();
            mOffset = mWaveformView.getOffset();
            mOffsetGoal = mOffset;
            enableZoomButtons();
            updateDisplay();
        }
    };
    /**
     * While playing, steps back 5 s but not before the start of the loaded data. mPlayStartMsec -
     * mPlayStartOffset is 0 in player time after a byte-range load, and the start in file time
     * otherwise. When stopped, it focuses the start marker.
     */
    private View.OnClickListener mRewindListener = new View.OnClickListener() {
        public void onClick(View sender) {
            if (mIsPlaying) {
                int newPos = mPlayer.getCurrentPosition() - 5000;
                if (newPos < mPlayStartMsec - mPlayStartOffset)
                    newPos = mPlayStartMsec - mPlayStartOffset;
                mPlayer.seekTo(newPos);
            } else {
                mStartMarker.requestFocus();
                markerFocus(mStartMarker);
            }
        }
    };
    /**
     * While playing, steps 5 s forward, capped at mPlayEndMsec; when stopped, it focuses the end
     * marker.
     */
    private View.OnClickListener mFfwdListener = new View.OnClickListener() {
        public void onClick(View sender) {
            if (mIsPlaying) {
                int newPos = mPlayer.getCurrentPosition() + 5000;
                if (newPos > mPlayEndMsec)
                    newPos = mPlayEndMsec;
                mPlayer.seekTo(newPos);
            } else {
                mEndMarker.requestFocus();
                markerFocus(mEndMarker);
            }
        }
    };
    /**
     * Moves a marker to the current file time (player position plus mPlayStartOffset); setting the
     * end marker also pauses.
     */
    private View.OnClickListener mMarkStartListener = new View.OnClickListener() {
        public void onClick(View sender) {
            if (mIsPlaying) {
                mStartPos = mWaveformView.millisecsToPixels(mPlayer.getCurrentPosition() + mPlayStartOffset);
                updateDisplay();
            }
        }
    };
    private View.OnClickListener mMarkEndListener = new View.OnClickListener() {
        public void onClick(View sender) {
            if (mIsPlaying) {
                mEndPos = mWaveformView.millisecsToPixels(mPlayer.getCurrentPosition() + mPlayStartOffset);
                updateDisplay();
                handlePause();
            }
        }
    };

    /**
     * Returns the printStackTrace output as a string for the log.
     */
    private String getStackTrace(Exception e) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(stream, true);
        e.printStackTrace(writer);
        return stream.toString();
    }

    /**
     * Returns the extension with its dot: /music/a.b.mp3 gives .mp3. A name without a dot makes
     * substring(-1) throw.
     */
    private String getExtensionFromFilename(String filename) {
        return filename.substring(filename.lastIndexOf('.'), filename.length());
    }

    /**
     * Reads the DATA column of the first row for the URI; an empty result gives null.
     */
    private String getFilenameFromUri(Uri uri) {
        String filename = null;
        Cursor c = ((Activity) context).managedQuery(uri, null, "", null, null);
        if (c.getCount() != 0) {
            c.moveToFirst();
            int dataIndex = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            filename = c.getString(dataIndex);
        }
        return filename;
    }

    /**
     * Receives download completion. A completed job points mFilename at the local copy, closes the
     * dialogs and loads it. A cancelled job is ignored, and any other state shows a retry alert.
     * Messages without a DownloadData go to the default handler.
     */
    public class HdlDownloadCompleted extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ResourceUtil.HANDLE_MSG_COMPLETED) {
                if (msg.obj != null && msg.obj instanceof ResourceUtil.DownloadData) {
                    try {
                        ResourceUtil.DownloadData data = (ResourceUtil.DownloadData) msg.obj;
                        if (data.outState == ResourceUtil.DownloadData.STATE_COMPLETED) {
                            isDownloading = false;
                            mFilename = data.inLocalLocation;
                            if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.getContext() != null) {
                                mProgressDialog.dismiss();
                            }
                            if (mloadCancelDialog != null && mloadCancelDialog.isShowing() && mloadCancelDialog.getWindow() != null) {
                                mloadCancelDialog.dismiss();
                            }
                            loadFromFile();
                        } else if (data.outState == ResourceUtil.DownloadData.STATE_CANCEL) {
                        } else {
                            DialogManager.showAlertDialog(context, "提示", "加载歌曲出现错误,请重试!", "确定", new DialogManager.IClickListener() {

                                @Override
                                public boolean click(Dialog dlg, View view) {
                                    return true;
                                }
                            }, null, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Runs onSave directly, without the account checks of saveCompleted.
     */
    public void onlySave() {
        onSave();
    }

    /**
     * Opens another package's made-ring screen by reflection, confirms with a toast, and closes
     * every DIY activity through DIYManager; failures are only logged.
     */
    private void runtoMyCutActivity() {
        try {
            Class<?> clazz = Class.forName("com.fenberen.ishang.util.ActivityFuncManager");
            Object clazzInstance = clazz.newInstance();
            Method method = clazz.getMethod("runToMyMade", Context.class);
            method.invoke(clazzInstance, this);
            Toast.makeText(this, "铃声发布成功！", Toast.LENGTH_SHORT).show();
            DIYManager.getInstance().exitAllActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the last saved clip through another package's UploadRingHelper, found by reflection,
     * so saveRingtone must have produced outFile first. A dynamic proxy turns the uploader's
     * callbacks into UI. uploadStart posts a new progress dialog to the main thread, and
     * loadingProcess sets its percent. uploadSucceed dismisses it and opens the made-ring screen,
     * while isUploading and uploadError dismiss it with a toast. Other callbacks are invoked on
     * the handler object.
     */
    public void loadRingToServer(String ringName) {
        String path = outFile.getAbsolutePath();
        int duration = outFile_duration;

        Log.e(TAG, "loadRingToServer ringName=" + ringName);
        Log.e(TAG, "loadRingToServer filePath=" + path);
        Log.e(TAG, "loadRingToServer duration=" + duration);
        try {
            Log.e(TAG, "loadRingToServer 0");
            Class<?> clazz = Class.forName("com.fenberen.ishang.ugc.utils.UgcUploadManager$NotifyUploadDiyRingListener");
            Log.e(TAG, "loadRingToServer 1");
            Object clazzInstance = Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if(method.getName().equals("uploadStart")){
                                Log.e(TAG, "uploadStart");
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        mProgressDialog = new FullScreenTransProgressDlg(context);
                                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        mProgressDialog.setTitle("铃声上传中...");
                                        mProgressDialog.setMax(100);
                                        mProgressDialog.setCancelable(true);
                                        mProgressDialog.show();
                                    }
                                });
                                return true;
                            }else if(method.getName().equals("uploadSucceed")){
                                Log.e(TAG, "uploadSucceed");
                                if (mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                runtoMyCutActivity();
                                return true;
                            }else if(method.getName().equals("loadingProcess")){
                                Log.e(TAG, "loadingProcess");
                                int percentCount = (Integer)args[0];
                                Log.e(TAG, "loadingProcess percentCount = "+percentCount);
                                mProgressDialog.setProgress(percentCount);
                                return true;
                            }else if(method.getName().equals("isUploading")){
                                Log.e(TAG, "isUploading");

                                if (mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                Toast.makeText(context, "上传繁忙，请稍后!", Toast.LENGTH_SHORT).show();
                                return true;
                            }else if(method.getName().equals("uploadError")){
                                Log.e(TAG, "uploadError");
                                if (mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                Toast.makeText(context, "上传失败!", Toast.LENGTH_SHORT).show();
                                return true;
                            }else{
                                return method.invoke(this, args);
                            }
                        }
                    });
            Log.e(TAG, "loadRingToServer 2");
            Class<?> utilClass = Class.forName("com.fenberen.ishang.util.UploadRingHelper");
            Log.e(TAG, "loadRingToServer 3");
            Object utilClassInstance  = utilClass.newInstance();
            Method method = utilClass.getMethod("uploadDiyRing", String.class, String.class, int.class, clazz);
            method.invoke(utilClassInstance, ringName, path, duration, clazzInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the tapped row to a ring type and sets the saved file for it. With no saved file, only
     * the analytics events are sent.
     */
    private View.OnClickListener setRingOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.layout_call) {
                ringType = RingtoneManager.TYPE_RINGTONE;
                MobclickAgent.onEvent(context, "activity_scissors_setok", mDiyCoRing.resid
                        + "来电铃声");
                CountlyAgent.onEvent(context, "activity_scissors_setok", mDiyCoRing.resid
                        + "来电铃声");
            } else if (v.getId() == R.id.layout_clock) {
                ringType = RingtoneManager.TYPE_ALARM;
                MobclickAgent.onEvent(context, "activity_scissors_setok", mDiyCoRing.resid
                        + "闹钟铃声");
                CountlyAgent.onEvent(context, "activity_scissors_setok", mDiyCoRing.resid
                        + "闹钟铃声");
            } else if (v.getId() == R.id.layout_message) {
                ringType = RingtoneManager.TYPE_NOTIFICATION;
                MobclickAgent.onEvent(context, "activity_scissors_setok", mDiyCoRing.resid
                        + "短信铃声");
                CountlyAgent.onEvent(context, "activity_scissors_setok", mDiyCoRing.resid
                        + "短信铃声");
            }
            if (outFile != null) {
                (new DiyCompletedDialogHelper()).setRingtone(context, ringType, outFile);
            }
        }
    };

    /**
     * Shares the server link of the saved clip, titled with the song name without .mp3. A tap is
     * dropped when EventHelper.isRubbish returns true for this key with the argument 700. The two
     * rows for the same service differ only in the final boolean passed to its share helper.
     */
    private View.OnClickListener shareOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!EventHelper.isRubbish(context, "RingEditActivity_share_click", 700)) {
                MobclickAgent.onEvent(context, "activity_diy_share", "小剪刀");
                CountlyAgent.onEvent(context, "activity_diy_share", "小剪刀");

                if (v.getId() == R.id.layout_wechat) {
                    MobclickAgent.onEvent(context, "activity_scissors_shared", mDiyCoRing.resid
                            + "微信");
                    CountlyAgent.onEvent(context, "activity_scissors_shared", mDiyCoRing.resid
                            + "微信");
                    WXShareUtil.shareUrl(context,
                            mMusicName.replace(".mp3", ""), mMusicName.replace(".mp3", ""), picShareUrl, shareUrl, false);
                } else if (v.getId() == R.id.layout_friends) {
                    MobclickAgent.onEvent(context, "activity_scissors_shared", mDiyCoRing.resid
                            + "微信朋友圈");
                    CountlyAgent.onEvent(context, "activity_scissors_shared", mDiyCoRing.resid
                            + "微信朋友圈");
                    WXShareUtil.shareUrl(context,
                            mMusicName.replace(".mp3", ""), mMusicName.replace(".mp3", ""), picShareUrl, shareUrl, true);
                } else if (v.getId() == R.id.layout_qq) {
                    MobclickAgent.onEvent(context, "activity_scissors_shared", mDiyCoRing.resid
                            + "QQ");
                    CountlyAgent.onEvent(context, "activity_scissors_shared", mDiyCoRing.resid
                            + "QQ");
                    new QQLogin((Activity) context, null).shareMessage(context, "铃音DIY裁剪",
                            mMusicName.replace(".mp3", ""), picShareUrl, shareUrl);

                } else if (v.getId() == R.id.layout_qzone) {
                    MobclickAgent.onEvent(context, "activity_scissors_shared", mDiyCoRing.resid
                            + "QQ空间");
                    CountlyAgent.onEvent(context, "activity_scissors_shared", mDiyCoRing.resid
                            + "QQ空间");
                    new QQLogin((Activity) context, null).shareMessageToQzone(context, "铃音DIY裁剪",
                            mMusicName.replace(".mp3", ""), picShareUrl, shareUrl);

                } else if (v.getId() == R.id.layout_weibo) {
                    // This target first shows a text dialog. Empty text falls back to a default
                    // line, and the text with the share URL appended is posted together with the
                    // image URL.
                    ShareDialog.show(context, "铃音DIY裁剪", mMusicName.replace(".mp3", ""),
                            picShareUrl, new ShareDialog.OnShareListener() {

                                @Override
                                public void onShare(String text) {

                                    String content = TextUtils.isEmpty(text) ? "分享铃音DIY裁剪" : text;
                                    MobclickAgent.onEvent(context, "activity_scissors_shared", mDiyCoRing.resid
                                            + "微博");
                                    CountlyAgent.onEvent(context, "activity_scissors_shared", mDiyCoRing.resid
                                            + "微博");
                                    SinaWeiboV2.toShare(context, content + shareUrl, picShareUrl);
                                }

                                @Override
                                public void onDismiss() {

                                }
                            });
                } else if (v.getId() == R.id.layout_yixin) {
                    MobclickAgent.onEvent(context, "activity_scissors_shared", mDiyCoRing.resid
                            + "易信");
                    CountlyAgent.onEvent(context, "activity_scissors_shared", mDiyCoRing.resid
                            + "易信");
                    YXShareUtil.shareUrl(context, mMusicName.replace(".mp3", ""), mMusicName.replace(".mp3", ""), picShareUrl, shareUrl, false);
                } else if (v.getId() == R.id.layout_yixin_friends) {
                    MobclickAgent.onEvent(context, "activity_scissors_shared", mDiyCoRing.resid
                            + "易信朋友圈");
                    CountlyAgent.onEvent(context, "activity_scissors_shared", mDiyCoRing.resid
                            + "易信朋友圈");
                    YXShareUtil.shareUrl(context, mMusicName.replace(".mp3", ""), mMusicName.replace(".mp3", ""), picShareUrl, shareUrl, true);
                }
            }
        }
    };

}
