/*
 * Shows the user's DIY products in a list. onCreate registers for delete events and starts a fetch
 * through the shared MineDiyManager, and the fetch callback either fills the adapter or shows an
 * empty tip. The right button opens MineDiyChooseActivity for batch deletes. Because this screen
 * stays registered, each deletion the manager reports also removes the matching row here. Leaving
 * the screen stops playback only if the last played item belongs to this list.
 */
package com.fenberen.ishang.mine.diy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.telmerex.net.imusic.element.DiyProduct;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.discovery.itemdata.ItemBlankData;
import com.fenberen.ishang.discovery.itemview.ItemBlank;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * title:我制作的
 */
public class MineDiyActivity extends BaseActivity implements
		MineDiyManager.OnMyDiysGetListener, MineDiyManager.OnMyDiyDelListener {

	/** diyAdapter **/
	private ListAdapter listAdapter;
	private MineDiyManager mdm;
	private List<ListData> datas = new ArrayList<ListData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discovery_listview);
		mdm = MineDiyManager.instance();
		mdm.addOnMyDiyDelListener(this);
		setTitle("我制作的");
		Button btn = getBtnRight();
		btn.setBackgroundResource(R.drawable.navi_btn_bg);
		btn.setText("批量");
		btn.setTextColor(Color.parseColor("#ffffff"));

		ListView listView = (ListView) findViewById(R.id.dis_listview);
		listView.addFooterView(new ItemBlank(this, 60));
		listAdapter = new ListAdapter(this, datas, listView);
		listView.setAdapter(listAdapter);
		getDatas();
	}

	@Override
	protected void btnRightClick() {
		List<DiyProduct> list = mdm.getMyDiys();
		// The batch screen reads the manager's cached list, so it opens only after a fetch has
		// produced a non-empty list.
		if (list != null && list.size() > 0) {
			Intent intent = new Intent(this, MineDiyChooseActivity.class);
			startActivity(intent);
		} else {
			DialogManager.showAlertDialog(this, "提示",
					"抱歉，暂无可操作的DIY彩铃，您可以先去DIY彩铃哦！");
		}
	}

	private void getDatas() {
		hiddenEmptyTip();
		showProgress("数据加载中，请稍等...");
		mdm.getMyDiysFromServer(this);
	}

	@Override
	public void finish() {
		// Releases the player only when its last item is one of this screen's rows, so playback
		// started elsewhere keeps going.
		ListData data = PlayerManager.getInstance().getLastData();
		if (data != null && listAdapter != null && listAdapter.getData() != null
				&& listAdapter.getData().contains(data)) {
			PlayerManager.getInstance().release();
		}
		super.finish();
	}

	@Override
	public void onMyDiyGetSuccess(List<DiyProduct> list) {
		hiddenProgress();
		if (list != null && list.size() > 0) {
			int count = list.size();
			for (int i = 0; i < count; i++) {
				DiyProduct dp = list.get(i);
				// A single blank entry goes ahead of the first product; an empty or null result
				// shows the empty tip instead.
				if (i == 0) {
					datas.add(new ItemBlankData());
				}
				datas.add(new DiyProductItemData(dp));
			}
			listAdapter.setData(datas);
		} else {
			showEmptyTip();
		}
	}

	@Override
	public void onMyDiyGetError(String code, String msg) {
		hiddenProgress();
		showEmptyTip();
		ToastUtil.showToast(msg == null ? "请求错误！" : msg);
	}

	@Override
	public void onMyDiyDelSuccess(DiyProduct diy) {
		DiyProductItemData f = null;
		for (ListData da : datas) {
			if (!(da instanceof DiyProductItemData)) {
				continue;
			}
			DiyProductItemData item = (DiyProductItemData) da;
			// Matches by diyId; if no row matches, f stays null and the remove call changes
			// nothing.
			if (item.diyProduct.diyId.equals(diy.diyId)) {
				f = item;
				break;
			}
		}
		datas.remove(f);
		listAdapter.setData(datas);
	}

	@Override
	public void onMyDiyDelError(String code, String msg) {

	}

	@Override
	protected void onDestroy() {
		// The manager is a process-wide singleton, so the listener must be removed here or it
		// would keep calling this destroyed activity.
		if (mdm != null) {
			mdm.removeOnMyDiyDelListener(this);
		}
		super.onDestroy();
	}
}
