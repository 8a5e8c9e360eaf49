/*
 * Shows a paged feed of UGC works from the users the viewer follows, in a pull-to-refresh list.
 * initialize binds the views, sets up the listeners and a Handler, loads page 1 with a progress
 * indicator, and after 3 seconds asks for the follow list to decide between a find-users banner
 * and the empty tip. Every load goes through fetchDatas: the first load, a pull refresh and scroll
 * paging. isLoading guards it against overlapping requests. Its network callbacks rewrite the
 * shared datas list that the adapter draws. Handler messages 1, 2 and 3 start the update-tip fade,
 * the banner animation and the follow-list query.
 */
package com.fenberen.ishang.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.newcmd.CmdGetUserRelation;
import com.telmerex.net.imusic.newcmd.CmdUgcConcernedUserRes;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.itemdata.ItemProgressData;
import com.fenberen.ishang.discovery.itemview.ItemBlank;
import com.fenberen.ishang.discovery.view.DiscoveryBaseView;
import com.fenberen.ishang.home.itemdata.ItemUgcContentData;
import com.fenberen.ishang.pulldown.PullToRefreshLayout;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.ToastUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注页面--展示关注用户较近时间的原创作品
 */
public class FocusView extends DiscoveryBaseView implements View.OnClickListener {

    /**
     * Backing list handed to the adapter in initEvents and changed in place by the network
     * callbacks, which then call notifyDataSetChanged. It holds content rows, and while more pages
     * remain, one trailing progress row.
     */
    private List<ListData> datas = new ArrayList<>();
    private PullToRefreshLayout pullToRefreshLayout;
    public ListView listView;
    /**
     * Set when fetchDatas sends a request, not when the reply comes back. Only pull refreshes send
     * it to the server.
     */
    private long lastUpdateTime;//上一次刷新的时间
    /**
     * Both page fields are overwritten from each reply. Scroll paging keeps going while totalPage
     * > currPage, so the starting values 1 and 0 allow the first scroll-triggered load.
     */
    private int totalPage = 1; //分页数
    private int currPage = 0; //获取资源的当前页

    private ListAdapter adapter;
    private TextView updateNoti;
    private Handler mHandler;
    private View findUserTips;
    private View closeTipsBtn;
    private View seeMoreBtn;
    private View emptyTip;

    /**
     * Set before each request and cleared in the failure callback or in the success branch of the
     * success callback. While it is set, other fetchDatas calls are dropped and isBlank reports
     * false.
     */
    private boolean isLoading = false;
    private boolean hasShowFindUserTips = false;

    public FocusView(Context context) {
        super(context);
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initialize() {
        // findViews has to run before initEvents, which attaches listeners to those views.
        // initHandler has to run before any message is posted to mHandler.
        setContentView(R.layout.focus_view_lay);
        findViews();//初始化控件
        initEvents();
        initHandler();

        fetchDatas(1, false, true);
        // Message 3 runs fetchFocusedUser 3 seconds after the first feed request, so the banner or
        // empty-tip decision comes after the feed has started loading.
        mHandler.sendEmptyMessageDelayed(3, 3000);

        // 设置4.4及以上状态栏透明沉浸，顶部title留出状态栏的位置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Both placeholders are sized to the status bar height, so the title bar of the normal
            // and the empty layout starts below the translucent status bar.
            findViewById(R.id.focus_placeholder_view).getLayoutParams().height = AppUtils.getStatusBarHeight(getContext());
            findViewById(R.id.empty_placeholder_view).getLayoutParams().height = AppUtils.getStatusBarHeight(getContext());
        }
    }

    /**
     * 查询是否有关注用户，如果无，则显示页面需显示推荐用户
     */
    private void fetchFocusedUser() {
        CmdGetUserRelation cmdGetUserRelation = new CmdGetUserRelation();
        cmdGetUserRelation.request.type = 0;
        cmdGetUserRelation.request.maxRows = 20;
        cmdGetUserRelation.request.pageNum = 1;
        // The first page of up to 20 relation entries is enough to tell none, a few or many.
        NetworkManager.getInstance().connector(getContext(), cmdGetUserRelation,
                new QuietHandler(getContext()) {
                    @Override
                    protected void networkEnd(Object cmdObj) {
                        CmdGetUserRelation cmd = (CmdGetUserRelation) cmdObj;
                        // With 3 followed users the banner animates in. With 0 the banner is
                        // hidden and the empty tip is shown. With 5 to 20 nothing changes.
                        if (cmd.response.result.size() > 0 && cmd.response.result.size() < 5) {
                            showFindUserTips();
                        } else if (cmd.response.result.size() == 0) {
                            findUserTips.setVisibility(View.GONE);
                            showEmptyTip();
                        }
                    }
                }
        );
    }

