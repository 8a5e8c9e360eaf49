/*
 * Converts between seconds and pixels with one linear map: x = maskWidth + sec × windowWidth /
 * maxRange. windowWidth is the view width minus both masks. The setters clamp and redraw without
 * notifying, so only touch dragging triggers the range callbacks. Whether a gesture drags a thumb
 * or goes to the mask listener is decided at DOWN, and mDragging carries that choice through MOVE
 * and UP.
 */
package com.fenberen.ishang.ugc.videorange;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 视频截取的区间选择条。左右两端各留 maskWidth 宽的遮罩，中间的"窗口"代表 maxRange 秒；
 * 两个把手在窗口内选出 [rangeStart, rangeEnd]（秒，相对窗口左端），区间外变暗。
 * 拖把手时回调 onIndexChangeListener，松手回调 onActionUp；不在把手上的拖动原样交给
 * OnVideoMaskScrollListener（用来滚动下面的缩略图条）。窗口按 10 格缩略图划分，见 getFrameWidth。
 */
public class VideoRangeSeekBar extends View {
    /** onIndexChangeListener 的 change：拖的是哪个把手 */
    public static final int CHANGE_START = 1;
    public static final int CHANGE_END = 2;
    /** 窗口内的缩略图格数 */
    private static final int FRAME_COUNT = 10;

    public interface OnRangeBarChangeListener {
        /**
         * @param change CHANGE_START 或 CHANGE_END
         * @param toEnd  把手被挡在了界限上（窗口边缘或最短/最长区间）
         */
        void onIndexChangeListener(VideoRangeSeekBar rangeBar, float rangeStart, float rangeEnd, int change, boolean toEnd);

        void onActionUp();
    }

    public interface OnVideoMaskScrollListener {
        void onVideoMaskScrollListener(VideoRangeSeekBar rangeBar, MotionEvent event);
    }

    /**
     * Mask, thumb and border sizes are 24, 12 and 2 dp, converted to pixels here.
     */
    private final float mMaskWidth;
    private final float mThumbWidth;
    private final float mBorder;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    /**
     * The defaults describe a 10-second window with all of it selected.
     */
    private float mMaxRange = 10;
    private float mMinRange = 0;
    private float mRangeStart = 0;
    private float mRangeEnd = 10;
    /**
     * The playback line is drawn only while it is visible and inside the selected range.
     */
    private float mIndicatorSec;
    private boolean mIndicatorVisible;

    /** 0 未拖，CHANGE_START / CHANGE_END 正在拖的把手，-1 本次手势交给了遮罩滚动 */
    private int mDragging;
    private OnRangeBarChangeListener mRangeListener;
    private OnVideoMaskScrollListener mMaskScrollListener;

    public VideoRangeSeekBar(Context context) {
        this(context, null);
    }

