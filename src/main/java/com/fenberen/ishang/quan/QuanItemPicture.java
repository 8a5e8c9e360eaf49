/*
 * Renders one picture post in a list and reacts to taps on it. The constructor inflates the row
 * layout, caches its child views and registers this object as their click listener. setData binds
 * a QuanItemPictureData, including the content picture. Taps on the avatar or name open the
 * poster's profile, and the share icon shares the product. The comment icon, placeholder,
 * commenter heads and picture open a web page for the product after a login check. setData must
 * run before any tap, since every handler reads data.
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
import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.element.DiyProduct;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.view.QuanOthersHeadView;

/**
 * 玩家圈的彩信
 */
public class QuanItemPicture extends ItemBase implements View.OnClickListener {

	private QuanItemPictureData data;
	private FragmentActivity context;
	public SimpleDraweeView userHead, contentPic;
	public TextView userName;
	public TextView diyTime;
	public TextView diyDesc;
	public TextView playTime;
	public TextView commentEmpty;
	public ImageView shareImg;
	public ImageView commentImg;
	private QuanOthersHeadView commentLay;

	public QuanItemPicture(Context cont) {
		super(cont, null);
		// The cast throws ClassCastException unless the row is built with a FragmentActivity,
		// whose support fragment manager doShare uses.
		context = (FragmentActivity) cont;
		inflate(context, R.layout.item_quan_content_pic, this);
		userHead = (SimpleDraweeView) findViewById(R.id.quan_head_icon);
		contentPic = (SimpleDraweeView) findViewById(R.id.quan_content_img);
		userName = (TextView) findViewById(R.id.quan_username);
		diyTime = (TextView) findViewById(R.id.quan_time);
		diyDesc = (TextView) findViewById(R.id.quan_content_tex);
		playTime = (TextView) findViewById(R.id.quan_playtime);
		commentEmpty = (TextView) findViewById(R.id.quan_comment_empty);
		shareImg = (ImageView) findViewById(R.id.quan_share);
		commentImg = (ImageView) findViewById(R.id.quan_comment);
		commentLay = (QuanOthersHeadView) findViewById(R.id.quan_other_head);
		commentImg.setOnClickListener(this);
		commentEmpty.setOnClickListener(this);
		commentLay.setOnClickListener(this);
		contentPic.setOnClickListener(this);
		shareImg.setOnClickListener(this);
		userHead.setOnClickListener(this);
		userName.setOnClickListener(this);
	}

	// 跳转到用户的个人主页
	private void gotoUserIndex() {
		Intent intent = new Intent(getContext(), QuanUserProductsActivity.class);
		intent.putExtra("userId", data.diyProduct.userId);
		intent.putExtra("headImgUrl", data.diyProduct.userImg);
		intent.putExtra("nikeName", data.diyProduct.userName);
		getContext().startActivity(intent);
	}

	@Override
	public void setData(Object obj) {
		if (obj != null) {
			data = (QuanItemPictureData) obj;
			if (data.diyProduct != null) {
				if (data.diyProduct.userImg != null) {
					userHead.setImageURI(Uri.parse(data.diyProduct.userImg));
				} else {
					Uri uri = Uri.parse("res://"
							+ getContext().getApplicationContext()
									.getPackageName() + "/2130838995");
					userHead.setImageURI(uri);
				}
				// A null picUrl leaves the content picture as it was from any earlier binding.
				if (data.diyProduct.picUrl != null) {
					contentPic.setImageURI(Uri.parse(data.diyProduct.picUrl));
				}
				userName.setText(data.diyProduct.userName);
				diyTime.setText(formatTime(data.diyProduct.date));
				diyDesc.setText(data.diyProduct.diyName);
				playTime.setText(getTimeStr(data.diyProduct.playTime));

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
	 * Same mm:ss formatting as the DIY row: 59 gives "00:59" and 60 gives "01:00".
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
		return 31;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quan_head_icon:
		case R.id.quan_username:
			gotoUserIndex();
			break;
		// Every registered view other than the avatar, name and share icon lands here. Java
		// matches case labels regardless of their order, so the share case below is still reached
		// for the share icon.
		default:
			// Without a login, this shows the login dialog and opens nothing.
			if (!UserInfoManager.getInstance().isLogin()) {
				if (context != null) {
					ActivityFuncManager.runToLoginDialog(context);
				}
				break;
			}
			// A configured diyPostCardUrl overrides the per-item page, so every item opens that
			// same URL titled with its own name. No event is recorded in that branch.
			String postCardUrl = NetConfig.getStringConfig(
					"diyPostCardUrl", null);
			if (postCardUrl != null) {
				ActivityFuncManager.runtoWebActivty(context,
						data.diyProduct.diyName, postCardUrl);
			} else {
				// Rewrites the share link for in-app use:
				// ...clientType=ishangShare&newMemeberId=null becomes
				// ...clientType=ishang&newMemeberId= followed by the signed-in user's
				// newMemeberId. Only the literal text newMemeberId=null is filled in.
				String shareUrl = data.diyProduct.shareUrl.replace(
						"clientType=ishangShare", "clientType=ishang");
				if (shareUrl.contains("newMemeberId=null")) {
					shareUrl = shareUrl.replace(
							"newMemeberId=null",
							"newMemeberId="
									+ UserInfoManager.getInstance()
											.getUserInfo().newMemeberId);
				}
				ActivityFuncManager.runtoWebActivty(context,
						data.diyProduct.diyName, shareUrl);
				CountlyHelper.recordEvent(context, "activity_chartlet_list", data.flag_um);
			}
			break;
		case R.id.quan_share:
			doShare();
			CountlyHelper.recordEvent(context, "activity_chartlet_share", data.flag_um);
			break;
		}
	}

	private void doShare() {
		// Any exception while building or showing the share is printed, and the share is dropped.
		try {
			ShareModel shareModel = new ShareModel();
			synchronized (data) {
				DiyProduct diy = data.diyProduct;
				// The same unrewritten shareUrl fills both targetUrl and webUrl.
				String shareUrl = data.diyProduct.shareUrl;
				shareModel.audioUrl = diy.diyUrl;
				shareModel.targetUrl = shareUrl;
				shareModel.title = diy.diyName;
				shareModel.webUrl = shareUrl;
				if (TextUtils.isEmpty(diy.description)) {
					shareModel.summary = diy.userName + "制作的diy作品《"
							+ diy.diyName + "》很赞呢，快来看看吧！";
				} else {
					shareModel.summary = diy.description;
				}
				shareModel.imageUrls = new String[] { diy.picUrl };
				shareModel.flag_um_name = "activity_chartlet_shared";
				shareModel.flag_um_value = data.flag_um;
				ShareManager.share(context, null, ShareModel.ShareType.shareRing,
						context.getSupportFragmentManager(), shareModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
