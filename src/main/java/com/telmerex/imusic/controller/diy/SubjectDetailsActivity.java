/*
 * Shows one subject's song list and lets the user preview each song, set it up as a colour ring,
 * or download it as a ringtone or alarm. onCreate reads the subject id, title, description and
 * cover URL from the intent, builds the header and calls getData, whose network callback fills the
 * shared diyList that the inner adapter draws; pull-to-refresh goes back to page 1 and load-more
 * moves currentPage forward. Tapping a row or its play button releases any current player and
 * starts a new MediaPlayer through play(), and crHander then polls progress once a second while
 * isValid holds. stop() runs before each new request and each new preview, so that at most one
 * player exists and every row goes back to idle.
 */
package com.telmerex.imusic.controller.diy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.record.PTTJDownLoadUtil;
import com.telmerex.imusic.controller.diy.record.ProgressActivity;
import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.controller.diy.tools.CircleImageView;
import com.telmerex.imusic.controller.diy.tools.DiyCompletedDialogHelper;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.CommonUtil;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.controller.diy.utils.EventHelper;
import com.telmerex.imusic.controller.diy.utils.FunctionUtil;
import com.telmerex.imusic.controller.diy.utils.QLAsyncImage;
import com.telmerex.imusic.controller.diy.view.RoundProgressBar;
import com.telmerex.imusic.controller.diy.view.XLListView;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyCmdGetCatlogSongs;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.CmdGetRing;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.imusic.element.DiyProduct;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.imusicdiy.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *    专题
 */
public class SubjectDetailsActivity extends ProgressActivity implements XLListView.IXListViewListener {
	
	/**
	 * Header holding the cover image, title and description; it joins the list only after the
	 * first data response, guarded by isAddHeadView.
	 */
	private View headView;
	private QLAsyncImage asyncImage;
	
	private XLListView xListView;
	private SubjectItemAdapter mSubjectItemAdapter;
	private MediaPlayer mediaPlayer;
	private RelativeLayout title_ll;
	private ImageView back_icon;
	private ImageView subject_img;
	
	/**
	 * One-based page index sent with each catalog request; load-more raises it, and a failed or
	 * empty load-more lowers it again.
	 */
	private int currentPage = 1;
	private PTTJDownLoadUtil downloadUtil;
	private int duration = 0;
	/**
	 * Catalog id taken from the intent extra "id"; it stays 0 when the extra is absent and is sent
	 * as the request's catalog id string.
	 */
	private long subjectId = 0;
	private boolean isAddHeadView = false;
	/**
	 * Ringtone slot that the next finished download is applied to; the phone and alarm buttons set
	 * it just before setRing, and downloadHandler reads it when the file arrives.
	 */
	private int ringType = RingtoneManager.TYPE_ALARM;
	private String filePath = "";
	
	
	
	/**
	 * isPlay is false while paused, so a prepare that completes late does not start sound; isValid
	 * is true only between onPrepared and the next stop or play, and it gates progress polling;
	 * isActivityResume gates auto-play after a URL lookup.
	 */
	boolean isPlay = true;
	boolean isValid = true;
	boolean isActivityResume = false;
	
	/** 请求音频焦点 */
	private AudioManager mAm;
	// 进度框桥接接口
	private Lib_Discover_Hot.ProgressImpl progressImpl;
	
