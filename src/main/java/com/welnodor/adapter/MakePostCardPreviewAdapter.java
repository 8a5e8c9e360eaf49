/*
 * Feeds a list of image paths into MakePostCardPreviewAdapterView cells, reusing recycled cells of
 * that type. Each cell also gets the shared listener, so its thumbnail and delete taps report the
 * cell's path.
 */
package com.welnodor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welnodor.adapter.view.MakePostCardPreviewAdapterView;
import com.welnodor.listener.MakePostCardPreviewDeleteClickListener;

import java.util.List;

public class MakePostCardPreviewAdapter extends BaseAdapter{
	private Activity activity;
	private List<String> paths;
	private MakePostCardPreviewDeleteClickListener listener;
	/**
	 * Path last bound to a cell. It survives across getView calls, so a position at or past the
	 * end of the list is bound with the previous path instead of null.
	 */
	private String currentPath = null;//当前的路径
	
	public MakePostCardPreviewAdapter(Activity activity,List<String> paths,MakePostCardPreviewDeleteClickListener listener)
	{
		this.activity = activity;
		this.paths = paths;
		this.listener = listener;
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
		if (convertView != null && convertView instanceof MakePostCardPreviewAdapterView) {
			view = (MakePostCardPreviewAdapterView) convertView;
		} else {
			view = new MakePostCardPreviewAdapterView(activity);
		}
		if(position<paths.size())
		{
			currentPath = paths.get(position);
		}
		((MakePostCardPreviewAdapterView)view).setDatas(currentPath,listener);
		// Prints the position and list size on every bind.
		System.out.println("================="+position+"==="+paths.size());
		return view;
	}
}
