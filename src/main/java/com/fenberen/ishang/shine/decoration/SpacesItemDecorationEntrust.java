/*
 * Base for delegate decorations: it keeps the spacing values and builds mDivider only for a
 * non-zero color, so subclasses must allow a null divider.
 */
package com.fenberen.ishang.shine.decoration;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;

/**
 * 间隔的具体实现基类：保存左右、上下间隔，颜色不为0时用它画分隔线（mDivider）。
 */
public abstract class SpacesItemDecorationEntrust extends RecyclerView.ItemDecoration {

    protected int leftRight;
    protected int topBottom;
    protected Drawable mDivider;

    public SpacesItemDecorationEntrust(int leftRight, int topBottom, int mColor) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
        // A color of 0, which is fully transparent, means no divider is drawn.
        if (mColor != 0) {
            mDivider = new ColorDrawable(mColor);
        }
    }
}
