/*
 * Discovery page that lists the sort categories. initialize builds the list with an empty header
 * and a 48 blank footer, binds the adapter to datas, and starts the first fetch. getData requests
 * the children of a catalog and appends one SortItemData per result. The isLoading flag blocks
 * overlapping requests, and together with datas' size it decides isBlank. updateUI fetches again
 * only while nothing has been loaded.
 */
package com.fenberen.ishang.sort;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.itemview.ItemBlank;
import com.fenberen.ishang.discovery.view.DiscoveryBaseView;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SortView extends DiscoveryBaseView {
	private ListAdapter listAdapter;
	private ListView listView;
	/**
	 * The adapter shares this list, so appending to it and then calling notifyDataSetChanged
	 * updates the rows.
	 */
	private List<ListData> datas = new ArrayList<ListData>();
	private boolean isLoading = false;

	public SortView(Context context) {
		super(context);
	}

	@Override
	protected void initialize() {
		setContentView(R.layout.sort_layout);
		listView = (ListView) findViewById(R.id.sort_listview);
		listView.addHeaderView(new View(context));
		listView.addFooterView(new ItemBlank(context, 48));
		listAdapter = new ListAdapter(context, datas, listView);
		listView.setAdapter(listAdapter);
		getData();
	}

	@Override
	protected boolean isBlank() {
		// Blank only when no request is running and nothing has loaded, so the page is not treated
		// as blank during a fetch.
		return !isLoading && datas.size() == 0;
	}

	@Override
	public void updateUI() {
		if (datas.size() == 0) {
			getData();
		} else {
			listView.invalidateViews();
		}
	}

	private void getData() {
		if (!isLoading) {
			isLoading = true;
			showProgress();
			CmdGetCatalog cmd = new CmdGetCatalog();
			// A resId of zero or below falls back to the "classifyCatalog" config value, whose
			// default is 90000417.
			if (topCatalog.resId > 0) {
				cmd.request.resId = topCatalog.resId;
			} else {
				cmd.request.resId = NetConfig.getLongConfig("classifyCatalog",
						90000417);
			}
			cmd.request.resType = ResBase.RES_TYPE_CATALOG_SORT_RING;
			NetworkManager.getInstance().connector(getContext(), cmd,
					new QuietHandler(getContext()) {

						@Override
						protected void networkEnd(Object cmdObj) {
							hiddenProgress();
							CmdGetCatalog cmdG = (CmdGetCatalog) cmdObj;
							List<ResBase> list = cmdG.response.resList;
							// A null or empty result shows the empty tip and leaves datas empty,
							// so a later updateUI tries again.
							if (list != null && list.size() > 0) {
								hiddenEmptyTip();
								int count = list.size();
								for (int i = 0; i < count; i++) {
									// Each result is cast to Catalog and appended, not replacing
									// existing entries; the constructor picks its icon.
									SortItemData sortData = new SortItemData(
											(Catalog) list.get(i));
									datas.add(sortData);
								}
								listAdapter.notifyDataSetChanged();
							} else {
								showEmptyTip();
							}
							// The flag is cleared on both outcomes, so a later getData is allowed
							// to send a new request.
							isLoading = false;
						}

						@Override
						protected void networkError(Object cmdObj,
								String resCode, String resInfo) {
							hiddenProgress();
							showEmptyTip();
							// Falls back to a generic error message when the server gives no
							// resInfo.
							ToastUtil.showToast(resInfo == null ? "请求错误！"
									: resInfo);
							isLoading = false;
						}
					});
		}
	}
}
