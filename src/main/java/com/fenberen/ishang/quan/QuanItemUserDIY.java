/*
 * Renders one DIY audio product as a list row and routes its taps. setData copies the product from
 * a QuanItemUserDIYData into the views, shows either the share button or the edit and delete
 * controls, and formats the play length and date. onClick does one of four things: it shares the
 * product; it starts playback through PlayerManager and then calls gotoDanmu; it calls
 * playOrPause; or it posts an edit or delete event on EventBus. updateAuto and the openPlayer and
 * closePlayer overrides keep the play icon and the data's isShowing flag in step with the player.
 * Clicks read the stored data, so setData must run first.
 */
package com.fenberen.ishang.quan;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.net.imusic.element.DiyProduct;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.event.DiyProductDelEvent;
import com.fenberen.ishang.event.DiyProductEditEvent;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.view.QuanOthersHeadView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

public class QuanItemUserDIY extends ItemBase implements View.OnClickListener {
	private QuanItemUserDIYData data;
	private View commentBg;
	private TextView  diyDesc;
	private TextView  playTime;
	private TextView  shangCount;
	private TextView  commentEmpty;
	private ImageView playImg;
	private ImageView commentImg;
	private ImageView shangImg;
	private ImageView shareImg;
	/**
	 * Cast from the constructor's Context, so this row must be built inside a FragmentActivity;
	 * doShare needs its support fragment manager.
	 */
	private FragmentActivity context;
	private QuanOthersHeadView commentLay;
	private TextView diyTimeDay;
	private TextView diyTimeMonth;
	private LinearLayout edit_lin;
	private TextView quanEdit;
	private TextView quanDelete;
	private ImageView quanCheck;
	
	public QuanItemUserDIY(Context cont) {
		super(cont, null);
		context = (FragmentActivity) cont;
		// Inflates into this view itself, so findViews can look the children up directly;
		// initEvents must follow findViews because it dereferences them.
		View.inflate(cont, R.layout.item_quan_user_diy_content, this);
		findViews();
		initEvents();
	}

	private void findViews() {
		diyDesc = (TextView) findViewById(R.id.quan_content_tex);
		playTime = (TextView) findViewById(R.id.quan_playtime);
		shangCount = (TextView) findViewById(R.id.quan_dashang);
		commentEmpty = (TextView) findViewById(R.id.quan_comment_empty);
		shareImg = (ImageView) findViewById(R.id.quan_share);
		playImg = (ImageView) findViewById(R.id.quan_content_play);
		commentImg = (ImageView) findViewById(R.id.quan_comment);
		shangImg = (ImageView) findViewById(R.id.quan_diermend);
		commentLay = (QuanOthersHeadView) findViewById(R.id.quan_other_head);
		commentBg = findViewById(R.id.quan_content_img);
		diyTimeDay = (TextView) findViewById(R.id.day_tv);
		diyTimeMonth = (TextView) findViewById(R.id.month_tv);
		edit_lin = (LinearLayout)findViewById(R.id.quan_edit_lin);
		quanEdit = (TextView) findViewById(R.id.quan_edit);
		quanDelete = (TextView) findViewById(R.id.quan_delete);
	}

	private void initEvents() {
		commentImg.setOnClickListener(this);
		commentEmpty.setOnClickListener(this);
		commentLay.setOnClickListener(this);
		shareImg.setOnClickListener(this);
		playImg.setOnClickListener(this);
		commentBg.setOnClickListener(this);
		quanEdit.setOnClickListener(this);
		quanDelete.setOnClickListener(this);
	}

	@Override
	public void setData(Object obj) {
		if (obj != null) {
			data = (QuanItemUserDIYData) obj;
			if(data.diyProduct != null){
				diyDesc.setText(data.diyProduct.diyName);
				playTime.setText(getTimeStr(data.diyProduct.playTime));
				// likeCount is used only when zans is zero and likeCount is positive: zans 0 with
				// likeCount 3 shows 3, while zans 2 with likeCount 3 shows 2. zans is unboxed, so
				// it must not be null.
				if(data.diyProduct.zans.intValue() == 0 && 
						data.diyProduct.likeCount != null && data.diyProduct.likeCount.intValue() > 0){
					shangCount.setText("获赏" + data.diyProduct.likeCount + "颗");
				} else {
					shangCount.setText("获赏" + data.diyProduct.zans + "颗");
				}
				// Reset to the play icon on every bind; updateAuto switches it to pause while this
				// item plays.
				playImg.setImageResource(R.drawable.new_play_on);
				
				if (data.isEditing){
					edit_lin.setVisibility(View.VISIBLE);
					shareImg.setVisibility(View.GONE);
				}
				else{					
					edit_lin.setVisibility(View.GONE);
					shareImg.setVisibility(View.VISIBLE);
				}	
				if(data.diyProduct.commentUserImgUrls != null && 
						data.diyProduct.commentUserImgUrls.size() > 0){
					commentEmpty.setVisibility(View.GONE);
					commentLay.setVisibility(View.VISIBLE);
					commentLay.setHeadImgs(data.diyProduct.commentUserImgUrls);
				} else {
					commentEmpty.setVisibility(View.VISIBLE);
					commentLay.setVisibility(View.GONE);
				}
				// products above this id cannot be shared
				if(data.diyProduct.diyId > 200000000L){
					shareImg.setVisibility(View.INVISIBLE);
				} else if (!data.isEditing) {
					shareImg.setVisibility(View.VISIBLE);
				}
				updateDate();
			}
		}
	}
	
