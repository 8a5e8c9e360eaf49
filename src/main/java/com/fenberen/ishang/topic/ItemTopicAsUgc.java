/*
 * A list row that shows one recommended topic in the UGC card style: the constructor inflates the
 * layout, finds its views, wires the click and picks a random background. Then
 * setData(ItemTopicAsUgcData) stores the topic and fills in its name and preview image. Tapping
 * the frame opens TopicActivity with the topic passed as JSON. A click before any topic is bound
 * does nothing.
 */
package com.fenberen.ishang.topic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.Topic;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.FrescoUtil;

/**
 * 以UCG样式来显示的推荐
 *
 */
public class ItemTopicAsUgc extends ItemBase implements View.OnClickListener{


	private Catalog catalog;
	private ItemTopicAsUgcData data;
	private Topic topic;

	private TextView topic_name;
	private View topic_frame_layout;
	private TextView nickName;
	private TextView ugc_order;
	private TextView sexAge;
	private TextView city;
	private SimpleDraweeView headImg;
	private SimpleDraweeView ugcPicImg;
	private ImageView ugcTypeImg;
	private ImageView ugcUploadingImg;

	public ItemTopicAsUgc(Context context) {
		super(context);
		// Inflating into this view must happen before init(), because findViews() looks up
		// children of the inflated layout.
		View.inflate(context, R.layout.item_topic_as_ugc, this);
		init();
	}

	private void init(){
		findViews();
		initEvent();
		// The colour is chosen once per constructed view, so a recycled row keeps its colour
		// across later setData calls.
		initRandomBackgroundColor();
	}

	//随机背景色阶
	private void initRandomBackgroundColor(){
		setBackgroundColor(AppUtils.getRandomColor());
	}

	private void findViews(){
		topic_name = (TextView)findViewById(R.id.topic_name);
		topic_frame_layout = findViewById(R.id.topic_frame_layout);
		ugcPicImg = (SimpleDraweeView)findViewById(R.id.ugc_pic_img);
	}

	private void initEvent(){
		topic_frame_layout.setOnClickListener(this);
	}

	@Override
	public void setData(final Object d) {
		// Any other data type is ignored, which leaves the previous binding on screen.
		if(d != null && d instanceof ItemTopicAsUgcData){
			data = (ItemTopicAsUgcData)d;
			topic = data.topic;
			update();
		}
	}

	private void update(){
		if(topic != null){
			// An empty name leaves the old text in place, so a recycled row can still show the
			// name of the topic it showed before.
			if(!TextUtils.isEmpty(topic.resName)){topic_name.setText(topic.resName);}
			updatePreImg();
		}
	}

	private void updatePreImg(){
		if(!TextUtils.isEmpty(topic.pic)){
			// The image is decoded at 179 by 266 dp, converted to pixels for this device.
			FrescoUtil.loadResizeImg(ugcPicImg, topic.pic, AppUtils.dip2px(179), AppUtils.dip2px(266));
		}else{
			ugcPicImg.setImageURI(Uri.parse("res://" + getContext().getApplicationContext().getPackageName() + "/" + R.drawable.default_ugc_preview_img));
		}
	}

	private void updateHeadImg(){
	}

	private void updateCity(){
	}

	private void updateUploadingImg(){
	}

	private void updateUgcType(){
	}

	private void updateUgcFavState(){
	}

	private void setRing(){
	}

	@Override
	public byte getType() {
		// Returns 65, the same value that ItemTopicAsUgcData.getType reports.
		return 65;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.topic_frame_layout:
			toTopicDesView();
			break;
		}
	}

	/**
	 * Does nothing unless setData() has supplied a non-null topic.
	 */
	private void toTopicDesView() {
		if (topic == null) {
			return;
		}
		Intent intent = new Intent(getContext(), TopicActivity.class);
		// This flag lets startActivity work when the view's context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("topic", topic.toJSON(null).toString());
		getContext().startActivity(intent);
	}

	//长按事件监听
	View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(final View v) {
			// Every id falls to default, so long presses are never consumed.
			switch (v.getId()) {
				default:
					return false;
			}
		}
	};

}
