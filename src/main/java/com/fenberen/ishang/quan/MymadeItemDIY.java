/*
 * List row view for one of the user's own DIY ringtones. setData binds a MymadeItemDIYData: it
 * fills day and month labels from its date, plus its name, its play time as mm:ss and its reward
 * count, and it shows either the share icon or the checkbox depending on the editing flag. A click
 * on the row either toggles the checkbox and writes the result back to the data, or, outside
 * editing, opens a web page for the item. setData must run before the first click, since onClick
 * reads the stored data.
 */
package com.fenberen.ishang.quan;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;

import java.util.Date;

public class MymadeItemDIY extends ItemBase implements View.OnClickListener{

	/**
	 * Item last bound by setData; onClick reads its editing flag and writes its checked flag.
	 */
	private MymadeItemDIYData data;
	private FragmentActivity context;
	public TextView timeDay;//日期-日
	public TextView timeMonth;//日期-月
	public TextView diyDesc;//diy描述
	public TextView playTime;//时长
	public TextView shangCount;//赏的次数
	public TextView commentEmpty;
	public ImageView shareImg;//分享
	public ImageView playImg;//播放
	public ImageView commentImg;//评论
	public ImageView shangImg;//打赏
	public LinearLayout commentLay;
	public CheckBox check;
	
	public MymadeItemDIY(Context context) {
		super(context, null);
		// The cast requires the host Context to be a FragmentActivity; any other Context throws
		// ClassCastException here.
		this.context = (FragmentActivity) context;
		inflate(context, R.layout.item_quan_content_diy, this);
        timeDay = (TextView) findViewById(R.id.quan_time_day);
        timeMonth = (TextView) findViewById(R.id.quan_time_mouth);
        diyDesc = (TextView) findViewById(R.id.quan_content_tex);
        playTime = (TextView) findViewById(R.id.quan_playtime);
        shangCount = (TextView) findViewById(R.id.quan_dashang);
        commentEmpty = (TextView) findViewById(R.id.quan_comment_empty);
        shareImg = (ImageView) findViewById(R.id.quan_share);
        playImg = (ImageView) findViewById(R.id.quan_content_play);
        commentImg = (ImageView) findViewById(R.id.quan_comment);
        shangImg = (ImageView) findViewById(R.id.quan_diermend);
        commentLay = (LinearLayout) findViewById(R.id.quan_other_head);
        check = (CheckBox) findViewById(R.id.quan_check);
        // The whole row is the click target; no listener is set on the checkbox itself, so onClick
        // drives its state.
        setOnClickListener(this);
	}
	
	@Override
	public byte getType() {
		// Same value as MymadeItemDIYData.getType.
		return 32;
	}

	@Override
	public void onClick(View v) {
		// The checkbox state is mirrored into data.isChecked, so setData can restore it when this
		// view is bound again.
		if(data.isEditing){
			if (check.isChecked()){
				check.setChecked(false);
				data.isChecked = false;
			}else{
				check.setChecked(true);
				data.isChecked = true;
			}
		}else{
			ActivityFuncManager.runtoWebActivty(context,data.diyProduct.diyName,data.getShareUrl());
		}
	}

	@Override
	public void setData(Object item) {
		// A null item leaves the view and the stored data unchanged.
		if(item != null){
			data = (MymadeItemDIYData) item;
			if (data.isEditing){
				shareImg.setVisibility(View.GONE);
				check.setVisibility(View.VISIBLE);
				check.setChecked(data.isChecked);
			}else{
				shareImg.setVisibility(View.VISIBLE);
				check.setVisibility(View.GONE);
			}
			if(data.diyProduct != null ){
				Date date = AppUtils.getDateFromStr(data.diyProduct.date);
	        	// Date.getMonth is zero-based, so March gives 2 and is shown as 3. When
	        	// getDateFromStr returns null, both labels keep their earlier text.
	        	if(date != null){
	        		timeDay.setText(""+date.getDate()+"日");
		        	timeMonth.setText(""+ (date.getMonth()+1) + "月");
	        	}
				diyDesc.setText(data.diyProduct.diyName);
				playTime.setText(getTimeStr(data.diyProduct.playTime));
				shangCount.setText("获赏"+data.diyProduct.zans+ "颗");
        	}
		}
	}
	
    /**
     * Formats seconds as zero-padded minutes:seconds. For example, 125 gives 2 and 5, then
     * "02:05". Minutes are not capped, so 6000 gives "100:00".
     */
    private String getTimeStr(int sec){
		StringBuilder sb = new StringBuilder();
		int minors=sec/60;
		int second=sec%60;
		sb.append("");
		if(minors<10){
			sb.append("0").append(minors);
		}else{
			sb.append(minors);
		}
		sb.append(":");
		if(second<10){
			sb.append("0").append(second);
		}else{
			sb.append(second);
		}
		return sb.toString();
	}
}
