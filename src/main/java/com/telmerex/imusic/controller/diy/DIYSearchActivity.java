/*
 * Implements a ringtone search screen built on three stacked list views: history, keyword
 * suggestions and search results, with only one shown at a time. Typing sends the text to
 * DIYManager.getSearchBoxList, whose reply reaches searchKeysHandler and fills the suggestion
 * list. Pressing enter, or tapping a history entry or a suggestion, runs initSearchData, which
 * records the keyword in SharedPreferences and asks getSearchList for page 1. Scrolling onto the
 * footer requests later pages, and searchHandler uses the shared searchIndex to decide whether a
 * reply replaces or extends searchList. Tapping a result fetches its details through getRingDes,
 * then either opens RingEditActivity or returns the details as the activity result.
 */
package com.telmerex.imusic.controller.diy;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.crdiy_0.FullScreenTransProgressDlg;
import com.telmerex.imusic.controller.diy.record.ProgressActivity;
import com.telmerex.imusic.controller.diy.record.WriteMainActivity;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.controller.diy.utils.EventHelper;
import com.telmerex.imusic.controller.diy.utils.SettingManager;
import com.telmerex.imusic.utils.CountlyAgent;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.NetworkUtil;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜铃声
 * 
 * @ClassName DIYSearchActivity
 * 
 */
