/*
 * One music row. The constructor inflates the row layout into this LinearLayout at full width and
 * a fixed height. Each setDatas then shows the title and artist and sends the flag icon's clicks
 * here. A flag tap forwards the stored MusicInfo to onItemCollectClick. setDatas must run before
 * any tap, because it is where the click handler is attached and the item is stored.
 */
package com.welnodor.adapter.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.imusicdiy.R;
import com.welnodor.data.MusicInfo;
import com.welnodor.listener.FmDetailsOnItemClickListener;
import com.welnodor.util.AndroidUtils;

public class MackAddMusicAdapterView extends LinearLayout implements View.OnClickListener  {
	private ImageView lineImg;
	private Context activity;
	/**
	 * 节目名称
	 */
	private TextView fmName;
	/**
	 * 歌手名称
	 */
	private TextView fmSinger;
	
	private FmDetailsOnItemClickListener listener;
	
	private MusicInfo musicInfo;
	
	public MackAddMusicAdapterView(Context activity) {
		super(activity);
		this.activity = activity;
		
		initView();
	}
	
	private void init(View view)
	{
		fmName = (TextView)view.findViewById(R.id.pop_music_name);
		fmSinger = (TextView)view.findViewById(R.id.pop_music_aritist);
		lineImg = (ImageView)view.findViewById(R.id.pop_music_flag);
		
	}
	
	private void initView()
	{
		// Inflated with no parent, so the layout params set below decide the row's size.
		View rootView = LayoutInflater.from(activity).inflate(R.layout.kkmusic_pop_music_item, null);
		init(rootView);
		
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AndroidUtils.dip2px(activity, 50));
		
		rootView.setLayoutParams(layoutParams);
		
		addView(rootView);
	}

	@Override
	public void onClick(View v) {
		// Only the flag icon is given this handler (in setDatas), and a null listener makes the
		// tap a no-op.
		if (v.getId() == R.id.pop_music_flag) {
			if(listener != null) {
				listener.onItemCollectClick(musicInfo);
			}
	} 

}
	
	public void setDatas(MusicInfo info,FmDetailsOnItemClickListener listener)
	{
		this.listener = listener;
		this.musicInfo = info;
		lineImg.setOnClickListener(this);
		// A null title and the literal string "null" both count as missing and show placeholder
		// text. The artist below follows the same rule.
		if (info.getTitle() == null || info.getTitle().equals("null")) {
			fmName.setText("title");
		}else {
			fmName.setText(info.getTitle());
		}
		if (info.getArtist() == null || info.getArtist().equals("null")) {
			fmSinger.setText("the Artist");
		}else {
			fmSinger.setText(info.getArtist());
		}
		// The icon comes from a different generated R class than the rest of this file, and it is
		// reset on every bind.
		lineImg.setImageResource(com.fenberen.ishang.R.drawable.aliwx_picture_select_titlebar);
	}

}
