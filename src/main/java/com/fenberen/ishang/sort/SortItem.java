/*
 * Renders one category row in the sort list: an icon, a heading and up to six child labels, each
 * of which opens its own child catalog when tapped. setData casts the list data to SortItemData,
 * sets the heading from the parent catalog, and shows or hides the six labels to match the child
 * count. One shared listener maps the tapped label's id to a child index and builds a tracking
 * string in flag_um. runtoCatalogDetail then opens the detail screen and reports that same string
 * to two analytics helpers. setData must run before any tap, because the listener reads data.
 */
package com.fenberen.ishang.sort;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;

public class SortItem extends ItemBase {
	private ImageView iconImg;
	private TextView headText;
	private TextView[] textVs = new TextView[6];
	/**
	 * Position i in ids matches both textVs[i] and child index i of the catalog.
	 */
	private int[] ids = { R.id.sort_text1, R.id.sort_text2, R.id.sort_text3,
			R.id.sort_text4, R.id.sort_text5, R.id.sort_text6 };
	private SortItemData data;
	/**
	 * Tracking string "<position>_<child name>_<parent name>". For example, the third label with
	 * child "B" under parent "A" gives "3_B_A".
	 */
	String flag_um;
	private Context context;

	public SortItem(Context context) {
		super(context);
		this.context = context;
		View.inflate(context, R.layout.sort_item, this);
		initView(context);
	}

	private void initView(Context context) {
		iconImg = (ImageView) findViewById(R.id.sort_item_icon);
		headText = (TextView) findViewById(R.id.sort_item_text);
		for (int i = 0; i < 6; i++) {
			textVs[i] = (TextView) findViewById(ids[i]);
			textVs[i].setOnClickListener(onclick);
		}
	}

	@Override
	public byte getType() {
		// Uses the same type code, 8, that SortItemData.getType returns.
		return 8;
	}

	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Catalog catalog = null;
			switch (view.getId()) {
				case R.id.sort_text1 :
					catalog = (Catalog) data.catalog.childrens.get(0);
					flag_um = "1_" + catalog.resName + "_" + data.catalog.resName;
					break;
				case R.id.sort_text2 :
					catalog = (Catalog) data.catalog.childrens.get(1);
					flag_um = "2_" + catalog.resName + "_" + data.catalog.resName;
					break;
				case R.id.sort_text3 :
					catalog = (Catalog) data.catalog.childrens.get(2);
					flag_um = "3_" + catalog.resName + "_" + data.catalog.resName;
					break;
				case R.id.sort_text4 :
					catalog = (Catalog) data.catalog.childrens.get(3);
					flag_um = "4_" + catalog.resName + "_" + data.catalog.resName;
					break;
				case R.id.sort_text5 :
					catalog = (Catalog) data.catalog.childrens.get(4);
					flag_um = "5_" + catalog.resName + "_" + data.catalog.resName;
					break;
				case R.id.sort_text6 :
					catalog = (Catalog) data.catalog.childrens.get(5);
					flag_um = "6_" + catalog.resName + "_" + data.catalog.resName;
					break;
				// An unmatched id leaves catalog null, so runtoCatalogDetail returns and does
				// nothing.
				default :
					break;
			}
			runtoCatalogDetail(catalog);
		}
	};

	@Override
	public void setData(Object data) {
		this.data = (SortItemData) data;
		iconImg.setImageResource(this.data.iconId);
		headText.setText(this.data.catalog.resName);

		if (this.data.catalog != null && this.data.catalog.childrens != null) {
			int size = this.data.catalog.childrens.size();
			// Hides the labels past the last child. With 4 children, labels 5 and 6 are hidden;
			// with 6 or more, this loop does not run.
			for (int i = size; i < 6; i++) {
				TextView tv = textVs[i];
				if (tv != null) {
					tv.setVisibility(View.GONE);
				}
			}

			// Math.min caps the count at six, so children beyond the sixth are never shown.
			for (int i = 0; i < Math.min(size, textVs.length); i++) {
				TextView tv = textVs[i];
				if (tv != null) {
					tv.setText(this.data.catalog.childrens.get(i).resName);
					tv.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void runtoCatalogDetail(Catalog catalog) {
		if (catalog == null)
			return;
		// The catalog is passed as a JSON string built by toJSON(null), together with the tracking
		// string.
		ActivityFuncManager.runtoCatalogDetail(context, catalog.toJSON(null)
				.toString(), flag_um);
		AppUtils.onUMengEvent(getContext(), "activity_classification", flag_um);
		CountlyHelper.recordEvent(getContext(), "activity_classification_re", flag_um);
	}
}
