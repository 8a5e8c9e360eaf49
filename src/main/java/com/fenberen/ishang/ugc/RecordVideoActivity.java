/*
 * Runs a full-screen camera screen that records up to ten seconds of short video as a series of
 * clips with KSYRecordKit, then merges the clips and opens the video editor, or hands media picked
 * from the gallery to other screens. onCreate wires the views, builds the kit and a
 * RecordProgressController, and starts the preview after a permission check. The kit's info
 * callbacks then drive the progress controller, which reports the one-second and ten-second marks
 * back, so the complete button appears and the merge starts. Recording state is shared through
 * isRecording and the record button's selected flag. The camera-switch button's selected flag
 * marks a last clip waiting to be deleted by a second back press.
 */
package com.fenberen.ishang.ugc;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.finalteam.toolsfinal.DeviceUtils;

import com.telmerex.imusic.controller.diy.utils.FileUtil;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.Topic;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.discovery.itemview.CircleProgress;
import com.fenberen.ishang.expression.CreateExpressionActivity;
import com.fenberen.ishang.expression.ExpressionFinishedActivity;
import com.fenberen.ishang.ugc.recordclip.RecordProgressController;
import com.fenberen.ishang.ugc.recordclip.RecordProgressView;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.ksyun.media.shortvideo.kit.KSYRecordKit;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautyProFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautySpecialEffectsFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecordVideoActivity extends FragmentActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "RecordVideoActivityL";
    private static final int PERMISSION_REQUEST_CAMERA_AUDIOREC = 1;
    // 码率
    public final static String VIDEO_BITRATE = "video_bitrate";
    public final static String AUDIO_BITRATE = "audio_bitrate";
    public final static String FRAME_RATE = "framerate";
    public final static String VIDEO_RESOLUTION = "video_resolution";
    public final static String ENCODE_METHOD = "encode_method";
    public final static String ENCODE_TYPE = "encode_type";
    public final static String ENCODE_PROFILE = "encode_profile";
    /**
     * Longest total recording in milliseconds; the progress bar's full width stands for this time,
     * and reaching it triggers the automatic merge.
     */
    public static final int MAX_DURATION = 10 * 1000;
    /**
     * Shortest total in milliseconds before the complete button is shown.
     */
    public static final int MIN_DURATION = 1 * 1000;

    private GLSurfaceView mCameraPreviewView;
    private Handler mHandler;
    /**
     * Sticky flags that remember which encoder has already failed, so handleEncodeError can fall
     * back to the third mode once both have failed.
     */
    private boolean mHWEncoderUnsupported;
    private boolean mSWEncoderUnsupported;
    private KSYRecordKit mKSYRecordKit;

    private View backBtn;
    private View switchBtn;
    private View recordBtn;
    private View musicBtn;
    private View expressionBtn;
    private View galleryBtn;
    private View recordLayout;

    /**
     * Media picked in the gallery, filled by onActivityResult.
     */
    private List<LocalMedia> mPhotoList;
    private boolean isRecording = false;
    private RecordProgressController mRecordProgressCtl;
    private FrameLayout recordProgressLayout;
    private CircleProgress recordProgress;
    private int mScreenHeight;
    private View otherOperationLayout;
    private TextView recordTimeTV;
    private View recordCompleteBtn;
    private Topic mTopic;
    private Ring mRing;
    private View fingerImg;
    private View tipsView;
    private View btnBeauty;
    private View beautyLayout;
    private SeekBar beautyGrindSeekBar;
    private SeekBar beautyWhitenSeekBar;
    private SeekBar beautyRuddySeekBar;
    private ImgBeautyProFilter mImgBeautyProFilter;
    private TextView filterName;
    private String mRecordUrl;
    /**
     * Smallest horizontal swipe, in pixels, that switches the colour filter; set in onCreate to a
     * third of the screen width.
     */
    private int mTouchSlop;
    private ObjectAnimator mFingerAnim;
    /**
     * Makes sure the runtime permission dialog is requested at most once per activity instance,
     * even though the preview check runs from both initRecord and onResume.
     */
    private boolean mPermRequested = false;

    int i = 0;
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;
    /**
     * Display names for the colour filters, kept in the same order as IMAGE_ID; index 0 means no
     * effect filter, and any other index is passed as the effect type to the special effects
     * filter.
     */
    final String NAME_LIST[] = {"原图", "小清新", "靓丽", "甜美可人", "怀旧", "蓝调", "老照片", "樱花", "红润", "红润(夜)", "阳光", "阳光(夜)"};
    final int IMAGE_ID[] = {R.drawable.filter_original, R.drawable.filter_fresh, R.drawable.filter_beautiful, R.drawable.filter_sweet, R.drawable.filter_nostalgia, R.drawable.filter_blue, R.drawable.filter_old_photo,
            R.drawable.filter_sakura, R.drawable.filter_ruddy, R.drawable.filter_ruddy_night, R.drawable.filter_sunshine, R.drawable.filter_sunshine_night};
    /**
     * Current position in NAME_LIST, wrapped around by swipes so it always stays within 0 to 11.
     */
    int currentFilterIndex = 0;
    boolean needChangeFilter = false;
    /**
     * Ticks the time label and ring every 100 ms while recording; removing pending callbacks
     * before reposting keeps a single copy in the queue even if the record button started it
     * twice.
     */
    private Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            mHandler.removeCallbacks(updateProgressRunnable);
            mHandler.postDelayed(updateProgressRunnable, 100);
        }
    };

    /**
     * 启动录制视频页面
     * @param context
     */
    public static void startActivity(@NonNull Context context){
        startActivity(context, null, null);
    }

    /**
     * 启动录制视频页面
     * @param context
     */
    public static void startActivity(@NonNull Context context, Topic topic){
        startActivity(context, topic, null);
    }

    /**
     * 启动录制视频页面
     * @param context
     */
    public static void startActivity(@NonNull Context context, Topic topic, Ring ring){
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context such as the application start this
        // screen; null topic or ring extras are simply left out, and parseIntent then keeps the
        // fields null.
        Intent intent = new Intent(context, RecordVideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(topic != null) intent.putExtra("topic", topic);
        if(ring != null) intent.putExtra("ring", ring);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: findViews must run first, because initEvent and initRecord use the
        // views it looks up, and initRecord also resizes the progress layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_record_video);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080-pixel-wide screen needs a swipe longer than 360 pixels.
        mTouchSlop = dm.widthPixels / 3;

        findViews();
        initEvent();
        initRecord();
        initHandler();
        showTips();
        parseIntent();
    }

    private void parseIntent() {
        // Both extras are optional and are only passed on to the editor, cut and create screens
        // later.
        if (getIntent().getSerializableExtra("topic") != null){
            mTopic = (Topic) getIntent().getSerializableExtra("topic");
        }
        if(getIntent().getSerializableExtra("ring") != null){
            mRing = (Ring) getIntent().getSerializableExtra("ring");
        }
    }

    private void showTips() {
        // The hint shows only until the first touch or click, because hideTips stores the
        // preference flag that stops it from showing again.
        if (!SPUtil.getBooleanConfig("hasShowRecordTips", false)) {
            tipsView.setVisibility(View.VISIBLE);
            showFingerHintAnim();
        }
    }

    private void hideTips() {
        // Called on every touch and click, so the visibility check keeps the preference write and
        // the animation cancel to the first interaction.
        if (tipsView.getVisibility() == View.VISIBLE) {
            tipsView.setVisibility(View.GONE);
            SPUtil.setConfig(getApplicationContext(), "hasShowRecordTips", true);
            if (mFingerAnim != null) {
                mFingerAnim.cancel();
            }
        }
    }

    private void showFingerHintAnim() {
        // Moves the finger image 220 pixels left, back, 220 pixels right and back over two
        // seconds; it repeats forever until hideTips or onDestroy cancels it.
        ObjectAnimator anim = ObjectAnimator.ofFloat(fingerImg, "translationX", 0.0f, -220.0f, 0f, 220.0f, 0);
        anim.setDuration(2000);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        mFingerAnim = anim;
        anim.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mKSYRecordKit.onPause();
        // Stops the preview only while no file recording is running, so a clip in progress keeps
        // its camera across the pause.
        if (!mKSYRecordKit.isRecording() && !mKSYRecordKit.isFileRecording()) {
            mKSYRecordKit.stopCameraPreview();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds the preview view again before resuming, then restarts the preview through the same
        // permission check used at startup.
        mKSYRecordKit.setDisplayPreview(mCameraPreviewView);
        // 恢复音视频录制
        mKSYRecordKit.onResume();
        // 恢复预览
        startCameraPreviewWithPermCheck();
    }

    private void initHandler() {
        // Has no message handling of its own; it is used only to post delayed runnables on the
        // main thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 更新进度
     */
    private void updateProgress() {
        RecordProgressView recordProgressView = mRecordProgressCtl.getRecordProgressView();
        // Converts the drawn bar width into percent and seconds. For example, with mScreenWidth
        // 1080 and mTotalWidth 540, progress is 50 and recordTime is 540 * 10000 / 1080 / 1000 =
        // 5.0 s.
        int progress = recordProgressView.mTotalWidth * 100 / recordProgressView.mScreenWidth;
        recordProgress.setMainProgress(progress);
        float recordTime = (recordProgressView.mTotalWidth * MAX_DURATION * 1.0f / recordProgressView.mScreenWidth) / 1000f;
        DecimalFormat df = new DecimalFormat("0.0");
        String time;
        // The label is capped at 10.0s in case the bar overshoots, and it stays hidden until some
        // time has been recorded.
        if (recordTime <= 10) {
            time = df.format(recordTime) + "s";
        } else {
            time = "10.0s";
        }
        if (recordTime > 0) {
            recordTimeTV.setVisibility(View.VISIBLE);
            recordTimeTV.setText(time);
        }
    }

    /**
     * 初始化按钮事件
     */
    private void initEvent() {
        backBtn.setOnClickListener(this);
        switchBtn.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        musicBtn.setOnClickListener(this);
        expressionBtn.setOnClickListener(this);
        galleryBtn.setOnClickListener(this);
        recordCompleteBtn.setOnClickListener(this);
        btnBeauty.setOnClickListener(this);


        initTouchListener();
    }


    /**
     * 初始化滑动事件
     */
    private void initTouchListener() {
        // A left swipe moves to the next filter and a right swipe to the previous one, wrapping at
        // both ends. Returning true consumes every event, so the layout keeps receiving the move
        // and up events of the gesture.
        recordLayout.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideTips();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    x1 = event.getX();
                    y1 = event.getY();
                    // Cleared on down, so move events never apply a filter; only an up event that
                    // follows a long enough swipe sets the flag.
                    needChangeFilter = false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    needChangeFilter = false;
                    x2 = event.getX();
                    y2 = event.getY();
                    if (x1 - x2 > mTouchSlop) {
                        currentFilterIndex++;
                        if (currentFilterIndex >= IMAGE_ID.length) {
                            currentFilterIndex = 0;
                        }
                        needChangeFilter = true;
                    } else if (x2 - x1 > mTouchSlop) {
                        currentFilterIndex--;
                        if (currentFilterIndex < 0) {
                            currentFilterIndex = IMAGE_ID.length - 1;
                        }
                        needChangeFilter = true;
                    }
                }
                if (needChangeFilter) {
                    // Rebuilds the whole filter chain with the new index, then fades the filter
                    // name out over one second.
                    addImgFilter();
                    filterName.setText(NAME_LIST[currentFilterIndex]);
                    ObjectAnimator filterNameAnim = ObjectAnimator.ofFloat(filterName, "alpha", 1f, 0f);
                    filterNameAnim.setDuration(1000);
                    filterNameAnim.setInterpolator(new AccelerateInterpolator());
                    filterNameAnim.start();
            CountlyHelper.recordEvent(RecordVideoActivity.this, "activity_publish_cam_filter", NAME_LIST[currentFilterIndex]);
                }

                return true;
            }
        });
    }

    /**
     * Builds the filter chain again from scratch: a copy of the beauty filter, if it exists,
     * followed by the colour effect when the index is not 0. An empty list clears all filters.
     */
    private void addImgFilter(){
        List<ImgFilterBase> filters = new LinkedList<>();
        if(mImgBeautyProFilter != null){
            // A new beauty filter replaces the old one, and the old ratios are copied across, so
            // the field always points at the instance that is actually in the chain.
            ImgBeautyProFilter proFilter = new ImgBeautyProFilter(mKSYRecordKit.getGLRender(),
                    getApplicationContext());
            float whiten = mImgBeautyProFilter.getWhitenRatio();
            float grin = mImgBeautyProFilter.getGrindRatio();
            // 限制美白和磨皮的最大值
            if (whiten > 0.22f) {
                whiten = 0.22f;
            }
            if (grin > 0.21f) {
                grin = 0.21f;
            }
            proFilter.setGrindRatio(grin);
            proFilter.setRuddyRatio(mImgBeautyProFilter.getRuddyRatio());
            proFilter.setWhitenRatio(whiten);
            mImgBeautyProFilter = proFilter;
            filters.add(mImgBeautyProFilter);
        }

        if(currentFilterIndex != 0) {
            ImgFilterBase filter = new ImgBeautySpecialEffectsFilter(mKSYRecordKit.getGLRender(), getApplicationContext(), currentFilterIndex);
            filters.add(filter);
        }

        if(filters.size() > 0){
            mKSYRecordKit.getImgTexFilterMgt().setFilter(filters);
        } else {
            mKSYRecordKit.getImgTexFilterMgt().setFilter((ImgTexFilterBase) null);
        }

    }

    /**
     * setBeautyFilter makes sure the filter exists, then loads its current ratios into the sliders
     * only while the panel is shown. Called when the camera finishes starting and each time the
     * panel is opened.
     */
    private void initBeautyUI() {
        setBeautyFilter();
        if (beautyLayout.getVisibility() == View.VISIBLE) {
            beautyGrindSeekBar.setProgress((int) (mImgBeautyProFilter.getGrindRatio() * 100));
            beautyWhitenSeekBar.setProgress((int) (mImgBeautyProFilter.getWhitenRatio() * 100));
            // Ruddy runs from -1 to 1 and is mapped onto 0..100 by *50+50; for example, 0.2 gives
            // 60. Grind and whiten run from 0 to 1 and map to 0..100 by *100.
            int ruddy = (int) (mImgBeautyProFilter.getRuddyRatio() * 50 + 50);
            beautyRuddySeekBar.setProgress(ruddy);
        }

        SeekBar.OnSeekBarChangeListener beautySeekBarChangedListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags change the filter, so the programmatic setProgress calls above
                // do not write values back. The listener reads the field on each change, so it
                // follows the instance that addImgFilter swaps in.
                if (fromUser) {
                    float value = (float) progress / 100;
                    if (seekBar == beautyGrindSeekBar) {
                        mImgBeautyProFilter.setGrindRatio(value);
                    } else if (seekBar == beautyWhitenSeekBar) {
                        if (mImgBeautyProFilter.isWhitenRatioSupported()) {
                            mImgBeautyProFilter.setWhitenRatio(value);
                        }
                    } else if (seekBar == beautyRuddySeekBar) {
                        // Inverse of the ruddy mapping: progress 60 gives 60 / 50 - 1 = 0.2.
                        value = (float) progress / 50 - 1.0f;
                        mImgBeautyProFilter.setRuddyRatio(value);
                    }
                }
            }
        };

        beautyGrindSeekBar.setOnSeekBarChangeListener(beautySeekBarChangedListener);
        beautyWhitenSeekBar.setOnSeekBarChangeListener(beautySeekBarChangedListener);
        beautyRuddySeekBar.setOnSeekBarChangeListener(beautySeekBarChangedListener);
    }

    private void findViews() {
        mCameraPreviewView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        backBtn = findViewById(R.id.btn_top_back);
        switchBtn = findViewById(R.id.btn_camera_switch);
        recordBtn = findViewById(R.id.btn_video_record);
        recordProgress = (CircleProgress) findViewById(R.id.record_progress);
        recordProgressLayout = (FrameLayout) findViewById(R.id.record_progress_layout);
        galleryBtn = findViewById(R.id.btn_gallery);
        musicBtn = findViewById(R.id.btn_music);
        expressionBtn = findViewById(R.id.btn_expression);
        otherOperationLayout = findViewById(R.id.other_operation_layout);
        recordTimeTV = (TextView) findViewById(R.id.record_time_tv);
        recordLayout = findViewById(R.id.record_touch_layout);
        filterName = (TextView) findViewById(R.id.filter_name);
        fingerImg = findViewById(R.id.finger_img);
        tipsView = findViewById(R.id.tips_view);
        recordCompleteBtn = findViewById(R.id.record_complete_btn);
        btnBeauty = findViewById(R.id.btn_beauty);
        beautyLayout = findViewById(R.id.beauty_layout);
        beautyGrindSeekBar = (SeekBar) findViewById(R.id.filter_beauty_skin_grind_seek_bar);
        beautyWhitenSeekBar = (SeekBar) findViewById(R.id.filter_beauty_whiten_seek_bar);
        beautyRuddySeekBar = (SeekBar) findViewById(R.id.filter_beauty_ruddy_seek_bar);
    }

    /**
     * 初始化录制控制器
     */
    private void initRecord() {
        mKSYRecordKit = new KSYRecordKit(this);
        // Fixed capture and encode settings for every recording; per the comment in
        // handleEncodeError, encode method 3 starts in software mode.
        mKSYRecordKit.setPreviewFps(20.0f);
        mKSYRecordKit.setTargetFps(20.0f);
        mKSYRecordKit.setVideoKBitrate(2000);
        mKSYRecordKit.setAudioKBitrate(64);
        mKSYRecordKit.setPreviewResolution(1);
        mKSYRecordKit.setTargetResolution(1);
        mKSYRecordKit.setVideoCodecId(1);
        mKSYRecordKit.setEncodeMethod(3);
        mKSYRecordKit.setVideoEncodeProfile(2);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenHeight = metrics.heightPixels;
        FrameLayout.LayoutParams progressLayoutParams = (FrameLayout.LayoutParams) recordProgressLayout.getLayoutParams();
        // The progress bar layout takes a third of the screen height before the controller is
        // built on it.
        progressLayoutParams.height = mScreenHeight / 3;
        recordProgressLayout.setLayoutParams(progressLayoutParams);
        mRecordProgressCtl = new RecordProgressController(recordProgressLayout);
        // The controller measures clips against these limits and reports the crossings through
        // mRecordLengthChangedListener.
        mRecordProgressCtl.setMaxDuration(MAX_DURATION);
        mRecordProgressCtl.setMinDuration(MIN_DURATION);
        mRecordProgressCtl.setRecordingLengthChangedListener(mRecordLengthChangedListener);
        mRecordProgressCtl.start();

        // Listeners must be set before the preview starts, because camera initialisation reports
        // through mOnInfoListener, which applies anti-banding and the beauty filter.
        mKSYRecordKit.setRotateDegrees(0);
        mKSYRecordKit.setDisplayPreview(mCameraPreviewView);
        mKSYRecordKit.setEnableRepeatLastFrame(false);
        mKSYRecordKit.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        mKSYRecordKit.setFrontCameraMirror(true);
        mKSYRecordKit.setOnInfoListener(mOnInfoListener);
        mKSYRecordKit.setOnErrorListener(mOnErrorListener);

        // 开始预览
        startCameraPreviewWithPermCheck();
    }

    private void setCameraAntiBanding50Hz() {
        // The parameters are null when no camera is open, in which case nothing changes.
        Camera.Parameters parameters = mKSYRecordKit.getCameraCapture().getCameraParameters();
        if (parameters != null) {
            parameters.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
            mKSYRecordKit.getCameraCapture().setCameraParameters(parameters);
        }
    }

    private RecordProgressController.RecordingLengthChangedListener mRecordLengthChangedListener = new RecordProgressController.
            RecordingLengthChangedListener() {
        @Override
        public void passMinPoint(boolean isMinPoint) {
            // The complete button is visible only while the recorded total is at or past
            // MIN_DURATION, so it hides again if rollbacks drop the total below that.
            if (isMinPoint) {
                recordCompleteBtn.setVisibility(View.VISIBLE);
            } else {
                recordCompleteBtn.setVisibility(View.GONE);
            }
            Log.d(TAG, "passMinPoint:" + MIN_DURATION + " pass:" + isMinPoint);
        }

        @Override
        public void passMaxPoint() {
            // Sent to the UI thread because completeRecord changes views and starts the merge.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "passMaxPoint:" + MAX_DURATION);
                    completeRecord();
                }
            });
        }
    };
    private KSYStreamer.OnInfoListener mOnInfoListener = new KSYStreamer.OnInfoListener() {
        @Override
        public void onInfo(int what, int msg1, int msg2) {
            // The case labels follow the log names printed here: camera init done applies
            // anti-banding and the beauty filter, and a file that opened starts a new clip in the
            // progress controller.
            switch (what) {
                case 1000:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE");
                    setCameraAntiBanding50Hz();
                    initBeautyUI();
                    break;
                case 1:
                    Log.d(TAG, "KSY_STREAMER_OPEN_FILE_SUCCESS");
                    mRecordProgressCtl.startRecording();
                    break;
                case 2:
                    Log.d(TAG, "KSY_STREAMER_FILE_RECORD_STOPPED");
                    // When a clip file stops, the recording state, the record button and the
                    // progress controller are reset together; the record button is only enabled
                    // again here, after stopRecord disabled it.
                    isRecording = false;
                    recordBtn.setSelected(false);
                    recordBtn.setEnabled(true);
                    mRecordProgressCtl.stopRecording();
                    break;
                case 1002:
                    break;
                default:
                    Log.d(TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                    break;
            }
        }
    };
    private KSYStreamer.OnErrorListener mOnErrorListener = new KSYStreamer.OnErrorListener() {
        @Override
        public void onError(int what, int msg1, int msg2) {
            // The first switch only logs each code; the second switch decides what to do about it.
            switch (what) {
                case -2001:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                    break;
                case -2002:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                    break;
                case -2006:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
                    break;
                case -2007:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_EVICTED");
                    break;
                case -1003:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -1004:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1011:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -1008:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -2003:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                    break;
                case -2005:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                    break;
                case -2004:
                    Log.d(TAG, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                    break;
                default:
                    Log.d(TAG, "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                    break;
            }
            switch (what) {
                // The two video encoder errors switch the encode mode, stop without merging, drop
                // progress clips that have no file, and try recording again three seconds later
                // with the new mode.
                case -1004:
                case -1003:
                    // fatal error, stop encode
                    handleEncodeError();
                    stopRecord(false);
                    rollBackClipForError();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startRecord();
                        }
                    }, 3000);
                    break;
                case -4000:
                case -4001:
                case -4002:
                case -4003:
                case -4004:
                    // These codes end the current clip and remove its progress segment, but do not
                    // restart.
                    stopRecord(false);
                    rollBackClipForError();
                    break;
                case -2001:
                case -2002:
                case -2006:
                case -2007:
                    // Camera errors only stop the preview; onResume starts it again.
                    mKSYRecordKit.stopCameraPreview();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Makes the progress bar match the files on disk by removing trailing clips that have no file.
     * For example, 3 clips and 2 files give one rollback; when counts are equal or files outnumber
     * clips, nothing changes.
     */
    private void rollBackClipForError() {
        int rollBackClipSize = 0;
        int clipCount = mRecordProgressCtl.getClipListSize();
        int fileCount = mKSYRecordKit.getRecordedFilesCount();
        // roll back some clips in RecordProgressController
        if (clipCount > fileCount) {
            rollBackClipSize = clipCount - fileCount;
            for (int i = 0; i < rollBackClipSize; i++) {
                mRecordProgressCtl.rollback();
            }
        }
    }

    /**
     * Moves from the failing mode to the other one, and to SOFTWARE_COMPAT once both have failed.
     * For example, a hardware error switches to software, and a later software error finds the
     * hardware flag set and switches to compat. Any other current mode is left unchanged.
     */
    private void handleEncodeError() {
        int currentEncodeMethod = mKSYRecordKit.getVideoEncodeMethod();
        // 2: HARDWARE, 3: SOFTWARE, 1: SOFTWARE_COMPAT
        if (currentEncodeMethod == 2) {
            mHWEncoderUnsupported = true;
            if (mSWEncoderUnsupported) {
                mKSYRecordKit.setEncodeMethod(1);
                Log.e(TAG, "Got HW encoder error, switch to SOFTWARE_COMPAT mode");
            } else {
                mKSYRecordKit.setEncodeMethod(3);
                Log.e(TAG, "Got HW encoder error, switch to SOFTWARE mode");
            }
        } else if (currentEncodeMethod == 3) {
            mSWEncoderUnsupported = true;
            if (mHWEncoderUnsupported) {
                mKSYRecordKit.setEncodeMethod(1);
                Log.e(TAG, "Got SW encoder error, switch to SOFTWARE_COMPAT mode");
            } else {
                mKSYRecordKit.setEncodeMethod(2);
                Log.e(TAG, "Got SW encoder error, switch to HARDWARE mode");
            }
        }
    }

    private void startCameraPreviewWithPermCheck() {
        int cameraPerm = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        int audioPerm = ActivityCompat.checkSelfPermission(
                this, Manifest.permission.RECORD_AUDIO);
        if (cameraPerm != PackageManager.PERMISSION_GRANTED ||
                audioPerm != PackageManager.PERMISSION_GRANTED) {
            // Before Android M, permissions cannot be asked for at runtime, so a missing grant
            // only shows a toast.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.e(TAG, "No CAMERA or AudioRecord permission, please check");
                ToastUtil.showToast("请检查是否打开拍摄或者录音权限！");
            } else if (!mPermRequested) {
                mPermRequested = true;
                // Storage read access is requested along with camera and audio; a later onResume
                // after the dialog does not ask again, because mPermRequested is already set.
                String[] permissions = {Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, permissions,
                        PERMISSION_REQUEST_CAMERA_AUDIOREC);
            }
        } else {
            mKSYRecordKit.startCameraPreview();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA_AUDIOREC: {
                // The preview starts when the first entry, the camera permission, is granted;
                // otherwise a toast explains what is needed.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mKSYRecordKit.startCameraPreview();
                } else {
                    Log.e("ksy", "No CAMERA or AudioRecord permission");
                    ToastUtil.showToast("需要拍摄或者录音权限！");
                }
                return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every click hides the first-run hint before the action runs.
        hideTips();
        switch (view.getId()) {
            case R.id.btn_camera_switch:
                mKSYRecordKit.switchCamera();
                CountlyHelper.recordEvent(this, "activity_publish_swtich", "相机录制");
                break;
            case R.id.btn_top_back:
                finish();
                break;
            case R.id.btn_gallery:
                openGallery();
                CountlyHelper.recordEvent(this, "activity_publish_sel");
                break;
            case R.id.btn_expression:
                CountlyHelper.recordEvent(this, "activity_publish_turntogif");
                CreateExpressionActivity.startActivity(RecordVideoActivity.this,
                        20,
                        1000,
                        64,
                        1,
                        1,
                        3,
                        2);
                break;
            case R.id.btn_video_record:
                // The record button toggles between starting a clip with the progress ticker and
                // stopping it; on stop the ticker is cancelled and the label refreshed once, so it
                // shows the final time.
                if (isRecording) {
                    stopRecord(false);
                    mHandler.removeCallbacks(updateProgressRunnable);
                    updateProgress();
                    CountlyHelper.recordEvent(this, "activity_publish_cam_stop");
                } else {
                    startRecord();
                    mHandler.removeCallbacks(updateProgressRunnable);
                    mHandler.postDelayed(updateProgressRunnable, 100);
                    CountlyHelper.recordEvent(this, "activity_publish_cam");
                }
                // Starting or stopping a clip cancels a pending back-press deletion, which the
                // selected switch button marks.
                if (switchBtn.isSelected()) {
                    switchBtn.setSelected(false);
                    mRecordProgressCtl.setLastClipNormal();
                }
                otherOperationLayout.setVisibility(View.GONE);
                break;
            case R.id.record_complete_btn:
                // Forcing isRecording to true makes completeRecord take the merge path even when
                // recording is paused between clips.
                isRecording = true;
                completeRecord();
                CountlyHelper.recordEvent(this, "activity_publish_cam_finish");
                break;
            case R.id.btn_beauty:
                toggleBeauty();
                CountlyHelper.recordEvent(this, "activity_publish_beauty", "相机录制");
                break;
            default:
                break;
        }
    }

    /**
     * 切换美颜
     */
    private void toggleBeauty() {
        // The selected state of the beauty button mirrors whether the panel is open; opening the
        // panel also loads the current ratios into the sliders.
        if (btnBeauty.isSelected()) {
            btnBeauty.setSelected(false);
            beautyLayout.setVisibility(View.GONE);
        } else {
            beautyLayout.setVisibility(View.VISIBLE);
            btnBeauty.setSelected(true);
            initBeautyUI();
        }
    }

    /**
     * 初始化美颜滤镜
     */
    private void setBeautyFilter() {
        // Creates the beauty filter only once; addImgFilter then puts it in the chain alongside
        // any colour effect.
        if (mImgBeautyProFilter == null) {
            mImgBeautyProFilter = new ImgBeautyProFilter(mKSYRecordKit.getGLRender(),
                    this);
            addImgFilter();
        }

    }

    private void completeRecord() {
        // Only merges when recording is flagged. Disabling the complete button stops a second
        // merge from starting while the first one is still running.
        if (isRecording) {
            stopRecord(true);
        }
        recordBtn.setSelected(false);

        recordCompleteBtn.setEnabled(false);
    }

    /**
     * 打开相册
     */
    private void openGallery() {
        if (!DeviceUtils.existSDCard()){
            ToastUtil.showToast(getResources().getString(R.string.empty_sdcard));
            return;
        }

        boolean notShowVidio = false;
        // On armeabi devices or API 16 and lower, the picker shows images only; elsewhere it shows
        // both images and videos.
        if (Build.CPU_ABI.equals("armeabi") || Build.VERSION.SDK_INT <= 16) {
            notShowVidio = true;
        }

        int mimeType = notShowVidio ? PictureMimeType.ofImage() : PictureMimeType.ofAll();
        // 进入相册
        PictureSelector.create(this)
                .openGallery(mimeType)
                .maxSelectNum(5)// 最大图片选择数量
                .imageSpanCount(3)// 每行显示个数
                .isGif(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        // The back key is always consumed here, so it goes through the clip deletion flow instead
        // of closing the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackoffClick();
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    /**
     * 按下回退按钮的处理
     */
    private void onBackoffClick() {
        // With clips on disk, the first back press marks the last clip as pending and the second
        // deletes its file and its progress segment. Without clips, the screen closes.
        if (mKSYRecordKit.getRecordedFilesCount() >= 1) {
            if (!switchBtn.isSelected()) {
                switchBtn.setSelected(true);
                mRecordProgressCtl.setLastClipPending();
            } else {
                switchBtn.setSelected(false);
                if (isRecording) {
                    stopRecord(false);
                }
                mKSYRecordKit.deleteRecordFile(mKSYRecordKit.getLastRecordedFiles());
                mRecordProgressCtl.rollback();
                // The label and ring are refreshed 100 ms after the rollback, not straight away.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress();
                    }
                }, 100);
                // Once the last clip is gone, the screen returns to its state before recording:
                // gallery and other actions shown, beauty button back, time label hidden.
                if (mKSYRecordKit.getRecordedFilesCount() == 0) {
                    // 删除完片段重置时间和进度
                    otherOperationLayout.setVisibility(View.VISIBLE);
                    btnBeauty.setVisibility(View.VISIBLE);
                    recordTimeTV.setVisibility(View.GONE);
                }
            }
        } else {
            isRecording = false;
            finish();
        }
    }

    /**
     * 开始录制
     */
    private void startRecord() {
        if (!isRecording) {
            // Each clip gets its own file named by the current time in milliseconds, so clips do
            // not overwrite each other.
            String savePath = AppUtils.getVideoRecordFileFolder();
            mRecordUrl = savePath + "/" +
                    System.currentTimeMillis() + ".mp4";
            Log.d(TAG, "record url:" + mRecordUrl);
            if (mKSYRecordKit != null && mKSYRecordKit.startRecord(mRecordUrl)) {
                i = 0;
                isRecording = true;
                recordBtn.setSelected(true);
            }
            // These view changes run even if the kit did not start recording; in that case
            // isRecording and the record button's selected flag stay unchanged.
            recordCompleteBtn.setEnabled(true);
            btnBeauty.setVisibility(View.GONE);
            beautyLayout.setVisibility(View.GONE);
            recordTimeTV.setVisibility(View.VISIBLE);
        }
    }

    private void stopRecord(boolean autoMerge) {
        Log.d(TAG, "stopRecord finished:" + autoMerge);
        // The record button stays disabled until the kit reports the file stopped, or until a
        // merge fails.
        isRecording = false;
        recordBtn.setEnabled(false);
        if (autoMerge) {
            // With autoMerge, the kit merges all clips into one merger_ file and calls back with
            // its path; a progress dialog stays up until the result is checked.
            String savePath = AppUtils.getVideoRecordFileFolder();
            String outFile = savePath + "/merger_" +
                    System.currentTimeMillis() + ".mp4";
            final String flag = LocalDialogManager.showProgressDialog(RecordVideoActivity.this, "视频保存中...");
            mKSYRecordKit.stopRecord(outFile, new KSYRecordKit.MergeFilesFinishedListener() {
                @Override
                public void onFinished(final String filePath) {
                    // Moved to the UI thread because the callback updates views and starts
                    // activities.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecordUrl = filePath;
                            mRecordProgressCtl.stopRecording();
                            recordBtn.setSelected(false);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LocalDialogManager.closeDialog(flag);
                                    // Opens the editor only if the merged file exists; otherwise
                                    // the record button is enabled again so the user can retry.
                                    boolean isExist = FileUtil.fileExists(mRecordUrl);
                                    if (isExist) {
                                        EditVideoActivity.startActivity(RecordVideoActivity.this, mRecordUrl, mTopic, mRing);
                                        finish();
                                    } else {
                                        recordBtn.setEnabled(true);
                                        ToastUtil.showToast("录制失败,请重新录制~");
                                    }
                                }
                            }, 100);
                        }
                    });
                }
            });
        } else {
            // Without merging, only the current clip ends; the clips on disk are kept for later
            // recording or merging.
            mKSYRecordKit.stopRecord();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are cleared before release, so the kit cannot call back into this destroyed
        // activity, and pending handler runnables are dropped.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        if (mFingerAnim != null) {
            mFingerAnim.cancel();
        }
        if (mKSYRecordKit != null) {
            mKSYRecordKit.setOnLogEventListener(null);
            mKSYRecordKit.setOnInfoListener(null);
            mKSYRecordKit.setOnErrorListener(null);
            mKSYRecordKit.release();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mTopic = null;
        // The progress controller is stopped, detached from its listener and released last.
        mRecordProgressCtl.stop();
        mRecordProgressCtl.setRecordingLengthChangedListener(null);
        mRecordProgressCtl.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                // 图片选择结果回调
                mPhotoList = PictureSelector.obtainMultipleResult(data);
                // A null or empty result, such as a cancelled picker, does nothing.
                if (mPhotoList != null && mPhotoList.size() != 0) {
                    // A single MP4 goes to the cut screen, but only if the file exists; otherwise
                    // nothing happens and this screen stays open.
                    if (mPhotoList.size() == 1 && "video/mp4".equals(mPhotoList.get(0).getPictureType())) {
                        String videoPath = mPhotoList.get(0).getPath();
                        boolean isExist = FileUtil.fileExists(videoPath);
                        if (isExist) {
                            Intent intent = new Intent(RecordVideoActivity.this, CutVideoActivity.class);
                            intent.putExtra("src_url", videoPath);
                            if (mTopic != null) intent.putExtra("topic", mTopic);
                            if (mRing != null) intent.putExtra("ring", mRing);
                            startActivity(intent);
                            finish();
                        }
                    } else if (mPhotoList.size() == 1 && "image/gif".equals(mPhotoList.get(0).getPictureType())) {
                        // A single GIF goes straight to the expression result screen.
                        ExpressionFinishedActivity.startActivity(RecordVideoActivity.this, mPhotoList.get(0).getPath(), false);
                        finish();
                    } else {
                        // Any other selection, including several items or one still image, is
                        // passed as a list of paths to the create screen.
                        Intent intent = new Intent(RecordVideoActivity.this, UgcCreatePlusActivity.class);
                        ArrayList<String> paths = new ArrayList<>();
                        for (LocalMedia media : mPhotoList) {
                            paths.add(media.getPath());
                        }
                        intent.setAction("showPhoto");
                        intent.putStringArrayListExtra("photoList", paths);
                        if (mTopic != null) intent.putExtra("topic", mTopic);
                        if (mRing != null) intent.putExtra("ring", mRing);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
        }
    }
}
