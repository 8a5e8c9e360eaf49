/*
 * Turns a CheapSoundFile's per-frame gains into normalised heights once, then resamples them into
 * one height per pixel column for the current zoom level. Every position shared with the page
 * (selection, offset, playback) is in those pixel units, so a zoom change rescales them, and
 * conversions to seconds or file frames use the sample rate and samples per frame saved at load.
 * Position setters only store values; they show on the next onDraw, which reads the shared fields
 * and then calls waveformDraw.
 */
package com.telmerex.imusic.controller.diy.crdiy_0;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.telmerex.imusic.controller.diy.soundfile.CheapSoundFile;

import java.util.Arrays;

/**
 * 铃声裁剪的波形：由音频文件的帧增益画出，可缩放。坐标以当前缩放级别的像素计，
 * 屏幕x处画的是第offset + x个像素；选区（两标记之间）画成高亮色，播放位置画一条竖线。
 * 触摸、拖动、甩动交给WaveformListener，每次画完回调waveformDraw()，由页面决定是否继续刷新。
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();
    }

    /** 各缩放级别每帧占的像素数 */
    private static final float[] ZOOM_FACTORS = {0.125f, 0.25f, 0.5f, 1f, 2f, 4f};

    private final Paint mSelectedPaint = new Paint();
    private final Paint mUnselectedPaint = new Paint();
    private final Paint mSelectedBkgndPaint = new Paint();
    private final Paint mPlaybackPaint = new Paint();
    private final GestureDetector mGestureDetector;
    private WaveformListener mListener;

    private float[] mFrameHeights; // 每帧的高度，0~1
    private float[] mHeights; // 当前缩放级别每个像素的高度
    private int mZoomLevel;
    private int mSampleRate;
    private int mSamplesPerFrame;
    private int mScreenWidth;
    private float mDensity = 1f;
    private int mOffset;
    private int mSelectionStart;
    private int mSelectionEnd;
    /**
     * Subtracted from the selection bounds only, turning them into screen x, while waveform
     * columns use mOffset instead.
     */
    private int mSelectionShift;
    private int mPlaybackPos = -1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        mSelectedPaint.setColor(Color.rgb(25, 191, 153));
        mUnselectedPaint.setColor(Color.argb(150, 255, 255, 255));
        mSelectedBkgndPaint.setColor(Color.argb(40, 255, 255, 255));
        mPlaybackPaint.setColor(Color.rgb(255, 78, 106));
        // Default until displayMetrics replaces it; only setSoundFile reads it, to pick the
        // starting zoom.
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (mListener != null) {
                    mListener.waveformFling(vx);
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    /** 屏幕宽度，决定载入文件时的初始缩放级别 */
    public void displayMetrics(int screenWidth) {
        mScreenWidth = screenWidth;
    }

    public boolean isInitialized() {
        // True after any setSoundFile, even for a file with no frames, because computeHeights
        // makes at least one column.
        return mHeights != null;
    }

    /**
     * 载入文件：相邻三帧平滑，再把第5%~99%分位之间的增益线性映射到0~1。
     * 初始缩放取一屏能放下约一分钟的最大级别。
     */
    public void setSoundFile(CheapSoundFile soundFile) {
        mSampleRate = soundFile.getSampleRate();
        mSamplesPerFrame = soundFile.getSamplesPerFrame();
        int n = soundFile.getNumFrames();
        int[] gains = soundFile.getFrameGains();
        float[] smoothed = new float[n];
        for (int i = 0; i < n; i++) {
            int from = Math.max(0, i - 1), to = Math.min(n - 1, i + 1);
            float sum = 0;
            for (int j = from; j <= to; j++) {
                sum += gains[j];
            }
            // Edge frames average two values, inner ones three: gains 0, 30, 60 smooth to 15, 30,
            // 45.
            smoothed[i] = sum / (to - from + 1);
        }
        float[] sorted = smoothed.clone();
        Arrays.sort(sorted);
        // With 200 frames the bounds are sorted[10] and sorted[198]; a single frame gives low
        // equal to high, so range falls back to 1 and its height is 0.
        float low = n == 0 ? 0 : sorted[n * 5 / 100];
        float high = n == 0 ? 1 : sorted[n * 99 / 100];
        float range = high > low ? high - low : 1;
        mFrameHeights = new float[n];
        for (int i = 0; i < n; i++) {
            // Frames below the 5% bound clamp to 0 and those above the 99% bound clamp to 1.
            mFrameHeights[i] = Math.max(0f, Math.min(1f, (smoothed[i] - low) / range));
        }
        int level = 0;
        // At 44100 Hz and 1152 samples per frame a minute is about 2297 frames, that is 287, 574
        // and 1148 px at levels 0 to 2, so a 1080 px screen stops at level 1. With zero samples
        // per frame every level measures 0 px and the top level is chosen.
        while (level < ZOOM_FACTORS.length - 1 && secondsToPixels(60, level + 1) <= mScreenWidth) {
            level++;
        }
        mZoomLevel = level;
        computeHeights();
        invalidate();
    }

    /** 当前缩放级别下每个像素的高度：缩小时取所覆盖各帧的最大值，放大时在相邻帧间插值 */
    private void computeHeights() {
        if (mFrameHeights == null) {
            return;
        }
        float factor = ZOOM_FACTORS[mZoomLevel];
        int n = mFrameHeights.length;
        // Truncation drops a trailing partial column: 10 frames at 0.25 px each give 2 columns
        // covering frames 0 to 7.
        int len = Math.max(1, (int) (n * factor));
        mHeights = new float[len];
        for (int x = 0; x < len; x++) {
            if (factor < 1) {
                // At 0.25 px per frame column 3 takes the maximum of frames 12 to 15, so short
                // peaks survive zooming out.
                int from = (int) (x / factor), to = Math.min(n, (int) ((x + 1) / factor));
                for (int i = from; i < to; i++) {
                    mHeights[x] = Math.max(mHeights[x], mFrameHeights[i]);
                }
            } else if (n > 0) {
                float pos = x / factor;
                int i = Math.min((int) pos, n - 1), next = Math.min(i + 1, n - 1);
                // At 2 px per frame column 5 sits at frame 2.5 and gets the midpoint of frames 2
                // and 3; past the last frame both indices clamp and the height stays flat.
                mHeights[x] = mFrameHeights[i] + (mFrameHeights[next] - mFrameHeights[i]) * (pos - i);
            }
        }
    }

    /** 屏幕密度改变（如转屏重建界面）后重算线宽和高度 */
    public void recomputeHeights(float density) {
        mDensity = density;
        // Only the playback line gets a width here; the waveform paints keep the default hairline
        // width.
        mPlaybackPaint.setStrokeWidth(2 * density);
        computeHeights();
        invalidate();
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    public boolean canZoomIn() {
        return mZoomLevel < ZOOM_FACTORS.length - 1;
    }

    public boolean canZoomOut() {
        return mZoomLevel > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            setZoomLevel(mZoomLevel + 1);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            setZoomLevel(mZoomLevel - 1);
        }
    }

    /** 换缩放级别：选区、播放位置按比例换算，偏移量保持屏幕中点所对的时间不变 */
    public void setZoomLevel(int zoomLevel) {
        zoomLevel = Math.max(0, Math.min(ZOOM_FACTORS.length - 1, zoomLevel));
        // The ratio is taken against the old level, so mZoomLevel must not change before this
        // line.
        float ratio = ZOOM_FACTORS[zoomLevel] / ZOOM_FACTORS[mZoomLevel];
        mZoomLevel = zoomLevel;
        mSelectionStart = Math.round(mSelectionStart * ratio);
        mSelectionEnd = Math.round(mSelectionEnd * ratio);
        int half = getMeasuredWidth() / 2;
        // Scaling offset plus half the width keeps the centre time fixed: offset 100 and width 400
        // at double zoom give (100 + 200) * 2 - 200 = 400. Before measurement half is 0 and the
        // offset simply scales; mSelectionShift is left as it was.
        mOffset = Math.max(0, Math.round((mOffset + half) * ratio) - half);
        if (mPlaybackPos >= 0) {
            mPlaybackPos = Math.round(mPlaybackPos * ratio);
        }
        computeHeights();
        invalidate();
    }

    /** 当前缩放级别下波形的总像素宽 */
    public int maxPos() {
        return mHeights == null ? 0 : mHeights.length;
    }

    public int getStart() {
        return mSelectionStart;
    }

    public int getEnd() {
        return mSelectionEnd;
    }

    public int getOffset() {
        return mOffset;
    }

    /**
     * @param start 选区起点（像素）
     * @param end 选区终点（像素）
     * @param offset 屏幕左边缘所对的像素
     * @param shift 选区在屏幕上的位置为[start - shift, end - shift]，即随标记固定在屏幕上；
     *              页面传入负的标记左边距，使选区正好落在两个标记之间
     */
    public void setParameters(int start, int end, int offset, int shift) {
        mSelectionStart = start;
        mSelectionEnd = end;
        mOffset = offset;
        // Nothing is redrawn here; the new values appear on the next onDraw.
        mSelectionShift = shift;
    }

    /** 播放位置（像素），-1为不显示 */
    public void setPlayback(int pos) {
        mPlaybackPos = pos;
    }

    private double framesPerPixel() {
        return 1.0 / ZOOM_FACTORS[mZoomLevel];
    }

    private int secondsToPixels(double seconds, int level) {
        // Adding 0.5 before the cast rounds non-negative results to the nearest pixel.
        return mSamplesPerFrame == 0 ? 0 : (int) (ZOOM_FACTORS[level] * seconds * mSampleRate / mSamplesPerFrame + 0.5);
    }

    public int secondsToPixels(double seconds) {
        return secondsToPixels(seconds, mZoomLevel);
    }

    /** 当前缩放级别下的“帧”即像素列，同secondsToPixels */
    public int secondsToFramesCurrentScale(double seconds) {
        return secondsToPixels(seconds);
    }

    /** 秒数对应音频文件中的帧序号 */
    public int secondsToFrames(double seconds) {
        // Frame index in the file regardless of zoom: 1 s at 44100 Hz and 1152 samples per frame
        // is 38.28, giving frame 38.
        return mSamplesPerFrame == 0 ? 0 : (int) (seconds * mSampleRate / mSamplesPerFrame + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        // At level 3 (1 px per frame) 38 px is 38 * 1152 / 44100 ≈ 0.993 s, which
        // pixelsToMillisecs rounds to 993 ms.
        return mSampleRate == 0 ? 0 : pixels * framesPerPixel() * mSamplesPerFrame / mSampleRate;
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixelsToSeconds(pixels) * 1000 + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        return secondsToPixels(msecs / 1000.0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return super.onTouchEvent(event);
        }
        // Only onFling returns true, so a gesture ending in a fling skips the switch and sends
        // waveformFling in place of waveformTouchEnd.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mListener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.waveformTouchEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHeights != null) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            float center = height / 2f;
            // A 2dp margin keeps peaks off the top and bottom edges.
            float maxHalf = center - 2 * mDensity;
            int selLeft = mSelectionStart - mSelectionShift;
            int selRight = mSelectionEnd - mSelectionShift;
            // The highlight is clamped to the view's width; it uses screen x, not mOffset.
            canvas.drawRect(Math.max(0, selLeft), 0, Math.min(width, selRight), height, mSelectedBkgndPaint);
            for (int x = 0; x < width; x++) {
                int i = mOffset + x;
                if (i < 0 || i >= mHeights.length) {
                    // Columns before the data or past its end are skipped, leaving only the
                    // background.
                    continue;
                }
                // A floor of half a dp keeps silent stretches visible as a thin line.
                float h = Math.max(mHeights[i] * maxHalf, mDensity / 2);
                canvas.drawLine(x, center - h, x, center + h, x >= selLeft && x < selRight ? mSelectedPaint : mUnselectedPaint);
            }
            if (mPlaybackPos >= 0) {
                // The line lands off-screen when the position lies outside the visible range.
                int x = mPlaybackPos - mOffset;
                canvas.drawLine(x, 0, x, height, mPlaybackPaint);
            }
        }
        if (mListener != null) {
            // Called even before any file is loaded.
            mListener.waveformDraw();
        }
    }
}
