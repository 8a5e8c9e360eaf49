/*
 * Draws a ring: first a full background circle in roundColor, then an arc in progressColor that
 * starts at 12 o'clock and sweeps clockwise by 360 * progress / max degrees. setProgress clamps
 * the value and posts a redraw, and onDraw rebuilds the geometry from the current size each time.
 */
package com.fenberen.ishang.shine.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上从12点钟方向顺时针画出进度，进度范围 0~max（默认360，即按角度）。
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int roundColor = Color.parseColor("#66ffffff");
    private int progressColor = Color.parseColor("#ffac00");
    private float roundWidth;
    /**
     * With the default of 360, progress equals the sweep angle in degrees.
     */
    private int max = 360;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4 dp stroke, converted to pixels.
        roundWidth = 4 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        // The round cap gives the arc rounded ends.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Values are clamped to 0..max; may be called from any thread.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke is subtracted so the ring stays inside the view; a 100x80 view with a 4
        // px stroke gives radius 38.
        float radius = Math.min(getWidth(), getHeight()) / 2f - roundWidth / 2;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(cx, cy, radius, paint);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(progressColor);
        // -90 degrees is 12 o'clock; progress 90 of 360 sweeps 90 degrees, a quarter ring.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
