/*
 * Lists the signed-in user's DIY works in a pull-to-refresh list backed by the shared datas list
 * and ListAdapter. getNewestDatas loads page 1 at start, and pulls call getNextDatas, which
 * reloads page 1 or appends the next page. Page-1 replies also trigger getUGCRings, which prepends
 * the user's cut rings that are not yet listed. The right button's label doubles as the edit-mode
 * flag, and item actions arrive as EventBus events that open an edit dialog or a delete
 * confirmation. Registration with EventBus happens in onCreate and is undone in onDestroy.
 */
package com.fenberen.ishang.quan;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.telmerex.imusic.controller.diy.LocalOnlineChosiceActivity;
import com.telmerex.imusic.controller.diy.LyricShowActivity;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyDelNew;
import com.telmerex.net.imusic.CmdCrDiyGetMydiysNew;
import com.telmerex.net.imusic.element.DiyProduct;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdUgcMyCutList;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.arcmenu.ArcMenu;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.discovery.itemview.ItemBlank;
import com.fenberen.ishang.event.DiyProductDelEvent;
import com.fenberen.ishang.event.DiyProductEditEvent;
import com.fenberen.ishang.pulldown.PullToRefreshLayout;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.ToastUtil;
import com.welnodor.activity.cat.MakePostCardActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MymadeActivity extends BaseActivity {
	public SwipeRefreshLayout refreshLayout;
	public Button rightBtn;
	public ListView listView;
	public ListAdapter adapter;
	public List<ListData> datas = new ArrayList<ListData>();
	private View mArcMenuBg;
	private String userId;
	/**
	 * Set once a load by user id has come back empty and a retry with the mobile number has
	 * started, so that retry happens at most once.
	 */
	private boolean hasTryUseMobile = false;
	private View btnDiy;

	@Override
	protected void onCreate(Bundle onsaveInstan) {
		super.onCreate(onsaveInstan);
		setContentView(R.layout.mymade_lay);
		btnDiy = findViewById(R.id.btn_diy);
		PullToRefreshLayout refreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// While the button reads 取消 (edit mode), a pull ends at once, so the rows and
				// their editing flags stay as they are.
				if (!"取消".equals(rightBtn.getText().toString())) {
					getNextDatas(true, pullToRefreshLayout);
				} else {
					pullToRefreshLayout.refreshFinish(0);
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (!"取消".equals(rightBtn.getText().toString())) {
					getNextDatas(false, pullToRefreshLayout);
				} else {
					pullToRefreshLayout.loadmoreFinish(0);
				}
			}
		});
		setTitle(R.string.mine_diys);
		rightBtn = getBtnRight();
		rightBtn.setBackgroundResource(R.drawable.navi_btn_bg);
		rightBtn.setText("编辑");
		rightBtn.setTextColor(Color.parseColor("#ffffff"));
		listView = (ListView) findViewById(R.id.content_view);
		// The blank header takes ListView position 0, so ListView positions run one ahead of
		// indices in datas.
		listView.addHeaderView(new ItemBlank(this, 65));
		adapter = new ListAdapter(this);
		listView.setAdapter(adapter);
		EventBus.getDefault().register(this);
		// Kept as a string for the request; getNewestDatas may replace it with the mobile number,
		// and every later page request then uses that value.
		userId = "" + UserInfoManager.getInstance().getUserInfo().userId;
		getNewestDatas();
		btnDiy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MymadeActivity.this, LocalOnlineChosiceActivity.class));
				AppUtils.onUMengEvent(MymadeActivity.this, "我制作的", "进入小剪刀");
			}
		});
	}

	/**
	 * Each menu item is matched by its view tag and opens its screen 500 ms after the tap; closing
	 * the menu clears the dimmed background 200 ms later through arcMenuBgChangeRunnable.
	 */
	private void initArcMenu() {
		mArcMenuBg = findViewById(R.id.arcmenu_bg);
		final ArcMenu arcMenu = (ArcMenu) findViewById(R.id.mymade_new);
		arcMenu.setButtonId(R.id.mymade_more_btn);
		arcMenu.setOnMenuItemClickListener(new ArcMenu.OnMenuItemClickListener() {
			@Override
			public void onClick(final View view, int pos) {
				if ("Diy".equals(view.getTag())) {
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(MymadeActivity.this, LocalOnlineChosiceActivity.class));
							AppUtils.onUMengEvent(MymadeActivity.this, "我制作的", "进入小剪刀");
						}
					}, 500);
				} else if ("LrcShow".equals(view.getTag())) {
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							AppUtils.onUMengEvent(MymadeActivity.this, "我制作的", "进入歌词秀");
							startActivity(new Intent(MymadeActivity.this, LyricShowActivity.class));
						}
					}, 500);
				} else if ("PPT".equals(view.getTag())) {
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							AppUtils.onUMengEvent(MymadeActivity.this, "玩家圈", "进入贴图制作");
							startActivity(new Intent(MymadeActivity.this, MakePostCardActivity.class));
						}
					}, 500);
				}
			}
		});
		arcMenu.setOnArcMenuStatueChangeListenr(new ArcMenu.OnArcMenuStatueChangeListenr() {
			@Override
			public void onStatueChange(boolean isOpen) {
				if (isOpen) {
					mArcMenuBg.setBackgroundColor(getResources().getColor(R.color.danmu_foreground_color));
				} else {
					arcMenu.postDelayed(arcMenuBgChangeRunnable, 200);
				}
			}
		});
	}

	/**
	 * Both come from the latest list reply; currPage stays 0 until a reply arrives, and
	 * getNextDatas treats 0 as nothing loaded yet.
	 */
	int currPage, totalPage;

	public void getNextDatas(final boolean isPullDown,final PullToRefreshLayout pullToRefreshLayout) {
		// Load-more ends at once on the last page, e.g. currPage 3 with totalPage 3; with currPage
		// 0 it still asks for page 1.
		if (!isPullDown && currPage != 0 && currPage >= totalPage) {
			pullToRefreshLayout.loadmoreFinish(0);
			return;
		}
		CmdCrDiyGetMydiysNew cmd = new CmdCrDiyGetMydiysNew();
		cmd.request.maxRows = 20;
		cmd.request.userId = userId;
		// A pull-down always restarts from page 1, and load-more asks for the page after currPage,
		// 20 rows each.
		if (isPullDown) {
			cmd.request.pageNum = 1;
		} else {
			cmd.request.pageNum = currPage + 1;
		}
		NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
			@Override
			protected void networkEnd(Object cmdObj) {
				rightBtn.setText("编辑");
				if (cmdObj != null && cmdObj instanceof CmdCrDiyGetMydiysNew) {
					CmdCrDiyGetMydiysNew ccdgn = (CmdCrDiyGetMydiysNew) cmdObj;
					currPage = ccdgn.response.pageNum;
					totalPage = ccdgn.response.totalPage;
					// An empty page leaves the loaded rows in place; the empty tip appears only
					// when nothing has been loaded at all.
					if (ccdgn.response.list != null && ccdgn.response.list.size() > 0) {
						hiddenEmptyTip();
						if (isPullDown) {
							// Only a pull-down replaces the rows; load-more appends to them.
							datas.clear();
						}
						for (DiyProduct diy : ccdgn.response.list) {
							// diyType 1 and 4 become QuanItemUserDIYData rows, 2 and 5 become
							// QuanItemUserPictureData rows, and any other type is dropped.
							if (diy.diyType == 4 || diy.diyType == 1) {
								datas.add(new QuanItemUserDIYData(diy));
							} else if (diy.diyType == 5 || diy.diyType == 2) {
								datas.add(new QuanItemUserPictureData(diy));
							}
						}
						adapter.setData(datas);
						// Clearing the list on page 1 also drops the prepended rings, so the flag
						// is reset and getUGCRings below fetches them again.
						if (currPage == 1) {
							hasGotUgcRings = false;
						}
					} else if (datas.size() == 0) {
						showEmptyTip();
					}
				}
				// This runs for page 1 even when the reply held no list; getUGCRings itself skips
				// the request while hasGotUgcRings is set.
				if (currPage == 1) getUGCRings();
				if(isPullDown) {
					// A reply ends the pull with code 0, and networkError below uses 1.
					pullToRefreshLayout.refreshFinish(0);
				} else {
					pullToRefreshLayout.loadmoreFinish(0);
				}
			}

			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				ToastUtil.showToast(resInfo == null ? "数据加载失败！" : resInfo);
				if(isPullDown) {
					pullToRefreshLayout.refreshFinish(1);
				} else {
					pullToRefreshLayout.loadmoreFinish(1);
				}
			}
		});
	}

	public void getNewestDatas() {
		CmdCrDiyGetMydiysNew cmd = new CmdCrDiyGetMydiysNew();
		cmd.request.userId = userId;
		cmd.request.maxRows = 20;
		cmd.request.pageNum = 1;
		// Unlike getNextDatas, this first load shows a progress message and always replaces the
		// rows when the reply has any.
		showProgress("数据加载中...");
		NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
			@Override
			protected void networkEnd(Object cmdObj) {
				rightBtn.setText("编辑");
				hiddenProgress();
				if (cmdObj != null && cmdObj instanceof CmdCrDiyGetMydiysNew) {
					CmdCrDiyGetMydiysNew ccdgn = (CmdCrDiyGetMydiysNew) cmdObj;
					currPage = ccdgn.response.pageNum;
					totalPage = ccdgn.response.totalPage;
					if (ccdgn.response.list != null && ccdgn.response.list.size() > 0) {
						hiddenEmptyTip();
						datas.clear();
						hasGotUgcRings = false;
						for (DiyProduct diy : ccdgn.response.list) {
							if (diy.diyType == 4 || diy.diyType == 1) {
								datas.add(new QuanItemUserDIYData(diy));
							} else if (diy.diyType == 5 || diy.diyType == 2) {
								datas.add(new QuanItemUserPictureData(diy));
							}
						}
					} else if (datas.size() == 0) {
						showEmptyTip();
					}
				}
				if (currPage == 1) getUGCRings();
				adapter.setData(datas);
				// An empty result for the user id is retried once with the mobile number: userId
				// becomes the mobile, hasTryUseMobile blocks a second retry, and hasGotUgcRings is
				// cleared so the retry's page 1 fetches the rings again.
				if (datas.size() == 0 && !hasTryUseMobile) {
					UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
					if (userInfo != null && !TextUtils.isEmpty(userInfo.mobile)) {
						hasTryUseMobile = true;
						hasGotUgcRings = false;
						userId = userInfo.mobile;
						System.out.println("user sid not fetch diy products try use mobile");
						getNewestDatas();
					}
				}
			}

			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				// On failure the empty tip is shown even when rows are already listed.
				showEmptyTip();
				hiddenProgress();
				ToastUtil.showToast(resInfo == null ? "数据加载失败！" : resInfo);
			}
		});
	}

	@Override
	protected void btnRightClick() {
		if ("编辑".equals(getBtnRight().getText().toString())) {
			doEdit();
		} else {
			doCancel();
		}
	}

	private void doEdit() {
		// Every entry in datas must be a DiyItemData or this cast throws ClassCastException; the
		// other casting loops over datas rely on the same rule.
		for (ListData data : datas) {
			((DiyItemData) data).isEditing = true;
		}
		rightBtn.setText("取消");
		adapter.notifyDataSetChanged();
	}

	public void doCancel() {
		for (ListData data : datas) {
			((DiyItemData) data).isEditing = false;
		}
		rightBtn.setText("编辑");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void showEmptyTip() {
		View emptyTip = findViewById(R.id.mymade_content_empty);
		if (emptyTip != null) {
			emptyTip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hiddenEmptyTip() {
		View emptyTip = findViewById(R.id.mymade_content_empty);
		if (emptyTip != null) {
			emptyTip.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// In edit mode Back only leaves edit mode, as doCancel does, instead of closing the
		// screen.
		if ("取消".equals(rightBtn.getText().toString())) {
			rightBtn.setText("编辑");
			for (ListData data : datas) {
				((DiyItemData) data).isEditing = false;
			}
			adapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * EventBus delivers each event to the onEvent method whose parameter type matches it.
	 */
	public void onEvent(DiyProductEditEvent event) {
		edit(event.diyName, event.diyId);
	}

	public void onEvent(DiyProductDelEvent event) {
		delelte(event.diyId);
	}

	public void edit(String diyName, long diyId) {
		DialogManager.showCrDiyEditDialog(this, getSupportFragmentManager(), diyId, diyName);
	}

	public void delelte(long diyId) {
		// The command is built now but sent only when 删除 is pressed in the confirmation; the 取消
		// button has no listener.
		final CmdCrDiyDelNew cmd = new CmdCrDiyDelNew();
		cmd.request.diyId = diyId + "";
		// The row is looked up when the reply comes, as the list may have changed meanwhile.
		final long id = diyId;
		final DialogManager.IClickListener del = new DialogManager.IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {
				showProgress("正在删除...");
				NetworkManager.getInstance().connector(getBaseContext(), cmd, new QuietHandler(getBaseContext()) {
					@Override
					protected void networkEnd(Object cmdObj) {
						hiddenProgress();
						int idx = -1;
						// The scan does not stop at the first hit, so the last row whose diyId
						// matches is chosen.
						for (int i = 0; i < datas.size(); i++) {
							if (((DiyItemData) datas.get(i)).diyProduct.diyId == id) {
								idx = i;
							}
						}
						if (idx != -1) {
							Log.i("dataPosition=", idx + "");
							DiyItemData data = (DiyItemData) datas.get(idx);
							// remove(Object) goes through DiyItemData.equals, so it drops the
							// first row with the same diyId and diyUrl as the chosen one.
							datas.remove(data);
						}
						// After the reply, edit mode ends and the success toast appears even when
						// no row matched.
						doCancel();
						adapter.notifyDataSetChanged();
						ToastUtil.showToast("删除成功");
					}

					@Override
					protected void networkError(Object cmdObj, String resCode, String resInfo) {
						hiddenProgress();
						ToastUtil.showToast(resInfo == null ? "请求失败！" : resInfo);
					}
				});
				return true;
			}
		};
		DialogManager.showCommonDialog(this, getSupportFragmentManager(),
				"提示", "确认要删除这首DIY作品吗？", "取消", DialogManager.ButtonStyle.White, null, "删除", DialogManager.ButtonStyle.Default, del);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	boolean hasGotUgcRings = false;

	public void getUGCRings() {
		// The flag is set as soon as the request is sent, before any reply, so repeated page-1
		// loads send no second request; networkError clears it so a later page-1 load retries.
		if (!hasGotUgcRings) {
			CmdUgcMyCutList myCutList = new CmdUgcMyCutList();
			// Only one page of up to 50 rings is fetched.
			myCutList.request.pageNum = 0;
			myCutList.request.maxRows = 50;
			NetworkManager.getInstance().connector(getBaseContext(), myCutList, new QuietHandler(getBaseContext()) {
				@Override protected void networkEnd(Object cmdObj) {
					CmdUgcMyCutList cmdUgcMyCutList = (CmdUgcMyCutList) cmdObj;
					if (cmdUgcMyCutList.response.resList.size() > 0) {
						for (Ugc ugc : cmdUgcMyCutList.response.resList) {
							// Each ring not yet listed becomes a type-1 DiyProduct with fixed
							// values (crs and comments 0, playTime 46) inserted at index 0, so the
							// rings land on top in reverse order: resList [A, B] gives datas [B,
							// A, ...].
							if (!isContainUgcRing(ugc)) {
								DiyProduct diyProduct = new DiyProduct();
								diyProduct.diyId = ugc.resId;
								diyProduct.diyType = 1;
								diyProduct.diyName = ugc.songName;
								diyProduct.userName = ugc.userName;
								diyProduct.diyUrl = ugc.url;
								diyProduct.zans = ugc.zans;
								diyProduct.crs = 0;
								diyProduct.comments = 0;
								diyProduct.playTime = 46;
								diyProduct.userImg = ugc.headImage;
								diyProduct.picUrl = ugc.headImage;
								diyProduct.userId = ugc.newMemberId;
								Date date = new Date(ugc.ugcDate);
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								sdf.format(date);
								diyProduct.date = sdf.format(date);
								datas.add(0, new QuanItemUserDIYData(diyProduct));
							}
						}
						adapter.notifyDataSetChanged();
						hiddenEmptyTip();
					}
				}

				@Override protected void networkError(Object cmdObj, String resCode, String resInfo) {
					super.networkError(cmdObj, resCode, resInfo);
					hasGotUgcRings = false;
				}
			});
			hasGotUgcRings = true;
		}
	}

	private boolean isContainUgcRing(Ugc ugc) {
		// Only QuanItemUserDIYData rows are checked, by diyId against the ring's resId; picture
		// rows never match.
		if (datas != null && datas.size() > 0) {
			for (ListData diyData : datas) {
				if (diyData instanceof QuanItemUserDIYData) {
					QuanItemUserDIYData quanItemUserDIYData = (QuanItemUserDIYData) diyData;
					if (quanItemUserDIYData.diyProduct.diyId == ugc.resId) {
						return true;
					}
				}
			}
		}
		return false;
	}
	private Runnable arcMenuBgChangeRunnable = new Runnable() {
		@Override
		public void run() {
			// Clears the dimmed backdrop that onStatueChange set when the menu opened.
			mArcMenuBg.setBackgroundColor(Color.TRANSPARENT);
		}
	};
}
