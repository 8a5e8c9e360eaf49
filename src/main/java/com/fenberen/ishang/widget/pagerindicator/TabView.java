/*
 * A centred, single-line tab title with 12 dp side padding and 15 sp text that carries a page
 * index, set by its owner through setIndex and read back with getIndex.
 */
package com.fenberen.ishang.widget.pagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One tab of a TabPageIndicator: a centred title that remembers the page it stands for.
 */
public class TabView extends TextView {

	/**
	 * Page position this tab stands for; stays 0 until setIndex is called.
	 */
	private int mIndex;

	public TabView(Context context) {
		this(context, null);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 12 dp to pixels: at density 2.0 this gives 24 px per side, and the cast drops
		// any fraction, so 1.5 × 12 = 18 exactly while 1.33 × 12 = 15.96 becomes 15.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(padding, 0, padding, 0);
		setGravity(Gravity.CENTER);
		setSingleLine();
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		this.mIndex = index;
	}
}
