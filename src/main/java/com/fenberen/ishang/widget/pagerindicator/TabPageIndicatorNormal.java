/*
 * Tab indicator where selection is one-to-one. setCurrentItem moves the bound pager, marks the tab
 * child at the same index selected and scrolls to it. Tabs are laid out at their own wrap-content
 * size. Both plain TabView children and RelativeLayout wrappers holding a tagged TabView are
 * handled.
 */
package com.fenberen.ishang.widget.pagerindicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class TabPageIndicatorNormal extends TabPageIndicator{

	public TabPageIndicatorNormal(Context context) {
		this(context, null);
	}
	
	@SuppressLint("NewApi")
	public TabPageIndicatorNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public void setCurrentItem(int item) {
    	
		// Edit mode returns before the binding check, so the layout preview works without a
		// ViewPager.
		if (isInEditMode()) {
			return;
		}

		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}

		mSelectedTabIndex = item;
		mViewPager.setCurrentItem(item);

		final int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View tabView = mTabLayout.getChildAt(i);
			final boolean isSelected = (i == item);
			if(tabView instanceof TabView){
				final TabView child = (TabView) mTabLayout.getChildAt(i);
				setCurrentTabViewState(child, isSelected);
			}else if(tabView instanceof RelativeLayout){
				// Looks up the inner TabView by the "relativeTabView" tag that the wrapper is
				// expected to carry.
				TabView child = (TabView) ((RelativeLayout)tabView).findViewWithTag("relativeTabView");
				setCurrentTabViewState(child, isSelected);
			}
			
			if (isSelected) {
				animateToTab(i);
			}
		}
	
    }

	@Override
	protected LinearLayout.LayoutParams tabLayout() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

}
