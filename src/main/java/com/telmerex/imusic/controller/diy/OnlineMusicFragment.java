/*
 * Shows a two-pane picker of online music: catalogs on the left, the selected catalog's songs on
 * the right, filled through DIYManager requests whose answers come back on Handlers. The songs
 * pane pages in MAXROWS-sized pages as the user scrolls to the footer. A play icon streams a
 * preview through one shared MediaPlayer with audio focus and a once-a-second progress loop.
 * Tapping a row fetches the song's details and opens RingEditActivity with its download URL. The
 * catalog and first-page responses are also stored as JSON in SharedPreferences. onCreateView must
 * run initView, initEvent, initHandler and initData in that order, because each step uses fields
 * the one before it set.
 */
package com.telmerex.imusic.controller.diy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.crdiy_0.FullScreenTransProgressDlg;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.controller.diy.utils.EventHelper;
import com.telmerex.imusic.controller.diy.utils.SettingManager;
import com.telmerex.imusic.controller.diy.view.RoundProgressBar;
import com.telmerex.imusic.utils.CountlyAgent;
import com.telmerex.net.imusic.CmdCrDiyBackgoundMusicList;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.CmdGetCatalogByIshang;
import com.telmerex.net.imusic.element.BackgroundMusic;
import com.telmerex.net.imusic.element.BackgroundMusicAndType;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.util.NetworkUtil;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnlineMusicFragment extends Fragment implements DIYManager.BackgoundPlayCallBack,AbsListView.OnScrollListener{
	private View mView;
	private List<ResBase> mCatalogList = null;
	/**
	 * The same list object is handed to musicAdapter in initView, so the handlers only add to it
	 * or clear it and then call notifyDataSetChanged; replacing the object would leave the adapter
	 * drawing the old list.
	 */
	private List<Ring> mCatalogSongsList = new ArrayList<Ring>();
	private Handler mCatalogListHandler = null;
	private Handler mCatalogSongsHandler = null;
	private SharedPreferences.Editor mEditor = null;
	/**
	 * Keys under which the raw catalog response and the first page of songs are stored as JSON in
	 * the SP_NAME preferences file.
	 */
	private static final String SP_KEY_CATALOG_LIST = "catalog_list";
	private static final String SP_KEY_CATALOG_SONGS = "catalog_songs";
	private static final String SP_NAME = "LocalOnlineChosiceActivity";
	private SharedPreferences mSharedPreferences = null;
	private Context mContext;
	/**
	 * Adapter position of the last visible row, footer included, as set by onScroll;
	 * onScrollStateChanged compares it with the footer's position.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	/**
	 * The selected catalog's id; 0 means none, and no song request is sent for it. The style
	 * adapter also highlights the row whose resId matches it.
	 */
	private long mResId = 0;
	private long clickId = 0;
	/**
	 * 1-based page number sent with each song request; 1 means a fresh list, and higher values
	 * append to it.
	 */
	private int searchIndex=1;
	private int MAXROWS = 20;
	/**
	 * Blocks scroll paging while a request is in flight; initData sets it before the first load,
	 * and the songs handler clears it.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Turns true on the first successful songs answer and never goes back; scroll paging stays off
	 * until then.
	 */
	private boolean isCatalogSongsLoaded = false;
	private ListView listview_style,listview_music;
	private EditText edittext_searchbox;
	private View loadingLayout;
	private RelativeLayout layout_loading,layout_online_main;
	private ListViewStyleAdapter styleAdapter;
	private MusicListViewAdapter musicAdapter;
	private View progress,loadMoreView;
	private MediaPlayer mediaPlayer;
	private String preUrl;
	private String url;
	private String name;
	private List<BackgroundMusicAndType> list;
	private List<BackgroundMusic> musicList ;
	private DIYManager.BackgoundPlayCallBack callBack;
	private AudioManager mAm;
	private static final int ACTIVITY_REQUEST_CODE = 0x10;
	private int prepos = -1;
	/**
	 * True only while the current player has been prepared; updateTime does nothing while it is
	 * false.
	 */
	private boolean isValid = true;
	/**
	 * resId of the song last sent to play(); a row with this id is also drawn as playing while the
	 * player runs.
	 */
	private long playingId = 0;
	private FullScreenTransProgressDlg mProgressDialog;

	/**
	 * Stops the preview when DIYManager-side code calls it, and only if something is actually
	 * playing; getOnlineCallBack hands it out.
	 */
	private DIYManager.CallBackOnlineView callback = new DIYManager.CallBackOnlineView(){
		@Override
		public void CallBack() {
			System.out.println("~~CallBackOnlineView~~~");
			if(mediaPlayer != null && mediaPlayer.isPlaying()){
				stop();
				System.out.println("~~CallBackOnlineView----stop~~~");
			}
		}
	};
	
	public DIYManager.CallBackOnlineView getOnlineCallBack(){
		return callback;
	}


	/**
	 * mContext must be set before initView, which casts it to Activity to inflate the footer.
	 * initHandler must come before initData, because initData passes mCatalogListHandler, which
	 * would still be null otherwise.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.diy_online_music_fragment, null);
		mContext = getActivity();
		mSharedPreferences = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		initView();
		initEvent();
		initHandler();
		initData();
		mAm = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		return mView;
	}
	
	/**
	 * Drives the playback progress loop: each UPDATE_PROGRESS message calls updateTime, which
	 * posts the next one a second later. stop() removes any pending message to end the loop.
	 */
	public Handler crHander = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESS:
				updateTime();
				break;
			}
			super.handleMessage(msg);
		};
	};

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progress.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			list = new ArrayList<BackgroundMusicAndType>();
			styleAdapter = new ListViewStyleAdapter(mContext);
			switch (msg.what) {
			case 0:
				if (msg.obj instanceof CmdCrDiyBackgoundMusicList) {
					CmdCrDiyBackgoundMusicList cmd = (CmdCrDiyBackgoundMusicList) msg.obj;
					List<BackgroundMusicAndType> data = cmd.response.backgroundMusicAndTypes;
					list.addAll(data);
					System.out.println("!!!!!!" + list.size());
					list.get(0).setSelected(true);
					listview_style.setAdapter(styleAdapter);
					musicList = list.get(0).backgroundMusics;
					listview_music.setAdapter(musicAdapter);
					prepos = 0;
					callBack.CallBack("无背景音乐", null);
				}
				break;
			case 1:
				if (mContext == null) {
				}
				break;
			}
		}
	};
	
	/**
	 * Both adapters are built before any data arrives. mCatalogList is still null here, so the
	 * style list shows no rows until the catalog handler replaces its adapter.
	 */
	private void initView(){
		 listview_style = (ListView) mView.findViewById(R.id.listview_style);
		 listview_music = (ListView) mView.findViewById(R.id.listview_music);
		 edittext_searchbox = (EditText) mView.findViewById(R.id.edittext_searchbox);
		 // TYPE_NULL keeps the soft keyboard from opening; the box only acts as a focus trigger
		 // for the search screen (see the focus listener in initEvent).
		 edittext_searchbox.setInputType(InputType.TYPE_NULL);
		 layout_online_main = (RelativeLayout) mView.findViewById(R.id.layout_online_main);
		 layout_loading = (RelativeLayout) mView.findViewById(R.id.layout_loading);
		 progress = mView.findViewById(R.id.base_progress);
		 progress.setVisibility(View.VISIBLE);
		 loadingLayout = mView.findViewById(R.id.loading);
		 // Footer row that shows while more pages may exist; the songs handler adds or removes it,
		 // and onScrollStateChanged pages when it scrolls into view.
		 loadMoreView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.diy_loading_more, null);
		 loadMoreView.setOnClickListener(null);
		 loadMoreView.setEnabled(false); 
		 styleAdapter = new ListViewStyleAdapter(mContext);
		 styleAdapter.setDatas(mCatalogList);
		 listview_style.setAdapter(styleAdapter);
		 musicAdapter = new MusicListViewAdapter(mContext);
		 musicAdapter.setDatas(mCatalogSongsList);
		 listview_music.setAdapter(musicAdapter);
		 listview_music.setOnScrollListener(this);
	}
	
	
	/**
	 * Wires the three user actions: picking a catalog, picking a song to edit, and focusing the
	 * search box.
	 */
	private void initEvent(){
		listview_style.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picking a catalog restarts paging at page 1 with 20 rows, so the answer goes
				// down the first-page branch of mCatalogSongsHandler.
				MAXROWS = 20;
				searchIndex = 1;
				ResBase rb = mCatalogList.get(position);
				mResId  = mCatalogList.get(position).resId;
				if(mResId != 0){
					// The old songs and the footer are cleared before the request, and the loading
					// overlay stays up until the first page arrives.
					mCatalogSongsList.clear();
					listview_music.removeFooterView(loadMoreView);
					layout_loading.setVisibility(View.VISIBLE);
					DIYManager.getInstance().getDIYCuttingCatalogSongs(mContext,
							mCatalogSongsHandler, mResId, MAXROWS,searchIndex);
					MobclickAgent.onEvent(mContext, "activity_diy_ring_classification");
					CountlyAgent.onEvent(mContext, "activity_diy_ring_classification");
				}
				// Redraws even when resId is 0, so the highlight follows mResId.
				styleAdapter.notifyDataSetChanged();
			}
		});
		listview_music.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click is dropped when EventHelper.isRubbish returns true for this key with
				// 800L.
				if (EventHelper.isRubbish(mContext, "OnlineMusicFragment_click", 800L)) return;
				// The dialog is created on the first click and reused afterwards; cancelling it
				// only dismisses it.
				if(mProgressDialog == null){
					 mProgressDialog = new FullScreenTransProgressDlg(mContext);
					 mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					 mProgressDialog.setTitle("正在请求数据...");
					 mProgressDialog.setIndeterminate(true);
					 mProgressDialog.setCancelable(true);
					 mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			                @Override
			                public void onCancel(DialogInterface dialog) {		              
			                dialog.dismiss();
			                }
			            });
				}
				mProgressDialog.show();
				MobclickAgent.onEvent(mContext, "activity_diy_do_re" ,String.valueOf(position));
				CountlyAgent.onEvent(mContext, "activity_diy_do_re" ,String.valueOf(position));
				// clickId marks the tapped row: MusicListViewAdapter shows image_checked on the
				// row whose resId equals it, and onStart resets it to 0.
				long resId = mCatalogSongsList.get(position).resId;
				clickId = resId;
				musicAdapter.notifyDataSetChanged();
				// what 0 carries a map with downloadUrl, resId, songName, singer, pic and lyric; a
				// null or empty downloadUrl just closes the dialog. what 1 shows an alert using
				// msg.obj's text, or a fixed message when obj is null.
				DIYManager.getInstance().getRingDes(mContext, resId,  new Handler(){
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 0:
							HashMap<String, Object> hm = (HashMap<String, Object>) msg.obj;
							String downloadUrl = (String) hm.get("downloadUrl");
							if (downloadUrl ==null||"".equals(downloadUrl)) {
								mProgressDialog.dismiss();
								return;
							}
							int resId =(Integer) hm.get("resId");
							String songName =(String) hm.get("songName");
							String singer =(String) hm.get("singer");
							String pic =(String) hm.get("pic");
							System.out.println("crdiy : 参数："+"resId:"+resId+" musicName :"+songName+" uri :"+downloadUrl);

							Intent intent_import = new Intent("com.telmerex.imusic.crdiy.RING_EDIT", Uri.parse(downloadUrl));
							// The check looks for ".mp3" anywhere in the name: "Song" becomes
							// "Song.mp3", while "a.mp3" and "x.mp3 live" are left unchanged.
							if(!songName.contains(".mp3")){
								songName += ".mp3";
							}
							intent_import.setData(Uri.parse(downloadUrl));
							intent_import.putExtra("musicName", songName);
							intent_import.putExtra("singer", singer);
							intent_import.putExtra("resId", resId);
							intent_import.putExtra("pic", pic);
							intent_import.putExtra("lyric", (String) hm.get("lyric"));
							// setClass makes the intent explicit, so RingEditActivity opens no
							// matter which action string was set above.
							intent_import.setClass(mContext, RingEditActivity.class);
							startActivity(intent_import);
							mProgressDialog.dismiss();
							break;
						case 1:
							mProgressDialog.dismiss();
							if (msg.obj != null) {
								DialogManager.showAlertDialog(mContext, "提示",
										msg.obj.toString(), null, null, "返回", null);
							} else {
								DialogManager.showAlertDialog(mContext, "提示",
										"此资源不支持该操作", null, null, "返回", null);
							}
							break;
						}
					}
				});
			}
		});
		// Gaining focus opens DIYSearchActivity for a result. onResume then moves focus to
		// layout_online_main, so the box can gain focus, and fire again, on the next tap.
		edittext_searchbox.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(hasFocus){
					MobclickAgent.onEvent(mContext, "activity_diyring_search");
					CountlyAgent.onEvent(mContext, "activity_diyring_search");
					startActivityForResult(new Intent(mContext,DIYSearchActivity.class), ACTIVITY_REQUEST_CODE);
				}
			}			
		});
	}
	
	
	 /**
	  * isLoadingMore is set first so that no scroll can request page 2 before the catalog and its
	  * first page have loaded.
	  */
	 public void initData() {
		 isLoadingMore = true;
		  DIYManager.getInstance().getDIYCuttingCatalogList(mContext, mCatalogListHandler);
	 }
	 
	 /**
	  * Builds the two response handlers. what 1 means the request failed, and any other value
	  * carries the command object in msg.obj.
	  */
	 private void initHandler() {
			mCatalogListHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 1) {
						AppUtils.showToast(mContext, "网络异常，数据加载失败！");
					} else {
						// The command class depends on the package name: the "com.fenberen.ishang"
						// build gets CmdGetCatalogByIshang, and every other build gets
						// CmdGetCatalog. A failure while caching the JSON is only printed, and the
						// list is still used.
						if (("com.fenberen.ishang").equals(mContext.getPackageName())) {
							CmdGetCatalogByIshang cmd = (CmdGetCatalogByIshang) msg.obj;
							try {
								String json = cmd.response.toJSON(null).toString();
								mEditor.putString(SP_KEY_CATALOG_LIST, json);
								mEditor.commit();
							} catch (Exception e) {
								e.printStackTrace();
							}
							mCatalogList = cmd.response.resList;
						} else {
							CmdGetCatalog cmd = (CmdGetCatalog) msg.obj;
							try {
								String json = cmd.response.toJSON(null).toString();
								System.out.println("~~~~~json~~~~"+json);
								System.out.println("~~~~~mEditor~~~~"+mEditor);
								mEditor.putString(SP_KEY_CATALOG_LIST, json);
								mEditor.commit();
							} catch (Exception e) {
								e.printStackTrace();
							}
							mCatalogList = cmd.response.resList;
						}

						// With two or more entries, the entry at index 1 becomes the selected
						// catalog and index 0 is dropped, so the selection then sits at position
						// 0. For example, [A, B, C] gives mResId = B.resId and the list [B, C],
						// and B's first page is requested. With zero or one entry, nothing is
						// selected and no songs are requested.
						if (mCatalogList != null && mCatalogList.size() > 1) {
							ResBase rb = mCatalogList.get(1);
							mResId  = mCatalogList.get(1).resId;
							mCatalogList.remove(0);

							if(mResId != 0){
							DIYManager.getInstance().getDIYCuttingCatalogSongs(mContext,
									mCatalogSongsHandler, mResId, MAXROWS, searchIndex);
							}

							System.out.println("~~~~~~"+mCatalogList);
						}
						// A fresh adapter over the fetched list; its highlight follows the mResId
						// chosen above.
						try {							
							styleAdapter = new ListViewStyleAdapter(mContext);
							styleAdapter.setDatas(mCatalogList);
							listview_style.setAdapter(styleAdapter);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			};
			
			// Handles every songs answer, both first pages and later pages; searchIndex at arrival
			// time decides which.
			mCatalogSongsHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what == 1){
						//加载失败
						AppUtils.showToast(mContext, "数据加载失败！");
						// A failed later page is undone, so the next scroll asks for it again.
						if (isLoadingMore && searchIndex > 1) {
							isLoadingMore = false;
							searchIndex = searchIndex - 1;
						}
					}else{
						// The first successful answer clears the list once, whatever is in it,
						// before appending.
						if(!isCatalogSongsLoaded){
							isCatalogSongsLoaded = true;
							mCatalogSongsList.clear();
							musicAdapter.notifyDataSetChanged();
						}
						isLoadingMore = false;		
						if (searchIndex == 1) {
							// The footer is added only when absent, so repeated first pages do not
							// stack footers. Re-setting the adapter afterwards makes the ListView
							// rebuild its footer wrapper.
							if (listview_music.getFooterViewsCount() == 0) {
								listview_music.addFooterView(loadMoreView);
							}
							listview_music.setAdapter(musicAdapter);
							if(msg.obj instanceof CmdGetCatalog){
							CmdGetCatalog cmd = (CmdGetCatalog)msg.obj;
							try {								
								String json = cmd.response.toJSON(null).toString();
								mEditor.putString(SP_KEY_CATALOG_SONGS, json);
								mEditor.commit();
							} catch (Exception e) {
								e.printStackTrace();
							}
							List<ResBase> mResList = cmd.response.resList;
							if(mResList != null){
								// Only Ring entries are kept, but listSize counts all returned
								// entries. With MAXROWS 20, an answer of 13 entries removes the
								// footer, which ends paging; 20 entries keep it, even if some were
								// not Rings.
								int listSize = mResList.size();								
								for (int i = 0; i < listSize; i++) {
									ResBase rb = mResList.get(i);
									if (rb instanceof Ring) {
										mCatalogSongsList.add((Ring) rb);
									}
								}
								musicAdapter.notifyDataSetChanged();
								layout_loading.setVisibility(View.GONE);
								if (listSize < MAXROWS) {
									listview_music.removeFooterView(loadMoreView);
								}
							}
						}
						} else {
							// Later pages append after the existing rows, with the same Ring
							// filter and the same last-page test as the first page.
							if (musicAdapter != null&&msg.obj instanceof CmdGetCatalog) {
								CmdGetCatalog cmd = (CmdGetCatalog) msg.obj;
								if(cmd.response.resList!=null){
								int lisSize = cmd.response.resList.size();
								for (int i = 0; i < lisSize; i++) {
									ResBase rb = cmd.response.resList.get(i);
									if (rb instanceof Ring) {
										mCatalogSongsList.add((Ring) rb);
									}
								}
								musicAdapter.notifyDataSetChanged();
								layout_loading.setVisibility(View.GONE);
								if (lisSize < MAXROWS) {
									listview_music.removeFooterView(loadMoreView);
								}
							}
								}
						}
					
						
					}
				}
				
			};
			
		}

	/**
	 * The BackgoundPlayCallBack hook only asks for audio focus; name and url are ignored.
	 */
	@Override
	public  void CallBack(String name,String url) {
		requestAudioFocus();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// For example, firstVisibleItem 15 with 6 visible rows gives visibleLastIndex 20.
		this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * lastIndex equals the number of songs, which is the footer's position. With 20 songs, paging
	 * fires once scrolling stops with row 20, the footer, as the last visible row. After the
	 * footer is removed, visibleLastIndex can reach at most count-1, so paging stops.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = musicAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			Log.i("LOADMORE", "loading...");
			if (!isLoadingMore && isCatalogSongsLoaded) {
				isLoadingMore = true;
				// The page number is raised before the request; a failed answer lowers it again in
				// mCatalogSongsHandler.
				searchIndex++;
				// The request goes out one second later, and mResId is read only when it runs.
				mCatalogSongsHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mResId != 0) {
							DIYManager
									.getInstance()
									.getDIYCuttingCatalogSongs(mContext,
											mCatalogSongsHandler, mResId,
											MAXROWS, searchIndex);
						}
					}
				}, 1000);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen always stops the preview.
		stop();
	}
	
	@Override
	public void onStart() {
		// Clears the checked-row mark each time the fragment starts.
		clickId = 0;
		System.out.println("~~~~~~clickId=0~~");
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Stops the preview and takes focus away from the search box, so returning from
		// DIYSearchActivity does not reopen it.
		stop();	
		layout_online_main.setFocusable(true);
		layout_online_main.setFocusableInTouchMode(true);
		layout_online_main.requestFocus();
		layout_online_main.requestFocusFromTouch();
	}
	
	@Override
	public void onDestroy() {
		stop();
		// Gives up audio focus together with the player when the fragment goes away.
		mAm.abandonAudioFocus(afChangeListener);
		super.onDestroy();
}
	private boolean isOnlyWifi() {
		if (SettingManager.getInstance().getNetworkCheck(mContext)) {
			boolean isWifi = NetworkUtil
					.isWifiConnectivity(mContext);
			if (!isWifi) {
				Handler handler = new Handler(mContext.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						if (android.os.Build.MANUFACTURER.contains("samsung")) {
							AppUtils.showToast(mContext, "仅WLAN可用.");
						} else {
							AppUtils.showToast(mContext, "仅WIFI可用.");
						}
					}
				};
				handler.sendEmptyMessage(0);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Asks for full focus on the music stream and returns true only when it is granted.
	 */
	private boolean requestAudioFocus() {
		int result = mAm.requestAudioFocus(afChangeListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		return (result ==   AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
	}
	
	/**
	 * Every kind of focus loss stops the preview, even a transient or duckable one; only a
	 * permanent loss also gives up focus. Regaining focus does not resume playback.
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				break;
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
	 * Any earlier player is released first, so at most one preview plays. The new player prepares
	 * asynchronously: onPrepared starts it, shows the stop icon, clears the row's loading flag and
	 * starts the progress loop. On completion, stop() resets every row and focus is given up.
	 */
	void play(String url,final ViewHolder holder,final Ring ring) {
		MobclickAgent.onEvent(mContext, "activity_diy_play","小剪刀");
		CountlyAgent.onEvent(mContext, "activity_diy_play","小剪刀");
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Cleared before preparing, so a progress tick left from the old player does nothing until
		// onPrepared sets it again.
		isValid = false;
		requestAudioFocus();
		mediaPlayer = new MediaPlayer();
		try {

			System.out.println("diyurl:" + url);
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					isValid = true;
					mp.start();
					holder.imageview_stop.setVisibility(View.VISIBLE);
					holder.progressbar.setVisibility(View.GONE);
					ring.isLoading = false;
					ring.isPlaying = true;
					musicAdapter.notifyDataSetChanged();
					updateTime();
				}

			});
			
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					System.out.println("onCompletion==");
					stop();
					mAm.abandonAudioFocus(afChangeListener);
					musicAdapter.notifyDataSetChanged();
				}
			});
			mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp,int percent) {
					if (!isValid) {

					}
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Only an IOException from setDataSource releases the new player and sets it to null
			// here.
			mediaPlayer.release();
			mediaPlayer = null;
			e.printStackTrace();
		}

	}
	private static final int UPDATE_PROGRESS = 0x1;
	/**
	 * Each tick reads position and duration, hands a percentage to the adapter and reposts itself
	 * after 1000 ms. The loop ends once isValid is false or the player is null.
	 */
	protected void updateTime() {
		if (crHander == null || mediaPlayer == null || !isValid) {
			return;
		}
		int currtime = mediaPlayer.getCurrentPosition();
		int totaltime = mediaPlayer.getDuration();
		setPlayProgress(currtime, totaltime);
		crHander.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
	}

	/**
	 * Integer percentage: 45000 ms played of 180000 gives 25. The zero checks avoid dividing by
	 * zero and skip the tick at position 0. currtime * 100 stays within int for positions up to
	 * 21474836 ms.
	 */
	private void setPlayProgress(int currtime, int totaltime){
		if (totaltime == 0 || currtime == 0) {
			return;
		}
		int progress = currtime * 100 / totaltime;
		musicAdapter.setPersent(progress);
		musicAdapter.notifyDataSetChanged();
	}

	/**
	 * Safe to call when nothing is playing. The player is released whatever its state, and any
	 * exception is only printed. Every row's playing and loading flags are then cleared and
	 * redrawn. onPause, onResume, onDestroy, focus loss, completion and the online callback all
	 * use it.
	 */
	void stop() {
		MobclickAgent.onEvent(mContext, "activity_diy_stop","小剪刀");
		CountlyAgent.onEvent(mContext, "activity_diy_stop","小剪刀");
		isValid = false;
		try {
			if (crHander != null) {
				crHander.removeMessages(UPDATE_PROGRESS);
			}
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
		if (mCatalogSongsList != null && musicAdapter != null) {
			for (Ring ring : mCatalogSongsList) {
				ring.isPlaying = false;
				ring.isLoading = false;
			}
			musicAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Draws catalog names. The row whose resId equals the fragment's mResId gets the brand color
	 * for the running package; every other row gets diy_40white_color.
	 */
	public class ListViewStyleAdapter extends BaseAdapter{
		private List<ResBase> list;
		private Context context;

		public ListViewStyleAdapter(Context context){
				this.context = context;
		}
		
		public void setDatas(List<ResBase> list){
			this.list = list;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.diy_online_style_item, null);
				holder = new ViewHolder();
				holder.title= (TextView) convertView.findViewById(R.id.textview_style_title);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			
				holder.title.setText(list.get(position).resName);
				if(mResId == list.get(position).resId){
					if ("com.fenberen.iting".equals(context.getPackageName())) {
						holder.title.setTextColor(getResources().getColor(R.color.iting_main_color));
					} else if ("com.telmerex.imusic.controller".equals(context
							.getPackageName())) {
						holder.title.setTextColor(getResources().getColor(R.color.imusic_main_color));
					}else if ("com.fenberen.ishang".equals(context.getPackageName())) {
						holder.title.setTextColor(getResources().getColor(R.color.ishang_main_color));
					}
				}else{
					holder.title.setTextColor(getResources().getColor(R.color.diy_40white_color));
				}

			return convertView;
		}
				
		@Override
		public int getCount() {
			// A null list counts as empty, so this adapter can be set before the catalog arrives.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}
	/**
	 * Shared by both adapters; the style adapter fills only title.
	 */
	class ViewHolder {
		public TextView title;
		public TextView singer;
		public ProgressBar progressbar;
		public RoundProgressBar roundProgressBar;
		public ImageView image_checked;
		public ImageView imageview_play;
		public ImageView icon;
		public ImageView imageview_stop;
		public LinearLayout layout_item;
		public View iv;
	}

	/**
	 * persent is one value shared by all rows; only rows drawn as playing show it on their round
	 * bar.
	 */
	public class MusicListViewAdapter extends BaseAdapter {
		private List<Ring> songList;
		private int persent =0;
		private Context context;
		public void setPersent(int persent) {
			this.persent = persent;
		}

		public MusicListViewAdapter(Context context) {
			this.context = context;
		}

		public void setDatas(List<Ring> songList) {
			this.songList = songList;
		}

		/**
		 * Icon colors are set only when a row view is first inflated, picked by package name.
		 * Recycled views keep them.
		 */
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.diy_online_music_item, null);
				viewHolder = new ViewHolder();

				viewHolder.title= (TextView) convertView.findViewById(R.id.textview_online_name);
				viewHolder.singer= (TextView) convertView.findViewById(R.id.textview_online_singer);
				viewHolder.image_checked= (ImageView) convertView.findViewById(R.id.imageview_chosiced);
				viewHolder.imageview_play= (ImageView) convertView.findViewById(R.id.imageview_play);
				viewHolder.imageview_stop= (ImageView) convertView.findViewById(R.id.imageview_stop);
				viewHolder.roundProgressBar= (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
				viewHolder.progressbar= (ProgressBar) convertView.findViewById(R.id.progressbar);
				if ("com.fenberen.iting".equals(context.getPackageName())) {
					viewHolder.imageview_play.setBackgroundResource(R.drawable.diy_play_red);
					viewHolder.imageview_stop.setBackgroundResource(R.drawable.diy_stop_red);
					viewHolder.image_checked.setBackgroundResource(R.drawable.diy_music_choice_red);
				} else if ("com.telmerex.imusic.controller".equals(context
						.getPackageName())) {
					viewHolder.imageview_play.setBackgroundResource(R.drawable.diy_play_green);
					viewHolder.imageview_stop.setBackgroundResource(R.drawable.diy_stop_green);
					viewHolder.image_checked.setBackgroundResource(R.drawable.diy_music_choice);
				}else if ("com.fenberen.ishang".equals(context.getPackageName())) {
					viewHolder.imageview_play.setBackgroundResource(R.drawable.diy_play_yellow);
					viewHolder.imageview_stop.setBackgroundResource(R.drawable.diy_stop_yellow);
					viewHolder.image_checked.setBackgroundResource(R.drawable.diy_music_choice_yellow);
				}
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final Ring ring = songList.get(position);
			final ViewHolder holder =  viewHolder;
			viewHolder.title.setText(ring.resName);
			viewHolder.singer.setText(ring.singer);
			if (ring.resId == clickId) {
				viewHolder.image_checked.setVisibility(View.VISIBLE);
			} else {
				viewHolder.image_checked.setVisibility(View.GONE);
			}

			// Base state from the loading flag: spinner while loading, play icon otherwise. The
			// checks below may then switch the row to playing.
			if (ring.isLoading) {
				viewHolder.progressbar.setVisibility(View.VISIBLE);
				viewHolder.imageview_play.setVisibility(View.INVISIBLE);
				viewHolder.roundProgressBar.setVisibility(View.GONE);
				viewHolder.imageview_stop.setVisibility(View.GONE);
			} else {
				viewHolder.progressbar.setVisibility(View.GONE);
				viewHolder.imageview_play.setVisibility(View.VISIBLE);
				viewHolder.roundProgressBar.setVisibility(View.GONE);
				viewHolder.imageview_stop.setVisibility(View.GONE);
			}

			// A row counts as playing while the player runs and the row is flagged or matches
			// playingId. Then it shows the progress ring and the stop icon.
			if ((mediaPlayer != null
					&& mediaPlayer.isPlaying() && (ring.isPlaying || playingId == ring.resId))) {
				viewHolder.roundProgressBar.setProgress(persent);
				viewHolder.roundProgressBar.setVisibility(View.VISIBLE);
				viewHolder.imageview_stop.setVisibility(View.VISIBLE);
				viewHolder.imageview_play.setVisibility(View.GONE);
			} else if((mediaPlayer != null && !mediaPlayer.isPlaying()&&!ring.isPlaying)&&(!ring.isLoading)){
				viewHolder.roundProgressBar.setVisibility(View.GONE);
				viewHolder.imageview_stop.setVisibility(View.GONE);
				viewHolder.imageview_play.setVisibility(View.VISIBLE);
			}

				viewHolder.imageview_play.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// A tap on the row that is playing stops and releases the player right
						// here. Any other tap asks getRingDes for fullListUrl, and a null or empty
						// URL does nothing.
						if (mediaPlayer != null && mediaPlayer.isPlaying()	&& ring.isPlaying) {
							System.out.println("~~~stop~~");
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
							ring.isPlaying = false;
							ring.isLoading = false;
							holder.roundProgressBar.setVisibility(View.GONE);
							holder.imageview_play.setVisibility(View.VISIBLE);
							} else {
								DIYManager.getInstance().getRingDes(mContext,
										ring.resId, new Handler() {
											public void handleMessage(
													android.os.Message msg) {
												super.handleMessage(msg);
												switch (msg.what) {
												case 0:
													System.out.println("~~~play~~");
													HashMap<String, Object> hmm = (HashMap<String, Object>) msg.obj;
													String fullListUrl = (String) hmm
															.get("fullListUrl");
													if (fullListUrl == null
															|| "".equals(fullListUrl)) {
														return;
													}
													playingId = ring.resId;
													play(fullListUrl,holder,ring);

													// play() has already started preparing. All rows are
													// reset, then only this row is flagged playing and
													// loading, so its spinner shows until onPrepared
													// clears loading.
													for (Ring number : mCatalogSongsList) {
														number.isPlaying = false;
														number.isLoading = false;
													}
													ring.isPlaying = true;
													ring.isLoading = true;
													holder.progressbar.setVisibility(View.VISIBLE);
													holder.roundProgressBar.setVisibility(View.VISIBLE);
													holder.imageview_stop.setVisibility(View.VISIBLE);
													holder.imageview_play.setVisibility(View.GONE);
													break;
												case 1:
													if (msg.obj != null) {
														DialogManager.showAlertDialog(mContext, "提示",
																msg.obj.toString(), null, null, "返回", null);
													} else {
														DialogManager.showAlertDialog(mContext, "提示",
																"此资源不支持该操作", null, null, "返回", null);
													}
													break;
												}
											}
										});
							}
									// Redraws right away, before getRingDes answers.
									musicAdapter.notifyDataSetChanged();
							}
				});
				viewHolder.imageview_stop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Acts only when this row's song is the one playing or still preparing. The
						// redraw below happens either way.
						if (mediaPlayer != null && ring.isPlaying) {
							System.out.println("~~~stop~~");
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
							}
							mediaPlayer.release();
							mediaPlayer = null;
							ring.isPlaying = false;
							ring.isLoading = false;
							holder.roundProgressBar.setVisibility(View.GONE);
							holder.imageview_play.setVisibility(View.VISIBLE);
						}
						musicAdapter.notifyDataSetChanged();
					}
			
				});
			return convertView;
		}

		@Override
		public int getCount() {
			return songList == null ? 0 : songList.size();
		}

		@Override
		public Object getItem(int position) {
			// Position-based ids; rows have no stable id.
			return songList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}
}
