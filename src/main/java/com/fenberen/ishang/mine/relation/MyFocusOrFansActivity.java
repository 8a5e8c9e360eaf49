/*
 * Shows the signed-in user's fans or followed members, chosen by the "type" intent extra, as a
 * list loaded 20 rows per page. fetchData requests a page, appends a FocusItemData row for each
 * returned user, and keeps an ItemProgressData row at the end while the server reports more pages.
 * The scroll listener asks for the next page once the last row is visible and no load is running.
 * isLoading, currPage and totalPage are shared between the listener and the response callbacks so
 * that only one page request runs at a time. In follow mode the right button reads "添加" and opens
 * user search; in fans mode it is hidden.
 */
package com.fenberen.ishang.mine.relation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.UserRelation;
import com.telmerex.net.imusic.newcmd.CmdGetUserRelation;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.itemdata.ItemProgressData;
import com.fenberen.ishang.mine.relation.itemview.FocusItemData;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MyFocusOrFansActivity extends BaseActivity {

    //类型 1:粉丝  0:关注
    private int type;
    private ListView listView;
    private View emptyTipView;
    private Button rightBtn;
    private List<ListData> data;
    private ListAdapter adapter;
    /**
     * Overwritten by each successful response; together with currPage it decides whether another
     * page exists.
     */
    private int totalPage = 1;
    private int currPage = 0;
    private boolean isLoading = false;

    private static final int MAX_ROWS = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discovery_listview);
        init();
        fetchData(1, true);
    }

    private void fetchData(final int pageNum, boolean showProgress) {
        // Set before the request so that onScroll cannot start a second fetch while this one is
        // pending.
        isLoading = true;
        if (showProgress) {
            showProgress("数据加载中...");
        }
        CmdGetUserRelation cmdGetUserRelation = new CmdGetUserRelation();
        cmdGetUserRelation.request.type = type;
        cmdGetUserRelation.request.maxRows = MAX_ROWS;
        cmdGetUserRelation.request.pageNum = pageNum;
        NetworkManager.getInstance().connector(this, cmdGetUserRelation, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                hiddenProgress();
                CmdGetUserRelation cmd = (CmdGetUserRelation) cmdObj;
                ListData progressData = null;
                if (pageNum != 1) {
                    // For pages after the first, the last row is the progress row added by the
                    // previous page; it is removed here and appended again below. Example: page 1
                    // returns 20 users with totalPage 3, giving 21 rows; page 2 removes row 21,
                    // adds 20 users and re-adds the progress row, giving 41.
                    progressData = data.remove(data.size() - 1);
                }
                if (cmd.response.result != null && cmd.response.result.size() > 0) {
                    for (UserRelation user : cmd.response.result) {
                        data.add(new FocusItemData(user, type));
                    }
                    adapter.notifyDataSetChanged();
                    hiddenEmptyTip();
                }
                if (progressData == null) {
                    progressData = new ItemProgressData("加载中...");
                }
                totalPage = cmd.response.totalPage;
                currPage = cmd.response.pageNum;
                // The progress row is added only while more pages remain, so it disappears after
                // the last page.
                if (totalPage > currPage) {
                    data.add(progressData);
                }
                if (data.size() == 0) {
                    showEmptyTip();
                }
                isLoading = false;
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                super.networkError(cmdObj, resCode, resInfo);
                ToastUtil.showToast(TextUtils.isEmpty(resInfo) ? "加载失败，请稍后尝试" : resInfo);
                if (data.size() == 0) {
                    showEmptyTip();
                }
                hiddenProgress();
                // Restored so that a later scroll requests the same page again.
                currPage = pageNum - 1;
                isLoading = false;
            }
        });
    }

    private void init() {
        type = getIntent().getIntExtra("type", 0);

        if (type == 1) { //       类型 1:粉丝  0:关注
            setTitle("我的粉丝");
        } else {
            setTitle("我的关注");
        }

        listView = (ListView) findViewById(R.id.dis_listview);
        emptyTipView = findViewById(R.id.dis_content_empty);
        if (data == null) {
            data = new ArrayList<>();
        }
        // The adapter wraps the same data list that the callbacks modify.
        adapter = new ListAdapter(this, data);
        listView.setAdapter(adapter);

        rightBtn = getBtnRight();
        if (type != 1) {
            rightBtn.setBackgroundResource(R.drawable.bg_tab);
            rightBtn.setText("添加");
            rightBtn.setTextColor(getResources().getColor(R.color.sub_main_color));
        } else {
            rightBtn.setText("");
            rightBtn.setVisibility(View.INVISIBLE);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is on screen when the first visible index plus the visible count
                // equals the total. Example: 15 + 6 = 21 rows triggers a fetch.
                if (!isLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
                    // The non-zero check keeps an empty list from triggering a page load.
                    if (totalPage > currPage && totalItemCount != 0) {  //                           还有下一页数据
                        // currPage is advanced before the request; a response replaces it with the
                        // server's pageNum, and an error steps it back.
                        fetchData(++currPage, false);
                    }
                }
            }
        });
    }

    @Override
    public void showEmptyTip() {
        super.showEmptyTip();
        // emptyTipView is looked up in init, so this check covers calls made before it is
        // assigned.
        if (emptyTipView != null) {
            emptyTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hiddenEmptyTip() {
        super.hiddenEmptyTip();
        if (emptyTipView != null) {
            emptyTipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void btnRightClick() {
        String rightBtnText = getBtnRight().getText().toString();
        // Only follow mode sets this text, so in fans mode a click does nothing; otherwise it
        // opens user search and closes this screen.
        if ("添加".equals(rightBtnText)){
            ActivityFuncManager.runToFindUser(this);
            finish();
        }
    }
}
