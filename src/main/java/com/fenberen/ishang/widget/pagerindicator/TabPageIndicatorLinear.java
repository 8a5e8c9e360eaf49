/*
 * RelativeLayout that creates a TabPageIndicatorDiscovery from the same attributes and adds it as
 * a child. It forwards pager binding, the page listener and current-item changes to that child.
 * Restoring saved state prints any exception instead of letting it propagate.
 */
package com.fenberen.ishang.widget.pagerindicator;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TabPageIndicatorLinear extends RelativeLayout {

	private TabPageIndicatorDiscovery tabIndicator;
	private ImageView searchTab;

	public TabPageIndicatorLinear(Context context) {
		this(context, null);
	}

	public TabPageIndicatorLinear(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.tabIndicator = new TabPageIndicatorDiscovery(context, attrs);
		this.addView(tabIndicator);
		// -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants, so the indicator fills the
		// width and wraps its height.
		RelativeLayout.LayoutParams tabindicatorlp = new RelativeLayout.LayoutParams(-1, -2);
		tabindicatorlp.addRule(RelativeLayout.RIGHT_OF);
		this.tabIndicator.setLayoutParams(tabindicatorlp);
		
	}
	
	private int dip2px(float dpValue) {
		final float scale = this.getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public final void setViewPager(ViewPager view) {
		this.tabIndicator.setViewPager(view);
	}
	
	public final void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.tabIndicator.setOnPageChangeListener(listener);
	}

	/**
	 * The indicator throws IllegalStateException if setViewPager has not been called first.
	 */
	public final void setCurrentItem(int item) {
		this.tabIndicator.setCurrentItem(item);
	}
    
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		try{
			super.onRestoreInstanceState(state);
		}catch(Exception e){
			e.printStackTrace();
		}
    }

	private OnClickListener searchClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Jumps to page 0 through the same path, so it also needs a bound ViewPager.
			setCurrentItem(0);
		}
	};

}
