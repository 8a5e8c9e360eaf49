/*
 * Fetches batches of up to 30 tags with CmdGetUserTag, shows them in a grid and lets the user pick
 * up to five, then sends their ids with CmdUpdateUserTag. The "type" extra (default 2) picks the
 * flow: 2 keeps back navigation and, on success, returns the picked names with result code 1000;
 * any other value blocks back and, on success, opens GuideActivity. Two lists are shared across
 * batches: selected holds the picked UserTag objects that get sent, and myTagsList holds tag
 * names, seeded from the "myTags" extra, that drive the remaining-count hint. The grid adapter
 * updates both lists as cells are drawn and tapped.
 */
package com.fenberen.ishang.userinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.UserTag;
import com.telmerex.net.imusic.newcmd.CmdGetUserTag;
import com.telmerex.net.imusic.newcmd.CmdUpdateUserTag;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.GuideActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TagsSelectActivity extends BaseActivity implements View.OnClickListener {

	private int type;

	private GridView gridView;

	/**
	 * Replaced wholesale by each fetched batch.
	 */
	private List<UserTag> datas = new ArrayList<UserTag>();

	private TagsGridAdapter adapter;

	/**
	 * The picks sent on save; kept across batches.
	 */
	private List<UserTag> selected = new ArrayList<UserTag>();

	/**
	 * Names counted by updateHint; cells whose name is here are drawn as selected.
	 */
	private List<String> myTagsList;

	private TextView hintView;

	private View done;

	private View backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_tagselect);
		type = getIntent().getIntExtra("type", 2);
		init();
		// backBtn is found in init, so init must run before this block.
		if (type != 2) {// 注冊的时候
			setBackVisiable(false);
			backBtn.setVisibility(View.INVISIBLE);
		}
		// Runs after init because updateHint writes to hintView.
		initMyTags(getIntent().getStringExtra("myTags"));
		getDatas();
	}

	private void initStatusBarVisibility() {
		// From API 19 on, top_blank's layout params get the status bar height.
		if (Build.VERSION.SDK_INT >= 19) {
			View view = findViewById(R.id.top_blank);
			RelativeLayout.LayoutParams sLP = (RelativeLayout.LayoutParams) view.getLayoutParams();
			sLP.height = AppUtils.getStatusBarHeight(TagsSelectActivity.this);
		}
	}

	void initMyTags(String tags) {
		myTagsList = new ArrayList<String>();
		if (tags != null) {
			// Example: "a,b," splits into "a" and "b", because split drops trailing empty strings.
			for (String tag : tags.split(",")) {
				myTagsList.add(tag);
			}
		}
		updateHint();
	}

	void updateHint() {
		// Example: with two names in myTagsList the hint shows 3.
		String hintString = "您还可以选择<font color='red'>" + (5 - myTagsList.size()) + "</font>个";
		hintView.setText(Html.fromHtml(hintString));
	}

	private void init() {
		adapter = new TagsGridAdapter(this, datas);
		gridView = (GridView) findViewById(R.id.tags_gridview);
		gridView.setAdapter(adapter);
		backBtn = findViewById(R.id.tag_select_title_back);
		// The right button's click goes to btnRightClick, which fetches a new batch.
		getBtnRight().setText("换一批");
		setTitle("选择标签");
		setTitleHidden();

		findViewById(R.id.tag_select_change_next).setOnClickListener(this);
		backBtn.setOnClickListener(this);
		done = findViewById(R.id.tags_done);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addTags();
			}
		});
		hintView = (TextView) findViewById(R.id.hint_tv);
		initStatusBarVisibility();
	}

	private void addTags() {
		// With nothing picked only a toast is shown and no request is made.
		if (selected.size() <= 0) {
			ToastUtil.showToast("您尚未选择标签");
		} else {
			CmdUpdateUserTag cmd = new CmdUpdateUserTag();
			String tags = new String();
			for (UserTag tag : selected) {
				// Example: tag ids 3 and 7 are sent as "3,7," with a trailing comma.
				tags += tag.tagId + ",";
			}
			cmd.request.tags = tags;
			// The update request always uses type 2, whatever type this screen was opened with.
			cmd.request.type = 2;
			showProgress("数据加载中，请稍等...");
			NetworkManager.getInstance().connector(TagsSelectActivity.this, cmd, new QuietHandler(this) {
				@Override
				protected void networkEnd(Object cmdObj) {
					hiddenProgress();
					if (type == 2) {
						Intent intent = new Intent();
						// Names are joined the same way for the caller under the "tags" extra.
						String tags = new String();
						for (UserTag tag : selected) {
							tags += tag.tagName + ",";
						}
						intent.putExtra("tags", tags);
						setResult(1000, intent);
						finish();
					} else {
						runtoMain();
					}
				}

				@Override
				protected void networkError(Object cmdObj, String resCode, String resInfo) {
					hiddenProgress();
					ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
				}
			});

		}
	}

	private void runtoMain() {
		// Message 0 opens GuideActivity, passes on this intent's data and sets the
		// "hasShowWelcomeAnim" flag, then queues message 1 after 1500 ms, which finishes this
		// activity.
		new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					Intent mainIntent = new Intent(TagsSelectActivity.this, GuideActivity.class);
					mainIntent.setData(getIntent().getData());
					TagsSelectActivity.this.startActivity(mainIntent);
					SPUtil.setConfig("hasShowWelcomeAnim", true);
					sendEmptyMessageDelayed(1, 1500);
				} else {
					TagsSelectActivity.this.finish();
				}
			}
		}.sendEmptyMessage(0);
	}

	@Override
	public void onBackPressed() {
		// Outside type 2 the system back key is ignored.
		if (type == 2) {
			super.onBackPressed();
		}
	}

	private void getDatas() {
		CmdGetUserTag cmd = new CmdGetUserTag();
		// The fetch request carries this screen's type.
		cmd.request.type = this.type;
		cmd.request.maxRows = 30;

		showProgress("数据加载中，请稍等...");
		NetworkManager.getInstance().connector(TagsSelectActivity.this, cmd, new QuietHandler(this) {
			@Override
			protected void networkEnd(Object cmdObj) {
				hiddenProgress();
				// Earlier picks stay in selected; a pick shown again in the new batch is swapped
				// for the new item. getView re-adds preset tags whose names are in myTagsList, but
				// only as their cells are drawn.
				CmdGetUserTag cmd = (CmdGetUserTag) cmdObj;
				datas = cmd.response.tags;
				keepSelected(datas);
				// setData triggers notifyDataSetChanged, so getView runs again and redraws the new
				// batch.
				adapter.setData(datas);
			}

			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				hiddenProgress();
				ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
			}
		});

	}

	/**
	 * For each tag in the new batch, finds the first pick with the same name (two null names count
	 * as equal), marks the new tag selected and puts it in the pick's place. The cell drawn for
	 * that name then holds the same object that selected holds, so tapping it removes that pick.
	 */
	private void keepSelected(List<UserTag> batch) {
		if (batch == null) {
			return;
		}
		for (UserTag tag : batch) {
			for (int i = 0; i < selected.size(); i++) {
				String name = selected.get(i).tagName;
				if (name == null ? tag.tagName == null : name.equals(tag.tagName)) {
					tag.isSelected = true;
					selected.set(i, tag);
					break;
				}
			}
		}
	}

	@Override
	protected void btnRightClick() {
		getDatas();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tag_select_title_back:
			if (type == 2) {
				super.onBackPressed();
			}
			break;
		case R.id.tag_select_change_next:
			getDatas();
			break;
		}
	}

	class TagsGridAdapter extends BaseAdapter {
		/**
		 * Converted once per adapter and used as the top and bottom padding of every cell.
		 */
		private int dp8 = AppUtils.dip2px(8);
		private Context context;
		private List<UserTag> listDatas;

		public TagsGridAdapter(Context context, List<UserTag> datas) {
			this.context = context;
			this.listDatas = datas;
		}

		public void setData(List<UserTag> data) {
			this.listDatas = data;
			this.notifyDataSetChanged();
		}

		public List<UserTag> getData() {
			return listDatas;
		}

		@Override
		public int getCount() {
			return (listDatas == null) ? 0 : listDatas.size();
		}

		@Override
		public UserTag getItem(int position) {
			return (listDatas == null) ? null : listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final UserTag data = getItem(position);
			// Names from the "myTags" extra become picks only when a cell with that name is drawn;
			// names in no fetched batch never reach selected.
			if (myTagsList != null && myTagsList.contains(data.tagName)) {
				data.isSelected = true;
				// getView runs repeatedly for the same item
				if (!selected.contains(data)) {
					selected.add(data);
				}
			}

			// Cells are plain TextViews created in code, and recycled ones are restyled in full
			// below.
			if (convertView == null) {
				convertView = new TextView(context);
			}
			final TextView gItem = (TextView) convertView;
			gItem.setPadding(0, dp8, 0, dp8);
			gItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			gItem.setGravity(Gravity.CENTER);

			gItem.setText(data.tagName);
			if (data.isSelected) {
				gItem.setBackgroundResource(R.drawable.bg_tag_selected);
				gItem.setTextColor(Color.parseColor("#ed6a1a"));
			} else {
				gItem.setBackgroundColor(Color.parseColor("#f2f4f6"));
				gItem.setTextColor(Color.parseColor("#555555"));
			}
			gItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deselecting drops every matching name from myTagsList through the iterator,
					// which avoids a ConcurrentModificationException, then removes the pick from
					// selected.
					if (data.isSelected) {
						data.isSelected = false;
						if (myTagsList != null) {
							Iterator<String> sListIterator = myTagsList.iterator();
							while (sListIterator.hasNext()) {
								String tag = sListIterator.next();
								if (tag.equals(data.tagName))
									sListIterator.remove();// 安全地删除该元素
							}
						}
						gItem.setBackgroundColor(Color.parseColor("#f2f4f6"));
						gItem.setTextColor(Color.parseColor("#555555"));
						selected.remove(data);
					} else if (selected.size() >= 5) {
						ToastUtil.showToast("最多可以选择5个标签，不要太贪心哦");
					} else {
						data.isSelected = true;
						gItem.setBackgroundResource(R.drawable.bg_tag_selected);
						gItem.setTextColor(Color.parseColor("#ed6a1a"));
						myTagsList.add(data.tagName);
						selected.add(data);
					}
					// Runs after every tap, including the refused sixth pick.
					updateHint();
				}
			});
			return convertView;
		}
	}

}
