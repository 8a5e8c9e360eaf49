/*
 * Shows the contents of one catalog as a paged list, reading the catalog JSON and an optional
 * "flag_um" analytics tag from the intent. Pages of 20 rows are fetched with CmdGetCatalog, turned
 * into ListData rows by DataUtil.addDatatoList and appended to datas, which ListAdapter renders.
 * While more pages remain, a progress row sits at the end of the list; it is taken off before the
 * next page is appended and added back only if the server still reports more pages. The action
 * button shares the catalog unless the "canShare" extra is false.
 */
package com.fenberen.ishang.discovery;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.itemdata.ItemProgressData;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CatalogDetailActivity extends BaseActivity {
    private List<ListData> datas = new ArrayList<>();
    private ListAdapter listAdapter;

    private Catalog catalog = new Catalog();
    /**
     * These initial values already satisfy totalPage > currPage, and each response overwrites
     * them; the first page itself is requested directly by initialize.
     */
    private int totalPage = 1;
    private int currPage = 0;
    private boolean isLoading = false;
    private String title;
    private String flag_um;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parseIntent();
        initialize();
        setActionVisiable(true);
        // Falls back to a fixed title when the catalog has no name; the same field is passed to
        // DataUtil.addDatatoList in getData's callback.
        title = catalog.resName == null ? "详情" : catalog.resName;
        setTitle(title);
        // Defaults to true, so the share icon shows unless the caller passes false.
        boolean canShare = getIntent().getBooleanExtra("canShare", true);
        if (canShare)
            setActionImage(R.drawable.item_share);
        else
            setActionVisibility(View.INVISIBLE);
        if (flag_um != null)
            CountlyHelper.recordEvent(this, "page_album", flag_um);
    }

    private void parseIntent() {
        try {
            // Both extras are read in one try block; if catalog parsing throws, flag_um is never
            // read and stays null, which also skips the analytics events.
            catalog.fromJSON(new JSONObject(getIntent().getStringExtra("catalog")));
            flag_um = getIntent().getStringExtra("flag_um");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initialize() {
        setContentView(R.layout.discovery_listview);
        ListView listView = (ListView) findViewById(R.id.dis_listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isLoading) return;
                // The progress row counts toward totalItemCount, so scrolling it into view
                // triggers the next page.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalPage > currPage && totalItemCount != 0) {
                    getData(currPage + 1, false);
                }
            }
        });
        listAdapter = new ListAdapter(this, datas, listView);
        listView.setAdapter(listAdapter);
        getData(1, true);
    }

    private void getData(final int pageNum, final boolean showProgress) {
        // getData itself has no isLoading check; only the scroll listener tests the flag before
        // calling.
        isLoading = true;
        if (showProgress) {
            showProgress("加载中，请稍等...");
        }
        CmdGetCatalog cmd = new CmdGetCatalog();
        cmd.request.resId = catalog.resId;
        cmd.request.resType = catalog.resType;
        cmd.request.maxRows = 20;
        cmd.request.pageNum = pageNum;
        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                if (showProgress) {
                    hiddenProgress();
                }
                int positing = 0;
                ListData progressData = null;
                try {
                    // drop the trailing progress item before appending the next page
                    if (pageNum != 1) {
                        // The next page is only requested while totalPage > currPage, which is
                        // exactly when the previous callback appended the progress row, so the
                        // last element is that row and is reused.
                        progressData = datas.remove(datas.size() - 1);
                    }
                    CmdGetCatalog cmdG = (CmdGetCatalog) cmdObj;
                    DataUtil.addDatatoList(datas, cmdG.response.resList, title);
                    positing = datas.size();

                    if (progressData == null)
                        progressData = new ItemProgressData("加载中...");
                    totalPage = cmdG.response.totalPage;
                    currPage = cmdG.response.pageNum;
                    // Example: with totalPage 3, pages 1 and 2 end with the progress row and page
                    // 3 leaves it off.
                    if (totalPage > currPage) {
                        datas.add(progressData);
                    }
                    listAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isLoading = false;
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                if (showProgress) {
                    hiddenProgress();
                }
                // datas is left as it was, including any progress row, so scrolling back to that
                // row retries the same page.
                ToastUtil.showToast(resInfo == null ? "请求错误！" : resInfo);
                isLoading = false;
            }
        });
    }


    @Override
    protected void onClickAction() {
        // Shares the catalog parsed from the intent; the event below is logged only when a flag_um
        // tag was supplied.
        ShareManager.share(this, catalog, ShareModel.ShareType.shareCatalog, getSupportFragmentManager());
        if (flag_um != null)
            AppUtils.onUMengEvent(this, "activity_source_share", flag_um);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        datas.clear();
    }
}
