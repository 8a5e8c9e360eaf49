/*
 * Dialog version of the ring-setting sheet. onCreate inflates the same layout, wires the three
 * ring rows to the caller's listener and the cancel row to dismiss, then pins the window to the
 * bottom at full screen width. Touches that the content views do not consume reach onTouchEvent,
 * which closes the dialog when a release lands above the sheet.
 */
package com.telmerex.imusic.controller.diy.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.imusicdiy.R;

@SuppressLint("ResourceAsColor")
public class DiySetRingPopup2 extends Dialog {
	/**
	 * Held from construction until onCreate attaches it to the rows, so it must be set before the
	 * dialog is first shown.
	 */
	View.OnClickListener itemsOnClick;
	private TextView textview_cancel;
	
	private LinearLayout layout_call, layout_clock, layout_message, layout_cancel;
	private ImageView imageview_call, imageview_clock, imageview_message;
	private View mMenuView;
	/**
	 * Kept as an Activity because onCreate needs its WindowManager to read the display width.
	 */
	private Activity context;

	public DiySetRingPopup2(Activity context, View.OnClickListener itemsOnClick) {
		super(context, R.style.diyDialog);
		this.context = context;
		this.itemsOnClick = itemsOnClick;
	}

	/**
	 * The view fields stay null until this runs on first show, so nothing may use them before
	 * then.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_set_ring_dialog);
		layout_call = (LinearLayout) findViewById(R.id.layout_call);
		layout_clock = (LinearLayout) findViewById(R.id.layout_clock);
		layout_message = (LinearLayout) findViewById(R.id.layout_message);
		// The whole cancel row, not just its text, is the tap target that dismisses.
		layout_cancel = (LinearLayout) findViewById(R.id.layout_cancel);
		imageview_call = (ImageView) findViewById(R.id.imageview_call);
		imageview_clock = (ImageView) findViewById(R.id.imageview_clock);
		imageview_message = (ImageView) findViewById(R.id.imageview_message);
		textview_cancel = (TextView) findViewById(R.id.textview_cancel);

		// 取消按钮
		layout_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// 设置按钮监听
		layout_call.setOnClickListener(itemsOnClick);
		layout_clock.setOnClickListener(itemsOnClick);
		layout_message.setOnClickListener(itemsOnClick);
		this.getWindow().setWindowAnimations(R.style.PopupAnimation);
		// Applied to the window after the content is set; together with the width below, this
		// places the dialog at the screen bottom.
		this.getWindow().setGravity( Gravity.BOTTOM);
		// 窗口宽度与屏幕一致
        Display display = context.getWindowManager().getDefaultDisplay();     
        WindowManager.LayoutParams params = this.getWindow().getAttributes();      //获取dialog的参数
        // Display width is in pixels, so on a 1080-pixel-wide screen the dialog is 1080 pixels
        // wide, whatever width its layout asks for.
        params.width = display.getWidth();       //参数设置屏幕宽度
        this.getWindow().setAttributes(params);	
	}
	private View.OnTouchListener itemsOnTouch = new View.OnTouchListener() {
		  @SuppressLint("ResourceAsColor")
		@SuppressWarnings("deprecation")
		public boolean onTouch(View v, MotionEvent event) { 
	          boolean isTouched = false; 
	          switch (event.getAction()) { 
	          case MotionEvent.ACTION_DOWN: 
	              if (v.getId() == R.id.layout_call) {
	            	  imageview_call.setBackgroundColor(getContext().getResources().getColor(R.color.ring_item_pressed_color));
	              } else if (v.getId() == R.id.layout_clock) { 
	            	  imageview_clock.setBackgroundColor(getContext().getResources().getColor(R.color.ring_item_pressed_color));
	              } else if (v.getId() == R.id.layout_message) { 
	            	  imageview_message.setBackgroundColor(getContext().getResources().getColor(R.color.ring_item_pressed_color));
	              } 
	              isTouched = true; 
	              break; 
	          case MotionEvent.ACTION_CANCEL: 


	          case MotionEvent.ACTION_UP: 
	              if (v.getId() == R.id.layout_call) { 
	            	  imageview_call.setBackgroundColor(Color.TRANSPARENT);
	              } else if (v.getId() == R.id.layout_clock) { 
	            	  imageview_clock.setBackgroundColor(Color.TRANSPARENT);
	              } else if (v.getId() == R.id.layout_message) { 
	            	  imageview_message.setBackgroundColor(Color.TRANSPARENT);
	              } 
	              break; 
	          default: 
	              break; 
	          } 
	          return isTouched; 
	      }
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Compares the event's y with the top of pop_layout. A release above it (for example y=300
		// with top 700) dismisses, one below it does nothing, and the event is always reported as
		// handled.
		int height = findViewById(R.id.pop_layout).getTop();
		int y = (int) event.getY();
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (y < height) { 
				dismiss();
			}
		}
		return true;
	}

}
