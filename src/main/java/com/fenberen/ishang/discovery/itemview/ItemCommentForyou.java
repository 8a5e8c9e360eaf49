/*
 * Shows one catalog as a simple titled card. The constructor inflates the layout and keeps the
 * name text and the background view. setData then writes the catalog's resName and paints the
 * background from its "bgColor" property. getType reports the fixed code 23.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemCommentForYouData;

/**
 * 
 * @desc 耳朵推荐item卡片
 *
 */
public class ItemCommentForyou extends ItemBase {
	private ItemCommentForYouData data;
	private TextView itemName;
	private View bg;
	@Override
	public byte getType() {
		return 23;
	}

	public ItemCommentForyou(Context context) {
		super(context);
		LinearLayout.inflate(context,R.layout.item_commentforyou,this);
		itemName =(TextView) findViewById(R.id.commentforyou_name);
		bg=findViewById(R.id.bg_layout);
	}

	/**
	 * A null name is ignored, so the view keeps whatever text it already shows.
	 */
	public void setName(String name) {
		if (name!=null){
			itemName.setText(name);
		}
	}

	@Override
	public void setData(Object obj) {
		if (obj!=null){
			data=(ItemCommentForYouData)obj;
			if (data.catalog!=null){
				setName(data.catalog.resName);
				// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
				// IllegalArgumentException on a string it cannot parse.
				if (data.catalog.property!=null&&data.catalog.property.get("bgColor")!=null){
					bg.setBackgroundColor(Color.parseColor(data.catalog.property.get("bgColor")));
				}else{
					// Resets to white when there is no colour, so a card that is bound again does
					// not keep an earlier catalog's background.
					bg.setBackgroundColor(Color.WHITE);
				}
			}
		}
	}
}
