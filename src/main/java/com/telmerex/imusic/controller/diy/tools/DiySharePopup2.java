/*
 * Dialog share sheet built in onCreate from the share layout. Seven share-target rows report to
 * one listener from the caller, a cancel row dismisses, and the window is pinned to the bottom at
 * screen width. The constructor arguments choose the header text, whether the header shows at all,
 * and which of two targets are hidden, and all of them are read only when onCreate runs.
 */
package com.telmerex.imusic.controller.diy.tools;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.imusicdiy.R;

import java.util.HashMap;

public class DiySharePopup2 extends Dialog {
	View.OnClickListener itemsOnClick;
	private TextView textview_cancel,textview_title;
	private LinearLayout layout_wechat, layout_friends, layout_qq, layout_weibo;
	private LinearLayout layout_cancel,layout_yixin_friends,layout_yixin, layout_qzone; 
	boolean isShowTitle;
	private Activity context;
	/**
	 * Only whether a key maps to a non-null value matters; the value text is never read.
	 */
	private HashMap<String,String> hideResMap;//需要隐藏的内容
	/**
	 * 0, or any value other than 1, 2 or 3, keeps the title text from the layout.
	 */
	int shareSource = 0;//显示的导语
	/**
	 * Leaves hideResMap null, so every share target stays visible.
	 */
	public DiySharePopup2(Activity context, boolean isShowTitle, int source ,View.OnClickListener itemsOnClick) {
		super(context, R.style.diyDialog);
		this.context = context;
		this.isShowTitle = isShowTitle;
		this.itemsOnClick = itemsOnClick;
		this.shareSource = source;
	}
	public DiySharePopup2(Activity context, boolean isShowTitle, int source ,View.OnClickListener itemsOnClick,HashMap<String,String> hideResMap) {
		super(context, R.style.diyDialog);
		this.context = context;
		this.isShowTitle = isShowTitle;
		this.itemsOnClick = itemsOnClick;
		this.hideResMap = hideResMap;
		this.shareSource = source;
	}

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_share_dialog);
		textview_title = (TextView) findViewById(R.id.share_title);
		layout_wechat = (LinearLayout) findViewById(R.id.layout_wechat);
		layout_friends = (LinearLayout) findViewById(R.id.layout_friends);
		layout_qq = (LinearLayout) findViewById(R.id.layout_qq);
		layout_weibo = (LinearLayout) findViewById(R.id.layout_weibo);
		layout_qzone = (LinearLayout) findViewById(R.id.layout_qzone);
		layout_yixin = (LinearLayout) findViewById(R.id.layout_yixin);
		layout_yixin_friends = (LinearLayout) findViewById(R.id.layout_yixin_friends);
		layout_cancel = (LinearLayout) findViewById(R.id.layout_cancel);
		
		//根据不同的来源显示不同的导语
		if(shareSource==1){
			textview_title.setText("已保存到作品，请分享至：");
		}else if(shareSource==2){
			textview_title.setText("已保存到作品，请分享至：");
		}else if(shareSource==3){
			textview_title.setText("已保存到相册，请分享至：");
		}
		
		//判断是否隐藏title
		if(isShowTitle){
			textview_title.setVisibility(View.VISIBLE);
		}else{
			textview_title.setVisibility(View.GONE);
		}
		// A map holding only one of the two checked keys hides just that row; any other keys are
		// ignored.
		if(hideResMap!=null){
			if(hideResMap.get("layout_weibo")!=null){
				layout_weibo.setVisibility(View.GONE);
			}
			if(hideResMap.get("layout_qzone")!=null){
				layout_qzone.setVisibility(View.GONE);
			}
		}
		textview_cancel = (TextView) findViewById(R.id.textview_cancel);

		// 取消按钮
		layout_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// 设置按钮监听
		layout_wechat.setOnClickListener(itemsOnClick);
		// Hidden rows still get the listener, but GONE views receive no taps.
		layout_friends.setOnClickListener(itemsOnClick);
		layout_qq.setOnClickListener(itemsOnClick);
		layout_weibo.setOnClickListener(itemsOnClick);
		layout_qzone.setOnClickListener(itemsOnClick);
		layout_yixin.setOnClickListener(itemsOnClick);
		layout_yixin_friends.setOnClickListener(itemsOnClick);
		
		this.getWindow().setWindowAnimations(R.style.PopupAnimation);
		this.getWindow().setGravity( Gravity.BOTTOM);
        // 窗口宽度与屏幕一致
        Display display = context.getWindowManager().getDefaultDisplay();     
        WindowManager.LayoutParams params = this.getWindow().getAttributes();      //获取dialog的参数
        params.width = display.getWidth();       //参数设置屏幕宽度
        this.getWindow().setAttributes(params);
        
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A release whose y is above pop_layout's top, for example y=150 with top 500, dismisses;
		// every touch that reaches here is reported as handled.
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