	/**
	 * Splits the date field into day and Chinese month labels. A date on day 7 of March formats as
	 * 03月07日, and splitting on 月 gives "03" and "07日". On a parse failure the exception is printed
	 * and both labels are cleared.
	 */
	private void updateDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// A null date, or text not shaped like yyyy-MM-dd HH:mm:ss, throws here and ends in
			// the catch.
			String time = sdf.format(formatter.parseObject(data.diyProduct.date));
			String[] timeArray = time.split("月");
			// parseInt accepts the leading zero of the two-digit month, so 03 becomes 3.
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
			e.printStackTrace();
			diyTimeMonth.setText("");
			diyTimeDay.setText("");
		}
	}

	private String getTimeStr(int sum) {
		// 125 seconds gives 2 and 5, returned as 02:05. Minutes are not capped at 59, so 3725
		// gives 62:05.
		int time_min = sum / 60;
		int time_sec = sum % 60;
		return "" + (time_min < 10 ? "0" + time_min : time_min) + ":"
				+ (time_sec < 10 ? "0" + time_sec : time_sec);
	}

	@Override
	public byte getType() {
		// Matches QuanItemUserDIYData.getType.
		return 36;
	}

	@Override
	public void onClick(View v) {
		long diyId = data.diyProduct.diyId;
		String diyName = data.diyProduct.diyName;
		switch (v.getId()) {
		case R.id.quan_share:
			doShare();
			break;
		case R.id.quan_content_img:
		case R.id.quan_other_head:
		case R.id.quan_comment:
		case R.id.quan_comment_empty:
			// Loads this item at its position in listDatas only when the player holds no item or a
			// different one, so tapping the item that is already loaded does not restart it;
			// gotoDanmu runs in both cases.
			if(PlayerManager.getInstance().getLastData() != null){
				ListData lastdata = PlayerManager.getInstance().getLastData();
				if(!lastdata.equals(data)){
					PlayerManager.getInstance().playRing(listDatas,listDatas.indexOf(data));
				}
			} else {
				PlayerManager.getInstance().playRing(listDatas,listDatas.indexOf(data));
			}
			
			gotoDanmu();
			break;
		case R.id.quan_content_play:
			playOrPause();
			break;
		case R.id.quan_edit:
			// Edit and delete are not carried out here; the event is posted on the default
			// EventBus to any subscriber of that event type.
			EventBus.getDefault().post(new DiyProductEditEvent(diyId, diyName));
			break;
		case R.id.quan_delete:
			EventBus.getDefault().post(new DiyProductDelEvent(diyId));
			break;
		}
	}

	@Override
	public void updateAuto() {
		super.updateAuto();
		PlayerManager pm = PlayerManager.getInstance();
		try {
			// Shows pause only while the player is playing and its last item equals this row's
			// data. Exceptions are printed and leave the icon unchanged.
			if (pm.isPlaying() && pm.getLastData() != null
					&& pm.getLastData().equals(data)) {
				playImg.setImageResource(R.drawable.new_play_pause);
			} else {
				playImg.setImageResource(R.drawable.new_play_on);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void openPlayer(int duration, boolean showAnim) {
		// The animation flag is ignored.
		openPlayer(duration);
	}

	@Override
	public void openPlayer(int duration) {
		super.openPlayer(duration);
		data.isShowing = true;
	}

	@Override
	public void closePlayer(boolean showAnim) {
		closePlayer();
	}

	@Override
	public void closePlayer() {
		// The icon is reset before the base close, and isShowing is cleared after it.
		playImg.setImageResource(R.drawable.new_play_on);
		super.closePlayer();
		data.isShowing = false;
	}
	
	/**
	 * 分享DIY
	 */
	private void doShare(){
		ShareModel shareModel = new ShareModel();
		// Holds the data object's monitor while the fields are copied and the share starts.
		synchronized (data) {
			DiyProduct diy = data.diyProduct;
			shareModel.audioUrl = diy.diyUrl;
			shareModel.targetUrl = diy.shareUrl;
			shareModel.title = diy.diyName;
			shareModel.webUrl = diy.shareUrl;
			// A null or empty description is replaced by a built summary that names the author and
			// the product.
			if(TextUtils.isEmpty(diy.description)){
				shareModel.summary = diy.userName + "制作的diy作品《"+diy.diyName+"》很赞呢，快来看看吧！";
			} else {
				shareModel.summary = diy.description;
			}
			shareModel.imageUrls = new String[]{diy.picUrl};
			ShareManager.share(context,null, ShareModel.ShareType.shareRing, context.getSupportFragmentManager(),
					shareModel);
		}

	}
	
	
}
