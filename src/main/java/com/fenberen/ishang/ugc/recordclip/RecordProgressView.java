/*
 * Draws the recorded clips as consecutive bars scaled from mMaxDuration to the view width, with a
 * gap after each finished clip, a different color for a pending clip and a mark at the minimum
 * duration. The clip list is handed in by setClips and locked while it is summed and drawn.
 * refresh recomputes mTotalWidth against the display width, not the view width, and posts a
 * redraw, so it can be called from any thread.
 */
package com.fenberen.ishang.ugc.recordclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段录制的进度条：每段一截，段间留缝，待删除的末段换色，并标出最短时长的位置。
 * mScreenWidth 代表最长时长，mTotalWidth 是已录总时长按同一比例折成的宽度（调用方据此算进度和秒数）。
 */
public class RecordProgressView extends View {
    public static final int STATE_RECORDING = 0;
    public static final int STATE_NORMAL = 1;
    public static final int STATE_PENDING = 2;

    private static final int COLOR_BG = 0x33000000;
    private static final int COLOR_CLIP = 0xFFFFC000;
    private static final int COLOR_PENDING = 0xFFE83E2D;
    private static final int COLOR_MIN = Color.WHITE;

    public int mScreenWidth;
    public int mTotalWidth;

    private List<RecordClipModel> mClips = new ArrayList<RecordClipModel>();
    /**
     * Starts at 1 to avoid division by zero before setDurations, which also clamps the value to at
     * least 1.
     */
    private long mMaxDuration = 1;
    private long mMinDuration;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A 2 dp gap, also used as the width of the minimum-duration mark.
     */
    private final float mGap;

    public RecordProgressView(Context context) {
        this(context, null);
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mGap = context.getResources().getDisplayMetrics().density * 2;
    }

    void setClips(List<RecordClipModel> clips) {
        mClips = clips;
    }

    void setDurations(long max, long min) {
        mMaxDuration = Math.max(1, max);
        mMinDuration = min;
        refresh();
    }

    /** 片段时长有变时重算 mTotalWidth 并重画（任意线程） */
    void refresh() {
        // Multiplying before dividing in long keeps precision: 5000 ms of 10000 on a 1080 px
        // display gives 540.
        mTotalWidth = (int) (getTotalDuration() * mScreenWidth / mMaxDuration);
        postInvalidate();
    }

    long getTotalDuration() {
        long total = 0;
        synchronized (mClips) {
            for (int i = 0; i < mClips.size(); i++) {
                total += mClips.get(i).timeInterval;
            }
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mPaint.setColor(COLOR_BG);
        canvas.drawRect(0, 0, w, h, mPaint);
        float x = 0;
        synchronized (mClips) {
            for (int i = 0; i < mClips.size(); i++) {
                RecordClipModel clip = mClips.get(i);
                // A 2500 ms clip on a 1000 px view with a 10000 ms maximum is 250 px long.
                float len = clip.timeInterval * (float) w / mMaxDuration;
                mPaint.setColor(clip.state == STATE_PENDING ? COLOR_PENDING : COLOR_CLIP);
                // 已结束的片段末尾留一道缝，与下一段分开
                float end = Math.min(w, x + len - (clip.state == STATE_RECORDING ? 0 : mGap));
                // Clips shorter than the gap draw nothing instead of a reversed rectangle.
                if (end > x) {
                    canvas.drawRect(x, 0, end, h, mPaint);
                }
                // x advances by the full length, so the gap comes out of each clip's own bar and
                // later positions stay in proportion.
                x += len;
            }
        }
        // The mark is drawn only when the minimum falls inside the bar.
        if (mMinDuration > 0 && mMinDuration < mMaxDuration) {
            // A 3000 ms minimum of 10000 on a 1000 px view puts the mark at x 300.
            float minX = mMinDuration * (float) w / mMaxDuration;
            mPaint.setColor(COLOR_MIN);
            canvas.drawRect(minX, 0, minX + mGap, h, mPaint);
        }
    }
}
