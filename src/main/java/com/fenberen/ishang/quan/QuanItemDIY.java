/*
 * Renders one DIY ringtone post in a list and reacts to taps on it. The constructor inflates the
 * row layout, caches its child views and registers this object as their click listener. setData
 * then binds a QuanItemDIYData to those views. Taps open the poster's profile, start this ring
 * through the shared PlayerManager before calling gotoDanmu, toggle play, or share. updateAuto,
 * openPlayer and closePlayer keep the play icon and data.isShowing in step with the player, and
 * every handler reads data, so setData must have run first.
 */
package com.fenberen.ishang.quan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.DiyProduct;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.view.QuanOthersHeadView;

/**
 * 玩家圈的diy铃声内容
 */
public class QuanItemDIY extends ItemBase implements View.OnClickListener {

	private QuanItemDIYData data;
	private FragmentActivity context;
	private SimpleDraweeView userHead;
	private TextView userName;
	private TextView diyTime;
	private TextView diyDesc;
	private TextView playTime;
	private TextView shangCount;
	private TextView commentEmpty;
	private ImageView shareImg, playImg;
	private ImageView commentImg, shangImg;
	private QuanOthersHeadView commentLay;
	private View commentBg;

	public QuanItemDIY(Context cont) {
		super(cont, null);
		// The cast throws ClassCastException unless the row is built with a FragmentActivity,
		// whose support fragment manager doShare needs.
		this.context = (FragmentActivity) cont;
		inflate(cont, R.layout.item_quan_content_diy, this);
		userHead = (SimpleDraweeView) findViewById(R.id.quan_head_icon);
		userName = (TextView) findViewById(R.id.quan_username);
		diyTime = (TextView) findViewById(R.id.quan_time);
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
		commentImg.setOnClickListener(this);
		commentEmpty.setOnClickListener(this);
		commentLay.setOnClickListener(this);
		shareImg.setOnClickListener(this);
		playImg.setOnClickListener(this);
		commentBg.setOnClickListener(this);
		userHead.setOnClickListener(this);
		userName.setOnClickListener(this);
	}

	// 跳转到用户的个人主页
	private void gotoUserIndex() {
		// Passes the poster's id, avatar URL and name as extras keyed userId, headImgUrl and
		// nikeName.
		Intent intent = new Intent(getContext(), QuanUserProductsActivity.class);
		intent.putExtra("userId", data.diyProduct.userId);
		intent.putExtra("headImgUrl", data.diyProduct.userImg);
		intent.putExtra("nikeName", data.diyProduct.userName);
		getContext().startActivity(intent);
	}