public class DIYSearchActivity extends ProgressActivity implements
		OnScrollListener {

	/**
	 * Results shown in listview_search; stays null until the first reply arrives, and
	 * initSearchData uses that null to decide whether to show the loading layout.
	 */
	private List<ResBase> searchList;
	private List<String> searchKeyList;
	private ListView listview_search;
	private ListView listview_history;
	private ListView listview_keybox;
	private EditText searchBox;
	private RelativeLayout layout_search;
	private LinearLayout layout_loading;
	private LinearLayout layout_nodata;
	private LinearLayout layout_search_main;
	private ProgressBar progressBar;
	private Button historyCleanBtn;
	private DiySearchAdapter searchAdapter;
	private DiyHistoryAdapter historyAdapter;
	private SearchKeyAdapter searchKeyAdapter;
	private Handler searchKeysHandler;
	private Handler searchHandler;
	private List<String> historyKeyList = new ArrayList<String>();
	/**
	 * One-based page number of the last page requested; reset to 1 by each new search and
	 * incremented by each load-more request.
	 */
	private int searchIndex = 1;
	/**
	 * Holds the search history under the key "keyword" as one comma-joined string, oldest first
	 * and ending with a comma, e.g. "a,b,c,".
	 */
	private SharedPreferences spf;
	private String searchKey;
	private View loadMoreView;
	/**
	 * Set in onScroll and compared with the footer position in onScrollStateChanged to detect that
	 * the user has reached the end of the list.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private Context mContext;
	private FullScreenTransProgressDlg mProgressDialog;

	private DiyFinishBroadcast broadcast;
	private String PREFERENCE_NAME = "diy_search_keyword";
	private ImageButton imagebutton_back;
	/**
	 * Delays load-more requests; it is created on the main thread, so its posted runnables run
	 * there.
	 */
	private Handler loadhandler = new Handler();
	private BroadcastReceiver powerReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_search_list);

		initStatusbarVisibility();
		mContext = this;
		// 进入页面自动获取搜索历史
		spf = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		// initView must run before initEvent, because initEvent attaches a listener to
		// historyCleanBtn, which initView creates.
		initView();
		initEvent();
		initHandler();

		// Registered here and unregistered in onDestroy; this receiver and the screen receiver
		// below must stay paired in that way.
		broadcast = new DiyFinishBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("COM.TELMEREX.IMUSIC.CONTROLLER.DIY");
		registerReceiver(broadcast, filter);

		//屏幕再点亮接收
		IntentFilter powerfilter = new IntentFilter();
		powerfilter.addAction(Intent.ACTION_SCREEN_OFF);
		powerfilter.addAction(Intent.ACTION_SCREEN_ON);
		powerfilter.addAction(Intent.ACTION_USER_PRESENT);
		// Only the screen-off branch acts, hiding the soft keyboard so it is not left open on the
		// search box while the screen is dark.
		powerReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					//屏幕“亮”了。
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					//屏幕“暗”了。
					InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imm.isActive()) {
						imm.hideSoftInputFromWindow(DIYSearchActivity.this.findViewById(R.id.edittext_searchbox).getApplicationWindowToken(), 0);
					}
				} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
					//解了锁，已经和手机交互。
				}
			}
		};
		registerReceiver(powerReceiver, powerfilter);
	}

	// 4.4版本以上改变状态栏遮挡问题
	@TargetApi(19)
	private void initStatusbarVisibility() {
		// On API 19 and above, the placeholder status-bar view is sized to the real status bar
		// height so the layout is not drawn under it.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			ViewGroup.LayoutParams statusBar_lp = findViewById(
					R.id.view_statusbar_lay).getLayoutParams();
			statusBar_lp.height = AppUtils.getStatusBarHeight(this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Index of the last row on screen, counting header and footer rows. For example, first
		// visible 12 and 9 visible rows gives 20.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// searchAdapter is never null here, because this listener is only attached in
		// initDIYListAdapter right after the adapter is created.
		int itemsLastIndex = searchAdapter.getCount() - 1; // 数据集最后一项的索引
		// The loadMoreView footer sits just after the last data row, so its position equals the
		// adapter count. With 20 results the footer is at position 20.
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项

		// Loads the next page only when scrolling has stopped with the footer as the last visible
		// row. When the footer has been removed because a page held fewer than 20 items, that
		// position holds no row and this check does not match.
		if (scrollState == this.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			// 拉到最后，延时装载下一页数据
			Log.i("LOADMORE", "loading...");
			// The page number is raised right away and then frozen in page, so the delayed request
			// still uses the number that was current when the scroll happened.
			searchIndex++;
			final int page = searchIndex;
			loadhandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DIYManager.getInstance().getSearchList(mContext,searchKey,page, searchHandler);
				}
			}, 2000);
		}
	}

	// 初始化页面视图
	void initView() {
		searchBox = (EditText) findViewById(R.id.edittext_searchbox);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		layout_search_main = (LinearLayout) findViewById(R.id.layout_search_main);
		layout_nodata = (LinearLayout) findViewById(R.id.layout_nodata);
		layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		listview_history = (ListView) findViewById(R.id.listview_history);
		listview_keybox = (ListView) findViewById(R.id.listview_keybox);
		listview_search = (ListView) findViewById(R.id.listview_search);
		layout_search = (RelativeLayout) findViewById(R.id.layout_search);
		imagebutton_back = (ImageButton) findViewById(R.id.imagebutton_back);

		// A transparent cache colour hint stops older Android versions from painting a solid
		// colour behind the lists while they scroll.
		listview_history.setCacheColorHint(0);
		listview_keybox.setCacheColorHint(0);
		listview_search.setCacheColorHint(0);

		// The footer is disabled and has no click listener, so tapping it does nothing; the next
		// page loads through the scroll check in onScrollStateChanged.
		loadMoreView = getLayoutInflater().inflate(
				R.layout.diy_loading_more, null);
		loadMoreView.setOnClickListener(null);
		loadMoreView.setEnabled(false);
		// The footer is added before any adapter is set, which older Android versions require;
		// later code adds or removes it depending on page size.
		listview_search.addFooterView(loadMoreView);

		searchBox.addTextChangedListener(filterTextWatcher);
		searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// 创建清空历史button
		historyCleanBtn = new Button(mContext);
		// The clear-history button is built in code and attached to listview_history as a footer,
		// not placed in the layout.
		historyCleanBtn.setTextSize(14);
		historyCleanBtn.setTextColor(getResources().getColor(
				R.color.diy_tag_text_color));
		historyCleanBtn.setText("清空搜索历史");
		historyCleanBtn
				.setBackgroundResource(R.drawable.diy_listview_item_selector);

		initTheme();

	}

	/**
	 * Wires up the clear-history button, loads the saved history, and sets up the enter-key,
	 * history-tap and back-button handlers.
	 */
	private void initEvent() {
		// 清空历史事件，存在xml
		historyCleanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// clear the preferences in xml
				SharedPreferences.Editor editor = spf.edit();
				// Clearing the whole preferences file removes the "keyword" entry, the only key
				// this class stores there.
				editor.clear().commit();
				historyKeyList.clear();
				historyAdapter.notifyDataSetChanged();
				// 删除清空历史按钮
				listview_history.removeFooterView(historyCleanBtn);
			}
		});
		// initdata //获取搜索历史以"，"分割，前面的在listview的上方
		String lineNum[] = spf.getString("keyword", "").split(",");
		// Splitting "" returns one empty element, so an empty store yields an empty history list
		// because the loop below skips empty items.
		if (lineNum != null) {
			int keywordNum = lineNum.length;
			// The loop walks from the end so the newest keyword, which is stored last, appears at
			// the top of the list. "a,b,c," is shown as c, b, a.
			for (int i = keywordNum - 1; i >= 0; i--) {
				if (!"".equals(lineNum[i])) {
					historyKeyList.add(lineNum[i].toString());
				}
			}
		}

		// historyAdapter is only created when history exists; otherwise it stays null until the
		// first search creates it in initSearchData.
		if (historyKeyList != null && historyKeyList.size() > 0) {
			historyAdapter = new DiyHistoryAdapter(mContext, historyKeyList,
					spf);
			// 在历史界面添加清除历史的按钮
			listview_history.addFooterView(historyCleanBtn);
			// 初始化listview和adapter
			listview_history.setAdapter(historyAdapter);

			layout_nodata.setVisibility(View.GONE);
			listview_history.setVisibility(View.VISIBLE);
		} else {
			listview_history.setVisibility(View.GONE);
			listview_history.removeFooterView(historyCleanBtn);
		}

		// 软件盘按键实现搜索功能
		searchBox.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only the key-down event of ENTER starts a search, so a single key press does not
				// search twice on the down and up events.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					listview_keybox.setVisibility(View.GONE);
					listview_search.setVisibility(View.VISIBLE);
					// 设置光标位置
					searchBox.setSelection(searchBox.getText().length());
					initSearchData(searchBox.getText().toString());
					result = true;
				}
				return result;
			}

		});

		listview_history.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// The position maps straight into historyKeyList; a tap on the clear-button
					// footer lands on that button's own listener and does not reach this code.
					String key = historyKeyList.get(position);
					if (!TextUtils.isEmpty(key)) {
						searchBox.setText(key);
					}
					listview_keybox.setVisibility(View.GONE);
					listview_history.setVisibility(View.GONE);
					listview_search.setVisibility(View.VISIBLE);
					// When the tapped entry is empty the box keeps its old text, yet the search
					// still uses key, and initSearchData then shows the "please enter a keyword"
					// toast.
					if (!TextUtils.isEmpty(searchBox.getText())) {
						// 设置光标位置
						searchBox.setSelection(searchBox.getText().length());
						initSearchData(key);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// 返回按钮实现
		imagebutton_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DIYSearchActivity.this.finish();
			}
		});
	}

	private void initTheme(){
	}

	/**
	 * 仅wifi网络判断
	 */
	private boolean isOnlyWifi() {

		// Returns true, and so blocks the search, only when the Wi-Fi-only setting is on and there
		// is no Wi-Fi connection.
		boolean isWifiVisible = false;
		if (SettingManager.getInstance().getNetworkCheck(mContext)
				&& !NetworkUtil.isWifiConnectivity(mContext)) {
			isWifiVisible = true;

			// The toast is posted through a handler on the main looper so it is shown on the UI
			// thread. Samsung devices get the "WLAN" wording instead of "WIFI".
			Handler mHandler = new Handler(mContext.getMainLooper()) {
				public void handleMessage(Message msg) {
					if (Build.MANUFACTURER.contains("samsung")) {
						AppUtils.showToast(mContext, "仅WLAN可用.");
					} else {
						AppUtils.showToast(mContext, "仅WIFI可用.");
					}
				}
			};
			mHandler.sendEmptyMessage(0);
		}

		return isWifiVisible;
	}

	/**
	 * Requests keyword suggestions for key; the reply is handled by searchKeysHandler.
	 */
	void initSearchKeys(String key) {
		DIYManager.getInstance().getSearchBoxList(mContext, key, searchKeysHandler);
	}

	/**
	 * Starts a new search: it checks the network rule, shows the loading state, moves the keyword
	 * to the top of the saved history, clears earlier results and requests page 1. Any exception
	 * is caught and printed, so a failure leaves the screen in whatever state it had reached.
	 */
	void initSearchData(String searchText) {
		try {
			// 当仅WIFI网络可用时进行判断
			if (!isOnlyWifi()) {
				// Text made only of spaces is rejected, because it trims to an empty string.
				if (!TextUtils.isEmpty(searchText)
						&& !TextUtils.isEmpty(searchText.trim())) {

					// 友盟统计统计
					MobclickAgent.onEvent(this, "activity_diy_search_button",
							searchText);
					//CountlyAgent：新统计
					CountlyAgent.onEvent(this, "activity_diy_search_button", searchText);

					System.out.println("~~~~~~~~~~~~~~~~~searchList-----" + searchList);
					// The previous result size decides the footer before the new reply arrives: 20
					// or more keeps it, fewer removes it. searchHandler makes the same choice
					// again when page 1 comes back.
					if (searchList == null) {
						layout_loading.setVisibility(View.VISIBLE);
					} else if (searchList.size() < 20) {
						if (listview_search.getFooterViewsCount() > 0) {
							listview_search.removeFooterView(loadMoreView);
						}
						layout_loading.setVisibility(View.VISIBLE);
					} else {
						if (listview_search.getFooterViewsCount() == 0) {
							listview_search.addFooterView(loadMoreView);
						}
						layout_loading.setVisibility(View.GONE);
					}
					listview_keybox.setVisibility(View.GONE);

					// Covers a first search made while no history was saved, so the adapter and
					// clear button exist when the list is refreshed below.
					if (historyAdapter == null) {
						historyAdapter = new DiyHistoryAdapter(mContext, historyKeyList, spf);
						listview_history.addFooterView(historyCleanBtn);
						listview_history.setAdapter(historyAdapter);
						layout_nodata.setVisibility(View.GONE);
						listview_history.setVisibility(View.VISIBLE);
					}
					// The clear-history handler removes this footer, so it is added back whenever
					// a new keyword creates history again.
					if (listview_history.getFooterViewsCount() == 0) {
						listview_history.addFooterView(historyCleanBtn);
					}

					// The keyword is read from the box, not from searchText. These match for
					// enter-key searches, and the tap handlers copy the key into the box first.
					String search = searchBox.getText().toString();

					// 将搜索关键字存到搜索历史
					String str = spf.getString("keyword", "");
					// This check looks for the keyword as a substring of the whole stored string.
					// When it is missing, it is appended: "a,b," plus "c" gives "a,b,c,". An empty
					// store gives "c,".
					if (!str.contains(search)) {
						if (str.contains(",")) {
							str += search + ",";
						} else {
							str = search + ",";
						}
					}
					// Rebuilds the history with the current keyword first and every other entry
					// newest-first. Searching "a" with "a,b," stored gives the list [a, b], which
					// is written back as "b,a,". A repeated keyword therefore moves to the newest
					// position and appears only once.
					if (str.contains(",")) {
						String strs[] = str.split(",");
						historyKeyList.clear();
						historyKeyList.add(search);
						if (strs != null) {
							int keywordNum = strs.length;
							for (int i = keywordNum - 1; i >= 0; i--) {
								if (strs[i] != null && !"".equals(strs[i])
										&& !strs[i].equals(search)) {
									historyKeyList.add(strs[i]);
								}
							}
						}
						historyAdapter.notifyDataSetChanged();

						// 因每次调用此函数，str都是在先前str基础上添加值，所以需要清空
						// 此时str会重新赋值为空，原有数据添加到了historyKeyList，
						// 以便于每次加入重复关键字时可达到删除的效果
						SharedPreferences.Editor editor = spf.edit();
						// The old entry is wiped first and str is rebuilt from historyKeyList,
						// oldest first, so the stored string matches the list now shown.
						editor.clear().commit();
						str = "";
						for (int i = historyKeyList.size() - 1; i >= 0; i--) {
							str += historyKeyList.get(i) + ",";
						}
					}
					SharedPreferences.Editor editor = spf.edit();
					editor.putString("keyword", str);
					editor.commit();
					// 做好展示准备
					listview_history.setVisibility(View.GONE);

					// searchKey is kept so that load-more requests in onScrollStateChanged reuse
					// the keyword of the current search.
					searchKey = search;

					if (searchList != null && !searchList.isEmpty()) {
						searchList.clear();
						searchAdapter.clearData();
					}
					// Resetting the page to 1 tells searchHandler to replace searchList with the
					// next reply instead of appending to it.
					searchIndex = 1;
					System.out.println("listview_search.getFooterViewsCount:::::"
							+ listview_search.getFooterViewsCount());
					DIYManager.getInstance().getSearchList(mContext, searchKey, searchIndex, searchHandler);
				} else {
					AppUtils.showToast(mContext, "请输入搜索关键字");
				}

				// The keyboard is hidden even after the empty-keyword toast, but not when the
				// Wi-Fi-only check blocked the search.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 得到InputMethodManager的实例
				boolean isOpen = imm.isActive();
				if (isOpen) {
					// 如果开启 关闭键盘
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void initHandler() {
		// Replies that arrive after the box has been emptied are ignored, so suggestions do not
		// reappear over the history list.
		searchKeysHandler = new Handler() {
			public void handleMessage(Message msg) {
				String searchText = searchBox.getText().toString();
				if (searchText != null && searchText.length() > 0) {
					@SuppressWarnings("unchecked")
					List<String> data = (List<String>) msg.obj;
					// An empty or null reply keeps the previous suggestions; the list shown is
					// only replaced when new data arrives.
					if (data != null && data.size() > 0) {
						searchKeyList = data;
					}
					listview_keybox.setVisibility(View.VISIBLE);

					if (searchKeyList != null && !searchKeyList.isEmpty()) {
						layout_nodata.setVisibility(View.GONE);
						initSearchKeyListAdapter(searchKeyList, listview_keybox);
					}
					super.handleMessage(msg);
				}
			}
		};
		// msg.what 1 carries an error text for a toast. Any other value carries a result page,
		// which replaces searchList when searchIndex is 1 and is appended to it otherwise.
		searchHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (msg.obj instanceof String) {
						String resInfo = (String) msg.obj;
						AppUtils.showToast(mContext, resInfo);
					}
				} else {
					// The page is judged from the current searchIndex, not from the request that
					// produced this reply.
					if (searchIndex == 1) {
						if (searchAdapter != null) {
							// When the adapter already exists, the list is swapped in place.
							// Otherwise initDIYListAdapter creates the adapter and its click and
							// scroll listeners.
							searchList = (List<ResBase>) msg.obj;
							if (searchList.size() >= 20) {
								if (listview_search.getFooterViewsCount() == 0) {
									listview_search.addFooterView(loadMoreView);
								}
							} else {
								if (listview_search.getFooterViewsCount() > 0) {
									listview_search.removeFooterView(loadMoreView);
								}
							}
							searchAdapter.setData(searchList);
							searchAdapter.notifyDataSetChanged();
						} else {
							searchList = (List<ResBase>) msg.obj;
							initDIYListAdapter(searchList, listview_search);
						}
					} else {
						List<ResBase> resultList = (List<ResBase>) msg.obj;
						if (resultList != null && resultList.size() > 0) {
							searchList.addAll((List<ResBase>) msg.obj);
						}
						// A short or empty page removes the footer, so the scroll check can no
						// longer match and no further pages are requested. For example, a second
						// page of 7 items ends paging.
						if (resultList == null || resultList.size() < 20) {
							if (listview_search.getFooterViewsCount() > 0) {
								listview_search.removeFooterView(loadMoreView);
							}
						}
						searchAdapter.notifyDataSetChanged();
						// visibleLastIndex - visibleItemCount + 1 is the first row that was
						// visible, so the list stays in place after appending. With last 20 and 9
						// visible, the selection is row 12.
						listview_search.setSelection(visibleLastIndex - visibleItemCount + 1); // 设置选中项
					}
					if (searchList == null || searchList.size() == 0) {
						AppUtils.showToast(mContext, "无搜索结果");
					}
				}
				// Every reply, including an error, clears the loading and no-data layouts and
				// hides the suggestions.
				layout_nodata.setVisibility(View.GONE);
				layout_loading.setVisibility(View.GONE);
				listview_keybox.setVisibility(View.GONE);
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Filters the typed text and switches lists as the box changes: suggestions while it holds
	 * text, history once it is emptied.
	 */
	TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 过滤非法字符
			if (!"".equals(s.toString().substring(start))) {
				// s.substring(start) is the text from the first changed character to the end. When
				// WriteMainActivity.StringFilter returns "" for it, the box is cut back to the
				// text before start and the cursor is placed at the cut.
				String inputData = WriteMainActivity.StringFilter(s.toString()
						.substring(start));
				if ("".equals(inputData)) {
					// Calling setText here makes the watcher run again with the shortened text.
					searchBox.setText(s.toString().substring(0, start));
					// 设置光标位置至删除之后
					searchBox.setSelection(start);
					return;
				}
			}

			String str = searchBox.getText().toString();
			int len = str.length();
			// Any text shows the suggestion list and requests suggestions for the full current
			// text. Results are hidden only when there are rows to hide.
			if (len > 0) {
				if (listview_search.getCount() > 0) {
					listview_search.setVisibility(View.GONE);
				}
				listview_keybox.setVisibility(View.VISIBLE);
				listview_history.setVisibility(View.GONE);

				initSearchKeys(s.toString());
			} else {
				// An empty box shows history only when its list has rows, and the clear button
				// footer counts as one of them.
				if (listview_history.getCount() > 0) {
					listview_history.setVisibility(View.VISIBLE);
					listview_search.setVisibility(View.GONE);
					listview_keybox.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Creates the results adapter on the first reply and attaches the click and scroll listeners
	 * once; later calls only replace its data. In both cases the footer is shown for 20 or more
	 * items and removed for fewer.
	 */
	void initDIYListAdapter(final List<ResBase> ringList, ListView listview) {
		if (searchAdapter == null) {
			searchAdapter = new DiySearchAdapter(mContext, ringList);
			listview.setAdapter(searchAdapter);
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// When EventHelper.isRubbish returns true for this tag and 800, the tap is
					// dropped, so rapid repeat taps do not start more detail requests.
					if(EventHelper.isRubbish(mContext, "DIYSearchActivity_click", 800)) {
						return;
					}
					try {
						// Only data rows pass the range check; a tap on the footer has position
						// searchList.size() and is ignored.
						if (searchList != null && searchList.size() != 0 && position >= 0 && position < searchList.size()) {
							// 友盟统计统计
							MobclickAgent.onEvent(DIYSearchActivity.this, "activity_diy_search_result", String.valueOf(position + 1));
							//CountlyAgent：新统计
							CountlyAgent.onEvent(DIYSearchActivity.this, "activity_diy_search_result", String.valueOf(position + 1));

							if (view.findViewById(R.id.imageview_chosiced) != null) {
								((ImageView) view.findViewById(R.id.imageview_chosiced)).setVisibility(View.VISIBLE);
							}

							// One non-cancelable spinner is created on first use and reused. It
							// stays up until getRingDes replies, and the handler dismisses it
							// before handling the result.
							if (mProgressDialog == null) {
								mProgressDialog = new FullScreenTransProgressDlg(mContext);
								mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								mProgressDialog.setTitle(R.string.progress_dialog_loading);
								mProgressDialog.setIndeterminate(true);
								mProgressDialog.setCancelable(false);
							}
							if (!mProgressDialog.isShowing()) {
								mProgressDialog.show();
							}
							long resId = searchList.get(position).resId;
							DIYManager.getInstance().getRingDes(mContext, resId,new Handler(){
								@Override
								public void handleMessage(final Message msg) {
									try {
										super.handleMessage(msg);
										// The spinner is dismissed before the switch, so every
										// reply closes it, including a failure or an empty
										// download URL.
										if(mProgressDialog != null && mProgressDialog.isShowing()){
											mProgressDialog.dismiss();
										}
										switch (msg.what) {
										case 0: {
											@SuppressWarnings("unchecked")
											HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
											final String downloadUrl = (String) map.get("downloadUrl");
											// With no download URL nothing happens and the screen
											// stays open; otherwise the details are packed into an
											// Intent.
											if (downloadUrl != null && !"".equals(downloadUrl)) {
												int resId = (Integer) map.get("resId");
												String songName = (String) map.get("songName");
												String singer = (String) map.get("singer");
												String pic = (String) map.get("pic");
												Intent intent = new Intent();
												// The file name is made to end in ".mp3": "Song"
												// becomes "Song.mp3", while "Song.mp3" is left
												// unchanged.
												if (!songName.contains(".mp3")) {
													songName += ".mp3";
												}
												intent.putExtra("downloadUrl", downloadUrl);
												intent.putExtra("singer", singer);
												intent.putExtra("musicName", songName);
												intent.putExtra("pic", pic);
												intent.putExtra("resId", resId);
												intent.putExtra("lyric", (String) map.get("lyric"));
												intent.setData(Uri.parse(downloadUrl));
												
												// When the activity was started with className
												// "Lib_Discover_Hot", the ringtone opens directly in
												// RingEditActivity. Otherwise the Intent becomes
												// this activity's result for the caller. In both
												// cases the search screen then closes.
												String activityName = getIntent().getStringExtra("className");
												if (activityName != null && activityName.equals("Lib_Discover_Hot")) {
													intent.setData(Uri.parse(downloadUrl));
													intent.putExtra("className", "Lib_Discover_Hot");
													intent.setClass(DIYSearchActivity.this, RingEditActivity.class);
													startActivity(intent);
												} else {
													setResult(android.app.Activity.RESULT_OK, intent);
												}
												DIYSearchActivity.this.finish();
											}
											break;
										}
										// msg.what 1 reports a failure and shows its text, or a
										// default message when there is none, in an alert with a
										// single back button.
										case 1:
											if(msg.obj != null){
												DialogManager.showAlertDialog(mContext, "提示", msg.obj.toString(),null,null, "返回",null);
											} else {
												DialogManager.showAlertDialog(mContext, "提示", "此资源不支持该操作",null,null, "返回",null);
											}
											break;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			listview_search.setOnScrollListener(this);
		} else {
			searchAdapter.setData(ringList);
		}
		if (ringList.size() < 20) {
			if (listview.getFooterViewsCount() > 0) {
				listview.removeFooterView(loadMoreView);
			}
		} else {
			if (listview.getFooterViewsCount() == 0) {
				listview.addFooterView(loadMoreView);
			}
		}
		layout_loading.setVisibility(View.GONE);
	}

	/**
	 * Creates the suggestion adapter once and later only swaps its data. The click listener is set
	 * again on every call.
	 */
	void initSearchKeyListAdapter(List<String> list, ListView listview) {
		if (searchKeyAdapter == null) {
			searchKeyAdapter = new SearchKeyAdapter(mContext, list);
			listview.setAdapter(searchKeyAdapter);
		} else {
			searchKeyAdapter.setData(list);
		}

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					if (searchKeyList != null && !searchKeyList.isEmpty()) {
						// Reads the searchKeyList field, which is the same list searchKeysHandler
						// passed in, so the position matches the row that was tapped.
						String key = searchKeyList.get(position);
						if (!TextUtils.isEmpty(key)) {
							searchBox.setText(key);
						}
						searchBox.setSelection((searchBox.getText() != null ? searchBox
								.getText().length() : 0));
						listview_keybox.setVisibility(View.GONE);
						listview_search.setVisibility(View.VISIBLE);
						initSearchData(key);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 关键字自动联想
	class SearchKeyAdapter extends BaseAdapter {
		/**
		 * Context used to inflate the suggestion row layout in getView.
		 */
		private Context context;
		private List<String> data;
		private boolean mBusy = false;

		public SearchKeyAdapter(Context context, List<String> data) {
			this.context = context;
			this.data = data;
		}
		
		public void setFlagBusy(boolean mBusy) {
			this.mBusy = mBusy;
		}
		
		public void setData(List<String> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return (data == null) ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused, and a new row is inflated only when none is
			// available.
			if (convertView == null) {
				convertView = (LayoutInflater.from(context).inflate(
						R.layout.diy_keybox_list_item, null));
			}

			TextView tv = (TextView) convertView
					.findViewById(R.id.textview_keybox_name);
			if (!TextUtils.isEmpty(data.get(position))) {
				tv.setText(data.get(position));
			}
			return convertView;
		}
	}

	@Override
	protected void onPause() {
	    super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Both receivers registered in onCreate are removed here, before super.onDestroy, so
		// neither outlives the activity.
		unregisterReceiver(broadcast);
		unregisterReceiver(powerReceiver);
		super.onDestroy();
	}
	
}
