/*
 * Renders one DIY product as a picture row and routes its taps. setData copies the product from a
 * QuanItemUserPictureData into the views: the picture, the raw and the split dates, the play
 * length and the comment avatars. In edit mode it swaps the share button for the edit and delete
 * controls. A click either shares the product or posts an edit or delete event on EventBus. The
 * picture and comment views instead open the product page in a web activity for a logged-in user,
 * or show the login prompt otherwise.
 */
package com.fenberen.ishang.quan;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.DiyProduct;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.event.DiyProductDelEvent;
import com.fenberen.ishang.event.DiyProductEditEvent;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.view.QuanOthersHeadView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

public class QuanItemUserPicture extends ItemBase implements View.OnClickListener {
	public ImageView  shareImg;
	public SimpleDraweeView   contentPic;
	public TextView  diyDesc;
	public TextView  diyTime;
	public TextView  playTime;
	public TextView commentEmpty;
	public ImageView commentImg;
	public QuanOthersHeadView commentLay;
	private QuanItemUserPictureData data;
	public TextView diyTimeDay;
	public TextView diyTimeMonth;
	private LinearLayout edit_lin;
	private TextView quanEdit;
	private TextView quanDelete;
	private ImageView quanCheck;
	/**
	 * Cast from the constructor's Context, so the row must be built in a FragmentActivity; the
	 * share, web and login calls all use it.
	 */
	private FragmentActivity context;
	
	
	public QuanItemUserPicture(Context cont) {
		super(cont, null);
		context = (FragmentActivity) cont;
		View.inflate(context, R.layout.item_quan_user_pic_content, this);
		findViews();
		initEvents();
	}
	
	
	private void findViews() {
		contentPic = (SimpleDraweeView)findViewById(R.id.quan_content_img);
		diyTime = (TextView)findViewById(R.id.quan_time);
		diyDesc = (TextView)findViewById(R.id.quan_content_tex);
		playTime = (TextView)findViewById(R.id.quan_playtime);
		commentEmpty = (TextView)findViewById(R.id.quan_comment_empty);
		shareImg = (ImageView)findViewById(R.id.quan_share);
		commentImg = (ImageView)findViewById(R.id.quan_comment);
		commentLay = (QuanOthersHeadView)findViewById(R.id.quan_other_head);
		diyTimeDay = (TextView) findViewById(R.id.day_tv);
		diyTimeMonth = (TextView) findViewById(R.id.month_tv);
		edit_lin = (LinearLayout)findViewById(R.id.quan_edit_lin);
		quanEdit = (TextView)findViewById(R.id.quan_edit);
		quanDelete = (TextView)findViewById(R.id.quan_delete);
	}
	
	private void initEvents() {
		commentImg.setOnClickListener(this);
		commentEmpty.setOnClickListener(this);
		commentLay.setOnClickListener(this);
		contentPic.setOnClickListener(this);
		shareImg.setOnClickListener(this);
		quanEdit.setOnClickListener(this);
		quanDelete.setOnClickListener(this);
	}
	
	@Override
	public void setData(Object obj) {
		if(obj != null){
			data = (QuanItemUserPictureData)obj;
			if(data.diyProduct != null){
				// A null picUrl skips the image call and leaves the current picture in place.
				if(data.diyProduct.picUrl != null){
					contentPic.setImageURI(Uri.parse(data.diyProduct.picUrl));
				}
        		// The stored date text is shown as it is, next to the day and month labels that
        		// updateDate sets.
        		diyTime.setText(data.diyProduct.date);
        		diyDesc.setText(data.diyProduct.diyName);
        		playTime.setText(getTimeStr(data.diyProduct.playTime));
				
				// Here share visibility depends only on edit mode; there is no id threshold.
				if (data.isEditing){
					edit_lin.setVisibility(View.VISIBLE);
					shareImg.setVisibility(View.GONE);
				}
				else{					
					edit_lin.setVisibility(View.GONE);
					shareImg.setVisibility(View.VISIBLE);
				}	
				// The avatars are shown only for a non-empty list; otherwise the empty-comment
				// text takes their place.
				if(data.diyProduct.commentUserImgUrls != null && data.diyProduct.commentUserImgUrls.size() > 0){
					commentEmpty.setVisibility(View.GONE);
					commentLay.setVisibility(View.VISIBLE);
					commentLay.setHeadImgs(data.diyProduct.commentUserImgUrls);
				} else {
					commentEmpty.setVisibility(View.VISIBLE);
					commentLay.setVisibility(View.GONE);
				}
				updateDate();
			}
		}
		
		
	}
	
