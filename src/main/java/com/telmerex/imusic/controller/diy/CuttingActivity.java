/*
 * Lets the user pick a song to cut. It shows song categories as a grid in the list header and a
 * paged list of songs from one category, and returns the chosen song's download URI and details to
 * the caller as a RING_EDIT intent. On create it first fills the header and list from JSON cached
 * in SharedPreferences. Unless Wi-Fi-only mode blocks it, it then requests the category list. The
 * category reply picks the first category as the source of songs and requests page 1. Song replies
 * append rows, cache page 1 and manage the load-more footer. Scrolling to that footer asks for the
 * next page. Search and category screens share one request code, and their OK result is forwarded
 * to the caller unchanged in meaning.
 */
package com.telmerex.imusic.controller.diy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.crdiy_0.util.BitmapUtil;
import com.telmerex.imusic.controller.diy.record.ProgressActivity;
import com.telmerex.imusic.controller.diy.tools.RoundImageView;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.controller.diy.utils.QLAsyncImage;
import com.telmerex.imusic.controller.diy.utils.SettingManager;
import com.telmerex.imusic.controller.diy.utils.ViewUtil;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.CmdGetCatalogByIshang;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.util.NetworkUtil;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list's scroll listener so that onScroll and onScrollStateChanged can drive paging of
 * the songs list.
 */
public class CuttingActivity extends ProgressActivity implements AbsListView.OnScrollListener{

    public static final String BUNDLE_KEY_RESID = "resid";
    /**
     * Used both for the search screen and for the category details screen; onActivityResult
     * forwards a result only when it carries this code.
     */
    private static final int ACTIVITY_REQUEST_CODE = 16;

    private Context mContext;
    private DIYManager diyManager = DIYManager.getInstance();

    // 每页条数
    private final static int MAXROWS = 20;

    /**
     * Preferences file holding two cached JSON strings: the last category list reply and the last
     * page-1 songs reply.
     */
    private final static String SP_NAME = "cuttingactivity";
    private SharedPreferences mSharedPreferences = null;
    private SharedPreferences.Editor mEditor = null;
    /**
     * Written only when a page-1 song reply arrives, so later pages are never cached.
     */
    private static final String SP_KEY_CATALOG_SONGS = "catalog_songs";
    /**
     * Written on every successful category list reply, with the first category still present; the
     * reader drops that entry itself.
     */
    private static final String SP_KEY_CATALOG_LIST = "catalog_list";

    /**
     * Footer row that is attached only after a page-1 reply arrives and is removed when any page
     * returns fewer than MAXROWS entries.
     */
    private View loadMoreView;
    private DiyNormalAdapter mCatalogSongsAdapter;
    /**
     * List position of the last visible row, counting the header and footer rows, kept current by
     * onScroll.
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount;
    /**
     * This is a 1-based page number sent with each song request. It steps back when a later page fails.
     */
    private int searchIndex = 1;
    /**
     * Category whose songs are paged. It is taken from the first entry of the category list reply,
     * and 0 means no song request is sent.
     */
    private long mResId = 0;
    private boolean isLoadingMore = false; // 是否正在加载更多中
    /**
     * Stays false until the first successful song reply, which also clears the cached rows;
     * load-more is refused while it is false.
     */
    private boolean isCatalogSongsLoaded = false;
    private boolean isCatalogListLoaded = false;

    private RelativeLayout title_ll;
    private ImageView back_icon;

    // 获取分类
    private List<ResBase> mCatalogList = null;
    // 获取相当分类的歌曲
    private List<Ring> mCatalogSongsList = new ArrayList<Ring>();

