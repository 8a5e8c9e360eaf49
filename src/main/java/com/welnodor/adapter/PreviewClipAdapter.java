/*
 * Binds a list of image paths to PreviewClipAdapterView cells for display, reusing recycled cells
 * of that type. No listener is passed in, so cells from this adapter report no taps.
 */
package com.welnodor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welnodor.adapter.view.PreviewClipAdapterView;

import java.util.List;

public class PreviewClipAdapter extends BaseAdapter{
	private Activity activity;
	private List<String> paths;
	/**
	 * Last path bound. At a position outside the list, the previous value is passed on instead of
	 * null.
	 */
	private String currentPath = null;//当前的路径
	
	public PreviewClipAdapter(Activity activity,List<String> paths)
	{
		this.activity = activity;
		this.paths = paths;
	}
	
	@Override
	public int getCount() {
		return paths != null ? paths.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView != null && convertView instanceof PreviewClipAdapterView) {
			view = (PreviewClipAdapterView) convertView;
		} else {
			view = new PreviewClipAdapterView(activity);
		}
		if(position<paths.size())
		{
			currentPath = paths.get(position);
		}
		((PreviewClipAdapterView)view).setDatas(currentPath);
		return view;
	}
}
