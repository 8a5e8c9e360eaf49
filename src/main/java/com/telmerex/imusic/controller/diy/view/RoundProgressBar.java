/*
 * Draws a circular progress indicator. The constructor reads styled attributes and falls back to
 * defaults scaled by screen density. onDraw paints the background ring, then the optional
 * percentage text, then the progress arc or wedge starting at the top. setProgress clamps the
 * value and asks for a redraw.
 */
package com.telmerex.imusic.controller.diy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenberen.imusicdiy.R;

/**
 * 圆形进度条（播放进度）：底圈加一段按进度画的圆弧，可在中间显示百分比；
 * roundstyle 为 STROKE 时画弧线，为 FILL 时画扇形
 */
public class RoundProgressBar extends View {
    public static final int STROKE = 0;
    public static final int FILL = 1;

    /**
     * One Paint is reused for the ring, text and arc, so onDraw sets color, style and width again
     * before drawing each part.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw so onDraw allocates no rectangle.
     */
    private final RectF oval = new RectF();
    private int roundColor;
    private int roundProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    private int max;
    private int progress;
    private boolean textIsDisplayable;
    private int style;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0x33ffffff);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xff53c28b);
        textColor = a.getColor(R.styleable.RoundProgressBar_roundtextColor, 0xff53c28b);
        // Defaults are in pixels: at density 2.0 the text is 24px and the ring 4px wide.
        textSize = a.getDimension(R.styleable.RoundProgressBar_roundtextSize, 12 * density);
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 2 * density);
        max = a.getInteger(R.styleable.RoundProgressBar_roundmax, 100);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_roundtextIsDisplayable, false);
        style = a.getInt(R.styleable.RoundProgressBar_roundstyle, STROKE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by half the stroke so the ring stays inside the view: a 100x80 view with a 4px
        // ring gives cx 50, cy 40 and radius 38.
        float radius = Math.min(cx, cy) - roundWidth / 2;
        paint.setShader(null);
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        canvas.drawCircle(cx, cy, radius, paint);

        // A max of zero or less gives 0 and avoids dividing by zero. The result is truncated:
        // progress 37 of max 200 gives 18.
        int percent = max <= 0 ? 0 : (int) (progress * 100f / max);
        // Text appears only in STROKE style and only once the truncated percent is above zero.
        if (textIsDisplayable && style == STROKE && percent != 0) {
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            String text = percent + "%";
            // Centered horizontally by the measured width. Moving the baseline down by half the
            // text size roughly centers it vertically.
            canvas.drawText(text, cx - paint.measureText(text) / 2, cy + textSize / 2, paint);
        }

        if (progress > 0 && max > 0) {
            paint.setColor(roundProgressColor);
            paint.setStrokeWidth(roundWidth);
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // Progress 50 of max 200 sweeps 90 degrees clockwise from -90, which is the top of the
            // circle.
            float sweep = 360f * progress / max;
            if (style == FILL) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // useCenter true closes the arc through the center, so it draws a pie slice.
                canvas.drawArc(oval, -90, sweep, true, paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(oval, -90, sweep, false, paint);
            }
        }
    }

    /**
     * 进度，限制在 0..max；可在非主线程调用
     */
    public synchronized void setProgress(int progress) {
        // Clamps against the current max: with max 100, 150 becomes 100 and -5 becomes 0.
        // postInvalidate schedules the redraw without needing the UI thread.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    /**
     * 进度圆弧的颜色
     */
    public void setCricleProgressColor(int color) {
        this.roundProgressColor = color;
        // Schedules a redraw so the new color shows on the next frame.
        postInvalidate();
    }
}
