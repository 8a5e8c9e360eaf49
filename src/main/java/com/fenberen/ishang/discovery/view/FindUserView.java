/*
 * Shows a paged list of members that match a set of filters, fetching ten per request and loading
 * the next page when the list is scrolled to the bottom. Filter values arrive as FilterMemberEvent
 * through EventBus, registered in initialize, are stored in fields and trigger a reload of page 1.
 * isLoading lets only one request run at a time, and reloadPending queues one page-1 reload for
 * when it finishes. A trailing progress row marks that more pages remain, and each response
 * removes it and adds it back only if the server reports further pages.
 */
package com.fenberen.ishang.discovery.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.newcmd.CmdFilterMember;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.itemdata.ItemFindUserData;
import com.fenberen.ishang.discovery.itemdata.ItemProgressData;
import com.fenberen.ishang.discovery.itemview.ItemBlank;
import com.fenberen.ishang.event.FilterMemberEvent;
import com.fenberen.ishang.view.FindUserFilterEnterView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FindUserView extends DiscoveryBaseView {

    private List<ListData> datas = new ArrayList<ListData>();
	public ListView listView;
	private ListAdapter adapter;
	/**
	 * currPage counts pages already requested and totalPage comes from the last response;
	 * scrolling requests a new page only while totalPage is greater than currPage.
	 */
	private int totalPage = 1;
	private int currPage = 0;
	private boolean isLoading = false;
	private boolean reloadPending = false;
	
	private int userType = 0;
	private int loginTime = 0;
	private int startAge = 0;
	private int endAge = -1;
	private int inSameCity = 0; //默认0不选中，1选中
	private int hasVoiceSign = 0;//默认0不选中，1选中
	
	public FindUserView(Context context) {
		super(context);
	}
	
	@Override
	public String title() {
		return "人";
	}
	
	@Override
	protected void initialize() {
		setContentView(R.layout.find_user_view_layout);

		listView = (ListView) findViewById(R.id.content_view);
		// Header and footer are added before setAdapter, and the scroll listener's item counts
		// include both of them along with the data rows.
		listView.addFooterView(new ItemBlank(context,60));// default bottom 60
		listView.addHeaderView(new FindUserFilterEnterView(context));
		adapter = new ListAdapter(getContext(), datas);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isLoading) {
					return ;
				}
				// currPage is raised before the request starts; networkError lowers it again if
				// the request fails. After page 1 of 3, reaching the bottom sets currPage to 2 and
				// requests page 2.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalPage > currPage 
						&& totalItemCount != 0) {
					currPage++;
					getDatas(currPage, false);
				}
			}
		});
		getDatas(1, true);

		EventBus.getDefault().register(this);
	}
	
	@Override
	protected boolean isBlank() {
		// Not blank while a request is still running, even if the list is empty.
		return !isLoading && datas.size() == 0;
	}
	
	@Override
	protected void updateUI() {
		if (datas.size() == 0 && !isLoading) {
			getDatas(1, true);
		} else {
			listView.invalidateViews();
		}
	}

	private void getDatas(final int pagNum, final boolean showProgress) {
		// Only one request runs at a time. A filter event that arrives mid-load stores its
		// filters, and page 1 is reloaded once the running request ends.
		if (isLoading) {
			if (pagNum == 1 && showProgress) {
				reloadPending = true;
			}
			return;
		}
		// A request that shows progress restarts paging from page 1, which is how filter changes
		// discard the old paging state.
		if (showProgress) {
			setVisibility(View.VISIBLE);
			showProgress();
			currPage = 1;
			totalPage = 1;
		}
		hiddenEmptyTip();
		isLoading = true;
		CmdFilterMember searchMember = new CmdFilterMember();
		searchMember.request.userType = userType;
		searchMember.request.loginTime = loginTime;
		searchMember.request.startAge = startAge;
		searchMember.request.endAge = endAge;
		searchMember.request.inSameCity = inSameCity;
		searchMember.request.hasVoiceSign = hasVoiceSign;
		
		// Page size is fixed at ten members.
		searchMember.request.maxRows = 10;
		searchMember.request.pageNum = pagNum;
		NetworkManager.getInstance().connector(getContext(), searchMember, new QuietHandler(
				getContext()) {

			@Override
			protected void networkEnd(Object cmdObj) {
				ListData litData = null;
				// The old rows are cleared only when the response arrives, so they stay on screen
				// while page 1 reloads.
				if (pagNum == 1) {
					datas.clear();
				}
				if (datas.size() > 0) {
					litData = datas.get(datas.size() - 1);
				}
				// The trailing progress row is taken off before new members are appended, so it
				// can be put back at the very end.
				if (litData != null && litData instanceof ItemProgressData) {
					datas.remove(litData);
				}
				CmdFilterMember cmd = (CmdFilterMember) cmdObj;
				if (cmd.response.result != null && cmd.response.result.size() > 0) {
					// 数据
					parseData(cmd.response.result);
					// 当前页码
					currPage = cmd.response.pageNum;
					// 总页数
					totalPage = cmd.response.totalPage;

					// The progress row is added back only while more pages remain; with pageNum 3
					// and totalPage 3 none is added and scrolling stops requesting pages.
					if (totalPage > currPage) {
						if (!(litData instanceof ItemProgressData)) {
							litData = new ItemProgressData("加载中...");
						}
						datas.add(litData);
					}

					adapter.notifyDataSetChanged();
				}
				if (datas.size() == 0) {
					showEmptyTip();
					adapter.notifyDataSetChanged();
				} else {
					hiddenEmptyTip();
					// Flags are rebuilt over the whole list after each page, using 1-based
					// positions in the list, so a member at index 0 named "Lin" gets "1_Lin".
					setDataUmFlag();
				}
				
				if (showProgress) {
					hiddenProgress();
				}
				isLoading = false;
				// The queued reload runs after isLoading is cleared; otherwise getDatas would
				// queue it again and return.
				if (reloadPending) {
					reloadPending = false;
					getDatas(1, true);
				}
			}

			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				super.networkError(cmdObj, resCode, resInfo);
				hiddenProgress();
				// Rolls the page counter back so the next scroll to the bottom retries the same
				// page; a failed page 3 leaves currPage at 2.
				if (pagNum != 1) {
					currPage = pagNum - 1;
				}
				// Only failures of later pages remove the progress row; a failed page 1 leaves the
				// list as it was.
				if (pagNum != 1 && datas.size() > 0) {
					ListData litData = datas.get(datas.size() - 1);
					if (litData != null && litData instanceof ItemProgressData) {
						datas.remove(litData);
						adapter.notifyDataSetChanged();
					}
				}
				if (datas.size() == 0) {
					showEmptyTip();
				}
				isLoading = false;
				if (reloadPending) {
					reloadPending = false;
					getDatas(1, true);
				}
			}

		});
	}
	
	private void setDataUmFlag() {
		if (datas == null || datas.size() <= 0) {
			return;
		}
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i) instanceof ItemFindUserData) {
				datas.get(i).flag_um = (i+1) + "_" + ((ItemFindUserData)datas.get(i)).userInfo.nickName;
			}
		}
	}
	
	private void parseData(List<CmdFilterMember.SearchUser> result){
		for (CmdFilterMember.SearchUser song : result) {
			datas.add(new ItemFindUserData(song));
		}
	}
	
	/**
	 * EventBus calls this method for each posted FilterMemberEvent. The filters are stored before
	 * the reload, so a reload that is queued behind a running request still uses the newest
	 * values.
	 */
	public void onEvent(FilterMemberEvent event){
		
		userType = event.userType;
		loginTime = event.loginTime;
		startAge = event.startAge;
		endAge = event.endAge;
		inSameCity = event.inSameCity;
		hasVoiceSign = event.hasVoiceSign;
		
		getDatas(1, true);
		
	}
	
}
