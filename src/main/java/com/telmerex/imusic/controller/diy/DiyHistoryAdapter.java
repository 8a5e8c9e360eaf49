/*
 * Lists search-history strings and lets each row delete its own entry. A delete removes the row
 * from the shared list, rewrites the comma-separated "keyword" preference without that string, and
 * refreshes the list.
 */
package com.telmerex.imusic.controller.diy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.imusicdiy.R;

import java.util.List;

public class DiyHistoryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so removals in the delete handler also change the caller's list.
	 */
	private List<String> data;
	private boolean mBusy = false;
	private SharedPreferences spf;

	public DiyHistoryAdapter(Context context, List<String> data,SharedPreferences spf) {
		this.context = context;
		this.data = data;
		this.spf=spf;
	}

	public void setFlagBusy(boolean flagBusy) {
		this.mBusy = flagBusy;
	}

	public void setData(List<String> data) {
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
		final String info = data.get(position);
		HistoryViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.diy_history_list_item, null);
			viewHolder = new HistoryViewHolder();
			getViewHolder(convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HistoryViewHolder) convertView.getTag();
		}
		// An empty or null entry leaves whatever text the recycled row showed before.
		if (!TextUtils.isEmpty(info)) {
			viewHolder.textview_diy_history_name.setText(info);
		}
		// A new listener is set on every bind, so the captured position and info always match the
		// row's current item.
		viewHolder.iv_history_item_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					data.remove(position);
					String keywordString=spf.getString("keyword","");
					StringBuffer sPlists =new StringBuffer("");
					// Every stored entry equal to info is dropped, including duplicates. For
					// example, "a,b,c" with info "b" is rebuilt as "a,c," with a trailing comma.
					String []strList=keywordString.split(",");
					SharedPreferences.Editor editor = spf.edit();
					for (String string : strList) {
						if (!string.equals(info)) {
							sPlists.append(string+",");
						}
					}
					if (sPlists.toString()==null) {
						editor.putString("keyword", keywordString);
					}else
						editor.putString("keyword", sPlists.toString());
					// commit writes the preference synchronously, before the list is redrawn.
					editor.commit();
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		convertView.setFocusable(false);
		return convertView;
	}

	void getViewHolder(View v, HistoryViewHolder viewHolder) {
		viewHolder.textview_diy_history_name = (TextView) v.findViewById(R.id.textview_diy_history_name);
		viewHolder.iv_history_item_delete = (ImageView) v.findViewById(R.id.iv_history_item_delete);
	}
}
