/*
 * Adds spacing between RecyclerView items. For a GridLayoutManager, it builds a GridEntrust on
 * first use and hands both getItemOffsets and onDraw to it. For any other layout manager, nothing
 * is drawn, and each item gets a right gap in a horizontal LinearLayoutManager or a bottom gap
 * otherwise.
 */
package com.fenberen.ishang.shine.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表间隔：网格布局交给GridEntrust（留出间隔并用mColor画分隔线）；线性布局只在每项之后留出间隔。
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int leftRight;
    private final int topBottom;
    private final int mColor;
    private SpacesItemDecorationEntrust mEntrust;

    /**
     * @param leftRight 左右间隔 px
     * @param topBottom 上下间隔 px
     * @param mColor    分隔线颜色
     */
    public SpacesItemDecoration(int leftRight, int topBottom, int mColor) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
        this.mColor = mColor;
    }

    /**
     * Built on first use, since the layout manager is known only then.
     */
    private SpacesItemDecorationEntrust getEntrust(RecyclerView.LayoutManager manager) {
        // For non-grid managers mEntrust stays null, so the check runs on every call; once built,
        // the delegate is kept even if the layout manager is swapped later.
        if (mEntrust == null && manager instanceof GridLayoutManager) {
            mEntrust = new GridEntrust(leftRight, topBottom, mColor);
        }
        return mEntrust;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        SpacesItemDecorationEntrust entrust = getEntrust(parent.getLayoutManager());
        if (entrust != null) {
            entrust.onDraw(c, parent, state);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        SpacesItemDecorationEntrust entrust = getEntrust(manager);
        // The delegate is checked before the LinearLayoutManager test, which matters because
        // GridLayoutManager is a subclass of LinearLayoutManager.
        if (entrust != null) {
            entrust.getItemOffsets(outRect, view, parent, state);
        } else if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            // Only the right side is set, so the last item also gets a trailing gap.
            outRect.right = leftRight;
        } else {
            // Vertical linear lists and any other manager get a gap under every item, the last one
            // included.
            outRect.bottom = topBottom;
        }
    }
}
