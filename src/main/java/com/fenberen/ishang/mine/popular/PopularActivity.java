/*
 * Loads one server-wide favourite list when the screen opens and appends it through
 * DataUtil.addDatatoList to the datas list that backs the ListAdapter. An empty result or a failed
 * request shows the empty tip instead. On finish, the player is released only when its last played
 * item is in this screen's adapter data, so playback started from another screen keeps going.
 */
package com.fenberen.ishang.mine.popular;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetUsersFavoriteList;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.DataUtil;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PopularActivity extends BaseActivity {

    /**
     * The adapter holds this same list, so appending to it and calling notifyDataSetChanged
     * refreshes the rows.
     */
    List<ListData> datas = new ArrayList<>();
    ListAdapter listAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("大家喜欢的");

        setContentView(R.layout.discovery_listview);
        ListView listView = (ListView) findViewById(R.id.dis_listview);
        listAdapter = new ListAdapter(this, datas,listView);
        listView.setAdapter(listAdapter);
        setActionVisibility(LinearLayout.INVISIBLE);

        getData();
    }

    private void getData(){
        // The progress dialog is hidden in both callbacks.
        showProgress("数据加载中，请稍等...");
        CmdGetUsersFavoriteList cmd = new CmdGetUsersFavoriteList();
        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                hiddenProgress();
                CmdGetUsersFavoriteList cmd = (CmdGetUsersFavoriteList) cmdObj;
                // The screen title is passed as the third argument along with the response list.
                DataUtil.addDatatoList(datas,cmd.response.resList,"大家喜欢的");
                if(datas.size() == 0){
                    showEmptyTip();
                }else {
                    listAdapter.notifyDataSetChanged();
                }
            }
            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                hiddenProgress();
                showEmptyTip();
                // A null resInfo falls back to a generic error message.
                ToastUtil.showToast(resInfo == null?"请求错误！":resInfo);
            }
        });
    }

    @Override
    public void finish() {
        ListData data = PlayerManager.getInstance().getLastData();
        if(data != null){
            if(listAdapter != null && listAdapter.getData() != null){
                // Membership is tested with the list's contains, so it depends on how ListData
                // defines equality.
                if(listAdapter.getData().contains(data)){
                    PlayerManager.getInstance().release();
                }
            }
        }
        super.finish();
    }
}
