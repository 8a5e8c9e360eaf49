/*
 * Records a voice take over an optional downloaded background track, plays it back, and saves and
 * uploads it as a ringtone. A picked background arrives through onActivityResult, is downloaded by
 * loadFromNetwork, and HdlDownloadCompleted hands the local copy to loadFromFile, which prepares
 * the MediaPlayer and waveform on background threads and ends in reStart. Holding the record
 * button fires LongPressedThread, which starts the background through playMusic, the MP3 encoder
 * and a 48-second countdown; releasing, or the countdown ending, calls stop, which takes the
 * output path into filePath. Saving goes through account checks in onClick to save(), whose upload
 * result comes back on uploadHandler. The flags isStart, isLocal, isChanged, isPlayMusic,
 * recording and canComfirm are shared by these paths and decide which branch each one takes.
 */
package com.telmerex.imusic.controller.diy.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.BackgoundOnlineActivity;
import com.telmerex.imusic.controller.diy.DIYMainActivity;
import com.telmerex.imusic.controller.diy.DIYManager;
import com.telmerex.imusic.controller.diy.crdiy_0.FullScreenTransProgressDlg;
import com.telmerex.imusic.controller.diy.crdiy_0.SeekTest;
import com.telmerex.imusic.controller.diy.crdiy_0.util.DIYSetManager;
import com.telmerex.imusic.controller.diy.crdiy_0.util.ResourceUtil;
import com.telmerex.imusic.controller.diy.crdiy_0.util.ResourceUtil.DownloadData;
import com.telmerex.imusic.controller.diy.db.DIYCoRing;
import com.telmerex.imusic.controller.diy.db.DIYCoRingTable;
import com.telmerex.imusic.controller.diy.db.IMusicDataBase;
import com.telmerex.imusic.controller.diy.soundfile.CheapSoundFile;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.controller.diy.utils.MD5Util;
import com.telmerex.imusic.controller.diy.utils.UserInfoManager;
import com.telmerex.net.imusic.CmdCrDiyBackgoundMusicList;
import com.telmerex.net.imusic.CmdCrDiyRecordUploadSave;
import com.telmerex.net.imusic.element.BackgroundMusic;
import com.telmerex.net.imusic.element.BackgroundMusicAndType;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Hosted as a Fragment, so mContext is the host Activity and is cast to Activity for window
 * metrics, preferences and finish(); touch on the record button and clicks on every other control
 * are routed to this class.
 */
