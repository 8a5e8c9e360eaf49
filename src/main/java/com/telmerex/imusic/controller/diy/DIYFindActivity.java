/*
 * Shows a paged list of user-made ringtone products loaded from the network, plays each one's
 * audio in place, and opens comment, like, set-ringtone, creator-profile and creation screens.
 * onResume clears productList, re-adds the loading footer, resets to page 1 and calls getData;
 * scrolling the footer into view while idle requests the next page, and networkEnd appends the
 * rows to productList, which the adapter reads directly. Playback goes through the single
 * mediaPlayer field: play() replaces any earlier player, and stop() releases it and clears every
 * product's isPlaying and isLoading flags. Pausing, destroying, reaching the end of a track and
 * losing audio focus all lead to stop().
 */
package com.telmerex.imusic.controller.diy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.crdiy_0.util.BitmapUtil;
import com.telmerex.imusic.controller.diy.record.DiyCompletedActivity;
import com.telmerex.imusic.controller.diy.record.ProgressActivity;
import com.telmerex.imusic.controller.diy.tools.CircleImageView;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.QLAsyncImage;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyGetFinds;
import com.telmerex.net.imusic.element.DiyProduct;
import com.fenberen.imusicdiy.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DIYFindActivity extends ProgressActivity{
	private ListView diy_listview;
	private DiyFindAdapter findAdapter;
	private AudioManager mAm;
	private View loadMoreView;
	private List<DiyProduct> productList;
	private TextView diyCreate;
	/**
	 * Set in onScroll to the adapter position of the last visible row, counting the footer, so it
	 * equals getCount() exactly when the footer is on screen.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引   
	/**
	 * Page number for the next request: reset to 1 in onResume and incremented before each
	 * load-more call.
	 */
	private int index = 1;
	/**
	 * Blocks a second page request while one is pending; both network callbacks clear it.
	 */
	private boolean isLoading = false;
	private ImageView backBtn;
	private View playLayout;
	private ImageView playImg;
	private TextView title;
	/**
	 * At most one player exists; the field is null whenever nothing is preparing or playing.
	 */
	MediaPlayer mediaPlayer;
	
	/**
	 * Asks for permanent focus on the music stream with afChangeListener, so later focus changes
	 * reach stop().
	 */
	private boolean requestAudioFocus(){
		int result = mAm.requestAudioFocus(afChangeListener,
		                // Use the music stream.
		                AudioManager.STREAM_MUSIC,
		                // Request permanent focus.
		                AudioManager.AUDIOFOCUS_GAIN);
		
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.diy_find_activity);
    	// Only wires the views; the first data request is left to onResume, which also runs after
    	// onCreate.
    	initView();
    }
    
    private void initView(){
    	((TextView) findViewById(R.id.title)).setText("发现");
    	diyCreate = (TextView) findViewById(R.id.diy_finish);
    	diyCreate.setVisibility(View.VISIBLE);
    	diyCreate.setText("创作");
    	backBtn =(ImageView) findViewById(R.id.diy_back);
    	findAdapter = new DiyFindAdapter();
    	diy_listview = (ListView) findViewById(R.id.diy_listview);
    	diy_listview.setSelector(android.R.color.transparent);
    	productList = new ArrayList<DiyProduct>();
    	backBtn.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				DIYFindActivity.this.finish();
			}
		});
    	diyCreate.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				stop();
				startActivity(new Intent(DIYFindActivity.this, CuttingActivity.class));
				
			}
		});
    	//初始化加载中视图
    	loadMoreView = LayoutInflater.from(this).inflate(R.layout.app_loading_more, null, false);
    	loadMoreView.setOnClickListener(null);
    	
    	diy_listview.setOnScrollListener(new AbsListView.OnScrollListener() {  
    		private int visibleItemCount;  
    		@Override
			public void onScroll(AbsListView view, int firstVisibleItem,  
					int visibleItemCount, int totalItemCount) {  
    			this.visibleItemCount=visibleItemCount;  
    			// Example: firstVisibleItem 5 with 6 visible rows gives visibleLastIndex 10.
    			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;  
    		}  
    		@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {  
    			//如果拉到最后，开始载入新的数据
    			if(!isLoading){
    				// getCount() excludes the footer, so the footer sits at position getCount().
    				// With 10 products the footer is position 10, and visibleLastIndex == 10
    				// triggers the next page.
    				int lastIndex = findAdapter.getCount(); 
    				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) { 
    						isLoading=true;
    						// The page is advanced before the request; on failure it stays
    						// advanced, but the footer is removed, so no further load runs until
    						// onResume resets it.
    						index++;
    						getData(index);
    				}  
    			}
    		}  
    	});
    	mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	
    }
    
    /**
     * Requests one page of at most 10 rows; the callbacks run through the QuietHandler bound to
     * this activity.
     */
    private void getData(int page){
    	CmdCrDiyGetFinds find = new CmdCrDiyGetFinds();
    	find.request.pageNum = page;
    	find.request.maxRows = 10;
		NetworkManager.getInstance().connector(this, find, new QuietHandler(this) {
			@Override
			protected void networkEnd(Object cmdObj) {
				isLoading=false;
				if(cmdObj instanceof CmdCrDiyGetFinds){
					CmdCrDiyGetFinds cmd = (CmdCrDiyGetFinds)cmdObj;
					productList.addAll(cmd.response.list);
					// The same productList instance is passed every time, so the adapter and the
					// activity share one list.
					findAdapter.setData(productList);
					findAdapter.notifyDataSetChanged();
					// Once the loaded count reaches the server's totalRows, the footer is dropped.
					// For example, with totalRows 23, page 3 brings the size to 23. After that,
					// visibleLastIndex can never equal getCount(), so the scroll listener stops
					// asking for pages.
					if(productList.size()>=cmd.response.totalRows){
						diy_listview.removeFooterView(loadMoreView);
					}
				}
			}

			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				isLoading=false;
				AppUtils.showToast(DIYFindActivity.this, "数据加载失败！");
				// Removing the footer on error also stops load-more until onResume adds it back.
				diy_listview.removeFooterView(loadMoreView);
			}
		});
    }
    
    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    class Holder{
		TextView userName;
		TextView songName;
		TextView goodCount;
		TextView ringCount;
		TextView messageCount;
		TextView time;
		ImageView diy_play;
		CircleImageView userImg;
		View layout_message;
		View layout_cr;
		View layout_good;
		View layout_user;
		View layout;
		ProgressBar pb;
	}
    
    /**
     * Fills the holder from a freshly inflated diy_find_list_item row; ids must match that layout.
     */
    void getHolder(View cView, Holder holder){
    	holder.userName = (TextView) cView.findViewById(R.id.user_name);
		holder.songName = (TextView) cView.findViewById(R.id.songName);
		holder.goodCount = (TextView) cView.findViewById(R.id.goodCount);
		holder.ringCount = (TextView) cView.findViewById(R.id.set_cr);
		holder.messageCount = (TextView) cView.findViewById(R.id.message);
		holder.time = (TextView) cView.findViewById(R.id.time);
		holder.diy_play = (ImageView) cView.findViewById(R.id.diy_play);
		holder.userImg = (CircleImageView) cView.findViewById(R.id.user_img);
		holder.layout_message = cView.findViewById(R.id.layout_message);
		holder.layout_cr = cView.findViewById(R.id.layout_cr);
		holder.layout_good = cView.findViewById(R.id.layout_good);
		holder.layout_user = cView.findViewById(R.id.layout_user);
		holder.layout = cView.findViewById(R.id.layout);
		holder.pb = (ProgressBar) cView.findViewById(R.id.progressbar);
    }
    
    /**
     * Binds productList rows; every listener is recreated on each bind and captures that
     * position's product.
     */
    class DiyFindAdapter extends BaseAdapter{

		List<DiyProduct> diyList;
		LayoutInflater inflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		private QLAsyncImage asyncImage= new QLAsyncImage(DIYFindActivity.this);
    	/**
    	 * The default avatar is decoded once per adapter and scaled to a 40dp square; it shows
    	 * until a user's own image arrives.
    	 */
    	private Bitmap bm = BitmapUtil.zoomImg(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.diy_default_photo_icon)), BitmapUtil.dip2px(DIYFindActivity.this, 40f), BitmapUtil.dip2px(DIYFindActivity.this, 40f));
    	protected static final String EXTRA_USERID = "USERID"; 
    	public DiyFindAdapter(){
    		
    	}
    	
    	public void setData(List<DiyProduct> list){
    		diyList = list;
    	}
    	
		@Override
		public int getCount() {
			// Reports 0 before the first setData, so the footer is position 0 then.
			return diyList==null?0:diyList.size();
		}

		@Override
		public Object getItem(int position) {
			return diyList==null?null:diyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DiyProduct product = diyList.get(position);
			Holder holder = null;
			if(convertView==null){
				convertView = inflate.inflate(R.layout.diy_find_list_item, parent, false);
				holder = new Holder();
				getHolder(convertView, holder);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			
			//设置值
			holder.userName.setText(product.userName);
			
			// Removes every ".mp3" occurrence from the name, not only a trailing one.
			holder.songName.setText(product.diyName.replace(".mp3", ""));
			holder.messageCount.setText(" "+product.comments+" ");
			holder.goodCount.setText(" "+product.zans+" ");
			holder.ringCount.setText(" "+product.crs+" ");
			// Keeps the text after the first '-' and before the last ':'. A value shaped
			// yyyy-MM-dd HH:mm:ss becomes MM-dd HH:mm; null shows empty text.
			holder.time.setText(product.date!=null?product.date.substring(product.date.indexOf("-")+1, product.date.lastIndexOf(":")):"");
			// The icon follows the product's flags, not the player, and its color follows
			// DIYMainActivity.mTheme: 0 picks red, any other value picks green.
			if(product.isPlaying){
				if(DIYMainActivity.mTheme == 0){
					holder.diy_play.setBackgroundResource(R.drawable.diy_stop_red);
				}else{
					holder.diy_play.setBackgroundResource(R.drawable.diy_stop_green);
				}
			}else{
				if(DIYMainActivity.mTheme == 0){
					holder.diy_play.setBackgroundResource(R.drawable.diy_play_red);
				}else{
					holder.diy_play.setBackgroundResource(R.drawable.diy_play_green);
				}
			}
			// While a track is preparing, the spinner replaces the play button.
			if(product.isLoading){
				holder.pb.setVisibility(View.VISIBLE);
				holder.diy_play.setVisibility(View.GONE);
			}else{
				holder.pb.setVisibility(View.GONE);
				holder.diy_play.setVisibility(View.VISIBLE);
			}
			
			if(product.isGoodSuccess){
				Drawable drawable = getResources().getDrawable( R.drawable.diy_good_suc);
				drawable.setBounds( 0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.goodCount.setCompoundDrawables( drawable, null, null, null);
				holder.goodCount.setTextColor(Color.RED);
			}else{
				Drawable drawable = getResources().getDrawable( R.drawable.diy_good);
				drawable.setBounds( 0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.goodCount.setCompoundDrawables( drawable, null, null, null);
				holder.goodCount.setTextColor(Color.parseColor("#DDFDFD"));
			}
			
			final ImageView icon=holder.userImg;
			// The default is set first so a recycled row never keeps the previous user's avatar
			// while the new one loads.
			icon.setImageBitmap(bm);
			//加载用户头像
			if(product.userImg!=null){
				// A non-null return is applied at once; otherwise the callback applies the bitmap
				// when it arrives. Both paths scale it to 40dp.
				Bitmap cachedBitmap = asyncImage.loadImage(product.userImg, icon, new QLAsyncImage.ImageCallback(){
    				@Override
    				public void imageLoaded(Bitmap bitmap, String imageUrl) {
    					if (bitmap != null) {
    						icon.setImageBitmap(BitmapUtil.zoomImg(bitmap, BitmapUtil.dip2px(DIYFindActivity.this, 40f), BitmapUtil.dip2px(DIYFindActivity.this, 40f)));
    					}
    				}
    			});
				
				if(cachedBitmap!=null){
					icon.setImageBitmap(BitmapUtil.zoomImg(cachedBitmap, BitmapUtil.dip2px(DIYFindActivity.this, 40f), BitmapUtil.dip2px(DIYFindActivity.this, 40f)));
				}
			}
			
			final Holder holder1 = holder;
			//播放
			holder.diy_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the product that is currently playing stops it. Any other tap, or a
					// tap with no player, starts this product and replaces whatever was playing.
					if(mediaPlayer!=null){
						//判断当前是否在播放资源
						if(mediaPlayer.isPlaying() && product.isPlaying){
							holder1.diy_play.setBackgroundResource(R.drawable.diy_play_green);
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
							
							//停止播放时，设置播放状态为停止
							product.isPlaying = false;
							product.isLoading = false;
							holder1.pb.setVisibility(View.GONE);
							holder1.diy_play.setVisibility(View.VISIBLE);
						}else{
							holder1.diy_play.setVisibility(View.GONE);
							holder1.diy_play.setBackgroundResource(R.drawable.diy_play_stop);
							play(product.diyUrl,holder1,product);
							// Flags on every other product are cleared, so after the rebind only
							// the tapped row shows the loading or stop state.
							for(DiyProduct p:diyList){
								p.isPlaying = false;
								p.isLoading = false;
							}
							//设置播状态为播放中
							product.isPlaying = true;
							product.isLoading = true;
							holder1.pb.setVisibility(View.VISIBLE);
														
						}
					}else{
						holder1.diy_play.setVisibility(View.GONE);
						holder1.diy_play.setBackgroundResource(R.drawable.diy_play_stop);
						play(product.diyUrl,holder1,product);
						for(DiyProduct p:diyList){
							p.isPlaying = false;
							p.isLoading = false;
						}
						//设置播状态为播放中
						product.isPlaying = true;
						product.isLoading = true;
						holder1.pb.setVisibility(View.VISIBLE);
					}
					// Rebinds all visible rows so their icons and spinners match the updated
					// flags.
					findAdapter.notifyDataSetChanged();
				}
			});
			
			//播放
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the row body acts as a tap on its play button.
					holder1.diy_play.performClick();
				}
			});
			
			//查看用户自己的D-i-Y详情
			holder.layout_user.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DIYFindActivity.this, DiyMyActivity.class);
					intent.putExtra(EXTRA_USERID, product.userId);
					DIYFindActivity.this.startActivity(intent);
				}
			});
			
			//评论
			holder.layout_message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A non-positive diyId marks a product that has no comment thread.
					if(product.diyId<=0){
						AppUtils.showToast(DIYFindActivity.this, "此资源不支持评论");
					}else{
						Intent intent=new Intent(DIYFindActivity.this,DIYComment.class);
						intent.putExtra("resId",product.diyId);
						intent.putExtra("resName",product.diyName);
						intent.putExtra("resType",2014);
						startActivity(intent);
					}
				}
			});
			//设铃声
			holder.layout_cr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(DIYFindActivity.this,DiyCompletedActivity.class);
					// Numeric ids are passed as strings, along with the playable URL, under both
					// filePath and diyUrl.
					intent.putExtra("fileType", String.valueOf(product.diyType));
					intent.putExtra("isWorks", false);
					intent.putExtra("diyId", String.valueOf(product.diyId));
					intent.putExtra("filePath", product.diyUrl);
					intent.putExtra("diyName", product.diyName);
					intent.putExtra("userId", String.valueOf(product.userId));
					intent.putExtra("userName", product.userName);
					intent.putExtra("diyUrl", product.diyUrl);
					startActivity(intent);
				}
			});
			//点赞
			holder.layout_good.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//点赞操作
					DIYManager.getInstance().CrDiySendZans(DIYFindActivity.this, product.diyId, new Handler(){
						@Override
						public void handleMessage(Message msg) {
							switch(msg.what){
							case 0:
								if(msg.obj!=null){
									product.zans = (Integer)msg.obj;
									product.isGoodSuccess = true;
									if(mediaPlayer!=null && mediaPlayer.isPlaying()){
										product.isLoading = false;
									}
									findAdapter.notifyDataSetChanged();
									AppUtils.showToast(DIYFindActivity.this, "点赞 +1");
								}
								break;
							case 1:
								AppUtils.showToast(DIYFindActivity.this, msg.obj!=null?msg.obj.toString():"点赞失败！请稍后再试");
								break;
							}
						}
					});
				}
			});
			
		return convertView;
		}
    }
    
	@Override
	protected void onResume() {
		// Clearing here makes each return to the screen reload from page 1 instead of appending
		// duplicates.
		if(productList!=null){
			productList.clear();
		}
		// Puts the footer back if an earlier full load or error removed it.
		if(diy_listview.getFooterViewsCount()==0){
			diy_listview.addFooterView(loadMoreView);
		}
		// The footer is added before setAdapter, which older Android versions require for footers.
		diy_listview.setAdapter(findAdapter);
		index = 1;
		getData(index);
		super.onResume();
	}    
	
	@Override
	protected void onPause() {
		// Leaving the screen stops audio and gives up focus so playback doesn't continue in the
		// background.
		stop();
		mAm.abandonAudioFocus(afChangeListener);
		super.onPause(); 
	}

	@Override
	protected void onDestroy() {
		stop();
		mAm.abandonAudioFocus(afChangeListener);
		super.onDestroy();
	}
	
	/**
	 * Releases any earlier player, requests focus, then prepares the URL asynchronously.
	 * onPrepared starts playback and swaps the spinner for the stop button in the captured holder.
	 * When the track completes, stop() runs.
	 */
	void play(String url, final Holder holder,final DiyProduct product) {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		requestAudioFocus();
		mediaPlayer = new MediaPlayer();
		try {
			System.out.println("diyurl:"+url);
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					holder.diy_play.setVisibility(View.VISIBLE);
					holder.pb.setVisibility(View.GONE);
					product.isLoading = false;
					product.isPlaying = true;
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
						stop();
						mAm.abandonAudioFocus(afChangeListener);
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// The player is released and cleared so stop() and the play button's null checks treat
			// nothing as playing.
			mediaPlayer.release();
			mediaPlayer = null;
			e.printStackTrace();
		}
	}
	
	/**
	 * Works when no player exists. It always resets every product's flags and rebinds, so every
	 * row shows the play icon afterwards.
	 */
	void stop() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(productList!=null && findAdapter!=null){
			for(DiyProduct p : productList){
				p.isPlaying=false;
				p.isLoading=false;
			}
			findAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * A transient loss, including a duckable one, only stops playback; a permanent loss also
	 * abandons focus. Regaining focus does nothing, so playback does not resume by itself.
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener(){
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT 
	                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
				stop();
	        }else if (focusChange ==AudioManager.AUDIOFOCUS_GAIN) {
	        } else if (focusChange ==AudioManager.AUDIOFOCUS_LOSS) {
	        	mAm.abandonAudioFocus(afChangeListener);
	            stop();
	        }
		}
	};
	
}
