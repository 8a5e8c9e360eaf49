/*
 * Shows one catalog as a row with a name, an update description and an optional background colour,
 * all read from the bound catalog and its property map. The whole view is clickable. A tap opens
 * the catalog detail screen only when the catalog reports a non-zero children count, then records
 * the tap in both analytics services.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemTodayUpdateData;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;

public class ItemTodayUpate extends ItemBase {

	private TextView itemName;
	private TextView itemDesc;
	private ItemTodayUpdateData data;
	private View bg;
	@Override
	public byte getType() {
		return 22;
	}

	public ItemTodayUpate(final Context context) {
		super(context);
		inflate(context, R.layout.item_todayupdate, this);
		itemName = (TextView)findViewById(R.id.todayupdate_name);
		itemDesc = (TextView)findViewById(R.id.todayupdate_time);
		bg = findViewById(R.id.bg_layout);
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(data != null  && data.catalog != null && data.catalog.childrenCount != 0){
					ActivityFuncManager.runtoCatalogDetail(context, data.catalog.toJSON(null).toString(), data.flag_um);
					// The UMeng event is sent only when flag_um is present, while the Countly
					// event depends on listDatas instead. Both checks run only after the catalog
					// screen has been opened.
					if (data.flag_um != null) {
						AppUtils.onUMengEvent(getContext(), "page_ranking_more", data.flag_um);
					}
					if (listDatas != null) {
						// indexOf returns -1 when data is not in listDatas, so the label then
						// starts with "0_"; at index 0 it starts with "1_".
						CountlyHelper.recordEvent(getContext(), "activity_album_more", (listDatas.indexOf(data) + 1) + "_"
							+ data.catalog.resName);
					}
				}

			}
		});
	}

	public void setName(String name){
		if(!AppUtils.isEmpty(name)){
			itemName.setText(name);
		}
	}
	
	public void setUpdateDes(String desc){
		if(desc != null){
			itemDesc.setText(desc);
		}
	}
	
	/**
	 * The colour string goes straight to Color.parseColor, which accepts forms like "#RRGGBB" and
	 * throws IllegalArgumentException for text it cannot parse.
	 */
	public void setBgColor(String color) {
		if (!TextUtils.isEmpty(color)) {
			bg.setBackgroundColor(Color.parseColor(color));
		}
	}
	
	/**
	 * The description and background colour come from the "updateperen" and "bgColor" keys. When a
	 * value is missing, the earlier text or colour stays in place.
	 */
	@Override
	public void setData(Object object) {
		if (object != null) {
			data = (ItemTodayUpdateData) object;
			if(data.catalog != null){
				if(data.catalog.property != null) {
					setUpdateDes(data.catalog.property.get("updateperen"));
					setBgColor(data.catalog.property.get("bgColor"));
				}
				setName(data.catalog.resName);
			}

		}
	}
}
