/*
 * Lists the products made from one Ring, passed as the "ring" intent extra, in a RecyclerView
 * paged by the inner ListHelper. onCreate reads the ring, sets the title and calls
 * initRecycleView, which binds ListHelper to the RecyclerView and loads the first page.
 * AutoLoadListHelper then calls back into getCommand, parseData and the progress and empty-tip
 * hooks. Tapping the empty tip opens product creation for a logged-in user, or the login dialog
 * otherwise.
 */
package com.fenberen.ishang.discovery;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.newcmd.CmdResShowList;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.itemview.ItemBlank;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.shine.adapter.recyclerview.MultiItemTypeAdapter;
import com.fenberen.ishang.shine.adapter.recyclerview.RecyclerViewAdapter;
import com.fenberen.ishang.shine.decoration.SpacesItemDecoration;
import com.fenberen.ishang.shine.tool.AutoLoadListHelper;
import com.fenberen.ishang.shine.tool.ExpressionRecyclerViewAdapter;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowProductsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ListHelper listHelper;
    private Ring ring;
    private View emptyTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_products);
        recyclerView = (RecyclerView) findViewById(R.id.show_products_recycle_view);
        emptyTip = findViewById(R.id.empty_tip);

        // The ring must be present: its resName sets the title here, and its resId is used in
        // every page request.
        ring = (Ring) getIntent().getSerializableExtra("ring");
        setTitle(ring.resName);

        getBtnRight().setVisibility(View.INVISIBLE);
        initRecycleView();

        emptyTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserInfoManager.getInstance().isLogin()) {
                    toMakeProduct();
                } else {
                    ActivityFuncManager.runToLoginDialog(ShowProductsActivity.this);
                }
            }
        });

    }

    private void initRecycleView() {
        listHelper = new ListHelper(this);
        // Items get 2dp spacing drawn in bg_color.
        recyclerView.addItemDecoration(new SpacesItemDecoration(AppUtils.dip2px(2), AppUtils.dip2px(2), getResources().getColor(R.color.bg_color)));
        listHelper.bundling(recyclerView, 2);
        listHelper.addHeaderView(new ItemBlank(getBaseContext(), 8));
        // The first page is requested only after the decoration, binding and header are in place.
        listHelper.getListData();
    }

    private void toMakeProduct() {
        ActivityFuncManager.toMakeProduct(getBaseContext(), ring);
    }

    /**
     * Supplies AutoLoadListHelper with the page request, response parsing, adapter, click listener
     * and progress and empty-tip hooks.
     */
    public class ListHelper extends AutoLoadListHelper {

        public ListHelper(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public RecyclerViewAdapter getRecyclerViewAdapter(Context context, List<ListData> list) {
            // The adapter is created once and reused on later calls, keeping the same list it was
            // first given.
            if (expressionRecyclerViewAdapter == null) {
                expressionRecyclerViewAdapter = new ExpressionRecyclerViewAdapter(context, list);
                expressionRecyclerViewAdapter.isCatalogExpression = true;
            }
            return expressionRecyclerViewAdapter;
        }

        @Override
        public MultiItemTypeAdapter.OnItemClickListener getOnItemClickListener() {
            // The adapter doubles as the click listener, so this returns null if
            // getRecyclerViewAdapter has not run yet.
            return expressionRecyclerViewAdapter;
        }

        @Override
        public Object getCommand(int pageNum) {
            // Each request asks for one page of up to 10 products for the ring's resId.
            CmdResShowList cmdResShowList = new CmdResShowList();
            cmdResShowList.request.resId = ring.resId;
            cmdResShowList.request.pageNum = pageNum;
            cmdResShowList.request.maxRows = 10;
            return cmdResShowList;
        }

        @Override
        public PageData parseData(Object object) {
            PageData pageData = new PageData();
            List<ListData> datas = new ArrayList<>();
            CmdResShowList cmd = (CmdResShowList) object;
            // The page numbers are always copied, but dataList is set only when resList is
            // non-null and non-empty; otherwise it keeps PageData's default.
            pageData.totalPage = cmd.response.totalPage;
            pageData.currPage = cmd.response.pageNum;
            if (cmd.response.resList != null && cmd.response.resList.size() > 0) {
                DataUtil.addDatatoList(datas, cmd.response.resList, ring.resName);
                pageData.dataList = datas;
            }
            return pageData;
        }

        @Override
        public boolean showProgress() {
            // The activity's progress dialog shows the loading_tips string.
            ShowProductsActivity.this.showProgress(getResources().getString(R.string.loading_tips));
            return true;
        }

        @Override
        public boolean hiddenProgress() {
            ShowProductsActivity.this.hiddenProgress();
            return true;
        }

        @Override
        public void showEmptyTip() {
            // The empty tip doubles as the entry to product creation, through the click listener
            // set in onCreate.
            emptyTip.setVisibility(View.VISIBLE);
        }

        @Override
        public void hiddenEmptyTip() {
            emptyTip.setVisibility(View.GONE);
        }

        ExpressionRecyclerViewAdapter expressionRecyclerViewAdapter;
    }
}
