/*
 * Builds a blank spacer row for a list and sizes and colours it from an ItemEmptyTipData. setData
 * uses only a positive height, converted from dp. It uses the background colour string when one is
 * given and falls back to white when it is not.
 */
package com.fenberen.ishang.ugc.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.ugc.itemdata.ItemEmptyTipData;
import com.fenberen.ishang.util.AppUtils;

public class ItemEmptyTip extends ItemBase {
	private View mView;

	public ItemEmptyTip(Context context) {
		super(context);
		// With a non-null root, View.inflate attaches the layout and returns the root, so mView is
		// this row itself.
		mView = View.inflate(context, R.layout.item_empty_tip, this);
	}

	@Override
	public byte getType() {
		return 45;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setData(Object mData) {
		if (mData != null) {
			ItemEmptyTipData data = (ItemEmptyTipData) mData;
			// A height of zero or less leaves the current height as it is.
			if (data.height > 0) {
				// The layout params stay null until a parent has given them, so the else branch
				// builds new ones.
				if (mView.getLayoutParams() != null)
					mView.getLayoutParams().height = AppUtils.dip2px(data.height);
				else {
					System.out.println("ItemEmptyTip getLayoutParams is null set layoutParams");
					// AbsListView params are tried first for list hosts; if setting them throws,
					// LinearLayout params with the same size are tried next.
					try {
						AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(
								android.view.ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dip2px(data.height));
						this.setLayoutParams(mLayoutParams);
					} catch (Exception e) {
						I.log("ItemEmptyTip setLayoutParams AbsListView error: " + e.toString());
						try {
							android.widget.LinearLayout.LayoutParams mLayoutParams = new android.widget.LinearLayout.LayoutParams(
									android.view.ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dip2px(data.height));
							this.setLayoutParams(mLayoutParams);
						} catch (Exception e1) {
							I.log("ItemEmptyTip setLayoutParams LinearLayout error: " + e1.toString());
						}
					}
				}
			}
			// A non-empty bgColor goes through Color.parseColor, which throws on a string it
			// cannot parse; a null or empty one gives white.
			if (!TextUtils.isEmpty(data.bgColor)) {
				mView.setBackgroundColor(Color.parseColor(data.bgColor));
			} else {
				mView.setBackgroundColor(Color.WHITE);
			}

		}
	}

}
