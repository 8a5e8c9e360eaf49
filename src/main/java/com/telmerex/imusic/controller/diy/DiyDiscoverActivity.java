/*
 * Hosts a three-page ViewPager of discover lists: the hot and new pages are Lib_Discover_Hot views
 * of different types, and the third is a Lib_Discover_Subject view. The adapter builds pages
 * lazily and caches them in a map of soft references keyed by page index, while fields keep the
 * latest instances so pauseAll can stop their playback. Page changes are reported to an optional
 * Handler taken from the launching intent. The activity also registers itself as DIYMainActivity's
 * media callback, so stop and finish requests, pause and destroy all lead to pauseAll.
 */
package com.telmerex.imusic.controller.diy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.telmerex.imusic.controller.diy.record.ProgressActivity;
import com.fenberen.imusicdiy.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class DiyDiscoverActivity extends ProgressActivity implements DIYMainActivity.MediaControllCallBack, View.OnClickListener {

	private ViewPager main_viewpager;
	
	private static final int PAGE_HOT = 0;
	private static final int PAGE_NEW = 1;
	private static final int PAGE_SUBJECT = 2;
	
	private Handler titleLayoutHandler;
	/**
	 * Maps page index to cached view; an entry is rebuilt when it is missing or when its soft
	 * reference has been cleared.
	 */
	private HashMap<Integer, SoftReference<View>> mainViewMaps = new HashMap<Integer, SoftReference<View>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_discover_act);
		initView();
		initEvents();
		initDatas();
		
		// Registers this instance so DIYMainActivity can call stopAllMedia and finishAllMedia on
		// it.
		DIYMainActivity.discoverImpl = this;
	}
	
	private void initView() {
		main_viewpager = (ViewPager)findViewById(R.id.main_viewpager);
	}
	@SuppressWarnings("deprecation")
	private void initEvents() {
		main_viewpager.setAdapter(new MainViewPagerAdapter());
		main_viewpager.setOnPageChangeListener(onPageChangeListener);
		
		// The pager starts on the hot page.
		setMainTabSelected(PAGE_HOT);
	}
	
	/**
	 * Used for the startup message, which carries the ViewPager itself as obj under what 0.
	 */
	Message msg = new Message();
	private void initDatas() {
		titleLayoutHandler = (Handler) getIntent().getSerializableExtra("handler");
		msg.what = 0;
		msg.obj = (View)main_viewpager;
		// Without a "handler" extra nothing is sent, neither here nor on later page changes.
		if(titleLayoutHandler != null) {
			titleLayoutHandler.sendMessage(msg);
		}
		
	}
	
	
	/**
	 * Strong references to the newest page instances; pauseAll uses hotView and newView, and while
	 * assigned they keep the matching soft-referenced cache entries from being cleared.
	 */
	Lib_Discover_Hot hotView, newView;
	Lib_Discover_Subject subjectView;
	class MainViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The page count is fixed, so instantiateItem only sees positions 0 to 2, and each has
			// a case that fills the map before the lookup at the end.
			return 3;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			switch (position) {
			case PAGE_HOT:
				if (mainViewMaps.get(position)==null || mainViewMaps.get(position).get()==null) {
					hotView = new Lib_Discover_Hot(DiyDiscoverActivity.this, Lib_Discover_Hot.HOT_TYPE);
					// Forwards the page's loading indicator to this activity's progress dialog.
					hotView.setProgressImpl(new Lib_Discover_Hot.ProgressImpl() {
						@Override
						public void showPregressImpl(String msg, boolean cancle) {
							DiyDiscoverActivity.this.showPregress(msg, cancle);
						}
						@Override
						public void closePregressImpl() {
							DiyDiscoverActivity.this.closePregress();
						}
					});
					mainViewMaps.put(position, new SoftReference<View>(hotView));
				}
				break;
			case PAGE_NEW:
				if (mainViewMaps.get(position)==null || mainViewMaps.get(position).get()==null) {
					newView = new Lib_Discover_Hot(DiyDiscoverActivity.this, Lib_Discover_Hot.NEW_TYPE);
					newView.setProgressImpl(new Lib_Discover_Hot.ProgressImpl() {
						
						@Override
						public void showPregressImpl(String msg, boolean cancle) {
							DiyDiscoverActivity.this.showPregress(msg, cancle);
						}
						
						@Override
						public void closePregressImpl() {
							DiyDiscoverActivity.this.closePregress();
						}
					});
					mainViewMaps.put(position, new SoftReference<View>(newView));
				}
				break;
			case PAGE_SUBJECT:
				if (mainViewMaps.get(position)==null || mainViewMaps.get(position).get()==null) {
					subjectView = new Lib_Discover_Subject(DiyDiscoverActivity.this);
					mainViewMaps.put(position, new SoftReference<View>(subjectView));
				}
				break;
			default:
				break;
			}
			
			// After a destroyItem the cached view is reused here if its soft reference still holds
			// it, so a page keeps its state across swipes.
			View v = mainViewMaps.get(position).get();
			if (v != null) {
				container.addView(v);
			}
			return v;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view from the pager; the map entry is kept for reuse.
			if(object instanceof View) {
				try {
					container.removeView((View)object);
				}catch (Exception e) {
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * UI交互，对界面文本标头的改变
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) { 
		}	
		@Override
		public void onPageSelected(int position) {
			// A fresh Message is made per selection because a Message that was already sent cannot
			// be sent again; what carries the new page index and obj stays null.
			Message msg = new Message();
			msg.what = position;
			if (titleLayoutHandler != null) {
				titleLayoutHandler.sendMessage(msg);
			}
			// Any page change stops playback on both list pages before the pager is moved to the
			// selected index.
			switch (position) {
			case PAGE_HOT:
				pauseAll();
				setMainTabSelected(PAGE_HOT);
				break;
			case PAGE_NEW:
				pauseAll();
				setMainTabSelected(PAGE_NEW);
				break;
			case PAGE_SUBJECT:
				pauseAll();
				setMainTabSelected(PAGE_SUBJECT);
				break;		
			default:
				break;
			}
		}
	};
	
	/**
	 * Both mTheme branches scroll smoothly to the requested page; indexes other than 0 to 2 are
	 * ignored.
	 */
	private void setMainTabSelected(int selected){
		if(DIYMainActivity.mTheme == 0) {
			switch (selected) {
			case PAGE_HOT:
				main_viewpager.setCurrentItem(PAGE_HOT, true);
				break;
			case PAGE_NEW:
				main_viewpager.setCurrentItem(PAGE_NEW, true);
				break;
			case PAGE_SUBJECT:
				main_viewpager.setCurrentItem(PAGE_SUBJECT, true);
				break;
			default:
				break;
			}
		} else {
			switch (selected) {
			case PAGE_HOT:
				main_viewpager.setCurrentItem(PAGE_HOT, true);
				break;
			case PAGE_NEW:
				main_viewpager.setCurrentItem(PAGE_NEW, true);
				break;
			case PAGE_SUBJECT:
				main_viewpager.setCurrentItem(PAGE_SUBJECT, true);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
	    pauseAll();
		super.onDestroy();
	}
	@Override
	protected void onPause() {
	    pauseAll();
		super.onPause();
	}
	/**
	 * Only the two Lib_Discover_Hot pages are stopped, and the null checks cover pages not yet
	 * built.
	 */
	void pauseAll(){
		System.out.println("discover pause all");
		if(hotView!=null){
			hotView.stopAll();
		}
		if(newView!=null){
			newView.stopAll();
		}
	}
	
	@Override
	public void stopAllMedia() {
		pauseAll();
	}

	@Override
	public void finishAllMedia() {
		pauseAll();
	}
}