    /**
     * 初始化handler，动画效果处理
     */
    private void initHandler() {
        // A Handler built without a Looper argument uses the looper of the thread that calls
        // initHandler. Message 1 comes from fetchDatas after a pull refresh, and message 3 comes
        // from initialize.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    showUpdateTipsAnimation();
                } else if (msg.what == 2) {
                    showFindUserTips();
                } else if (msg.what == 3) {
                    fetchFocusedUser();
                }
            }
        };
    }

    /**
     * 关注用户较少时，显示推荐用户提示的动画效果
     */
    private void showFindUserTips() {
        findUserTips.setVisibility(View.VISIBLE);
        // Scale and alpha both run from 0 to 1 over 500 ms in the same set, so the banner widens
        // from its pivot while fading in.
        ObjectAnimator centerToX = ObjectAnimator.ofFloat(findUserTips, "scaleX", 0f, 1f);
        centerToX.setInterpolator(new LinearInterpolator());
        centerToX.setDuration(500);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(findUserTips, "alpha", 0f, 1f);
        alpha.setDuration(500);

        AnimatorSet animatorSetCenterToX = new AnimatorSet();
        animatorSetCenterToX.play(alpha).with(centerToX);
        animatorSetCenterToX.start();
    }

    /**
     * 下拉刷新 更新动态到提醒动画信息处理
     */
    private void showUpdateTipsAnimation() {
        updateNoti.setVisibility(View.VISIBLE);
        // The tip fades from opaque to transparent over 3 s. It is then set to GONE so it no
        // longer takes up layout space.
        ObjectAnimator amaFadout = ObjectAnimator.ofFloat(updateNoti, "alpha", 1, 0);
        amaFadout.setDuration(3000);
        amaFadout.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                updateNoti.setVisibility(View.GONE);
            }
        });
        amaFadout.start();
    }

    /**
     * 事件处理
     */
    private void initEvents() {
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull refresh reloads page 1 with lastUpdateTime and no progress indicator.
                // onLoadMore is empty because the scroll listener handles paging.
                fetchDatas(1, true, false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(new ItemBlank(context, 60));
        adapter = new ListAdapter(getContext());
        adapter.setData(datas);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last visible row reaches the end of the list, and totalItemCount
                // includes the footer. For example, 5 rows, a progress row and the footer give 7
                // items, and first 3 plus 4 visible equals 7, so the next page is requested.
                // ++currPage advances the page before the request, and networkError rolls it back.
                if (!isLoading && firstVisibleItem + visibleItemCount == totalItemCount &&
                        totalPage > currPage && totalItemCount != 0) {
                    fetchDatas(++currPage, false, false);
                }
            }
        });

        findUserTips.setOnClickListener(this);
        closeTipsBtn.setOnClickListener(this);
        seeMoreBtn.setOnClickListener(this);
        findViewById(R.id.focus_title_back).setOnClickListener(this);

    }

    /**
     * 初始化Views属性
     */
    private void findViews() {
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        listView = (ListView) findViewById(R.id.content_view);
        updateNoti = (TextView) findViewById(R.id.updated_notify);
        findUserTips = findViewById(R.id.notify_layout);
        closeTipsBtn = findViewById(R.id.found_notify_close);
        seeMoreBtn = findViewById(R.id.btn_see_more);
        emptyTip = findViewById(R.id.focus_empty_tip);
    }


    @Override
    protected boolean isBlank() {
        return !isLoading && datas.size() == 0;
    }

    @Override
    protected void updateUI() {
        // An empty, idle view loads again. Otherwise only the rows are redrawn.
        if (datas.size() == 0 && !isLoading) {
            fetchDatas(1, false, true);
        } else {
            listView.invalidateViews();
        }
    }

    /**
     * fetchDatas 获取正在关注用户的资源
     *
     * @param pageNum        page number
     * @param isPullFresh    is pull-to-refresh
     * @param isShowProgress is show progressBar
     */
    private void fetchDatas(final int pageNum, final boolean isPullFresh, final boolean isShowProgress) {
        if (isLoading) {
            // A pull refresh that arrives during a load is closed at once with the same status the
            // error path uses, so the refresh header does not stay open.
            if (isPullFresh)
                pullToRefreshLayout.refreshFinish(1);
            return;
        }
        isLoading = true;
        hiddenEmptyTip();
        if (isShowProgress)
            showProgress();
        CmdUgcConcernedUserRes cmdUgcConcernedUserRes = new CmdUgcConcernedUserRes();
        // Each page asks for 5 rows. lastUpdateTime is attached only on a pull refresh, and on the
        // very first call it is still 0.
        cmdUgcConcernedUserRes.request.maxRows = 5;
        if (isPullFresh)
            cmdUgcConcernedUserRes.request.lastUpdateTime = lastUpdateTime;
        cmdUgcConcernedUserRes.request.pageNum = pageNum;
        NetworkManager.getInstance().connector(getContext(), cmdUgcConcernedUserRes, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                if (cmdObj != null && cmdObj instanceof CmdUgcConcernedUserRes) {
                    hiddenEmptyTip();
                    CmdUgcConcernedUserRes cmd = (CmdUgcConcernedUserRes) cmdObj;
                    // The page number in the reply replaces the locally incremented one.
                    currPage = cmd.response.pageNum;
                    totalPage = cmd.response.totalPage;
                    // 当除了第一页外，都要先将上次数据最后的一条progressData取出来。
                    ListData progressData = null;
                    if (currPage != 1 && datas.size() > 0 && datas.get(datas.size() - 1) instanceof ItemProgressData) {
                        // Every page after the first removes the trailing progress item before appending,
                        // because the list ends with the "加载中..." progress item while more pages
                        // remain. That item is put back after the new rows, so it always stays
                        // last.
                        progressData = datas.remove(datas.size() - 1);
                    }

                    // Page 1 replaces the whole list, for both the first load and a pull refresh.
                    if (datas.size() > 0 && currPage == 1) {
                        datas.clear();
                    }

                    if (cmd.response.resList != null && cmd.response.resList.size() > 0) {
                        int length = cmd.response.resList.size();
                        for (int i = 0; i < length; i++) {
                            // Entries that are not Ugc are skipped, so a page can add fewer rows
                            // than it returned.
                            if (cmd.response.resList.get(i) instanceof Ugc) {
                                datas.add(new ItemUgcContentData((Ugc) cmd.response.resList.get(i)));
                            }
                        }
                        // 当总页数大于当前页时，要在尾部加上最上一次取出的progressData或者再次new一个加上。
                        if (totalPage > currPage) {
                            if (progressData == null) {
                                progressData = new ItemProgressData("加载中...");
                            }
                            datas.add(progressData);
                        }
                    }

                    // The empty tip appears only when the list is still empty after this reply.
                    if (datas.size() == 0) {
                        showEmptyTip();
                    }

                    if (isShowProgress)
                        hiddenProgress();
                    adapter.notifyDataSetChanged();
                    isLoading = false;

                    if (isPullFresh) {
                        pullToRefreshLayout.refreshFinish(0);
                        // 弹出更新动态的提示
                        updateNoti.setText(cmd.response.updateRows + "条动态更新");
                        // Pending update tips are cleared first, so several refreshes within 1 s
                        // produce one fade, which shows the latest count.
                        mHandler.removeMessages(1);
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                super.networkError(cmdObj, resCode, resInfo);
                // The progress indicator is hidden even when this request did not show it.
                hiddenProgress();
                // The trailing progress row is dropped on failure, so it does not remain as a
                // permanent loading row.
                if (currPage != 1 && datas.size() > 0) {
                    // 获取最后条数据
                    ListData progressData = datas.get(datas.size() - 1);
                    if (progressData != null && progressData instanceof ItemProgressData) {
                        datas.remove(progressData);
                        adapter.notifyDataSetChanged();
                    }
                }

                if (datas.size() == 0) {
                    showEmptyTip();
                }

                // For example, if a scroll set currPage to 3 and page 3 fails, currPage goes back
                // to 2, and the next scroll to the bottom asks for page 3 again. A failed page 1
                // leaves currPage as it was.
                if (pageNum > 1)
                    currPage = pageNum - 1;

                ToastUtil.showToast(resInfo == null ? "数据加载失败！" : resInfo);
                isLoading = false;
                if (isPullFresh)
                    pullToRefreshLayout.refreshFinish(1);
            }
        });
        // Runs right after the request is sent, before the reply arrives, so the next pull refresh
        // sends the time of this request.
        lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public void showEmptyTip() {
        // The empty tip and the find-users banner are never shown together.
        emptyTip.setVisibility(View.VISIBLE);
        findUserTips.setVisibility(View.GONE);
    }

    @Override
    public void hiddenEmptyTip() {
        emptyTip.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notify_layout:
                ActivityFuncManager.runToFindUser(getContext());
                // Opening the find-user screen from the banner also dismisses the banner and marks
                // it as handled.
                hasShowFindUserTips = true;
                findUserTips.setVisibility(View.GONE);
                break;

            case R.id.found_notify_close:
                findUserTips.setVisibility(View.GONE);
                hasShowFindUserTips = true;
                break;
            case R.id.focus_title_back:
                ((FocusActivity) getContext()).onBackPressed();
                break;
            case R.id.btn_see_more:
                // The see-more button opens the same screen but leaves the banner and its flag
                // unchanged.
                ActivityFuncManager.runToFindUser(getContext());
                break;
        }
    }
}
