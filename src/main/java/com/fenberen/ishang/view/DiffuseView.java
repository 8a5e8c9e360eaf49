package com.fenberen.ishang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波纹扩散动画（录音时）：从中心圆不断向外扩散、逐渐变淡的圆环。start开始，stop停止并清空。
 */
public class DiffuseView extends View {
    private static final int COLOR = Color.parseColor("#ffac00");
    /** 每帧扩散的距离（px） **/
    private static final float SPEED = 3;
    private static final long FRAME_DELAY = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 各圆环的扩散距离（距中心圆边缘） **/
    private float[] ringOffsets = new float[0];
    private boolean isDiffuse = false;

    public DiffuseView(Context context) {
        this(context, null);
    }

    public DiffuseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(COLOR);
    }

    public void start() {
        if (!isDiffuse) {
            isDiffuse = true;
            ringOffsets = new float[]{0};
            invalidate();
        }
    }

    public void stop() {
        isDiffuse = false;
        ringOffsets = new float[0];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        float coreRadius = maxRadius / 3;
        float span = maxRadius - coreRadius;
        if (span <= 0) {
            return;
        }
        for (int i = 0; i < ringOffsets.length; i++) {
            float offset = ringOffsets[i];
            paint.setAlpha((int) (255 * (1 - offset / span) * 0.6f));
            canvas.drawCircle(cx, cy, coreRadius + offset, paint);
        }
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, coreRadius, paint);
        if (isDiffuse) {
            step(span);
            postInvalidateDelayed(FRAME_DELAY);
        }
    }

    /**
     * Moves every ring out, drops the ones that reached the edge and starts a new ring once the
     * newest one has gone a third of the way.
     */
    private void step(float span) {
        int alive = 0;
        float[] next = new float[ringOffsets.length + 1];
        for (float offset : ringOffsets) {
            if (offset + SPEED < span) {
                next[alive++] = offset + SPEED;
            }
        }
        if (alive == 0 || next[alive - 1] > span / 3) {
            next[alive++] = 0;
        }
        float[] result = new float[alive];
        System.arraycopy(next, 0, result, 0, alive);
        ringOffsets = result;
    }
}
