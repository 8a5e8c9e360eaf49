/*
 * Shows a catalog of ring tones in a pull-to-refresh ListView and keeps its own paging state
 * instead of using a list helper. getNewestDatas fetches page 1 and replaces the rows; it runs on
 * start, on pull-down and from updateUI. getNextDatas fetches page currPage + 1 when the scroll
 * listener sees the end of the list. While more pages remain, the last row is an ItemProgressData
 * placeholder, which the next page removes before adding its own rows. The isLoading flag keeps
 * the two loaders from running at the same time.
 */
package com.fenberen.ishang.discovery.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.DataUtil;
import com.fenberen.ishang.discovery.itemdata.ItemProgressData;
import com.fenberen.ishang.discovery.itemview.ItemBlank;
import com.fenberen.ishang.pulldown.PullToRefreshLayout;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 彩铃列表
 */
public class ColorRingView extends DiscoveryBaseView {

    private ListAdapter adapter;
    public ListView listView;

    /**
     * Row list shared by both loaders and handed to the adapter after every change.
     */
    private List<ListData> datas = new ArrayList<>();
    /**
     * Starts at 1 with currPage at 0, so the first next-page request asks for page 1.
     */
    private int totalPage = 1;
    private int currPage = 0;
    /**
     * Set before each request and cleared in its callbacks; while it is true, both loaders return
     * at once.
     */
    private boolean isLoading = false;

    public ColorRingView(Context context) {
        super(context);
    }

    @Override
    protected void initialize() {
        this.setContentView(R.layout.coloring_lay);

        // 获取refreshView控件，设置刷新监听器OnRefreshListener
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                getNewestDatas();
            }

            // The pull-up gesture does nothing here; paging is driven by the scroll listener
            // below.
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        listView = (ListView) findViewById(R.id.content_view);
        // The 60-unit blank footer leaves space under the last row, and it also counts in the
        // scroll listener's totalCount.
        listView.addFooterView(new ItemBlank(context, 60));
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new ListAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visibleCount, int totalCount) {
                // 滚动到最下面获取更多数据
                if (!isLoading && first + visibleCount == totalCount &&
                        totalPage > currPage && totalCount != 0) {
                    // Fires when the last item, footer included, is visible, e.g. first 15,
                    // visibleCount 7, totalCount 22. totalCount != 0 skips an empty list, and
                    // totalPage > currPage stops after the last page.
                    getNextDatas(false, (PullToRefreshLayout) findViewById(R.id.refresh_view));
                }
            }
        });
        // 获取最新数据
        getNewestDatas();
    }

    public void getNextDatas(boolean isPullDown, final PullToRefreshLayout pullToRefreshLayout) {
        if (isLoading) {
            return;
        }
        isLoading = true;

        // currPage 0 means nothing has loaded yet, so page 1 is requested before totalPage has
        // been read from any response.
        if (currPage == 0 || currPage < totalPage) {
            CmdGetCatalog cmd = new CmdGetCatalog();
            cmd.request.resId = topCatalog.resId;
            cmd.request.resType = topCatalog.resType;
            cmd.request.maxRows = 20;
            // Example: after page 1 of 3, this asks for page 2.
            cmd.request.pageNum = currPage + 1;

            NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
                @Override
                protected void networkEnd(Object cmdObj) {
                    if (cmdObj != null && cmdObj instanceof CmdGetCatalog) {
                        CmdGetCatalog cmdResult = (CmdGetCatalog) cmdObj;
                        // Paging state follows the page number the server returns, not the number
                        // that was requested.
                        currPage = cmdResult.response.pageNum;
                        totalPage = cmdResult.response.totalPage;
                        if (cmdResult.response.resList != null && cmdResult.response.resList.size() > 0) {
                            ListData progressData = null;
                            // Past page 1, the last row is taken to be the placeholder added by
                            // the previous page, so it is removed before the new rows are added
                            // and reused after them.
                            if (currPage != 1) {
                                progressData = datas.remove(datas.size() - 1);
                            }
                            DataUtil.addDatatoList(datas, cmdResult.response.resList, topCatalog.resName);

                            if (progressData == null) {
                                progressData = new ItemProgressData("加载中...");
                            }
                            // Example with totalPage 3: page 2 puts the placeholder back, page 3
                            // does not, and that also ends loading from scrolling.
                            if (totalPage > currPage) {
                                datas.add(progressData);
                            }
                            adapter.setData(datas);
                        }
                    }
                    // Ends the pull indicator with 0 on success; networkError passes 1.
                    pullToRefreshLayout.refreshFinish(0);
                    isLoading = false;
                }

                @Override
                protected void networkError(Object cmdObj, String retCode, String retInfo) {
                    ToastUtil.showToast(retInfo == null ? "数据加载失败！" : retInfo);
                    pullToRefreshLayout.refreshFinish(1);
                    isLoading = false;
                }

            });
        } else {
            // All pages are loaded, so only the pull indicator is ended and no request is made.
            pullToRefreshLayout.refreshFinish(0);
        }
    }

    public void getNewestDatas() {
        // A pull made while a load runs is ended by that load's refreshFinish.
        if (isLoading) {
            return;
        }
        isLoading = true;

        CmdGetCatalog cmd = new CmdGetCatalog();
        cmd.request.resId = topCatalog.resId;
        cmd.request.resType = topCatalog.resType;
        cmd.request.maxRows = 20;
        cmd.request.pageNum = 1;
        // The progress view covers the first-page load, and both callbacks hide it.
        showProgress();
        NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                hiddenProgress();
                if (cmdObj != null && cmdObj instanceof CmdGetCatalog) {
                    hiddenEmptyTip();
                    CmdGetCatalog cmdResult = (CmdGetCatalog) cmdObj;
                    currPage = cmdResult.response.pageNum;
                    totalPage = cmdResult.response.totalPage;
                    // An empty first page leaves the previous rows in place; only a non-empty one
                    // clears and rebuilds the list.
                    if (cmdResult.response.resList != null && cmdResult.response.resList.size() > 0) {
                        datas.clear();
                        DataUtil.addDatatoList(datas, cmdResult.response.resList, topCatalog.resName);
                        if (totalPage > currPage) {
                            datas.add(new ItemProgressData("加载中..."));
                        }
                    }
                }
                // The adapter is refreshed even when the response could not be used.
                adapter.setData(datas);
                ((PullToRefreshLayout) findViewById(R.id.refresh_view)).refreshFinish(0);
                isLoading = false;
            }

            @Override
            protected void networkError(Object cmdObj, String retCode, String retInfo) {
                hiddenProgress();
                // On failure the empty tip is shown over any rows already loaded, and tapping it
                // calls updateUI to retry.
                showEmptyTip();
                ToastUtil.showToast(retInfo == null ? "数据加载失败！" : retInfo);
                ((PullToRefreshLayout) findViewById(R.id.refresh_view)).refreshFinish(1);
                isLoading = false;
            }
        });

    }

    @Override
    protected boolean isBlank() {
        // Always false, so onSeleted never calls updateUI for this view after its first
        // initialize.
        return false;
    }

    @Override
    protected void updateUI() {
        // Reloads page 1 only when the list is empty and idle; otherwise it just redraws the
        // visible rows.
        if (datas.size() == 0 && !isLoading) {
            getNewestDatas();
        } else {
            listView.invalidateViews();
        }
    }
}
