/*
 * Shows a dialog that lists the child catalogs of one Catalog, sorted by the spelling string
 * PinYinUtil gives for each name, with a letter header row before each run of entries that share a
 * first character. The constructor builds the list once through init and getDatas, and
 * SlideListAdapter draws it with two row layouts. Tapping an entry row passes its Catalog to the
 * OnClick callback and dismisses the dialog.
 */
package com.fenberen.ishang.discovery;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.ishang.R;
import com.fenberen.ishang.discovery.itemdata.ItemSpecialTitle;
import com.fenberen.ishang.util.PinYinUtil;
import com.fenberen.ishang.util.SPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlideDialog extends Dialog{
	ListView listView;
	List<ListData> datas = new ArrayList<SlideDialog.ListData>();
	/**
	 * Maps each header letter to its row index in datas, rebuilt at the end of getDatas.
	 */
	Map<String,Integer> pMap = new  HashMap<String,Integer>();
	Catalog catalog;
	OnClick onclick;
	public SlideDialog(Context context, Catalog catalog, OnClick onclick) {
		super(context, R.style.dialog);
		// The layout has to be set before init, because init finds R.id.list_view with
		// findViewById.
		super.setContentView(R.layout.slide_dialog);
		this.catalog = catalog;
		this.onclick  =  onclick;
		init(context);
	}
	private void init(Context context){
		listView = (ListView) findViewById(R.id.list_view);
		getDatas();
		listView.setAdapter(new SlideListAdapter(context, datas));
	}
	private void getDatas(){
		ListData ldata;
		// Every child must be a Catalog, or the cast throws ClassCastException.
		for(ResBase rb:catalog.childrens){
			ldata = new ListData((Catalog) rb);
			datas.add(ldata);
		}
		Collections.sort(datas, new UserComparator());   
		//首字母变化处插入字母标题
		ListData data1,data2;
		// Walks backwards so that inserting a header at i only shifts rows already visited.
		// Example: sorted spellings an, ba, bo become an, B, ba, bo here, then A, an, B, ba, bo
		// once the first header is added. Each spelling needs at least one character for
		// substring(0, 1).
		for(int i = datas.size() - 1; i > 0; i --){
			data1 = datas.get(i);
			data2 = datas.get(i - 1);
			if(!data1.zimu.substring(0, 1).equals(data2.zimu.substring(0, 1))){
				datas.add(i, new ListData(data1.zimu.substring(0, 1).toUpperCase()));
			}
		}
		//第一组的字母标题
		if(datas.size() > 0){
			datas.add(0, new ListData(datas.get(0).zimu.substring(0, 1).toUpperCase())); 
		}
		pMap.clear();
		// Records only header rows (type 1), so the example above gives A to 0 and B to 2.
		for(int i = 0; i < datas.size(); i++){
			ListData catalog = datas.get(i);
			if(catalog.type == 1){
				pMap.put(catalog.zimu, i);
			}
		}
	}
	public interface OnClick{
		void onCallBack(Catalog catalog);
	}
	class SlideListAdapter extends BaseAdapter{
		private Context context;
		private List<ListData> listDatas;
		
		public SlideListAdapter(Context context){
			this.context = context;
		}
		public SlideListAdapter(Context context,List<ListData> listDatas){
			this.context = context;
			this.listDatas = listDatas;
		}
		public void setData(List<ListData> listDatas){
			this.listDatas = listDatas;
			notifyDataSetChanged();
		}
		public List<ListData> getData(){
			return listDatas;
		}
		@Override
		public int getCount() {
			return listDatas == null ? 0 : listDatas.size();
		}

		@Override
		public ListData getItem(int position) {
			return listDatas == null ? null : listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Row types are 0 for an entry and 1 for a header, inside the two types from
			// getViewTypeCount, so a recycled convertView always has the matching layout.
			return position < 0 ? -1000 : getItem(position).type;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ListData data = getItem(position);
			if(data.type == 1){
				if(convertView == null)
					convertView = LayoutInflater.from(context).inflate(R.layout.slidedialogitem1, null);
				((TextView)convertView).setText(data.zimu);
			}else {
				if(convertView == null)
					convertView = LayoutInflater.from(context).inflate(R.layout.slidedialogitem0, null);
				((TextView)convertView.findViewById(R.id.slide_name)).setText(data.catalog.resName);
				
				// The saved title is read on every bind, so the check mark follows the stored
				// value whenever rows are redrawn.
				String title = SPUtil.getStringConfig(ItemSpecialTitle.KEY_TITLE, "");
				if(data.catalog.resName.equals(title)){
					convertView.findViewById(R.id.slide_check).setVisibility(View.VISIBLE);
				}else {
					convertView.findViewById(R.id.slide_check).setVisibility(View.GONE);
				}
				
				
				
				// Set on every bind so that a recycled row calls back with the Catalog it now
				// shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onclick.onCallBack(data.catalog);
						dismiss();
					}
				});
			}
			return convertView;
		}
	}
	/**
	 * Type 0 wraps a Catalog and sets zimu to its spelling; type 1 is a header whose zimu is the
	 * letter itself.
	 */
	class ListData{
		public int type = 1;
		public Catalog catalog;
		public String zimu;
		public ListData(Catalog catalog){
			this.catalog = catalog;
			type = 0;
			zimu = PinYinUtil.getInstance().getSpelling(catalog.resName);
		}
		public ListData(String zimu){
			this.zimu = zimu;
			type = 1;
		}
	}
	public class UserComparator implements Comparator<ListData> {
		@Override
		public int compare(ListData u1, ListData u2) {
			// Plain String.compareTo, so the order is by character code and case-sensitive.
			return u1.zimu.compareTo(u2.zimu);
		}
	}
}
