/*
 * Screen with two pages of QuanFragment lists, DIY ringtones at position 0 and picture ringtones
 * at position 1, plus navigation buttons that open the lyric show, picture making and DIY
 * selection screens. onPageSelected swaps the floating button's icon and stores a tag, and onClick
 * reads that tag to decide which maker the floating button opens. Each navigation step records the
 * action with both UMeng and Countly before it starts the target activity.
 */
package com.fenberen.ishang.quan;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.telmerex.imusic.controller.diy.LocalOnlineChosiceActivity;
import com.telmerex.imusic.controller.diy.LyricShowActivity;
import com.fenberen.ishang.BaseFragmentActivity;
import com.fenberen.ishang.BaseFragmentAdapter;
import com.fenberen.ishang.R;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.welnodor.activity.cat.MakePostCardActivity;

public class QuanFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private QuanFragment child1;
	private QuanFragment child2;
	private RingAdapter adapter;
	private Button btnRight;
	private ImageView btnNavi;
	
	@Override
	protected FragmentPagerAdapter getPagerAdapter() {
		return adapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments and adapter are built before super.onCreate, so getPagerAdapter already
		// returns a non-null adapter while the base class sets up the screen.
		child1 = new QuanFragment();
		child1.setTitleName("贴图铃声");
		child2 = new QuanFragment();
		child2.setTitleName("DIY铃声");
        adapter = new RingAdapter(getSupportFragmentManager());
		super.onCreate(savedInstanceState);
		btnRight = getRightButton();
	
		Drawable d = getResources().getDrawable(R.drawable.btn_quan_lrc);
		// setCompoundDrawables draws a drawable only when its bounds are set; here it is a 32dp
		// square placed in the bottom slot of the button.
		d.setBounds(0, 0, AppUtils.dip2px(32), AppUtils.dip2px(32));
		btnRight.setBackgroundResource(R.drawable.navi_btn_bg);
		btnRight.setCompoundDrawables(null, null, null, d);
		initQuanNavi();
	}
	
	private void initQuanNavi(){
		findViewById(R.id.quan_navi_gcx).setOnClickListener(this);
		findViewById(R.id.quan_navi_hdp).setOnClickListener(this);
		findViewById(R.id.quan_navi_xjd).setOnClickListener(this);
		btnNavi = (ImageView) findViewById(R.id.quan_navi_btn);
		btnNavi.setVisibility(View.VISIBLE);
		btnNavi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quan_navi_gcx:
			gotoLyricShow();
			break;
		case R.id.quan_navi_hdp:
			gotoMakePostCard();
			break;
		case R.id.quan_navi_xjd:
			gotoDiy();
			break;
		case R.id.quan_navi_btn:
			// The tag is set only in onPageSelected. Before any page change it is null, so the
			// button opens the DIY picker, matching the DIY tab at position 0.
			if (!"picture".equals(btnNavi.getTag())) {
				gotoDiy();
			} else {
				gotoMakePostCard();
			}
			break;
		}
	}

	private class RingAdapter extends BaseFragmentAdapter {
		public RingAdapter(FragmentManager fm) {
			super(fm);
			// The add order fixes the page positions: child2 (DIY) is 0 and child1 (picture) is 1,
			// and onPageSelected relies on this.
			addFragment(child2);
			addFragment(child1);
		}
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		// Any position other than 1 is treated as the DIY page.
		if (position == 1) {
			btnNavi.setImageResource(R.drawable.icon_quan_make_picture);
			btnNavi.setTag("picture");
			AppUtils.onUMengEvent(this, "activity_quan_page_diy_picture","玩家圈贴图铃声页");
			CountlyHelper.recordEvent(this, "activity_diy_chartlet", "点击或切到贴图铃声");
		} else {
			btnNavi.setImageResource(R.drawable.icon_quan_make_diy);
			btnNavi.setTag("diy");
			AppUtils.onUMengEvent(this, "activity_quan_page_diy_ring","玩家圈DIY铃声页");
			CountlyHelper.recordEvent(this, "activity_diy_diyring", "点击或切到DIY铃声");
		}

	}

	@Override
	protected void buttonRightOnclick() {
		gotoLyricShow();
	}

	private void gotoLyricShow() {
		AppUtils.onUMengEvent(this, "activity_quan_lyricshow","点击玩家圈歌词秀按钮");
		CountlyHelper.recordEvent(this, "activity_diy_lyric", "点击拼歌词");
		startActivity(new Intent(QuanFragmentActivity.this,
				LyricShowActivity.class));
	}

	private void gotoDiy() {
		AppUtils.onUMengEvent(this, "activity_quan_diy", "点击玩家圈小剪刀按钮");
		CountlyHelper.recordEvent(this, "activity_diyring_entry",
				"点击DIY铃声右下角的浮层按钮");
		startActivity(new Intent(QuanFragmentActivity.this,
				LocalOnlineChosiceActivity.class));
	}

	private void gotoMakePostCard() {
		AppUtils.onUMengEvent(this, "activity_quan_picture", "点击玩家圈贴图制作按钮");
		CountlyHelper.recordEvent(this, "activity_chartlet_entry",
				"点击贴图铃声右下角的浮层按钮");
		startActivity(new Intent(QuanFragmentActivity.this, MakePostCardActivity.class));
	}

}
