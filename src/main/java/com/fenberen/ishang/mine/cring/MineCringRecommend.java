/*
 * Fragment tab that loads a recommended catalog from the server and lists its ring entries.
 * initialize builds the list and requests data once, and updateUI requests again only while
 * nothing has been loaded. The response handler keeps entries of resType 5 as RingChooseItemData
 * rows, with this fragment as their click target. onClick opens the purchase dialog for the ring
 * behind a tapped listen area.
 */
package com.fenberen.ishang.mine.cring;

import android.view.View;
import android.widget.ListView;

import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.BaseFragment;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.mine.friend.RingChooseItemData;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MineCringRecommend extends BaseFragment implements View.OnClickListener {

    private ListAdapter listAdapter;
    /**
     * Shared by reference with the adapter and only ever appended to, so its size tells updateUI
     * whether a load has produced rows.
     */
    private List<ListData> datas = new ArrayList<ListData>();

    @Override
    public String title() {
        return "热门推荐";
    }

    @Override
    protected void initialize() {
        setContentView(R.layout.discovery_listview);

        ListView listView = (ListView) findViewById(R.id.dis_listview);
        // The adapter is built over the same datas list that the response handler fills later.
        listAdapter = new ListAdapter(getActivity(), datas, listView);
        listView.setAdapter(listAdapter);
        getData();
    }

    @Override
    protected void updateUI() {
        // An empty result or a failed request leaves datas empty, so showing the tab again retries
        // the request.
        if (datas.size() == 0) {
            getData();
        }
    }

    private void getData() {
        showProgress();
        // Catalog id comes from the remote config; only ring resources (type 5) are listed
        CmdGetCatalog cmd = new CmdGetCatalog();
        // If the config key is missing, the default "0" is parsed and used as the catalog id.
        cmd.request.resId = Long.parseLong(NetConfig.getStringConfig(
                "wodeRecommendCr", "0"));
        cmd.request.resType = 32;
        NetworkManager.getInstance().connector(getActivity(), cmd,
                new QuietHandler(getActivity()) {

                    @Override
                    protected void networkEnd(Object cmdObj) {
                        // hiddenProgress also hides the empty tip, so it runs before the tip is
                        // shown below.
                        hiddenProgress();
                        CmdGetCatalog cmdG = (CmdGetCatalog) cmdObj;
                        List<ResBase> list = cmdG.response.resList;
                        if (list != null && list.size() > 0) {
                            // The empty tip hides here and is shown again below if no entry
                            // turns out to be type 5.
                            hiddenEmptyTip();
                            for (ResBase rb : list) {
                                if (rb.resType == 5) {
                                    // Only type 5 entries are cast to Ring, so other resource
                                    // types in the catalog are skipped, not cast.
                                    RingChooseItemData rci = new RingChooseItemData(
                                            (Ring) rb);
                                    // Each row routes its clicks back to this fragment's onClick.
                                    rci.onClick = MineCringRecommend.this;
                                    datas.add(rci);
                                }
                            }
                            // setData is called even when nothing qualified, so the adapter always
                            // sees the current list.
                            listAdapter.setData(datas);
                            if (datas.size() == 0) {
                                showEmptyTip();
                                ToastUtil.showLongToast("未获取到数据！");
                            }
                        } else {
                            ToastUtil.showLongToast("未获取到数据！");
                        }
                    }

                    @Override
                    protected void networkError(Object cmdObj, String resCode,
                            String resInfo) {
                        hiddenProgress();
                        showEmptyTip();
                        // The server's message is shown when present, otherwise a generic error
                        // text.
                        ToastUtil.showLongToast(resInfo != null ? resInfo
                                : "请求出错！");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only taps on the listen area open the dialog; the row data is read from that view's tag
        // as a RingChooseItemData.
        if (v.getId() == R.id.r_item3_listen_lay) {
            RingChooseItemData item = (RingChooseItemData) v.getTag();
            // The row's flag_um value is passed unchanged into the purchase dialog along with the
            // ring.
            LocalDialogManager.cringPurchaseDialog(item.ring, getActivity(),
                    item.flag_um);
        }
    }

}
