/*
 * Places a main button in the bottom-right corner and the other children on a quarter circle
 * around its center, then animates them in and out. getButton picks and caches the button.
 * onLayout positions every item and wires its click listener. toggleMenu flips isOpen, animates
 * each item between the button center and its laid-out spot, and reports the new state.
 */
package com.fenberen.ishang.arcmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 卫星菜单：主按钮在右下角，其余子View是菜单项。点击主按钮时菜单项沿四分之一圆弧展开/收起；
 * 点击菜单项时收起菜单并回调OnMenuItemClickListener（pos为菜单项序号，从0开始）。
 */
public class ArcMenu extends ViewGroup implements View.OnClickListener {
    /**
     * Duration in ms shared by the button rotation and every item animation.
     */
    private static final long DURATION = 300;

    private View mButton;
    private int mButtonId = View.NO_ID;
    /**
     * Distance from the button center to each item center: 100 dp, for example 300 px at density
     * 3.
     */
    private int mRadius;
    /**
     * Closed items are made INVISIBLE during layout and are only shown by toggleMenu.
     */
    private boolean isOpen = false;
    private OnMenuItemClickListener mMenuItemClickListener;
    private OnArcMenuStatueChangeListenr mStatueChangeListener;

    public ArcMenu(Context context) {
        this(context, null);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = (int) (100 * getResources().getDisplayMetrics().density);
    }

    /**
     * 指定主按钮（子View的id）；不指定时第一个子View是主按钮
     */
    public void setButtonId(int id) {
        mButtonId = id;
        // Dropping the cached button makes getButton pick again on the next layout.
        mButton = null;
        requestLayout();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    public void setOnArcMenuStatueChangeListenr(OnArcMenuStatueChangeListenr listener) {
        mStatueChangeListener = listener;
    }

    private View getButton() {
        if (mButton == null && getChildCount() > 0) {
            View button = mButtonId != View.NO_ID ? findViewById(mButtonId) : null;
            // Falls back to the first child when no id is set, when the id is not found, or when
            // the found view is not a direct child.
            mButton = button != null && button.getParent() == this ? button : getChildAt(0);
            mButton.setOnClickListener(this);
        }
        return mButton;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with ArcMenu's own specs; ArcMenu itself takes the default size
        // from those specs.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View button = getButton();
        if (button == null) {
            return;
        }
        int width = r - l, height = b - t;
        int bw = button.getMeasuredWidth(), bh = button.getMeasuredHeight();
        // The button sits flush with the bottom-right corner; bcx and bcy are its center.
        button.layout(width - bw, height - bh, width, height);
        float bcx = width - bw / 2f, bcy = height - bh / 2f;

        int count = getChildCount() - 1;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child == button) {
                continue;
            }
            // 从正上方到正左方均匀分布
            double angle = count > 1 ? Math.PI / 2 * index / (count - 1) : Math.PI / 4;
            float cx = bcx - (float) (mRadius * Math.sin(angle));
            float cy = bcy - (float) (mRadius * Math.cos(angle));
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            child.layout((int) (cx - cw / 2f), (int) (cy - ch / 2f), (int) (cx + cw / 2f), (int) (cy + ch / 2f));
            if (!isOpen) {
                child.setVisibility(View.INVISIBLE);
            }
            // Position captured for the click callback; it counts items only, so the button
            // doesn't shift it.
            final int pos = index;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMenuItemClickListener != null) {
                        mMenuItemClickListener.onClick(child, pos);
                    }
                    toggleMenu();
                }
            });
            index++;
        }
    }

    /**
     * 主按钮点击：展开或收起
     */
    @Override
    public void onClick(View v) {
        toggleMenu();
    }

    /**
     * Items fly out from / back into the main button, which turns 45 degrees while open.
     */
    public void toggleMenu() {
        View button = getButton();
        if (button == null) {
            return;
        }
        isOpen = !isOpen;
        button.animate().rotation(isOpen ? 45 : 0).setDuration(DURATION).start();
        // Centers come from the current layout, so the menu must have been laid out before it is
        // toggled.
        float bcx = button.getLeft() + button.getWidth() / 2f, bcy = button.getTop() + button.getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child == button) {
                continue;
            }
            float dx = bcx - (child.getLeft() + child.getWidth() / 2f);
            float dy = bcy - (child.getTop() + child.getHeight() / 2f);
            // Stops any running animation so the new one takes over; closing then starts from
            // wherever the item currently is.
            child.animate().cancel();
            if (isOpen) {
                child.setVisibility(View.VISIBLE);
                // Opening starts each item transparent at the button center and moves it out to
                // its laid-out spot.
                child.setTranslationX(dx);
                child.setTranslationY(dy);
                child.setAlpha(0f);
                child.animate().translationX(0).translationY(0).alpha(1f).setDuration(DURATION).start();
            } else {
                child.animate().translationX(dx).translationY(dy).alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        child.setVisibility(View.INVISIBLE);
                        child.setTranslationX(0);
                        child.setTranslationY(0);
                    }
                }).start();
            }
            // Closed items stop taking clicks while they fade out.
            child.setClickable(isOpen);
        }
        if (mStatueChangeListener != null) {
            mStatueChangeListener.onStatueChange(isOpen);
        }
    }

    public interface OnMenuItemClickListener {
        void onClick(View view, int pos);
    }

    public interface OnArcMenuStatueChangeListenr {
        void onStatueChange(boolean isOpen);
    }
}
