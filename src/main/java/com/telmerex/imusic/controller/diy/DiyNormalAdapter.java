/*
 * Renders a ranked list of Ring items, showing rank number, name and singer. The first three rows
 * get a highlight colour and, when the new flag is set, a "new" tag. Later rows use the normal tag
 * text colour and hide the tag.
 */
package com.telmerex.imusic.controller.diy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.crdiy_0.FullScreenTransProgressDlg;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.imusicdiy.R;

import java.util.List;

public class DiyNormalAdapter extends BaseAdapter {
	private Context context;
	private List<Ring> data;
	private boolean mBusy = false;
	
	private FullScreenTransProgressDlg mProgressDialog;
	private boolean isFlagNew=false;

	public DiyNormalAdapter(Context context, List<Ring> data) {
		this.context = context;
	 	this.data = data;
	}

	public void setFlagBusy(boolean flagBusy) {
		this.mBusy = flagBusy;
	}
	/**
	 * Takes effect on the next getView call; this method does not notify by itself.
	 */
	public void setFlagNew(boolean flag){
		this.isFlagNew=flag;
	}

	public void setData(List<Ring> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Ring info = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.diy_normal_list_item, null);
			viewHolder = new ViewHolder();
			getViewHolder(convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Ranks are one-based: position 0 shows "1".
		viewHolder.textview_diy_no.setText(String.valueOf(position+1));
		
		// Both branches set the colour and the tag visibility because rows are recycled; without
		// that, a former top-three row would keep its look at a lower position.
		if(position <3){
			viewHolder.textview_diy_no.setTextColor(context.getResources().getColor(R.color.diy_green_color));
			if(isFlagNew){
				viewHolder.iv_diy_tag_new.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_diy_tag_new.setVisibility(View.GONE);
			}
		}else{
			viewHolder.textview_diy_no.setTextColor(context.getResources().getColor(R.color.diy_tag_text_color));
			viewHolder.iv_diy_tag_new.setVisibility(View.GONE);
		}
		
		viewHolder.textview_diy_name.setText(info.resName);
		viewHolder.textview_diy_singer.setText(info.singer);
		return convertView;
	}

	void getViewHolder(View v, ViewHolder viewHolder) {
		// This id is resolved from the com.fenberen.ishang R class, while the other ids come from
		// com.fenberen.imusicdiy.
		viewHolder.textview_diy_no = (TextView) v.findViewById(com.fenberen.ishang.R.id.textview_diy_no);
		viewHolder.textview_diy_name = (TextView) v.findViewById(R.id.textview_diy_name);
		viewHolder.textview_diy_singer = (TextView) v.findViewById(R.id.textview_diy_singer);
		viewHolder.layout_diy_item = (LinearLayout) v.findViewById(R.id.layout_diy_item);
		viewHolder.iv_diy_tag_new = (ImageView)v.findViewById(R.id.iv_diy_tag_new);
		viewHolder.imageview_chosiced = (ImageView) v.findViewById(R.id.imageview_chosiced);
	}

	class ViewHolder {
		TextView textview_diy_no;
		TextView textview_diy_name;
		TextView textview_diy_singer;
		ImageView imageview_chosiced;
		LinearLayout layout_diy_item;
		ImageView iv_diy_tag_new;
	}
}
