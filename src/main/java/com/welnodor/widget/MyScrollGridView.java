package com.welnodor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在可滚动容器里的GridView：高度按全部内容展开，不自己滚动。
 */
public class MyScrollGridView extends GridView {

	public MyScrollGridView(Context context) {
		super(context);
	}

	public MyScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size the spec can hold makes GridView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
