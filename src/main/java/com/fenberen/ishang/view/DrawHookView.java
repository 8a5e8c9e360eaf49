package com.fenberen.ishang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 关注成功的打钩动画：先画出一个圆，再在圆里画出对钩。drawAgin从头再画一遍。
 */
public class DrawHookView extends View {
    private static final int CIRCLE_STEPS = 20;
    private static final int HOOK_STEPS = 15;
    private static final long FRAME_DELAY = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int step = 0;

    public DrawHookView(Context context) {
        this(context, null);
    }

    public DrawHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#ffac00"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * 重新绘制
     */
    public void drawAgin() {
        step = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = paint.getStrokeWidth();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - stroke;
        if (radius <= 0) {
            return;
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, -90, 360f * Math.min(step, CIRCLE_STEPS) / CIRCLE_STEPS, false, paint);

        // 对钩：左点 → 底点 → 右上点，前一段占三分之一
        if (step > CIRCLE_STEPS) {
            float f = Math.min(step - CIRCLE_STEPS, HOOK_STEPS) / (float) HOOK_STEPS;
            float x1 = cx - radius / 2, y1 = cy;
            float x2 = cx - radius / 8, y2 = cy + radius / 3;
            float x3 = cx + radius / 2, y3 = cy - radius / 3;
            float first = Math.min(f * 3, 1);
            canvas.drawLine(x1, y1, x1 + (x2 - x1) * first, y1 + (y2 - y1) * first, paint);
            if (f > 1f / 3) {
                float second = (f - 1f / 3) * 1.5f;
                canvas.drawLine(x2, y2, x2 + (x3 - x2) * second, y2 + (y3 - y2) * second, paint);
            }
        }
        if (step < CIRCLE_STEPS + HOOK_STEPS) {
            step++;
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
