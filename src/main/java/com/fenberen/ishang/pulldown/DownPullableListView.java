/*
 * A ListView for the pull-to-refresh layout that can be pulled down only when it is empty or
 * scrolled fully to the top, and can never be pulled up.
 */
package com.fenberen.ishang.pulldown;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class DownPullableListView extends ListView implements Pullable
{

	public DownPullableListView(Context context)
	{
		super(context);
	}

	public DownPullableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DownPullableListView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private int listScrollState = -1;
	private int firstVisible, lastVisible;

	@Override
	public boolean canPullDown()
	{
		// When the list is not empty, the first row must be at position 0 and its top at or below
		// the list's top edge, so a first row scrolled partly out of view blocks the pull.
		if (getCount() == 0)
		{
			// 没有item的时候也可以下拉刷新
			return true;
		} else if (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0){
			// 滑到ListView的顶部了
			return true;
		}
		return false;
	}

	/**
	 * Tracking starts only once this is called, and it replaces any other OnScrollListener on the
	 * list; lastVisible is one past the last visible row, e.g. first 3 with 5 visible gives 8.
	 */
	public void setListViewScrollListener(){
		setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				firstVisible = firstVisibleItem;
				lastVisible = firstVisible + visibleItemCount;
			}
		});
	}
	@Override
	public boolean canPullUp()
	{
		return false;
	}

}
