/*
 * Paged list of ringtone products fetched with CmdCrDiyGetNewestRing at 20 rows a page. The title
 * set by setTitleName picks the ring type: the picture title requests type 0, and any other title
 * requests type 1. initialize builds the list and loads page 1 through getNewestDatas; pull-down
 * reloads page 1 and pull-up appends the next page through getNextDatas. Both requests store the
 * response's page and total in currPage and totalPage and rebuild the shared datas list handed to
 * the adapter. The DIY-titled fragment also listens on EventBus and reloads page 1 when a
 * DiyDaShangEvent arrives.
 */
package com.fenberen.ishang.quan;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.DiyProduct;
import com.telmerex.net.imusic.newcmd.CmdCrDiyGetNewestRing;
import com.fenberen.ishang.BaseFragment;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.event.DiyDaShangEvent;
import com.fenberen.ishang.pulldown.PullToRefreshLayout;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class QuanFragment extends BaseFragment {
	public static final int REFRESH_COMPLETE = 1;
	public ListAdapter adapter;
	public SwipeRefreshLayout refreshLayout;
	public ListView listView;
	public RelativeLayout layout;
	public List<ListData> datas = new ArrayList<ListData>();
	/**
	 * Page number from the last successful response; it stays 0 until one arrives.
	 */
	int currPage;//当前页
    int totalPage;//总页数
    /**
     * setTitleName must be called before initialize, because the title picks each request's ring
     * type and decides whether EventBus registration happens.
     */
    private String titleName = "贴图铃音";

	@Override
	protected void initialize() {
		setContentView(R.layout.list_pulldown_lay);
		PullToRefreshLayout ptrl = ((PullToRefreshLayout)findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        		getNextDatas(true, pullToRefreshLayout);
            }
            
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            	getNextDatas(false, pullToRefreshLayout);
            }
        });
		listView = (ListView) findViewById(R.id.content_view);
		layout = (RelativeLayout) findViewById(R.id.list_pulldown_layout);
		adapter = new ListAdapter(getActivity());
		listView.setAdapter(adapter);
		// The first load shows the progress view and hides the list layout until the response or
		// error arrives.
		getNewestDatas(true);
		// Only the DIY-titled fragment registers, so only it receives DiyDaShangEvent in onEvent.
		if("DIY铃声".equals(title())){
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public String title() {
		return titleName;
	}
	
	public void setTitleName(String string){
		this.titleName = string;
	}

	public void getNextDatas(final boolean isPullDown, final PullToRefreshLayout pullToRefreshLayout){
		// Load-more stops without a request once the last page is reached; for example, currPage 3
		// with totalPage 3 ends at once. A currPage of 0 means no page has loaded yet, so the
		// request still goes out.
		if(!isPullDown && currPage != 0 && currPage >= totalPage){//没下拉且到最后一页
			pullToRefreshLayout.loadmoreFinish(0);
			return;
		}
		final CmdCrDiyGetNewestRing cmd = new CmdCrDiyGetNewestRing();
		cmd.request.maxRows = 20;
		if (isPullDown) {
			cmd.request.pageNum = 1;
		} else {
			// Next page after the last one received; for example, currPage 2 asks for page 3.
			cmd.request.pageNum = currPage + 1;
		}
        if("贴图铃声".equals(title())){
        	/*贴图铃音*/
        	cmd.request.ringType = 0;
        }else{
        	/*diy铃音*/
        	cmd.request.ringType = 1;
        }
        // Captured so the callback numbers rows from the page actually requested.
        final int pageNum = cmd.request.pageNum;
		NetworkManager.getInstance().connector(getActivity(), cmd,
				new QuietHandler(getActivity()) {
					@Override
					protected void networkEnd(Object rootData) {
						if(rootData != null && rootData instanceof CmdCrDiyGetNewestRing){
							CmdCrDiyGetNewestRing ccdgn = (CmdCrDiyGetNewestRing) rootData;
							// The page counters update even when the list comes back empty.
							currPage = ccdgn.response.pageNum;
							totalPage = ccdgn.response.totalPage;
							// A null or empty list leaves datas and the adapter as they were, even
							// on pull-down.
							if(ccdgn.response.list != null && ccdgn.response.list.size()>0){
								if(isPullDown){
									datas.clear();
								}
								int ii = 1;
								for (DiyProduct diy : ccdgn.response.list) {
									if(cmd.request.ringType == 1){
										/*diy铃音*/
										QuanItemDIYData item = new QuanItemDIYData(diy);
										// The key starts with the overall 1-based position, then
										// name and user name. On page 2 with 20 rows, the first
										// item gets (2-1)*20+1 = 21, so it reads "21_" followed by
										// diyName, "_" and userName.
										item.flag_um = (pageNum-1) *cmd.request.maxRows + ii++ +"_" + diy.diyName+"_"+diy.userName;
										datas.add(item);
									}else if(cmd.request.ringType == 0){
										/*贴图铃音*/
										QuanItemPictureData item = new QuanItemPictureData(diy);
										item.flag_um = (pageNum-1) *cmd.request.maxRows + ii++ +"_" + diy.diyName+"_"+diy.userName;
										datas.add(item);
									}
								}
								adapter.setData(datas);
							}
						}
						// The layout gets 0 after every completed request, even when the root
						// object is not the expected command, so its indicator is released.
						if(isPullDown){
		        			pullToRefreshLayout.refreshFinish(0);
		        		}else{
		        			pullToRefreshLayout.loadmoreFinish(0);
		        		}
					}

					@Override
					protected void networkError(Object rootData,
							String resultCode, String resultInfo) {
						// A null message falls back to a generic load-failure text, and the layout
						// then gets 1.
						ToastUtil.showToast(resultInfo == null ? "数据加载失败！" :resultInfo);
						if(isPullDown){
		        			pullToRefreshLayout.refreshFinish(1);
		        		}else{
		        			pullToRefreshLayout.loadmoreFinish(1);
		        		}
					}

				});
	}

	/**
	 * Reloads page 1 and replaces datas when rows come back. With showProgress, the list layout
	 * stays hidden until the callback; without it, the adapter is notified explicitly after
	 * setData.
	 */
	public void getNewestDatas(final boolean showProgress){
		final CmdCrDiyGetNewestRing cmd = new CmdCrDiyGetNewestRing();
		cmd.request.maxRows = 20;
        cmd.request.pageNum = 1;
        if("贴图铃声".equals(title())){
        	/*贴图铃音*/
        	cmd.request.ringType = 0;
        }else{
        	/*diy铃音*/
        	cmd.request.ringType = 1;
        }
        if(showProgress){
        	showProgress();
	        layout.setVisibility(View.GONE);
        }
        NetworkManager.getInstance().connector(getActivity(), cmd,
				new QuietHandler(getActivity()) {
					@Override
					protected void networkEnd(Object rootData) {
						if(rootData != null && rootData instanceof CmdCrDiyGetNewestRing){
							CmdCrDiyGetNewestRing ccdgn = (CmdCrDiyGetNewestRing) rootData;
							currPage = ccdgn.response.pageNum;
							totalPage = ccdgn.response.totalPage;
							if(ccdgn.response.list != null && ccdgn.response.list.size()>0){
								datas.clear();
								for (int i = 0; i < ccdgn.response.list.size(); i++) {
									DiyProduct diy = ccdgn.response.list.get(i);
									if(cmd.request.ringType == 1){
										/*diy铃音*/
										QuanItemDIYData item = new QuanItemDIYData(diy);
										// Only page 1 is fetched here, so the position is i+1 with
										// no page offset.
										item.flag_um = (i+1) +"_" + diy.diyName+"_"+diy.userName;
										datas.add(item);
									}else if(cmd.request.ringType == 0){
										/*贴图铃音*/
										QuanItemPictureData item = new QuanItemPictureData(diy);
										item.flag_um = (i+1) +"_" + diy.diyName+"_"+diy.userName;
										datas.add(item);
									}
								}
							}
						}
						// Called even when no rows arrived, so the adapter gets the current datas
						// on every response.
						adapter.setData(datas);
						if(showProgress){
							hiddenProgress();
				        	layout.setVisibility(View.VISIBLE);
						}else{
			        		adapter.notifyDataSetChanged();
						}
					}

					@Override
					protected void networkError(Object rootData,
							String resultCode, String resultInfo) {
						if(showProgress){
							hiddenProgress();
				        	layout.setVisibility(View.VISIBLE);
						}
						ToastUtil.showToast(resultInfo == null ? "数据加载失败！" :resultInfo);
					}

				});
	}
	
	/**
	 * EventBus delivers this handler through its onEvent name. The reload is quiet, without the
	 * progress view.
	 */
	public void onEvent(DiyDaShangEvent diyDaShangEvent) {
		if("DIY铃声".equals(title())){
			getNewestDatas(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
}
