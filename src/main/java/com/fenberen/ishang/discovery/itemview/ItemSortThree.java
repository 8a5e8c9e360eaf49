/*
 * Shows a row of three cells, each with a label and an icon taken from the first three children of
 * the bound catalog. The constructor attaches click listeners that read the stored data only when
 * a cell is tapped. Because of that, listeners set up before setData still use whatever data is
 * current at tap time. Every tap records an analytics event numbered 5, 6 or 7 for cells one to
 * three, even when nothing is opened.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemSortThreeData;
import com.fenberen.ishang.quan.QuanFragmentActivity;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.CountlyHelper;

import java.util.List;

public class ItemSortThree extends ItemBase {

	private View item1;
	private View item2;
	private View item3;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private SimpleDraweeView icon1;
	private SimpleDraweeView icon2;
	private SimpleDraweeView icon3;
	/**
	 * Stays null until setData receives a non-null object; every cell listener checks it before
	 * use.
	 */
	private ItemSortThreeData data;
	@Override
	public byte getType() {
		return 21;
	}

	public ItemSortThree(final Context context) {
		super(context);
		inflate(context, R.layout.item_sortthree, this);
		item1 = findViewById(R.id.sort3_1);
		item2 = findViewById(R.id.sort3_2);
		item3 = findViewById(R.id.sort3_3);
		text1 = (TextView)findViewById(R.id.sort3_1_text);
		text2 = (TextView)findViewById(R.id.sort3_2_text);
		text3 = (TextView)findViewById(R.id.sort3_3_text);
		icon1 = (SimpleDraweeView)findViewById(R.id.sort3_1_icon);
		icon2 = (SimpleDraweeView)findViewById(R.id.sort3_2_icon);
		icon3 = (SimpleDraweeView)findViewById(R.id.sort3_3_icon);

		item1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each cell checks that the list holds enough entries for its index: more than 0
				// for the first cell, more than 1 for the second and more than 2 for the third.
				if (data != null && data.catalog != null && data.catalog.childrens != null && data.catalog.childrens.size() > 0) {
					ActivityFuncManager.runtoCatalogDetail(context, data.catalog.childrens.get(0).toJSON(null).toString(), data.flag_um);
				}
				CountlyHelper.recordEvent(getContext(), "activity_album", "5_" + text1.getText());
			}
		});
		item2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (data != null && data.catalog != null && data.catalog.childrens != null && data.catalog.childrens.size() > 1) {
					ActivityFuncManager.runtoCatalogDetail(context,
						data.catalog.childrens.get(1).toJSON(null).toString(), data.flag_um);
				}
				CountlyHelper.recordEvent(getContext(), "activity_album", "6_" + text2.getText());
			}
		});
		item3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The branch depends on the third cell's label text rather than on the data. When
				// the label contains the checked literal, the cell opens QuanFragmentActivity
				// instead of catalog child 2.
				if (text3.getText().toString().contains("圈子")) {
					context.startActivity(new Intent(context, QuanFragmentActivity.class));
				} else {
					if (data != null && data.catalog != null && data.catalog.childrens != null && data.catalog.childrens.size() > 2) {
						ActivityFuncManager.runtoCatalogDetail(context,
							data.catalog.childrens.get(2).toJSON(null).toString(), data.flag_um);
					}
				}
				CountlyHelper.recordEvent(getContext(), "activity_album", "7_" + text3.getText());
			}
		});
	}

	/**
	 * Fills at most three cells by list position and ignores any entries after the third. Null
	 * entries leave their cell unchanged. An icon loads only when pic starts with "http:", so any
	 * other address keeps the old image.
	 */
	public void setItemData(List<ResBase> datas) {
		int size = 0;
		if (datas != null) {
			size = datas.size();
			for (int i = 0; i < size; i++) {
				ResBase data = datas.get(i);
				if (data != null) {
					if (i == 0) {
						text1.setText(data.resName);
						if(data.pic != null && data.pic.startsWith("http:")){
							icon1.setImageURI(Uri.parse(data.pic));
						}
					} else if (i == 1) {
						text2.setText(data.resName);
						if(data.pic != null && data.pic.startsWith("http:")){
							icon2.setImageURI(Uri.parse(data.pic));
						}
					} else if (i == 2) {
						text3.setText(data.resName);
						if(data.pic != null && data.pic.startsWith("http:")){
							icon3.setImageURI(Uri.parse(data.pic));
						}
					}
				}
			}
		}
	}

	/**
	 * Casts the object to ItemSortThreeData; when the catalog is null, only the stored data
	 * changes and the labels keep their earlier values.
	 */
	@Override
	public void setData(Object object) {
		if (object != null) {
			data = (ItemSortThreeData) object;
			if (data.catalog != null) {
				setItemData(data.catalog.childrens);
			}
		}
	}
}
