/*
 * Shows the user's favourites from the server in two tab-switched lists: ring items (resType 5)
 * and UGC items (resType 82). onCreate looks up the views, binds one adapter to each backing list
 * and starts a fetch. Each response refills both lists in place and re-applies the current tab, so
 * the visible list, the tab selection and the empty tip match the new data. All resource ids are
 * also saved to preferences under "myFavourite". A UgcFavEvent naming a UGC item already in the
 * list starts a new fetch.
 */
package com.fenberen.ishang.mine.fav;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetFavoriteList;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.Ugc;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.itemdata.ItemContentData;
import com.fenberen.ishang.event.UgcFavEvent;
import com.fenberen.ishang.home.itemdata.ItemUgcContentData;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FavActivity extends BaseActivity implements View.OnClickListener {
    private View ringTab;
    private ListView ringListView;
    private ListAdapter ringAdapter;
    /**
     * Handed to ringAdapter in initEvent and refilled in place by getData, so the adapter and the
     * response handler share this one list.
     */
    private List<ListData> ringData = new ArrayList<ListData>();

    private View ugcTab;
    private ListView ugcListView;
    private ListAdapter ugcAdapter;
    private List<ListData> ugcData = new ArrayList<ListData>();

    private static final int TAB_RING = 0;
    private static final int TAB_UGC = 1;

    /**
     * Starts at TAB_RING through the Java default of 0, so the first response shows the ring tab
     * unless the user has switched tabs first.
     */
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的收藏");
        setContentView(R.layout.fav_layout);
        setActionVisibility(View.INVISIBLE);
        // findViews must run before initEvent, which sets adapters and listeners on these views.
        // The adapters must exist before initData, because the response handler notifies them.
        findViews();
        initEvent();
        initData();
        // Delivers UgcFavEvent to onEvent until the matching unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initData(){
        showProgress("数据加载中，请稍等...");
        getData();
    }

    /**
     * Called from initData and again from onEvent. Only the first load shows the progress dialog,
     * yet hiddenProgress runs on every response.
     */
    private void getData() {
        CmdGetFavoriteList cmd = new CmdGetFavoriteList();
        NetworkManager.getInstance().connector(this,cmd,new QuietHandler(this){

            @Override
            protected void networkEnd(Object cmdObj) {
                hiddenProgress();
                CmdGetFavoriteList cgf = (CmdGetFavoriteList) cmdObj;
                // Lists are cleared on every response, so an empty one empties both tabs.
                ugcData.clear();
                ringData.clear();
                // Items of any other resType go into neither list, but their ids are still written
                // to the preference string below.
                for(ResBase res : cgf.response.resList){
                    // The cast assumes resType 5 always comes as a Ring (and 82 as a Ugc). Any
                    // other class with that type would throw ClassCastException.
                    if(res.resType == 5) {//铃音
                        ringData.add(new ItemContentData((Ring) res));
                    }else if(res.resType == 82){//UGC
                        ugcData.add(new ItemUgcContentData((Ugc) res));
                    }
                }

                // Re-selecting the current tab notifies only that tab's adapter. The hidden tab's
                // adapter is notified later, when its tab is selected.
                if(currentTab == TAB_RING){
                    selectRingTab();
                }else{
                    selectUgcTab();
                }

                // Ids 11 and 42 give "11,42,", with a trailing comma after each id.
                StringBuffer sb = new StringBuffer();
                for(ResBase r : cgf.response.resList){
                    sb.append(r.resId).append(",");
                }
                SPUtil.setConfig(getBaseContext(), "myFavourite", sb.toString());
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                hiddenProgress();
                // The lists keep the rows from any earlier response, but the tip is shown over
                // them anyway.
                showEmptyTip();
                ToastUtil.showToast(resInfo == null ? "请求错误！" : resInfo);
            }
        });
    }

    private void findViews() {
        ugcTab = findViewById(R.id.tab_ugc);
        ringTab = findViewById(R.id.tab_rings);

        ugcListView = (ListView) findViewById(R.id.ugc_list_view);
        ringListView = (ListView) findViewById(R.id.rings_list_view);
    }

    private void initEvent() {
        ringAdapter = new ListAdapter(this, ringData);
        ringListView.setAdapter(ringAdapter);

        ugcAdapter = new ListAdapter(this, ugcData);
        ugcListView.setAdapter(ugcAdapter);

        ugcTab.setOnClickListener(this);
        ringTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tab_rings:{
                selectRingTab();
                break;
            }

            case R.id.tab_ugc:{
                selectUgcTab();
                break;
            }
        }
    }

    private void selectRingTab(){
        ringTab.setSelected(true);
        ugcTab.setSelected(false);

        ringListView.setVisibility(View.VISIBLE);
        ugcListView.setVisibility(View.GONE);

        currentTab = TAB_RING;
        // Both tabs share one empty-tip view, so its state is worked out again on every tab
        // switch.
        if(ringData.size() == 0) {
            showEmptyTip();
        } else {
            hiddenEmptyTip();
        }

        ringAdapter.notifyDataSetChanged();
    }

    private void selectUgcTab(){
        currentTab = TAB_UGC;

        ringTab.setSelected(false);
        ugcTab.setSelected(true);

        ringListView.setVisibility(View.GONE);
        ugcListView.setVisibility(View.VISIBLE);

        if(ugcData.size() == 0) {
            showEmptyTip();
        } else {
            hiddenEmptyTip();
        }

        ugcAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyTip() {
        // Looked up on each call. If the layout has no such view, the method does nothing.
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

    public void onEvent(UgcFavEvent event) {
        // Only a positive id is checked, and only against UGC rows. The break stops after the
        // first match, so one event triggers at most one fetch.
        if(event.resId > 0){
            for(ListData d : ugcData){
                if(d instanceof ItemUgcContentData){
                    ItemUgcContentData ugc = (ItemUgcContentData) d;
                    if(ugc.ugc.resId == event.resId) {
                        getData();
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the bus would keep sending events to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