    /**
     * Takes focus in onResume so that the search box does not start out focused.
     */
    private LinearLayout parentLayout;
    /**
     * Header container holding the category rows and the hint text; initHeaderView empties and
     * refills it.
     */
    private LinearLayout llHeaderView;
    private LinearLayout productions_loading_ll;
    /**
     * Spinning indicator whose animation is cleared by showListView or by any failed reply.
     */
    private ImageView sandglassImg;
    private EditText searchBox;
    private ListView lv_catalog_rings;
    private TextView text_completed;
    private ImageView  imageview_diy_titlebar_back;
    private DiyFinishBroadcast broadcast;
    /**
     * Both handlers are created in initHandler, which onCreate runs before initData because
     * initData passes mCatalogListHandler to the network call.
     */
    private Handler mCatalogListHandler = null;
    private Handler mCatalogSongsHandler = null;

    /**
     * requestWindowFeature has to come before the content view is set. Views and handlers must
     * exist before initData, because cached data and replies write straight into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.diy_cutting_list);

        MobclickAgent.onEvent(this, "page_diy_do");

        mSharedPreferences = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();

        mContext = this;
        initView();
        initHandler();
        // Registered here for the DIY action and unregistered in onDestroy, so the two calls must
        // stay paired.
        broadcast = new DiyFinishBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("COM.TELMEREX.IMUSIC.CONTROLLER.DIY");
        this.registerReceiver(broadcast, filter);
        initData();
    }

    /**
     * A theme value of 0 selects the red colours and drawables; any other value selects green.
     */
    private void initTheme(){
        if( DIYMainActivity.mTheme == 0 ){
            title_ll.setBackgroundResource(R.color.iting_v2_red_bg);
            parentLayout.setBackgroundResource(R.color.iting_v2_red_bg);
            back_icon.setBackgroundResource(R.drawable.tilte_menu_drawable);
        } else {
            title_ll.setBackgroundResource(R.color.diy_title_green_color);
            parentLayout.setBackgroundResource(R.color.diy_title_green_color);
            back_icon.setBackgroundResource(R.drawable.diy_titlebar_selector);
        }
    }

    @Override
    protected void onResume() {
        //为了不让输入框自动获取焦点
        parentLayout.setFocusable(true);
        parentLayout.setFocusableInTouchMode(true);
        parentLayout.requestFocus();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate; without it the receiver would outlive the
        // activity.
        this.unregisterReceiver(broadcast);
        super.onDestroy();
    }

