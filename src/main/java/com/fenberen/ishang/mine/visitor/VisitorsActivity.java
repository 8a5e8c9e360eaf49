/*
 * Shows the current user's recent visitors as a grid of avatars loaded from the network. onCreate
 * wires the grid to an inner adapter over the datas list, then fetchData requests the visitors.
 * The callback swaps in the returned users, refreshes the grid and toggles the empty-content view.
 * The adapter reads the datas field on every call, so replacing that field in the callback is
 * enough for the grid to see new data. Tapping an avatar opens that user's page and records the
 * tap.
 */
package com.fenberen.ishang.mine.visitor;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdGetVisitor;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.FrescoUtil;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class VisitorsActivity extends BaseActivity {

    private GridView gridView;
    private MyGridAdapter myGridAdapter;
    private ListView listView;
    private ListAdapter adapter;
    private List<ListData> data;
    /**
     * Backing list for the grid. It starts empty in init and may later be replaced by the
     * response's result list rather than filled from it.
     */
    private List<UserInfo> datas;
    private View emptyTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitors);
        init();
        fetchData();
    }

    private void init() {
        setTitle("最近访客");
        setTitleGravity(Gravity.CENTER);
        getBtnRight().setText("  ");

        gridView = (GridView) findViewById(R.id.visitors_grid);
        emptyTipView = findViewById(R.id.content_empty);
        if(datas == null){
            datas = new ArrayList<>();
        }
        myGridAdapter = new MyGridAdapter();
        gridView.setAdapter(myGridAdapter);
    }

    private void fetchData(){
        showProgress("数据加载中...");
        CmdGetVisitor getVisitor = new CmdGetVisitor();
        NetworkManager.getInstance().connector(this, getVisitor, new QuietHandler(this){
            @Override
            protected void networkEnd(Object cmdObj) {
                hiddenProgress();
                CmdGetVisitor cmd = (CmdGetVisitor) cmdObj;

                // Clearing first means a response with a null or empty result leaves the grid
                // empty instead of showing earlier visitors. A non-empty result replaces the
                // reference outright.
                datas.clear();
                if(cmd.response.result != null && cmd.response.result.size() > 0){
                    VisitorsActivity.this.datas = cmd.response.result;
                }
                myGridAdapter.notifyDataSetChanged();

                // 显示/隐藏空内容提示视图
                if(datas.size() > 0){
                    hiddenEmptyTip();
                }else{
                    showEmptyTip();
                }
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                super.networkError(cmdObj, resCode, resInfo);
                hiddenProgress();
                ToastUtil.showToast(resInfo);
                // 显示空内容提示视图
                showEmptyTip();
            }
        });
     }

    @Override
    public void showEmptyTip() {
        super.showEmptyTip();
        // The null check covers a layout without a content_empty view, in which case only the base
        // class handling runs.
        if(emptyTipView != null){
            emptyTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hiddenEmptyTip() {
        super.hiddenEmptyTip();
        if(emptyTipView != null){
            emptyTipView.setVisibility(View.GONE);
        }
    }

    class MyGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows while datas is null, so the grid draws nothing.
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
            SortHolder holder;
            // A cell is inflated only when the grid has none to recycle. The holder kept in its
            // tag avoids repeating findViewById on reuse.
            if (convertView == null) {
                convertView = View.inflate(getBaseContext(), R.layout.sort_grid_item, null);
                holder = new SortHolder();
                holder.img = (SimpleDraweeView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (SortHolder) convertView.getTag();
            }
            if (datas != null && datas.get(position) != null) {
                final UserInfo user = datas.get(position);
                if(datas.get(position).headImage == null){
                    System.out.println("===>>>visitor user>>:" + user.nickName + " " + user.newMemeberId + " ");
                    holder.img.setImageURI("");
                }else{
                    // The avatar is requested resized to 115dp on each side, converted to pixels
                    // for the screen density.
                    FrescoUtil.loadResizeImg(holder.img, datas.get(position).headImage, AppUtils.dip2px(115), AppUtils.dip2px(115));
                }
                // The listener is set again on every bind, so a recycled cell opens the user it
                // now shows.
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the visitor's page with a source label, then logs the tap to both
                        // event trackers with a label of position and member id; for example,
                        // position 3 and member id 42 give "3_42".
                        ActivityFuncManager.runToUserPage(VisitorsActivity.this, user.newMemeberId, "访客列表");
                        // 访客统计
                        AppUtils.onUMengEvent(VisitorsActivity.this, "page_visitors", position + "_" + user.newMemeberId);
                        CountlyHelper.recordEvent(VisitorsActivity.this, "activity_page_visitors", position + "_" + user.newMemeberId);
                    }
                });
            }

            return convertView;
        }

    }

    class SortHolder {
        SimpleDraweeView img;
    }

}