	private void updateDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// The yyyy-MM-dd HH:mm:ss text is reformatted as MM月dd日 and split on 月 into a month
			// number and the day text.
			String time = sdf.format(formatter.parseObject(data.diyProduct.date));
			String[] timeArray = time.split("月");
			int month = Integer.parseInt(timeArray[0]);
			String monthStr = "";
			switch(month){
			case 1:
				monthStr = "一月";
				break;
			case 2:
				monthStr = "二月";
				break;
			case 3:
				monthStr = "三月";
				break;
			case 4:
				monthStr = "四月";
				break;
			case 5:
				monthStr = "五月";
				break;
			case 6:
				monthStr = "六月";
				break;
			case 7:
				monthStr = "七月";
				break;
			case 8:
				monthStr = "八月";
				break;
			case 9:
				monthStr = "九月";
				break;
			case 10:
				monthStr = "十月";
				break;
			case 11:
				monthStr = "十一月";
				break;
			case 12:
				monthStr = "十二月";
				break;
			}
			diyTimeMonth.setText(monthStr);
			diyTimeDay.setText(timeArray[1]);
		} catch (Exception e) {
			// On failure the exception is printed and both labels keep their previous text.
			e.printStackTrace();
		}
	}
	
	private String getTimeStr(int sum){
		int time_min = sum/60;
		int time_sec = sum%60;
		// Zero-pads minutes and seconds: 65 seconds gives 01:05.
		return "" + (time_min<10?"0"+time_min:time_min) + ":" + (time_sec<10?"0"+time_sec:time_sec);
	}

	@Override
	public byte getType() {
		// Matches QuanItemUserPictureData.getType.
		return 37;
	}

	@Override
	public void onClick(View v) {
		long diyId = data.diyProduct.diyId;
		String diyName = data.diyProduct.diyName;
		switch(v.getId()){
		case R.id.quan_share:
			doShare();
			break;
		case R.id.quan_edit:
			EventBus.getDefault().post(new DiyProductEditEvent(diyId, diyName));
			break;
		case R.id.quan_delete:
			EventBus.getDefault().post(new DiyProductDelEvent(diyId));
			break;
		// Handles the remaining registered views: the comment icon, the empty-comment text, the
		// comment avatars and the picture.
		default:
			if(UserInfoManager.getInstance().isLogin()){
				String innerShareUrl = data.diyProduct.shareUrl;
				// Rewrites the share link for viewing inside the app: the clientType value is
				// switched, and a literal newMemeberId=null is replaced by the logged-in user's
				// newMemeberId.
				innerShareUrl = innerShareUrl.replace("clientType=ishangShare", "clientType=ishang");
				if(innerShareUrl.contains("newMemeberId=null")){
					innerShareUrl = innerShareUrl.replace("newMemeberId=null", "newMemeberId=" + 
							UserInfoManager.getInstance().getUserInfo().newMemeberId);
				}
				ActivityFuncManager.runtoWebActivty(context, data.diyProduct.diyName, innerShareUrl);
			} else {
				// Without a login, only the login dialog is shown.
				if(context != null){
					ActivityFuncManager.runToLoginDialog(context);
				}
			}
			break;			
		}
	}

	/**
	 * 分享DIY
	 */
	private void doShare() {
		// Any exception while the share is built or started is printed, and the click does nothing
		// more.
		try {
			ShareModel shareModel = new ShareModel();
			synchronized (data) {
				DiyProduct diy = data.diyProduct;
				String shareUrl = data.diyProduct.shareUrl;
				shareModel.audioUrl = diy.diyUrl;
				shareModel.targetUrl = shareUrl;
				shareModel.title = diy.diyName;
				shareModel.webUrl = shareUrl;
				if (TextUtils.isEmpty(diy.description)) {
					shareModel.summary = diy.userName + "制作的diy作品《" + diy.diyName + "》很赞呢，快来看看吧！";
				} else {
					shareModel.summary = diy.description;
				}
				shareModel.imageUrls = new String[] { diy.picUrl };
				ShareManager.share(context, null, ShareModel.ShareType.shareRing, context.getSupportFragmentManager(), shareModel);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
