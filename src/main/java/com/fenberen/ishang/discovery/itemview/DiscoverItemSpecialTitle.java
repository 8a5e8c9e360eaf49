/*
 * Shows a section title row whose tap opens a SlideDialog for the section's catalog. setData
 * stores the ItemSpecialTitle and sets its name. A catalog picked in the dialog is handed back
 * through the data's own onclic callback, so the caller that built the data decides what happens
 * next. Opening the dialog also releases the shared player.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.SlideDialog;
import com.fenberen.ishang.discovery.itemdata.ItemSpecialTitle;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;

public class DiscoverItemSpecialTitle extends ItemBase {

	private ItemSpecialTitle data;

	private TextView itemName;

	@Override
	public byte getType() {
		return 7;
	}

	public DiscoverItemSpecialTitle(final Context context) {
		super(context);
		LinearLayout.inflate(context, R.layout.recommend_item_7, this);

		itemName = (TextView) findViewById(R.id.r_item7_name);
		
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data != null) {
					new SlideDialog(context, data.catalog, new SlideDialog.OnClick() {
						@Override
						public void onCallBack(Catalog c) {
							// data.onclic must be set by whoever builds the ItemSpecialTitle, or
							// this callback throws when the dialog reports a choice.
							data.onclic.onCallBack(c);
						}
					}).show();
					// Releases the player after the dialog is shown, which stops any preview that
					// is still playing.
					PlayerManager.getInstance().release();
				} else {
					ToastUtil.showToast("空数据！");
				}
				if (data != null && data.flag_um != null){
					AppUtils.onUMengEvent(getContext(), "activity_characteristic_type", data.flag_um);
				}
			}
		});

	}

	public void setName(String name) {
		if (name != null) {
			itemName.setText(name);
			// Each non-null name is also saved to preferences under KEY_TITLE, so the last title
			// shown is kept there.
			SPUtil.setConfig(getContext(), ItemSpecialTitle.KEY_TITLE, name);
		}
	}

	@Override
	public void setData(Object obj) {
		if (obj != null) {
			data = (ItemSpecialTitle) obj;
			setName(data.name);
		}
	}
}
