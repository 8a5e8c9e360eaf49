/*
 * Builds a list tab whose rows come either from the local listen history or from a catalog request
 * to the server, and hands those rows to the list adapter. initialize sets up the ListView and
 * picks the source by the tab catalog's name. updateUI repeats that choice on later refreshes, and
 * starts a network load only when the list is empty and no request is running. The network
 * callback walks the returned resources and maps each resource type to one or more row types,
 * expanding child lists for several catalog kinds. A special catalog adds a title row whose dialog
 * callback clears the list and requests another catalog, while isBlank reports whether any rows
 * exist.
 */
package com.fenberen.ishang.discovery.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.Ugc;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.database.DBTableListenHistory;
import com.fenberen.ishang.discovery.SlideDialog;
import com.fenberen.ishang.discovery.itemdata.ItemBandlerData;
import com.fenberen.ishang.discovery.itemdata.ItemBlankData;
import com.fenberen.ishang.discovery.itemdata.ItemCommentForYouChildData;
import com.fenberen.ishang.discovery.itemdata.ItemCommentForYouData;
import com.fenberen.ishang.discovery.itemdata.ItemContentData;
import com.fenberen.ishang.discovery.itemdata.ItemHotData;
import com.fenberen.ishang.discovery.itemdata.ItemNewSongData;
import com.fenberen.ishang.discovery.itemdata.ItemRankData;
import com.fenberen.ishang.discovery.itemdata.ItemRecommendData;
import com.fenberen.ishang.discovery.itemdata.ItemReplyAdData;
import com.fenberen.ishang.discovery.itemdata.ItemReplyUserData;
import com.fenberen.ishang.discovery.itemdata.ItemRingEntryData;
import com.fenberen.ishang.discovery.itemdata.ItemSortData;
import com.fenberen.ishang.discovery.itemdata.ItemSortThreeData;
import com.fenberen.ishang.discovery.itemdata.ItemSpecialTitle;
import com.fenberen.ishang.discovery.itemdata.ItemTitleData;
import com.fenberen.ishang.discovery.itemdata.ItemTodayUpdateData;
import com.fenberen.ishang.discovery.itemdata.ItemWildData;
import com.fenberen.ishang.discovery.itemview.ItemBlank;
import com.fenberen.ishang.home.itemdata.ItemHomeBannerData;
import com.fenberen.ishang.home.itemdata.ItemNewTitleData;
import com.fenberen.ishang.home.itemdata.ItemUgcContentData;
import com.fenberen.ishang.sort.SortItemData;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用ListView类型的Tab显示View
 */
@Deprecated
public class DiscoveryView extends DiscoveryBaseView {
	/**
	 * The single row list the adapter displays; it is passed to the adapter at construction and
	 * again through setData, so every load path clears or appends to this same instance rather
	 * than replacing it.
	 */
	private List<ListData> datas = new ArrayList<ListData>();
	private ListAdapter listAdapter;
	/**
	 * Set before a catalog request and cleared in both network callbacks, so updateUI does not
	 * start a second load while an empty list is still waiting for its first response.
	 */
	private boolean isLoadingData = false;

	private ListView listView;

	public DiscoveryView(final Context context) {
		super(context);
	}

	@Override
	protected void initialize() {
		// Transparent background, selector and cache hint, no divider, no fading edge and no
		// overscroll glow, so the row views alone decide how the list looks.
		listView = new ListView(context);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		listView.setBackgroundResource(android.R.color.transparent);
		listView.setSelector(android.R.color.transparent);
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The 60-unit blank footer is added before setAdapter, the order older Android versions
		// require for footer views.
		listView.addFooterView(new ItemBlank(context,60));
		setContentView(listView);
		listAdapter = new ListAdapter(context, datas, listView);
		listView.setAdapter(listAdapter);
		// The "最近" tab reads local listen history instead of the network; the comparison calls
		// equals on resName, so the tab catalog's name must not be null.
		if (topCatalog.resName.equals("最近")) {
			getDataFormDB();
		} else {
			getData(topCatalog, false);
		}
	}

