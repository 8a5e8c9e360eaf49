/*
 * Shows a row for a ranking catalog: its name, a song-count line, two update texts and a
 * background colour, all taken from the catalog and its properties. Clicking the row opens the
 * catalog detail page, and a UMeng event is logged when flag_um is set. The listener reads data at
 * click time, so it always uses the most recently bound item.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.IClick;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemRankData;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;

public class DiscoverItemRank extends ItemBase {

	private ItemRankData	data;

	/**
	 * Row-type code for this view.
	 */
	public byte getType() {
		return 14;
	}

	private TextView	itemName;
	private TextView	itemDesc;
	private TextView	itemUpdate;
	private TextView	itemUpDes;
	private View		itemBg;

	public DiscoverItemRank(final Context context) {
		super(context);

		LinearLayout.inflate(context, R.layout.recommend_item_14, this);

		itemName = (TextView) findViewById(R.id.r_item2_name);
		itemDesc = (TextView) findViewById(R.id.r_item2_desc);
		itemUpdate = (TextView) findViewById(R.id.r_item2_updatetime);
		itemUpDes = (TextView) findViewById(R.id.r_item2_updatedes);
		itemBg = findViewById(R.id.r_item2_bg);

		setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data != null && data.catalog != null) {
					ActivityFuncManager.runtoCatalogDetail(context, data.catalog.toJSON(null).toString(), data.flag_um);
					if (data.flag_um != null)
						AppUtils.onUMengEvent(getContext(), "page_ranking_more", data.flag_um);
				}
			}
		});

		// The update layout starts out visible.
		setUpdateVisibility(true);
	}

	public void setUpdateVisibility(boolean visi) {
		findViewById(R.id.r_item2_updateLay).setVisibility(visi ? VISIBLE : GONE);
	}

	public void setBackGroundColor(int color) {
		itemBg.setBackgroundColor(color);
	}

	public void setName(String name) {
		// These setters skip null, so a reused row keeps the previous item's text for any missing
		// field.
		if (name != null)
			itemName.setText(name);
	}

	public void setDesc(String desc) {
		if (desc != null)
			itemDesc.setText(desc);
	}

	public void setUpdateDes(String text) {
		if (text != null) {
			itemUpDes.setText(text);
		}
	}

	public void setUpdate(String text) {
		if (text != null) {
			itemUpdate.setText(text);
		}
	}

	/**
	 * The listener goes on itemBg, a child view, so taps inside it go to this click instead of the
	 * row-level listener.
	 */
	public void setOnClick(final IClick click) {
		itemBg.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.doClick();
			}
		});
	}

	@Override
	public void setData(Object obj) {
		if (obj != null) {
			data = (ItemRankData) obj;
			if (data.catalog != null) {
				if (data.catalog.property != null) {
					String color = data.catalog.property.get("color");
					// Color.parseColor accepts strings such as "#FF8800"; a malformed value
					// throws, and nothing here catches it.
					if (color != null)
						setBackGroundColor(Color.parseColor(color));// 背景颜色
					setUpdate(data.catalog.property.get("updateperchn"));
					setUpdateDes(data.catalog.property.get("updateperen"));
				}
				setName(data.catalog.resName);
				// For example, a childrenCount of 30 gives "共有30首铃声".
				setDesc("共有" + data.catalog.childrenCount + "首铃声");
			}
		}
	}

}