public class RecordMainActivity extends Fragment implements
		View.OnClickListener, View.OnTouchListener {

    /**
     * Call-state codes this class defines itself; MyPhoneListener maps the platform's
     * TelephonyManager states onto them and stores them through SqliteUtil.
     */
    public static final int CALL_TYPE_IDEL =0;
    public static final int CALL_TYPE_CALLING =1;
    public static final int CALL_TYPE_RING =2;

    /**
     * Started when a take begins, either in LongPressedThread or in playMusic once the background
     * starts. Stopped only in stop(false), after which Settings.filePath names the encoded file.
     */
    private Mp3EncodeClient mp3EncodeClient = new Mp3EncodeClient();
    private View mView;
    /**
     * Set by playMusic and cleared by stopMusic; stopMusic pauses mMediaPlayer only while this is
     * true, and LongPressedThread uses it to tell whether a background is already playing.
     */
    private boolean isPlayMusic = false;
    private MediaPlayer mMediaPlayer = null;
	 /**
	  * Label shown in textview_selected once a background has loaded; replaced by the name
	  * returned from the picker.
	  */
	 private String playName = "未命名";
	 /**
	  * Holds the remote URL of the chosen background until HdlDownloadCompleted swaps in the local
	  * downloaded path. It is static, so onCreateView and onDestroy reset it to empty. Empty or
	  * null means no background.
	  */
	 public static String  playUrl;
     /**
      * Read once by initData: when true and no samples are loaded yet, the sample list is fetched
      * and the flag is reset to false.
      */
     public static boolean pagerSelected=false;
	/**
	 * Path of the latest unsaved take, copied from Settings.filePath in stop(false). It is emptied
	 * by reStart, and deleteFile removes the file it names, so a take not saved is discarded.
	 */
	private String filePath = "";
	/**
	 * Path the take was renamed to by save(); playLocalMusic falls back to it once filePath no
	 * longer names a file.
	 */
	private String savePath = "";
	private boolean isSave = false;
	/**
	 * True from the start of a long press until stop(); playMusic starts the encoder only while it
	 * is true.
	 */
	private boolean isStart = false;
	/**
	 * When false and the take is not local, playMusic restarts the already prepared player from 0.
	 * When true it takes the reload branch. reStart sets it true and stopMusic sets it false.
	 */
	private boolean isChanged = false;
	/**
	 * True while the user's own take is playing back rather than being recorded; it picks the
	 * branch inside stop().
	 */
	public boolean isLocal = false;
    /**
     * Keeps the last call state between MyPhoneListener callbacks so that transitions can be
     * detected.
     */
    private SqliteUtil sqlUtil = null;
	private LinearLayout layout_select_music, layout_textdesc;
	private RadioGroup radiogroup;
	private RadioButton radiobutton1, radiobutton2, radiobutton3;
	private Animation operatingAnim;
	private Context mContext;
	private ImageView imageview_refresh;
	private TextView textview_count,BtnAddBg,tvModify,
 textview_symbol;
    private View layoutCount;
	private TextView textview_completed;
	private TextView textview_selected;
	private TextView textview_saidDesc;
	private TextView textview_saidTitle,loadingText;
	private TextView textview_hit;
	private Chronometer chronometer;
	/**
	 * Counts countdown ticks for logging; it is reset to 0 whenever the counter is shown again.
	 */
	private int timeCount = 0;
	private CountDownTimer timer;
	private AudioManager mAm;
	private Button imageview_restart, button_play, button_stop,imageview_finish;
	private View setRingLayout,loadingView;
    private ImageView imageview_left, imageview_right,imageview_diy_back,button_record_stop,
            setringimagview,button_record;
	private AnimationDrawable animation_left, animation_right;
	private RecordWaveformView mWaveformView;
	/**
	 * Waveform scroll state in pixels: mMaxPos is the waveform's full width, mWidth the visible
	 * width, mOffset the current scroll and mOffsetGoal the scroll that updateDisplay eases
	 * toward.
	 */
	private int mMaxPos;
	private int mWidth;
	private int mOffset;
	private int mOffsetGoal;
    /**
     * Result of SeekTest, written from a loader thread; it stays false until the test completes,
     * so playMusic and onPlay do not reload before then.
     */
    private boolean mCanSeekAccurately;
    /**
     * Created on the main thread in loadFromFile so that the loader threads can post waveform
     * updates back to the UI.
     */
    private Handler mHandler;
	/**
	 * Saving is allowed only while this is true. stop() sets it; reStart and every start of a take
	 * clear it.
	 */
	private boolean canComfirm = false;
	private FullScreenTransProgressDlg mProgressDialog;
    /**
     * mLoadingLastUpdateTime throttles progress updates, and mLoadingKeepGoing is cleared by
     * cancelling the dialog. The cleared flag is returned to CheapSoundFile to abort parsing and
     * also skips finishOpeningSoundFile.
     */
    private long mLoadingLastUpdateTime;
    private long mLoadingStartTime;
    private boolean mLoadingKeepGoing;
    private CheapSoundFile mSoundFile;
    private File mFile;
    private String fileReName;
    private String resId;
	 /**
	  * True while the encoder is running; onClick uses it to choose the message shown when saving
	  * is refused.
	  */
	 private boolean  recording=false;
    private LinearInterpolator lin;
    private MyPhoneListener phoneListener;
	private Handler timeHandler,playHandler,uploadHandler,backgoundHandler,dubHandler;
	/**
	 * currentState is the state just reported; oldState is the one read back from SqliteUtil
	 * before the update.
	 */
	private int currentState = CALL_TYPE_IDEL;
	private int oldState = CALL_TYPE_IDEL;
    /**
     * Set-ring toggle flipped by setring_layout. It is passed to DIYUserToOpen and must be true
     * for uploadHandler to apply the custom config.
     */
    private boolean isSetring=true;
    private boolean isDownloading;
	/**
	 * Handle of the running background download; the polling thread reads its sizes and state, and
	 * the back-key dialog clears keepDownloading to stop it.
	 */
	private ResourceUtil.DownloadData mDownloadData;
    /**
     * Sample texts fetched through dubHandler; randomOneDesc picks one to show as a reading
     * prompt.
     */
    private  List<ResBase> baselist;
    private  List<ResBase> reflist;
    private RelativeLayout title_ll;

	/**
	 * Holds the arguments that onActivityResult passes to DIYSetManager.CrDIYIsOpenforSet when
	 * request code 1 returns RESULT_OK.
	 */
	class uploadClass {
		public String md5;
		public String ringName;
		public int startPos;
		public int fileSize;
		public String uploadFile;
		public String path;
		public String uploadFilePath;
	}

	private uploadClass uploadclass;

	/**
	 * A transient loss, a duckable loss and a permanent loss of audio focus all call stopToAll,
	 * which ends a running take or playback; regaining focus only logs.
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
				System.out.println(">>>>>focusChange=====1");
				stopToAll();
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				System.out.println(">>>>>focusChange=====2");
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				System.out.println(">>>>>focusChange=====3");
				stopToAll();
			}
		}
	};

    /**
     * The steps run in a fixed order: mView and mContext must exist before initSDCard and
     * initView, and initHandler must create dubHandler before initData may use it. mAm is fetched
     * before requestAudioFocus needs it.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.diy_record_main, null);
		mContext =getActivity();
        initSDCard();
		initView();
		initHandler();
		initData();
		mAm = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		requestAudioFocus();

        // 监听电话
        TelephonyManager tpManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // A listener left from an earlier view is unregistered before a new one is registered, so
        // a recreated view does not get each call-state change twice.
        if (phoneListener != null) {
            tpManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneListener = new MyPhoneListener();
        tpManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        // sql电话状态
        sqlUtil = new SqliteUtil(mContext);

        // playUrl is static, so it is cleared here to keep an earlier instance's background from
        // counting as chosen.
        playUrl="";
        filePath="";
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenberen.diy.isCRUser");
         // Paired with unregisterReceiver in onDestroy; both run on the same mContext.
         mContext.registerReceiver(receiver, filter);
		return mView;
	}

	/**
	 * Request code 0 is the background picker started from onClick, and code 1 is the set-ring
	 * flow, which uses uploadclass. Any other code is only passed to super.
	 */
	@SuppressLint("ResourceAsColor")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				// Extras are read under the keys MSG_NAME and MSG_URL; a RESULT_OK without extras
				// would fail on getExtras().
				playName = data.getExtras().getString(MSG_NAME);
                playUrl = data.getExtras().getString(MSG_URL);
                // Starts the download of the new background, then returns early so the request
                // code 1 check and the second super call are skipped.
                loadFromNetwork();
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		}

		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
					// The loading overlay stays up until the handler below gets a reply, and the
					// handler hides it before looking at the result.
					loadingView.setVisibility(View.VISIBLE);
					DIYSetManager.CrDIYIsOpenforSet(mContext, uploadclass.md5,
							uploadclass.ringName,
							uploadclass.startPos,
							uploadclass.fileSize,
							uploadclass.uploadFile,
							uploadclass.uploadFilePath,
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									loadingView.setVisibility(View.GONE);
									// what 1 carries a HashMap with uploadFilePath, uploadStatus,
									// configStatus and resInfo; what 2 carries an error text.
									// Other codes only hide the overlay.
									switch (msg.what) {
									case 1:

                                            @SuppressWarnings("unchecked")
											HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
                                        ContentValues cv = new ContentValues();
                                        // The server's upload path is stored as wavLoc on the row
                                        // whose name is ringName plus ".mp3", which is the name
                                        // save() gave the row.
                                        cv.put("wavLoc", data.get("uploadFilePath").toString());
                                        DIYCoRingTable.update(
                                                new IMusicDataBase(
                                                        mContext).getReadableDatabase(), cv,
                                                "name=?",
                                                new String[] { uploadclass.ringName
                                                        + ".mp3" });
                                        String uploadStatus = data.get("uploadStatus")
                                                .toString();
                                        String configStatus = data.get("configStatus")
                                                .toString();
                                        String resInfo = data.get("resInfo").toString();
                                        // Every branch shows the server's resInfo text in an alert
                                        // with a single confirm button.
                                        if ("1".equals(uploadStatus)) {
                                            if ("1".equals(configStatus)) {
                                                DialogManager.showAlertDialog(mContext,
                                                        "提示", resInfo,
                                                        "确定", null, null, null);
                                            } else {
                                                DialogManager.showAlertDialog(mContext,
                                                        "提示",
                                                        resInfo,
                                                        "确定", null, null, null);
                                            }
                                        } else {
                                            DialogManager.showAlertDialog(mContext,
                                                    "提示", resInfo,
                                                    "确定", null, null, null);
                                        }

                                        break;
                                      case 2:
                                          DialogManager.showAlertDialog(mContext, "提示", msg.obj.toString(), "确定",
                                                  null, null, null);
										break;
									}
								}
							});
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * stopToAll runs first so that the encoder and the timer stop. deleteFile then discards any
	 * unsaved take, and the player, phone listener, audio focus, static URL and receiver are
	 * released in turn.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

            stopToAll();
		deleteFile();
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            if (phoneListener != null) {
                ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }

            mAm.abandonAudioFocus(afChangeListener);
        playUrl="";
        filePath="";
         mContext.unregisterReceiver(receiver);
        System.out.println(">>>>>>Destroy：");
	}

    /**
     * mkdir creates only the last level of the recording path, so its parent must already exist;
     * when storage is not mounted, the path is only logged.
     */
    protected void initSDCard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File yzsPath = new File(Settings.getRecordingPath(mContext));
            if (!yzsPath.isDirectory()) {
                yzsPath.mkdir();
            }
        } else {
            Log.d("imusic","sdcard no found!");
        }
    }

	protected void initView() {
		imageview_refresh = (ImageView) mView.findViewById(R.id.said_refresh);
		imageview_restart = (Button) mView.findViewById(R.id.imageview_restart);
		imageview_finish = (Button) mView.findViewById(R.id.save);
		BtnAddBg = (TextView) mView.findViewById(R.id.add_bg_music);
        BtnAddBg.setOnClickListener(this);
        tvModify = (TextView) mView.findViewById(R.id.tv_modify);
        title_ll = (RelativeLayout) mView.findViewById(R.id.title_ll);
		radiogroup = (RadioGroup) mView.findViewById(R.id.radiogroup);
		radiobutton1 = (RadioButton) mView.findViewById(R.id.radiobutton1);
		radiobutton2 = (RadioButton) mView.findViewById(R.id.radiobutton2);
		radiobutton3 = (RadioButton) mView.findViewById(R.id.radiobutton3);
		operatingAnim = AnimationUtils.loadAnimation(mContext,R.anim.diy_rotate);
        lin = new LinearInterpolator();
		imageview_diy_back = (ImageView) mView.findViewById(R.id.imageview_diy_back);
		chronometer = (Chronometer) mView.findViewById(R.id.chronometer);
        layoutCount = mView.findViewById(R.id.layout_count);
		textview_count = (TextView) mView.findViewById(R.id.textview_count);
		textview_symbol = (TextView) mView.findViewById(R.id.textview_symbol);
		textview_completed = (TextView) mView.findViewById(R.id.textview_completed);
		textview_selected = (TextView) mView.findViewById(R.id.textview_selected);
		textview_saidDesc = (TextView) mView.findViewById(R.id.textview_saidDesc);
		textview_saidTitle = (TextView) mView.findViewById(R.id.textview_saidTitle);
		layout_select_music = (LinearLayout) mView.findViewById(R.id.layout_select_music);
        // Hidden until loadFromFile shows it with the loaded background's name.
        layout_select_music.setVisibility(View.INVISIBLE);
        layout_textdesc = (LinearLayout) mView.findViewById(R.id.layout_textdesc);
        button_record = (ImageView) mView.findViewById(R.id.button_record);
		imageview_left = (ImageView) mView.findViewById(R.id.imageview_left);
		imageview_right = (ImageView) mView.findViewById(R.id.imageview_right);
        imageview_left.setBackgroundResource(R.drawable.diy_voice_left1);
        imageview_right.setBackgroundResource(R.drawable.diy_voice_right1);
        button_stop = (Button) mView.findViewById(R.id.button_stop);
        button_play = (Button) mView.findViewById(R.id.button_play);
		button_record_stop = (ImageView) mView.findViewById(R.id.button_stop_record);
		loadingView = mView.findViewById(R.id.loading_layout);
		loadingText = (TextView) mView.findViewById(R.id.loading_progress_txt);
		setringimagview=(ImageView) mView.findViewById(R.id.setring_imageview);
		setRingLayout=mView.findViewById(R.id.setring_layout);
		imageview_restart.setOnClickListener(this);
		imageview_finish.setOnClickListener(this);
		imageview_refresh.setOnClickListener(this);
		imageview_diy_back.setOnClickListener(this);
		layout_select_music.setOnClickListener(this);
		// The record button takes raw touches instead of clicks so onTouch can tell a
		// press-and-hold from a tap.
		button_record.setOnTouchListener(this);
        button_play.setOnClickListener(this);
		button_stop.setOnClickListener(this);
		textview_completed.setOnClickListener(this);
		setRingLayout.setOnClickListener(this);
		radiobutton1.setOnClickListener(this);
		radiobutton2.setOnClickListener(this);
		radiobutton3.setOnClickListener(this);

		// Counts down 48200 ms in 1000 ms ticks. A tick with about 48200 left shows 48200/1000 =
		// 48, and one with 9300 left shows "09". Under 2000 it shows "01" and posts timeHandler
		// one second later to show "00". onFinish ends the take through stop(false).
		timer = new CountDownTimer(48200, 1000) {
			public void onTick(long millisUntilFinished) {
                if (millisUntilFinished < 2000) {
                    textview_count.setText("01");
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Message.obtain(timeHandler, 1).sendToTarget();
                        }
                    }, 1000);
                } else {
                    if (millisUntilFinished / 1000 < 10) {
                        textview_count.setText("0"
                                + millisUntilFinished / 1000);
                    } else {
                        textview_count.setText(""
                                + millisUntilFinished / 1000);
                    }
                }
				Log.e("CountDown", "" + millisUntilFinished);
				timeCount += 1;
				System.out.println("-----timeCount:" + timeCount);
			}

			public void onFinish() {
				stop(false);
			}
		};

		mWaveformView = (RecordWaveformView) mView.findViewById(R.id.waveform);
        // Only the draw callback of this listener does any work; it is what keeps the waveform
        // scrolling during playback.
        mWaveformView.setListener(listener);

	    // mMaxPos stays 0 until a sound file is loaded, so any offset goal clamps to 0 before
	    // then.
	    mMaxPos = 0;

        // The two buttons take a red or a green background depending on whether
        // DIYMainActivity.mTheme is 0.
        if(DIYMainActivity.mTheme ==0){
            BtnAddBg.setBackgroundResource(R.drawable.diy_cut_music_red);
            tvModify.setBackgroundResource(R.drawable.diy_cut_music_red);
        }else{
            BtnAddBg.setBackgroundResource(R.drawable.diy_cut_music_green);
            tvModify.setBackgroundResource(R.drawable.diy_cut_music_green);
        }
    }



    /**
     * All handlers are created here on the main thread, so messages sent from worker threads or
     * network callbacks are handled on the UI thread.
     */
    @SuppressLint("HandlerLeak")
	private void initHandler() {
		// playMusic sends an empty message here once playback or recording has started, which
		// hides the loading overlay.
		playHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				 System.out.println("---------closePregress");
				loadingView.setVisibility(View.GONE);
				super.handleMessage(msg);
			}
		};
		timeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				textview_count.setText("00");
				super.handleMessage(msg);
			}
		};
        // what 0 carries the sample list from getDubbingList; it replaces baselist and a random
        // sample is shown at once.
        dubHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0){
                    baselist = (List<ResBase>) msg.obj;
                    randomOneDesc();

                }
                super.handleMessage(msg);
            }
        };
		// The overlay is hidden for any result. On what 0, a null obj gives the local-save toast
		// and otherwise the server's resInfo is shown; the save button is then hidden.
		uploadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
                loadingView.setVisibility(View.GONE);
                if (msg.what == 0) {
                    CmdCrDiyRecordUploadSave cmd = (CmdCrDiyRecordUploadSave) msg.obj;
                    AppUtils.showToast(mContext, msg.obj != null ? ((CmdCrDiyRecordUploadSave) msg.obj).response.resInfo
                            .toString() : "本地录音文件保存成功");
                    imageview_finish.setVisibility(View.INVISIBLE);
                    // The custom config is applied only when the user is a DIY user, the set-ring
                    // toggle is on and a server response exists; its reply text, if any, is only
                    // shown as a toast.
                    if (CrDIYCutManager.isDiyUser && isSetring && cmd != null) {
                        DIYManager.getInstance().setDiyCustomConfig(mContext, Long.valueOf(cmd.response.diyId), 1, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.obj != null) {
                                    AppUtils.showToast(mContext, msg.obj.toString());
                                }
                                if (msg.what == 0) {

                                }
                                super.handleMessage(msg);
                            }
                        });
                    }
                    // Only in the "com.fenberen.ishang" package: the host activity is closed and the
                    // user's DIY list is opened instead.
                    if ("com.fenberen.ishang".equals(mContext.getPackageName())) {
                        ((Activity) mContext).finish();
                        Intent intent = new Intent();
                        intent.setClassName(mContext, "com.fenberen.ishang.mine.diy.MineDiyActivity");
                        startActivity(intent);
                    }
                } else {
                    // Any what other than 0 expects a message object, whose text is shown as a
                    // toast.
                    AppUtils.showToast(mContext, msg.obj.toString());
                }
				super.handleMessage(msg);
			}
		};
		// what 0 with a background-list response takes the first track of the first category as
		// the background and downloads it; every other message is ignored.
		backgoundHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (msg.obj instanceof CmdCrDiyBackgoundMusicList) {
						CmdCrDiyBackgoundMusicList cmd = (CmdCrDiyBackgoundMusicList) msg.obj;
						List<BackgroundMusicAndType> list = cmd.response.backgroundMusicAndTypes;
						if (list != null && list.size() > 0) {
							List<BackgroundMusic> musicList = list.get(0).backgroundMusics;
							if (musicList != null && musicList.size() > 0) {
								BackgroundMusic music = musicList.get(0);
								playName = music.bgMusicName;
                                playUrl = music.bgMusicUrl;
                                loadFromNetwork();
							}
						}
					}
					break;
				default:
					break;
				}

			}
		};
	}
    /**
     * Extra keys under which the background picker returns the track name and URL, read in
     * onActivityResult.
     */
    protected static final String MSG_NAME = "MSG_NAME";

    protected static final String MSG_URL = "MSG_URL";
    /**
     * Expects playUrl to be a local file path by now. It starts two threads at once: one runs
     * SeekTest and prepares a new MediaPlayer, the other parses the file into mSoundFile for the
     * waveform. mMediaPlayer can therefore still be the old player, or null, for a while after the
     * waveform appears.
     */
    private void loadFromFile() {
            textview_selected.setText(playName);
            BtnAddBg.setVisibility(View.GONE);
            layout_select_music.setVisibility(View.VISIBLE);
        // The set-ring toggle is shown only to DIY users; the broadcast receiver repeats this
        // check when that status changes.
        if (CrDIYCutManager.isDiyUser) {
            setRingLayout.setVisibility(View.VISIBLE);
        } else {
            setRingLayout.setVisibility(View.INVISIBLE);
        }

    mFile = new File(playUrl);
        System.out.println("playurl="+ playUrl);
        // Get the screen/view metrics.
        WindowManager windowManager =
                ((Activity)mContext).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Starts from the display width; waveformDraw replaces it with the view's measured width
        // on each draw.
        mWidth = display.getWidth();

        final CheapSoundFile.ProgressListener listener =
                new CheapSoundFile.ProgressListener() {
                    // Updates the dialog at most once per 100 ms. With a max of 100, a fraction of
                    // 0.37 sets progress 37. Returning false after a cancel tells CheapSoundFile
                    // to stop parsing.
                    public boolean reportProgress(double fractionComplete) {
                        long now = System.currentTimeMillis();
                        if (now - mLoadingLastUpdateTime > 100) {
                            mProgressDialog.setProgress(
                                    (int)(mProgressDialog.getMax() *
                                            fractionComplete));
                            mLoadingLastUpdateTime = now;
                        }
                        return mLoadingKeepGoing;
                    }
                };

        mLoadingStartTime = System.currentTimeMillis();
        mLoadingLastUpdateTime = System.currentTimeMillis();
        mLoadingKeepGoing = true;
        mProgressDialog = new FullScreenTransProgressDlg(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        mLoadingKeepGoing = false;
                    }
                }
        );
        // The progress dialog is given the system-alert window type only when DialogManager
        // reports that this context needs it.
        if (DialogManager.isSetSystemWindowAttribute(mContext)) {
            mProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        mProgressDialog.show();

        // Run the test asynchronously, in a thread which
        // modifies the UI when it's done.
        mCanSeekAccurately = false;
        mHandler = new Handler();

        new Thread() {
            public void run() {
                mCanSeekAccurately = SeekTest.CanSeekAccurately(mContext,(((Activity)mContext).getPreferences(Context.MODE_PRIVATE)));

                // Now that we know whether we can do accurate seeks,
                // load the media file.
                System.out.println("Seek test done, creating media player.");
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(mFile.getAbsolutePath());
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.prepare();
                    // The new player is published before the old one is released, so mMediaPlayer
                    // never points at a released player; if prepare throws, the new player is
                    // released and mMediaPlayer is left as it was.
                    MediaPlayer oldPlayer = mMediaPlayer;
                    mMediaPlayer = player;
                    if (oldPlayer != null) {
                        oldPlayer.release();
                    }
                } catch (java.io.IOException e) {
                    player.release();
                    e.printStackTrace();
                }
            }
        }.start();

        // Load the sound file in a background thread
        new Thread() {
            public void run() {
                try {
                    mSoundFile = CheapSoundFile.create(
                            mFile.getAbsolutePath(),
                            listener);

                    // A null result means the format is not supported. The message is built from
                    // the file extension: "clip" gives no_extension_error, and "a.xyz" gives
                    // bad_extension_error followed by " xyz". The message is only logged.
                    if (mSoundFile == null) {
                        mProgressDialog.dismiss();
                        String name = mFile.getName().toLowerCase();
                        String[] components = name.split("\\.");
                        String err;
                        if (components.length < 2) {
                            err = getResources().getString(
                                    R.string.no_extension_error);
                        } else {
                            err = getResources().getString(
                                    R.string.bad_extension_error) +
                                    " " + components[components.length - 1];
                        }
                        final String finalErr = err;
                        Log.i("UnsupportedExtension", finalErr);
                        return;
                    }
                    // Waveform work must run on the UI thread, so it is posted through mHandler;
                    // heights are recomputed with the screen density before updateDisplay.
                    Runnable runnable = new Runnable() {
                        public void run() {
                            DisplayMetrics metrics = new DisplayMetrics();
                            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            if (mSoundFile != null) {
                                mWaveformView.setSoundFile(mSoundFile);
                                mWaveformView.recomputeHeights(metrics.density);
                                mMaxPos = mWaveformView.maxPos();
                            }
                            mWaveformView.setZoomLevel(mWaveformView.getZoomLevel());
                            Log.e("crdiy", "mDensity:" + metrics.density);
                            mWaveformView.recomputeHeights(metrics.density);
                            updateDisplay();
                        }
                    };
                    mHandler.post(runnable);
                } catch (Exception e) {
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                    return;
                }
                // The dialog closes after a successful parse, and finishOpeningSoundFile runs only
                // if the user did not cancel loading.
                mProgressDialog.dismiss();
                if (mLoadingKeepGoing) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            finishOpeningSoundFile();
                        }
                    };
                    mHandler.post(runnable);
                }
            }
        }.start();
    }

    /**
     * Binds the parsed file to the waveform, zooms in one step, resets the scroll to the start,
     * and ends with reStart, leaving the record controls idle with the new background in place.
     */
    private void finishOpeningSoundFile() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mWaveformView.setSoundFile(mSoundFile);
        mWaveformView.recomputeHeights(metrics.density);
        mMaxPos = mWaveformView.maxPos();
        mOffset = 0;
        mOffsetGoal = 0;

        mWaveformView.zoomIn();
        mMaxPos = mWaveformView.maxPos();
        mOffset = 0;
        mOffsetGoal = mOffset;
        updateDisplay();

        reStart();
    }

    /**
     * Clamps the goal so the right half of the view never runs past the waveform's end. With
     * mMaxPos 1000 and mWidth 720, 800 becomes 1000-360 = 640 and -50 becomes 0. A waveform
     * shorter than half the view first gives a negative goal, which then clamps to 0.
     */
    private void setOffsetGoalNoUpdate(int offset) {
        mOffsetGoal = offset;
        if (mOffsetGoal + mWidth/2 > mMaxPos)
            mOffsetGoal = mMaxPos - mWidth/2;
        if (mOffsetGoal < 0)
            mOffsetGoal = 0;
    }

    /**
     * While playing, it centres the goal on the playhead and then moves mOffset one tenth of the
     * way per call. A gap of 250 moves 25, a gap of 7 moves 1, and -35 moves -3 because integer
     * division truncates toward zero. Each call is one step; repeated redraws through waveformDraw
     * make the scroll glide.
     */
    private synchronized void updateDisplay() {

         if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            int now = mMediaPlayer.getCurrentPosition();
            int frames = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(frames);
            setOffsetGoalNoUpdate(frames - mWidth / 2);
        }

        int offsetDelta = mOffsetGoal - mOffset;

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
        mWaveformView.setParameters(mOffset,  0);
        mWaveformView.invalidate();
        System.out.println(">>>>>>>>>>>>>>>>>>>>>mOffset="+mOffset);


    }

    /**
     * Toggles between pause and playing the loaded background from frame 0 to the frame at
     * mMaxPos. Only when accurate seeking is known and both byte offsets are valid does it reload
     * the player with that byte range of the file, falling back to the whole file if that throws.
     * Without a player it does nothing.
     */
    private synchronized void onPlay() {
        if (mMediaPlayer == null) {
            // Not initialized yet
            return;
        }

        if (mMediaPlayer.isPlaying()) {
            handlePause();
        } else {
            requestAudioFocus();

            try {
                // The end frame comes from the waveform's pixel width: pixels to milliseconds,
                // times 0.001 to seconds, then to frames.
                int startFrame = mWaveformView.secondsToFrames(0.0);
                int endFrame = mWaveformView.secondsToFrames(
                        mWaveformView.pixelsToMillisecs(mMaxPos) * 0.001);

                int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
                int endByte = mSoundFile.getSeekableFrameOffset(endFrame);

                if (mCanSeekAccurately && startByte >= 0 && endByte >= 0) {
                    try {
                        mMediaPlayer.reset();
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        FileInputStream subsetInputStream = new FileInputStream(
                                mFile.getAbsolutePath());
                        mMediaPlayer.setDataSource(
                                subsetInputStream.getFD(),
                                startByte,
                                endByte - startByte);
                        mMediaPlayer.prepare();
                    } catch (Exception e1) {
                        System.out.println("Exception trying to play file subset");
                        mMediaPlayer.reset();
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mMediaPlayer.setDataSource(mFile.getAbsolutePath());
                        mMediaPlayer.prepare();
                    }
                }

                // When playback ends, audio focus is released and the playback marker is cleared
                // through handlePause.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    synchronized public void onCompletion(MediaPlayer mp) {
                        mAm.abandonAudioFocus(afChangeListener);
                        handlePause();
                    }
                });

                mMediaPlayer.start();

                updateDisplay();
            }catch (Exception e1) {
                e1.printStackTrace();
            }


        }
    }

    /**
     * Pauses only a playing player, and always resets the waveform's playback marker with -1.
     */
    private synchronized void handlePause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        mWaveformView.setPlayback(-1);
    }

    private RecordWaveformView.WaveformListener listener = new RecordWaveformView.WaveformListener() {
        public void waveformTouchStart(float x) {
        }

        public void waveformTouchMove(float x) {
        }

        public void waveformTouchEnd() {
        }

        public void waveformFling(float x) {
        }

        public void waveformDraw() {
            // The measured width replaces the display width used by setOffsetGoalNoUpdate, and
            // each draw during playback triggers the next scroll step.
            mWidth = mWaveformView.getMeasuredWidth();
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                updateDisplay();
            }
        }
    };

	/**
	 * One random index selects both the description and the title, so the two always belong to the
	 * same sample; an empty or missing list leaves the texts unchanged.
	 */
	private void randomOneDesc() {
		if (baselist != null && baselist.size() > 0) {
			Random rand = new Random();
			int n = baselist.size();
			int randInt = rand.nextInt(n);
			textview_saidDesc.setText(baselist.get(randInt).resDesc);
			textview_saidTitle.setText("示例："+baselist.get(randInt).resName);
		}

	}

    /**
     * Press detection state: mCurrentClickTime is when the finger went down, LONG_PRESS_TIME is
     * the 500 ms hold that starts a take, CLICK_SPACING_TIME is the 30 ms delay before a tap
     * resets mClickCount, and mBaseHandler runs both runnables on the main thread.
     */
    private long mCurrentClickTime;
    private int mClickCount = 0;
    private static final long LONG_PRESS_TIME = 500;
    private static final long CLICK_SPACING_TIME = 30;
    private LongPressedThread mLongPressedThread;
    AnimationDrawable animation_left_tmp,animation_right_tmp;
    private ClickPressedThread mPrevClickThread;
    private Handler mBaseHandler = new Handler();
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentClickTime = Calendar.getInstance().getTimeInMillis();
                mClickCount++;
                if (mPrevClickThread != null) {
                    mBaseHandler.removeCallbacks(mPrevClickThread);
                }
                mLongPressedThread = new LongPressedThread();
                mBaseHandler.postDelayed(mLongPressedThread,LONG_PRESS_TIME);

                break;
            case MotionEvent.ACTION_UP:
                if (Calendar.getInstance().getTimeInMillis() - mCurrentClickTime <= LONG_PRESS_TIME) {
                    mBaseHandler.removeCallbacks(mLongPressedThread);
                    mPrevClickThread = new ClickPressedThread();
                    mBaseHandler.postDelayed(mPrevClickThread,CLICK_SPACING_TIME);
                } else {
                    // The animations exist only after LongPressedThread has run at least once, so
                    // a long release before any take has started stops nothing.
                    if (animation_left_tmp!= null && animation_right_tmp!= null) {
                        animation_left_tmp.stop();
                        animation_right_tmp.stop();
                        stop(isLocal);
                    }

                }
                // The counter reads 48 from setControl until the tick at about 47200 ms left shows
                // 47. A release in that first second therefore also stops the music and calls
                // reStart, discarding the short take, and this check also runs for a tap while the
                // counter reads 48.
                if (textview_count.getText().toString().equals("48")) {
                    stopMusic();
                    if( mLongPressedThread != null ) {
                        mBaseHandler.removeCallbacks(mLongPressedThread);

                        reStart();
                       
                        isChanged=false;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * The dubbing list is fetched only once, when pagerSelected is set and no list is loaded;
     * otherwise a sample is picked from the list already held. Exceptions are only printed.
     */
    public void initData() {
         try {
        if (pagerSelected && baselist==null ) {
            pagerSelected = false;
            long catalogId = 63827683;
            DIYManager.getInstance().getDubbingList(mContext, catalogId, dubHandler);
                 } else {
            randomOneDesc();
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A Runnable posted to mBaseHandler, not a thread; it runs 30 ms after a short tap and only
     * resets the tap count.
     */
    public class ClickPressedThread implements Runnable{
        public void run() {
            mClickCount = 0;
        }
    }

    /**
     * Runs on the main thread 500 ms into a hold. With a background and music not yet playing,
     * playMusic starts it on a new thread and that call starts the encoder. With a previous take
     * but no background, the encoder starts directly. With neither a take nor a background, only a
     * toast asking for one is shown. If music is already playing, recording joins it.
     */
    public class LongPressedThread implements Runnable {
        public void run() {
            mClickCount = 0;
            MobclickAgent.onEvent(mContext, "activity_diy_record_start");
            imageview_left.setBackgroundResource(R.anim.anim_voice_left);
            imageview_right.setBackgroundResource(R.anim.anim_voice_right);
            animation_left = (AnimationDrawable) imageview_left.getBackground();
            animation_right = (AnimationDrawable) imageview_right.getBackground();
            animation_left.setOneShot(false);
            animation_right.setOneShot(false);
            animation_left.start();
            animation_right.start();
            mView.findViewById(R.id.record_tips).setVisibility(View.GONE);
            animation_left_tmp = animation_left;
            animation_right_tmp = animation_right;
            // Makes sure the history folder exists before recording; the path itself is not kept.
            makeLocalString();
            requestAudioFocus();

            loadingView.setVisibility(View.VISIBLE);
            isSave = false;
            isStart = true;
            isLocal = false;
            if (!isPlayMusic) {
                if (!filePath.equals("")) {
                    if (!(playUrl == null || playUrl.equals(""))) {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                playMusic(playUrl, false, playHandler);
                            }
                        }).start();
                    }else  {
                        // 作为本地录音,第一次播放自己
                        timer.start();
                        mp3EncodeClient.start(mContext);
                        loadingView.setVisibility(View.GONE);
                        canComfirm = false;
                        recording = true;
                    }
                } else {
                    // 新的录音,第一次播放背景音
                    if (!(playUrl == null || playUrl.equals(""))) {
                        // Forces playMusic into its reload branch, so a new background starts from
                        // the file rather than from the player's current state.
                        isChanged = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                playMusic(playUrl, false, playHandler);
                            }
                        }).start();
                    }
                    else  {
                        loadingView.setVisibility(View.GONE);
                        AppUtils.showToast(mContext, "请先选择背景音乐");
                    }
                }
            } else {
                // 播放背景音时切换录音
                timer.start();
                mp3EncodeClient.start(mContext);
                loadingView.setVisibility(View.GONE);
                recording = true;
            }
            // The overlay is hidden here whatever branch ran; in the background branches
            // playHandler hides it again once playback starts.
            loadingView.setVisibility(View.GONE);
            setControl();
            layout_select_music.setEnabled(false);
        }
    }

	/**
	 * Switches to recording controls with the counter reset to 48 and the tick count to 0.
	 */
	private void setControl() {
		button_record.setVisibility(View.VISIBLE);
        button_record_stop.setVisibility(View.VISIBLE);
		button_play.setVisibility(View.GONE);
		button_stop.setVisibility(View.GONE);
        layoutCount.setVisibility(View.VISIBLE);
		textview_symbol.setVisibility(View.VISIBLE);
        textview_count.setText("48");
		timeCount = 0;
	};

	/**
	 * Plays back the user's own take with the chronometer counting from zero. filePath is used
	 * while it names a file; after save() has renamed the take, savePath is used instead.
	 */
	protected void playLocalMusic() {
		isLocal = true;
        layoutCount.setVisibility(View.INVISIBLE);
		textview_symbol.setVisibility(View.INVISIBLE);
        textview_count.setText("48");
		timeCount = 0;
		layout_select_music.setEnabled(false);
		 imageview_restart.setVisibility(View.VISIBLE);
		 imageview_finish.setVisibility(View.VISIBLE);
        button_record.setVisibility(View.GONE);
		button_play.setVisibility(View.GONE);
		button_stop.setVisibility(View.VISIBLE);
		chronometer.setVisibility(View.VISIBLE);
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
		File file = new File(filePath);
		if (file.isFile()) {
			playMusic(filePath, true, playHandler);
		} else {
			playMusic(savePath, true, playHandler);
		}

	}

	/**
	 * Three paths: the same background again (not changed, not local) restarts the prepared player
	 * from 0 and starts recording at once. A local take resets the player onto that file. A
	 * changed background reloads mFile when accurate seeking is known, then starts it and, while
	 * isStart is true, starts recording. Each path signals handler so that the overlay is hidden.
	 */
	public void playMusic(String url, final boolean isLocal,
			final Handler handler) {
		isPlayMusic = true;
		requestAudioFocus();
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
		
		if (!isChanged && !isLocal) {
			// 第一次播放自己
			System.out.println("---------isChanged=false");
			mMediaPlayer.seekTo(0);
			timer.start();
			mMediaPlayer.start();
			mp3EncodeClient.start(mContext);
			canComfirm = false;
			recording = true;
			handler.obtainMessage().sendToTarget();
		} else  {
			if (isLocal) {
				try {
					mMediaPlayer.reset();
					// Uri.parse on a plain file path gives a URI with no scheme, which MediaPlayer
					// opens as a file path.
					mMediaPlayer.setDataSource(mContext, Uri.parse(url));
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mMediaPlayer.prepare();
					mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
							if (isStart
									&& !isLocal) {
								// 播放背景音录音
								timer.start();
								mp3EncodeClient.start(mContext);
								canComfirm = false;
								recording = true;
								System.out.println("------mMediaPlayer----onPrepared");
							}
							handler.obtainMessage().sendToTarget();
						}
					});
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mAm.abandonAudioFocus(afChangeListener);
							// After a local playback ends the play and restart buttons come back,
							// and the save button shows only while the take still exists at
							// filePath.
							if (isLocal) {
								button_play.setVisibility(View.VISIBLE);
								button_stop.setVisibility(View.GONE);
                                imageview_restart.setVisibility(View.VISIBLE);
                                if (filePath != null && !filePath.equals("") && new File(filePath).isFile()) {
                                    imageview_finish.setVisibility(View.VISIBLE);
                                }
                                textview_count.setText("48");
                                chronometer.stop();
                                layout_select_music.setEnabled(true);
                            }
                        }
                    });
                    mMediaPlayer.setLooping(false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                try {
                    // Without a known accurate seek the player is not reset here, so it plays
                    // whatever loadFromFile or onPlay last prepared.
                    if (mCanSeekAccurately) {
                        mMediaPlayer.reset();
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mMediaPlayer.setDataSource(mFile.getAbsolutePath());
                        mMediaPlayer.prepare();
                    }
                    mMediaPlayer.setOnCompletionListener(
                            new MediaPlayer.OnCompletionListener() {
                                synchronized public void onCompletion(MediaPlayer mp) {
                                    mAm.abandonAudioFocus(afChangeListener);
                                    handlePause();
                                    if (isLocal) {
                                        button_play.setVisibility(View.VISIBLE);
                                        button_stop.setVisibility(View.GONE);
                                        imageview_restart.setVisibility(View.VISIBLE);
                                        imageview_finish.setVisibility(View.VISIBLE);
                                        textview_count.setText("48");
                                        chronometer.stop();
                                        layout_select_music.setEnabled(true);
                                    }
                                }
                            });
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    mMediaPlayer.start();
                    if (isStart  ) {
                        // 播放背景音录音
                        timer.start();
                        mp3EncodeClient.start(mContext);
                        canComfirm = false;
                        recording = true;
                        System.out.println("------mMediaPlayer----onPrepared");
                    }
                    handler.obtainMessage().sendToTarget();
                    // Posted so the first scroll step runs on the main thread after start; the
                    // waveform's draw callback keeps it going from there.
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateDisplay();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * Always cancels the countdown, pauses only when playMusic marked music as playing, and clears
	 * isChanged, so the next non-local playMusic restarts the same player from 0.
	 */
	protected void stopMusic() {
        timer.cancel();
		if (isPlayMusic) {
			mMediaPlayer.pause();
		}
		 System.out.println(">>>>>stopMusic-----isPlayMusic:" + isPlayMusic);
		isPlayMusic = false;
        isChanged = false; 
	}

	/**
	 * With local false it ends a take: the encoder stops and filePath takes the output path from
	 * Settings.filePath. With true it ends playback of a take. Both then allow saving, stop music,
	 * show the play and restart buttons, and show the save button only if filePath names an
	 * existing file.
	 */
	protected void stop(boolean local) {
		isStart = false;
		if (!local) {
			MobclickAgent.onEvent(mContext, "activity_diy_record_end");
			mp3EncodeClient.stop();
			recording = false;
			filePath = Settings.filePath;
		} else {
			chronometer.stop();
			MobclickAgent.onEvent(mContext, "activity_diy_record_stop");
		}
		layout_select_music.setEnabled(true);
		canComfirm = true;
		stopMusic();
		System.out.println("---------filePath:" + filePath);
		timeCount = 0;
		button_play.setVisibility(View.VISIBLE);
		imageview_restart.setVisibility(View.VISIBLE);
		button_stop.setVisibility(View.GONE);
        button_record_stop.setVisibility(View.GONE);

        if (filePath != null && !filePath.equals("") && new File(filePath).isFile()) {
            imageview_finish.setVisibility(View.VISIBLE);
        }


	}

    /**
     * Moves the take to a unique name in the recording folder, stores a row for it, base64-encodes
     * the whole file and starts the upload, whose result arrives on uploadHandler. reStart then
     * runs deleteFile on filePath; once renameTo has moved the file that path no longer exists,
     * and savePath keeps the new location.
     */
    protected void save() {
        MobclickAgent.onEvent(mContext, "activity_diy_dubbing_ok");
        String reName = "DIY-未命名录音";
        File oleFile = new File(filePath);
        reName = DIYManager.getInstance().makeRingtoneFilename(mContext,reName,".mp3");
        File newFile = new File(Settings.getRecordingPath(mContext) + reName);
        oleFile.renameTo(newFile);
        DIYCoRing mDiyCoRing = new DIYCoRing();
        mDiyCoRing.resid = 0;
        mDiyCoRing.name = reName;
        mDiyCoRing.begin = 0;
        mDiyCoRing.end = 0;
        mDiyCoRing.resurl = Settings.getRecordingPath(mContext) + reName;
        savePath = mDiyCoRing.resurl;
        // The pattern uses kk, the 1 to 24 hour field, so a quarter past midnight is written as
        // 24:15 rather than 00:15.
        mDiyCoRing.time = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(new Date());
        mDiyCoRing.setcoring = 0;
        mDiyCoRing.setring = 0;
        mDiyCoRing.ringStyle = 1;
        String md5 = MD5Util.getFileMD5String(newFile);
        String ringName = reName.replace(".mp3", "");
        // The length is cast to int, so a file over 2 GB would not fit; a recording of 48 seconds
        // at most stays far below that.
        int fileSize = (int) newFile.length();
        String uploadFile = null;
        String txt2 = "" + getResources().getText(R.string.artist_name);
        // The file is read in 1024-byte chunks into memory before encoding; Base64.DEFAULT inserts
        // line breaks into the output. On a read failure uploadFile stays null and is still stored
        // and uploaded.
        try {
            FileInputStream inputFile = new FileInputStream(newFile);
            byte[] buffer = new byte[1024];
            int length;
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            while ((length = inputFile.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }
            inputFile.close();
            outStream.close();
            uploadFile = Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mDiyCoRing.MD5 = md5;
        mDiyCoRing.fileSize = fileSize;
        mDiyCoRing.uploadFile = uploadFile;
        // A failed insert is logged and the upload still goes ahead.
        try {
            DIYCoRingTable.insert(mContext, mDiyCoRing);
        } catch (Exception e) {
            Log.e("crdiy", "database error:insert diy coring");
            e.printStackTrace();
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText("正在保存....");
        DIYManager.getInstance().updloadRecordAndSave(mContext,Long.parseLong("63827683"),ringName,uploadFile,uploadHandler);
        isSave = true;
        reStart();
        isChanged=false; 
    }

    /**
     * Dispatches on the view id; views not listed, and the back arrow, do nothing.
     */
    @SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imageview_diy_back:
            break;
		case R.id.said_refresh:
			randomOneDesc();
			break;
		case R.id.button_play:
			MobclickAgent.onEvent(mContext, "activity_diy_record_play");
			playLocalMusic();
			break;
		case R.id.button_stop:
			stop(isLocal);
			break;
		// Music is stopped before the picker opens; its result comes back in onActivityResult with
		// request code 0.
		case R.id.layout_select_music:
        case R.id.add_bg_music:
            stopMusic();
            AppUtils.onUMengEvent(mContext, "activity_diy_add_backgroud", "录一段");
            Intent i = new Intent();
            i.setClass(mContext, BackgoundOnlineActivity.class);
            startActivityForResult(i, 0);
            break;
		case R.id.textview_completed:
		case R.id.save:
			MobclickAgent.onEvent(mContext, "activity_diy_do_save_record");
			if (canComfirm) {
				// Saving needs canComfirm, which stop() sets, and a non-empty filePath; a
				// logged-out state with no user info goes to the login screen.
				if (!(filePath == null || filePath.equals(""))) {
                    UserInfo info = UserInfoManager.getInstance().getUserInfo(mContext);
                    if(info != null) {
                        long loginAccountId = info.loginAccountId;
                        String nickName = info.nickName;
                        String mobile = info.mobile;
                        int source = info.mobileSource;
                        // Requires a logged-in account with a positive id, mobileSource 0 and a
                        // mobile of at least 11 characters. In "com.fenberen.ishang" only members
                        // with member 1 save directly, and others are sent to the VIP screen.
                        // Other packages go through DIYUserToOpen, which reports back to
                        // mSaveHandler.
                        if (loginAccountId > 0 && source ==0 && !(mobile == null || mobile.length() < 11)) {
                            if ("com.fenberen.ishang".equals(mContext.getPackageName())) {
                                if(info.member == 1){
                                    save();
                                }else{
                                    Intent intent = new Intent();
                                    intent.setClassName(mContext, "com.fenberen.ishang.more.vip.VipActivity");
                                    startActivity(intent);
                                }
                            }else{
                                CrDIYCutManager.DIYUserToOpen(mContext, "000", true, isSetring, "录一段", mSaveHandler);
                            }
                        } else { //未绑定号码的账号
                            // Accounts that failed the first test still save when they have a
                            // mobile of at least 11 characters or the user manager reports a
                            // login, using the same package and member split.
                            if ((!(mobile == null || mobile.length() < 11))
                                    || UserInfoManager.getInstance().isLogin()) {
                                if ("com.fenberen.ishang".equals(mContext.getPackageName())) {
                                    if(info.member == 1){
                                        save();
                                    }else{
                                        Intent intent = new Intent();
                                        intent.setClassName(mContext, "com.fenberen.ishang.more.vip.VipActivity");
                                        startActivity(intent);
                                    }
                                }else{
                                    CrDIYCutManager.DIYUserToOpen(mContext, "000", true, isSetring, "录一段", mSaveHandler);
                                }
                            } else if (loginAccountId > 0 && source != 0) { //非手机号码用户
                                if (TextUtils.isEmpty(mobile)) {
                                    AppUtils.showToast(mContext, "请先绑定手机号码");
                                    Intent intent = new Intent();
                                    intent.setClassName(mContext, "com.telmerex.imusic.controller.login.Verification");
                                    mContext.startActivity(intent);
                                } else {
                                    CrDIYCutManager.DIYUserToOpen(mContext, "000", true, isSetring, "录一段", mSaveHandler);
                                }
                            }else {
                                Settings.jumpLogin(mContext);
                            }
                        }
                    } else {
                        Settings.jumpLogin(mContext);
                    }
				}
			} else {
                // When saving is refused, the message depends on whether a background change left
                // the player marked as changed while no encoder is running.
                if (isChanged && !recording) {
                    AppUtils.showToast(mContext, "您添加了背景音，请重新录音！");
                } else {
                    AppUtils.showToast(mContext, "要录完才可以提交哦！");
                }
			}
			break;
		case R.id.imageview_restart:
            AppUtils.onUMengEvent(mContext, "activity_diy_record_refresh", "停止播放");
			reStart();
			 isChanged=false; 
			break;

        // Flips the set-ring toggle and swaps its icon to match; the new value is used at the next
        // save.
        case R.id.setring_layout:
            if (isSetring) {
                isSetring = false;
                setringimagview.setBackgroundResource(R.drawable.diy_cut_setring_unselect);
            } else {
                isSetring = true;
                setringimagview.setBackgroundResource(R.drawable.diy_cut_setring_select);
            }
            break;
		default:
			break;
		}
	}

    /**
     * Reply from DIYUserToOpen: both 0 and 1 lead to save(), and any other code does nothing.
     */
    private Handler mSaveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    save();
                    break;
                case 1:
                    save();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns to the idle state before a take: only the record button is shown, saving is blocked,
     * music stops, and the unsaved take is deleted. isChanged becomes true so that the next
     * playMusic reloads the background. The tips view gets a bottom margin 20 px less than the
     * record layout's top, so a top of 600 gives 580; before layout getTop returns 0.
     */
    @SuppressLint("NewApi")
    private void reStart() {
        button_record.setVisibility(View.VISIBLE);
        button_play.setVisibility(View.GONE);
        button_stop.setVisibility(View.GONE);
        layoutCount.setVisibility(View.INVISIBLE);
        textview_symbol.setVisibility(View.INVISIBLE);
        chronometer.setVisibility(View.INVISIBLE);
        imageview_restart.setVisibility(View.INVISIBLE);
        imageview_finish.setVisibility(View.INVISIBLE);
        imageview_left.setVisibility(View.VISIBLE);
        imageview_right.setVisibility(View.VISIBLE);
        imageview_left.setBackgroundResource(R.drawable.diy_voice_left1);
        imageview_right.setBackgroundResource(R.drawable.diy_voice_right1);
        canComfirm = false;
        stopMusic();
        isChanged = true;
        deleteFile();
        filePath = "";
        isLocal = false;
        mView.findViewById(R.id.record_tips).setVisibility(View.VISIBLE);
        int y = mView.findViewById(R.id.record_layout).getTop();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mView.findViewById(R.id.record_tips).getLayoutParams();
        layoutParams.bottomMargin = y - 20;
    }

    /**
     * Called on loss of audio focus and from onDestroy. A take or playback in progress is stopped;
     * otherwise stop still runs when a take path exists, to restore the play and save controls.
     */
    private void stopToAll() {
        layout_select_music.setEnabled(true);
        stopMusic();
        if (isStart) {
            stop(isLocal);
        } else {
            chronometer.stop();
            if (!(filePath == null || filePath.equals(""))) {
                stop(isLocal);
            }
        }
    }

    /**
     * Only an existing regular file is deleted, so a path that names nothing leaves the disk
     * untouched.
     */
    private void deleteFile() {
    	File file = new File(filePath);
		if (file.isFile()) {
			System.out.println(">>>>>>Destroy删除录音路径：" + filePath);
			file.delete();
		}
	}

	private void makeLocalString() {
		String sdCardroot = Environment.getExternalStorageDirectory().getAbsolutePath();
		String diyLocal;
		// The history folder depends on the host package name; mkdirs also creates any missing
		// parent folders.
		if("com.fenberen.iting".equals(mContext.getPackageName())){
            diyLocal = sdCardroot + "/iting/crdiy/history";
        }else{
            diyLocal = sdCardroot + "/iMusicBox/crdiy/history";
        }
		File parentDirFile = new File(diyLocal);
		parentDirFile.mkdirs();
	}

	/**
	 * Requests permanent focus for the music stream; the returned grant flag is not checked by any
	 * caller, so playback starts either way.
	 */
	private boolean requestAudioFocus() {
		int result = mAm.requestAudioFocus(afChangeListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
	}

	// 更新背景音
    private void loadFromNetwork() {
        mProgressDialog = new FullScreenTransProgressDlg(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    DialogManager.showAlertDialog(mContext, "提示", "是否停止加载?", "停止",
                            new DialogManager.IClickListener() {

                                @Override
                                public boolean click(Dialog dlg, View view) {
                                    if (mDownloadData != null) {
                                        mDownloadData.keepDownloading = false;
                                    }

                                    mProgressDialog.dismiss();

                                    return true;
                                }
                            }, "继续", new DialogManager.IClickListener() {

                                @Override
                                public boolean click(Dialog dlg, View view) {
                                    dlg.dismiss();
                                    return true;
                                }
                            });
                    return true;
                }
                return false;
            }
        });
        mProgressDialog.show();
        isDownloading = true;
        String path = Settings.getBgMusicPath(mContext);
        // The local name is the current millisecond count plus the URL's extension, so a URL
        // ending in song.mp3 becomes the background folder plus that count plus ".mp3", and
        // repeated downloads do not collide.
        String downloadPath = path + System.currentTimeMillis() + getExtensionFromFilename(playUrl);
        HdlDownloadCompleted hdlDownloadCompleted = new HdlDownloadCompleted();
        String tempFilename = playUrl;
        // URI.create throws IllegalArgumentException on spaces, so they become %20 first.
        if (tempFilename.length() > 0) {
            tempFilename = tempFilename.replaceAll(" ", "%20");
        }

        mDownloadData = ResourceUtil.DownloadData(mContext, URI.create(tempFilename), downloadPath, hdlDownloadCompleted);
        Log.e("crdiy", "downloadData .uri:" + mDownloadData.inUri.toString() + " state:" + mDownloadData.outState);
        if (mDownloadData != null) {
            new Thread(new Runnable() {
                public void run() {
                    // Polls every 500 ms while the download is preparing or loading. 300 of 1200
                    // bytes gives 300/1200*100 = 25, and a total of 0 is divided as 1 so that the
                    // division stays defined.
                    while (mDownloadData != null && (mDownloadData.outState == DownloadData.STATE_PREPARE || mDownloadData.outState == DownloadData.STATE_LOADING)) {
                        mProgressDialog.setProgress((int) ((float) mDownloadData.outCurrentSize / (mDownloadData.outTotalSize == 0 ? 1 : mDownloadData.outTotalSize) * 100));
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }

    }

    /**
     * Returns everything from the last dot onward, including the dot: "a/b/song.mp3" gives ".mp3".
     * A name with no dot makes lastIndexOf return -1, and substring then throws
     * StringIndexOutOfBoundsException.
     */
    private String getExtensionFromFilename(String filename) {
        return filename.substring(filename.lastIndexOf('.'), filename.length());
    }

    /**
     * On completion with a finished download, playUrl becomes the local file and loadFromFile
     * runs. A cancelled download is dropped quietly, and any other final state shows an error
     * alert whose button closes the progress dialog. Messages with other what codes are ignored.
     */
    public class HdlDownloadCompleted extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ResourceUtil.HANDLE_MSG_COMPLETED) {
                if (msg.obj != null && msg.obj instanceof DownloadData) {
                    DownloadData downloadData = (DownloadData) msg.obj;

                    if (downloadData.outState == DownloadData.STATE_COMPLETED) {
                        isDownloading = false;
                        playUrl = downloadData.inLocalLocation;
                        if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.getContext() != null) {
                            mProgressDialog.dismiss();
                        }
                        loadFromFile();
                    } else {
                        if (downloadData.outState == DownloadData.STATE_CANCEL) {
                        } else {
                            DialogManager.showAlertDialog(mContext, "提示", "加载歌曲出现错误,请重试!", "确定",
                                    new DialogManager.IClickListener() {

                                        @Override
                                        public boolean click(Dialog dlg, View view) {
                                            if (mProgressDialog != null && mProgressDialog.isShowing()
                                                    && mProgressDialog.getContext() != null) {
                                                mProgressDialog.dismiss();
                                            }
                                            return true;
                                        }
                                    }, null, null);
                        }
                    }
                } else {
                    super.handleMessage(msg);
                }
            }
        }
    }
    /**
     * Reads the previous state from SQLite, maps the platform state onto the local codes, logs
     * answer, hang-up, dial and missed-ring transitions, and stores the new state. It also
     * requests audio focus on every callback.
     */
    public class MyPhoneListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            oldState = sqlUtil.getOldState();
            requestAudioFocus();
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    currentState = CALL_TYPE_IDEL;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    currentState = CALL_TYPE_CALLING;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    currentState = CALL_TYPE_RING;
                    break;
                default:
                    break;
            }
            if (oldState == CALL_TYPE_RING && currentState == CALL_TYPE_CALLING) {
                System.out.println("----接听");
            } else if (oldState == CALL_TYPE_CALLING && currentState == CALL_TYPE_IDEL) {
                System.out.println("----挂断");
            }
            if (oldState == CALL_TYPE_IDEL && currentState == CALL_TYPE_CALLING) {
                System.out.println("----拨号");
            }
            if (oldState == CALL_TYPE_RING && currentState == CALL_TYPE_IDEL) {
                System.out.println("----自动挂断");
            }
            sqlUtil.updateState(currentState);
        }
    }

    /**
     * Sent as "com.fenberen.diy.isCRUser". It refreshes the set-ring toggle from isDiyUser, but only
     * after a background has been chosen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (playUrl !=null && !"".equals(playUrl)) {
                if (CrDIYCutManager.isDiyUser) {
                    setRingLayout.setVisibility(View.VISIBLE);
                } else {
                    setRingLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    };
}
