/*
 * Hosts a two-page pager of ringtone choices, online at position 0 and local at position 1, with a
 * tab header whose highlight follows the pager. Tab taps and page changes both go through
 * setMainTabSelected, which first moves the pager and restyles only once onPageSelected calls it
 * back on the matching item. onPageSelected also fires the callback of the page being left. The
 * tab colour and analytics event names are picked by the running package name, and OK results from
 * a started activity are forwarded to RingEditActivity.
 */
package com.telmerex.imusic.controller.diy;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.UnScrollViewPager;
import com.telmerex.imusic.utils.CountlyAgent;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalOnlineChosiceActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
	private ImageButton imagebutton_back;//返回按钮
	private RelativeLayout title_ll;//标题栏
	private RelativeLayout layout_local_text;//本地铃音按钮
	private RelativeLayout layout_online_text;//在线铃音按钮
	private TextView textview_local;
	private TextView textview_online;
	private ImageView imageview_local;
	private ImageView imageview_online;
	private BroadcastReceiver mBatInfoReceiver;
	private Context mContext;
	private UnScrollViewPager viewpager=null;
	List<Fragment> fragments = new ArrayList<Fragment>();
	LocalActivityManager manager=null;
	private LocalMusicFragment localFragment;
	private OnlineMusicFragment onlineFragemnt;
	private ViewPager mainViewPage;
	private int resId;
	/**
	 * Callbacks taken from the fragments in initView; onPageSelected invokes the one belonging to
	 * the page being left, so both must be set before the pager listener is registered in
	 * initEvent.
	 */
	public DIYManager.CallBackLocalView mLocalView;
	public DIYManager.CallBackOnlineView mOnlineView;
	
	/**
	 * These indexes match the order fragments are added in initView, online first and then local;
	 * changing one without the other pairs each tab with the wrong page.
	 */
	private static final int PAGE_ONLINE = 0;
	private static final int PAGE_LOCAL = 1;
	public static Date oldDate = null;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before the content view is set, which is why this
		// comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_online_chosice_activity);
		mContext=LocalOnlineChosiceActivity.this;
		manager = new LocalActivityManager(LocalOnlineChosiceActivity.this, true);
		manager.dispatchCreate(savedInstanceState);
		initStatusbarVisibility();
		initView();
		initEvent();
		DIYManager.getInstance().addActivity(this);
		// Start-up trace: initEvent left the pager on 0, so this call moves it to 1,
		// onPageSelected(1) re-enters setMainTabSelected to highlight the local tab, and the
		// online fragment's callback runs.
		setMainTabSelected(PAGE_LOCAL); // 默认显示本地界面
	}
	
	/**
	 * 此方法将会设置statusbar与titlebar直接不留间隙
	 */
	private void initStatusbarVisibility(){
		// On API 19 and above the view with id view_statusbar_lay is sized to the status bar
		// height reported by AppUtils; on older versions it keeps its layout height.
		if (Build.VERSION.SDK_INT >= 19) {  
    		(findViewById(R.id.view_statusbar_lay)).getLayoutParams().height = AppUtils.getStatusBarHeight(this);
    	}
	}

	@SuppressLint("NewApi")
	private void initView() {
		imagebutton_back=(ImageButton)findViewById(R.id.imagebutton_back);
		title_ll=(RelativeLayout)findViewById(R.id.title_ll);
		layout_local_text=(RelativeLayout)findViewById(R.id.layout_local_text);
		layout_online_text=(RelativeLayout)findViewById(R.id.layout_online_text);
		
		textview_local=(TextView)findViewById(R.id.textview_local);
		textview_online=(TextView)findViewById(R.id.textview_online);
		imageview_local=(ImageView)findViewById(R.id.imageview_local);
		imageview_online=(ImageView)findViewById(R.id.imageview_online);
		
		viewpager=(UnScrollViewPager)findViewById(R.id.viewpager);
		Intent recentlyListenIntent = new Intent(mContext,EmptyActivity.class);
		onlineFragemnt=new OnlineMusicFragment();
		// Each callback is fetched right after its fragment is built, and the add order fixes the
		// page positions.
		mOnlineView=onlineFragemnt.getOnlineCallBack();
		fragments.add(onlineFragemnt);
		localFragment=new LocalMusicFragment();
		mLocalView=localFragment.getLocalCallBack();
		fragments.add(localFragment);
		viewpager.setAdapter(new ChosiceFragmentAdapter(getSupportFragmentManager(),fragments));
	}

	private void initEvent() {
		imagebutton_back.setOnClickListener(this);
		layout_local_text.setOnClickListener(this);
		layout_online_text.setOnClickListener(this);
		viewpager.setOnPageChangeListener(this);
		// Puts the pager on the online page after the listener is attached; onCreate then switches
		// to the local page.
		viewpager.setCurrentItem(PAGE_ONLINE);
	}
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Only RESULT_OK results are forwarded, whatever the requestCode; the same Intent, extras
		// included, is retargeted at RingEditActivity and started.
		if (resultCode==RESULT_OK) {// 将返回的数据转交给铃声编辑页面
			String url = data.getStringExtra("downloadUrl");
			System.out.println("~~~~downloadUrl~" + url);
			
			data.setClass(mContext, RingEditActivity.class);
			startActivity(data);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.imagebutton_back){
			this.finish();
			// Called after finish so that the closing uses the slide-below animations.
			overridePendingTransition(R.anim.kkmusic_slide_below_in, R.anim.kkmusic_slide_below_out);
		}else if(v.getId() == R.id.layout_local_text){// 点击“编辑”按钮
			setMainTabSelected(PAGE_LOCAL); // 切换“编辑”界面
		}else if(v.getId()==R.id.layout_online_text){// 点击“在线铃音"按钮
			
			setMainTabSelected(PAGE_ONLINE); // 切换“在线铃音”界面
		}
	}
	private void setMainTabSelected(int index){
		if (viewpager.getCurrentItem() != index) {
			// onPageSelected calls back here once the pager is on this item.
			viewpager.setCurrentItem(index);
			return;
		}
		// Both tabs are reset to the plain colour with hidden indicators before the chosen one is
		// highlighted; if the package name matches none of the three below, both stay unselected
		// and no analytics event is sent.
		imageview_local.setVisibility(View.INVISIBLE);
		imageview_online.setVisibility(View.INVISIBLE);
		textview_local.setTextColor(getResources().getColor(R.color.diy_tab_text_color));
		textview_online.setTextColor(getResources().getColor(R.color.diy_tab_text_color));
		
		// The package branches differ only in the indicator colour resource and the event names;
		// both analytics agents receive the same name.
		if ("com.fenberen.iting".equals(getPackageName())) {

			switch (index) {
			case PAGE_ONLINE:
				// 在线铃音
				if (textview_online != null) {
					textview_online.setTextColor(getResources().getColor(R.color.white));
				}
				imageview_online.setVisibility(View.VISIBLE);
				imageview_online.setBackgroundResource(R.color.iting_main_color);
				MobclickAgent.onEvent(mContext, "activity_diyring_online");
				CountlyAgent.onEvent(mContext, "activity_diyring_online");
				break;
			case PAGE_LOCAL:
				// 本地铃音
				if (textview_local != null) {
					textview_local.setTextColor(getResources().getColor(R.color.white));
				}
				imageview_local.setVisibility(View.VISIBLE);

				imageview_local.setBackgroundResource(R.color.iting_main_color);
				MobclickAgent.onEvent(mContext, "activity_diyring_local");
				CountlyAgent.onEvent(mContext, "activity_diyring_local");
				break;
			default:
				break;
			}
		} else if ("com.telmerex.imusic.controller".equals(getPackageName())) {

			switch (index) {
			case PAGE_ONLINE:
				// 在线铃音
				if (textview_online != null) {
					textview_online.setTextColor(getResources().getColor(R.color.white));
				}
				imageview_online.setVisibility(View.VISIBLE);
				imageview_online.setBackgroundResource(R.color.imusic_main_color);
				MobclickAgent.onEvent(mContext, "activity_diy_ring_online");
				CountlyAgent.onEvent(mContext, "activity_diy_ring_online");
				break;
			case PAGE_LOCAL:
				// 本地铃音
				if (textview_local != null) {
					textview_local.setTextColor(getResources().getColor(R.color.white));
				}
				imageview_local.setVisibility(View.VISIBLE);
				imageview_local.setBackgroundResource(R.color.imusic_main_color);
				MobclickAgent.onEvent(mContext, "activity_diy_ring_local");
				CountlyAgent.onEvent(mContext, "activity_diy_ring_local");
				break;
			default:
				break;
			}
		} else if ("com.fenberen.ishang".equals(getPackageName())) {

			switch (index) {
			case PAGE_ONLINE:
				// 在线铃音
				if (textview_online != null) {
					textview_online.setTextColor(getResources().getColor(R.color.white));
				}
				imageview_online.setVisibility(View.VISIBLE);

				imageview_online.setBackgroundResource(R.color.ishang_main_color);
				MobclickAgent.onEvent(mContext, "activity_diy_ring_online");
				CountlyAgent.onEvent(mContext, "activity_diy_ring_online");
				break;
			case PAGE_LOCAL:
				// 本地铃音
				if (textview_local != null) {
					textview_local.setTextColor(getResources().getColor(R.color.white));
				}
				imageview_local.setVisibility(View.VISIBLE);
				imageview_local.setBackgroundResource(R.color.ishang_main_color);
				MobclickAgent.onEvent(mContext, "activity_diy_ring_local");
				CountlyAgent.onEvent(mContext, "activity_diy_ring_local");
				break;
			default:
				break;
			}
		}
		// The pager is already on index here, because the early return above handles any other
		// item.
		viewpager.setCurrentItem(index);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		
	}
		

	@Override
	public void onPageSelected(int position) {
		if(position==PAGE_LOCAL){
			setMainTabSelected(PAGE_LOCAL);
			// Moving to the local page notifies the online fragment's callback, and moving to the
			// online page notifies the local one; positions other than 0 and 1 do nothing.
			mOnlineView.CallBack();
		}else if(position==PAGE_ONLINE){
			setMainTabSelected(PAGE_ONLINE);
			mLocalView.CallBack();
		}
		
	}

	/**
	 * Serves pages straight from the list passed in, so the page count and order are those of the
	 * activity's fragments list.
	 */
	class ChosiceFragmentAdapter extends FragmentPagerAdapter{

		List<String> fragTitles;
		List<Fragment> frags;
		public ChosiceFragmentAdapter(FragmentManager fm,List<Fragment> frag) {
			super(fm);
			frags=frag;
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			try {
				// Any exception from the base implementation is printed and swallowed, and the
				// pager carries on.
				super.setPrimaryItem(container, position, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public Fragment getItem(int position) {
			return frags.get(position);
		}
		
		@Override
		public int getCount() {
			return frags.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return fragTitles.get(position);
		}
	
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			System.out.println("~~onPause~");
			// Hides the soft keyboard using the window token of the view with id
			// edittext_local_searchbox; if no such view is in the hierarchy, the null dereference
			// is caught along with any other exception.
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(INPUT_METHOD_SERVICE);
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.edittext_local_searchbox)).getApplicationWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
