/*
 * One transition-mode cell: a mode image, its name, and a frame image whose drawable shows whether
 * this mode is selected. Selection is read from the static KKMusicFmApplication.playType, which
 * must hold the decimal text of a position for a frame to show as selected. The size follows the
 * screen width, so five cells fit across a fixed margin.
 */
package com.welnodor.adapter.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.imusicdiy.R;
import com.welnodor.KKMusicFmApplication;
import com.welnodor.activity.postcard.ScreenUtils;
import com.welnodor.util.AndroidUtils;

public class PostCardModeAdapterView extends LinearLayout{
	/**
	 * 图片
	 */
	private ImageView fmName;
	/**
	 * 模式名称
	 */
	private TextView fmImg;
	
	private ImageView itemView;
	
	private Context activity;
	
	public PostCardModeAdapterView(Activity activity) {
		super(activity);
		this.activity = activity;
		
		initView();
	}
	
	private void init(View view)
	{
		fmName = (ImageView)view.findViewById(R.id.mode_item_mode);
		fmImg = (TextView)view.findViewById(R.id.mode_item_name);
		itemView = (ImageView)view.findViewById(R.id.mode_item);
	}
	
	private void initView()
	{
		View rootView = LayoutInflater.from(activity).inflate(R.layout.kkmusic_post_card_mode_item, null);
		init(rootView);
		
		// The cell is (screen width minus dip2px(70)) / 5 wide and dip2px(30) taller than wide,
		// which leaves room for the name under a square image. For example, 1080 and 210 give 174
		// pixels wide.
		int width = AndroidUtils.dip2px(activity, 70);
		
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams((ScreenUtils.getScreenW() - width)/5, (ScreenUtils.getScreenW() - width)/5 + AndroidUtils.dip2px(activity, 30));
		rootView.setLayoutParams(layoutParams);
		// The mode image gets the same square side as the cell's width.
		fmName.setLayoutParams(new LayoutParams((ScreenUtils.getScreenW() - width)/5, (ScreenUtils.getScreenW() - width)/5));
		
		addView(rootView);
	}
	
	public void setDatas(int res,String text,int position)
	{
		fmImg.setText(text);
		
		fmName.setImageResource(res);
		
		
		
		System.out.println("===================="+KKMusicFmApplication.playType+"====="+"string==="+position);
		// Compares against the position's text, so "2" selects the third mode. A null playType
		// throws here. For a package name not listed below, the frame stays as the recycled cell
		// left it.
		if(KKMusicFmApplication.playType.equals(""+position))
		{
			if("com.fenberen.iting".equals(getContext().getPackageName())){
				
				itemView.setImageResource(R.drawable.diy_sel_box_red);
				
			}else if("com.telmerex.imusic.controller".equals(getContext().getPackageName())){
			
				itemView.setImageResource(R.drawable.diy_sel_box);
				
			}else if("com.fenberen.ishang".equals(getContext().getPackageName())){
				
				itemView.setImageResource(R.drawable.diy_sel_box_red_yellow);
			}
		}else{
			
			itemView.setImageResource(R.drawable.diy_nor_box);
		}
	}

}
