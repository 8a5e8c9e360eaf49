/*
 * Lets the user pick a clip window of 2 to 10 seconds from a video and hands the chosen
 * millisecond range to EditVideoActivity. A KSYEditKit plays the source in a loop on the
 * GLSurfaceView. Its info callback, once it reports the duration, sizes the VideoRangeSeekBar and
 * fills the thumbnail strip. Dragging the seek bar's mask scrolls the HorizontalListView; its
 * scroll position becomes a seconds offset (mHLVOffsetX) added to the seek bar's range. The
 * shifted range drives the looped preview, the time labels and the startTime/endTime sent on
 * finish.
 */
package com.fenberen.ishang.ugc;

import android.graphics.drawable.AnimationDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.Topic;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.ugc.videorange.HorizontalListView;
import com.fenberen.ishang.ugc.videorange.VideoRangeSeekBar;
import com.fenberen.ishang.ugc.videorange.VideoThumbnailAdapter;
import com.fenberen.ishang.ugc.videorange.VideoThumbnailInfo;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.ksyun.media.shortvideo.kit.KSYEditKit;

public class CutVideoActivity extends BaseActivity {

    /**
     * Intent extra key for the source video; onCreate requires it, and an empty value closes the
     * screen.
     */
    public static final String SRC_URL = "src_url";
    private static final String TAG = "CutVideoActivity";

    @Bind( R.id.edit_close_btn )
    View btnClose;

    @Bind( R.id.edit_finish_btn )
    View btnFinish;

    @Bind( R.id.edit_surface_view )
    GLSurfaceView surfaceView;

    @Bind( R.id.progress_layout )
    View progressLay;

    @Bind( R.id.progressing_anim )
    ImageView progressAnim;

    private KSYEditKit mEditKit;
    private String srcUrl;

    @Bind( R.id.range_start )
    TextView mVideoRangeStart;

    @Bind( R.id.range_end )
    TextView mVideoRangeEnd;

    @Bind( R.id.range )
    TextView mVideoRange;

    @Bind( R.id.hlistview )
    HorizontalListView mVideoThumbnailList;

    @Bind( R.id.seekbar )
    VideoRangeSeekBar mVideoRangeSeekBar;

    /**
     * Both limits are in milliseconds and are divided by 1000 where the seek bar expects seconds.
     */
    private final int MAX_CLIP_DURATION = 10 * 1000; // max clip duration:10s
    private final int MIN_CLIP_DURATION = 2 * 1000; //min clip duration: 2s

    /**
     * Edit duration in milliseconds, set when the kit reports info code 1; scroll clamping and
     * seek clamping read it.
     */
    private long mEditPreviewDuration;
    private float mPreviewLength;

    /**
     * Window start and end in milliseconds, written only by rangeLoopPreview; they stay 0 if the
     * finish button is pressed before any range change.
     */
    private long startTime;

    private long endTime;

    /**
     * Seconds to add to the seek bar's start and end to get the real position in the video, taken
     * from the thumbnail list's scroll.
     */
    private float mHLVOffsetX = 0;
    private int currentX;
    /**
     * Shifted start (seconds) of the last range pushed to the kit, so a scroll that lands on the
     * same start does not reset the preview.
     */
    private float mLastX = 0;

    private VideoThumbnailAdapter mVideoThumbnailAdapter;

    /**
     * Created on the UI thread with the activity, so runnables posted from the listeners run on
     * the main thread.
     */
    private Handler mHandler = new Handler();

