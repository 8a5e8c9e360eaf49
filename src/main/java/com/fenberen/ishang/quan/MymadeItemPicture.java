/*
 * List row view for one of the user's own picture ringtones, shown through a Fresco
 * SimpleDraweeView. setData binds a MymadeItemPictureData: it loads its picture, fills date
 * labels, name and mm:ss play time, and shows either the share icon or the checkbox depending on
 * the editing flag. A click toggles the checkbox and stores the result in the data while editing;
 * otherwise it opens the product's shareUrl in a web page. Unlike the DIY row, no reward count is
 * shown, and setData must run before the first click.
 */
package com.fenberen.ishang.quan;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;

import java.util.Date;

public class MymadeItemPicture extends ItemBase implements View.OnClickListener{

	private MymadeItemPictureData data;
	private FragmentActivity context;
	/**
	 * Filled only when picUrl is non-null, so a null URL keeps whatever image the view already
	 * showed.
	 */
	public SimpleDraweeView contentPic;//贴图
	public TextView timeDay;//日期-日
	public TextView timeMonth;//日期-月
	public TextView diyDesc;//diy描述
	public TextView playTime;//时长
	public TextView commentEmpty;
	public ImageView shareImg;//分享
	public ImageView commentImg;//评论
	public LinearLayout commentLay;
	public CheckBox check;
	
	
	public MymadeItemPicture(Context context) {
		super(context, null);
		// The cast requires the host Context to be a FragmentActivity; any other Context throws
		// ClassCastException.
		this.context = (FragmentActivity) context;
		inflate(this.context, R.layout.item_quan_content_pic, this);
		contentPic = (SimpleDraweeView) findViewById(R.id.quan_content_img);
        timeDay = (TextView) findViewById(R.id.quan_username);
        timeMonth = (TextView) findViewById(R.id.quan_time);
        diyDesc = (TextView) findViewById(R.id.quan_content_tex);
        playTime = (TextView) findViewById(R.id.quan_playtime);
        commentEmpty = (TextView) findViewById(R.id.quan_comment_empty);
        shareImg = (ImageView) findViewById(R.id.quan_share);
        commentImg = (ImageView) findViewById(R.id.quan_comment);
        commentLay = (LinearLayout) findViewById(R.id.quan_other_head);
        check = (CheckBox) findViewById(R.id.quan_check);
        setOnClickListener(this);
	}

	@Override
	public byte getType() {
		// Same value as MymadeItemPictureData.getType.
		return 33;
	}

	@Override
	public void onClick(View v) {
		// The checkbox state is mirrored into data.isChecked, so setData restores it when this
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
			ActivityFuncManager.runtoWebActivty(context,data.diyProduct.diyName,data.diyProduct.shareUrl);
		}
	}

	@Override
	public void setData(Object item) {
		// A null item leaves the view and the stored data unchanged.
		if(item != null){
			data = (MymadeItemPictureData) item;
			if (data.isEditing){
				shareImg.setVisibility(View.GONE);
				check.setVisibility(View.VISIBLE);
				check.setChecked(data.isChecked);
			}else{
				shareImg.setVisibility(View.VISIBLE);
				check.setVisibility(View.GONE);
			}
			if(data.diyProduct != null ){
				if(data.diyProduct.picUrl != null){
					this.contentPic.setImageURI(Uri.parse(data.diyProduct.picUrl));
				}
				Date date = AppUtils.getDateFromStr(data.diyProduct.date);
	        	// getMonth is zero-based, hence the +1. A null date leaves both labels with their
	        	// earlier text.
	        	if(date != null){
	        		timeDay.setText(""+date.getDate()+"日");
		        	timeMonth.setText(""+ (date.getMonth()+1) + "月");
	        	}
				diyDesc.setText(data.diyProduct.diyName);
				playTime.setText(getTimeStr(data.diyProduct.playTime));
        	}
		}
	}
	
    /**
     * Formats seconds as zero-padded minutes:seconds. For example, 59 gives 0 and 59, then
     * "00:59"; 600 gives "10:00".
     */
    private String getTimeStr(int sec){
		StringBuilder sb = new StringBuilder();
		int minors=sec/60;
		int second=sec%60;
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
