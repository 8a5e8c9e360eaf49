/*
 * Shows the songs of one catalog, received as JSON in the "catalog" intent extra, as an endless
 * list that loads 20 rows per page through CmdGetCatalog. initialize() parses the catalog, wires
 * the scroll listener and asks for page 1. Each getData response appends song rows to datas and
 * moves the progress row to the end while more pages remain. The shared fields totalPage, currPage
 * and isLoading decide when scrolling asks for the next page. The activity closes as soon as a
 * ChooseRingEvent arrives on the EventBus.
 */
package com.fenberen.ishang.ugc;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.itemdata.ItemProgressData;
import com.fenberen.ishang.event.ChooseRingEvent;
import com.fenberen.ishang.ugc.itemdata.MusicChooseItemData;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择推荐歌曲
 */
public class RecommendMusicActivity extends BaseActivity {
    /**
     * Header text, and the last part of each row's flag_um; falls back to "发布推荐" when the catalog
     * has no resName.
     */
    private String title;

    /**
     * Rows behind listAdapter: song rows, then at most one progress row, which is present only
     * while totalPage > currPage.
     */
    private List<ListData> datas = new ArrayList<ListData>();
    private ListAdapter listAdapter;
    private Catalog catalog = new Catalog();
    /**
     * totalPage and currPage are overwritten by each page response; their start values 1 and 0
     * only matter before page 1 returns.
     */
    private int totalPage = 1;
    private int currPage = 0;
    /**
     * Set true when a request starts and false in both callbacks, so onScroll never starts a
     * second page while one is pending.
     */
    private boolean isLoading = false; // 是否正在获取界面数据状态

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
        setTitleHidden();
        // Registered so onEvent(ChooseRingEvent) can close this screen; it is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    protected void initialize() {
        setContentView(R.layout.activity_publish_recomment_music);
        initStatusBarVisibility();
        StatusBarUtil.StatusBarDarkMode(this);
        try {
            // A missing or malformed extra throws here, and the catch calls finish().
            catalog.fromJSON(new JSONObject(getIntent().getStringExtra("catalog")));
            title = catalog.resName == null ? "发布推荐" : catalog.resName;
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 21 rows (20 songs plus the progress row), firstVisible 15, visible 6
                // gives 21 == 21; with totalPage 3 > currPage 1 this loads page 2. totalItemCount
                // != 0 keeps an empty list from triggering a load.
                if (!isLoading && firstVisibleItem + visibleItemCount == totalItemCount && totalPage > currPage && totalItemCount != 0)
                    getData(currPage + 1, false);
            }
        });
        listAdapter = new ListAdapter(this, datas, listView);
        listView.setAdapter(listAdapter);

        // Page 1 shows a blocking progress dialog, while later pages rely on the progress row at
        // the end of the list.
        getData(1, true);
        ((TextView) findViewById(R.id.title_tv)).setText(title);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initStatusBarVisibility() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sizes the top spacer to the status bar height so the header starts below it.
            findViewById(R.id.top_blank).getLayoutParams().height = AppUtils.getStatusBarHeight(this);
        }
    }

    private void getData(final int pageNum, final boolean showProgress) {
        isLoading = true;
        if (showProgress)
            showProgress("数据加载中，请稍等...");
        CmdGetCatalog cmd = new CmdGetCatalog();
        cmd.request.resId = catalog.resId;
        cmd.request.resType = catalog.resType;
        // Page size; currPage and totalPage are counted in pages of this size.
        cmd.request.maxRows = 20;
        cmd.request.pageNum = pageNum;
        NetworkManager.getInstance().connector(RecommendMusicActivity.this, cmd, new QuietHandler(this) {
            protected void networkEnd(Object cmdObj) {
                if (showProgress)
                    hiddenProgress();
                ListData progressData = null;
                try {
                    // On later pages the last row is the progress row left by the previous page.
                    // It is taken off so new songs go before it, and the same row is reused below.
                    if (pageNum != 1)
                        progressData = datas.remove(datas.size() - 1);
                    CmdGetCatalog cmdG = (CmdGetCatalog) cmdObj;
                    AddDataToList(datas, cmdG.response.resList, title);
                    if (progressData == null)
                        progressData = new ItemProgressData("加载中...");
                    // The paging state comes from the response, not from pageNum.
                    totalPage = cmdG.response.totalPage;
                    currPage = cmdG.response.pageNum;
                    // Example: with totalPage 3 and currPage 3 the progress row is not re-added,
                    // so the list ends on the last song and onScroll stops loading.
                    if (totalPage > currPage)
                        datas.add(progressData);
                    if (datas.size() == 0)
                        showEmptyTip();
                    else
                        hiddenEmptyTip();
                    listAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // Parse or cast failures are only logged; isLoading is still reset just below.
                    e.printStackTrace();
                }
                isLoading = false;
            }

            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                if (showProgress)
                    hiddenProgress();
                // On a failed request the rows already loaded stay, and the empty tip reflects
                // whether any exist.
                if (datas.size() == 0)
                    showEmptyTip();
                else
                    hiddenEmptyTip();
                ToastUtil.showToast(resInfo == null ? "请求错误！" : resInfo);
                isLoading = false;
            }
        });
    }

    /**
     * Each item is cast to Ring; any other subtype throws ClassCastException, which networkEnd's
     * catch absorbs. Example flag_um: resId 12, resName "A", title "发布推荐" gives "12_A_发布推荐".
     */
    private void AddDataToList(List<ListData> datas, List<ResBase> resList, String title) {
        for (ResBase rb : resList) {
            ListData data = new MusicChooseItemData((Ring) rb);
            data.flag_um = rb.resId + "_" + rb.resName + "_" + title;
            datas.add(data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        datas.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any ChooseRingEvent, whatever its content, closes this screen.
     */
    public void onEvent(ChooseRingEvent event) {
        finish();
    }

    @Override
    public void showEmptyTip() {
        // The empty-tip view may be missing from the layout, hence the null check.
        View emptyTip = findViewById(R.id.content_empty);
        if (emptyTip != null)
            emptyTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void hiddenEmptyTip() {
        View emptyTip = findViewById(R.id.content_empty);
        if (emptyTip != null)
            emptyTip.setVisibility(View.GONE);
    }
}