    private Topic mTopic;
    private Ring mRing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cut_video);
        ButterKnife.bind(this);
        setTitleHidden();
        StatusBarUtil.StatusBarDarkMode(this);
        // getExtras() must be non-null here; "topic" and "ring" are optional and are only passed
        // on to EditVideoActivity.
        srcUrl = getIntent().getExtras().getString(SRC_URL);
        if(getIntent().getSerializableExtra("topic")!=null){
            mTopic = (Topic)getIntent().getSerializableExtra("topic");
        }
        if(getIntent().getSerializableExtra("ring")!=null){
            mRing = (Ring)getIntent().getSerializableExtra("ring");
        }
        // Must follow ButterKnife.bind, because init uses surfaceView and the seek bar.
        init();
    }

    private void init() {
        initEditorKit();
        initVideoRange();
    }

    private void initEditorKit() {
        mEditKit = new KSYEditKit(this);
        mEditKit.setDisplayPreview(surfaceView);
        // Listeners are registered before startPreview so the duration info that builds the seek
        // bar reaches this activity.
        mEditKit.setOnErrorListener(mOnErrorListener);
        mEditKit.setOnInfoListener(mOnInfoListener);
        if (!TextUtils.isEmpty(srcUrl)) {
            mEditKit.setEditPreviewUrl(srcUrl);
            startPreview();
        } else {
            finish();
        }
    }

    private void startPreview() {
        // Plays the source's own audio at 0.4 volume and loops, so the chosen window repeats while
        // the user adjusts it.
        mEditKit.setOriginAudioVolume(0.4f);
        mEditKit.setLooping(true);
        mEditKit.startEditPreview();
    }

    private void showProgress() {
        progressLay.setVisibility(View.VISIBLE);
        // Assigning even a null listener makes the layer clickable, so taps on the overlay do not
        // reach the controls beneath it.
        progressLay.setOnClickListener(null);
        if(progressAnim!=null) {
            // The ImageView's drawable must be an AnimationDrawable, or this cast throws.
            AnimationDrawable animationDrawable = (AnimationDrawable)progressAnim.getDrawable();
            animationDrawable.start();
        }
    }

    private void hideProgress() {
        progressLay.setVisibility(View.GONE);
        if(progressAnim!=null) {
            AnimationDrawable animationDrawable = (AnimationDrawable)progressAnim.getDrawable();
            animationDrawable.stop();
        }
    }

    private KSYEditKit.OnErrorListener mOnErrorListener = new KSYEditKit.OnErrorListener() {
        @Override
        public void onError(int what, long msg) {
            Log.d(TAG, "on error type:" + what + " msg:" + msg);
            // Codes -1, -3 and -4000 to -4004 hide the progress layer, and only -1 and -3 also
            // show a toast; any other code is just logged.
            switch (what) {
                case -1:
                    Log.d(TAG, "sdk auth failed:" + what);
                    ToastUtil.showToast("Auth failed can't start compose:"  + what );
                    hideProgress();
                    break;
                case -3:
                    Log.d(TAG, "ks3 upload token error, upload to ks3 failed");
                    ToastUtil.showToast("Auth failed can't start upload:"  + what );
                    hideProgress();
                    break;
                case -4000:
                case -4001:
                case -4002:
                case -4003:
                case -4004:
                    Log.d(TAG, "compose failed:" + what);
                    hideProgress();
                    break;
            }
        }
    };

    private KSYEditKit.OnInfoListener mOnInfoListener = new KSYEditKit.OnInfoListener() {
        @Override
        public Object onInfo(int what, java.lang.String... msg) {
            Log.d(TAG, "on info:" + what);
            // Code 1 is where the duration is read and the seek bar and thumbnails are built; code
            // 2 pauses the preview under the progress layer and code 3 removes it.
            switch (what) {
                case 1:
                    mEditPreviewDuration = mEditKit.getEditDuration();
                    mPreviewLength = mEditPreviewDuration;
                    initSeekBar();
                    initThumbnailAdapter();
                    break;
                case 2:
                    mEditKit.pauseEditPreview();
                    showProgress();
                    break;
                case 3:
                    hideProgress();
                    break;
                case 4:
                    ToastUtil.showToast("SHORTVIDEO_COMPOSE_ABORTED");
                    break;
                case 5:
                    ToastUtil.showToast("SHORTVIDEO_GET_KS3AUTH");
                    break;
            }
            return null;
        }
    };


    VideoRangeSeekBar.OnRangeBarChangeListener onRangeBarChangeListener =
            new VideoRangeSeekBar.OnRangeBarChangeListener() {
                @Override
                public void onIndexChangeListener(VideoRangeSeekBar rangeBar, float rangeStart, float rangeEnd, int change, boolean toEnd) {
                    Log.d(TAG, "onIndexChangeListener change:" + change + " rangeStart:" + rangeStart + " rangeEnd:" + rangeEnd + "  toEnd:" + toEnd);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // When the user is not touching and the offset lies between 7.5 and
                            // 8.5, it is set to exactly 8.0 and the range is reset to
                            // start..start+8; otherwise only the labels are refreshed.
                            if (mHLVOffsetX >= 7.5f && mHLVOffsetX <= 8.5f && !mVideoRangeSeekBar.isTouching()) {
                                mHLVOffsetX = 8.0f;
                                mVideoRangeSeekBar.setRange(mVideoRangeSeekBar.getRangeStart(), mVideoRangeSeekBar.getRangeStart() + mHLVOffsetX);
                            }
                            setRangeTextView(mHLVOffsetX);
                        }
                    });
                }

                @Override
                public void onActionUp() {
                    rangeLoopPreview();
                }
            };

    VideoRangeSeekBar.OnVideoMaskScrollListener mVideoMaskScrollListener = new VideoRangeSeekBar.OnVideoMaskScrollListener() {
        @Override
        public void onVideoMaskScrollListener(VideoRangeSeekBar rangeBar, MotionEvent event) {
            // Forwards drags on the mask to the thumbnail list, which scrolls it and so fires
            // mVideoThumbnailScrollListener.
            mVideoThumbnailList.dispatchTouchEvent(event);
        }
    };

    HorizontalListView.OnScrollListener mVideoThumbnailScrollListener = new HorizontalListView.OnScrollListener() {
        @Override
        public void onScroll(final int currentX) {

            String msg = String.format("currentXX: %d", currentX);
            CutVideoActivity.this.currentX = currentX;
            Log.d(TAG, msg);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "currentX:->" + currentX);
                    // For videos longer than 10 s the offset is clamped so the window does not
                    // pass the end: with 25500 ms, range end 10 and offset 16, (10+16)*1000 >=
                    // 25500, so the offset becomes 25500/1000 - 10 = 25 - 10 = 15, since the long
                    // division drops the fraction.
                    mHLVOffsetX = mVideoRangeSeekBar.getRange(currentX);
                    if (mEditPreviewDuration > MAX_CLIP_DURATION) {
                        if ((mVideoRangeSeekBar.getRangeEnd() + mHLVOffsetX) * 1000 >= mEditPreviewDuration) {
                            mHLVOffsetX = mEditPreviewDuration / 1000 - mVideoRangeSeekBar.getRangeEnd();
                        }
                    }
                    setRangeTextView(mHLVOffsetX);
                    if (mLastX != mVideoRangeSeekBar.getRangeStart() + mHLVOffsetX) {
                        rangeLoopPreview();
                        mLastX = mVideoRangeSeekBar.getRangeStart() + mHLVOffsetX;
                    }
                }
            });
        }
    };

    private void initVideoRange() {

        mVideoRangeSeekBar.setOnVideoMaskScrollListener(mVideoMaskScrollListener);
        mVideoRangeSeekBar.setOnRangeBarChangeListener(onRangeBarChangeListener);
        mVideoThumbnailList.setOnScrollListener(mVideoThumbnailScrollListener);

    }

    /**
     * Sets the seek bar bounds in seconds: a 25000 ms video gets max 10 and min 2, a 6000 ms one
     * gets max 6 and min 2; the initial range asked for is 0 to the duration, capped at 300.
     */
    private void initSeekBar() {
        long videoDuration = mEditKit.getEditDuration();
        float duration = (float) videoDuration * 1.0f / 1000.0f;

        if (videoDuration > MAX_CLIP_DURATION) {
            mVideoRangeSeekBar.setMaxRange(MAX_CLIP_DURATION / 1000.0f);
        } else {
            mVideoRangeSeekBar.setMaxRange(duration);
        }

        mVideoRangeSeekBar.setMinRange(MIN_CLIP_DURATION / 1000.0f);

        if (duration > 300) {
            mVideoRangeSeekBar.setRange(0, 300);
        } else {
            mVideoRangeSeekBar.setRange(0, duration);
        }
    }

    private void initThumbnailAdapter() {

        // Falls back to a 60 px frame width if the seek bar is null.
        float picWidth = mVideoRangeSeekBar == null ? 60 : mVideoRangeSeekBar.getFrameWidth();
        long videoDuration = mEditKit.getEditDuration();

        // Longer videos get one slot per tenth of the 10 s window: 25000 ms gives (25000*10)/10000
        // = 25 slots, each i at i*25/25 = i seconds; videos up to 10 s get 10 slots.
        int thumbnailCount = videoDuration > MAX_CLIP_DURATION ? (int) (videoDuration * 10) / MAX_CLIP_DURATION : 10;
        VideoThumbnailInfo thumbnails[] = new VideoThumbnailInfo[thumbnailCount];

        for (int i = 0; i < thumbnails.length; i++) {

            thumbnails[i] = new VideoThumbnailInfo();
            if (videoDuration > MAX_CLIP_DURATION) {
                thumbnails[i].mCurrentTime = ((float) i * (videoDuration / 1000f)) * (1f / (float) (thumbnails.length));
            } else {
                // For a short video only slots 1 to 8 get a time, (i-1) tenths of the duration:
                // 8000 ms gives 0, 0.8, 1.6 ... 5.6 s; slots 0 and 9 are not assigned a time here.
                if (i > 0 && i < thumbnails.length - 1) {
                    thumbnails[i].mCurrentTime = ((float) (i - 1) * (videoDuration / 1000f)) * (1f / 10.0f);
                }
            }

            // The first and last slots are sized to the seek bar's mask width. TYPE_START and
            // TYPE_END mark them for the adapter.
            if (i == 0 && mVideoRangeSeekBar != null) {
                thumbnails[i].mType = VideoThumbnailInfo.TYPE_START;
                thumbnails[i].mWidth = (int) mVideoRangeSeekBar.getMaskWidth();
            } else if (i == thumbnails.length - 1 && mVideoRangeSeekBar != null) {
                thumbnails[i].mType = VideoThumbnailInfo.TYPE_END;
                thumbnails[i].mWidth = (int) mVideoRangeSeekBar.getMaskWidth();
            } else {
                thumbnails[i].mType = VideoThumbnailInfo.TYPE_NORMAL;
                thumbnails[i].mWidth = (int) picWidth;
            }
        }
        // The adapter gets the kit too, which it can use to fetch frames at each slot's
        // mCurrentTime.
        mVideoThumbnailAdapter = new VideoThumbnailAdapter(this, thumbnails, mEditKit);
        mVideoThumbnailList.setAdapter(mVideoThumbnailAdapter);
    }

    private void rangeLoopPreview() {
        // Shifts the seek bar's seconds by the scroll offset and converts to ms: range 0..10 with
        // offset 15 previews 15000..25000 and records those as startTime/endTime.
        long rangeStart = (long) ((mVideoRangeSeekBar.getRangeStart() + mHLVOffsetX) * 1000);
        long rangeEnd = (long) ((mVideoRangeSeekBar.getRangeEnd() + mHLVOffsetX) * 1000);
        startTime = rangeStart;
        endTime = rangeEnd;
        mEditKit.setEditPreviewRanges(rangeStart, rangeEnd);
    }

    private void seekToPreview(float startTime) {

        if (mVideoRangeSeekBar != null) {
            mVideoRangeSeekBar.setIndicatorVisible(false);
        }

        // Converts seconds to ms and clamps to 0..mEditPreviewDuration: 30 s on a 25000 ms video
        // seeks to 25000, -1 s seeks to 0.
        long seekToPos = (long) (startTime * 1000);
        if (seekToPos > mEditPreviewDuration) {
            seekToPos = mEditPreviewDuration;
        }
        if (seekToPos < 0) {
            seekToPos = 0;
        }

        Log.d(TAG, "seekto:" + seekToPos);
        mEditKit.seekEditPreview(seekToPos);

        if (mVideoRangeSeekBar != null) {
            // The indicator is placed relative to the visible window, so the offset is removed
            // from the kit's actual position.
            mVideoRangeSeekBar.setIndicatorOffsetSec(((float) mEditKit.getEditPreviewCurrentPosition() * 1.0f - mHLVOffsetX * 1000) / 1000);
        }
        Log.d(TAG, "seek currentpostion:" + mEditKit.getEditPreviewCurrentPosition());
    }


    private void setRangeTextView(float offset) {
        Log.d(TAG, "setRangeTextView offset:" + offset);
        Log.d(TAG, "setRangeTextView:" + mVideoRangeSeekBar.getRangeStart() + "," + mVideoRangeSeekBar.getRangeEnd());
        mVideoRangeStart.setText(formatTimeStr(mVideoRangeSeekBar.getRangeStart() + offset));
        mVideoRangeEnd.setText(formatTimeStr(mVideoRangeSeekBar.getRangeEnd() + offset));
        // The length label is the difference of the ends in whole tenths: start 1.25 and end 9.5
        // give 95 - 12 = 83, shown as "8.3".
        mVideoRange.setText(formatTimeStr2((int) (mVideoRangeSeekBar.getRangeEnd() * 10) - (int) ((mVideoRangeSeekBar.getRangeStart() * 10))));
        mPreviewLength = (mVideoRangeSeekBar.getRangeEnd() - mVideoRangeSeekBar.getRangeStart()) * 1000;
    }

    /**
     * Takes tenths of a second, e.g. 47 becomes "4.7".
     */
    private String formatTimeStr2(int s) {
        int seconds = s / 10;
        int tenths = s % 10;
        return String.format("%d.%d", seconds, tenths);
    }

    /**
     * Formats seconds as mm:ss.t, e.g. 75.5 gives 1 minute, 15 seconds, tenth 5, "01:15.5".
     */
    private String formatTimeStr(float s) {
        int minutes = (int) s / 60;
        int seconds = (int) s % 60;
        int tenths = (int) (s * 10f) % 10;
        return String.format("%02d:%02d.%d", minutes, seconds, tenths);
    }

    @OnClick( { R.id.edit_close_btn, R.id.edit_finish_btn } )
    public void onViewClick( View view ) {
        switch ( view.getId() ) {
            case R.id.edit_close_btn:
                finish();
                break;
            case R.id.edit_finish_btn:
                // Passes the kit's edit URL and the millisecond window, then closes this screen so
                // back does not return to it.
                EditVideoActivity.startActivity(this,mEditKit.getEditUrl(), startTime, endTime,mTopic,mRing);
                finish();
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The kit's preview follows the activity lifecycle, resuming and pausing with it.
        mEditKit.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEditKit.onPause();
    }

    @Override
    protected void onDestroy() {

        // Pending runnables are dropped first, since they read the seek bar and kit that are
        // nulled below.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mEditKit != null) {
            mEditKit.stopEditPreview();
            mEditKit.setOnErrorListener(null);
            mEditKit.setOnInfoListener(null);
            mEditKit.release();
            mEditKit = null;
        }

        // mVideoThumbnailList is dereferenced without a null check, so it must still be bound at
        // this point; unbind then runs after every listener is detached.
        mVideoThumbnailList.setOnScrollListener(null);
        mVideoThumbnailList = null;

        if (mVideoRangeSeekBar != null) {
            mVideoRangeSeekBar.setOnVideoMaskScrollListener(null);
            mVideoRangeSeekBar.setOnRangeBarChangeListener(null);
            mVideoRangeSeekBar = null;
        }

        mVideoThumbnailAdapter = null;

        ButterKnife.unbind(this);

        super.onDestroy();
    }
}
