/*
 * PopupWindow share sheet built the same way as the ring popup: four share-target rows feed one
 * listener from the caller, the cancel text dismisses, and a release above the sheet closes it.
 * The caller decides whether the share_title header is shown.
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

public class DiySharePopup extends PopupWindow {

	private TextView textview_cancel;
	
	private LinearLayout layout_wechat, layout_friends, layout_qq, layout_weibo;
	private View mMenuView;

	public DiySharePopup(Activity context, boolean isShowTitle, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.diy_share_dialog, null);
		layout_wechat = (LinearLayout) mMenuView.findViewById(R.id.layout_wechat);
		layout_friends = (LinearLayout) mMenuView.findViewById(R.id.layout_friends);
		layout_qq = (LinearLayout) mMenuView.findViewById(R.id.layout_qq);
		layout_weibo = (LinearLayout) mMenuView.findViewById(R.id.layout_weibo);
		//判断是否隐藏title
		if(isShowTitle){
			mMenuView.findViewById(R.id.share_title).setVisibility(View.VISIBLE);
		}else{
			// GONE rather than INVISIBLE, so when isShowTitle is false the header takes no height
			// and the wrap-content sheet shrinks.
			mMenuView.findViewById(R.id.share_title).setVisibility(View.GONE);
		}

		textview_cancel = (TextView) mMenuView.findViewById(R.id.textview_cancel);

		// 取消按钮
		textview_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// 设置按钮监听
		layout_wechat.setOnClickListener(itemsOnClick);
		// All four rows share itemsOnClick, which gets the tapped row as its argument and must
		// branch on its id.
		layout_friends.setOnClickListener(itemsOnClick);
		layout_qq.setOnClickListener(itemsOnClick);
		layout_weibo.setOnClickListener(itemsOnClick);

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

			// y is measured from the top of mMenuView, so a release at y=200 with pop_layout's top
			// at 600 falls in the dimmed margin and dismisses.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true for every action keeps the gesture's later events, including
				// ACTION_UP, coming to this listener.
				return true;
			}
		});

	}

}
