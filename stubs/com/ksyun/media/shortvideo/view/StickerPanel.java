// Stand-in for the Kingsoft short-video SDK (com.ksyun.media), which no registry serves: the shared part of the sticker views: one sticker centred in the view, dragged by touch, scaled with the
// corner handle and removed with the delete handle.
package com.ksyun.media.shortvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

abstract class StickerPanel extends View {
    private static final int TOUCH_NONE = 0, TOUCH_MOVE = 1, TOUCH_SCALE = 2;

    private StickerHelpBoxInfo helpBox;
    private final RectF stickerRect = new RectF();
    private final PointF size = new PointF();
    private float offsetX, offsetY;
    private float scale = 1f;
    private int touchMode = TOUCH_NONE;
    private float downX, downY, lastX, lastY, downScale;
    private boolean moved;

    StickerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 贴纸未缩放时的尺寸；没有贴纸时返回 false */
    abstract boolean measureSticker(PointF size);

    abstract void drawSticker(Canvas canvas, RectF rect);

    abstract void clearSticker();

    /** 点按（未拖动）贴纸 */
    void onStickerClick() {
    }

    final float stickerScale() {
        return scale;
    }

    /** 新贴纸放在中央、原始大小 */
    final void showSticker(StickerHelpBoxInfo helpBox) {
        this.helpBox = helpBox;
        offsetX = 0;
        offsetY = 0;
        scale = 1f;
        invalidate();
    }

    /** 图片按视图短边的一半等比缩放 */
    final void fitBitmap(Bitmap bitmap, PointF out) {
        float max = Math.min(getWidth(), getHeight()) / 2f;
        float ratio = max / Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()));
        out.set(bitmap.getWidth() * ratio, bitmap.getHeight() * ratio);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!measureSticker(size)) {
            return;
        }
        float w = size.x * scale, h = size.y * scale;
        float left = (getWidth() - w) / 2 + offsetX, top = (getHeight() - h) / 2 + offsetY;
        stickerRect.set(left, top, left + w, top + h);
        drawSticker(canvas, stickerRect);
        if (helpBox != null) {
            if (helpBox.helpBoxPaint != null) {
                canvas.drawRect(stickerRect, helpBox.helpBoxPaint);
            }
            drawHandle(canvas, helpBox.deleteBit, stickerRect.left, stickerRect.top);
            drawHandle(canvas, helpBox.rotateBit, stickerRect.right, stickerRect.bottom);
        }
    }

    private static void drawHandle(Canvas canvas, Bitmap handle, float cx, float cy) {
        if (handle != null) {
            canvas.drawBitmap(handle, cx - handle.getWidth() / 2f, cy - handle.getHeight() / 2f, null);
        }
    }

    private boolean onHandle(Bitmap handle, float cx, float cy, float x, float y) {
        float r = handle != null ? Math.max(handle.getWidth(), handle.getHeight()) / 2f : 0;
        return handle != null && Math.abs(x - cx) <= r && Math.abs(y - cy) <= r;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!measureSticker(size)) {
                    return false;
                }
                if (helpBox != null && onHandle(helpBox.deleteBit, stickerRect.left, stickerRect.top, x, y)) {
                    clearSticker();
                    invalidate();
                    return true;
                }
                if (helpBox != null && onHandle(helpBox.rotateBit, stickerRect.right, stickerRect.bottom, x, y)) {
                    touchMode = TOUCH_SCALE;
                } else if (stickerRect.contains(x, y)) {
                    touchMode = TOUCH_MOVE;
                } else {
                    return false;
                }
                downX = lastX = x;
                downY = lastY = y;
                downScale = scale;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_NONE) {
                    return false;
                }
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                moved |= Math.abs(x - downX) > slop || Math.abs(y - downY) > slop;
                if (touchMode == TOUCH_MOVE) {
                    offsetX += x - lastX;
                    offsetY += y - lastY;
                } else {
                    float cx = stickerRect.centerX(), cy = stickerRect.centerY();
                    double from = Math.hypot(downX - cx, downY - cy);
                    if (from > 0) {
                        scale = Math.max(0.2f, (float) (downScale * Math.hypot(x - cx, y - cy) / from));
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (touchMode == TOUCH_MOVE && !moved) {
                    onStickerClick();
                }
                touchMode = TOUCH_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_NONE;
                return true;
            default:
                return touchMode != TOUCH_NONE;
        }
    }
}
