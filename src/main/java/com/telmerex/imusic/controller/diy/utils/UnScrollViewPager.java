/*
 * Turns the parent pager's negative no-scroll flag into a positive setting, so callers pass true
 * to allow swiping between pages.
 */
package com.telmerex.imusic.controller.diy.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.fenberen.ishang.shine.widget.NoScrollViewPager;

/**
 * 可禁止左右滑动翻页的ViewPager（禁止时仍可用 setCurrentItem 切页）
 */
public class UnScrollViewPager extends NoScrollViewPager {

    public UnScrollViewPager(Context context) {
        super(context);
    }

    public UnScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        // Inverts the flag, so setScrollable(false) calls setNoScroll(true).
        setNoScroll(!scrollable);
    }
}