	@Override
	public void setData(Object obj) {
		// A null obj leaves the previous binding in place. A null diyProduct stores the new data
		// but leaves the views showing whatever was bound before.
		if (obj != null) {
			data = (QuanItemDIYData) obj;
			if (data.diyProduct != null) {
				if (data.diyProduct.userImg != null) {
					userHead.setImageURI(Uri.parse(data.diyProduct.userImg));
				} else {
					Uri uri = Uri.parse("res://"
							+ getContext().getApplicationContext()
									.getPackageName() + "/2130838995");
					userHead.setImageURI(uri);
				}
				userName.setText(data.diyProduct.userName);
				diyTime.setText(formatTime(data.diyProduct.date));
				diyDesc.setText(data.diyProduct.diyName);
				playTime.setText(getTimeStr(data.diyProduct.playTime));
				// likeCount is shown only when zans is 0 and likeCount is set and positive: zans 0
				// with likeCount 7 gives 获赏7颗. Otherwise zans is shown, even when it is 0. The
				// null check guards the unboxing in the comparison.
				if (data.diyProduct.zans == 0 && data.diyProduct.likeCount != null && data.diyProduct.likeCount > 0) {
					shangCount.setText("获赏" + data.diyProduct.likeCount + "颗");
				} else {
					shangCount.setText("获赏" + data.diyProduct.zans + "颗");
				}

				// A non-empty list of commenter avatars shows the head strip and hides the
				// placeholder, and a null or empty list does the reverse. Both views go to the
				// same click branch.
				if (data.diyProduct.commentUserImgUrls != null
						&& data.diyProduct.commentUserImgUrls.size() > 0) {
					commentEmpty.setVisibility(View.GONE);
					commentLay.setVisibility(View.VISIBLE);
					commentLay.setHeadImgs(data.diyProduct.commentUserImgUrls);
				} else {
					commentEmpty.setVisibility(View.VISIBLE);
					commentLay.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Formats seconds as zero-padded mm:ss. For 125, m is 2 and s is 5, giving "02:05". Minutes
	 * are not capped, so 6000 gives "100:00".
	 */
	private String getTimeStr(int playTime) {
		int m = playTime / 60;
		int s = playTime % 60;
		String timeStr = "" + (m < 10 ? "0" + m : m) + ":"
				+ (s < 10 ? "0" + s : s);
		return timeStr;
	}

	@Override
	public byte getType() {
		return 30;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quan_head_icon:
		case R.id.quan_username:
			gotoUserIndex();
			break;
		case R.id.quan_comment:
		case R.id.quan_comment_empty:
		case R.id.quan_other_head:
		case R.id.quan_content_img:
			
			// Starts the whole list at this item's index unless the player's last item already
			// equals this data, so tapping the current item does not restart it.
			if (PlayerManager.getInstance().getLastData() != null) {
				ListData lastdata = PlayerManager.getInstance().getLastData();
				if (!lastdata.equals(data)) {
					PlayerManager.getInstance().playRing(listDatas,
							listDatas.indexOf(data));
				}
			} else {
				PlayerManager.getInstance().playRing(listDatas,
						listDatas.indexOf(data));
			}
			CountlyHelper.recordEvent(context, "activity_diylist", data.flag_um);
			gotoDanmu();
			break;
		case R.id.quan_content_play:
			playOrPause();
			// playOrPause has just toggled, so isPlaying reports the new state and decides which
			// event is logged.
			if (PlayerManager.getInstance().isPlaying()) {
				CountlyHelper.recordEvent(context, "activity_diylist_play", data.flag_um);
			} else {
				CountlyHelper.recordEvent(context, "activity_diylist_stop", data.flag_um);
			}
			break;
		case R.id.quan_share:
			doShare();
			CountlyHelper.recordEvent(context, "activity_diylist_share", data.flag_um);
			break;
		default:
			break;
		}
	}

	private void doShare() {
		ShareModel shareModel = new ShareModel();
		synchronized (data) {
			DiyProduct diy = data.diyProduct;
			shareModel.audioUrl = diy.diyUrl;
			shareModel.targetUrl = diy.shareUrl;
			shareModel.title = diy.diyName;
			shareModel.webUrl = diy.shareUrl;
			// With no description, the summary is composed from the poster's name and the product
			// name.
			if (TextUtils.isEmpty(diy.description)) {
				shareModel.summary = diy.userName + "制作的diy作品《" + diy.diyName
						+ "》很赞呢，快来看看吧！";
			} else {
				shareModel.summary = diy.description;
			}
			shareModel.imageUrls = new String[] { diy.picUrl };
			AppUtils.onUMengEvent(context, "玩家圈", "DIY铃声分享_" + diy.diyName);
			shareModel.flag_um_name = "activity_diylist_shared";
			shareModel.flag_um_value = data.flag_um;
			ShareManager.share(context, null, ShareModel.ShareType.shareRing,
					context.getSupportFragmentManager(), shareModel);
		}
	}

	@Override
	public void updateAuto() {
		super.updateAuto();
		PlayerManager playerManager = PlayerManager.getInstance();
		try {
			// Shows the pause icon only while the player is playing this exact item; otherwise the
			// play icon is shown. Exceptions are printed and leave the icon unchanged.
			if (playerManager.isPlaying()
					&& playerManager.getLastData() != null
					&& playerManager.getLastData().equals(data)) {
				playImg.setImageResource(R.drawable.new_play_pause);
			} else {
				playImg.setImageResource(R.drawable.new_play_on);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void openPlayer(int play_Time, boolean cancle) {
		// The cancel flag is ignored, and both overloads end in the one-argument version.
		openPlayer(play_Time);
	}

	@Override
	public void openPlayer(int play_Time) {
		super.openPlayer(play_Time);
		data.isShowing = true;
	}

	@Override
	public void closePlayer(boolean isCancle) {
		closePlayer();
	}

	@Override
	public void closePlayer() {
		// Resets the icon to the play state before the base class closes the player, then clears
		// isShowing.
		playImg.setImageResource(R.drawable.new_play_on);
		super.closePlayer();
		data.isShowing = false;
	}
}
