/*
 * Shows a section header row with a name, a description, an optional image and a background color,
 * all read from an ItemTitleData's catalog. setData stores the data and fills the views. A tap on
 * the whole row opens the catalog detail screen from that stored data. setOnClick attaches a
 * separate handler to the background view alone, so a tap on that area goes to the caller's IClick
 * instead of the row listener.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.IClick;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemTitleData;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;

public class DiscoverItemTitle extends ItemBase {

	private ItemTitleData data;

	private TextView itemName;
	private TextView itemDesc;
	private View itemBg;
	private SimpleDraweeView itemImg;

	@Override
	public byte getType() {
		return 2;
	}

	public void setImgVisibility(boolean visi) {
		// Looks the image view up by id on every call instead of using the cached itemImg field,
		// though both refer to the same view.
		findViewById(R.id.r_item2_img).setVisibility(visi ? View.VISIBLE : View.GONE);
	}

	public void setBackGroundColor(int color) {
		itemBg.setBackgroundColor(color);
	}

	public void setName(String name) {
		if (name != null) {
			itemName.setText(name);
		}
	}

	public void setDesc(String desc) {
		if (desc != null) {
			itemDesc.setText(desc);
		}
	}

	public void setOnClick(final IClick click) {
		itemBg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click must not be null, since it is called without a check on every tap.
				click.doClick();
			}
		});
	}

	public DiscoverItemTitle(final Context context) {
		super(context);
		LinearLayout.inflate(context, R.layout.recommend_item_2, this);
		itemName = (TextView) findViewById(R.id.r_item2_name);
		itemDesc = (TextView) findViewById(R.id.r_item2_desc);
		itemBg = findViewById(R.id.r_item2_bg);
		itemImg = (SimpleDraweeView) findViewById(R.id.r_item2_img);

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data != null) {
					if (data.catalog != null) {
						// Sends the catalog as a JSON string together with flag_um, and nothing
						// happens when data or its catalog is null.
						ActivityFuncManager.runtoCatalogDetail(context, data.catalog.toJSON(null).toString(),data.flag_um);
						if (data.flag_um != null){
							AppUtils.onUMengEvent(getContext(), "page_recommendation_more", data.flag_um);
						}
					}
				}
			}
		});
	}

	@Override
	public void setData(Object obj) {
		if (obj != null) {
			data = (ItemTitleData) obj;
			if (data.catalog != null) {
				setName(data.catalog.resName);
				setDesc(data.catalog.resDesc);
				if (data.catalog.pic!=null){
					// Uri.parse gives no error for a malformed address, so an unusable pic simply
					// shows no image.
					itemImg.setImageURI(Uri.parse(data.catalog.pic));
				}
			}
			//目录属性不为空，则取出color值
			if (data.catalog != null && data.catalog.property!=null){
				// The color is an Android color string such as "#FF8800"; Color.parseColor throws
				// IllegalArgumentException for text it cannot read, and nothing here catches it.
				String color = data.catalog.property.get("color");
				if (color!=null){
					setBackGroundColor(Color.parseColor(color));
				}
			}
		}
	}

}
