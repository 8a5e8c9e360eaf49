/*
 * Shows one discovery catalog as a RecyclerView list. Pages come from the network through an
 * AutoLoadListHelper, except for the catalog named "最近", whose rows come from the local listen
 * history. initialize picks the helper by catalog name and loads the first page, and updateUI
 * reloads only when the list is empty and idle. For each page, ListHelper builds a CmdGetCatalog
 * request from getCatalog() and turns the response into PageData, passing each resource through
 * onDataListener. Special catalog entries add a title row; choosing an entry from it clears the
 * list and loads the chosen sub-catalog by briefly swapping topCatalog.
 */
package com.fenberen.ishang.discovery.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.database.DBTableListenHistory;
import com.fenberen.ishang.discovery.DataUtil;
import com.fenberen.ishang.discovery.SlideDialog;
import com.fenberen.ishang.discovery.itemdata.ItemContentData;
import com.fenberen.ishang.discovery.itemdata.ItemSpecialTitle;
import com.fenberen.ishang.home.itemview.ItemFocusConcern;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.shine.adapter.recyclerview.MultiItemTypeAdapter;
import com.fenberen.ishang.shine.adapter.recyclerview.RecyclerViewAdapter;
import com.fenberen.ishang.shine.decoration.SpacesItemDecoration;
import com.fenberen.ishang.shine.tool.AutoLoadListHelper;
import com.fenberen.ishang.shine.tool.ExpressionRecyclerViewAdapter;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class AutoLoadMoreView extends DiscoveryBaseView {

    private String TAG = "AutoLoadMoreView";
    /**
     * Created once in initRecycleView and used by every later load; its list is what isBlank and
     * updateUI inspect.
     */
    private AutoLoadListHelper listHelper;

    public AutoLoadMoreView(Context context) {
        super(context);
    }

    @Override
    protected void initialize() {
        setContentView(R.layout.auto_load_more_view);
        initRecycleView();
        // topCatalog must already be set through setCatalog, since its name picks the data source
        // here.
        if (topCatalog.resName.equals("最近")) {
            getDataFormDB();
        } else {
            // 页面初始化加载数据
            listHelper.getData(1, true);
        }
    }

    private void initRecycleView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        Catalog rootCatalog = getCatalog();

        // contains() means any name holding one of these words gets the expression helper, but
        // only the exact names "动态" and "作品" also get the ItemFocusConcern header below.
        if (rootCatalog.resName.contains("表情")
                || rootCatalog.resName.contains("动态")
                || rootCatalog.resName.contains("作品")) {
            listHelper = new CatalogExpressionListHelper((FragmentActivity) context);
            // The expression helper is bound with 2 where the plain list uses 1, and gets a 2dp
            // spacing decoration in the background colour.
            listHelper.bundling(recyclerView, 2);
            if (rootCatalog.resName.equals("动态") || rootCatalog.resName.equals("作品")) {
                listHelper.addHeaderView(new ItemFocusConcern(context));
            }
            recyclerView.addItemDecoration(new SpacesItemDecoration(AppUtils.dip2px(2.0F), AppUtils.dip2px(2.0F), getResources().getColor(R.color.bg_color)));
        } else {
            listHelper = new ListHelper((FragmentActivity) context);
            listHelper.bundling(recyclerView, 1);
        }
    }

    private void getDataFormDB() {
        // 从数据库加载最近
        List<Ring> rings = DBTableListenHistory.instance().getLastDatas(20);
        List<ListData> datas = listHelper.getDatas();
        // With no history the current rows are left as they are and only the empty tip is shown;
        // with history the list is replaced, so repeated calls never duplicate rows.
        if (rings.size() > 0) {
            hiddenEmptyTip();
            // Cleared and refilled under the list's own lock, so other code locking on it never
            // sees a half-built list.
            synchronized (datas) {
                datas.clear();
                for (Ring ring : rings) {
                    datas.add(new ItemContentData(ring));
                }
            }
            listHelper.notifyDataSetChanged();
        } else {
            showEmptyTip();
        }
    }

    @Override
    protected void updateUI() {
        if (topCatalog.resName.equals("最近")) {
            getDataFormDB();
        } else {
            // Refetches page 1 with the progress view only when nothing is shown and no request is
            // in flight; otherwise it just redraws the existing rows.
            if (listHelper.getDatas().size() == 0 && !listHelper.isLoadingData) {
                listHelper.getData(1, true);
            } else {
                listHelper.getRecyclerView().invalidate();
            }
        }
    }

    /**
     * Plain list helper that asks for 20 rows per page of the current catalog and hands progress
     * and empty-tip calls back to the outer view.
     */
    public class ListHelper extends AutoLoadListHelper {

        public ListHelper(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Object getCommand(int pageNum) {
            I.log(AutoLoadMoreView.this.TAG, "getCommand");
            // Read when the request is built rather than stored, so the temporary swap in
            // getData(Catalog, ...) changes the requested catalog if getCommand runs during that
            // swap.
            Catalog rootCatalog = AutoLoadMoreView.this.getCatalog();

            CmdGetCatalog cmd = new CmdGetCatalog();
            cmd.request.resId = rootCatalog.resId;
            cmd.request.resType = rootCatalog.resType;
            cmd.request.maxRows = 20;
            cmd.request.pageNum = pageNum;
            return cmd;
        }

        @Override
        public PageData parseData(Object cmdObj) {
            I.log(AutoLoadMoreView.this.TAG, "parseData");
            PageData pageData = new PageData();
            List<ListData> datas = new ArrayList<>();
            CmdGetCatalog cmd = (CmdGetCatalog) cmdObj;
            // Paging numbers are copied even for an empty page; dataList is only assigned when the
            // response holds at least one resource.
            pageData.totalPage = cmd.response.totalPage;
            pageData.currPage = cmd.response.pageNum;
            if (cmd.response.resList != null && cmd.response.resList.size() > 0) {
                I.log(AutoLoadMoreView.this.TAG, "parseData 1");
                // Each resource goes through onDataListener, so rings and special catalogs get the
                // handling defined below.
                DataUtil.addDatatoList(datas, cmd.response.resList, AutoLoadMoreView.this.topCatalog.resName, AutoLoadMoreView.this.onDataListener);
                pageData.dataList = datas;
            }
            return pageData;
        }

        @Override
        public boolean showProgress() {
            AutoLoadMoreView.this.showProgress();
            return true;
        }

        @Override
        public boolean hiddenProgress() {
            AutoLoadMoreView.this.hiddenProgress();
            return true;
        }

        @Override
        public void showEmptyTip() {
            AutoLoadMoreView.this.showEmptyTip();
        }

        @Override
        public void hiddenEmptyTip() {
            AutoLoadMoreView.this.hiddenEmptyTip();
        }
    }

    /**
     * Row builder for catalog resources: ring voices become ItemContentData with a flag string,
     * special catalogs become a selectable title row, and anything else falls back to
     * DataUtil.addData.
     */
    private DataUtil.OnDataListener onDataListener = new DataUtil.OnDataListener() {

        @Override
        public void addData(List<ListData> datas, ResBase resBase, String channel, int position) {
            Catalog rootCatalog = getCatalog();
            switch (resBase.resType) {
                case ResBase.RES_TYPE_RING_VOICE:
                    ItemContentData contentData = new ItemContentData();
                    // Example: position 0, resId 55 and catalog name "热门" give "1_55_热门_热门"; both
                    // names come from topCatalog, since getCatalog returns it.
                    contentData.flag_um = (position + 1) + "_" + resBase.resId + "_" + rootCatalog.resName + "_" + topCatalog.resName;
                    contentData.ring = (Ring) resBase;
                    datas.add(contentData);
                    break;
                case ResBase.RES_TYPE_CATALOG_SPECIAL:
                    addSpecialCatalog(datas, (Catalog) resBase);
                    break;
                default:
                    DataUtil.addData(datas, resBase, channel, position);
                    break;
            }
        }
    };

    /**
     * Helper for expression-style catalogs that supplies one ExpressionRecyclerViewAdapter and
     * also uses it as the item click listener.
     */
    public class CatalogExpressionListHelper extends ListHelper {
        ExpressionRecyclerViewAdapter expressionRecyclerViewAdapter;

        public CatalogExpressionListHelper(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public RecyclerViewAdapter getRecyclerViewAdapter(Context mContext, List<ListData> datas) {
            // Built once; later calls return this first adapter even if a different list is
            // passed.
            if (expressionRecyclerViewAdapter == null) {
                expressionRecyclerViewAdapter = new ExpressionRecyclerViewAdapter(mContext, datas);
                expressionRecyclerViewAdapter.isCatalogExpression = true;
            }
            return expressionRecyclerViewAdapter;
        }

        @Override
        public MultiItemTypeAdapter.OnItemClickListener getOnItemClickListener() {
            // Returns null until getRecyclerViewAdapter has created the adapter.
            return expressionRecyclerViewAdapter;
        }
    }

    /**
     * Adds a title row for a special catalog to the given list and starts loading the catalog's
     * first child, if it has one, into the helper's list.
     */
    protected void addSpecialCatalog(List<ListData> datas, Catalog data) {
        final ItemSpecialTitle itemSpecialTitle = new ItemSpecialTitle(data);
        itemSpecialTitle.onclic = new SlideDialog.OnClick() {
            @Override
            public void onCallBack(Catalog catalog) {
                // A choice equal to the title stored under ItemSpecialTitle.KEY_TITLE is ignored;
                // any other choice cuts the list down to this title row, then loads page 1 of the
                // chosen catalog without the progress view.
                if (!catalog.resName.equals(SPUtil.getStringConfig(ItemSpecialTitle.KEY_TITLE, ""))) {
                    itemSpecialTitle.name = catalog.resName;
                    itemSpecialTitle.flag_um = catalog.resName;
                    List<ListData> datas = listHelper.getDatas();
                    datas.clear();
                    datas.add(itemSpecialTitle);
                    listHelper.notifyDataSetChanged();
                    getData(catalog, 1, false);
                }
            }
        };
        datas.add(itemSpecialTitle);
        if (data.childrens != null && data.childrens.size() > 0) {
            // Only the first child is loaded; a catalog with no children yields just the title
            // row.
            getData((Catalog) data.childrens.get(0), 1, false);
        }
    }

    /**
     * Points topCatalog at the given catalog only while listHelper.getData runs, then restores it,
     * so title() and the "最近" check keep using the page's own catalog.
     */
    private void getData(final Catalog rootCatalog, final int pageNum, final boolean progress) {
        Catalog bufCatalog = topCatalog;
        topCatalog = rootCatalog;
        listHelper.getData(pageNum, progress);
        topCatalog = bufCatalog;
    }

    @Override
    protected boolean isBlank() {
        // Blank means no rows and no request in flight; onSeleted in the base view uses this to
        // decide whether to call updateUI.
        return listHelper.getDatas().size() == 0 && !listHelper.isLoadingData;
    }
}
