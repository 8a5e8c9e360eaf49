/*
 * Lets the user pick a ring from four tabbed lists and hands the choice back to the caller as a
 * result. The tabs are a paged network catalogue (recommend), device audio (local), a network
 * favourites list, and device audio whose titles start with "DIY-" (cut). Each tab owns a data
 * list, an adapter and a ListView, and selecting a tab shows its view and fetches only while its
 * list is empty. A ring arrives either as a ChooseRingEvent on EventBus or as the search screen's
 * result, and doDiy decides whether to return it at once or pass it to the cutting screen first.
 */
package com.fenberen.ishang.ugc;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.CmdGetFavoriteList;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.discovery.itemdata.ItemProgressData;
import com.fenberen.ishang.event.ChooseRingEvent;
import com.fenberen.ishang.ugc.itemdata.ItemMusicLibSortViewData;
import com.fenberen.ishang.ugc.itemdata.MusicChooseItemData;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.MediaUtils;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChooseMusicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab identifiers are only stored in and compared against currentIndex, which the scroll
     * listener reads to act only on the recommend tab.
     */
    private static final int TAB_RECOMMEND = 0;
    private static final int TAB_LOCAL = 1;
    private static final int TAB_FAV = 2;
    private static final int TAB_CUT = 3;

    private ListAdapter favListAdapter;
    private View backBtn;
    private ListAdapter diyListAdapter;
    private ListAdapter localListAdapter;
    private ListView diyListView;
    private ListAdapter recommendListAdapter;
    private View searchEt;
    private View tabIndicate;
    private ListView recommendListView;
    private ListView localListView;
    private ListView favListView;
    private TextView recommendTab;
    private TextView localTab;
    private TextView favTab;
    private TextView cutTab;

    /**
     * Starts on the recommend tab unless handleItent switches it to local before the first tab is
     * selected.
     */
    private int currentIndex = 0;
    /**
     * Starting at total 1 and current 0 makes the end-of-list check true before any page has
     * loaded; both values are later overwritten by the server's response.
     */
    private int recommendTotalPage = 1;
    private int recommendCurrPage = 0;
    /**
     * Set while a recommend request is in flight so repeated scroll callbacks do not fire
     * duplicate page requests.
     */
    private boolean isLoadingRecommend = false;

    /**
     * Besides rings, this list may hold a sort header at index 0 and a trailing progress item that
     * marks more pages to come.
     */
    private List<ListData> recommendDatas = new ArrayList<>();
    private List<ListData> localDatas = new ArrayList<>();
    private List<ListData> favDatas = new ArrayList<>();
    private List<ListData> diyDatas = new ArrayList<>();

    /**
     * When false, every chosen ring is returned directly and the cutting screen is never opened.
     */
    private boolean needDiyMusic = true;

    private View topTabsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleHidden();
        setContentView(R.layout.activity_choose_music);
        initStatusBarVisibility();
        StatusBarUtil.StatusBarDarkMode(this);

        // findViews must run before handleItent, which hides topTabsLayout, and before initEvents,
        // which attaches listeners to the found views.
        findViews();
        initEvents();
        EventBus.getDefault().register(this);

        handleItent();

        if(currentIndex == TAB_LOCAL){
            selectLocal();
        }else{
            // If initRecommendData adds the header, the list is no longer empty, so
            // selectRecommend skips its fetch; the first page can then come from the scroll
            // listener's end-of-list check, for example 1 visible of 1 item with total 1 greater
            // than current 0.
            initRecommendData();
            selectRecommend();
        }
    }

    private void handleItent() {
        // The defaults give the full four-tab screen with length-based cutting; callers override
        // them through intent extras.
        needDiyMusic = getIntent().getBooleanExtra("needDiyMusic",true);
        boolean hideTopTabs = getIntent().getBooleanExtra("hideTopTabs",false);
        boolean showLocalOnly = getIntent().getBooleanExtra("showLocalOnly",false);

        if(hideTopTabs){
            topTabsLayout.setVisibility(View.GONE);
        }
        // Only the starting tab changes here; the other tabs stay reachable unless hideTopTabs
        // also hides the tab bar.
        if(showLocalOnly){
            currentIndex = TAB_LOCAL;
        }
    }

    private void initRecommendData() {
        // A configured value above 0 adds the sort header; with the default 0 the recommend list
        // starts empty.
        long kw = NetConfig.getLongConfig("kwCategaryPublishV3", 0);
        if (kw > 0) {
            ItemMusicLibSortViewData itemMusicLibSortViewData = new ItemMusicLibSortViewData();
            recommendDatas.add(itemMusicLibSortViewData);
        }
    }

    private void findViews() {
        backBtn = findViewById(R.id.btn_back);
        recommendTab = (TextView) findViewById(R.id.tab_recommend);
        localTab = (TextView) findViewById(R.id.tab_local);
        favTab = (TextView) findViewById(R.id.tab_fav);
        cutTab = (TextView) findViewById(R.id.tab_cut);

        recommendListView = (ListView) findViewById(R.id.recommend_list_view);
        localListView = (ListView) findViewById(R.id.local_list_view);
        favListView = (ListView) findViewById(R.id.fav_list_view);
        diyListView = (ListView) findViewById(R.id.diy_list_view);

        searchEt = findViewById(R.id.et_search_music);

        tabIndicate = findViewById(R.id.tab_indicate);
        topTabsLayout = findViewById(R.id.top_tabs_layout);
    }

    private void initEvents() {
        recommendTab.setOnClickListener(this);
        localTab.setOnClickListener(this);
        favTab.setOnClickListener(this);
        cutTab.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        searchEt.setOnClickListener(this);

        // Each adapter is given the same list instance that the loaders append to, so
        // notifyDataSetChanged is enough to show new rows.
        recommendListAdapter = new ListAdapter(ChooseMusicActivity.this, recommendDatas, recommendListView);
        recommendListView.setAdapter(recommendListAdapter);
        localListAdapter = new ListAdapter(ChooseMusicActivity.this, localDatas, localListView);
        localListView.setAdapter(localListAdapter);
        favListAdapter = new ListAdapter(ChooseMusicActivity.this, favDatas, favListView);
        favListView.setAdapter(favListAdapter);
        diyListAdapter = new ListAdapter(ChooseMusicActivity.this, diyDatas, diyListView);
        diyListView.setAdapter(diyListAdapter);

        setListViewListener();

    }

    private void setListViewListener() {
        recommendListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next recommend page once the list is scrolled to its end
                if (currentIndex == TAB_RECOMMEND) {
                    if (isLoadingRecommend) {
                        return;
                    }
                    // Example: 20 items with 12 first visible and 8 shown gives 20 == 20, and with
                    // total 3 above current 1 the request is for page 2; the non-zero total stops
                    // the check firing on an empty list.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && recommendTotalPage > recommendCurrPage
                            && totalItemCount != 0) {
                        getRecommendData(recommendCurrPage + 1, false);
                    }
                }
            }
        });
    }

    private void initStatusBarVisibility() {
        // On KitKat and later the top spacer's layout height is set to the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View topBlankView = findViewById(R.id.top_blank);
            LayoutParams params = topBlankView.getLayoutParams();
            params.height = AppUtils.getStatusBarHeight(this);
        }
    }

    private void getRecommendData(final int pageNum, final boolean showProgress) {
        hiddenEmptyTip();
        isLoadingRecommend = true;
        // The dialog is shown for page 1 or on request, and its returned flag is the key used to
        // close it; on later pages the flag is null and no dialog appears.
        final String progressFlag = (showProgress || (pageNum == 1)) ? LocalDialogManager.showProgressDialog(
                ChooseMusicActivity.this, "数据加载中,请稍等...") : null;

        CmdGetCatalog cmd = new CmdGetCatalog();
        // The catalogue id comes from config with a built-in fallback; pages hold at most 20 rows.
        cmd.request.resId = NetConfig.getLongConfig("kwCategaryPublishV3Songs",90042062l);
        cmd.request.resType = 3231;
        cmd.request.maxRows = 20;
        cmd.request.pageNum = pageNum;

        NetworkManager.getInstance().connector(ChooseMusicActivity.this, cmd, new QuietHandler(ChooseMusicActivity.this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                if ((showProgress || (pageNum == 1)) && (progressFlag != null)) {
                    LocalDialogManager.closeDialog(progressFlag);
                }

                ListData progressData = null;
                try {
                    // For pages after the first, the last entry is taken to be the progress item
                    // appended by the previous load; removing it first keeps the new rings ahead
                    // of it, and it is reused below.
                    if(pageNum != 1){
                        progressData = recommendDatas.remove(recommendDatas.size() - 1);
                    }

                    CmdGetCatalog cmdG = (CmdGetCatalog) cmdObj;
                    if (cmdG.response.resList != null && cmdG.response.resList.size() > 0) {
                        for (ResBase rb : cmdG.response.resList) {
                            // Non-Ring entries are skipped rather than cast.
                            if (rb instanceof Ring) {
                                ListData data = new MusicChooseItemData((Ring) rb);
                                recommendDatas.add(data);
                            }
                        }
                    }

                    // On page 1 there is nothing to reuse, so a fresh progress item is made.
                    if (progressData == null) {
                        progressData = new ItemProgressData("加载中...");
                    }

                    // Example: total 3 and page 2 re-append the progress item so scrolling can ask
                    // for page 3; at page 3 of 3 it is left off and the end-of-list check stays
                    // false.
                    recommendTotalPage = cmdG.response.totalPage;
                    recommendCurrPage = cmdG.response.pageNum;
                    if (recommendTotalPage > recommendCurrPage) {
                        recommendDatas.add(progressData);
                    }
                    recommendListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // Any failure while parsing is only logged, and the flag reset and empty-list
                    // check below still run.
                    e.printStackTrace();
                }
                isLoadingRecommend = false;
                if(recommendDatas.size() == 0){
                    showEmptyTip();
                }
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                if ((showProgress || (pageNum == 1)) && (progressFlag != null)) {
                    LocalDialogManager.closeDialog(progressFlag);
                }
                // Shows the server's message, or a fixed fallback text when none is given.
                ToastUtil.showToast(resInfo == null ? "请求错误！" : resInfo);
                isLoadingRecommend = false;
                if(recommendDatas.size() == 0){
                    showEmptyTip();
                }
            }
        });
    }

    private void getFavData() {
        hiddenEmptyTip();
        // Favourites are fetched as a single request for page 0 with up to 20 rows, with no paging
        // on scroll.
        CmdGetFavoriteList cmd = new CmdGetFavoriteList();
        cmd.request.resType = 3231;
        cmd.request.maxRows = 20;
        cmd.request.pageNum = 0;

        showProgress("数据加载中，请稍等...");
        NetworkManager.getInstance().connector(ChooseMusicActivity.this, cmd, new QuietHandler(ChooseMusicActivity.this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                hiddenProgress();
                try {
                    CmdGetFavoriteList cmdG = (CmdGetFavoriteList) cmdObj;
                    if (cmdG.response.resList != null && cmdG.response.resList.size() > 0) {
                        for (ResBase rb : cmdG.response.resList) {
                            if(rb instanceof Ring){
                                ListData data = new MusicChooseItemData((Ring)rb);
                                favDatas.add(data);
                            }
                        }
                    }
                    // Checked before notifying the adapter, so the empty tip shows on a successful
                    // response with no rings.
                    if(favDatas.size() == 0){
                        showEmptyTip();
                    }
                    favListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                hiddenProgress();
                ToastUtil.showToast(resInfo == null ? "请求错误！" : resInfo);
                if(favDatas.size() == 0){
                    showEmptyTip();
                }
            }
        });
    }

    private void getLocalData() {
        showProgress("数据加载中，请稍等...");
        hiddenEmptyTip();

        // The query runs on the main thread at a later turn of its message loop, after the
        // progress dialog has been asked to show.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Titles containing "DIY-" anywhere are excluded here, while the cut tab only
                // takes titles starting with it, so a title with "DIY-" mid-text appears in
                // neither tab.
                List<Ring> ringList = MediaUtils.getSystemMediaInfo(getBaseContext(), MediaStore.Audio.Media.TITLE + " not like ?", new String[]{"%DIY-%"}, null);
                if (ringList!=null && ringList.size() > 0) {
                    for (Ring ring : ringList) {
                        ListData data = new MusicChooseItemData(ring);
                        localDatas.add(data);
                    }
                }
                if(localDatas.size() == 0){
                    showEmptyTip();
                }
                hiddenProgress();
                localListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getDIYData() {
        showProgress("数据加载中，请稍等...");
        hiddenEmptyTip();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Selects device audio whose title begins with "DIY-", the complement of the local
                // tab's prefix case.
                List<Ring> ringList = MediaUtils.getSystemMediaInfo(getBaseContext(), MediaStore.Audio.Media.TITLE + " like ?", new String[]{"DIY-%"}, null);
                if (ringList!=null && ringList.size() > 0) {
                    for (Ring ring : ringList) {
                        ListData data = new MusicChooseItemData(ring);
                        diyDatas.add(data);
                    }
                }
                if(diyDatas.size() == 0){
                    showEmptyTip();
                }
                hiddenProgress();
                diyListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.et_search_music:
                // Search is opened for a result under request code 20003, handled in
                // onActivityResult.
                startActivityForResult(new Intent(ChooseMusicActivity.this, UgcSearchMusicActivity.class), 20003);
                break;
            case R.id.tab_recommend:
                selectRecommend();
                break;
            case R.id.tab_local:
                selectLocal();
                break;
            case R.id.tab_fav:
                selectFav();
                break;
            case R.id.tab_cut:
                selectCut();
                break;
        }
    }

    /**
     * Each select method marks only its own tab, shows only its own list, sets currentIndex and
     * fetches only when its list is empty, so coming back to a tab reuses what was loaded.
     */
    private void selectRecommend() {
        recommendTab.setSelected(true);
        localTab.setSelected(false);
        favTab.setSelected(false);
        cutTab.setSelected(false);

        recommendListView.setVisibility(View.VISIBLE);
        localListView.setVisibility(View.GONE);
        favListView.setVisibility(View.GONE);
        diyListView.setVisibility(View.GONE);
        currentIndex = TAB_RECOMMEND;
        hiddenEmptyTip();
        if(recommendDatas.size() == 0){
            getRecommendData(1,true);
        }

        showTabIndicate(recommendTab);
    }

    /**
     * Same steps as selectRecommend for the local tab, loading device audio on first use.
     */
    private void selectLocal() {
        recommendTab.setSelected(false);
        localTab.setSelected(true);
        favTab.setSelected(false);
        cutTab.setSelected(false);

        recommendListView.setVisibility(View.GONE);
        localListView.setVisibility(View.VISIBLE);
        favListView.setVisibility(View.GONE);
        diyListView.setVisibility(View.GONE);
        currentIndex = TAB_LOCAL;

        hiddenEmptyTip();
        if(localDatas.size() == 0){
            getLocalData();
        }
        showTabIndicate(localTab);
    }

    /**
     * Same steps for the favourites tab, requesting the favourites list from the network on first
     * use.
     */
    private void selectFav() {
        recommendTab.setSelected(false);
        localTab.setSelected(false);
        favTab.setSelected(true);
        cutTab.setSelected(false);

        recommendListView.setVisibility(View.GONE);
        localListView.setVisibility(View.GONE);
        favListView.setVisibility(View.VISIBLE);
        diyListView.setVisibility(View.GONE);
        currentIndex = TAB_FAV;
        hiddenEmptyTip();
        if(favDatas.size() == 0){
            getFavData();
        }
        showTabIndicate(favTab);
    }

    /**
     * Same steps for the cut tab, loading DIY-titled device audio on first use.
     */
    private void selectCut() {
        recommendTab.setSelected(false);
        localTab.setSelected(false);
        favTab.setSelected(false);
        cutTab.setSelected(true);

        recommendListView.setVisibility(View.GONE);
        localListView.setVisibility(View.GONE);
        favListView.setVisibility(View.GONE);
        diyListView.setVisibility(View.VISIBLE);
        currentIndex = TAB_CUT;
        hiddenEmptyTip();
        if(diyDatas.size() == 0){
            getDIYData();
        }
        showTabIndicate(cutTab);
    }

    private void showTabIndicate(View target) {
        // Animates the indicator's translationX from its current x to the target tab's x over 200
        // ms, easing in and out.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(tabIndicate, "translationX", tabIndicate.getX(), target.getX());
        objectAnimator.setDuration(200);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen's outcome is recognised by result code 20003; a non-null ring is
        // forwarded to this activity's caller with result code 1004 and the screen closes.
        if(resultCode == 20003){
            Ring ring = (Ring) data.getSerializableExtra("fetched_ring");
            if(ring != null){
                Intent intent = new Intent();
                intent.putExtra("selected_ring",ring);
                setResult(1004,intent);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The data lists are emptied here; unregistering from EventBus pairs with the register
        // call in onCreate.
        recommendDatas.clear();
        localDatas.clear();
        favDatas.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this because the activity is registered in onCreate; events without a ring
     * are ignored.
     */
    public void onEvent(ChooseRingEvent event) {
        if (event.ring != null) {
            doDiy(event.ring);
        }
    }

    private void doDiy(Ring ring) {
        // Rings of unknown length or longer than 51s are sent to the cutter first
        if(needDiyMusic) {
            // Example: playTime 30 is returned at once with code 1004; playTime 0 or 60 opens the
            // cutting screen, and this activity stays open.
            if (ring.playTime > 0 && ring.playTime <= 51) {
                Intent intent = new Intent();
                intent.putExtra("selected_ring", ring);
                setResult(1004, intent);
                finish();
            } else {
                CrDIYCutManager.jumpToDIY(ChooseMusicActivity.this, ring);
            }
        }else{
            // With cutting turned off the ring is returned regardless of its length.
            Intent intent = new Intent();
            intent.putExtra("selected_ring", ring);
            setResult(1004, intent);
            finish();
        }
    }
}
