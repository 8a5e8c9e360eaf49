package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemDividerData;
import com.fenberen.ishang.util.AppUtils;

/**
 *
 * @desc描述:间隔线
 *
 */
public class ItemDivider extends ItemBase {
	private ItemDividerData data;
	private Context context;
	private View view;

	public ItemDivider(Context context) {
		super(context);
		this.context = context;
		init();
	}

	@Override
	public void setData(Object obj) {
		if (obj != null) {
			data = (ItemDividerData) obj;
			init();
		}
	}

	private void init() {
		if (view == null) {
			view = new View(context);
			addView(view);
		}

		// The height is in dp and is converted by dip2px. A "height" catalog property, parsed as a
		// float, replaces the 10 dp default; setData reruns this for each bound catalog.
		float height = 10;
		if (data != null && data.catalog != null && data.catalog.property != null && data.catalog.property.get("height") != null) {
			height = Float.parseFloat(data.catalog.property.get("height"));
		}
		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dip2px(height)));
	}

	@Override
	public byte getType() {
		return 57;
	}
}
