/*
 * Base list adapter that keeps its items in an internal list, merges change notifications and
 * caches each row's child views. addData and setData change the list and schedule
 * notifyDataSetChanged 50 ms later, so a burst of updates produces one refresh. getView calls
 * newView only when no recycled view is given, indexes each descendant by id in an AdapterViewHold
 * stored as the view's tag, and passes that holder to setViewData so subclasses can look up
 * children without searching the tree.
 */
package com.telmerex.globalLibrary.view.listView;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public abstract class WindowAdapter extends BaseAdapter{
	
	private List<Object> data = new ArrayList<Object>();
	/**
	 * A Handler built with no looper argument binds to the thread that constructs the adapter, so
	 * the refresh runs there.
	 */
	private Handler mHandler = new Handler();
	private Runnable update = new Runnable() {

		@Override
		public void run() {
			WindowAdapter.this.notifyDataSetChanged();
		}
	};
	
	/**
	 * Dropping the pending refresh before posting means, for example, three updates within 50 ms
	 * lead to a single notifyDataSetChanged.
	 */
	private void callUpdate(){
		mHandler.removeCallbacks(update);
		mHandler.postDelayed(update,50);
	}
	
	
	public void addData(List<Object> data, boolean isNext) {
		if (data != null) {
			if (this.data == null)
				this.data = new ArrayList<Object>();
			int i = 0;
			if (isNext) {
				// With isNext the new items go after the existing ones; otherwise they are
				// inserted at index 0, so [c,d] plus [a,b] gives [a,b,c,d].
				i = this.data.size();
			}
			this.data.addAll(i, data);
			callUpdate();
		}
	}
	
	/**
	 * 设置数据
	 */
	@SuppressWarnings("unchecked")
	public void setData(List date){
		// This check fails only when data is null, so a fresh list is created before clearing.
		if(!(data instanceof List)){
			data = new ArrayList<Object>();
		}
		data.clear();
		data.addAll(0,date);
		callUpdate();
	}
	
	@Override
	public int getCount() {
		return data != null?data.size():0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as its id, so ids shift when items are inserted in front.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if(convertView != null){
			view = convertView;
		}else{
			view = newView(position);
			AdapterViewHold hold = new AdapterViewHold();
			holdAllChildView(view,hold);
			view.setTag(hold);
		}
		// A recycled view reuses the holder from its tag, so convertView must be a view that this
		// method created earlier.
		setViewData(position, view, (AdapterViewHold)view.getTag());
		return view;
	}

	private void holdAllChildView(View view, AdapterViewHold hold) {
		if(view instanceof ViewGroup){
			ViewGroup vg = (ViewGroup) view;
			int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = vg.getChildAt(i);
				// Depth-first, keyed by id: a later child with the same id, including views with
				// no id, replaces the earlier entry, so only the last one visited is found.
				hold.addView(v, v.getId());
				if(v instanceof ViewGroup){
					holdAllChildView(v, hold);
				}
			}
		}
	}

	protected abstract View newView(int position);
	
	protected abstract void setViewData(int position, View view, AdapterViewHold hold);
	
	/**
	 * 窗口的View保存器
	 */
	public class AdapterViewHold{
		
		private Map<Integer, View> hold = new HashMap<Integer, View>();
		
		public View findViewById(int id){
			// Ids never added return null.
			if(hold.keySet().contains(id)){
				return hold.get(id);
			}
			return null;
		}
		
		public void addView(View v, int id){
			hold.put(id, v);
		}
	}
}
