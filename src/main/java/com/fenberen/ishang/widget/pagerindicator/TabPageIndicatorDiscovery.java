/*
 * Tab indicator whose tab highlighting is offset by staticSize. The pager moves to the given item,
 * while the tab at index item minus staticSize is marked selected and scrolled into view. Tabs can
 * be TabView children or RelativeLayout wrappers that hold a TabView tagged "relativeTabView".
 */
package com.fenberen.ishang.widget.pagerindicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class TabPageIndicatorDiscovery extends TabPageIndicator{

	private View staticView;

	public TabPageIndicatorDiscovery(Context context) {
		this(context, null);
	}
	
	@SuppressLint("NewApi")
	public TabPageIndicatorDiscovery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setStaticView(View staticView){
		this.staticView = staticView;
	}

    @Override
    public void setCurrentItem(int item) {
    	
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
			// For example, with staticSize 1, item 3 selects tab child 2. Item 0 gives -1, which
			// matches no tab, so every tab is shown unselected.
			final boolean isSelected = (i == item - this.staticSize);
			if(tabView instanceof TabView){
				final TabView child = (TabView) mTabLayout.getChildAt(i);
				setCurrentTabViewState(child, isSelected);
			}else if(tabView instanceof RelativeLayout){
				TabView child = (TabView) ((RelativeLayout)tabView).findViewWithTag("relativeTabView");
				setCurrentTabViewState(child, isSelected);
			}
			
			if (isSelected) {
				animateToTab(i);
			}
		}
	
    }

}
