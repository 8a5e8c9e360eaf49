/*
 * Binds a list of ResBase results to rows showing the name and, for Ring items only, the singer.
 * The adapter keeps the caller's list by reference: setData swaps it and clearData empties it, and
 * each then calls notifyDataSetChanged so the list view redraws.
 */
package com.telmerex.imusic.controller.diy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.imusicdiy.R;

import java.util.List;

/**
 * DIY搜索结果列表：歌名和歌手，点中的一项由页面显示选中标记
 */
public class DiySearchAdapter extends BaseAdapter {
	private Context context;
	private List<ResBase> data;

	public DiySearchAdapter(Context context, List<ResBase> data) {
		this.context = context;
		this.data = data;
	}

	public void setData(List<ResBase> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void clearData() {
		if (data != null) {
			// This empties the very list the caller passed in, not a copy.
			data.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView index the list directly, so they are
		// only valid while getCount is above 0.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.diy_normal_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textview_diy_name = (TextView) convertView.findViewById(R.id.textview_diy_name);
			viewHolder.textview_diy_singer = (TextView) convertView.findViewById(R.id.textview_diy_singer);
			viewHolder.imageview_chosiced = (ImageView) convertView.findViewById(R.id.imageview_chosiced);
			viewHolder.iv_diy_tag_new = (ImageView) convertView.findViewById(R.id.iv_diy_tag_new);
			// The holder is stored on the row, so a recycled row skips the four findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ResBase info = data.get(position);
		viewHolder.textview_diy_name.setText(info.resName);
		// Any ResBase that is not a Ring shows an empty singer line.
		viewHolder.textview_diy_singer.setText(info instanceof Ring ? ((Ring) info).singer : "");
		// Both marks are hidden on every bind, so a recycled row never carries a mark over from an
		// earlier item.
		viewHolder.imageview_chosiced.setVisibility(View.GONE);
		viewHolder.iv_diy_tag_new.setVisibility(View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView textview_diy_name;
		TextView textview_diy_singer;
		ImageView imageview_chosiced;
		ImageView iv_diy_tag_new;
	}
}
