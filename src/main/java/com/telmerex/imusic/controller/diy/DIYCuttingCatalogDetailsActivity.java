/*
 * Shows a paged list of rings from one catalog and hands the chosen ring's download details back
 * to the caller as an activity result. show() starts the screen with a catalog name and id, and
 * onCreate reads them back. It then builds the list with a loading footer and asks DIYManager for
 * page 1, unless the wifi-only setting blocks the request. Each page arrives on mHandler, which
 * appends the Ring entries and drops the footer when a page comes back short. Scrolling to the
 * footer while idle requests the next page after a one-second delay, and tapping a row fetches
 * that ring's details and finishes with RESULT_OK if they hold a download URL.
 */
package com.telmerex.imusic.controller.diy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.record.ProgressActivity;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.controller.diy.utils.SettingManager;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.util.NetworkUtil;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DIYCuttingCatalogDetailsActivity extends ProgressActivity implements AbsListView.OnScrollListener{
	private final static String CATALOG_NAME = "catalog_name";
	private final static String CATALOG_ID = "catalog_id";
	
	private Context mContext;
	/**
	 * Page size sent with every request; a reply with fewer entries than this is treated as the
	 * last page.
	 */
	private final static int MAXROWS = 20;
	/**
	 * One-based page counter, raised before each load-more request and lowered again when that
	 * page fails, so the next scroll asks for the same page.
	 */
	private int mPageNum = 1;
	private String mCatalogName = null;
	private long mCatalogId = 0l;
	/**
	 * Set by onScroll and compared in onScrollStateChanged against the adapter count, which is the
	 * footer's position while the footer is attached.
	 */
	private int mVisibleLastIndex = 0;
	private int mVisibleItemCount;
	/**
	 * Blocks overlapping page requests; mHandler clears it on every reply, whether or not the
	 * reply holds data.
	 */
	private boolean isLoading = false;
	private ListView mListView;
	private DiyNormalAdapter mAdapter;
	private List<Ring> mRingList = new ArrayList<Ring>();
	private DIYManager mDIYManager = DIYManager.getInstance();
	private Handler mHandler = null;
	private View mLoadMoreView = null;
	
	public static void show(Activity activity,String name,long catalogId,int requestCode) {
		 Intent intent = new Intent(activity,DIYCuttingCatalogDetailsActivity.class);
		 intent.putExtra(CATALOG_NAME, name);
		 intent.putExtra(CATALOG_ID, catalogId);
		 activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_cut_recommend_details);
		mCatalogId = getIntent().getLongExtra(CATALOG_ID, 0);
		mCatalogName = getIntent().getStringExtra(CATALOG_NAME);
		mContext = this;
		// Order matters: initView creates the list and adapter, initHandler creates mHandler, and
		// initData passes mHandler to the request, so running initData first would send a null
		// handler.
		initView();
		initHandler();
		initData();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.textview_diy_titlebar_title)).setText(mCatalogName);
		findViewById(R.id.textview_diy_titlebar_completed).setVisibility(View.GONE);
		findViewById(R.id.imageview_diy_titlebar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DIYCuttingCatalogDetailsActivity.this.finish();
			}
		});
		
		title_ll = (RelativeLayout) findViewById(R.id.title_ll);
		back_icon = (ImageView) findViewById(R.id.imageview_diy_titlebar_back);
		
		mLoadMoreView = getLayoutInflater().inflate(R.layout.diy_loading_more, null);
		mListView = (ListView) findViewById(R.id.lv_diy_cut_recommend_details);
		//添加Footer 必须写在setAdapter()之前。
		mListView.addFooterView(mLoadMoreView); 
		mListView.setOnScrollListener(this);
		mAdapter = new DiyNormalAdapter(this,mRingList);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(view.findViewById(R.id.imageview_chosiced) != null){
					((ImageView) view.findViewById(R.id.imageview_chosiced)).setVisibility(View.VISIBLE);
				}
				
				// The footer row's position equals mRingList.size(), so this check ignores taps on
				// the loading footer.
				if(mRingList == null || position < 0 || position >= mRingList.size())
					return;
				// The event value is the one-based row, for example "3" for the third row.
				MobclickAgent.onEvent(DIYCuttingCatalogDetailsActivity.this, "activity_diy_classification_result",String.valueOf((position+1)));
				showPregress("请稍等...",true);
				
				final Ring aRing = mRingList.get(position);
				
				// The reply uses what 0 for a map that may hold a download URL and what 1 for no
				// URL, with an optional message in obj.
				DIYManager.getInstance().getRingDes(mContext, aRing.resId, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						closePregress();
						switch (msg.what) {
						case 0://有url
							@SuppressWarnings("unchecked")
							HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
							String downloadUrl = (String)map.get("downloadUrl");
							// With a null or empty URL nothing happens and the screen stays open.
							if(downloadUrl!=null&&!"".equals(downloadUrl)){
								int resId = (Integer)map.get("resId");
								String musicName = (String)map.get("songName");
								System.out.println("crdiy : 参数：resId:"+resId+" musicName :"+musicName +" uri :" +downloadUrl);
								Intent intent = new Intent();
								// For example "Song" becomes "Song.mp3"; a name with ".mp3"
								// anywhere in it is left as is.
								if(!musicName.contains(".mp3")){
									musicName+=".mp3";
								}
								intent.putExtra("downloadUrl", downloadUrl);
								intent.putExtra("musicName", musicName);
								intent.putExtra("singer", (String) map.get("singer"));
								intent.putExtra("pic", (String) map.get("pic"));
								intent.putExtra("resId", resId);
								intent.putExtra("lyric", (String) map.get("lyric"));
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
							break;
						case 1://没有url
							if (msg.obj != null) {
								DialogManager.showAlertDialog(mContext, "提示", msg.obj.toString(), null, null, "返回", null);
							} else {
								DialogManager.showAlertDialog(mContext, "提示", "此资源不支持该操作", null, null, "返回", null);
							}
							break;
						default:
							break;
						}
					}
				});
			}
		});
	}

	protected void initHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				isLoading = false;
				// A failed first page leaves mPageNum at 1 and the list empty; later pages undo
				// the earlier increment when the reply is not a CmdGetCatalog or has no resList.
				if(mPageNum == 1){
					if(msg.obj instanceof CmdGetCatalog){
						CmdGetCatalog cmd = (CmdGetCatalog)msg.obj;
						if(cmd.response.resList != null){
							int listSize = cmd.response.resList.size();
							for(int i = 0; i < listSize; i++){
								ResBase aRes = cmd.response.resList.get(i);
								if(aRes instanceof Ring)
									mRingList.add((Ring)aRes);
							}
							// Twenty results keep the footer, while 13 remove it; after that the
							// last visible index can no longer reach the footer's old position, so
							// no more pages are requested.
							if(listSize < MAXROWS)
								mListView.removeFooterView(mLoadMoreView);
							mAdapter.notifyDataSetChanged();
						}
					}
				}else{
					if(msg.obj instanceof CmdGetCatalog){
						CmdGetCatalog cmd = (CmdGetCatalog)msg.obj;
						if(cmd.response.resList != null){
							int listSize = cmd.response.resList.size();
							for(int i = 0; i < listSize; i++){
								ResBase aRes = cmd.response.resList.get(i);
								if(aRes instanceof Ring)
									mRingList.add((Ring)aRes);
							}
							if(listSize < MAXROWS)
								mListView.removeFooterView(mLoadMoreView);
							mAdapter.notifyDataSetChanged();
						}else{
							mPageNum--;
						}
					}else{
						mPageNum--;
					}
				}
			}
			
		};
	}
	
	private void initData(){
		// When wifi-only blocks the request, no page is loaded and the list stays empty.
		if(!isOnlyWifi())
			mDIYManager.getDIYCuttingCatalogSongs(this, mHandler, mCatalogId, MAXROWS, mPageNum);
	}

	/**
	 * 判断是否仅在wifi下使用wifi
	 */
	private boolean isOnlyWifi() {
		// True only when the wifi-only setting is on and wifi is not connected; the toast is
		// posted through a main-looper handler so it shows on the UI thread.
		if(SettingManager.getInstance().getNetworkCheck(mContext) && !NetworkUtil.isWifiConnectivity(mContext)){
			new Handler(mContext.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg) {
					if(android.os.Build.MANUFACTURER.contains("samsung"))
						AppUtils.showToast(mContext, "仅WLAN可用.");
					else
						AppUtils.showToast(mContext, "仅WIFI可用.");
				}
			}.sendEmptyMessage(0);
			return true;
		}
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mVisibleItemCount = visibleItemCount;
		// For example, first visible 5 with 8 visible gives a last index of 12.
		mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//自动加载实现在这里实现。加载完成之后，刷新adapter即可。
		int itemsLastIndex = mAdapter.getCount()-1;  //数据集最后一项的索引  
        // With 20 loaded rows, the footer sits at position 20, so lastIndex is 20 and matches when
        // the footer is the last visible item.
        int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项  
        // 滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目  
		 if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&mVisibleLastIndex==lastIndex) {
			 Log.i("LOADMORE", "loading...");  
			 if(!isLoading){
				 isLoading = true;
				 // Raised now but read when the delayed runnable runs one second later; a failed
				 // reply lowers it again.
				 mPageNum++;
				 mHandler.postDelayed(new Runnable(){

						@Override
						public void run() {
							DIYManager.getInstance().getDIYCuttingCatalogSongs(mContext, mHandler, mCatalogId, MAXROWS, mPageNum);
						}
					}, 1000);
			 }
		 }
	}
	private RelativeLayout title_ll;
	private ImageView back_icon;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Theme 0 gives the red title bar and any other value the green one; applying it in
		// onResume means a theme change made on another screen shows on return.
		if(DIYMainActivity.mTheme == 0){
			title_ll.setBackgroundResource(R.color.iting_v2_red_bg);
			back_icon.setBackgroundResource(R.drawable.tilte_menu_drawable);
		}else{
			title_ll.setBackgroundResource(R.color.diy_title_green_color);
			back_icon.setBackgroundResource(R.drawable.diy_titlebar_selector);
		}
	}
}
