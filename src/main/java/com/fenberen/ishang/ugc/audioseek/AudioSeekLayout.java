/*
 * Music range picker: the full width stands for mAudioLength ms, and a highlighted window covers
 * mWindowLength of it, starting at mStart. updateAudioSeekUI sets the lengths and resets the
 * start; until it gives a positive length, only the empty track is drawn and touches go to
 * FrameLayout. Dragging turns pixel deltas into milliseconds, clamps mStart to 0..mAudioLength -
 * mWindowLength and redraws. Up or cancel then reports the start and end to the listener.
 */
package com.fenberen.ishang.ugc.audioseek;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 背景音乐截取条：整条代表整首音乐，高亮的窗口代表视频时长；左右拖动窗口选起点，
 * 松手时回调 onActionUp(起点, 终点)（毫秒）。音乐不长于视频时窗口占满整条，不可拖。
 */
public class AudioSeekLayout extends FrameLayout {

    public interface OnAudioSeekChecked {
        void onActionUp(long start, long end);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;
    private OnAudioSeekChecked mListener;
    /** 音乐总长、窗口长、窗口起点，毫秒 */
    private float mAudioLength;
    /**
     * Video length in ms, which sets how wide the window is.
     */
    private long mWindowLength;
    private float mStart;
    /**
     * Last touch x, so each move applies only its delta.
     */
    private float mLastX;
    private boolean mDragging;

    public AudioSeekLayout(Context context) {
        this(context, null);
    }

    public AudioSeekLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, so without this the track and window would never be
        // drawn.
        setWillNotDraw(false);
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(12 * mDensity);
    }

    public void setOnAudioSeekCheckedListener(OnAudioSeekChecked listener) {
        mListener = listener;
    }

    /**
     * 换了音乐时调用：窗口回到开头
     *
     * @param audioLength 音乐总长(ms)
     * @param windowLength 视频时长(ms)
     */
    public void updateAudioSeekUI(float audioLength, long windowLength) {
        mAudioLength = audioLength;
        mWindowLength = windowLength;
        mStart = 0;
        invalidate();
    }

    private float windowWidth() {
        // The window fills the whole bar when the audio length is unknown or no longer than the
        // video; with width 600, audio 60000 and window 15000, it is 150 px.
        if (mAudioLength <= 0 || mWindowLength >= mAudioLength) {
            return getWidth();
        }
        return getWidth() * mWindowLength / mAudioLength;
    }

    private float maxStart() {
        // Zero when the window covers all the audio, which turns dragging off in onTouchEvent.
        return Math.max(0, mAudioLength - mWindowLength);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float radius = 4 * mDensity;
        // The track is a quarter of the height, and the window is drawn twice as tall, both
        // centred vertically.
        float track = h / 4f;
        mPaint.setColor(0x66FFFFFF);
        mRect.set(0, h / 2f - track / 2, w, h / 2f + track / 2);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        if (mAudioLength <= 0) {
            return;
        }
        // mStart 30000 of 60000 on a 600 px bar puts the window at x 300.
        float left = w * mStart / mAudioLength;
        mPaint.setColor(0xFFFFC000);
        mRect.set(left, h / 2f - track, left + windowWidth(), h / 2f + track);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        String text = "从 " + format(mStart) + " 开始";
        // The x is clamped so the label's right edge stays inside the view, and the baseline sits
        // one text size below the top.
        canvas.drawText(text, Math.min(left, w - mPaint.measureText(text)), mPaint.getTextSize(), mPaint);
    }

    private static String format(float ms) {
        // Cuts down to whole seconds: 75500 ms formats as 01:15.
        int s = (int) (ms / 1000);
        return String.format("%02d:%02d", s / 60, s % 60);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAudioLength <= 0 || maxStart() <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mDragging = true;
                // Stops a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLastX;
                mLastX = event.getX();
                // On a 600 px bar with 60000 ms of audio, each pixel is 100 ms, so a 30 px drag
                // moves the start 3000 ms; Math.max avoids dividing by zero when the width is 0.
                mStart = Math.max(0, Math.min(maxStart(), mStart + dx * mAudioLength / Math.max(1, getWidth())));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports only if a down started a drag, so a stray up or cancel does nothing.
                if (mDragging) {
                    mDragging = false;
                    if (mListener != null) {
                        long start = (long) mStart;
                        // The start is cut to whole ms, and the end is the start plus the window,
                        // capped at the audio length.
                        mListener.onActionUp(start, (long) Math.min(mAudioLength, start + mWindowLength));
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
