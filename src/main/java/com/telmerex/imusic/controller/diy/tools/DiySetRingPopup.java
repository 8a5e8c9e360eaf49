/*
 * Builds a bottom-sheet PopupWindow whose three ring-setting rows all report to one listener
 * supplied by the caller. A cancel text only dismisses it. A release on the dimmed area above the
 * sheet also dismisses it.
 */
package com.telmerex.imusic.controller.diy.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenberen.imusicdiy.R;

public class DiySetRingPopup extends PopupWindow {

	private TextView textview_cancel;
	
	private LinearLayout layout_call, layout_clock, layout_message;
	private View mMenuView;

	/**
	 * itemsOnClick receives the tapped row view, so it can tell the call, clock and message rows
	 * apart by view id; taps on those rows do not dismiss the popup here.
	 */
	public DiySetRingPopup(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mMenuView = inflater.inflate(R.layout.diy_set_ring_dialog, null);
		layout_call = (LinearLayout) mMenuView.findViewById(R.id.layout_call);
		layout_clock = (LinearLayout) mMenuView.findViewById(R.id.layout_clock);
		layout_message = (LinearLayout) mMenuView.findViewById(R.id.layout_message);
		textview_cancel = (TextView) mMenuView.findViewById(R.id.textview_cancel);

		// 取消按钮
		textview_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// 设置按钮监听
		layout_call.setOnClickListener(itemsOnClick);
		layout_clock.setOnClickListener(itemsOnClick);
		layout_message.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// y is measured from the top of mMenuView, so a release at y=400 with pop_layout's top
			// at 900 lands on the dimmed area and dismisses, while y=1000 falls inside the sheet
			// and keeps it open.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Consuming every event, ACTION_DOWN included, is what lets this listener go on to
				// receive the matching ACTION_UP.
				return true;
			}
		});

	}

}
