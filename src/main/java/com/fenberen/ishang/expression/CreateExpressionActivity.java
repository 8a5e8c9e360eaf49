/*
 * Records a short front-camera clip for a custom expression, or lets the user pick a GIF from the
 * gallery, and hands the resulting path to ExpressionFinishedActivity. Intent extras configure a
 * KSYRecordKit in initRecord. The kit's info and error callbacks drive a RecordProgressController
 * that tracks clips, and a 60 ms polling Runnable mirrors that progress into a time label and a
 * round progress bar. Swipes on the record layout cycle through effect filters, which addImgFilter
 * rebuilds together with the beauty filter. Finishing merges all clips into one file, while the
 * back key deletes the last clip in two steps.
 */
package com.fenberen.ishang.expression;

import android.Manifest;
import android.animation.ObjectAnimator;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.finalteam.toolsfinal.DeviceUtils;

import com.telmerex.imusic.controller.diy.utils.FileUtil;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.shine.widget.RoundProgressBar;
import com.fenberen.ishang.ugc.recordclip.RecordProgressController;
import com.fenberen.ishang.ugc.recordclip.RecordProgressView;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.view.CameraHintView;
import com.ksyun.media.shortvideo.kit.KSYRecordKit;
import com.ksyun.media.streamer.capture.camera.CameraTouchHelper;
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
import java.util.LinkedList;
import java.util.List;

/**
 * 描述：自定义表情--制作
 */
