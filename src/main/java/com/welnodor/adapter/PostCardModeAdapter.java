/*
 * Lists the fixed set of postcard transition modes. Each drawable in modes is paired with the name
 * at the same index in modeNames, and both are bound, with the position, into
 * PostCardModeAdapterView cells. getItem returns the drawable resource id boxed as an Integer.
 */
package com.welnodor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenberen.imusicdiy.R;
import com.welnodor.adapter.view.PostCardModeAdapterView;

public class PostCardModeAdapter extends BaseAdapter{
	
	private Activity activity;
	
	/**
	 * Must keep the same length and order as modeNames. getView indexes both arrays with one
	 * position, but getCount counts only this one.
	 */
	private int modes[] =  new int[]{
			R.drawable.diy_danchu,//淡出
			R.drawable.diy_baiyechuang,//百叶窗
			R.drawable.diy_xuanzhuan,//旋转木马
			R.drawable.diy_qiepian,//切片
			R.drawable.diy_book//翻书
			};
	
	private String modeNames[] = new String[]{
			"淡出",//淡出
			"百叶窗",//百叶窗
			"旋转木马",//旋转木马
			"切片",//切片
			"翻书"//翻书
	};
	
	
	public PostCardModeAdapter(Activity activity)
	{
		this.activity = activity;
	}
	@Override
	public int getCount() {
		return modes != null? modes.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return modes[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		// A recycled cell of the right type is rebound; any other view is replaced.
		if (convertView != null && convertView instanceof PostCardModeAdapterView) {
			view = (PostCardModeAdapterView) convertView;
		} else {
			view = new PostCardModeAdapterView(activity);
		}
		
		((PostCardModeAdapterView)view).setDatas(modes[position],modeNames[position],position);
		
		return view;
	}

}
