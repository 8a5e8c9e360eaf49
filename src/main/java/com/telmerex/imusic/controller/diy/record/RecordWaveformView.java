/*
 * Per-frame values come from a CheapSoundFile once, in setSoundFile. Two caches follow: values
 * normalized to 0..1 for all five zoom levels, and pixel heights for the current level, rebuilt
 * lazily in onDraw after a zoom or density change. Offset, start and playback are pixels at the
 * current zoom, so zooming doubles or halves them to keep the same audio under them. Touches go
 * straight to the listener, with flings detected first, and the listener is also called after
 * every draw.
 */
package com.telmerex.imusic.controller.diy.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.telmerex.imusic.controller.diy.soundfile.CheapSoundFile;

/**
 * 录音界面的波形：按各帧音量画竖线，mStart 到播放位置之间（已播部分）换色，播放位置画一条竖线。
 * 有几级缩放（级别越小越细）；滚动位置由界面用 setParameters 给出。
 */
public class RecordWaveformView extends View {

    /**
     * Callbacks get raw x coordinates or the fling velocity; the view does not scroll by itself.
     */
    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();
    }

    private static final int ZOOM_LEVELS = 5;
    /** 各缩放级别每帧占的像素 */
    private static final double[] ZOOM_FACTORS = { 2.0, 1.0, 0.5, 0.25, 0.125 };

    private final Paint mWavePaint = new Paint();
    private final Paint mPlayedPaint = new Paint();
    private final Paint mPlaybackPaint = new Paint();
    private final Paint mCenterPaint = new Paint();
    private CheapSoundFile mSoundFile;
    private int[] mLenByZoomLevel;
    private double[][] mValuesByZoomLevel;
    /**
     * null means stale; onDraw rebuilds it from the current zoom and height.
     */
    private int[] mHeightsAtThisZoomLevel;
    private int mZoomLevel;
    private int mSampleRate;
    private int mSamplesPerFrame;
    private int mOffset;
    private int mStart;
    /**
     * -1 means no playback line is drawn.
     */
    private int mPlaybackPos = -1;
    private float mDensity = 1.0f;
    private WaveformListener mListener;
    private final GestureDetector mGestureDetector;

    public RecordWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        mWavePaint.setColor(0xffb9ccd3);
        mPlayedPaint.setColor(0xff53c28b);
        mPlaybackPaint.setColor(0xffffffff);
        mPlaybackPaint.setStrokeWidth(2);
        mCenterPaint.setColor(0x66ffffff);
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a fling the detector returns true for ACTION_UP, so waveformFling is sent instead of
        // waveformTouchEnd. Without a listener, every touch is consumed.
        if (mGestureDetector.onTouchEvent(event) || mListener == null) {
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
                mListener.waveformTouchEnd();
                break;
        }
        return true;
    }

    public void setSoundFile(CheapSoundFile soundFile) {
        mSoundFile = soundFile;
        mSampleRate = soundFile.getSampleRate();
        mSamplesPerFrame = soundFile.getSamplesPerFrame();
        // Reads rate and frame size first, and also picks the starting zoom from the current
        // measured width.
        computeValuesForAllZoomLevels();
        mHeightsAtThisZoomLevel = null;
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        // Steps one level at a time, so positions are rescaled at each step.
        while (mZoomLevel > zoomLevel) {
            zoomIn();
        }
        while (mZoomLevel < zoomLevel) {
            zoomOut();
        }
    }

    public boolean canZoomIn() {
        return mZoomLevel > 0;
    }

    /**
     * 放大一级，滚动位置随之加倍
     */
    public void zoomIn() {
        if (canZoomIn()) {
            mZoomLevel--;
            // Each frame now takes twice the width, so pixel positions double, e.g. offset 150 at
            // level 2 becomes 300 at level 1.
            mStart *= 2;
            mOffset *= 2;
            // The > 0 test leaves -1 (not playing) and 0 unchanged.
            if (mPlaybackPos > 0) {
                mPlaybackPos *= 2;
            }
            mHeightsAtThisZoomLevel = null;
            invalidate();
        }
    }

    private void zoomOut() {
        if (mZoomLevel < ZOOM_LEVELS - 1) {
            mZoomLevel++;
            // Integer halving drops odd pixels, e.g. 301 becomes 150, so zooming out and back in
            // can shift by one pixel.
            mStart /= 2;
            mOffset /= 2;
            if (mPlaybackPos > 0) {
                mPlaybackPos /= 2;
            }
            mHeightsAtThisZoomLevel = null;
            invalidate();
        }
    }

    /**
     * 整个波形在当前缩放下的宽度（像素）
     */
    public int maxPos() {
        return mLenByZoomLevel == null ? 0 : mLenByZoomLevel[mZoomLevel];
    }

    public int secondsToFrames(double seconds) {
        // Rounds to the nearest frame.
        return mSamplesPerFrame == 0 ? 0 : (int) (seconds * mSampleRate / mSamplesPerFrame + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        if (mSamplesPerFrame == 0) {
            return 0;
        }
        // E.g. 44100 Hz, 1152 samples per frame, level 1: 1000 ms gives 38.28 + 0.5, truncated to
        // 38 pixels.
        return (int) (msecs * 1.0 * mSampleRate * ZOOM_FACTORS[mZoomLevel] / (1000.0 * mSamplesPerFrame) + 0.5);
    }

    public double pixelsToMillisecs(int pixels) {
        if (mSampleRate == 0) {
            return 0;
        }
        // Inverse of millisecsToPixels, left unrounded.
        return pixels * (1000.0 * mSamplesPerFrame) / (mSampleRate * ZOOM_FACTORS[mZoomLevel]);
    }

    /**
     * @param offset 左边缘对应的波形位置（像素）
     * @param start  已播部分的起点（像素）
     */
    public void setParameters(int offset, int start) {
        // Does not invalidate; the view changes only on its next draw.
        mOffset = offset;
        mStart = start;
    }

    /**
     * 播放位置（像素），-1 表示不在播放
     */
    public void setPlayback(int pos) {
        mPlaybackPos = pos;
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    /**
     * 屏幕密度变了（或首次拿到），下次绘制时重算高度
     */
    public void recomputeHeights(float density) {
        mHeightsAtThisZoomLevel = null;
        mDensity = density;
        // The playback line is 2 dp wide.
        mPlaybackPaint.setStrokeWidth(2 * density);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int ctr = measuredHeight / 2;
        canvas.drawLine(0, ctr, measuredWidth, ctr, mCenterPaint);
        if (mSoundFile != null && mLenByZoomLevel != null) {
            if (mHeightsAtThisZoomLevel == null) {
                computeIntsForThisZoomLevel();
            }
            // Draws at most the columns left between mOffset and the end of the waveform.
            int width = Math.min(mHeightsAtThisZoomLevel.length - mOffset, measuredWidth);
            for (int i = 0; i < width; i++) {
                int pos = mOffset + i;
                // A negative offset leaves blank columns on the left.
                if (pos < 0) {
                    continue;
                }
                // The played colour covers only start up to playback; with playback at -1, no
                // column gets it.
                Paint paint = pos >= mStart && pos < mPlaybackPos ? mPlayedPaint : mWavePaint;
                int h = mHeightsAtThisZoomLevel[pos];
                // The bar is symmetric about the centre and 2h + 1 pixels tall.
                canvas.drawLine(i, ctr - h, i, ctr + 1 + h, paint);
                if (pos == mPlaybackPos) {
                    canvas.drawLine(i, 0, i, measuredHeight, mPlaybackPaint);
                }
            }
        }
        if (mListener != null) {
            // Called after every draw, even when no sound file is set.
            mListener.waveformDraw();
        }
    }

    /**
     * 各帧音量平滑后归一到 0..1，再按缩放级别插值（放大）或取平均（缩小）；
     * 初始缩放取能整个放进视图的最细一级
     */
    private void computeValuesForAllZoomLevels() {
        int numFrames = mSoundFile.getNumFrames();
        int[] frameGains = mSoundFile.getFrameGains();
        double[] smoothed = new double[numFrames];
        // Starting at 1 keeps silent audio from dividing by zero and keeps quiet recordings below
        // full height.
        double maxGain = 1.0;
        // A three-frame moving average; the first and last frames average only two.
        for (int i = 0; i < numFrames; i++) {
            double sum = frameGains[i];
            int count = 1;
            if (i > 0) {
                sum += frameGains[i - 1];
                count++;
            }
            if (i < numFrames - 1) {
                sum += frameGains[i + 1];
                count++;
            }
            smoothed[i] = sum / count;
            maxGain = Math.max(maxGain, smoothed[i]);
        }
        double[] base = new double[numFrames];
        for (int i = 0; i < numFrames; i++) {
            base[i] = smoothed[i] / maxGain;
        }
        mLenByZoomLevel = new int[ZOOM_LEVELS];
        mValuesByZoomLevel = new double[ZOOM_LEVELS][];
        // Level 0 doubles the resolution by inserting midpoints; the last frame is repeated.
        double[] doubled = new double[numFrames * 2];
        for (int i = 0; i < numFrames; i++) {
            doubled[2 * i] = base[i];
            doubled[2 * i + 1] = i + 1 < numFrames ? (base[i] + base[i + 1]) / 2 : base[i];
        }
        mValuesByZoomLevel[0] = doubled;
        mValuesByZoomLevel[1] = base;
        for (int level = 2; level < ZOOM_LEVELS; level++) {
            double[] prev = mValuesByZoomLevel[level - 1];
            // Each coarser level averages pairs, and an odd trailing value is dropped, e.g. 5
            // frames give 2 values at level 2.
            double[] values = new double[prev.length / 2];
            for (int i = 0; i < values.length; i++) {
                values[i] = (prev[2 * i] + prev[2 * i + 1]) / 2;
            }
            mValuesByZoomLevel[level] = values;
        }
        for (int level = 0; level < ZOOM_LEVELS; level++) {
            mLenByZoomLevel[level] = mValuesByZoomLevel[level].length;
        }
        // Falls back to the coarsest level when the view is not measured yet or no level fits.
        mZoomLevel = ZOOM_LEVELS - 1;
        int width = getMeasuredWidth();
        for (int level = 0; level < ZOOM_LEVELS; level++) {
            // Tries the finest level first, so the first one that fits wins. E.g. width 720 and
            // 1000 frames: level 0 is 2000 and level 1 is 1000, so level 2 at 500 is chosen.
            if (width > 0 && mLenByZoomLevel[level] <= width) {
                mZoomLevel = level;
                break;
            }
        }
    }

    private void computeIntsForThisZoomLevel() {
        // The minus 1 keeps the tallest bar, which ends at ctr + 1 + h, inside the view.
        int halfHeight = getMeasuredHeight() / 2 - 1;
        double[] values = mValuesByZoomLevel[mZoomLevel];
        mHeightsAtThisZoomLevel = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // Truncation means values below 1/halfHeight draw only the centre pixel.
            mHeightsAtThisZoomLevel[i] = (int) (values[i] * halfHeight);
        }
    }
}
