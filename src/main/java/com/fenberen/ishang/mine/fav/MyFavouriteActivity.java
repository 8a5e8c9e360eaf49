/*
 * Shows the user's favourites in a single list. Rows are built by DataUtil.addDatatoList from the
 * server response, with "我喜欢的" as the label. Like the tabbed screen, it saves the comma-joined
 * resource ids under "myFavourite". When the screen finishes, the shared player is released if the
 * item it last played belongs to this list.
 */
package com.fenberen.ishang.mine.fav;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetFavoriteList;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.DataUtil;
import com.fenberen.ishang.discovery.itemview.ItemBlank;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MyFavouriteActivity extends BaseActivity {

    private ListAdapter listAdapter;

    private List<ListData> datas = new ArrayList<ListData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discovery_listview);

        setTitle("我喜欢的");
        ListView listView = (ListView) findViewById(R.id.dis_listview);
		// 列表底部加入空白条目
		ItemBlank itemBlank = new ItemBlank(MyFavouriteActivity.this, 60);
		listView.addFooterView(itemBlank);

        // Unlike the tabbed screen, the adapter is also given the ListView itself.
        listAdapter = new ListAdapter(this, datas, listView);
        listView.setAdapter(listAdapter);
        setActionVisibility(View.INVISIBLE);
        // Data is fetched once, at creation. Nothing else on this screen reloads it.
        getDatas();
    }

    private void getDatas() {
        //loading
        showProgress("数据加载中，请稍等...");
        CmdGetFavoriteList cmd = new CmdGetFavoriteList();
        NetworkManager.getInstance().connector(this,cmd,new QuietHandler(this){

            @Override
            protected void networkEnd(Object cmdObj) {
                hiddenProgress();
                CmdGetFavoriteList cgf = (CmdGetFavoriteList) cmdObj;

                DataUtil.addDatatoList(datas, cgf.response.resList, "我喜欢的");

                // When no rows result, the adapter is not notified and only the empty tip is
                // shown.
                if(datas.size() == 0){
                    showEmptyTip();
                }else{
                    listAdapter.notifyDataSetChanged();
                    hiddenEmptyTip();
                }

                // Ids 11 and 42 are stored as "11,42,". Every returned resource is recorded,
                // whatever its type.
                StringBuffer sb = new StringBuffer();
                for(ResBase r : cgf.response.resList){
                    sb.append(r.resId).append(",");
                }
                SPUtil.setConfig(getBaseContext(), "myFavourite", sb.toString());
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                hiddenProgress();
                // Any rows already shown stay in the adapter underneath the tip.
                showEmptyTip();
                ToastUtil.showToast(resInfo == null ? "请求错误！" : resInfo);
            }
        });
    }

    @Override
    public void showEmptyTip() {
        View emptyTip = findViewById(R.id.dis_content_empty);
        if (emptyTip != null) {
            emptyTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hiddenEmptyTip() {
        View emptyTip = findViewById(R.id.dis_content_empty);
        if (emptyTip != null) {
            emptyTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        //如果最后播放的条目属于本列表，则释放播放器
        ListData data = PlayerManager.getInstance().getLastData();
        // The checks run left to right, so a missing adapter or missing data skips the release.
        // The match uses contains, so it depends on ListData equality.
        if(data != null && listAdapter != null && listAdapter.getData() != null && listAdapter.getData().contains(data)){
            PlayerManager.getInstance().release();
        }
        // Any release of the player happens before the activity finishes.
        super.finish();
    }
}
