/*
 * Supplies a list with one row per MusicInfo, reusing MackAddMusicAdapterView rows where possible.
 * Each bind hands the row its item and the shared listener, so a tap on the row's flag icon
 * reaches that listener with the row's MusicInfo. The list is held by reference, so a caller that
 * changes it must call notifyDataSetChanged to refresh the rows.
 */
package com.welnodor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welnodor.adapter.view.MackAddMusicAdapterView;
import com.welnodor.data.MusicInfo;
import com.welnodor.listener.FmDetailsOnItemClickListener;

import java.util.List;

public class MakeAddMusicAdapter extends BaseAdapter{
	
	private Context activity;
	private List<MusicInfo> fmList;
	
	/**
	 * 点击事件监听
	 */
	private FmDetailsOnItemClickListener listener;
	
	
	public MakeAddMusicAdapter(Context activity, List<MusicInfo> fmList,FmDetailsOnItemClickListener listener)
	{
		this.activity = activity;
		this.fmList = fmList;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return fmList != null ? fmList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return fmList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		MusicInfo info = fmList.get(position);
		
		// A recycled view of any other type is dropped and a fresh row is built, so the cast below
		// cannot fail.
		if (convertView != null && convertView instanceof MackAddMusicAdapterView) {
			view = (MackAddMusicAdapterView) convertView;
		} else {
			view = new MackAddMusicAdapterView(activity);
		}
		
		((MackAddMusicAdapterView)view).setDatas(info,listener);
		
		return view;
	}
}
