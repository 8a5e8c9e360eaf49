/*
 * Shows a paged grid of images for the catalog passed as a JSON string in the intent extra
 * "catalog", requesting 16 rows per page through CmdGetCatalog. The first page loads in onCreate
 * with a progress dialog, and later pages load when the scroll listener sees the last cell on
 * screen while the server's totalPage exceeds currPage. Each response is appended to datas, which
 * the inner adapter reads, and isLoadingData blocks overlapping requests until a callback clears
 * it. Tapping a cell opens a catalog detail screen or an advertisement link, depending on the
 * resource type, and records two analytics events.
 */
package com.fenberen.ishang.discovery;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.Advertise;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AllSortActivity extends BaseActivity {
    GridView gridView;

    /**
     * Backing list for MyGridAdapter; each successful page is appended here, and nothing in this
     * class removes entries.
     */
    private List<ResBase> datas = new ArrayList<ResBase>();
    private Catalog catalog = new Catalog();
    private MyGridAdapter adapter;
    /**
     * Both start at 0 and are overwritten by each response, so the scroll check (totalPage >
     * currPage) cannot fire until the first page has arrived.
     */
    private int totalPage;
    private int currPage;
    /**
     * Set by getData before a request and cleared in both callbacks; while it is true, getData and
     * the scroll listener both return early.
     */
    private boolean isLoadingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("全部分类");
        getBtnRight().setText("");
        setContentView(R.layout.activity_all_sort);
        gridView = (GridView) findViewById(R.id.sort_grid);
        initEvent();
        getData(1, true);
    }

    private void initEvent() {
        adapter = new MyGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isLoadingData) return;
                // Example: with 16 cells and 6 visible from position 10, 10 + 6 == 16, so if the
                // server reported pageNum 1 of totalPage 3, page 2 is requested. The
                // totalItemCount check stops requests while the grid is still empty.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalPage > currPage && totalItemCount != 0) {
                    getData(currPage + 1, false);
                }

            }
        });

    }

    private void getData(final int pageNum, final boolean showProgress) {
        if (isLoadingData) return;
        isLoadingData = true;
        if (showProgress) {
            showProgress("加载中，请稍等...");
        }
        try {
            // The catalog is re-read from the intent on every call; a missing or malformed extra
            // throws here and is only printed, so the request is built from whatever catalog
            // currently holds.
            catalog.fromJSON(new JSONObject(getIntent().getStringExtra("catalog")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        CmdGetCatalog cmd = new CmdGetCatalog();
        cmd.request.resId = catalog.resId;
        cmd.request.resType = catalog.resType;
        cmd.request.maxRows = 16;
        cmd.request.pageNum = pageNum;
        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                if (showProgress) {
                    hiddenProgress();
                }
                CmdGetCatalog cmd = (CmdGetCatalog) cmdObj;
                if (cmd.response.resList != null)
                    datas.addAll(cmd.response.resList);
                // currPage comes from the server's pageNum rather than the requested pageNum, so
                // the next scroll asks for the page after whatever the server reported.
                currPage = cmd.response.pageNum;
                totalPage = cmd.response.totalPage;
                adapter.notifyDataSetChanged();
                // The empty tip appears only when no items have been gathered across all pages.
                updateEmptyTips();
                isLoadingData = false;
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                if (showProgress) {
                    hiddenProgress();
                }
                // On error currPage and totalPage stay unchanged, so the next scroll to the end
                // retries the same page.
                ToastUtil.showToast(resInfo == null ? "请求错误！" : resInfo);
                updateEmptyTips();
                isLoadingData = false;
            }
        });
    }


    /**
     * View holder caching the image view of one grid cell, stored as the cell's tag.
     */
    class SortHolder {
        SimpleDraweeView img;
    }


    class MyGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas != null ? datas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SortHolder holder = null;
            // Cells are inflated once and then recycled; the tag lookup avoids calling
            // findViewById again on reused views.
            if (convertView == null) {
                convertView = View.inflate(getBaseContext(), R.layout.sort_grid_item, null);
                holder = new SortHolder();
                holder.img = (SimpleDraweeView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (SortHolder) convertView.getTag();
            }
            if (datas != null && datas.get(position) != null) {
                final ResBase res = datas.get(position);
                holder.img.setImageURI(Uri.parse(datas.get(position).pic));
                // The listener is replaced on every bind, so a recycled cell opens the item now at
                // this position, not the one it showed before.
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Catalog columns are re-serialized to JSON for the detail screen.
                        // Advertisements with hrefOpenType 1 go to runtoWebActivty with their name
                        // and link, and any other value goes to doWebUrl. Other resource types
                        // open nothing but still log both events below.
                        switch (res.resType) {
                            // catalog
                            case ResBase.RES_TYPE_CATALOG_COLUMN:
                                ActivityFuncManager.runtoCatalogDetail(AllSortActivity.this, ((Catalog) res).toJSON(null).toString(), res.resName);
                                break;
                            // advertisement
                            case ResBase.RES_TYPE_ADVERTISE:
                                Advertise advertise = (Advertise) res;
                                if (advertise.hrefOpenType.intValue() == 1) {
                                    ActivityFuncManager.runtoWebActivty(AllSortActivity.this, advertise.resName, advertise.href);
                                } else {
                                    ActivityFuncManager.doWebUrl(AllSortActivity.this, advertise.href);
                                }
                                break;
                        }
                        // Both events label the tap as the position and the resource name joined
                        // by an underscore.
                        AppUtils.onUMengEvent(AllSortActivity.this, "page_all_sort", position + "_" + res.resName);
                        CountlyHelper.recordEvent(AllSortActivity.this, "activity_all_sort", position + "_" + res.resName);
                    }
                });
            }

            return convertView;
        }
    }

    /**
     * Called after each response or error, so the tip reflects the list's current size.
     */
    private void updateEmptyTips() {
        if (datas.size() == 0) {
            showEmptyTip();
        } else {
            hiddenEmptyTip();
        }
    }
}
