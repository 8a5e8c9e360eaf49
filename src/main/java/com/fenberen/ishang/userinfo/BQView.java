/*
 * A single-line TextView styled as a rounded tag chip: fixed 30dp height, 5dp side padding,
 * centred text, and its background and text color taken from app resources.
 */
package com.fenberen.ishang.userinfo;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.fenberen.ishang.R;
import com.fenberen.ishang.util.AppUtils;

public class BQView extends TextView {
	
	public BQView(Context context) {
		super(context);
		setBackgroundResource(R.drawable.white_gray_round);
		setTextColor(getResources().getColor(R.color.mine_sub_text_color));
		setHeight(AppUtils.dip2px(30));
		setPadding(AppUtils.dip2px(5), 0, AppUtils.dip2px(5), 0);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
	}
}
