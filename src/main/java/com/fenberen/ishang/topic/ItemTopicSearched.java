/*
 * A search-result row for one topic: the constructor inflates the layout, caches the title, four
 * thumbnail slots with their video badges, and a UgcPreview strip, then wires clicks and picks a
 * random background. setData(ItemTopicSearchedData) stores the topic, sets the title and fills the
 * strip with the topic's child Ugc items, or hides the strip when there are none. Tapping the
 * title opens TopicActivity with the topic as JSON. doShare builds a ShareModel for the tapped
 * platform and hands it to ShareManager, whose callback performs the share.
 */
package com.fenberen.ishang.topic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.Topic;
import com.telmerex.net.imusic.element.Ugc;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.ugc.view.UgcPreview;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.FrescoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ItemTopicSearched extends ItemBase implements View.OnClickListener{


	private Catalog catalog;
	private ItemTopicSearchedData data;
	private Topic topic;

	private TextView topic_title;
	private View layout_title;
	/**
	 * These three arrays run in parallel: index i in each refers to the same thumbnail slot, 0 to
	 * 3.
	 */
	private SimpleDraweeView[] topicPicImgarray = new SimpleDraweeView[4];
	private RelativeLayout[] layoutTopicPicImgarray = new RelativeLayout[4];
	private ImageView[] topic_pic_video = new ImageView[4];
	private UgcPreview ugcPreview;
	/**
	 * One list is reused for every binding; updateUgcPreview clears it before refilling it and
	 * passes it to ugcPreview.
	 */
	private List<Ugc> ugcs = new ArrayList<>();

	private TextView nickName;
	private TextView ugc_order;
	private TextView sexAge;
	private TextView city;
	private TextView ugcDescribe;
	private SimpleDraweeView headImg;
	private SimpleDraweeView ugcPicImg;
	private ImageView ugcTypeImg;
	private ImageView ugcUploadingImg;

	//长按事件监听
	View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(final View v) {
			switch (v.getId()) {
				// A long press on the main preview image is consumed by returning true, so no
				// click follows it; other views return false.
				case R.id.ugc_pic_img:
					return true;
				default:
					return false;
			}
		}
	};

	public ItemTopicSearched(Context context) {
		super(context);
		// Inflation must come before init(), because findViews() searches the inflated children.
		View.inflate(context, R.layout.item_topic_search, this);
		init();
	}

	private void init(){
		findViews();
		initEvent();
		// The background colour is picked once per view instance, not on each bind.
		initRandomBackgroundColor();
	}

	//随机背景色阶
	private void initRandomBackgroundColor(){
		setBackgroundColor(AppUtils.getRandomColor());
	}

	private void findViews(){
		topic_title = (TextView)findViewById(R.id.topic_title);
		ugcPicImg = (SimpleDraweeView)findViewById(R.id.ugc_pic_img);
		// Layout ids numbered 1 to 4 map to array slots 0 to 3.
		layoutTopicPicImgarray[0] = (RelativeLayout)findViewById(R.id.layout_topic_pic_img1);
		layoutTopicPicImgarray[1] = (RelativeLayout)findViewById(R.id.layout_topic_pic_img2);
		layoutTopicPicImgarray[2] = (RelativeLayout)findViewById(R.id.layout_topic_pic_img3);
		layoutTopicPicImgarray[3] = (RelativeLayout)findViewById(R.id.layout_topic_pic_img4);
		topicPicImgarray[0] = (SimpleDraweeView)findViewById(R.id.topic_pic_img1);
		topicPicImgarray[1] = (SimpleDraweeView)findViewById(R.id.topic_pic_img2);
		topicPicImgarray[2] = (SimpleDraweeView)findViewById(R.id.topic_pic_img3);
		topicPicImgarray[3] = (SimpleDraweeView)findViewById(R.id.topic_pic_img4);
		topic_pic_video[0] = (ImageView) findViewById(R.id.topic_pic_video1);
		topic_pic_video[1] = (ImageView) findViewById(R.id.topic_pic_video2);
		topic_pic_video[2] = (ImageView) findViewById(R.id.topic_pic_video3);
		topic_pic_video[3] = (ImageView) findViewById(R.id.topic_pic_video4);

		layout_title = findViewById(R.id.layout_title);
		ugcPreview = (UgcPreview) findViewById(R.id.ugc_preview_layout);
	}

	private void initEvent(){
		// Only the four thumbnails and the title bar get this listener, and onClick tells them
		// apart by view id.
		topicPicImgarray[0].setOnClickListener(this);
		topicPicImgarray[1].setOnClickListener(this);
		topicPicImgarray[2].setOnClickListener(this);
		topicPicImgarray[3].setOnClickListener(this);
		layout_title.setOnClickListener(this);
	}

	@Override
	public void setData(final Object d) {
		// Data of any other type is ignored and the previous topic stays bound.
		if(d != null && d instanceof ItemTopicSearchedData){
			data = (ItemTopicSearchedData)d;
			topic = data.topic;
			update();
		}
	}


	private void update(){
		// Requires a non-null topic, since resName is read directly.
		topic_title.setText(topic.resName);
		updateUgcPreview();
	}

	private void updateUgcPreview(){
		// The loop trusts childrenCount, so childrens must hold at least that many entries. Null
		// entries are skipped, so ugcs can be shorter: a count of 3 with entry 1 null yields two
		// Ugc items.
		if (topic.childrenCount>0) {
			ugcs.clear();
			for (int i = 0; i < topic.childrenCount; i++) {
				// Each non-null child is cast to Ugc, so children of any other type would throw
				// ClassCastException.
				if (topic.childrens.get(i) != null) ugcs.add((Ugc)topic.childrens.get(i));
			}
			ugcPreview.setUgcList(ugcs);
			ugcPreview.setVisibility(VISIBLE);
		} else {
			// A count of zero or less hides the strip entirely rather than showing an empty one.
			ugcPreview.setVisibility(GONE);
		}
	}

	/**
	 * i selects which thumbnail slot, 0 to 3, this call touches.
	 */
	private void updatePreImg(int i){
		if(topic.pic != null){
			Random rand = new Random();
			// nextInt(2) yields 0 or 1, so the video badge is hidden or shown at random, about
			// half the time each, with no regard to the content.
			int r = rand.nextInt(2);
			topic_pic_video[i].setVisibility(r == 0? GONE : VISIBLE);
			String preViewPath = topic.pic;
			if (preViewPath.startsWith("http")) {
				FrescoUtil.loadResizeImg(topicPicImgarray[i], preViewPath, AppUtils.dip2px(84), AppUtils.dip2px(119));
			} else {
				Uri uri = Uri.parse("file://"+preViewPath);
				// The local branch uses the same 84 by 119 dp decode size as the remote branch.
				int width = AppUtils.dip2px(84);
				int height = AppUtils.dip2px(119);
				ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
						.setResizeOptions(new ResizeOptions(width, height))
						.build();
				PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
						.setOldController(topicPicImgarray[i].getController())
						.setImageRequest(imageRequest)
						.build();

				//load mid-preview ugc
				ugcPicImg.setController(controller);
			}
		}else{
			// With no pic, all four slots are reset to the placeholder, whatever i is.
			topicPicImgarray[0].setImageResource(R.drawable.mobg);
			topicPicImgarray[1].setImageResource(R.drawable.mobg);
			topicPicImgarray[2].setImageResource(R.drawable.mobg);
			topicPicImgarray[3].setImageResource(R.drawable.mobg);
		}
	}

	private void doShare(View v) {
		// An empty Ugc is passed, and the share type is the catalog share.
		Ugc mUgc = new Ugc();
		ShareModel mShareModel = new ShareModel();
		mShareModel.flag_um_name = "activity_list_share";
		mShareModel.shareType = ShareModel.ShareType.shareCatalog;
		// The clicked view's id picks the share target; an unmatched id leaves shareTo unset but
		// still goes on to ShareManager.
		switch (v.getId()) {
			case R.id.share_item_weibo:
				mShareModel.shareTo = ShareModel.ShareTo.Weibo;
				// The analytics event is recorded only when flag_um_value is also non-null; its
				// label is that value plus a suffix naming the platform.
				if (mShareModel.flag_um_name!=null&&mShareModel.flag_um_value!=null)
					CountlyHelper.recordEvent(getContext(),mShareModel.flag_um_name,mShareModel.flag_um_value+"_微博");
				break;
			case R.id.share_item_qq:
				mShareModel.shareTo = ShareModel.ShareTo.QQ;
				if (mShareModel.flag_um_name!=null&&mShareModel.flag_um_value!=null)
					CountlyHelper.recordEvent(getContext(),mShareModel.flag_um_name,mShareModel.flag_um_value+"_QQ");
				break;
			case R.id.share_item_weixin:
				mShareModel.shareTo = ShareModel.ShareTo.Weixin;
				if (mShareModel.flag_um_name!=null&&mShareModel.flag_um_value!=null)
					CountlyHelper.recordEvent(getContext(),mShareModel.flag_um_name,mShareModel.flag_um_value+"_微信");
				break;
			case R.id.share_item_weixin_friends:
				mShareModel.shareTo = ShareModel.ShareTo.WeixinFriend;
				if (mShareModel.flag_um_name!=null&&mShareModel.flag_um_value!=null)
					CountlyHelper.recordEvent(getContext(),mShareModel.flag_um_name,mShareModel.flag_um_value+"_微信朋友圈");
				break;
			case R.id.share_item_qzone:
				mShareModel.shareTo = ShareModel.ShareTo.Qzone;
				if (mShareModel.flag_um_name!=null&&mShareModel.flag_um_value!=null)
					CountlyHelper.recordEvent(getContext(),mShareModel.flag_um_name,mShareModel.flag_um_value+"_QQ空间");
				break;
		}
		// The context must be a FragmentActivity or this cast throws. ShareManager prepares the
		// model and calls share() back, which starts the actual share.
		ShareManager.getShareModel((FragmentActivity) getContext(), mUgc, mShareModel, ShareModel.ShareType.shareCatalog, new ShareManager.OnShare() {
			@Override
			public void share(ShareModel shareModel) {
				ShareManager.share((FragmentActivity) getContext(), shareModel);
			}
		});
	}

	@Override
	public byte getType() {
		// Returns 62; the data class reports 64.
		return 62;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout_title:
		// Both ids lead to the same topic page.
		case R.id.ugc_user_head_img:
			toTopicDesView();
			break;
		}
	}

	private void toTopicDesView() {
		Intent intent = new Intent(getContext(), TopicActivity.class);
		// This flag lets startActivity work when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("topic", topic.toJSON(null).toString());
		getContext().startActivity(intent);
	}

}
