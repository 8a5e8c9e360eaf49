package com.fenberen.ishang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ksyun.media.streamer.capture.camera.CameraTouchHelper;

import java.util.Locale;

/**
 * 相机预览上的提示层：对焦时画出对焦框（白色为对焦中，绿色成功，红色失败），缩放时显示缩放倍数；
 * 提示过一会儿自动消失。由CameraTouchHelper回调。
 */
public class CameraHintView extends View implements CameraTouchHelper.CameraHintView {
    private static final int COLOR_FOCUSING = Color.WHITE;
    private static final int COLOR_FOCUSED = Color.GREEN;
    private static final int COLOR_FAILED = Color.RED;

    private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint zoomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect focusRect = new Rect();
    private boolean showFocusRect;
    private boolean showZoomRatio;
    private float zoomRatio;

    private final Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            showFocusRect = false;
            invalidate();
        }
    };

    private final Runnable hideZoomRunnable = new Runnable() {
        @Override
        public void run() {
            showZoomRatio = false;
            invalidate();
        }
    };

    public CameraHintView(Context context) {
        this(context, null);
    }

    public CameraHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(2 * density);
        zoomPaint.setColor(Color.WHITE);
        zoomPaint.setTextAlign(Paint.Align.CENTER);
        zoomPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        zoomPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
    }

    @Override
    public void updateZoomRatio(float val) {
        zoomRatio = val;
        showZoomRatio = true;
        removeCallbacks(hideZoomRunnable);
        postDelayed(hideZoomRunnable, 1000);
        invalidate();
    }

    /**
     * @param rect 对焦区域（本View的坐标）
     */
    @Override
    public void startFocus(Rect rect) {
        focusRect.set(rect);
        focusPaint.setColor(COLOR_FOCUSING);
        showFocusRect = true;
        removeCallbacks(hideFocusRunnable);
        postDelayed(hideFocusRunnable, 3000);
        invalidate();
    }

    @Override
    public void setFocused(boolean success) {
        focusPaint.setColor(success ? COLOR_FOCUSED : COLOR_FAILED);
        removeCallbacks(hideFocusRunnable);
        postDelayed(hideFocusRunnable, 400);
        invalidate();
    }

    @Override
    public void hideAll() {
        removeCallbacks(hideFocusRunnable);
        removeCallbacks(hideZoomRunnable);
        showFocusRect = false;
        showZoomRatio = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showFocusRect) {
            canvas.drawRect(focusRect, focusPaint);
        }
        if (showZoomRatio) {
            canvas.drawText(String.format(Locale.US, "x%.1f", zoomRatio), getWidth() / 2f, getHeight() / 5f, zoomPaint);
        }
    }
}