public class CreateExpressionActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "CreateExpression";

    /**
     * Intent extra keys written by startActivity and read back from the extras bundle in
     * initRecord; a key missing from the bundle reads as 0.
     */
    public static final String VIDEO_BITRATE = "video_bitrate";
    public static final String AUDIO_BITRATE = "audio_bitrate";
    public static final String FRAME_RATE = "framerate";
    public static final String VIDEO_RESOLUTION = "video_resolution";
    public static final String ENCODE_TYPE = "encode_type";
    public static final String ENCODE_PROFILE = "encode_profile";
    public static final String ENCODE_METHOD = "encode_method";

    /**
     * Clip limits in milliseconds handed to the progress controller, whose passMinPoint and
     * passMaxPoint callbacks below show the complete button and complete the recording.
     * updateProgress converts bar width to seconds with its own literal 3000 and a 3.0 cap, so a
     * new maximum has to be reflected there as well.
     */
    public static final int MAX_DURATION = 3000;
    public static final int MIN_DURATION = 1000;

    private ImageView btn_start, btn_back, btn_back1, btn_gallery, btn_video;
    /**
     * True between a successful startRecord and the next stopRecord or record-stopped info
     * callback; the complete button also forces it true so that completeRecord takes the merging
     * stop.
     */
    private boolean isRecording = false;
    private KSYRecordKit mKSYRecordKit;
    private RecordProgressController mRecordProgressCtl;
    private GLSurfaceView mCameraPreviewView;
    private LinearLayout recordProgressLayout;
    private LinearLayout layout_title2, layout_title1;
    private ImageView switchBtn, switchBtn1;
    private Handler mHandler;
    private int mScreenHeight;
    private TextView text_time;
    private RoundProgressBar uc_progressbar;
    private CameraHintView mCameraHintView;
    private View recordLayout;
    private TextView filterName;
    private View recordCompleteBtn;

    //美颜
    private View btnBeauty;
    private View beautyLayout;
    private SeekBar beautyGrindSeekBar;
    private SeekBar beautyWhitenSeekBar;
    private SeekBar beautyRuddySeekBar;

    /**
     * Set by handleEncodeError when the hardware or software encoder has failed; once both are
     * set, the kit falls back to SOFTWARE_COMPAT.
     */
    private boolean mHWEncoderUnsupported;
    private boolean mSWEncoderUnsupported;
    /**
     * Holds the beauty settings that the seek bars read and write; null until setBeautyFilter
     * creates it, and replaced by a fresh instance each time addImgFilter runs, so the seek-bar
     * listener reads this field at call time instead of keeping a reference.
     */
    private ImgBeautyProFilter mImgBeautyProFilter;
    /**
     * Gallery selection from onActivityResult; only its first entry is used.
     */
    List<LocalMedia> mPhotoList;
    /**
     * Minimum horizontal swipe distance, set in initTouchListener to a third of the screen width.
     */
    private int mTouchSlop;
    int i = 0;
    /**
     * Touch-down and touch-up coordinates of the current gesture on the record layout; only the x
     * values decide a filter change.
     */
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;
    /**
     * Display names of the effect filters, indexed by currentFilterIndex in step with IMAGE_ID;
     * entry 0 is the unfiltered original. Both arrays hold 12 entries and must stay the same
     * length, because the wrap-around uses IMAGE_ID.length while the label comes from NAME_LIST.
     */
    final String NAME_LIST[] = {"原图", "小清新", "靓丽", "甜美可人",
            "怀旧", "蓝调", "老照片", "樱花", "红润", "红润(夜)", "阳光",
            "阳光(夜)"};
    final int IMAGE_ID[] = {R.drawable.filter_original, R.drawable.filter_fresh, R.drawable.filter_beautiful,
            R.drawable.filter_sweet, R.drawable.filter_nostalgia, R.drawable.filter_blue,
            R.drawable.filter_old_photo, R.drawable.filter_sakura, R.drawable.filter_ruddy,
            R.drawable.filter_ruddy_night, R.drawable.filter_sunshine, R.drawable.filter_sunshine_night};

    /**
     * Selected effect index, also passed to ImgBeautySpecialEffectsFilter as its effect id; 0
     * means no effect filter is added.
     */
    int currentFilterIndex = 0;

    /**
     * Set on a qualifying swipe at ACTION_UP and cleared at ACTION_DOWN and again at the start of
     * ACTION_UP, so a change is applied at most once per gesture.
     */
    boolean needChangeFilter = false;

    /**
     * This handler only drives the progress polling task. mHandler holds the delayed merge check
     * and the encoder retry, and both handlers are cleared in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Path of the current clip, later replaced by the merged file or by the chosen gallery item;
     * this path is what gets handed to ExpressionFinishedActivity.
     */
    private String mRecordUrl;

    /**
     * Milliseconds the polling task keeps running after a stop; in 60 ms steps, 300 gives five
     * more ticks before it stops reposting.
     */
    private int DELAY_FINISH_TIME = 300;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CAMERA_AUDIOREC = 0x01;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.create_expression);
        // Order matters: init finds the views, which initTouchListener and initRecord then wire
        // up; mHandler is used only later, by the stop and error paths.
        init();
        initTouchListener();
        initRecord();
        initHandler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview is left running while the kit reports either recording state; otherwise it
        // is stopped, and onResume restarts it through the permission check.
        mKSYRecordKit.onPause();
        if( !mKSYRecordKit.isRecording() && !mKSYRecordKit.isFileRecording()) {
            // stop preview if neither recording nor file recording
            mKSYRecordKit.stopCameraPreview();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL view is reattached before the kit resumes, and preview restarts only after
        // permissions are confirmed, because onPause may have stopped it.
        mKSYRecordKit.setDisplayPreview(mCameraPreviewView);
        mKSYRecordKit.onResume();
        mCameraHintView.hideAll();
        startCameraPreviewWithPermCheck();
    }

    private void init() {
        // Finds and wires every view; toStartUI(false) at the end puts the screen into its
        // pre-recording layout, with the gallery and video buttons showing.
        uc_progressbar = findViewById(R.id.uc_progressbar);
        uc_progressbar.setVisibility(View.GONE);
        btn_start = findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_back1 = findViewById(R.id.btn_back1);
        btn_back1.setOnClickListener(this);
        btn_gallery = findViewById(R.id.btn_gallery);
        btn_gallery.setOnClickListener(this);
        btn_video = findViewById(R.id.btn_video);
        btn_video.setOnClickListener(this);

        switchBtn = findViewById(R.id.btn_camera_switch);
        switchBtn.setOnClickListener(this);
        switchBtn1 = findViewById(R.id.btn_camera_switch1);
        switchBtn1.setOnClickListener(this);

        mCameraHintView = findViewById(R.id.camera_hint);
        recordProgressLayout = findViewById(R.id.record_progress_layout);
        layout_title1 = findViewById(R.id.layout_title1);
        layout_title2 = findViewById(R.id.layout_title2);
        mCameraPreviewView = findViewById(R.id.gl_surface_view);
        text_time = findViewById(R.id.text_time);
        recordLayout = findViewById(R.id.record_touch_layout);
        filterName = findViewById(R.id.filter_name);
        recordCompleteBtn = findViewById(R.id.record_complete_btn);
        recordCompleteBtn.setOnClickListener(this);

        //美颜
        btnBeauty = findViewById(R.id.btn_beauty);
        btnBeauty.setOnClickListener(this);
        beautyLayout = findViewById(R.id.beauty_layout);
        beautyGrindSeekBar = findViewById(R.id.filter_beauty_skin_grind_seek_bar);
        beautyWhitenSeekBar = findViewById(R.id.filter_beauty_whiten_seek_bar);
        beautyRuddySeekBar = findViewById(R.id.filter_beauty_ruddy_seek_bar);

        toStartUI(false);
    }

    /**
     * Derives elapsed seconds from the progress bar width as the fraction mTotalWidth/mScreenWidth
     * of 3000 ms. For example, 540 of 1080 pixels gives 1.5 s, shown as " 1.5s", and 540*360/1080
     * = 180 of 360 on the round bar. Both values are capped at the full width.
     */
    private void updateProgress() {
        RecordProgressView rpv = mRecordProgressCtl.getRecordProgressView();
        float time = (rpv.mTotalWidth * 3000.00f / rpv.mScreenWidth / 1000.0f);
        if (time > 3.0f) {
            time = 3.0f;
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.0");//构造方法的字符格式这里如果小数不足1位,会以0补足.
        // A zero time clears the label to a single space instead of showing 0.0s.
        if (time > 0) {
            text_time.setText(" " + decimalFormat.format(time) + "s");
        } else {
            text_time.setText(" ");
        }
        // Integer arithmetic truncates the angle; for 100 of 1080 pixels it is 36000/1080 = 33.
        int progress = rpv.mTotalWidth * 360 / rpv.mScreenWidth;
        progress = progress > 360 ? 360 : progress;
        uc_progressbar.setProgress(progress);
    }

    private void initHandler() {
        // The subclass adds no message handling; mHandler serves only for postDelayed runnables.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    private void initEvent() {

    }

    private void initTouchListener() {
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        // A swipe must cover a third of the width, for example more than 360 pixels on a
        // 1080-pixel-wide screen.
        mTouchSlop = displaysMetrics.widthPixels / 3;
        recordLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every touch is consumed by returning true, so this listener receives the
                // ACTION_UP that follows each ACTION_DOWN.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x1 = event.getX();
                    y1 = event.getY();
                    needChangeFilter = false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    needChangeFilter = false;
                    x2 = event.getX();
                    y2 = event.getY();
                    // A right-to-left swipe moves to the next filter, wrapping from index 11 back
                    // to 0; a left-to-right swipe moves to the previous one, wrapping from 0 to
                    // 11.
                    if (x1 - x2 > mTouchSlop) {
                        currentFilterIndex += 1;
                        if (currentFilterIndex >= IMAGE_ID.length) {
                            currentFilterIndex = 0;
                        }
                        needChangeFilter = true;
                    } else if (x2 - x1 > mTouchSlop) {
                        currentFilterIndex -= 1;
                        if (currentFilterIndex < 0) {
                            currentFilterIndex = IMAGE_ID.length - 1;
                        }
                        needChangeFilter = true;
                    }
                }
                // Applies the new filter chain, shows the filter's name and fades the label from
                // opaque to transparent over one second.
                if (needChangeFilter) {
                    addImgFilter();
                    filterName.setText(NAME_LIST[currentFilterIndex]);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(filterName, "alpha",
                            new float[]{1.0F, 0.0F});
                    objectAnimator.setDuration(1000L);
                    objectAnimator.setInterpolator(new AccelerateInterpolator());
                    objectAnimator.start();
                }
                return true;
            }
        });
    }

    /**
     * Rebuilds the whole filter chain and hands it to the kit's filter manager, so it must run
     * after any change of currentFilterIndex and after the beauty filter is first created. The
     * beauty filter, if present, comes first and the effect filter second; with neither, the
     * manager receives null.
     */
    private void addImgFilter() {
        List<ImgFilterBase> filters = new LinkedList<>();
        // 原有美颜效果(ImgBeautyProFilter)设置
        if (mImgBeautyProFilter != null) {
            // A new ImgBeautyProFilter copies the previous ratios, so the seek-bar values survive
            // a filter switch. Whiten and grind are capped on the way: a whiten ratio of 0.5
            // becomes 0.22, while a grind ratio of 0.1 stays 0.1. Ruddy is copied unchanged.
            ImgBeautyProFilter imgBeauty = new ImgBeautyProFilter(mKSYRecordKit.getGLRender(),
                    getApplicationContext());
            float whitenRatio = mImgBeautyProFilter.getWhitenRatio();
            float grindRatio = mImgBeautyProFilter.getGrindRatio();
            // 美白的范围重新确定：[0,0.22]
            if (whitenRatio > 0.22f) {
                whitenRatio = 0.22f;
            }
            // 磨皮的范围重新确定：[0,0.21]
            if (grindRatio > 0.21f) {
                grindRatio = 0.21f;
            }
            imgBeauty.setGrindRatio(grindRatio);
            imgBeauty.setRuddyRatio(mImgBeautyProFilter.getRuddyRatio());
            imgBeauty.setWhitenRatio(whitenRatio);
            mImgBeautyProFilter = imgBeauty;
            filters.add(imgBeauty);
        }

        // Index 0 is the original image, so no effect filter is added for it.
        if (currentFilterIndex != 0) {
            // 高级滤镜、美颜效果设置
            ImgBeautySpecialEffectsFilter imgSpecialFilter = new ImgBeautySpecialEffectsFilter(mKSYRecordKit.getGLRender(),
                    getApplicationContext(), currentFilterIndex);
            filters.add(imgSpecialFilter);
        }
        if (filters.size() > 0) {
            mKSYRecordKit.getImgTexFilterMgt().setFilter(filters);
        } else {
            mKSYRecordKit.getImgTexFilterMgt().setFilter((ImgTexFilterBase) null);
        }
    }

    /**
     * Ensures the beauty filter exists, then loads its ratios into the seek bars, but only when
     * the panel is visible. It then attaches one shared listener to all three bars, each time it
     * is called.
     */
    private void initBeautyUI() {
        setBeautyFilter();
        //初始化UI显示
        if (beautyLayout.getVisibility() == View.VISIBLE) {
            beautyGrindSeekBar.setProgress((int) (mImgBeautyProFilter.getGrindRatio() * 100.0f));
            beautyWhitenSeekBar.setProgress((int) (mImgBeautyProFilter.getWhitenRatio() * 100.0f));
            // The ruddy ratio spans -1 to 1 and is shifted onto the bar: -1 gives 0, 0 gives 50
            // and 1 gives 100.
            int ruddyVal = (int) (mImgBeautyProFilter.getRuddyRatio() * 50 + 50);
            beautyRuddySeekBar.setProgress(ruddyVal);
        }
        SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are written back, so the setProgress calls above do not feed
                // into the filter.
                if (fromUser) {
                    float val = progress / 100.0f;
                    if (seekBar == beautyGrindSeekBar) {
                        mImgBeautyProFilter.setGrindRatio(val);
                    } else if (seekBar == beautyWhitenSeekBar) {
                        // Whitening is applied only if the filter reports support for it;
                        // otherwise the drag has no effect.
                        if (mImgBeautyProFilter.isWhitenRatioSupported()) {
                            mImgBeautyProFilter.setWhitenRatio(val);
                        }
                    } else if (seekBar == beautyRuddySeekBar) {
                        // Inverse of the ruddy mapping above: progress 75 gives 75/50 - 1 = 0.5.
                        val = (progress / 50.0f) - 1;
                        mImgBeautyProFilter.setRuddyRatio(val);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        beautyGrindSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        beautyWhitenSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        beautyRuddySeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    /**
     * 启动表情制作页面并传入录制参数
     * frameRate        帧率
     * videoBitrate     视频码率
     * audioBitrate     音频码率
     * videoResolution  分辨率
     * encodeType       编码格式
     * encodeMethod     表示硬编、软编。1表示 SOFTWARE_COMPAT、2表示 HARDWARE、3表示 SOFTWARE
     * encodeProfile    编码profile
     */
    public static void startActivity(Context context, int frameRate,
                                     int videoBitrate, int audioBitrate, int videoResolution,
                                     int encodeType, int encodeMethod, int encodeProfile) {
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context.
        Intent intent = new Intent(context, CreateExpressionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FRAME_RATE, frameRate);
        intent.putExtra(VIDEO_BITRATE, videoBitrate);
        intent.putExtra(AUDIO_BITRATE, audioBitrate);
        intent.putExtra(VIDEO_RESOLUTION, videoResolution);
        intent.putExtra(ENCODE_TYPE, encodeType);
        intent.putExtra(ENCODE_METHOD, encodeMethod);
        intent.putExtra(ENCODE_PROFILE, encodeProfile);
        context.startActivity(intent);
    }

    /**
     * Must run after init, because it binds recordProgressLayout and mCameraPreviewView. Recording
     * parameters from the extras are applied only when the intent carries a bundle; otherwise the
     * kit keeps its own defaults.
     */
    private void initRecord() {
        //创建KSYRecordKit实例
        mKSYRecordKit = new KSYRecordKit(this);
        // 配置音视频参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // 帧率
            int frame_rate = bundle.getInt(FRAME_RATE, 0);
            // A zero or missing frame rate or bitrate leaves the kit's default in place; a
            // positive frame rate overrides both the preview and the output rate.
            if (frame_rate > 0) {
                mKSYRecordKit.setPreviewFps(frame_rate);
                mKSYRecordKit.setTargetFps(frame_rate);
            }
            // 视频码率
            int video_rate = bundle.getInt(VIDEO_BITRATE, 0);
            if (video_rate > 0) {
                mKSYRecordKit.setVideoKBitrate(video_rate);
            }
            // 音频码率
            int audio_rate = bundle.getInt(AUDIO_BITRATE, 0);
            if (audio_rate > 0) {
                mKSYRecordKit.setAudioKBitrate(audio_rate);
            }
            // 分辨率
            int recordHeight = 300;
            int recordWidth = 300;
            mKSYRecordKit.setPreviewResolution(0);
            mKSYRecordKit.setTargetResolution(recordHeight, recordWidth);
            // 编码类型
            int encode_type = bundle.getInt(ENCODE_TYPE);
            mKSYRecordKit.setVideoCodecId(encode_type);
            // 编码方式
            int encode_method = bundle.getInt(ENCODE_METHOD);
            mKSYRecordKit.setEncodeMethod(encode_method);
            // 编码profile
            int encode_profile = bundle.getInt(ENCODE_PROFILE);
            mKSYRecordKit.setVideoEncodeProfile(encode_profile);
            // 旋转角度
            mKSYRecordKit.setRotateDegrees(0);
        }
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        //创建进度控制器，并传入进度显示的layout
        mRecordProgressCtl = new RecordProgressController(recordProgressLayout);
        mRecordProgressCtl.setMaxDuration(MAX_DURATION);
        mRecordProgressCtl.setMinDuration(MIN_DURATION);

        mRecordProgressCtl.setRecordingLengthChangedListener(mRecordLengthChangedListener);
        //启动进度控制器
        mRecordProgressCtl.start();
        mKSYRecordKit.setEnableRepeatLastFrame(false);
        //设置前后摄像头
        mKSYRecordKit.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        mKSYRecordKit.setFrontCameraMirror(true);
        mKSYRecordKit.setDisplayPreview(mCameraPreviewView);
        mKSYRecordKit.setOnInfoListener(mOnInfoListener);
        mKSYRecordKit.setOnErrorListener(mOnErrorListener);

        //聚焦
        CameraTouchHelper cameraTouchHelper = new CameraTouchHelper();
        cameraTouchHelper.setCameraCapture(mKSYRecordKit.getCameraCapture());
        mCameraPreviewView.setOnTouchListener(cameraTouchHelper);
        cameraTouchHelper.setCameraHintView(mCameraHintView);
    }
    /**
     * Called when the camera reports init done; does nothing when the capture returns no
     * parameters.
     */
    private void setCameraAntiBanding50Hz() {
        Camera.Parameters parameters = mKSYRecordKit.getCameraCapture().getCameraParameters();
        if( parameters != null) {
            parameters.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
            mKSYRecordKit.getCameraCapture().setCameraParameters(parameters);
        }
    }

    /**
     * Brings the progress bar back in line with the files actually written by rolling back each
     * clip that has no file. For example, 3 clips and 2 files give one rollback; equal or fewer
     * clips change nothing.
     */
    private void rollBackClipForError() {
        final int clipCount = mRecordProgressCtl.getClipListSize();
        final int fileCount = mKSYRecordKit.getRecordedFilesCount();
        if( clipCount > fileCount) {
            int diff = clipCount - fileCount;
            for(int i = 0; i < diff; ++i) {
                mRecordProgressCtl.rollback();
            }
        }
    }

    // 编码方式：1 SOFTWARE_COMPAT，2 HARDWARE，3 SOFTWARE
    private void handleEncodeError() {
        // Marks the failing encoder and switches to the other one, or to SOFTWARE_COMPAT once both
        // have failed. Trace: hardware fails first, giving SOFTWARE; if software then fails,
        // hardware is already marked, so the result is SOFTWARE_COMPAT. An error while in
        // SOFTWARE_COMPAT changes nothing.
        int encodeMethod = mKSYRecordKit.getVideoEncodeMethod();
        if( encodeMethod == 2) {
            mHWEncoderUnsupported = true;
            if( mSWEncoderUnsupported) {
                mKSYRecordKit.setEncodeMethod(1);
                Log.e(TAG, "Got HW encoder error, switch to SOFTWARE_COMPAT mode");
            } else {
                mKSYRecordKit.setEncodeMethod(3);
                Log.e(TAG, "Got HW encoder error, switch to SOFTWARE mode");
            }
        } else if( encodeMethod == 3) {
            mSWEncoderUnsupported = true;
            if( mHWEncoderUnsupported) {
                mKSYRecordKit.setEncodeMethod(1);
                Log.e(TAG, "Got SW encoder error, switch to SOFTWARE_COMPAT mode");
            } else {
                mKSYRecordKit.setEncodeMethod(2);
                Log.e(TAG, "Got SW encoder error, switch to HARDWARE mode");
            }
        }
    }

    /**
     * Called from every onResume; preview starts at once only when both CAMERA and RECORD_AUDIO
     * are granted. From API 23 on, the permissions are requested together with
     * READ_EXTERNAL_STORAGE and preview starts in onRequestPermissionsResult; below API 23 only a
     * toast is shown.
     */
    private void startCameraPreviewWithPermCheck() {
        int cameraPerm = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int audioPerm = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (cameraPerm != PackageManager.PERMISSION_GRANTED
                || audioPerm != PackageManager.PERMISSION_GRANTED ){
            if (Build.VERSION.SDK_INT >= 23) {
                String[] permissions = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(
                        this,
                        permissions,
                        PERMISSION_REQUEST_CAMERA_AUDIOREC
                );
            } else {
                Log.e("ksy", "No CAMERA or AudioRecord permission, please check");
                ToastUtil.showToast("请检查是否打开拍摄或者录音权限！");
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
                // Only the first result, CAMERA in the request order, decides whether preview
                // starts.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mKSYRecordKit.startCameraPreview();
                } else {
                    Log.e("ksy", "No CAMERA or AudioRecord permission");
                    ToastUtil.showToast("需要拍摄或者录音权限！");
                }
            }
            break;
        }
    }

    /**
     * true switches to the recording layout and hides the beauty panel; false restores the start
     * layout but leaves the beauty panel's visibility as it is.
     */
    private void toStartUI(boolean active) {
        if (active) {
            layout_title1.setVisibility(View.GONE);
            layout_title2.setVisibility(View.VISIBLE);
            btn_gallery.setVisibility(View.GONE);
            btn_video.setVisibility(View.GONE);
            beautyLayout.setVisibility(View.GONE);
        } else {
            layout_title1.setVisibility(View.VISIBLE);
            layout_title2.setVisibility(View.GONE);
            btn_gallery.setVisibility(View.VISIBLE);
            btn_video.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back://返回
            case R.id.btn_back1:
                finish();
                break;
            case R.id.btn_camera_switch://拍摄切换
            case R.id.btn_camera_switch1:
                mKSYRecordKit.switchCamera();
                CountlyHelper.recordEvent(this, "activity_publish_switch", "GIF录制");
                break;
            case R.id.btn_gallery://使用相册
                openGallery();
                CountlyHelper.recordEvent(this, "activity_publish_gif_sel");
                break;
            case R.id.record_complete_btn:
                // Forced true so that completeRecord always takes the merging stopRecord(true)
                // path, even when no clip is currently being written.
                isRecording = true; // use stop
                completeRecord();
                CountlyHelper.recordEvent(this, "activity_publish_gif_finish");
                break;
            case R.id.btn_beauty:
                toggleBeauty();
                CountlyHelper.recordEvent(this, "activity_publish_beauty", "GIF录制");
                break;
            case R.id.btn_start://开始/停止录制
                // The start button toggles: it starts a new clip when idle and stops the current
                // clip otherwise. Stopping here keeps the clip without merging.
                toStartUI(true);
                if (isRecording) {
                    stopRecord(false);
                    CountlyHelper.recordEvent(this, "activity_publish_gif_stop");
                } else {
                    startRecord();
                    CountlyHelper.recordEvent(this, "activity_publish_gif");
                }
                // switch进度条到正常模式
                if (switchBtn1.isSelected()) {
                    switchBtn1.setSelected(false);
                    mRecordProgressCtl.setLastClipNormal();
                }
                break;
            case R.id.btn_video://转到拍摄页
                CountlyHelper.recordEvent(this, "activity_publish_turntocam");
                // Leaves through the default back handling, which finishes this screen.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * btnBeauty's selected state mirrors the panel's visibility. The panel is made visible before
     * initBeautyUI runs, because that method fills the seek bars only for a visible panel.
     */
    private void toggleBeauty() {
        if (btnBeauty.isSelected()) {
            btnBeauty.setSelected(false);
            //美颜挡板消失
            beautyLayout.setVisibility(View.GONE);
        } else {
            beautyLayout.setVisibility(View.VISIBLE);
            btnBeauty.setSelected(true);
            initBeautyUI();
        }
    }


    // 设置原有美颜(ImgBeautyProFilter)
    private void setBeautyFilter() {
        // Creates the beauty filter at most once and pushes it into the chain; addImgFilter then
        // replaces it with a clamped copy.
        if (mImgBeautyProFilter == null) {
            mImgBeautyProFilter = new ImgBeautyProFilter(mKSYRecordKit.getGLRender(), this);
            addImgFilter();
        }
    }

    /**
     * Whether the last stopRecord was a finishing, merging stop; task reads it to choose how to
     * wind down.
     */
    private boolean btn_start_finish = false;

    /**
     * Reached from the complete button and from passMaxPoint. Merging happens only when
     * isRecording is true; either way the start button is deselected and the complete button is
     * disabled.
     */
    private void completeRecord() {
        if (isRecording) {
            stopRecord(true); // isRecordingFinish, use merge
        }
        // update
        btn_start.setSelected(false);
        recordCompleteBtn.setEnabled(false);
    }

    private void openGallery() {
        // Without external storage the picker is not opened and only a toast is shown.
        if (!DeviceUtils.existSDCard()) {
            ToastUtil.showToast(getResources().getString(R.string.empty_sdcard));
        } else {
            // Opens a single-item picker limited to GIFs; the result arrives in onActivityResult
            // under CHOOSE_REQUEST.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofAll())
                    .maxSelectNum(1)
                    .imageSpanCount(3)
                    .isGif(true)
                    .isOnlyGif(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware back key goes to onBackoffClick instead of the default handling, and the
        // event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackoffClick();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Two-step undo of the last clip. With at least one recorded file, the first press marks the
     * last clip as pending. The second press stops any running clip, deletes the last file and
     * rolls the progress back, returning to the start layout when no file remains. With no files,
     * the screen closes.
     */
    private void onBackoffClick() {
        final int fileCount = mKSYRecordKit.getRecordedFilesCount();
        if (fileCount >= 1) {
            if (!switchBtn1.isSelected()) {
                switchBtn1.setSelected(true);
                mRecordProgressCtl.setLastClipPending();
            } else {
                switchBtn1.setSelected(false);
                if (isRecording) {
                    stopRecord(false);
                }
                mKSYRecordKit.deleteRecordFile(mKSYRecordKit.getLastRecordedFiles());
                mRecordProgressCtl.rollback();
                //记录到0个，切换回开始录制的状态
                if (mKSYRecordKit.getRecordedFilesCount() == 0) {
                    toStartUI(false);
                }
            }
            // 进度条展开
            handler.postDelayed(task, 60);
        } else {
            isRecording = false;
            finish();
        }
    }

    /**
     * Ignored while already recording. Clearing btn_start_stop and posting task restarts progress
     * polling before the kit is asked to record. isRecording and the button's selected state
     * change only if the kit accepts the path.
     */
    private void startRecord() {
        if (isRecording) {
            return;
        }
        btn_start_stop = false;
        uc_progressbar.setVisibility(View.VISIBLE);
        btn_start.setBackgroundResource(R.drawable.btn_biaoqign_l_sel);
        handler.postDelayed(task, 60);

        // 执行录制
        String videoFileFolder = AppUtils.getVideoRecordFileFolder();
        // Each clip gets a new file, named by the current time in milliseconds, in the video
        // folder.
        mRecordUrl = videoFileFolder + "/" + System.currentTimeMillis() + ".mp4";
        Log.d(TAG, "record url:" + mRecordUrl);
        if (mKSYRecordKit != null && mKSYRecordKit.startRecord(mRecordUrl)) {
            i = 0;
            isRecording = true;
            btn_start.setSelected(true);
        }
        recordCompleteBtn.setEnabled(true);
    }

    /**
     * Setting btn_start_stop makes task wind down, and the start button stays disabled until the
     * kit's record-stopped info callback re-enables it. With finished set, the kit stops and
     * merges the clips into a new merger_ file while a progress dialog shows; otherwise only the
     * current clip is stopped.
     */
    private void stopRecord(boolean finished) {
        btn_start_stop = true;
        btn_start_finish = finished;
        Log.d(TAG, "stopRecord finished:" + finished);
        isRecording = false;
        // 正在结束录制过程中，禁止其他录制按钮操作
        btn_start.setEnabled(false);

        if (finished) {
            String videoFileFolder = AppUtils.getVideoRecordFileFolder();
            final String mergerFilePath  = videoFileFolder + "/merger_" + System.currentTimeMillis() + ".mp4";
            final String flag = LocalDialogManager.showProgressDialog(this, "视频保存中...");
            mKSYRecordKit.stopRecord(mergerFilePath, new KSYRecordKit.MergeFilesFinishedListener() {
                @Override
                public void onFinished(final String filePath) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecordUrl = filePath;
                            mRecordProgressCtl.stopRecording();
                            btn_start.setSelected(false);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LocalDialogManager.closeDialog(flag);
                                    boolean bSaved = FileUtil.fileExists(mRecordUrl);
                                    if (bSaved) {
                                        ExpressionFinishedActivity.startActivity(CreateExpressionActivity.this, mRecordUrl, true);
                                        finish();
                                    } else {
                                        ToastUtil.showToast("录制失败,请重新录制~");
                                    }
                                }
                            }, 100);
                        }
                    });
                }
            });
        } else {
            mKSYRecordKit.stopRecord();
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the kit and drops pending task runs and mHandler callbacks, so no delayed retry
        // or merge check runs afterwards; then stops and releases the progress controller.
        super.onDestroy();
        if (mKSYRecordKit != null) {
            mKSYRecordKit.setOnLogEventListener(null);
            mKSYRecordKit.release();
        }
        handler.removeCallbacks(task);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mRecordProgressCtl.stop();
        mRecordProgressCtl.setRecordingLengthChangedListener(null);
        mRecordProgressCtl.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CHOOSE_REQUEST must match the request code passed to forResult in openGallery.
        if (requestCode == PictureConfig.CHOOSE_REQUEST)
        {
            // 图片选择结果回调
            mPhotoList = PictureSelector.obtainMultipleResult(data);
            // A null or empty selection returns and stays on this screen; otherwise the first
            // item's path is handed on and this screen finishes.
            if(mPhotoList!=null){
                if(mPhotoList.size()==0){
                    return;
                }
                mRecordUrl  = mPhotoList.get(0).getPath();
            }else{
                return;
            }
            ExpressionFinishedActivity.startActivity(this, mRecordUrl, true);
            finish();
        }
    }

    /**
     * Set by stopRecord and cleared by startRecord; tells task whether recording is over.
     */
    private boolean btn_start_stop = false;
    /**
     * Remaining wind-down time in ms. It is reset to DELAY_FINISH_TIME on each tick while
     * recording and lowered by 60 on each tick after a stop.
     */
    private int delayFinish;
    /**
     * Progress poller on handler, running every 60 ms. While recording, it updates and reposts
     * indefinitely. After a finishing stop, it updates on the ticks with 300, 240, 180, 120 and 60
     * ms left and stops at 0. After a plain stop, it reposts until the time runs out, and each
     * tick hides the round bar, restores the idle button image and updates once more.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            if (btn_start_stop) {
                if (btn_start_finish) {
                    if (delayFinish > 0) {
                        updateProgress();
                        handler.postDelayed(this, 60);
                        delayFinish = delayFinish - 60;
                    }
                } else {
                    if (delayFinish > 0) {
                        handler.postDelayed(this, 60);
                        delayFinish = delayFinish - 60;
                    }
                    uc_progressbar.setVisibility(View.GONE);
                    btn_start.setBackgroundResource(R.drawable.btn_biaoqign_l_nor);
                    updateProgress();
                }
            } else {
                updateProgress();
                handler.postDelayed(this, 60);
                delayFinish = DELAY_FINISH_TIME;
            }
        }
    };

    /**
     * passMinPoint toggles the complete button at the minimum length. passMaxPoint completes the
     * recording at the maximum length, wrapped in runOnUiThread so that completeRecord's view
     * changes run on the main thread.
     */
    private RecordProgressController.RecordingLengthChangedListener mRecordLengthChangedListener = new RecordProgressController.RecordingLengthChangedListener() {
        @Override
        public void passMinPoint(boolean passFlag) {
            if (passFlag) {
                recordCompleteBtn.setVisibility(View.VISIBLE);
            } else {
                recordCompleteBtn.setVisibility(View.GONE);
            }
            Log.d(TAG, "passMinPoint:1000 pass:" + passFlag);
        }

        @Override
        public void passMaxPoint() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "passMaxPoint:3000");
                    completeRecord();
                }
            });
        }
    };

    private KSYStreamer.OnInfoListener mOnInfoListener = new KSYStreamer.OnInfoListener() {
        @Override
        public void onInfo(int what, int msg1, int msg2) {
            // Codes are matched by value, and each log line names the constant it stands for.
            // Camera init done applies 50 Hz anti-banding and builds the beauty filter. File
            // opened starts a progress clip. Record stopped clears isRecording, re-enables the
            // start button that stopRecord disabled and ends the clip. Code 1002 is ignored.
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
                    // update UI
                    isRecording = false;

                    btn_start.setSelected(false);
                    btn_start.setEnabled(true);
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
            // The first switch only logs and the second acts. Video encoder errors switch the
            // encode method, stop, trim unwritten clips and retry startRecord after 3 s on
            // mHandler. Codes -4000 to -4004 stop and trim without a retry. Camera errors stop the
            // preview, and audio and other errors are only logged.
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
                case -2005:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                    break;
                case -2004:
                    Log.d(TAG, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                    break;
                case -2003:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                    break;
                default:
                    Log.d(TAG, "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                    break;
            }
            switch (what) {
                case -1004:
                case -1003:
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
                case -4004:
                case -4003:
                case -4002:
                case -4001:
                case -4000:
                    stopRecord(false);
                    rollBackClipForError();
                    break;
                case -2001:
                case -2002:
                case -2006:
                case -2007:
                    mKSYRecordKit.stopCameraPreview();
                    break;
                default:
                    break;
            }
        }
    };
}