    public VideoRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mMaskWidth = 24 * density;
        mThumbWidth = 12 * density;
        mBorder = 2 * density;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mRangeListener = listener;
    }

    public void setOnVideoMaskScrollListener(OnVideoMaskScrollListener listener) {
        mMaskScrollListener = listener;
    }

    /** 窗口代表的秒数，即可选的最长区间 */
    public void setMaxRange(float max) {
        // Non-positive values become 0.1 s, so the second/pixel conversions never divide by zero.
        // The current range is then re-clamped to the new window.
        mMaxRange = max > 0 ? max : 0.1f;
        setRange(mRangeStart, mRangeEnd);
    }

    /** 最短区间(秒) */
    public void setMinRange(float min) {
        mMinRange = Math.max(0, Math.min(min, mMaxRange));
        setRange(mRangeStart, mRangeEnd);
    }

    /**
     * 设区间(秒)，限在窗口内且不短于最短区间；不回调监听
     */
    public void setRange(float start, float end) {
        // End is clamped first, then start is kept at or before end. A range that is too short
        // grows to the right and shifts left only where it hits maxRange. Example: with maxRange
        // 10 and minRange 3, setRange(8, 9) becomes end 10 and start 7.
        end = Math.min(Math.max(end, 0), mMaxRange);
        start = Math.max(0, Math.min(start, end));
        if (end - start < mMinRange) {
            end = Math.min(mMaxRange, start + mMinRange);
            start = Math.max(0, end - mMinRange);
        }
        mRangeStart = start;
        mRangeEnd = end;
        invalidate();
    }

    public float getRangeStart() {
        return mRangeStart;
    }

    public float getRangeEnd() {
        return mRangeEnd;
    }

    /** 两端遮罩的宽度(px)，缩略图条首尾两格用这个宽度 */
    public float getMaskWidth() {
        return mMaskWidth;
    }

    /** 一格缩略图的宽度(px)：窗口宽的 1/10 */
    public float getFrameWidth() {
        // Example: a 1080 px view at density 3 has 72 px masks, a 936 px window and 93.6 px
        // frames.
        return getWindowWidth() / FRAME_COUNT;
    }

    /** 缩略图条滚过 px 像素所对应的秒数 */
    public float getRange(int px) {
        // Example: with that 936 px window and maxRange 15, 312 px scrolled is 5 s.
        return px * mMaxRange / getWindowWidth();
    }

    public boolean isTouching() {
        // Mask-scroll gestures (-1) do not count as touching.
        return mDragging > 0;
    }

    /** 播放位置指示线，秒，相对窗口左端 */
    public void setIndicatorOffsetSec(float sec) {
        mIndicatorSec = sec;
        invalidate();
    }

    public void setIndicatorVisible(boolean visible) {
        mIndicatorVisible = visible;
        invalidate();
    }

    /** 布局前用屏幕宽估算 */
    private float getWindowWidth() {
        // Before layout the width is 0, so the screen width stands in. max(1, …) keeps the
        // conversions finite.
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(1, w - 2 * mMaskWidth);
    }

    private float secToX(float sec) {
        return mMaskWidth + sec * getWindowWidth() / mMaxRange;
    }

    private float xToSec(float x) {
        // Inverse of secToX. An x inside the left mask gives negative seconds, which moveThumb
        // clamps.
        return (x - mMaskWidth) * mMaxRange / getWindowWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float startX = secToX(mRangeStart);
        float endX = secToX(mRangeEnd);
        // 区间外变暗
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        // The dimmed areas start outside the thumbs, so each thumb sits just beyond its range
        // edge.
        canvas.drawRect(0, 0, startX - mThumbWidth, h, mPaint);
        canvas.drawRect(endX + mThumbWidth, 0, w, h, mPaint);
        // 区间上下边框与两个把手
        mPaint.setColor(0xFFFFC000);
        canvas.drawRect(startX, 0, endX, mBorder, mPaint);
        canvas.drawRect(startX, h - mBorder, endX, h, mPaint);
        // The start thumb is drawn left of startX and the end thumb right of endX, so the yellow
        // frame encloses exactly the selected seconds.
        mRect.set(startX - mThumbWidth, 0, startX, h);
        canvas.drawRoundRect(mRect, mBorder, mBorder, mPaint);
        mRect.set(endX, 0, endX + mThumbWidth, h);
        canvas.drawRoundRect(mRect, mBorder, mBorder, mPaint);
        mPaint.setColor(Color.WHITE);
        // A white grip line across the middle third of each thumb, centered on it.
        canvas.drawRect(startX - mThumbWidth / 2 - mBorder / 2, h / 3f, startX - mThumbWidth / 2 + mBorder / 2, h * 2 / 3f, mPaint);
        canvas.drawRect(endX + mThumbWidth / 2 - mBorder / 2, h / 3f, endX + mThumbWidth / 2 + mBorder / 2, h * 2 / 3f, mPaint);
        if (mIndicatorVisible && mIndicatorSec >= mRangeStart && mIndicatorSec <= mRangeEnd) {
            float x = secToX(mIndicatorSec);
            canvas.drawRect(x - mBorder / 2, 0, x + mBorder / 2, h, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The hit test measures from thumb centers with a slop of 1.5 thumb widths. When
                // both thumbs are in reach, the nearer one wins and a tie goes to the start thumb.
                // Example: 12 dp thumbs at density 3 give a 54 px slop.
                float startX = secToX(mRangeStart) - mThumbWidth / 2;
                float endX = secToX(mRangeEnd) + mThumbWidth / 2;
                float slop = mThumbWidth * 1.5f;
                float ds = Math.abs(x - startX);
                float de = Math.abs(x - endX);
                if (ds <= slop || de <= slop) {
                    mDragging = ds <= de ? CHANGE_START : CHANGE_END;
                    // Stops a scrolling parent from taking over once a thumb is grabbed.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // The mask listener gets the whole gesture, this DOWN included, so it sees a
                    // complete event sequence.
                    mDragging = -1;
                    forwardToMask(event);
                }
                // Always consumed, so later events of the gesture reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging > 0) {
                    moveThumb(x);
                } else {
                    forwardToMask(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset before the callback, so isTouching() is already false inside onActionUp. A
                // mask gesture gets its UP or CANCEL forwarded instead.
                int dragging = mDragging;
                mDragging = 0;
                if (dragging > 0) {
                    if (mRangeListener != null) {
                        mRangeListener.onActionUp();
                    }
                } else {
                    forwardToMask(event);
                }
                return true;
            default:
                // Other actions, such as extra pointers, reach the mask listener only during a
                // mask gesture.
                if (mDragging < 0) {
                    forwardToMask(event);
                }
                return true;
        }
    }

    private void forwardToMask(MotionEvent event) {
        if (mMaskScrollListener != null) {
            mMaskScrollListener.onVideoMaskScrollListener(this, event);
        }
    }

    /** 把手跟手移动，挡在窗口边缘和最短/最长区间上 */
    private void moveThumb(float x) {
        boolean toEnd;
        if (mDragging == CHANGE_START) {
            // The finger is treated as the thumb center, so half a thumb is added to reach the
            // range edge.
            float sec = xToSec(x + mThumbWidth / 2);
            float min = 0;
            // Start can move from 0 up to minRange short of the end. toEnd reports a finger at or
            // past either limit.
            float max = mRangeEnd - mMinRange;
            toEnd = sec <= min || sec >= max;
            mRangeStart = Math.max(min, Math.min(sec, max));
        } else {
            float sec = xToSec(x - mThumbWidth / 2);
            // Mirrors the start case. The end stays between start + minRange and maxRange, so the
            // longest range is the full window.
            float min = mRangeStart + mMinRange;
            float max = mMaxRange;
            toEnd = sec <= min || sec >= max;
            mRangeEnd = Math.max(min, Math.min(sec, max));
        }
        invalidate();
        if (mRangeListener != null) {
            // Reports the clamped values, not the raw finger position, on every move.
            mRangeListener.onIndexChangeListener(this, mRangeStart, mRangeEnd, mDragging, toEnd);
        }
    }
}