	/**
	 * Shared with the adapter by reference through setData, so clearing or appending here changes
	 * what the list shows after notifyDataSetChanged.
	 */
	private List<DiyProduct> diyList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_details_ll);
		asyncImage = new QLAsyncImage(this);
		downloadUtil = new PTTJDownLoadUtil(this);
		
		if(getIntent().hasExtra("id")){
			subjectId = getIntent().getLongExtra("id", 0);
		}
		
		title_ll = (RelativeLayout)findViewById(R.id.title_ll);
		back_icon = (ImageView)findViewById(R.id.diy_back);
		
		xListView = (XLListView) findViewById(R.id.xListView);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		
		mSubjectItemAdapter = new SubjectItemAdapter(this);
		xListView.setAdapter(mSubjectItemAdapter);
		
		diyList = new ArrayList<DiyProduct>();
		
		mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// Inflated without a parent because it is added to the list as a header later rather than
		// placed in the layout.
		headView = getLayoutInflater().inflate(R.layout.subject_list_head, null);
		subject_img = (ImageView)headView.findViewById(R.id.subject_img);
		
		TextView subject_tittle = (TextView)headView.findViewById(R.id.subject_tittle);
		TextView subject_desc = (TextView)headView.findViewById(R.id.subject_desc);
		
		if(getIntent().hasExtra("tittle")){
			String tittle = getIntent().getStringExtra("tittle");
			subject_tittle.setText(tittle);
			((TextView)findViewById(R.id.title)).setText(tittle);
		}
		
		if(getIntent().hasExtra("desc")){
			String desc = getIntent().getStringExtra("desc");
			subject_desc.setText(desc);
		}
		
		if(getIntent().hasExtra("url")){
			String url = getIntent().getStringExtra("url");
			// The callback sets the bitmap only when loading produced one, so a failed load keeps
			// whatever the layout shows.
			asyncImage.loadImage(url, subject_img,new QLAsyncImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if(bitmap!=null){
						subject_img.setImageBitmap(bitmap);
					}
				}
			});
		}
		
		findViewById(R.id.diy_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// EventHelper decides from the key diy_play_mini and the value 400 whether this
				// tap is a repeat to ignore.
				if (EventHelper.isRubbish(SubjectDetailsActivity.this, "diy_play_mini", 400)) {
					return;
				}
				// List positions are treated as two ahead of diyList indexes, e.g. position 5 maps
				// to index 3 and positions 0 and 1 do nothing; a row whose song is still loading
				// is ignored.
				if(diyList!=null && diyList.size()>position-2 && position-2>=0){
					if(diyList!=null && diyList.size()>position-2 && position-2>=0 && diyList.get(position-2).isLoading)
						return;

					// Tapping the expanded row again collapses it by setting -2, which matches no
					// index; any other row becomes the expanded one.
					if(mSubjectItemAdapter.getOnclickPositon()==position-2){
						mSubjectItemAdapter.setOnclickPositon(-2);
					}else{
						mSubjectItemAdapter.setOnclickPositon(position-2);
					}
					mSubjectItemAdapter.notifyDataSetChanged();
					// Clicking the row's play button reuses the adapter's play/stop toggle, so row
					// taps and button taps behave the same.
					if(view!=null){
						((Holder)view.getTag()).play_img_in.performClick();
					}
				}
			}
		});
		
		// 运行时桥接逻辑接口ProgressActivity	
			progressImpl = new Lib_Discover_Hot.ProgressImpl() {
					@Override
					public void showPregressImpl(String msg, boolean showProgressImg) {
						showPregress(msg, showProgressImg);
	        		}

					@Override
					public void closePregressImpl() {
						closePregress();
					}
	        };
		// Loads page 1 at once; the header is added when that request returns.
		getData();
	}
	
	/**
	 * Single entry point for loading, so onRefresh and onLoadMore always use the same request.
	 */
	private void getData(){
		getDataForITing();
	}
	
	
	private void getDataForITing() {
		// Any playing preview is stopped and every row reset before the list may be replaced.
		stop();
		final CmdCrDiyCmdGetCatlogSongs cmd = new CmdCrDiyCmdGetCatlogSongs();
		cmd.request.page = currentPage;
		// The page size of 10 is also the threshold used below to decide whether more pages exist.
		cmd.request.size = 10;
		cmd.request.catalogId = "" + subjectId;
		NetworkManager.getInstance().connector(this, cmd,new QuietHandler(this) {
			@Override
			protected void networkEnd(Object cmdObj) {
				if (cmdObj instanceof CmdCrDiyCmdGetCatlogSongs) {
					CmdCrDiyCmdGetCatlogSongs cmd = (CmdCrDiyCmdGetCatlogSongs) cmdObj;
					if (cmd.response != null) {
						// Only page 1 clears the list; later pages append, so rows build up across
						// load-more calls.
						if (currentPage == 1)
							diyList.clear();
						if (cmd.response.songlist != null && cmd.response.songlist.size() > 0) {
							
							for (int i = 0; i < cmd.response.songlist.size(); i++) {
								DiyProduct p = new DiyProduct();
								// Songs without a listen URL are skipped, so a page of 10 may add
								// fewer rows, while the load-more check still counts the raw
								// songlist size.
								if(cmd.response.songlist.get(i) != null && 
								   cmd.response.songlist.get(i).zlListenURL != null && 
								   cmd.response.songlist.get(i).zlListenURL.url != null){
									p.diyId = cmd.response.songlist.get(i).song_id;
									p.diyName = cmd.response.songlist.get(i).song_name;
									p.diyUrl = cmd.response.songlist.get(i).zlListenURL.url;
									p.userName = cmd.response.songlist.get(i).singer_name;
									diyList.add(p);
								}
							}
							mSubjectItemAdapter.setData(diyList);
							mSubjectItemAdapter.notifyDataSetChanged();
							// Load-more stays on only while a full page arrives.
							xListView.setPullLoadEnable(cmd.response.songlist.size() >= cmd.request.size);
							onLoad();
						} else {
							// An empty page means the end was passed, so the counter is rolled
							// back; e.g. load-more from 2 to 3 with no songs sets currentPage back
							// to 2, and the next load-more asks for 3 again.
							if (currentPage > 1)
								currentPage--;
							mSubjectItemAdapter.notifyDataSetChanged();
							onLoad();
						}
						
						// The header is added after the first response rather than in onCreate,
						// and only once.
						if(!isAddHeadView){
							xListView.addHeaderView(headView);
							isAddHeadView = true;
						}
						
					}
				}
			}

			@Override
			protected void networkError(Object cmdObj, String resCode,String resInfo) {
				// The error path mirrors the empty-page path: it stops the spinners, undoes the
				// page increment and still shows the header.
				onLoad();
				if (currentPage > 1)
					currentPage--;
				if(!isAddHeadView){
					xListView.addHeaderView(headView);
					isAddHeadView = true;
				}
				AppUtils.showToast(SubjectDetailsActivity.this, "数据加载失败！");
			}
		});
	}
	
	
	/**
	 * Alternative loader using a different catalog command; it sends fixed paging of 10 rows with
	 * the constant type and parent values shown, and turns off load-more after any non-empty
	 * result.
	 */
	private void getDataForIMusic() {
		stop();
		CmdGetCatalog cmd = new CmdGetCatalog();
		cmd.request.pageNum = currentPage;
		cmd.request.maxRows = 10;
		cmd.request.resType = 5;
		cmd.request.parentId = 63831016;
		cmd.request.resId = subjectId;
		
		NetworkManager.getInstance().connector(this, cmd,new QuietHandler(this) {
			@Override
			protected void networkEnd(Object cmdObj) {
				if (cmdObj instanceof CmdGetCatalog) {
					CmdGetCatalog cmd = (CmdGetCatalog) cmdObj;
					if (cmd.response != null) {
						if (currentPage == 1)
							diyList.clear();
						if (cmd.response.resList != null && cmd.response.resList.size() > 0) {
							for (int i = 0; i < cmd.response.resList.size(); i++) {
								DiyProduct p = new DiyProduct();
								// Only Ring entries fill in name, singer and id; any other element
								// still adds an empty product, so the row count matches resList.
								if(cmd.response.resList.get(i) instanceof Ring){
									Ring ring=(Ring)cmd.response.resList.get(i);
									p.diyName=ring.resName;
									p.userName=ring.singer;
									p.diyId=ring.resId;
								}
								diyList.add(p);
							}
							mSubjectItemAdapter.setData(diyList);
							mSubjectItemAdapter.notifyDataSetChanged();
							xListView.setPullLoadEnable(false);
							onLoad();
						}
						if(!isAddHeadView){
							xListView.addHeaderView(headView);
							isAddHeadView = true;
						}
					}
				}
			}

			@Override
			protected void networkError(Object cmdObj, String resCode,String resInfo) {
				if(!isAddHeadView){
					xListView.addHeaderView(headView);
					isAddHeadView = true;
				}
				AppUtils.showToast(SubjectDetailsActivity.this, "数据加载失败！");
			}
		});
	}
	/**
	 * 获得diy资源的url地址
	 * 
	 * @param product
	 * @param play_img_in
	 */
	
	private void getDiyProductUrl(final DiyProduct product,final ImageView play_img_in) {
		// Plays at once when the product already carries a URL; otherwise it asks CmdGetRing for
		// the download URL, stores it on the product and then clicks the same play button, so a
		// later tap does not repeat the lookup.
		if (product != null) {
			if (product.diyUrl != null && product.diyUrl.length() != 0) {//播放URL缓存
				play_img_in.performClick();
			} else {
				stop();
				showPregress("请稍等...", true);
				CmdGetRing cmd = new CmdGetRing();
				cmd.request.resId = product.diyId;
				cmd.request.kind = 5;
				cmd.request.parentId = 0;
				cmd.request.bitRate = 1;
				cmd.request.resType = 5;
				NetworkManager.getInstance().connector(this, cmd,new QuietHandler(this) {

					@Override
					protected void networkEnd(Object cmdObj) {
						if (cmdObj instanceof CmdGetRing) {
							product.diyUrl = ((CmdGetRing) cmdObj).response.fullDownloadUrl;
							// Auto-play is skipped when the activity was paused during the lookup;
							// the URL stays stored for the next tap.
							if (product.diyUrl != null && product.diyUrl.length() != 0 && isActivityResume) {// 播放URL缓存
								play_img_in.performClick();
							}

							closePregress();
						}
					}

					@Override
					protected void networkError(Object cmdObj, String resCode,String resInfo) {
						AppUtils.showToast(SubjectDetailsActivity.this, "数据加载失败！");
						closePregress();
					}
				});
			}
		}
	}
	
	/**
	 * Ends both the refresh and the load-more indicators, since either one may have started the
	 * request.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}
	
	@Override
	public void onRefresh() {
		currentPage = 1;
		// Clears the expanded row before reloading, because indexes from the old list no longer
		// apply.
		mSubjectItemAdapter.setOnclickPositon(-1);
		stop();
		getData();
	}

	@Override
	public void onLoadMore() {
		// Raised before the request; the response handlers lower it again on error or on an empty
		// page.
		currentPage++;
		getData();
	}
	
	/**
	 * Asks for lasting music-stream focus and returns true only when it is granted.
	 */
	private boolean requestAudioFocus() {
		int result = mAm.requestAudioFocus(afChangeListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) ? true
				: false;
	}
	
	
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// A lasting loss gives focus back and stops; both short losses only stop, so the
			// preview does not resume when focus returns.
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:
				mAm.abandonAudioFocus(afChangeListener);
				stop();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				stop();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				stop();
				break;
			}
		}
	};
	
	/**
	 * Builds a new MediaPlayer for each preview; the old one is stopped and released first, so at
	 * most one player exists.
	 */
	private void play(String url,final Holder holder,final DiyProduct p) {
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;
		}

		// isValid stays false until onPrepared, so buffering callbacks and crHander polling do not
		// read positions from an unprepared player.
		isValid = false;
		requestAudioFocus();
		mediaPlayer = new MediaPlayer();
		try {
			System.out.println("url===="+url);
			mediaPlayer.setDataSource(url);
			// Preparation is asynchronous; playback begins in onPrepared, registered just below.
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					System.out.println("call onError extra:" + extra + "what:"+ what);
					return false;
				}
			});
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					// Skipped when isPlay is false after onPause, so a late prepare does not start
					// sound in the background.
					if (isPlay) {
						isValid = true;
						mp.start();
						holder.diy_play.setVisibility(View.GONE);
						holder.playingpb_bg.setVisibility(View.VISIBLE);
						holder.pb.setVisibility(View.GONE);
						p.isLoading = false;
						p.isPlaying = true;
						// Message 1 starts the once-per-second progress loop in updateTime.
						if (crHander != null)
							crHander.sendEmptyMessage(1);
					}

				}
			});

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					System.out.println("onCompletion========");
					// On completion the player is released, focus is returned and the expanded row
					// collapses to -1.
					stop();
					mAm.abandonAudioFocus(afChangeListener);
					mSubjectItemAdapter.setOnclickPositon(-1);
					mSubjectItemAdapter.notifyDataSetChanged();
				}
			});
			mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp,int percent) {
							// Buffering updates also refresh progress, but only once prepared.
							if (isValid) {
								int currtime = mp.getCurrentPosition();
								int totaltime = mp.getDuration();
								setPlayProgress(currtime, totaltime);
							}
						}
					});
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			// On a setup failure the player is dropped and the product's flags are cleared, so the
			// row shows its play icon after the next refresh.
			mediaPlayer.release();
			mediaPlayer = null;
			p.isLoading = false;
			p.isPlaying = false;
			e.printStackTrace();
		}
	}
	
	/**
	 * Created without an explicit Looper, so it runs on the thread that builds the activity;
	 * message 1 is the only one handled.
	 */
	public Handler crHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateTime();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Reschedules itself every 1000 ms while a valid player exists; stop() ends the loop by
	 * clearing isValid and removing pending message 1.
	 */
	protected void updateTime() {
		if (crHander != null && mediaPlayer != null && isValid) {
			int currtime = mediaPlayer.getCurrentPosition();
			int totaltime = mediaPlayer.getDuration();
			setPlayProgress(currtime, totaltime);
			crHander.sendEmptyMessageDelayed(1, 1000);
		}
	}
	
	/**
	 * Turns positions in milliseconds into a whole percent for the round bar, e.g. 45000 of 180000
	 * gives 25; a zero duration or position skips the update, which also avoids dividing by zero.
	 * The product is computed in int, so positions above 21474836 ms would overflow.
	 */
	private void setPlayProgress(int currtime, int totaltime) {
		if (totaltime == 0 || currtime == 0)
			return;
		int persent = currtime * 100 / totaltime;
		mSubjectItemAdapter.setPersent(persent);
		mSubjectItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Draws diyList rows and holds the percent and expanded-row index that the activity writes;
	 * each row's buttons call back into the activity's player and ring methods.
	 */
	class SubjectItemAdapter extends BaseAdapter{
		List<DiyProduct> diyList;
		Activity mContext;
		LayoutInflater inflate;
		private int persent=0;
		/**
		 * Index of the expanded row; -1 and -2 both match no row.
		 */
		private int onclickPositon=-1;
		
		/**
		 * Collapsed and expanded row heights in pixels, converted once from 70 dp and 110 dp; at
		 * density 2.0 they come to 140 and 220.
		 */
		int iPxCommont = 0;
		int iPxReHeight = 0;
		
		public SubjectItemAdapter(Activity mContext) {
			super();
			this.mContext = mContext;
			inflate =(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
			iPxCommont = Math.round(fPx);
			float fPx2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
			iPxReHeight = Math.round(fPx2);
		}

		public void setPersent(int persent) {
			this.persent = persent;
		}
		
		public int getOnclickPositon() {
			return onclickPositon;
		}

		public void setOnclickPositon(int onclickPositon) {
			this.onclickPositon = onclickPositon;
		}
		
		public void setData(List<DiyProduct> diyList) {
			this.diyList = diyList;
		}

		@Override
		public int getCount() {
			return diyList == null ? 0 : diyList.size();
		}

		@Override
		public Object getItem(int position) {
			return diyList == null ? null : diyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reads diyList directly; getCount returns 0 while it is null, so the list does not
			// ask for rows before setData.
			final DiyProduct product = diyList.get(position);
			
			Holder holder = null;
			// Recycled rows keep their Holder in the view tag; only new rows are looked up and
			// themed.
			if(convertView == null){
				convertView = inflate.inflate(R.layout.lib_hot_item_ll, parent, false);
				holder = new Holder();
				getHolder(convertView, holder);
				convertView.setTag(holder);
				holder.play_times.setVisibility(View.GONE); //隐藏收听次数
			}else{
				holder = (Holder) convertView.getTag();
			}
			
			if (product != null) {
				
				// Only the expanded row gets the taller height, and every other row is reset to
				// the collapsed height, because recycled views keep their last layout params.
				if(position == onclickPositon){
					AbsListView.LayoutParams params = (AbsListView.LayoutParams)holder.root.getLayoutParams();
					params.height = iPxReHeight;

					holder.root.setLayoutParams(params);
				}else{					
					AbsListView.LayoutParams params = (AbsListView.LayoutParams)holder.root.getLayoutParams();
					params.height = iPxCommont;

					holder.root.setLayoutParams(params);
				}
				
				if(product.userName!=null){
					holder.singerName.setText(product.userName);
				}
				if(product.diyName!=null){
					// The .mp3 suffix is removed from the displayed name.
					holder.songName.setText(product.diyName.replace(".mp3", ""));
				}
				
				// Loading shows the spinner, otherwise the play icon; the block below then
				// overrides this for the row that is actually playing.
				if (product.isLoading) {
					holder.pb.setVisibility(View.VISIBLE);
					holder.diy_play.setVisibility(View.GONE);
					holder.playingPb.setVisibility(View.GONE);
					holder.playingpb_bg.setVisibility(View.GONE);
				} else {
					holder.pb.setVisibility(View.GONE);
					holder.diy_play.setVisibility(View.VISIBLE);
					holder.playingPb.setVisibility(View.GONE);
					holder.playingpb_bg.setVisibility(View.GONE);
				}
				
				// A row counts as playing only when the player reports playing and the product is
				// flagged, so a stale flag cannot show progress.
				if (mediaPlayer != null && mediaPlayer.isPlaying() && product.isPlaying) {
					holder.playingPb.setProgress(persent);
					holder.playingPb.setVisibility(View.VISIBLE);
					holder.playingpb_bg.setVisibility(View.VISIBLE);
					holder.diy_play.setVisibility(View.GONE);
				}else if(mediaPlayer != null && !mediaPlayer.isPlaying() && !product.isPlaying && !product.isLoading){
					holder.playingPb.setVisibility(View.GONE);
					holder.playingpb_bg.setVisibility(View.GONE);
					holder.diy_play.setVisibility(View.VISIBLE);
				}
				
				final Holder holder1 = holder;
				holder.play_img_in.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button toggles: when this product is the one playing, the player is
						// released and the row reset; otherwise a new preview starts.
						if (mediaPlayer != null && mediaPlayer.isPlaying() && product.isPlaying) {
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
							mAm.abandonAudioFocus(afChangeListener);
							product.isPlaying = false;
							product.isLoading = false;
							holder1.pb.setVisibility(View.GONE);
							holder1.diy_play.setVisibility(View.VISIBLE);
						} else {
							// Without a network connection nothing changes and a toast is shown.
							if (!CommonUtil.checkNetState(mContext)) {
								AppUtils.showToast(mContext, "请检查网络连接！");
								return;
							}
							// Every other product is reset so that at most one row shows as active,
							// and this product is marked playing and loading before play() starts
							// preparing asynchronously. onPrepared later clears isLoading, and a
							// failed start clears both flags.
							for (DiyProduct p : diyList) {
								p.isPlaying = false;
								p.isLoading = false;
							}

							product.isPlaying = true;
							product.isLoading = true;
							holder1.pb.setVisibility(View.VISIBLE);
							holder1.playingpb_bg.setVisibility(View.VISIBLE);
							holder1.playingPb.setVisibility(View.VISIBLE);
							holder1.diy_play.setVisibility(View.GONE);
							play(product.diyUrl, holder1, product);
						}
						// Refreshes every row, so the row that was playing before loses its
						// progress display.
						notifyDataSetChanged();
					}
				});
				
				holder.setring_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Colour-ring setup is handed off with the progress bridge and two
						// handlers; its results come back through dialogHandler and setDiyHandler.
						new FunctionUtil().functionDiyColouring(mContext, product,
								progressImpl, dialogHandler,setDiyHandler,"专题");
					}
				});
				
				holder.setphone_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ringType is set before setRing because the download finishes later and
						// downloadHandler applies the file to this slot.
						ringType = RingtoneManager.TYPE_RINGTONE;

						setRing(product.diyUrl, product.diyUrl,product.diyName);
					}
				});
				
				holder.setalarm_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ringType = RingtoneManager.TYPE_ALARM;
						setRing(product.diyUrl, product.diyUrl,product.diyName);
					}
				});
			}
			
			return convertView;
		}

		
		/**
		 * Finds every row view once and colours the icons by the shared theme: 0 selects the red
		 * set, any other value the green set.
		 */
		void getHolder(View view, Holder holder) {
			holder.singerName = (TextView) view.findViewById(R.id.singerName);
			holder.songName = (TextView) view.findViewById(R.id.songName);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.diy_play = (ImageView) view.findViewById(R.id.diy_play);
			holder.layout_play = view.findViewById(R.id.player_layout);
			holder.pb = (ProgressBar) view.findViewById(R.id.progressbar);
			holder.play_times = (TextView) view.findViewById(R.id.play_times);
			holder.playingPb = (RoundProgressBar) view.findViewById(R.id.playingpb);
			holder.playingpb_bg = (ImageView) view.findViewById(R.id.playingpb_bg);
			holder.root = (RelativeLayout)view.findViewById(R.id.root);
			
			holder.setring_ll = (LinearLayout) view.findViewById(R.id.setring_ll);
			holder.setphone_ll = (LinearLayout) view.findViewById(R.id.setphone_ll);
			holder.setalarm_ll = (LinearLayout) view.findViewById(R.id.setalarm_ll);
			
			holder.play_img_in = (ImageView) view.findViewById(R.id.play_img_in);
			holder.iv_setring = (ImageView) view.findViewById(R.id.iv_setring);
			holder.iv_ring = (ImageView) view.findViewById(R.id.iv_ring);
			holder.iv_alarm = (ImageView) view.findViewById(R.id.iv_alarm);
			
			if (DIYMainActivity.mTheme == 0) {
				holder.playingPb.setCricleProgressColor(
						getResources().getColor(R.color.diy_main_color));
				holder.iv_setring.setImageResource(R.drawable.ic_diy_setring_red);
				holder.iv_ring.setImageResource(R.drawable.ic_diy_ring_red);
				holder.iv_alarm.setImageResource(R.drawable.ic_diy_alarm_red);
				holder.playingpb_bg.setBackgroundResource(R.drawable.diy_stop_red);
				holder.diy_play.setBackgroundResource(R.drawable.diy_play_red);
			} else {
				holder.playingPb.setCricleProgressColor(getResources().getColor(
								R.color.diy_title_green_color));
				holder.iv_setring.setImageResource(R.drawable.ic_diy_setring_green);
				holder.iv_ring.setImageResource(R.drawable.ic_diy_ring_green);
				holder.iv_alarm.setImageResource(R.drawable.ic_diy_alarm_green);
				holder.playingpb_bg.setBackgroundResource(R.drawable.diy_stop_green);
				holder.diy_play.setBackgroundResource(R.drawable.diy_play_green);
			}
		}
	}
	/**
	 * 设置铃音
	 */
	void setRing(String path,String Url,String name) {
		// Only http or https URLs go on. The path is first checked as a local file; otherwise the
		// file is downloaded into the ringtone folder as name plus extension, and downloadHandler
		// applies it.
		if (Url != null) {
			if(!Url.contains("http://") && !Url.contains("https://")){
				System.out.println("===="+"地址不正确"+Url);
				return;
			}
			try {
				File file = new File(path);
				if (file.exists()) {
					System.out.println("~~~~~file.path:"+file.getPath());
					new DiyCompletedDialogHelper().setDiyTipDialog(this, file, "设置为");
				} else {
					String fix;
					// The extension is .mp3 when the URL contains .mp3 and .wav otherwise; e.g.
					// the name Song becomes Song.mp3 under the ringtone path.
					if(Url.contains(".mp3")){
						fix = ".mp3";
					}else{
						fix = ".wav";
					}
					
					File ringtoneFile = new File(Settings.getRingtonePath(this)+ name + fix);
					// An existing file of that name is deleted first so the download writes a new
					// copy; both branches then download the same way.
					if (ringtoneFile.isFile()) {
						ringtoneFile.delete();
						showPregress("下载中，请稍等...", true);
						downloadFile(Url, fix, downloadHandler, name);
					} else {
						showPregress("下载中，请稍等...", true);
						downloadFile(Url, fix, downloadHandler, name);
					}
				}
			} catch (Exception ex) {
				// Any exception here is shown to the user with its message instead of propagating.
				AppUtils.showToastWarn(this, ex.getMessage());
			}
		}
	}

	/**
	 * 下载声音文件（铃声和彩铃）
	 */
	private void downloadFile(final String path,final String fix, final Handler handler ,final String diyName) {
		// Runs the download on a new thread so the UI is not blocked; the thread prepares its own
		// Looper before the call and loops after it, and results reach the activity through the
		// passed handler.
		showPregress("请稍等...", true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				downloadUtil.downFiletoSDCard(path,Settings.getRingtonePath(SubjectDetailsActivity.this),
						diyName + fix,handler);
				Looper.loop();
			}
		}).start();
	}
	
	Handler downloadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The progress dialog closes on every outcome.
			closePregress();
			// what 0 carries the saved file path in obj; the path is kept in filePath and applied
			// as ringtone or alarm according to ringType. Any other code counts as failure.
			if (msg.what == 0) {
				// 启动系统的设置ringtone的配置
				System.out.println("~~~~~~msg.obj:"+msg.obj);
				filePath = msg.obj.toString();
				File file = new File(msg.obj.toString());
				new DiyCompletedDialogHelper().setRingtone(SubjectDetailsActivity.this, ringType, file);
			} else {
				AppUtils.showToast(SubjectDetailsActivity.this, "抱歉，铃音下载失败");
			}
		};

	};
	
	
	Handler dialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// what 0 carries a DialogElement shown as the DIY confirmation dialog; any other code
			// carries text shown in a plain dialog with a back button.
			if (msg.what == 0) {
				System.out.println("~~~~~~~~~~~" + msg.obj);
				DialogManager.showDIYDialog(SubjectDetailsActivity.this, (DialogElement) msg.obj, false, true, new DialogManager.LocalCallInterface() {
							@Override
							public void onFinished(String json) {
								// onFinished shows the returned text in an alert whose two buttons
								// both just dismiss it.
								try {
									DialogManager.showAlertDialog(
											SubjectDetailsActivity.this, "DIY提示",
											json.toString(),"确定", new DialogManager.IClickListener() {
												@Override
												public boolean click(Dialog dlg,View v) {
													dlg.dismiss();
													return true;
												}
											}, "取消", new DialogManager.IClickListener() {
												@Override
												public boolean click(Dialog dlg,View v) {
													dlg.dismiss();
													return true;
												}
											});
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailed() {
								AppUtils.showToast(SubjectDetailsActivity.this, "开通失败");
							}

						});
			} else {
				System.out.println("~~~~~~~~~" + msg.obj.toString());
				DialogManager.MyDialog dialog = DialogManager.createDialog(SubjectDetailsActivity.this);
				dialog.setTitle("DIY提示");
				dialog.setMessage(msg.obj.toString());
				dialog.setCancelButton("返回", null);
				dialog.show();
			}
		}
	};
	
	Handler setDiyHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Closes the progress dialog and shows the text that the colour-ring flow reported.
			closePregress();
			AppUtils.showToast(SubjectDetailsActivity.this, msg.obj.toString());
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Allows playback and auto-play again after a return, and reapplies the theme colours to
		// the title bar in case the theme changed.
		isPlay = true;
		isActivityResume = true;
		if(DIYMainActivity.mTheme==0){
			title_ll.setBackgroundResource(R.color.iting_v2_red_bg);
			back_icon.setBackgroundResource(R.drawable.tilte_menu_drawable);
		}else{
			title_ll.setBackgroundResource(R.color.diy_title_green_color);
			back_icon.setBackgroundResource(R.drawable.diy_titlebar_selector);
		}
	}

	@Override
	protected void onPause() {
		// Flags are cleared before stop, so pending prepare or URL callbacks do not start audio
		// while paused; then rows collapse and focus is released.
		isActivityResume = false;
		isPlay = false;
		stop();
		
		if (mSubjectItemAdapter != null) {
			mSubjectItemAdapter.setOnclickPositon(-1);
			mSubjectItemAdapter.notifyDataSetChanged();
			
			for (DiyProduct p : diyList) {
				p.isPlaying = false;
				p.isLoading = false;
			}
			mSubjectItemAdapter.notifyDataSetChanged();
		}
		
		mAm.abandonAudioFocus(afChangeListener);
		
		super.onPause();
	}
	
	/**
	 * Shared teardown used before loads and on focus loss, completion and pause: it invalidates
	 * progress, stops the polling loop, releases the player and resets every product's flags.
	 */
	void stop(){
		isValid = false;
		if(crHander!=null){
			crHander.removeMessages(1);
		}
		if (mediaPlayer != null) {
			// A player that is not playing is reset before release, and a playing one is stopped
			// first; either way the field ends null.
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.reset();
				mediaPlayer.release();	
				mediaPlayer=null;
			} else {
				mediaPlayer.stop();
				mediaPlayer.release();	
				mediaPlayer=null;
			}
		}
		
		if(diyList != null && mSubjectItemAdapter != null){
			for (DiyProduct p : diyList) {
				p.isPlaying = false;
				p.isLoading = false;
			}
			mSubjectItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets or clears the translucent status bar flag by OR-ing or masking that bit in the window
	 * attributes, leaving other flags unchanged.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		if (on) {
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} else {
			winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		win.setAttributes(winParams);
	}
	
	/**
	 * View lookups for one row, stored in the row's tag by getView.
	 */
	class Holder {
		TextView time;
		ImageView diy_play;
		TextView singerName;
		TextView songName;
		View layout_play;
		ProgressBar pb;
		TextView play_times;
		RoundProgressBar playingPb;
		ImageView playingpb_bg;
		RelativeLayout root;

		TextView username;
		CircleImageView user_circleimageview;
		ImageView play_img_in;

		LinearLayout setring_ll;
		LinearLayout setphone_ll;
		LinearLayout setalarm_ll;
		ImageView iv_setring;
		ImageView iv_ring;
		ImageView iv_alarm;
	}
}
