/*
 * Lets the user browse an online catalogue of background tracks by category, preview them, and
 * return the chosen one to the caller. onCreate builds the views, then initData either asks
 * DIYManager to fetch the catalogue or posts failure at once; results come back through the
 * handler as message 0 (success) or 1 (failure). On success, one tab view and one
 * BackgroundMusicFragment are built for each category, and the ViewPager and tabs stay in step
 * through the page listener, onClick and setTabSelect. Selecting a track in a fragment goes
 * through onBgMusicSelect to CallBack, which toggles or restarts the single MediaPlayer streaming
 * that URL under audio focus.
 */
package com.telmerex.imusic.controller.diy;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.controller.diy.utils.SettingManager;
import com.telmerex.net.imusic.CmdCrDiyBackgoundMusicList;
import com.telmerex.net.imusic.element.BackgroundMusic;
import com.telmerex.net.imusic.element.BackgroundMusicAndType;
import com.telmerex.net.util.NetworkUtil;
import com.fenberen.imusicdiy.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BackgoundOnlineActivity extends FragmentActivity implements DIYManager.BackgoundPlayCallBack, View.OnClickListener, BackgroundMusicFragment.OnBgMusicSelectCallBack {
	private HorizontalScrollView mHorizontalScrollView = null;
	private LinearLayout mLinearLayoutTabContainer = null;
	private List<StyleTabViewHolder> mStyleTabList = null;
	
	private ViewPager mViewPager = null;
	private StyleTabViewHolder mPreSelectedTab = null;
	private BgMusicFragmentAdapter mAdapter = null;
	
	/**
	 * Set true only in onPrepared and reset to false before each new play, so CallBack never calls
	 * start() on a player that is still preparing.
	 */
	private boolean isMusicPrepared = false;
	private LinearLayout productions_loading_ll = null;
	private ImageView sandglassImg = null;
	private String url;
	private String name;
	/**
	 * URL last passed to play; CallBack compares the next selection against it to choose between
	 * toggling the current player and starting a new one.
	 */
	private String preUrl;
	private AudioManager mAm;
	private RelativeLayout title_ll;
	private ImageView back_icon;
	private TextView text_completed;
	private View view_separate_line;
	private Context mContext;
	/**
	 * Set to this in onCreate; onBgMusicSelect routes every selection through it.
	 */
	private DIYManager.BackgoundPlayCallBack callBack;
	/**
	 * Keys for the chosen track's URL and name in the result bundle built by the completed button.
	 */
	protected final static String MSG_URL="MSG_URL";
	protected final static String MSG_NAME="MSG_NAME";
	@Override
	protected void onDestroy() {
		// The player is released before focus is given up, so nothing keeps playing once the focus
		// listener is dropped.
		stop();
		mAm.abandonAudioFocus(afChangeListener);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Playback does not survive leaving the screen; because stop() nulls the player,
		// reselecting the same track afterwards goes through CallBack's restart branch.
		stop();
		super.onPause();
	}
	
	//透明底
	@TargetApi(19)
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
	public void CallBack(String name, String url) {
		requestAudioFocus();
		// Example: tapping one track three times plays it, pauses it, then resumes it. A tap while
		// it is still preparing does nothing, because isPlaying and isMusicPrepared are both
		// false.
		if(preUrl != null && url != null && url.equals(preUrl)){//判断前后两次播放是否是同一首，是同一首则执行开始或暂停，否则重新播放
			if(mediaPlayer != null){
				if(mediaPlayer.isPlaying()){//正在播放中
					mediaPlayer.pause();
				}else{
					if(isMusicPrepared){//曲目已经加载完毕，直接播放
						mediaPlayer.start();
					}
				}
			}else{//当前播放器为空，则重新播放曲目
				// Same URL as before, but stop() has already released the player (after onPause,
				// say), so the track is loaded again from the start.
				isMusicPrepared = false;
				play(url);
				this.name = name;
				this.url = url;
				preUrl = url;
			}
		}else{
			isMusicPrepared = false;
			play(url);
			this.name = name;
			this.url = url;
			preUrl = url;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_fragment_background_song);
		mContext = this;
		callBack = this;
		initView();
		initEvent();
		initData();
		// mAm is first read by requestAudioFocus when a track is selected, which can only happen
		// after this assignment.
		mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		DIYManager.getInstance().addActivity(this);
	}
	
	private void initView() {
		TextView title = (TextView) this.findViewById(R.id.textview_diy_titlebar_title);
		title.setText("背景音乐");
		text_completed = (TextView) findViewById(R.id.textview_diy_titlebar_completed);
		text_completed.setText("完成");
		view_separate_line = findViewById(R.id.view_separate_line);
		title_ll = (RelativeLayout) findViewById(R.id.title_ll);
		back_icon = (ImageView) findViewById(R.id.imageview_diy_titlebar_back);
		
		productions_loading_ll = (LinearLayout) this.findViewById(R.id.productions_loading_ll);
        sandglassImg = (ImageView) this.findViewById(R.id.sandglassImg);
    	// Spins the sandglass about its own centre, one turn per second, until the handler clears
    	// it on success or failure.
    	RotateAnimation animation = new RotateAnimation(0f, 360f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 绕自身中心旋转一周
		animation.setDuration(1000);// 动画运行的时间
		animation.setRepeatCount(Animation.INFINITE);// 无限重复

    	sandglassImg.setAnimation(animation);//给这个imageview设置动画效果
		animation.start();// 开始动画效果
		
		
		mLinearLayoutTabContainer = (LinearLayout) this.findViewById(R.id.ll_style_tab_container);
		mHorizontalScrollView = (HorizontalScrollView) this.findViewById(R.id.hsv_style_tab);
		mViewPager = (ViewPager) this.findViewById(R.id.viewpager);	
		// Swiping to a page highlights the matching tab, because page i and tab i come from the
		// same category entry.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTabSelect(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
	
		
		initTheme();
		
	}	
	
	private void initTheme() {
		// Theme 0 gives a red title bar; any other value gives a green one.
		if (DIYMainActivity.mTheme == 0) {
			title_ll.setBackgroundResource(R.color.iting_v2_red_bg);
			back_icon.setBackgroundResource(R.drawable.tilte_menu_drawable);
			text_completed.setBackgroundResource(R.color.iting_v2_red_bg);
		} else {
			title_ll.setBackgroundResource(R.color.diy_title_green_color);
			back_icon.setBackgroundResource(R.drawable.diy_titlebar_selector);
			text_completed.setBackgroundResource(R.color.diy_title_green_color);
		}
	}

	private void initEvent() {
		back_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		text_completed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no track ever selected, both fields are still null and the caller gets
				// RESULT_CANCELED.
				if (url == null && name == null) {
					setResult(RESULT_CANCELED);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString(MSG_NAME, name);
					bundle.putString(MSG_URL, url);
					setResult(RESULT_OK, new Intent().putExtras(bundle));
				}
				// The preview is stopped before finishing so it does not keep playing after the
				// result is returned.
				stop();
				finish();
			}
		});
	}
	
	private void initData() {
		// With wifi-only set and no wifi, no request is made and the failure dialog is shown.
		if (!isOnlyWifi()) {
			DIYManager.getInstance().getBackgoundMusicAndType(mContext, handler);
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Message 0 carries the fetched catalogue in obj. Message 1 is failure, with obj as optional
	 * error text; initData's wifi-only path sends it with obj null, so the default network message
	 * is shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 获取数据成功
				// Any other obj type is ignored, and the loading spinner stays visible.
				if (msg.obj instanceof CmdCrDiyBackgoundMusicList) {
					mViewPager.setVisibility(View.VISIBLE);
					view_separate_line.setVisibility(View.VISIBLE);
					mHorizontalScrollView.setVisibility(View.VISIBLE);
					if (sandglassImg != null && sandglassImg.getAnimation() != null) {
						sandglassImg.clearAnimation();
					}
					if (productions_loading_ll != null) {
						productions_loading_ll.setVisibility(View.GONE);
					}
					CmdCrDiyBackgoundMusicList cmd = (CmdCrDiyBackgoundMusicList) msg.obj;
					// Tabs are built in list order with their index as tag, which keeps tab i tied
					// to adapter page i.
					mStyleTabList = createStyleTabs(cmd.response.backgroundMusicAndTypes);
					if (mStyleTabList != null) {
						for (StyleTabViewHolder holder : mStyleTabList) {
							mLinearLayoutTabContainer.addView(holder.tab_container);
						}
					}
					mAdapter = new BgMusicFragmentAdapter(getSupportFragmentManager(), cmd.response.backgroundMusicAndTypes);
					mViewPager.setAdapter(mAdapter);
					// Highlights the first tab; mPreSelectedTab is still null at this point, so no
					// earlier tab is reset.
					setTabSelect(0);
				}
				break;
			case 1:// 获取数据失败
				if (mContext != null) {
					DialogManager.showAlertDialog(mContext, "提示", 
							msg.obj == null ? "联网失败，请稍后再试" : msg.obj.toString(), 
							"确定", new DialogManager.IClickListener() {
								
								@Override
								public boolean click(Dialog dlg, View view) {
									// Confirming the dialog closes the activity, because it has
									// nothing to show without the catalogue.
									finish();
									return true;
								}
							}, null, null);
					if (sandglassImg.getAnimation() != null) {
						sandglassImg.clearAnimation();
					}
					productions_loading_ll.setVisibility(View.GONE);
				}
				break;
			}
		};
	};
	
	/**
	 * Every kind of focus loss only pauses the player. Regaining focus does nothing, so playback
	 * never resumes by itself.
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
				if (mediaPlayer != null) {
					mediaPlayer.pause();
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				// 音频焦点的丢失 暂停播放。
				if (mediaPlayer != null) {
					mediaPlayer.pause();
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				if (mediaPlayer != null) {
					mediaPlayer.pause();
				}
			}
		}
	};
	
	/**
	 * 请求音频焦点
	 * 
	 * @return true：获得焦点，false：没获得焦点
	 */
	private boolean requestAudioFocus() {
		// Asks for long-term focus on the music stream; the listener above handles later losses.
		int result = mAm.requestAudioFocus(afChangeListener,
				// 默认音频类型
				AudioManager.STREAM_MUSIC,
				// 请求长时间获得焦点。
				AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			return true;
		}
		return false;
	}
	
	private boolean isOnlyWifi() {
		// Returns true, and shows a toast, only when the wifi-only setting is on and wifi is not
		// connected. The toast is posted through a Handler on the main looper, and its wording
		// depends on the device manufacturer.
		if (SettingManager.getInstance().getNetworkCheck(this) && !NetworkUtil.isWifiConnectivity(this)) {
			new Handler(getMainLooper()) {
				@Override
				public void handleMessage(android.os.Message msg) {
					if (android.os.Build.MANUFACTURER.contains("samsung")) {
						AppUtils.showToast(BackgoundOnlineActivity.this, "仅限WLAN联网");
					} else {
						AppUtils.showToast(BackgoundOnlineActivity.this, "仅限WIFI联网");
					}
				}
			}.sendEmptyMessage(0);
			
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The call key stops the preview and is consumed; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_CALL) {
			stop();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
    MediaPlayer mediaPlayer;
    void play(String url) {
    	// Stopping first means at most one MediaPlayer exists at any time.
    	stop();
    	if (url != null) {
    		// Under wifi-only without wifi nothing plays, but CallBack still records name, url and
    		// preUrl, so the completed button returns this track.
    		if(isOnlyWifi()) {
    			return;
    		}
            mediaPlayer = new MediaPlayer();
            try {
            	requestAudioFocus();
            	System.out.println("diyurl:" + url);
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Playback starts as soon as buffering finishes; the flag then lets
						// CallBack resume after a pause.
						mp.start();
						isMusicPrepared = true;
					}
		        });
                
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Focus is given up when the track ends, but the player is kept, so the
						// next tap on the same track goes through CallBack's toggle branch.
						mAm.abandonAudioFocus(afChangeListener);
					}
				});
                
            } catch (IllegalArgumentException e) {
                mediaPlayer.release();
                mediaPlayer = null;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                mediaPlayer.release();
                mediaPlayer = null;
                e.printStackTrace();
            } catch (IOException e) {
                // Every failure path releases the player and clears the field.
                mediaPlayer.release();
                mediaPlayer = null;
                e.printStackTrace();
            }
    	}
    }
    
    void stop() {
        try {
            if (mediaPlayer != null) {
            	// A player that is not playing (preparing, paused or finished) is reset before
            	// release; a playing one is stopped first. Either way the field ends up null.
            	if(!mediaPlayer.isPlaying()){
            		mediaPlayer.reset();
                    mediaPlayer.release();  
                    mediaPlayer = null;  
            	}else{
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
	 *  创建标签集合
	 * @param list
	 * @return
	 */
	public List<StyleTabViewHolder> createStyleTabs(List<BackgroundMusicAndType> list) {
		// A null category list yields null, and the handler then adds no tabs.
		if (list == null) {
			return null;
		}
		List<StyleTabViewHolder> tabsList = new ArrayList<StyleTabViewHolder>();
		int i = 0;
		for (BackgroundMusicAndType model : list) {
			tabsList.add(createStyleTab(model, i));
			i++;
		}
		return tabsList;
	}
	
	/**
	 * 创建单个标签
	 * @return
	 */
	public StyleTabViewHolder createStyleTab(BackgroundMusicAndType model, int position) {
		StyleTabViewHolder viewHolder = new StyleTabViewHolder();
		
		//获取屏幕宽度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenWidth = metric.widthPixels;
		
        LinearLayout layout = new LinearLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each tab is a quarter of the screen wide, so four tabs fill one screen width;
        // setTabSelect's position / 4 paging depends on this.
        layoutParams.width = screenWidth / 4;
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10, 10, 10, 0);
        layout.setOnClickListener(this);
        // The index stored here is read back in onClick to switch the ViewPager to that page.
        layout.setTag(position);
        layout.setClickable(true);
        
        // 分类名称
        TextView tv = new TextView(this);
        // Zero height with weight 1 lets the title fill whatever height the 5 px underline leaves.
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        tv.setText(model.bgMusicTypeName);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getResources().getColor(R.color.v6_gray_color));
        tv.setTextSize(14);// sp
        tv.setPadding(10, 10, 10, 10);
        tv.setClickable(false);
        layout.addView(tv);

        // 添加底部下划线
        View underLineView = new View(this);
        ViewGroup.LayoutParams underLineViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5);
        underLineView.setLayoutParams(underLineViewParams);
        // The underline colour is picked by package name; setTabSelect later changes it only for
        // the iting package.
        if ("com.fenberen.iting".equals(mContext.getPackageName())) {
            underLineView.setBackgroundColor(Color.parseColor("#ff4501"));
        } else if ("com.fenberen.ishang".equals(mContext.getPackageName())) {
            underLineView.setBackgroundColor(Color.parseColor("#ffac00"));
        } else {
            underLineView.setBackgroundColor(Color.rgb(25, 191, 153));
        }
        // Hidden, but still taking up space, until setTabSelect shows it for the selected tab.
        underLineView.setVisibility(View.INVISIBLE);
        layout.addView(underLineView);

        viewHolder.tab_container = layout;
        viewHolder.tv_tab_title = tv;
        viewHolder.v_tab_underLine = underLineView;
        return viewHolder;
    }

    /**
     * Holds the three views of one tab so setTabSelect can recolour the title and show or hide the
     * underline.
     */
    class StyleTabViewHolder {
        public LinearLayout tab_container;
        public TextView tv_tab_title;
        public View v_tab_underLine;
    }
	
	protected void setTabSelect(int position) {
		if (mStyleTabList != null && position < mStyleTabList.size()) {
			
			//获取屏幕宽度
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int screenWidth = metric.widthPixels;
			// Example: position 5 gives page 1, which scrolls by screenWidth pixels to show tabs 4
			// to 7, each a quarter of the screen wide.
			int page = position / 4;
			mHorizontalScrollView.smoothScrollTo(page * screenWidth, 0);

			if (mPreSelectedTab != null) {
				// Reselecting the current tab skips the reset, so it is not greyed out and then
				// highlighted again.
				if (mPreSelectedTab != mStyleTabList.get(position)) {
					// 去掉前一个选中的，恢复为灰色
					mPreSelectedTab.tv_tab_title.setTextColor(getResources().getColor(R.color.v6_gray_color));
					mPreSelectedTab.v_tab_underLine.setVisibility(View.INVISIBLE);
				}
			}
			StyleTabViewHolder viewHolder = mStyleTabList.get(position);
			// Both theme branches use the same colour for the iting package. The ishang and
			// default branches change only the text colour, so the underline keeps the colour set
			// in createStyleTab.
			if ("com.fenberen.iting".equals(mContext.getPackageName())) {
				if (DIYMainActivity.mTheme == 0) {
					viewHolder.tv_tab_title.setTextColor(getResources().getColor(R.color.diy_main_color));
					viewHolder.v_tab_underLine.setBackgroundColor(getResources().getColor(R.color.diy_main_color));
				} else {
					viewHolder.tv_tab_title.setTextColor(getResources().getColor(R.color.diy_main_color));
					viewHolder.v_tab_underLine.setBackgroundColor(getResources().getColor(R.color.diy_main_color));
				}
			} else if ("com.fenberen.ishang".equals(mContext.getPackageName())) {
				viewHolder.tv_tab_title.setTextColor(Color.parseColor("#ffac00"));
			} else {
				viewHolder.tv_tab_title.setTextColor(Color.rgb(25, 191, 153));
			}

			viewHolder.v_tab_underLine.setVisibility(View.VISIBLE);
			mPreSelectedTab = viewHolder;
		}
	}

	
	@Override
	public void onClick(View v) {
		// Only tab layouts carry Integer tags. Changing the page fires the page listener, which
		// then calls setTabSelect.
		if (v.getTag() instanceof Integer) {
			int position = (Integer) v.getTag();
			mViewPager.setCurrentItem(position);
		}
	}

	@Override
	public void onBgMusicSelect(BackgroundMusic music) {
		//通知activity
		callBack.CallBack(music.bgMusicName, music.bgMusicUrl);
		
		//通知同一页面上所有fragment改变背景样式
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			((BackgroundMusicFragment) mAdapter.getItem(i)).setPlayingMusic(music);
		}
		
		// Broadcasts the "LocalChange" action after each selection.
		Intent i = new Intent();
        i.setAction("LocalChange");
        mContext.sendBroadcast(i);
	}
	
	/**
	 * ViewPager适配器
	 * 
	 */
	class BgMusicFragmentAdapter extends FragmentStatePagerAdapter {

		/**
		 * One fragment per category is created up front, each given that category's
		 * backgroundMusics under the argument "key".
		 */
		private List<Fragment> mFragmentList = new ArrayList<Fragment>();
		
		public BgMusicFragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public BgMusicFragmentAdapter(FragmentManager fm, List<BackgroundMusicAndType> data) {
			this(fm);
			if (data != null) {
				for (BackgroundMusicAndType type : data) {
					BackgroundMusicFragment fragment = new BackgroundMusicFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("key", (Serializable)type.backgroundMusics);
					fragment.setArguments(bundle);
					mFragmentList.add(fragment);
				}
			}
		}

		@Override
		public Fragment getItem(int i) {
			// With a non-null list, an index outside 0..getCount()-1 throws from List.get.
			return mFragmentList != null ? mFragmentList.get(i) : null;
		}

		@Override
		public int getCount() {
			return mFragmentList != null ? mFragmentList.size() : 0;
		}
		
	}

	

}
