/*
 * A thin focusable view drawn as a vertical line ending in a round handle. It holds no position of
 * its own; it reports every touch, focus gain and D-pad key to a MarkerListener, which moves it.
 * Without a listener, touches fall through to View and keys get default handling. markerDraw is
 * called at the end of every onDraw so the listener can hook work onto redraws.
 */
package com.telmerex.imusic.controller.diy.crdiy_0;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * 波形上的起止标记：中间一条竖线，底部一个圆形把手，获得焦点时变亮。
 * 触摸拖动和方向键交给MarkerListener（按住方向键时移动速度逐渐加快）。
 */
public class MarkerView extends View {

    public interface MarkerListener {
        void markerTouchStart(MarkerView marker, float pos);

        void markerTouchMove(MarkerView marker, float pos);

        void markerTouchEnd(MarkerView marker);

        void markerFocus(MarkerView marker);

        void markerLeft(MarkerView marker, int velocity);

        void markerRight(MarkerView marker, int velocity);

        void markerEnter(MarkerView marker);

        void markerKeyUp();

        void markerDraw();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private MarkerListener mListener;
    /**
     * Count of key-down events since the last key-up; auto-repeats are included, so holding a key
     * keeps raising it.
     */
    private int mVelocity;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        mDensity = getResources().getDisplayMetrics().density;
    }

    public void setListener(MarkerListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        // The circle centre sits one radius above the bottom so the whole handle stays inside the
        // view, and the line stops at that centre.
        float radius = 6 * mDensity;
        mPaint.setColor(isFocused() ? Color.WHITE : Color.argb(200, 255, 255, 255));
        mPaint.setStrokeWidth(2 * mDensity);
        canvas.drawLine(x, 0, x, getHeight() - radius, mPaint);
        canvas.drawCircle(x, getHeight() - radius, radius, mPaint);
        if (mListener != null) {
            mListener.markerDraw();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                // 用屏幕坐标：拖动时标记自身在移动
                mListener.markerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.markerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.markerTouchEnd(this);
                break;
        }
        // Returning true for every action keeps the MOVE and UP events coming to this view after
        // DOWN.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && mListener != null) {
            mListener.markerFocus(this);
        }
        // The listener hears about a gained focus first; invalidate then redraws with the brighter
        // or dimmer colour.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        invalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        mVelocity++;
        // Integer division makes the step grow slowly: counts 1, 6 and 16 give sqrt(1), sqrt(4)
        // and sqrt(9), so steps of 1, 2 and 3.
        int v = (int) Math.sqrt(1 + mVelocity / 2);
        if (mListener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                mListener.markerLeft(this, v);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                mListener.markerRight(this, v);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                mListener.markerEnter(this);
                return true;
            }
        }
        // Other keys, or any key without a listener, get View's default handling, though the
        // counter has still gone up.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key-up, not only a D-pad one, resets the acceleration.
        mVelocity = 0;
        if (mListener != null) {
            mListener.markerKeyUp();
        }
        return super.onKeyUp(keyCode, event);
    }
}