	/**
	 * Asks the listen-history table for its last entries with a limit of 20 and replaces the whole
	 * list with one content row per ring, none of them carrying a flag. An empty result clears the
	 * list and shows the empty tip instead.
	 */
	private void getDataFormDB() {
		List<Ring> rings = DBTableListenHistory.instance().getLastDatas(20);
		if (rings.size() > 0) {
			hiddenEmptyTip();
			synchronized (datas) {
				datas.clear();
				for (Ring ring : rings) {
					datas.add(new ItemContentData(ring));
				}
			}
			listAdapter.notifyDataSetChanged();
		}else {
			synchronized (datas) {
				datas.clear();
			}
			listAdapter.notifyDataSetChanged();
			showEmptyTip();
		}
	}
	
	@Override
	protected void updateUI() {
		// The history tab re-reads the database on every refresh, so rings played since the last
		// visit show up; other tabs only redraw existing rows once data is present.
		if (topCatalog.resName.equals("最近")) {
			getDataFormDB();
		}else if (datas.size() == 0 && !isLoadingData) {
			getData(topCatalog, false);	
		} else {
			listView.invalidateViews();
		}
	}

	/**
	 * Appends rows for the catalog's resources to the existing list without clearing it first, so
	 * callers that want a fresh list must clear it themselves, as the special-title callback does.
	 * isRoot only changes the flag format and adds a leading blank row.
	 */
	private void getData(final Catalog rootCatalog, final boolean isRoot) {
		hiddenEmptyTip();
		isLoadingData = true;
		showProgress();
		CmdGetCatalog cmd = new CmdGetCatalog();
		// The server identifies the catalog by the pair of resource id and resource type.
		cmd.request.resId = rootCatalog.resId;
		cmd.request.resType = rootCatalog.resType;
		NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
			@Override
			protected void networkEnd(Object cmdObj) {
				hiddenProgress();
				CmdGetCatalog cmdResult = (CmdGetCatalog) cmdObj;
				List<ResBase> list = cmdResult.response.resList;
				if (list != null && list.size() > 0) {
					hiddenEmptyTip();
					int count = list.size();
					synchronized (datas) {
						// The loop index feeds the flag strings; for example, in non-root mode the
						// ring at i=2 with resId 7, in catalog "A" under tab "B", gets "3_7_A_B".
						for (int i = 0; i < count; i++) {
							ResBase res = list.get(i);
							// 按资源类型生成对应的列表项
							switch (res.resType) {
							case ResBase.RES_TYPE_RING_VOICE: {
								// In root mode the first ring gets a blank spacer row above it,
								// and its flag becomes the tab name plus the 1-based position,
								// such as "B_1".
								if (i == 0 && isRoot) {
									datas.add(new ItemBlankData());
								}
								ItemContentData data = new ItemContentData();
								if (isRoot) {
									data.flag_um = topCatalog.resName + "_" + (i + 1);
								}else {
									data.flag_um = (i+1) + "_" +res.resId + "_" +  rootCatalog.resName + "_" + topCatalog.resName;
								}
								data.ring = (Ring) res;
								datas.add(data);
								
								break;
							}
							case ResBase.RES_TYPE_CATALOG_COLUMN: // 精彩评论（其中的catalog）
								datas.add(new ItemCommentForYouChildData((Catalog) res));
								break;
							case ResBase.RES_TYPE_UGC:
								datas.add(new ItemUgcContentData((Ugc) res));
								break;
							case ResBase.RES_TYPE_CATALOG_TOP_MSG:
								datas.add(new ItemBandlerData((Catalog) res));
								break;
							// Emits a title row plus one content row per child, and nothing at all
							// when the catalog has no children. Every child is cast to Ring, so a
							// child of any other type throws here.
							case ResBase.RES_TYPE_CATALOG_CONTENT_RING: {
								Catalog catalog = (Catalog) res;
								if (catalog.childrens != null && catalog.childrens.size() > 0) {
									ListData data = new ItemTitleData(catalog);
									// The title flag uses the 0-based index i, while the child
									// flags below count j from 1.
									data.flag_um = i + "_" + catalog.resName ;
									datas.add(data);

									for (int j = 0; j < catalog.childrens.size(); j++) {
										ResBase child = catalog.childrens.get(j);
										ItemContentData childData = new ItemContentData((Ring) child);
										childData.flag_um = (j+1) + "_" + res.resId + "_" + catalog.resName + "_" +  topCatalog.resName ;
										datas.add(childData);
									}
								}
								break;
							}
							case ResBase.RES_TYPE_CATALOG_NEWSONG_LISTEN: {
								ListData dataNew = new ItemNewSongData((Catalog) res);
								dataNew.flag_um = i + "_" + res.resName;
								datas.add(dataNew);
								break;
							}
							case ResBase.RES_TYPE_CATALOG_RECOMMEND: {
								ListData dataRecommend = new ItemRecommendData((Catalog) res);
								dataRecommend.flag_um = i + "_" + res.resName;
								datas.add(dataRecommend);
								break;
							}
							// This case, the hot-ring case and the sort-ring case all build their
							// flag as tab name, catalog name and index, for example "B_Hot_4".
							case ResBase.RES_TYPE_CATALOG_WILD_RING: {
								Catalog catalog = (Catalog) res;
								ListData dataWild = new ItemWildData(catalog);
								dataWild.flag_um = topCatalog.resName + "_" + catalog.resName + "_" + i ;
								datas.add(dataWild);
								break;
							}
							case ResBase.RES_TYPE_CATALOG_HOT_RING: {
								Catalog catalog = (Catalog) res;
								ListData dataHot = new ItemHotData(catalog);
								dataHot.flag_um = topCatalog.resName + "_" + catalog.resName + "_" + i ;
								datas.add(dataHot);
								break;
							}
							case ResBase.RES_TYPE_CATALOG_SPECIAL:
								// May start a further request for the special catalog's first
								// child; that request appends its own rows to this same list when
								// it ends.
								DiscoveryView.this.addSpecialCatalog((Catalog) res);
								break;
							case ResBase.RES_TYPE_CATALOG_SORT_RING: {
								Catalog catalog = (Catalog) res;
								ListData dataSort = new SortItemData(catalog);
								dataSort.flag_um = topCatalog.resName + "_" + catalog.resName + "_" + i ;
								datas.add(dataSort);
								break;
							}
							// Laid out like the content-ring case, but a blank row closes the
							// group, and the group is skipped when there are no children.
							case ResBase.RES_TYPE_CATALOG_RANK: {
								// 排行
								Catalog catalog = (Catalog) res;
								if (catalog.childrens != null && catalog.childrens.size() > 0) {
									ListData title = new ItemRankData(catalog);
									title.flag_um = i + "_" + catalog.resName ;
									datas.add(title);
									for (int j = 0; j < catalog.childrens.size(); j++) {
										ResBase child = catalog.childrens.get(j);
										ItemContentData data = new ItemContentData((Ring) child);
										data.flag_um = (j+1) + "_" + res.resId + "_" + catalog.resName + "_" +  topCatalog.resName ;
										datas.add(data);
									}
									datas.add(new ItemBlankData());
								}
								break;
							}
							case ResBase.RES_TYPE_CATALOG_RHMSWK: // 分类 => 三个图标一行的分类
								datas.add(new ItemSortThreeData((Catalog) res));
								break;

							case ResBase.RES_TYPE_CATALOG_TODAYUPDATE: { // 今日更新
								Catalog catalog = (Catalog) res;
								datas.add(new ItemTodayUpdateData(catalog));
								// The header row comes first, then addChildren turns each ring,
								// catalog or Ugc child into its own row.
								addChildren(catalog);
								break;
							}
							case ResBase.RES_TYPE_CATALOG_COMMENTFORYOU: {
								Catalog catalog = (Catalog) res;
								datas.add(new ItemCommentForYouData(catalog));
								addChildren(catalog);
								break;
							}
							case ResBase.RES_TYPE_CATALOG_REPALY_USERQUAN:
								datas.add(new ItemReplyUserData((Catalog) res));
								break;

							case ResBase.RES_TYPE_CATALOG_REPLYTOP: // adv广告
								datas.add(new ItemReplyAdData((Catalog) res));
								break;

							case ResBase.RES_TYPE_CATALOG_HOME_BANNER: // 轮播banner
								datas.add(new ItemHomeBannerData((Catalog) res));
								break;

							case ResBase.RES_TYPE_CATALOG_HOME_JING_XUAN: { // 精选
								Catalog catalog = (Catalog) res;
								datas.add(new ItemNewTitleData(catalog,true));
								// The title row is added even when the section has no children;
								// children are expanded only when both childrenCount and the child
								// list say there are some.
								if (catalog.childrenCount > 0 && catalog.childrens != null) {
									addChildren(catalog);
								}
								break;
							}

							case ResBase.RES_TYPE_CATALOG_RING_ENTRY: // 入口
								datas.add(new ItemRingEntryData((Catalog) res));
								break;

							case ResBase.RES_TYPE_CATALOG_SORT: // 分类 => 两个图标一行的分类
								datas.add(new ItemSortData((Catalog) res));
								break;

							// Unknown resource types are dropped without a row.
							default:
								break;
							}
						}
					}
					if (listAdapter != null && datas != null) {
						listAdapter.setData(datas);
					}
				} else {
					// An empty response shows the empty tip only when nothing was loaded before,
					// so a request that appends no rows keeps earlier rows visible.
					if (datas.size() == 0) {
						showEmptyTip();
					}else {
						hiddenEmptyTip();
					}
				}
				// Cleared only after the rows are in place, so updateUI cannot start a duplicate
				// load halfway through.
				isLoadingData = false;
			}

			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				// On error the empty tip is shown even when rows already exist, and the toast
				// falls back to a fixed message when the server sends no text.
				hiddenProgress();
				showEmptyTip();
				ToastUtil.showToast(resInfo == null?"请求错误！":resInfo);
				isLoadingData = false;
			}
			
		});
	}

	/**
	 * Runs inside the synchronized block of networkEnd. Ring children get a 1-based flag built
	 * from the child's own resId, so the first ring child of "A" under tab "B" with resId 9 gets
	 * "1_9_A_B". Catalog children get position and parent name, Ugc children get no flag, and any
	 * other type is skipped.
	 */
	private void addChildren(Catalog catalog) {
		if (catalog.childrens != null) {
			for (int j = 0; j < catalog.childrens.size(); j++) {
				ResBase child = catalog.childrens.get(j);
				if (child instanceof Ring) {
					ItemContentData childData = new ItemContentData((Ring) child);
					childData.flag_um = j+1 + "_" + child.resId + "_" + catalog.resName + "_" + topCatalog.resName;
					datas.add(childData);
				} else if (child instanceof Catalog) {
					ItemCommentForYouChildData data = new ItemCommentForYouChildData((Catalog) child);
					data.flag_um = j+1 + "_" + catalog.resName ;
					datas.add(data);
				}else if (child instanceof Ugc) {
					datas.add(new ItemUgcContentData((Ugc) child));
				}
			}
		}
	}

	/** 添加特殊栏目的标题和内容 */
	protected void addSpecialCatalog(Catalog catalog) {
		// The title row stays first in the list. Picking the catalog whose name matches the stored
		// title config does nothing. Any other pick renames the title, shrinks the list to that
		// single row and loads the chosen catalog, whose rows are appended after the title when
		// its response arrives.
		final ItemSpecialTitle data = new ItemSpecialTitle(catalog);
		data.onclic = new SlideDialog.OnClick() {
			
			@Override
			public void onCallBack(Catalog catalog) {
				if (catalog.resName.equals(SPUtil.getStringConfig(ItemSpecialTitle.KEY_TITLE, ""))) {
					//点击相同的不切换数据
					return;
				}else {
					data.name = catalog.resName;
					datas.clear();
					datas.add(data);
					data.flag_um = catalog.resName ;
					getData(catalog, false);
					listAdapter.notifyDataSetChanged();
				}
				
			} 
		};
		datas.add(data);
		// The first display loads the first child, which is cast to Catalog.
		if (catalog.childrens != null && catalog.childrens.size() > 0) {
			getData((Catalog) catalog.childrens.get(0), false);
		}
	}

	@Override
	protected boolean isBlank() {
		return datas.size() <= 0;
	}
}
