/*
 * Shows a background-music picker. It loads a catalog list for the running package, builds one
 * scrollable title tab per catalog and one DIYMusicFragment page per song list, and returns the
 * chosen song to the caller as an activity result. Loading runs through the shared handler:
 * initData asks DIYManager for catalogs, message 0 carries them back and triggers the song
 * request, message 2 carries the song lists that fill the pager, and message 1 shows a failure
 * dialog that closes the screen. Tabs and pages are linked by index: tapping tab i moves the pager
 * to page i, and each page change recolors tab i. The mediaPlayer field is stopped on pause,
 * destroy and the call key, and paused on any loss of audio focus.
 */
package com.welnodor.activity.cat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.DIYMainActivity;
import com.telmerex.imusic.controller.diy.DIYManager;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.controller.diy.utils.SettingManager;
import com.telmerex.net.imusic.CmdGetCatalogList;
import com.telmerex.net.imusic.CmdGetDIYCatalogResList;
import com.telmerex.net.imusic.CmdGetIshangCatalogList;
import com.telmerex.net.imusic.element.CatalogBean;
import com.telmerex.net.imusic.element.MySong;
import com.telmerex.net.util.NetworkUtil;
import com.fenberen.imusicdiy.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DIYMusicActivity extends FragmentActivity implements
		android.view.View.OnClickListener,
		DIYMusicFragment.OnBgMusicSelectCallBack {
	/**
	 * Keys under which onBgMusicSelect stores the chosen song's id, name and url in the result
	 * Intent's extras.
	 */
	protected static final String MSG_ID = "MSG_ID";
	protected static final String MSG_NAME = "MSG_NAME";
	protected static final String MSG_URL = "MSG_URL";
	
	protected HorizontalScrollView mHorizontalScrollView = null;
	protected LinearLayout mLinearLayoutTabContainer = null;
	/**
	 * Tab holders in catalog order; entry i is the tab whose container tag is i and which pager
	 * page i highlights.
	 */
	protected List<StyleTabViewHolder> mStyleTabList = null;
	protected ViewPager mViewPager = null;
	/**
	 * The tab currently drawn in the selected color, kept so setTabSelect can turn it gray again
	 * when another tab is chosen; null before the first selection.
	 */
	private StyleTabViewHolder mPreSelectedTab = null;
	protected BgMusicFragmentAdapter mAdapter = null;
	protected Context mContext;
	MediaPlayer mediaPlayer;
	private boolean isMusicPrepared = false;

	protected View view_separate_line;
	/**
	 * Catalog count from the last createStyleTabs call; it sets both tab width and scroll page
	 * size, and stays 0 until catalogs arrive.
	 */
	private int TypeSize = 0;
	private AudioManager mAm;
	protected LinearLayout productions_loading_ll = null;
	protected ImageView sandglassImg = null;

	@Override
	protected void onDestroy() {
		stop();
		// mAm is assigned in onCreate, so it is set by the time the activity is destroyed.
		mAm.abandonAudioFocus(afChangeListener);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		stop();
		super.onPause();
	}

	/**
	 * Sets or clears only the translucent-status bit, leaving the other window flags as they are,
	 * then reapplies the attributes so the window picks up the change.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_photo_show_music);
		mContext = this;
		// Views are looked up before initData, because the handler cases it can trigger use them.
		initView();
		initEvent();
		initData();
		// 获取系统音频管理器
		mAm = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		DIYManager.getInstance().addActivity(this);
	}

	private void initView() {
		view_separate_line = findViewById(R.id.view_separate_line);
		
		ImageButton back = (ImageButton) findViewById(R.id.main_title_user);
		back.setOnClickListener(this);
		
		productions_loading_ll = (LinearLayout) findViewById(R.id.productions_loading_ll);
		sandglassImg = (ImageView) findViewById(R.id.sandglassImg);
		RotateAnimation animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(1000);// 设置动画持续时间
		// An INFINITE repeat count spins the loading image without end, one turn per second around its
		// center, until a handler message clears it.
		animation.setRepeatCount(Animation.INFINITE);
		sandglassImg.setAnimation(animation);
		animation.start();

		mLinearLayoutTabContainer = (LinearLayout) findViewById(R.id.ll_style_tab_container);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_style_tab);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// Keeps three pages on each side of the current one alive, so moving among nearby catalogs
		// does not rebuild their fragments.
		mViewPager.setOffscreenPageLimit(3);

		// 列表内容改变，则更新当前tab的选中状态
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					public void onPageSelected(int position) {
						// A swipe goes through the same highlight and tab scroll as a tab tap.
						setTabSelect(position);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						
					}

				});
		initTheme();
	}

	private void initTheme() {
	}

	private void initEvent() {
		
	}

	protected void initData() {
		// When only-WiFi is enforced without WiFi, no request is made and message 1 with a null
		// obj shows the default failure dialog.
		if (!isOnlyWifi()) { // 非wifi下是否可以下载
			// The catalog id sent to DIYManager depends on the running package name; a package
			// matching none of the three branches requests nothing, so the loading image keeps
			// spinning.
			if("com.fenberen.iting".equals(getPackageName())){
				DIYManager.getInstance().getPhotoShowMusicCatalog(
						mContext, handler, Long.parseLong("90027493"), 100, 1);
			}else if("com.telmerex.imusic.controller".equals(getPackageName())){
				DIYManager.getInstance().getPhotoShowMusicCatalog(
						mContext, handler, Long.parseLong("63936022"), 100, 1);
			}else if("com.fenberen.ishang".equals(getPackageName())){
				DIYManager.getInstance().getPhotoShowMusicCatalog(
						mContext, handler, Long.parseLong("90033813"), 100, 1);
			}
		}else{
			handler.sendEmptyMessage(1);
		}
		
	}
	
	// 请求获得音频焦点
	private boolean requestAudioFocus() {
		// 请求得到音频焦点
		int result = mAm.requestAudioFocus(afChangeListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// 如果音频焦点被获得
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			return true;
		} else {
			return false;
		}

	}
	/**
	 * Created on the main thread, so each case may touch views directly; msg.what selects the
	 * stage: 0 catalog list, 1 failure, 2 song lists.
	 */
	protected Handler handler = new Handler() {



		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				System.out.println("=============11111");
				// Message 0 carries the catalog list; a message with no obj matches neither branch
				// below.
				if(msg.obj instanceof CmdGetCatalogList){
					System.out.println("=======@@@@====");
					mViewPager.setVisibility(View.VISIBLE);
					view_separate_line.setVisibility(View.VISIBLE);
					mHorizontalScrollView.setVisibility(View.VISIBLE);

					CmdGetCatalogList cmd = (CmdGetCatalogList) msg.obj;
					// createStyleTabs sets TypeSize before any tab is built, so each tab's width
					// uses the full count.
					mStyleTabList = createStyleTabs(cmd.response.catalogBeanList);
					if (mStyleTabList != null) {
						for (StyleTabViewHolder holder : mStyleTabList) {
							mLinearLayoutTabContainer.addView(holder.tab_container);
						}
					}
					String catalog = "";
					if(cmd.response.catalogBeanList != null && cmd.response.catalogBeanList.size() >0){
						for (CatalogBean cb : cmd.response.catalogBeanList) {
							// One token per catalog, comma-joined: resids 11 and 12 give
							// "11_5_0_100,12_5_0_100" once the trailing comma is cut below.
							catalog+=cb.resid+"_5_0_100,";
						}
						catalog = catalog.substring(0,catalog.length() - 1);
					}

					// A null or empty catalog list leaves the string empty, so no song request is
					// sent and the loading image keeps spinning.
					if (!"".equals(catalog)) {
						DIYManager.getInstance().getPhotoShowMusic(
								mContext, handler, catalog);
					}
				}else if(msg.obj instanceof CmdGetIshangCatalogList){
					System.out.println("=======$$$====");
					mViewPager.setVisibility(View.VISIBLE);
					view_separate_line.setVisibility(View.VISIBLE);
					mHorizontalScrollView.setVisibility(View.VISIBLE);

					CmdGetIshangCatalogList cmd = (CmdGetIshangCatalogList) msg.obj;
					// Same handling as the branch above, for the other catalog command type.
					mStyleTabList = createStyleTabs(cmd.response.catalogBeanList);
					if (mStyleTabList != null) {
						for (StyleTabViewHolder holder : mStyleTabList) {
							mLinearLayoutTabContainer.addView(holder.tab_container);
						}
					}
					String catalog = "";
					if(cmd.response.catalogBeanList != null && cmd.response.catalogBeanList.size() >0){
						for (CatalogBean cb : cmd.response.catalogBeanList) {
							catalog+=cb.resid+"_5_0_100,";
						}
						catalog = catalog.substring(0,catalog.length() - 1);
					}

					if (!"".equals(catalog)) {
						DIYManager.getInstance().getPhotoShowMusic(
								mContext, handler, catalog);
					}
				}

				break;
			case 1:
				if (mContext != null) {
					// Both listeners given finish the activity, so closing the dialog leaves the
					// screen; a non-null msg.obj replaces the default message text.
					DialogManager
							.showAlertDialog(
									mContext,
									"提示",
									msg.obj == null ? "联网失败，请稍后再试"
											: msg.obj.toString(), "确定",
									new DialogManager.IClickListener() {

										@Override
										public boolean click(Dialog dlg,
												View view) {
											DIYMusicActivity.this.finish();
											return true;
										}
									}, null, new DialogManager.IClickListener() {

										@Override
										public boolean click(Dialog dlg,
												View view) {
											DIYMusicActivity.this.finish();
											return true;
										}
									});
					if (sandglassImg.getAnimation() != null) {
						sandglassImg.clearAnimation();
					}
					productions_loading_ll.setVisibility(View.GONE);
				}
				break;
			case 2:
				if(productions_loading_ll != null){
				   productions_loading_ll.setVisibility(View.GONE);
				}
				if (sandglassImg != null && sandglassImg.getAnimation() != null) {
					sandglassImg.clearAnimation();
				}
				// The loading indicator is hidden even when obj is not a song-list command, in
				// which case the pager gets no adapter.
				if (msg.obj instanceof CmdGetDIYCatalogResList) {
					CmdGetDIYCatalogResList cmd = (CmdGetDIYCatalogResList) msg.obj;
					System.out.println("=============11111size="
							+ cmd.response.catalogResList.size());
					// One fragment per inner song list, in list order, so page i lines up with tab
					// i.
					mAdapter = new BgMusicFragmentAdapter(
							getSupportFragmentManager(),
							cmd.response.catalogResList);
					mViewPager.setAdapter(mAdapter);
					// Highlights the first tab once pages exist; with no tabs the size check makes
					// this do nothing.
					setTabSelect(0);
				}

				break;
		
			default:
				break;
			}
		};
	};
	
	/**
	 * Returns true only when the network-check setting is on and WiFi is not connected; then it
	 * also posts a toast on the main looper, its wording chosen by Build.MANUFACTURER.
	 */
	protected boolean isOnlyWifi() {
		boolean flag = false;
		if (SettingManager.getInstance().getNetworkCheck(this)) {
			if (!NetworkUtil.isWifiConnectivity(this)) {
				flag = true;
				new Handler(getMainLooper()) {
					public void handleMessage(Message msg) {
						if (Build.MANUFACTURER.contains("samsung")) {
							AppUtils.showToast(DIYMusicActivity.this, "仅限WLAN联网");
						} else {
							AppUtils.showToast(DIYMusicActivity.this, "仅限WIFI联网");
						}
					};
				}.sendEmptyMessage(0);
			}
		}
		return flag;
	}
	
	/**
	 * Every kind of focus loss, transient or permanent, pauses an existing player; regaining focus
	 * does not resume it.
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT):
				if (null != mediaPlayer) {
					mediaPlayer.pause();
				}
				break;
			case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK):
				if (null != mediaPlayer) {
					mediaPlayer.pause();
				}
				break;
			case (AudioManager.AUDIOFOCUS_LOSS):
				if (null != mediaPlayer) {
					mediaPlayer.pause();
				}
				break;
			case (AudioManager.AUDIOFOCUS_GAIN):
				// 当其他应用申请焦点之后又释放焦点会触发此回调
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode) {
		// The call key stops playback and is consumed, so it skips the default handling.
		case KeyEvent.KEYCODE_CALL:
			stop();
			consumed = true;
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}

		return consumed;
	}

	/**
	 * 停止播放
	 */
	void stop() {
		// A playing player is stopped before release, an idle one reset first; either way the
		// field is nulled so later calls do nothing, and any exception is printed instead of
		// thrown.
		try {
			if (mediaPlayer != null) {
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer = null;
				} else {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 根据列表创建tab选项卡
	 * 
	 * @param list
	 *            分类列表
	 * @return 返回视图持有器
	 */
	public List<StyleTabViewHolder> createStyleTabs(List<CatalogBean> list) {
		// A null list returns null, which the handler treats as no tabs; an empty list gives
		// TypeSize 0 and an empty holder list.
		if (list == null)
			return null;
		TypeSize = list.size();
		List<StyleTabViewHolder> tabsList = new ArrayList<StyleTabViewHolder>();
		int i = 0;
		for (CatalogBean model : list) {
			tabsList.add(createStyleTab(model, i));
			i++;
		}
		return tabsList;
	}

	/**
	 * 根据数据实体创建一个tab
	 * 
	 * @param model
	 *            数据实体
	 * @return 返回tab的视图持有器
	 */
	public StyleTabViewHolder createStyleTab(CatalogBean model, int position) {
		StyleTabViewHolder viewHolder = new StyleTabViewHolder();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		LinearLayout layout = new LinearLayout(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// Up to four tabs share the screen width; with more, each is a quarter of it and the row
		// scrolls. On a 1080 px screen, 3 catalogs give 360 px tabs and 6 catalogs give 270 px
		// tabs.
		if (TypeSize < 4) {
			layoutParams.width = screenWidth / TypeSize;
		} else {
			layoutParams.width = screenWidth / 4; // 平均分成几等份
		}

		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 10, 10, 0);
		layout.setOnClickListener(this);
		// onClick reads this index tag to move the pager to this tab's page.
		layout.setTag(position); // 设置标签索引，当重载本事件时，获取此可知道点击的内容
		layout.setClickable(true);

		TextView tv = new TextView(this);
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		tv.setText(model.name);
		tv.setGravity(Gravity.CENTER);

		tv.setTextColor(getResources().getColor(R.color.v6_gray_color));
		System.out.println("====@@=="+"@@=="+model.name);
		tv.setTextSize(14);
		tv.setPadding(10, 10, 10, 10);
		// The title is not clickable so taps reach the container, which holds the listener and
		// tag.
		tv.setClickable(false);

		layout.addView(tv);

		viewHolder.tab_container = layout;
		viewHolder.tv_tab_title = tv;

		return viewHolder;
	}

	/**
	 * 设置tab选中
	 * 
	 * @param position
	 *            tab索引
	 */
	protected void setTabSelect(int position) {
		// Out-of-range positions and calls before tabs exist are ignored.
		if (mStyleTabList != null && position < mStyleTabList.size()) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int screenWidth = metric.widthPixels; // 屏幕宽度（像素）
			// Scrolls the tab row in whole screens of four tabs: with 10 tabs, position 5 gives
			// page 1 and scrolls to x = screenWidth, showing tabs 4 to 7. With fewer than four
			// tabs the position is below TypeSize, so the page is 0.
			int scrollPage = position / 4;
			if (TypeSize < 4) {
				scrollPage = position / TypeSize;
			}
			mHorizontalScrollView.smoothScrollTo(scrollPage * screenWidth, 0);

			// Only the previously selected tab is reset; reselecting the same tab keeps its color.
			if (mPreSelectedTab != null
					&& mPreSelectedTab != mStyleTabList.get(position)) {
				// 复位上一次点击view
				mPreSelectedTab.tv_tab_title.setTextColor(getResources()
						.getColor(R.color.v6_gray_color));
			}

			StyleTabViewHolder viewHolder = mStyleTabList.get(position);

			// 设置选中tab的文字颜色
			if("com.fenberen.iting".equals(mContext.getPackageName())){
				if(DIYMainActivity.mTheme == 0){
					viewHolder.tv_tab_title.setTextColor(getResources().getColor(R.color.diy_main_color));
				}else{
					viewHolder.tv_tab_title.setTextColor(getResources().getColor(R.color.diy_main_color));
				}
			}else if("com.fenberen.ishang".equals(mContext.getPackageName())){
				viewHolder.tv_tab_title.setTextColor(getResources().getColor(R.color.ishang_main_color));
			}else{
				viewHolder.tv_tab_title.setTextColor(Color.rgb(25, 191, 153));
			}
			
			mPreSelectedTab = viewHolder;
		}
	}

	@Override
	public void onClick(View v) {
		// The back button closes with a custom exit animation; any other view moves the pager only
		// if it carries an Integer tag, as tab containers do.
		if(v.getId() == R.id.main_title_user){
			finish();
			overridePendingTransition(R.anim.kkmusic_alpha_in, R.anim.kkmusic_slide_below_out);
		}else{
		if (v.getTag() instanceof Integer) {
			int position = (Integer) v.getTag();
			mViewPager.setCurrentItem(position);
		}
		}

	}

	/**
	 * 风格选项卡内部viewpager适配器，便于管理
	 */
	class BgMusicFragmentAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> mFragmentList = new ArrayList<Fragment>();

		/**
		 * This constructor alone leaves the fragment list empty, so such an adapter shows no
		 * pages.
		 */
		public BgMusicFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public BgMusicFragmentAdapter(FragmentManager fm, List<List<MySong>> data) {
			this(fm);
			if (data != null) {
				for (List<MySong> type : data) {
					System.out.println("=============11122size=" + type.size());
					DIYMusicFragment fragment = new DIYMusicFragment();
					Bundle bundle = new Bundle();
					// The song list reaches the fragment through its arguments under "key"; the
					// cast needs the list object to be Serializable.
					bundle.putSerializable("key", (Serializable) type);
					fragment.setArguments(bundle);
					mFragmentList.add(fragment);
				}
			}
		}

		@Override
		public Fragment getItem(int postion) {
			return mFragmentList != null ? mFragmentList.get(postion) : null;
		}

		@Override
		public int getCount() {
			return mFragmentList != null ? mFragmentList.size() : 0;
		}
	}

	/**
	 * 风格tab视图持有器
	 */
	class StyleTabViewHolder {

		public LinearLayout tab_container;
		public TextView tv_tab_title;

	}

	@Override
	public void onBgMusicSelect(MySong music) {
		// A song with both name and url empty cancels the result but leaves the screen open;
		// otherwise id, name and url go back under the MSG_ keys and the screen closes with the
		// back button's animation.
		if (TextUtils.isEmpty(music.song_name)&&TextUtils.isEmpty(music.url)) {
			setResult(RESULT_CANCELED);
		} else {
			Bundle bundle = new Bundle();
			bundle.putLong(MSG_ID, music.song_id);
			bundle.putString(MSG_NAME, music.song_name);
			bundle.putString(MSG_URL, music.url);
			setResult(RESULT_OK,new Intent().putExtras(bundle));
			finish();
			overridePendingTransition(R.anim.kkmusic_alpha_in, R.anim.kkmusic_slide_below_out);
		}

	}

	private String name;
	private String url;
	private String preUrl;
}