    void initView(){
        TextView title = (TextView) findViewById(R.id.textview_diy_titlebar_title);
        title.setText("铃音小剪刀");
        text_completed = (TextView)findViewById(R.id.textview_diy_titlebar_completed);
        text_completed.setVisibility(View.GONE);
        imageview_diy_titlebar_back = (ImageView)findViewById(R.id.imageview_diy_titlebar_back);
        parentLayout = (LinearLayout) findViewById(R.id.parentLayout);
        searchBox = (EditText) findViewById(R.id.edittext_searchbox);
        lv_catalog_rings = (ListView) findViewById(R.id.lv_catalog_rings);
        title_ll = (RelativeLayout) findViewById(R.id.title_ll);
        back_icon = (ImageView) findViewById(R.id.imageview_diy_titlebar_back);

        /***
         * 输入框获取焦点时
         */
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Focusing the box opens the search screen for a result instead of accepting typing
            // here.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( hasFocus ){
                    MobclickAgent.onEvent(CuttingActivity.this, "activity_diy_search_edit");
                    Intent searchIntent = new Intent(mContext,DIYSearchActivity.class);
                    startActivityForResult(searchIntent,ACTIVITY_REQUEST_CODE);
                }
            }
        });

        /***
         * 返回按钮
         */
        imageview_diy_titlebar_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The footer is inflated once and kept detached until page 1 arrives. A null click
        // listener plus setEnabled(false) make tapping it do nothing.
        loadMoreView = getLayoutInflater().inflate(R.layout.diy_loading_more, null);
        loadMoreView.setOnClickListener(null);
        loadMoreView.setEnabled(false);
        llHeaderView = new LinearLayout(this);
        llHeaderView.setOrientation(LinearLayout.VERTICAL);
        llHeaderView.setBackgroundResource(R.color.white);

        lv_catalog_rings.setOnScrollListener(this);
        // The header takes list position 0, so every song row sits one position after its index in
        // mCatalogSongsList.
        lv_catalog_rings.addHeaderView(llHeaderView);

        mCatalogSongsAdapter = new DiyNormalAdapter(mContext, mCatalogSongsList);
        mCatalogSongsAdapter.setFlagNew(true);
        lv_catalog_rings.setAdapter(mCatalogSongsAdapter);

        lv_catalog_rings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Marks the tapped row as chosen before any network checks run.
                if( view.findViewById(R.id.imageview_chosiced) != null ){
                    ((ImageView)view.findViewById(R.id.imageview_chosiced)).setVisibility(View.VISIBLE);
                }
                // In Wi-Fi-only mode without Wi-Fi, isOnlyWifi shows a toast and the tap goes no
                // further.
                if(isOnlyWifi()){
                    return;
                }
                // Converts the list position to a song index by subtracting the header. A tap at
                // position 3 reads index 2; the header at 0 and the footer past the end are
                // rejected.
                if (mCatalogSongsList != null && position - 1 >= 0 && position - 1 < mCatalogSongsList.size()) {
                    MobclickAgent.onEvent(CuttingActivity.this, "activity_diy_do_re",String.valueOf(position));
                    showPregress("请稍等...", true);
                    final long resId = mCatalogSongsList.get(position - 1).resId;
                    // The reply comes on this handler: what 0 carries a map of song details, and
                    // what 1 carries an optional error text.
                    com.telmerex.imusic.controller.diy.DIYManager.getInstance().getRingDes(mContext, resId, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            closePregress();
                            switch ( msg.what ){
                                case 0:
                                    HashMap<String,Object> map = (HashMap<String,Object>)msg.obj;
                                    String downloadUrl = (String)map.get("downloadUrl");
                                    // With an empty or missing URL the progress dialog is already
                                    // closed and the activity simply stays open.
                                    if( downloadUrl !=null && !"".equals(downloadUrl) ){
                                        int resId = (Integer)map.get("resId");
                                        String songName = (String)map.get("songName");
                                        System.out.println("crdiy : 参数：resId:"+resId + " musicName :"+ songName + " uri :"+downloadUrl);
                                        Intent intent = new Intent("com.telmerex.imusic.crdiy.RING_EDIT",Uri.parse(downloadUrl));
                                        // Makes sure the name ends in .mp3. For example "Song"
                                        // becomes "Song.mp3", while "a.mp3" is left as is.
                                        if( !songName.contains(".mp3")){
                                            songName = songName + ".mp3";
                                        }
                                        intent.putExtra("musicName", songName);
                                        intent.putExtra("singer", (String)map.get("singer"));
                                        intent.putExtra("pic", (String)map.get("pic"));
                                        intent.putExtra("resId", resId);
                                        intent.putExtra("lyric", (String)map.get("lyric"));
                                        // The caller receives this intent as the result, and the
                                        // activity closes.
                                        setResult(Activity.RESULT_OK,intent);
                                        finish();
                                    }
                                    break;
                                case 1:
                                    if(msg.obj != null ){
                                        DialogManager.showAlertDialog(mContext, "提示",msg.obj.toString(), null, null,"返回", null);
                                    } else {
                                        DialogManager.showAlertDialog(mContext, "提示", "此资源不支持该操作", null, null,"返回", null);
                                    }
                                    break;
                            }
                        }
                    });
                }
            }
        });
        productions_loading_ll = (LinearLayout) findViewById(R.id.productions_loading_ll);
        sandglassImg = (ImageView) findViewById(R.id.sandglassImg);
        // Spins the indicator about its own centre once per second and repeats until something
        // clears the animation.
        RotateAnimation rotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatCount(Animation.INFINITE); // 设置重复次数
        sandglassImg.setAnimation(rotateAnim); // 动画添加
        rotateAnim.start(); // 开始动画
        initTheme();
    }

    /**
     * Cached content is shown first and any error while reading it is swallowed, so the network
     * request still goes out.
     */
    void initData(){
        try{
            initDataFromCache();
        } catch( Exception e){
            e.printStackTrace();
        }
        if(!isOnlyWifi()){
            diyManager.getDIYCuttingCatalogList( mContext, mCatalogListHandler);
        }
    }

    /**
     * An empty string is the default for a missing key, so it means no cache. JSON that fails to
     * parse is skipped the same way.
     */
    private void initDataFromCache() {
        // 读缓存
        String cataloglistStr = mSharedPreferences.getString(SP_KEY_CATALOG_LIST, "");
        if (cataloglistStr != null && cataloglistStr.length() > 0) {
            JSONObject cataloglistJSONObject = null;
            try {
                cataloglistJSONObject = new JSONObject(cataloglistStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (cataloglistJSONObject != null) {
                CmdGetCatalog cmdGetCatalog = new CmdGetCatalog();
                cmdGetCatalog.response.fromJSON(cataloglistJSONObject);
                mCatalogList = cmdGetCatalog.response.resList;
                if ( mCatalogList != null && mCatalogList.size()>0 ) {
                    // Drops the first category to match the category handler, which uses that
                    // entry as the song source rather than as a header cell.
                    mCatalogList.remove(0);
                }
                try{
                    // 动态添加分类
                    initHeaderView(mCatalogList);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        // 读取缓存
        String catalogSongsStr = mSharedPreferences.getString(SP_KEY_CATALOG_SONGS, "");
        if (catalogSongsStr != null && catalogSongsStr.length() > 0) {
            JSONObject catalogSongsJSONObject = null;
            try {
                catalogSongsJSONObject = new JSONObject(catalogSongsStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (catalogSongsJSONObject != null) {
                CmdGetCatalog cmdGetCatalog = new CmdGetCatalog();
                cmdGetCatalog.response.fromJSON(catalogSongsJSONObject);

                if (cmdGetCatalog.response.resList != null) {
                    // Replaces the rows with the cached page-1 songs, keeping only entries that
                    // are Ring.
                    mCatalogSongsList.clear();
                    int listSize = cmdGetCatalog.response.resList.size();
                    for (int i = 0; i < listSize; i++) {
                        ResBase resBase = cmdGetCatalog.response.resList.get(i);
                        if (resBase instanceof Ring) {
                            mCatalogSongsList.add((Ring) resBase);
                        }
                    }
                }
                mCatalogSongsAdapter.notifyDataSetChanged();
            }
        }
        // Runs whether or not anything was cached, so the loading panel is hidden right after the
        // cache is read.
        showListView();
    }

    /**
     * Both handlers run on the thread that created them. A what value of 1 means failure; anything
     * else is treated as success with the command in obj.
     */
    protected void initHandler() {
        mCatalogSongsHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A failed load-more undoes the page increment, so the next scroll asks for the
                // same page again. For example, if page 3 fails, searchIndex goes back to 2 and
                // the next scroll requests 3 again.
                if (msg.what == 1) {
                    AppUtils.showToast(CuttingActivity.this, "数据加载失败！");
                    if (isLoadingMore) {
                        isLoadingMore = false;
                        searchIndex = searchIndex - 1;
                    }
                    // 停止动画
                    if(sandglassImg.getAnimation() != null){
                        sandglassImg.clearAnimation();
                    }
                    productions_loading_ll.setVisibility(View.GONE);
                } else {
                    // The first network success throws away rows that came from the cache, so
                    // fresh data replaces them instead of being added after them.
                    if (!isCatalogSongsLoaded) {
                        isCatalogSongsLoaded = true;
                        mCatalogSongsList.clear();
                        mCatalogSongsAdapter.notifyDataSetChanged();
                    }
                    isLoadingMore = false; // 已再此页面，取消正在更多中。
                    // searchIndex 1 means this reply is the first page: attach the footer, cache
                    // the reply, then fill the list.
                    if (searchIndex == 1) { // 第一页加载完了，就显示footview
                        lv_catalog_rings.addFooterView(loadMoreView);
                        if (msg.obj instanceof CmdGetCatalog) {
                            CmdGetCatalog cmd = (CmdGetCatalog) msg.obj;

                            try {
                                String json = cmd.response.toJSON(null).toString();
                                mEditor.putString(SP_KEY_CATALOG_SONGS, json);
                                mEditor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            List<ResBase> resBaseList = cmd.response.resList;
                            if (resBaseList != null) {
                                int listSize = resBaseList.size();
                                for (int i = 0; i < listSize; i++) {
                                    ResBase resBase = resBaseList.get(i);
                                    if (resBase instanceof Ring) {
                                        mCatalogSongsList.add((Ring) resBase);
                                    }
                                }

                                mCatalogSongsAdapter.notifyDataSetChanged();
                                // listSize counts every entry, including any that are not Ring.
                                // For example, 13 entries is under 20, so the footer goes because
                                // no further page is expected.
                                if (listSize < MAXROWS) { // 下载的数据小于每页要求的数量
                                    lv_catalog_rings.removeFooterView(loadMoreView);
                                }

                            }
                        }
                        showListView();
                    } else {
                        if (mCatalogSongsAdapter != null
                                && msg.obj instanceof CmdGetCatalog) {
                            CmdGetCatalog cmd = (CmdGetCatalog) msg.obj;
                            if (cmd.response.resList != null) {
                                int listSize = cmd.response.resList.size();
                                for (int i = 0; i < listSize; i++) {
                                    ResBase resBase = cmd.response.resList
                                            .get(i);
                                    if (resBase instanceof Ring) {
                                        mCatalogSongsList.add((Ring) resBase);
                                    }
                                }
                                mCatalogSongsAdapter.notifyDataSetChanged();
                                if (listSize < MAXROWS) { // 下载的数据小于每页要求的数量
                                    lv_catalog_rings.removeFooterView(loadMoreView);
                                }
                            }
                        }
                    }
                }
            }
        };

        mCatalogListHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    AppUtils.showToast(CuttingActivity.this, "数据加载失败！");
                    //停止动画
                    if(sandglassImg.getAnimation() != null){
                        sandglassImg.clearAnimation();
                    }
                    productions_loading_ll.setVisibility(View.GONE);
                } else {

                    // The package name decides which command class the reply is cast to. Both
                    // kinds are cached under the same key.
                    boolean isIshang = "com.fenberen.ishang".equals(mContext.getPackageName());
                    if( isIshang ){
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
                            mEditor.putString(SP_KEY_CATALOG_LIST, json);
                            mEditor.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mCatalogList = cmd.response.resList;
                    }
                    // Uses the first category as the song source and drops it from the header.
                    // With [A,B,C,D,E], songs of A are requested and the header shows B to E.
                    if (mCatalogList != null && mCatalogList.size() > 0) {
                        mResId = mCatalogList.get(0).resId;
                        mCatalogList.remove(0);
                        if(mResId != 0){
                            // Sends the current page number, which is still 1 unless a scroll has
                            // already advanced it.
                            diyManager.getDIYCuttingCatalogSongs( mContext, mCatalogSongsHandler,mResId, MAXROWS, searchIndex);
                        }
                    }

                    // 动态添加分类
                    try {
                        initHeaderView(mCatalogList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showListView();
                }
            }
        };
    }

    /**
     * Returns true when the setting asks for Wi-Fi only and Wi-Fi is not connected. The toast is
     * posted to the main looper, and its text says WLAN on Samsung devices and WIFI elsewhere.
     */
    private boolean isOnlyWifi() {
        boolean onlyWifi = SettingManager.getInstance().getNetworkCheck(mContext);
        if (onlyWifi && !NetworkUtil.isWifiConnectivity(mContext)) {
            new Handler(mContext.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    if ( Build.MANUFACTURER.contains("samsung")) {
                        AppUtils.showToast(mContext, "仅限WLAN联网");
                    } else {
                        AppUtils.showToast(mContext, "仅限WIFI联网");
                    }
                }
            }.sendEmptyMessage(0);
            return true;
        }
        return false;
    }

    /**
     * The last visible position is first plus count minus 1. For example, first 15 and count 8
     * give 22.
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * lastIndex is the song count plus one, which is the footer position. With 20 songs, the
     * header is at 0, the songs at 1 to 20 and the footer at 21, so a load starts only when the
     * list stops scrolling with the footer as the last visible row.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = mCatalogSongsAdapter.getCount() - 1; // 数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1 + 1;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex) {
            Log.i("LOADMORE", "loading...");
            // isLoadingMore stops repeated idle events from requesting the same page twice. It is
            // cleared by any song reply, and a failure reply also steps searchIndex back.
            if (!isLoadingMore && isCatalogSongsLoaded) {
                isLoadingMore = true;
                // 累加分页索引
                searchIndex = searchIndex+1;
                // Sends the request one second later. searchIndex is read when the runnable runs,
                // not when it is posted.
                mCatalogSongsHandler.postDelayed(new Runnable() {
                    public void run() {
                        if( mResId != 0){
                            DIYManager.getInstance().getDIYCuttingCatalogSongs( mContext, mCatalogSongsHandler,mResId, MAXROWS, searchIndex);
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Shows the list and stops the loading panel and its spinner. Both the cache path and the
     * replies call it.
     */
    private void showListView(){
        lv_catalog_rings.setVisibility(View.VISIBLE);
        productions_loading_ll.setVisibility(View.GONE);
        try{
            if (sandglassImg.getAnimation() != null) {
                sandglassImg.clearAnimation(); // 停止动画
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 动态加载头部
     * @param resBaseList
     */
    private void initHeaderView(List<ResBase> resBaseList) {
        // With no categories the existing header rows are left as they are.
        if( resBaseList == null || resBaseList.size() == 0){
            return;
        }

        // Clearing the old rows stops a network refresh from stacking a second grid under the one
        // built from the cache.
        if( llHeaderView == null ){
            llHeaderView = new LinearLayout(this);
            llHeaderView.setOrientation(LinearLayout.VERTICAL);
            llHeaderView.setBackgroundResource(R.color.white);
            lv_catalog_rings.addHeaderView(llHeaderView);
        } else{
            llHeaderView.removeAllViews();
        }

        int paddingPx = ViewUtil.dip2px(this, 10);
        List<LinearLayout> llList = new ArrayList<>();
        // Uses four cells per row. For example, 9 categories give 3 rows (4, 4 and 1), and 8 give
        // 3 rows with the last one empty.
        int llSize = resBaseList.size()/4+1;
        for(int i = 0; i < llSize; i++){

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.LEFT);
            // A weight sum of 4 with each cell at weight 1 keeps every cell a quarter wide, even
            // in a partly filled row.
            linearLayout.setWeightSum(4);
            // Only the first row gets top padding and only the last gets bottom padding. A single
            // row matches i==0 first, so it gets top padding only.
            if (i==0) {
                linearLayout.setPadding(paddingPx, paddingPx, paddingPx, 0);
            } else if( (i + 1) == llSize ) {
                linearLayout.setPadding(paddingPx, 0, paddingPx, paddingPx);
            }else{
                linearLayout.setPadding(paddingPx, 0, paddingPx, 0);
            }

            llList.add(linearLayout);
            llHeaderView.addView(linearLayout);
        }

        int size = resBaseList.size();
        View v;
        for (int i = 0; i < size; i++) {
            ResBase resBase = resBaseList.get(i);
            v = getResBaseItemView(resBase);
            // Integer division puts categories 0 to 3 in row 0, 4 to 7 in row 1, and so on.
            int index = i/4;
            if( index < llSize ){
                llList.get( index ).addView(v);
            }
        }

        // The hint label goes below the category rows, just above the song rows.
        TextView hintTv = getHitTextView();
        llHeaderView.addView(hintTv);
    }

    private TextView getHitTextView(){
        TextView tv = new TextView(this);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(param);
        // The strip drawable follows the same theme rule as initTheme: 0 gives red, anything else
        // gives green.
        if( DIYMainActivity.mTheme == 0 ){
            tv.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.diy_strip_red), null, null, null);
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.diy_strip_green), null, null, null);
        }

        tv.setCompoundDrawablePadding(10);
        tv.setBackgroundColor(Color.rgb(246, 246, 246));
        tv.setTextColor(Color.rgb(102, 102, 102));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(20, 10, 20, 10);
        tv.setText("大家都在剪的歌曲");
        tv.setTextSize(14);
        return tv;
    }

    /**
     * 生成单个分类项
     * @param resBase
     * @return
     */
    private View getResBaseItemView(final ResBase resBase){
        // Builds one quarter-width category cell. A tap opens the category details screen with the
        // shared request code, so its result reaches onActivityResult.
        View v = null;
        if(resBase != null){
            v = LayoutInflater.from(this).inflate(R.layout.diy_cut_recommend_gv_item, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(
                    0,LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            v.setBackgroundResource(R.drawable.diy_listview_item_selector);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(CuttingActivity.this, "activity_diy_classification",resBase.resName);
                    DIYCuttingCatalogDetailsActivity.show(CuttingActivity.this ,resBase.resName, resBase.resId, ACTIVITY_REQUEST_CODE );
                }
            });

            final RoundImageView riv = (RoundImageView) v.findViewById(R.id.roundiv_pic);
            TextView tv = (TextView) v.findViewById(R.id.textview_name);
            tv.setText(resBase.resName);
            QLAsyncImage asyncImage = new QLAsyncImage(this);
            if(resBase.picture != null && resBase.picture.size()>0){
                // loadImage may hand back a bitmap at once and otherwise calls back later. Both
                // paths scale the bitmap to 60 by 45 dp before showing it.
                Bitmap cached = asyncImage.loadImage(resBase.picture.get(0).smallImage, riv, new QLAsyncImage.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap bitmap, String imageUrl) {
                        if (bitmap != null) {
                            bitmap = BitmapUtil.zoomImg(bitmap, BitmapUtil.dip2px(mContext, 60),
                                    BitmapUtil.dip2px(mContext, 45));
                            riv.setImageBitmap(bitmap);
                        }
                    }
                });

                if(cached!=null){
                    cached = BitmapUtil.zoomImg(cached, BitmapUtil.dip2px(mContext, 60),
                            BitmapUtil.dip2px(mContext, 45));
                    riv.setImageBitmap(cached);
                }
            }

        }
        return v;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the search or category details screens are repackaged as the same RING_EDIT
        // intent and passed to the caller. A missing resId reads as 0.
        if( requestCode == ACTIVITY_REQUEST_CODE && data != null && resultCode == Activity.RESULT_OK){
            String downloadUrl = data.getStringExtra("downloadUrl");
            String musicName = data.getStringExtra("musicName");
            int resId = data.getIntExtra("resId", 0);
            String lyric = data.getStringExtra("lyric");
            Intent intent = new Intent("com.telmerex.imusic.crdiy.RING_EDIT",Uri.parse(downloadUrl));
            intent.putExtra("downloadUrl", downloadUrl);
            intent.putExtra("musicName", musicName);
            intent.putExtra("singer", data.getStringExtra("singer"));
            intent.putExtra("pic", data.getStringExtra("pic"));
            intent.putExtra("resId", resId);
            intent.putExtra("lyric", lyric);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }
}
