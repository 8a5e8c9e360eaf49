/*
 * Shows another user's profile page: a header row built from a user-info request, followed by that
 * user's shared works in a list. onCreate reads the user id, avatar URL and nickname from the
 * intent. getNewMemberInfo then fetches the header, and only on success does it chain into
 * getNewestDatas for the first page. getNextDatas serves pull-to-refresh and load-more afterwards,
 * sharing the datas list, the adapter and the currPage/totalPage paging state with the first load.
 * Only works with diyType 4 or 5 become rows; other types are dropped.
 */
package com.fenberen.ishang.quan;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyGetMydiysNew;
import com.telmerex.net.imusic.element.DiyProduct;
import com.telmerex.net.imusic.newcmd.CmdGetOtherUserInfo;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.itemview.ItemBlank;
import com.fenberen.ishang.pulldown.PullToRefreshLayout;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/** 每个用户的DIY作品列表 */
public class QuanUserProductsActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private ListAdapter adapter;
    /**
     * Backing list for the adapter; index 0 holds the QuanItemUserHeadData header once user info
     * arrives, and work rows follow it.
     */
    private List<ListData> datas = new ArrayList<ListData>();
    private String userId;// 用户id
    /**
     * Last page number and page count reported by the server. Both stay 0 until a works response
     * arrives, and getNextDatas treats currPage 0 as meaning nothing has been paged yet.
     */
    int currPage,totalPage;
    private View backBtn;
    private String headImg;
    private String nikeName;
    private View leftLine;

    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_user_products);
        userId = getIntent().getStringExtra("userId");
        headImg = getIntent().getStringExtra("headImgUrl");
        nikeName = getIntent().getStringExtra("nikeName");
        findViews();
        initEvents();
        setTitleHidden();
        initStatusBarVisibility();
        getNewMemberInfo();

        AppUtils.onUMengEvent(this, "玩家圈", "进入客态个人主页");
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.content_view);
        leftLine = findViewById(R.id.left_line);
        backBtn = findViewById(R.id.title_back);
    }

    private void initEvents() {
        adapter = new ListAdapter(this);
        listView.setAdapter(adapter);
        backBtn.setOnClickListener(this);
        listView.addFooterView(new ItemBlank(this, 30));
    }

    /** 设置状态栏的可视性 */
    private void initStatusBarVisibility() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, the top_blank spacer is resized to the status bar height so the
            // content starts below the status bar.
            findViewById(R.id.top_blank).getLayoutParams().height = AppUtils.getStatusBarHeight(this);
        }
    }

    //需要拿新的用户信息
    private void getNewMemberInfo(){
        CmdGetOtherUserInfo cmd = new CmdGetOtherUserInfo();
        cmd.request.userId = userId;
        isLoading = true;
        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                hiddenProgress();
                CmdGetOtherUserInfo cmd = (CmdGetOtherUserInfo) cmdObj;
                // The header row is appended before any work rows, so it sits at index 0, where
                // getNextDatas later preserves it on pull-down.
                datas.add(new QuanItemUserHeadData(cmd.response.result, nikeName, headImg, cmd.response.feelingObj));
                adapter.notifyDataSetChanged();

                // Works are requested only after the header has been added, which keeps the header
                // first; if the user-info request fails, no works are loaded at all.
                getNewestDatas();
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                hiddenProgress();
                ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
            }
        });
    }

    /**
     * 第一次进页面拿最新的作品数据，刷新走下拉刷新
     */
    public void getNewestDatas() {
        CmdCrDiyGetMydiysNew cmd = new CmdCrDiyGetMydiysNew();
        // Asks for the first page with 20 rows, the same page size later pages use.
        cmd.request.maxRows = 20;
        cmd.request.pageNum = 1;
        // With no user id, nothing is requested and the progress dialog is never shown.
        if (!TextUtils.isEmpty(userId)) {
            cmd.request.userId = userId;
            showProgress("数据加载中...");
            NetworkManager.getInstance().connector(QuanUserProductsActivity.this, cmd, new QuietHandler(QuanUserProductsActivity.this) {
                @Override
                protected void networkEnd(Object cmdObj) {
                    hiddenProgress();
                    if (cmdObj != null && cmdObj instanceof CmdCrDiyGetMydiysNew) {
                        CmdCrDiyGetMydiysNew ccdgn = (CmdCrDiyGetMydiysNew) cmdObj;
                        currPage = ccdgn.response.pageNum;
                        totalPage = ccdgn.response.totalPage;
                        if (ccdgn.response.list != null && ccdgn.response.list.size() > 0) {
                            for (DiyProduct diy : ccdgn.response.list) {
                                // diyType 4 becomes a DIY row and 5 a picture row; any other type
                                // is skipped, so a page of 20 items can yield fewer than 20 rows.
                                if (diy.diyType == 4) {
                                    datas.add(new QuanItemUserDIYData(diy));
                                } else if (diy.diyType == 5) {
                                    datas.add(new QuanItemUserPictureData(diy));
                                }
                            }
                            //展示分享的内容之后展示分割线
                            leftLine.setVisibility(View.VISIBLE);
                        }
                    }
                    isLoading = false;
                    // This runs even when the response held no works, so the adapter still shows
                    // the header row on its own.
                    adapter.setData(datas);
                }

                @Override
                protected void networkError(Object cmdObj, String resCode, String resInfo) {
                    isLoading = false;
                    hiddenProgress();
                    ToastUtil.showToast(resInfo == null ? "数据加载失败！" : resInfo);
                }
            });
        }
    }

    /**
     * 获取更多的发圈作品，包括下拉刷新和加载更多
     */
    public void getNextDatas(final boolean isPullDown, final PullToRefreshLayout pullToRefreshLayout) {
        // Load-more stops without a request once the last page has been reached, e.g. currPage 3
        // with totalPage 3. currPage 0 means no page was loaded yet, so the request goes ahead for
        // page 1.
        if (!isPullDown && currPage != 0 && currPage >= totalPage) {
            pullToRefreshLayout.loadmoreFinish(0);
            return;
        }
        CmdCrDiyGetMydiysNew cmd = new CmdCrDiyGetMydiysNew();
        cmd.request.maxRows = 20;
        if (isPullDown) {
            cmd.request.pageNum = 1;
        } else {
            // The next page follows the last one received, e.g. after page 2 this asks for page 3.
            cmd.request.pageNum = currPage + 1;
        }
        if (!TextUtils.isEmpty(userId)) {
            cmd.request.userId = userId;
            NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {

                @Override
                protected void networkEnd(Object cmdObj) {
                    if (cmdObj != null && cmdObj instanceof CmdCrDiyGetMydiysNew) {
                        CmdCrDiyGetMydiysNew ccdgn = (CmdCrDiyGetMydiysNew) cmdObj;
                        currPage = ccdgn.response.pageNum;
                        totalPage = ccdgn.response.totalPage;
                        if (ccdgn.response.list != null && ccdgn.response.list.size() > 0) {
                            // Pull-down replaces the works but keeps the header row at index 0.
                            // Clearing happens only when the new page is non-empty, so an empty
                            // refresh leaves the old rows visible.
                            if(isPullDown){
                                if (!datas.isEmpty() && datas.get(0) instanceof QuanItemUserHeadData) {
                                    // Clearing the subList view removes indices 1 to the end from
                                    // datas itself.
                                    datas.subList(1, datas.size()).clear();
                                } else {
                                    datas.clear();
                                }
                            }
                            for (DiyProduct diy : ccdgn.response.list) {
                                if (diy.diyType == 4) {
                                    datas.add(new QuanItemUserDIYData(diy));
                                } else if (diy.diyType == 5) {
                                    datas.add(new QuanItemUserPictureData(diy));
                                }
                            }
                            adapter.setData(datas);
                        }
                    }
                    // The layout is told the request finished with 0 on any response, including an
                    // empty or unexpected one, and with 1 in networkError below.
                    if (isPullDown) {
                        pullToRefreshLayout.refreshFinish(0);
                    } else {
                        pullToRefreshLayout.loadmoreFinish(0);
                    }

                }

                @Override
                protected void networkError(Object cmdObj, String resCode, String resInfo) {
                    ToastUtil.showToast(resInfo == null ? "数据加载失败！" : resInfo);
                    if (isPullDown) {
                        pullToRefreshLayout.refreshFinish(1);
                    } else {
                        pullToRefreshLayout.loadmoreFinish(1);
                    }
                }

            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                this.onBackPressed();
                break;
        }
    }
}
