/*
 * Fills the discovery list from the server: getData sends a CmdGetCatalog for a catalog's resId
 * and resType, and on success turns each returned ResBase, chosen by its resType, into one or more
 * list items appended to datas before passing the list to ListAdapter. The first load uses
 * topCatalog with isRoot true, and updateUI repeats it only while datas is still empty. A
 * special-album entry adds a title item and starts a non-root load of its first child. Choosing
 * another album from that title's SlideDialog cuts the list down to the title and loads the chosen
 * catalog.
 */
package com.fenberen.ishang.discovery.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.BaseFragment;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.SlideDialog;
import com.fenberen.ishang.discovery.itemdata.ItemBandlerData;
import com.fenberen.ishang.discovery.itemdata.ItemBlankData;
import com.fenberen.ishang.discovery.itemdata.ItemContentData;
import com.fenberen.ishang.discovery.itemdata.ItemHotData;
import com.fenberen.ishang.discovery.itemdata.ItemNewSongData;
import com.fenberen.ishang.discovery.itemdata.ItemRankData;
import com.fenberen.ishang.discovery.itemdata.ItemRecommendData;
import com.fenberen.ishang.discovery.itemdata.ItemSortThreeData;
import com.fenberen.ishang.discovery.itemdata.ItemSpecialTitle;
import com.fenberen.ishang.discovery.itemdata.ItemTitleData;
import com.fenberen.ishang.discovery.itemdata.ItemTodayUpdateData;
import com.fenberen.ishang.discovery.itemdata.ItemWildData;
import com.fenberen.ishang.discovery.itemview.ItemBlank;
import com.fenberen.ishang.sort.SortItemData;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends BaseFragment{
	private ListAdapter listAdapter;
	private List<ListData> datas = new ArrayList<ListData>();
	@Override
	protected void initialize() {
		ListView listView = new ListView(getActivity());
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setBackgroundResource(android.R.color.transparent);
		listView.setSelector(android.R.color.transparent);
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The blank footer keeps the last rows from ending flush with the bottom of the list.
		listView.addFooterView(new ItemBlank(getActivity(), 60));
		setContentView(listView);
		listAdapter = new ListAdapter(getActivity(), datas, listView);
		listView.setAdapter(listAdapter);
		// topCatalog is inherited from BaseFragment, and isRoot true selects the root formats for
		// ring rows below.
		getData(topCatalog, true);
	}
	@Override
	protected void updateUI() {
		if(datas.size() == 0){
			getData(topCatalog, true);
		}
	}
	
	/**
	 * Results are appended to datas and never replace it, so a caller that wants a fresh list has
	 * to clear datas first, as the album callback does.
	 */
	private void getData(final Catalog rootCatalog, final boolean isRoot){
		showProgress();
		CmdGetCatalog cmd = new CmdGetCatalog();
		cmd.request.resId = rootCatalog.resId;
		cmd.request.resType = rootCatalog.resType;
		NetworkManager.getInstance().connector(getActivity(), cmd, new QuietHandler(getActivity()) {
			@Override
			protected void networkEnd(Object cmdObj) {
				hiddenProgress();
				CmdGetCatalog cmdG = (CmdGetCatalog) cmdObj;
				List<ResBase> list = cmdG.response.resList;
				// A null or empty result leaves datas unchanged and only shows the empty tip.
				if(list != null && list.size() > 0){
					int count = list.size();
					ListData data;
					Ring ring;
					ResBase rb;
					Catalog catalog;
					// Holds the monitor of datas while one whole response is appended.
					synchronized (datas) {
						for(int i = 0 ;i < count; i++){
							rb = list.get(i);
							switch (rb.resType) {
							case ResBase.RES_TYPE_CATALOG_TOP_MSG:// banner
								datas.add(new ItemBandlerData((Catalog) rb));
								break;
							case ResBase.RES_TYPE_CATALOG_CONTENT_RING:// 标题+铃音列表
									catalog = (Catalog) rb;
								if(catalog.childrens != null && catalog.childrens.size() > 0){
									data = new ItemTitleData(catalog);
									// Tracking keys put the position first; for example i = 3 in a
									// catalog named X gives 3_X.
									data.flag_um = i + "_" + catalog.resName;
									datas.add(data);
									int size = catalog.childrens.size();
									for(int j = 0; j < size; j ++){
										rb  = catalog.childrens.get(j);
										data = new ItemContentData((Ring) rb);
										// With j = 0, resId 55, catalog X and topCatalog T, the
										// key is 1_55_X_T.
										data.flag_um = (j + 1) + "_" + rb.resId + "_" + catalog.resName+"_"+topCatalog.resName;
										datas.add(data);
									}
								}
								break;
							case ResBase.RES_TYPE_CATALOG_NEWSONG_LISTEN: // 新歌
								data = new ItemNewSongData((Catalog) rb);
								data.flag_um = i + "_" + rb.resName;
								datas.add(data);
								break;
							case ResBase.RES_TYPE_CATALOG_RECOMMEND:// 推荐
								data = new ItemRecommendData((Catalog) rb);
								data.flag_um = i + "_" + rb.resName;
								datas.add(data);
								break;
							case ResBase.RES_TYPE_CATALOG_WILD_RING: // 野生新歌
								data = new ItemWildData((Catalog) rb);
								data.flag_um = topCatalog.resName + "_" + rb.resName + "_" + i;
								datas.add(data);
								break;
							case ResBase.RES_TYPE_CATALOG_HOT_RING: // 热门
								data = new ItemHotData((Catalog) rb);
								data.flag_um = topCatalog.resName + "_" + rb.resName + "_" + i;
								datas.add(data);
								break;
							case ResBase.RES_TYPE_CATALOG_SPECIAL: // 特色专辑
								// Adds its own items and may start another request, whose rows are
								// appended when that request's networkEnd runs.
								addSpecialCatalog((Catalog) rb);
								break;
							case ResBase.RES_TYPE_CATALOG_SORT_RING: // 分类浏览
								data = new SortItemData((Catalog) rb);
								data.flag_um = topCatalog.resName + "_" + rb.resName + "_" + i;
								datas.add(data);
								break;
							case ResBase.RES_TYPE_CATALOG_RANK: // 排行榜
								catalog = (Catalog) rb;
								if(catalog.childrens != null && catalog.childrens.size() > 0){
									data = new ItemRankData(catalog);
									data.flag_um = i + "_" + catalog.resName;
									datas.add(data);
									int size = catalog.childrens.size();
									for(int j = 0; j < size; j ++){
										rb  = catalog.childrens.get(j);
										data = new ItemContentData((Ring) rb);
										data.flag_um = (j + 1)+ "_" + rb.resId + "_" + catalog.resName +"_"+topCatalog.resName;
										datas.add(data);
									}
								}
								break;
							case ResBase.RES_TYPE_CATALOG_RHMSWK:
								datas.add(new ItemSortThreeData((Catalog) rb));
								break;
							case ResBase.RES_TYPE_RING_VOICE: // 铃音
								// Only on a root load, and only when a ring is the first entry, is
								// a blank item placed ahead of it.
								if(i == 0 && isRoot){
									datas.add(new ItemBlankData());
								}
								data = new ItemContentData();
								// Root rings use topCatalog's name and the 1-based position, for
								// example T_1; non-root rings add the resId and the requested
								// catalog's name, as in 1_55_X_T.
								if(isRoot){
									((ItemContentData) data).flag_um = topCatalog.resName + "_" + (i+1);
								}else {
									((ItemContentData) data).flag_um = (i+1)+ "_" + rb.resId + "_" + rootCatalog.resName +"_"+topCatalog.resName;
								}
								ring = (Ring) rb;
								((ItemContentData) data).ring = ring;
								datas.add(data);
								break;
							case ResBase.RES_TYPE_CATALOG_TODAYUPDATE: // 今日更新
								catalog = (Catalog) rb;
								datas.add(new ItemTodayUpdateData(catalog));
								for (ResBase res : catalog.childrens) {
									data = new ItemContentData((Ring) res);
									// Uses i + 1, the position of the today-update entry, for
									// every child, not the child's own index.
									data.flag_um = (i+1)+ "_" + res.resId + "_" + catalog.resName +"_"+topCatalog.resName;
									datas.add(data);
								}
								break;
							default:
								break;
							}
						}
					}
					// Passes the same datas list back to the adapter, which then calls
					// notifyDataSetChanged.
					listAdapter.setData(datas);
				}else {
					showEmptyTip();
				}
			}
			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				hiddenProgress();
				showEmptyTip();
				// Falls back to a fixed message when the server sends no resInfo.
				ToastUtil.showToast(resInfo == null ? "请求错误！" : resInfo);
			}
		});
		
		
	}
	/**
	 * Adds the title item in response order and then loads the first child, if any, as a non-root
	 * catalog.
	 */
	protected void addSpecialCatalog(Catalog catalog) {
		final ItemSpecialTitle data = new ItemSpecialTitle(catalog);
		data.onclic = new SlideDialog.OnClick() {
			
			@Override
			public void onCallBack(Catalog catalog) {
				String title = SPUtil.getStringConfig(ItemSpecialTitle.KEY_TITLE, "");
				// Picking the album already stored under ItemSpecialTitle.KEY_TITLE does nothing,
				// so the list is not reloaded.
				if(!catalog.resName.equals(title)){
					data.name = catalog.resName;
					// Clearing and keeping only the title item makes the coming non-root load fill
					// the list from empty.
					datas.clear();
					datas.add(data);
					data.flag_um = catalog.resName;
					getData(catalog, false);
					// Redraws right away so only the title shows until the new request returns.
					listAdapter.notifyDataSetChanged();
				}
			}
		};
		datas.add(data);
		if(catalog.childrens != null && catalog.childrens.size() > 0){
			getData((Catalog) catalog.childrens.get(0), false);
		}
	}

}
