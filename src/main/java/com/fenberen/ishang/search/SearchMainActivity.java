/*
 * Drives a search screen with three states: a home panel of history and hot words, a suggestion
 * list fed by typed text, and a tabbed result area for rings, user-generated topics and users.
 * Typing runs doHotWordSearch, which fetches up to 10 suggestions. Picking a suggestion, history
 * entry or hot word, or submitting the box, runs doSearch. doSearch stores the key in the history
 * table and asks for one page of 15 rows of the current tab's type. Replies are appended to that
 * tab's list, with a trailing progress row while pages remain, and scrolling the ring or user list
 * to its end asks for the next page. currKey, currentTab and the per-tab page counters and loading
 * flags are the shared state that every reply is checked against before it is applied.
 */
package com.fenberen.ishang.search;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSearchKeys;
import com.telmerex.net.imusic.CmdHotWordQuery;
import com.telmerex.net.imusic.CmdSearch;
import com.telmerex.net.imusic.CmdSearchnoFeedback;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.database.DBTableSearchHistory;
import com.fenberen.ishang.discovery.DataUtil;
import com.fenberen.ishang.discovery.itemdata.ItemProgressData;
import com.fenberen.ishang.discovery.itemdata.ItemSearchHistoryData;
import com.fenberen.ishang.discovery.itemdata.ItemSearchHotData;
import com.fenberen.ishang.search.view.HotWordsView;
import com.fenberen.ishang.search.view.HotWordsView.HotWordClickListener;
import com.fenberen.ishang.shine.adapter.recyclerview.RecyclerViewAdapter;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers itself as the click listener for back, clear-input, clear-history, feedback and the
 * three tab views, and onClick routes each click by view id.
 */
public class SearchMainActivity extends BaseActivity implements OnClickListener{

	/**
	 * Tab ids also index tab_under_line, so they must stay 0, 1 and 2; currentTab holds one of
	 * them and decides which result type doSearch asks for.
	 */
	private static final int TAB_RING = 0;
	private static final int TAB_UGC = 1;
	private static final int TAB_USER = 2;
	
	private ListView historyListView;
	private RecyclerView ugcListView;
	private HotWordsView hotWordsView;
	private ViewGroup hotMainLayout;
	private ListView keyListView;
	private ListView ringsListView;
	private EditText searchEdit;
	private ListView userListView;
	private View searchInputClear;
	private View histroyClear;

	private ViewGroup resultLayout;
	private EditText rebackSong;
	private EditText rebackSinger;
	private View rebackBtn;

	private View ringTab;
	private View ugcTab;
	private View userTab;
	private View searchButton;

	private ListAdapter historyAdapter;
	private ListAdapter ringsAdapter;
	private RecyclerViewAdapter ugcAdapter;
	private ListAdapter keyResultAdapter;
	private ListAdapter userAdapter;



	/**
	 * Makes onWindowFocusChanged fetch hot words only the first time the window gains focus.
	 */
	boolean isFrist = true;
	/**
	 * Fallback hot words, shown when the server returns an empty hot-word list.
	 */
	private String[] tags = { "大约在冬季", "漂洋过海的来看你", "你是我的眼", "天使", "hello",
			"张学友", "2017湖南卫视在线直播", "刚好遇见你", "新春彩铃", "天下有情人", "我很认真", "夜夜夜夜",
			"想你的夜", "背叛", "趁早", "旧情绵绵", "谁明浪子心", "安妮", "经典老歌", "薛之谦", "最热",
			"不浪漫的罪名", "不愿一个人", "风吹麦浪" };

	private List<ListData> historyDatas = new ArrayList<>();
	private List<ListData> keyResultDatas = new ArrayList<>();
	private List<String> hotKeys = new ArrayList<>();


	/**
	 * -1 means no scroll has happened since the last fresh search. onScroll can fire while the
	 * list is being filled, so the load-more check requires a real scroll state, and
	 * setSearchResultAdapter jumps to the top while the value is -1.
	 */
	private int ringsListscrollState = -1;//铃声列表滑动状态
	/**
	 * Cleared by setInputText so the text watcher skips the one change caused by filling the box
	 * from code instead of firing a suggestion query; the watcher then sets it back to true.
	 */
	private boolean isInput = true;
	
	private List<ListData> ringDatas = new ArrayList<>();
	/**
	 * Paging state per tab: totalPage and currPage come from the last applied reply. The loading
	 * flag is set when a request is sent and cleared when its reply or error arrives, so scrolling
	 * can't send a second request while one is pending.
	 */
	private int ringsTotalPage = 1;
	private int ringsCurrPage = 0;
	private boolean isLoadingRings = false;
	
	private List<ListData> ugcDatas = new ArrayList<>();
	private int ugcTotalPage = 1;
	private int ugcCurrPage = 0;
	private boolean isLoadingUgc = false;
	
	private List<ListData> userDatas = new ArrayList<>();
	private int userTotalPage = 1; 
	private int userCurrPage = 0;
	private boolean isLoadingUser = false;
	private int userListscrollState = -1;
	/**
	 * Key of the latest search; replies whose key differs are ignored, and tab switches and
	 * load-more reuse it.
	 */
	private String currKey;
	private int currentTab = 0;
	private View[] tab_under_line = new View[3];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_main_layout);
		setTitleHidden();
      	initStatusBarVisibility();//版本4.4以上特殊处理
		// Views must be found before initEvents wires adapters and listeners to them, and
		// initDatas needs historyAdapter to exist.
		findViews();
		initEvents();
		initDatas();
		
	}
	
	private void findViews() {
		historyListView = (ListView) findViewById(R.id.search_history_lv);
		
		hotWordsView = (HotWordsView) findViewById(R.id.hot_words_view);
		hotMainLayout = (ViewGroup) findViewById(R.id.hot_main_layout);
		keyListView = (ListView) findViewById(R.id.keys_list_view);
		ringsListView = (ListView) findViewById(R.id.rings_list_view);
		ugcListView = (RecyclerView) findViewById(R.id.ugc_list_view);
		userListView = (ListView) findViewById(R.id.user_list_view);
		searchEdit = (EditText) findViewById(R.id.et_search_music);
		searchInputClear = findViewById(R.id.search_input_clear);
		histroyClear = findViewById(R.id.clear_history);
		resultLayout = (ViewGroup) findViewById(R.id.search_result_layout);
		rebackSong = (EditText) findViewById(R.id.search_reback_song);
		rebackSinger = (EditText) findViewById(R.id.search_reback_singer);
		rebackBtn = findViewById(R.id.search_reback_btn);
		ringTab = findViewById(R.id.tab_rings);
		ugcTab = findViewById(R.id.tab_ugc);
		userTab = findViewById(R.id.tab_user);
		searchButton = findViewById(R.id.search_button);
		tab_under_line[0] = findViewById(R.id.tab_under_line1);
		tab_under_line[1] = findViewById(R.id.tab_under_line2);
		tab_under_line[2] = findViewById(R.id.tab_under_line3);
	}
	
	private void initEvents(){
		// Each adapter wraps the field list itself, so later code changes those lists in place and
		// then calls notifyDataSetChanged or setData.
		historyAdapter = new ListAdapter(this,historyDatas);
		keyResultAdapter = new ListAdapter(this,keyResultDatas);
		ugcAdapter = new RecyclerViewAdapter(this,ugcDatas);
		ringsAdapter = new ListAdapter(this,ringDatas);
		userAdapter = new ListAdapter(this,userDatas);
		
		keyListView.setAdapter(keyResultAdapter);
		historyListView.setAdapter(historyAdapter);
		// A one-column grid lays the topic results out as a plain vertical list.
		GridLayoutManager linearLayoutManager = new GridLayoutManager(getBaseContext(),1);
		linearLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		ugcListView.setLayoutManager(linearLayoutManager);
		ugcListView.setAdapter(ugcAdapter);
		ringsListView.setAdapter(ringsAdapter);
		userListView.setAdapter(userAdapter);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		searchInputClear.setOnClickListener(this);
		histroyClear.setOnClickListener(this);
		rebackBtn.setOnClickListener(this);
		ringTab.setOnClickListener(this);
		ugcTab.setOnClickListener(this);
		userTab.setOnClickListener(this);

		hotWordsView.setMaxLines(3);
		hotWordsView.setOnHotWordClickLisener(new HotWordClickListener() {
			
			@Override
			public void onHotWordClick(String hotWord) {
				// A hot word starts a fresh page-1 search with the dialog, which also clears all
				// three result lists.
				doSearch(hotWord,1,true);
			}
		});

		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 搜索输入框，输入搜索关键词，点击搜索按钮，搜索歌曲
				Editable editable = searchEdit.getText();
				// Resetting the scroll state makes the new result list jump to the top and blocks
				// load-more until the user scrolls.
				ringsListscrollState=-1;
				// Only the emptiness check trims; the untrimmed text is what gets searched.
				if(editable!=null && editable.toString().trim().length()>0){
					doSearch(editable.toString(),1, true);
					AppUtils.onUMengEvent(getBaseContext(), "activity_search_button","activity_search_button");
					hiddenEmptyTip();
				}else{
					ToastUtil.showToast("输入内容不能为空！");
				}
		      	// The keyboard is hidden whether or not a search started.
		      	AppUtils.hideInputKeyboard(SearchMainActivity.this);
			}
		});
		// 输入监听器
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,	int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A change made by setInputText is skipped once; any other change, including
				// clearing the box, goes to doHotWordSearch.
				if (!isInput) {
					isInput = true;
				} else {
					doHotWordSearch(s.toString());
				}
			}
		});
//输入法点击搜索
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search and done keys both submit, with the same checks as the search button.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					// 搜索输入框，输入搜索关键词，点击搜索按钮，搜索歌曲
					Editable editable = searchEdit.getText();
					ringsListscrollState=-1;
					if(editable!=null && editable.toString().trim().length()>0){
						doSearch(editable.toString(),1, true);
						AppUtils.onUMengEvent(getBaseContext(), "activity_search_button","activity_search_button");
						hiddenEmptyTip();
					}else{
						ToastUtil.showToast("输入内容不能为空！");
					}
			      	AppUtils.hideInputKeyboard(SearchMainActivity.this);
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		
		ringsListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ringsListscrollState = scrollState;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Loads the next page when the last row is visible, more pages remain, no ring
				// request is pending, the list is non-empty and the user has scrolled. For
				// example, with 16 rows (15 results plus the progress row), first visible 10 and 6
				// visible, 10+6 equals 16, so page ringsCurrPage+1 is requested.
				if(!isLoadingRings
						&&firstVisibleItem+visibleItemCount==totalItemCount
						&&ringsTotalPage>ringsCurrPage
						&&totalItemCount!=0
						&&ringsListscrollState!=-1){//预加载
					doSearch(currKey,ringsCurrPage+1, false);
				}
			}
		});
		
		userListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				userListscrollState = scrollState;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Same next-page rule for the user list, with its own flag, counters and scroll
				// state.
				if(!isLoadingUser
						&&firstVisibleItem+visibleItemCount==totalItemCount
						&&userTotalPage>userCurrPage
						&&totalItemCount!=0
						&&userListscrollState!=-1){//预加载
					doSearch(currKey,userCurrPage + 1, false);
				}
			}
		});
		
	}
	
	private void initDatas() {
		getHistoryDataFromDB();
	}
	/**
	 * 根据输入关键字热词查询，并自动填入
	 * @param keyword
	 */
	private void doHotWordSearch(final String keyword){
		// An empty or blank box brings back the home panel, empties the suggestion list and hides
		// the clear button, with no network call.
		if(keyword==null || keyword.trim().length()==0){
			showHotMain();
			keyResultDatas.clear();
			keyResultAdapter.notifyDataSetChanged();
			searchInputClear.setVisibility(View.GONE);
			return;
		}
		searchInputClear.setVisibility(View.VISIBLE);
		CmdHotWordQuery cmd = new CmdHotWordQuery();
		cmd.request.keyword = keyword;
		// Asks for at most 10 suggestions.
		cmd.request.maxRows = 10;
		NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
			@Override
			protected void networkEnd(Object cmdObj) {
				ringsListscrollState=-1;
				CmdHotWordQuery cmd = (CmdHotWordQuery)cmdObj;
				final int count = cmd.response.result.size();
				// A reply is used only if it has entries, the box is not blank and the reply's
				// keyword equals the box's current text, so a late reply for an older prefix is
				// dropped; otherwise the home panel is shown. For example, typing he then hel
				// sends two requests, and if the he reply arrives last it is ignored.
				if(count>0 && !TextUtils.isEmpty(searchEdit.getText().toString().trim())&&cmd.response.keyword.equals(searchEdit.getText().toString())){
					keyResultDatas.clear();
					for(int i=0;i<count;i++){
						final String key = cmd.response.result.get(i);
						// Rank i+1 is passed with each word, so suggestions are numbered from 1;
						// tapping one runs a fresh page-1 search.
						keyResultDatas.add(new ItemSearchHotData(key, i+1, new OnClickListener() {
							@Override
							public void onClick(View v) {
								doSearch(key,1, true);
							}
						}));
					}
					keyResultAdapter.notifyDataSetChanged();
					showHotKeys();
				}else{
					showHotMain();
				}
			}
		});
	}

	/**
	 * 获取热词信息,设置热词
	 */
	private void getSearchKey(){
		CmdGetSearchKeys cmd = new CmdGetSearchKeys();
		NetworkManager.getInstance().connector(getBaseContext(), cmd, new QuietHandler(getBaseContext()) {

			@Override
			protected void networkEnd(Object cmdObj) {
				// The progress indicator is hidden on success and failure alike; on failure the
				// hot-word view keeps whatever it already shows.
				hiddenProgress();
				try {
					CmdGetSearchKeys cmd = ((CmdGetSearchKeys) cmdObj);
					int size = cmd.response.searchKindList.size();
					// A non-empty server list replaces hotKeys; an empty one clears it and shows
					// the built-in tags instead.
					if (size > 0) {
						hotKeys = cmd.response.searchKindList;
						hotWordsView.setHotWords(hotKeys);
					}else{
						hotKeys.clear();
						hotWordsView.removeAllViews();
						hotWordsView.setHotWords(Arrays.asList(tags));
					}
				} catch (Exception e) {
					// Any error while reading the reply is printed, and the view is left as it
					// was.
					e.printStackTrace();
				}
			}
			@Override
			protected void networkError(Object cmdObj, String resCode,String resInfo) {
				hiddenProgress();
			}
		});
	}

	private void initStatusBarVisibility() {
        // From KitKat on, the top_blank spacer's height is set to the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			View view = findViewById(R.id.top_blank);
			LayoutParams tempLayoutParams = view.getLayoutParams();
			tempLayoutParams.height = AppUtils.getStatusBarHeight(this);
        }
	}

	/*****搜索历史start**************************************************/
	/** 搜索历史，读取数据库，取出来显示 */
	private void getHistoryDataFromDB(){
		// Builds one history row per stored key, in the order getAllDatas returns them. A null
		// list leaves history empty but still notifies the adapter.
		List<String> searchHistoryList = DBTableSearchHistory.instance().getAllDatas();
    	if(searchHistoryList != null){
    		for(int i=0;i<searchHistoryList.size();i++){
    			String keywords = searchHistoryList.get(i);
    			addDataToHistoryList(i,keywords,historyDatas);
    		}
    	}
    	historyAdapter.notifyDataSetChanged();
	}

	/**
	 * position is the row's index when history was loaded and is used only in the analytics label;
	 * for example, index 0 and key hello give 0_hello.
	 */
	private void addDataToHistoryList(final int position,final String keywords, final List<ListData> datas) {
		final ItemSearchHistoryData shData = new ItemSearchHistoryData(keywords,null);
		shData.clickListener  = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves both the row and its delete button, told apart by view id.
				switch (v.getId()) {
				case R.id.search_history_lay:
					doSearch(keywords,1,true);
					AppUtils.onUMengEvent(getBaseContext(), "activity_search_history", position+"_"+keywords);
					break;
				case R.id.search_history_delete:
					// Deleting hands the same list, minus the item, back to setData.
					historyAdapter.setData(delKeyFromHistory(datas,shData));
					break;
				}
			}
		};
		datas.add(shData);
	}
	
	/**
	 * Removes the item from the list and its searchKey from the history table, then returns the
	 * same list.
	 */
	protected List<ListData> delKeyFromHistory(List<ListData> datas,ItemSearchHistoryData data) {
		datas.remove(data);
		DBTableSearchHistory.instance().delData(data.searchKey);
		return datas;
	}
	/*****搜索历史end**************************************************/

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// getSearchKey runs only on the first focus gain, so hot words load once per activity
		// instance, after the window is shown.
		if (hasFocus && isFrist) {
			isFrist = false;
			getSearchKey();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.search_input_clear:
			// 清空输入框
			clearInput();
			break;
		case R.id.search_reback_btn:
			// 反馈按钮，反馈用户搜索到的歌曲
			doSearchReback();
			break;
		case R.id.tab_rings:
			selectRingsTab();
			break;
		case R.id.tab_ugc:
			selectedUgcTab();
			break;
		case R.id.clear_history:
			clearHistory();
			break;
		case R.id.tab_user:
			selectedUserTab();
			break;
		}
	}

	/**
	 * Switching tab fetches page 1 for currKey only when that tab's list is empty. It does so
	 * without the dialog, so the other tabs' lists are kept; a filled list is shown as it is.
	 */
	private void selectedUserTab() {
		currentTab = TAB_USER;
		updateTab();
		if(userDatas.size()==0){
			showProgress("玩命加载中...");
			doSearch(currKey, 1,false);
		}
		hiddenEmptyReback();
		hiddenEmptyTip();
	}

	private void selectRingsTab() {
		currentTab = TAB_RING;
		updateTab();
		if(ringDatas.size()==0){
			showProgress("玩命加载中...");
			doSearch(currKey, 1,false);
		}
		hiddenEmptyReback();
		hiddenEmptyTip();
	}

	private void selectedUgcTab() {
		currentTab = TAB_UGC;
		updateTab();
		if(ugcDatas.size()==0){
			showProgress("玩命加载中...");
			doSearch(currKey, 1,false);
		}
		hiddenEmptyReback();
		hiddenEmptyTip();
	}

	/**
	 * Sets selection, list visibility and underline together. showSearchResult sets only
	 * selection, so networkEnd calls this afterwards to show the right list.
	 */
	private void updateTab() {
		switch (currentTab) {
			case TAB_RING:
				ringTab.setSelected(true);
				ugcTab.setSelected(false);
				userTab.setSelected(false);
				ringsListView.setVisibility(View.VISIBLE);
				ugcListView.setVisibility(View.GONE);
				userListView.setVisibility(View.GONE);
				tab_under_line[TAB_RING].setVisibility(View.VISIBLE);
				tab_under_line[TAB_UGC].setVisibility(View.GONE);
				tab_under_line[TAB_USER].setVisibility(View.GONE);
				break;
			case TAB_UGC:
				ringTab.setSelected(false);
				ugcTab.setSelected(true);
				userTab.setSelected(false);
				ringsListView.setVisibility(View.GONE);
				ugcListView.setVisibility(View.VISIBLE);
				userListView.setVisibility(View.GONE);
				tab_under_line[TAB_RING].setVisibility(View.GONE);
				tab_under_line[TAB_UGC].setVisibility(View.VISIBLE);
				tab_under_line[TAB_USER].setVisibility(View.GONE);
				break;
			case TAB_USER:
				ringTab.setSelected(false);
				ugcTab.setSelected(false);
				userTab.setSelected(true);
				ringsListView.setVisibility(View.GONE);
				ugcListView.setVisibility(View.GONE);
				userListView.setVisibility(View.VISIBLE);
				tab_under_line[TAB_RING].setVisibility(View.GONE);
				tab_under_line[TAB_UGC].setVisibility(View.GONE);
				tab_under_line[TAB_USER].setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Clearing resets currKey to empty and returns to the home panel; result lists and page
	 * counters are not touched.
	 */
	private void clearInput() {
		searchEdit.setText("");
		currKey = "";
		searchInputClear.setVisibility(View.GONE);
		keyResultDatas.clear();
		keyResultAdapter.notifyDataSetChanged();
		showHotMain();
	}
	/**
	 * Empties both the on-screen list and the stored history.
	 */
	private void clearHistory() {
		historyDatas.clear();
		historyAdapter.notifyDataSetChanged();
    	DBTableSearchHistory.instance().clear();
		AppUtils.onUMengEvent(getBaseContext(), "activity_search_history_clear","activity_search_history_clear");
	}
	
	/**
	 * The three panels are shown one at a time: home, suggestions or results.
	 */
	private void showHotMain(){
		keyListView.setVisibility(View.GONE);
		hotMainLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);

	}
	private void showHotKeys(){
		hotMainLayout.setVisibility(View.GONE);
		keyListView.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the result area and marks the given tab as selected; any value other than UGC or USER
	 * selects the ring tab.
	 */
	private void showSearchResult(int tab){
		hotMainLayout.setVisibility(View.GONE);
		keyListView.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		if(tab==TAB_UGC){
			ringTab.setSelected(false);
			ugcTab.setSelected(true);
			userTab.setSelected(false);
		}else if(tab==TAB_USER){
			ringTab.setSelected(false);
			ugcTab.setSelected(false);
			userTab.setSelected(true);
		}else{
			ringTab.setSelected(true);
			ugcTab.setSelected(false);
			userTab.setSelected(false);
		}
	}
	
	/*****搜索后请求数据start**************************************************/
	
	public void doSearch(final String searchKey,int pageNum, final boolean showProgress){
		// Each call puts searchKey in the box without a suggestion query, makes it currKey and
		// stores it in the history table, follow-up page loads included. With showProgress true it
		// is a fresh search: the scroll state is reset, a blocking dialog is shown and all three
		// result lists are cleared, so the other tabs refetch when opened.
		AppUtils.hideInputKeyboard(this);
		hiddenEmptyTip();
		setInputText(searchKey);
		// dialogFlag identifies the dialog, so the reply closes that one.
		final String dialogFlag ;
		currKey = searchKey;
		if(showProgress){
			ringsListscrollState = -1;
			dialogFlag= LocalDialogManager.showProgressDialog(this, "数据加载中,请稍等...");
			ringDatas.clear();
			ugcDatas.clear();
			userDatas.clear();
		}else {
			dialogFlag = null;
		}
		DBTableSearchHistory.instance().addData(searchKey);
		CmdSearch cmd = new CmdSearch();
		cmd.request.key = searchKey;
		// The result type follows currentTab at send time. The reply branches on the request's
		// responseType, so each reply clears the loading flag of the tab that sent it.
		if(currentTab==TAB_RING){
			cmd.request.type = 0;
			cmd.request.responseType = "Ring";
			isLoadingRings = true;
		}else if(currentTab==TAB_UGC){
			cmd.request.type = 0;
			cmd.request.responseType = "TOPIC";
			isLoadingUgc = true;
		}else{
			cmd.request.responseType = "USERRELATION";
			isLoadingUser = true;
		}
		// Pages hold 15 rows; pageNum counts from 1.
		cmd.request.maxRows = 15;
		cmd.request.pageNum = pageNum;
		
		NetworkManager.getInstance().connector(getBaseContext(), cmd, new QuietHandler(getBaseContext()) {
			
			@Override
			protected void networkEnd(Object cmdObj) {
				CmdSearch cmd = ((CmdSearch) cmdObj);
				if(cmd.request.responseType.equals("TOPIC")){
					isLoadingUgc = false;
				}else if(cmd.request.responseType.equals("USERRELATION")){
					isLoadingUser = false;
				} else{
					isLoadingRings = false;
				}
				try {
					if(showProgress){
						LocalDialogManager.closeDialog(dialogFlag);
					}
					hiddenProgress();
					
					//滚动加载圈圈
					ListData progressData=null;

					// On a later page, the trailing progress row is taken off before new rows are
					// appended and is kept for reuse; a new one is made only if none was removed.
					if(cmd.request.responseType.equals("TOPIC")){
						if (pageNum != 1 && !ugcDatas.isEmpty() && ugcDatas.get(ugcDatas.size() - 1) instanceof ItemProgressData) {//删掉load more
							progressData = ugcDatas.remove(ugcDatas.size() - 1);
						}
					}else if(cmd.request.responseType.equals("USERRELATION")){
						if (pageNum != 1 && currentTab==TAB_USER && TextUtils.equals(searchKey, currKey)) {//删掉load more
							progressData = userDatas.remove(userDatas.size() - 1);
						}
					}else{
						if (pageNum != 1 && currentTab==TAB_RING && TextUtils.equals(searchKey, currKey)) {//删掉load more
							progressData = ringDatas.remove(ringDatas.size() - 1);
						}
					}
					if (progressData == null) {
						progressData = new ItemProgressData("加载中...");
					}
					// Each branch also checks currentTab, so a reply for a tab the user has since
					// left is dropped. Its loading flag was already cleared above.
					if(cmd.request.responseType.equals("Ring")&&currentTab==TAB_RING&&TextUtils.equals(searchKey, currKey)){
						DataUtil.addDatatoList(ringDatas,cmd.response.resList, "搜索_主动搜索");
						// An empty ring list shows the feedback form, prefilled with the search
						// text.
						if(ringDatas.size()>0){
							hiddenEmptyReback();
						}else{
							showEmptyReback();
						}
						ringsTotalPage = cmd.response.totalPage;
						ringsCurrPage = cmd.response.pageNum;
						// The progress row goes at the end only while pages remain, and it is
						// counted in the scroll listener's row total.
						if(ringsTotalPage>ringsCurrPage){
							ringDatas.add(progressData);
						}
						setSearchResultAdapter(TAB_RING,ringDatas);
						// 请求数量，小于结果数量， 结果数量比请求数量多
						if (ringDatas.size() < cmd.request.maxRows&& ringDatas.size() < cmd.response.totalRows	&& cmd.request.pageNum < cmd.response.totalPage) {
							doSearch(searchKey, cmd.request.pageNum + 1,false);
						}
					}else if(cmd.request.responseType.equals("TOPIC")&&currentTab==TAB_UGC&&TextUtils.equals(searchKey, currKey)){
						// Topic results are retyped to the searched variant before being added.
						for(int i=0;i<cmd.response.resList.size();i++) {
							ResBase rb = cmd.response.resList.get(i);
							if (rb.resType==ResBase.RES_TYPE_TOPIC) {
								rb.resType = ResBase.RES_TYPE_TOPIC_SEARCHED;
							}
						}
						DataUtil.addDatatoList(ugcDatas,cmd.response.resList,"搜索_主动搜索");
						hiddenEmptyReback();
						ugcTotalPage = cmd.response.totalPage;
						ugcCurrPage = cmd.response.pageNum;
						setSearchResultAdapter(TAB_UGC,ugcDatas);
						// 请求数量，小于结果数量， 结果数量比请求数量多
						if (ugcDatas.size() < cmd.request.maxRows&& cmd.response.totalRows > cmd.request.maxRows	&& cmd.request.pageNum < cmd.response.totalPage) {
							doSearch(searchKey, cmd.request.pageNum + 1,false);
						}
					}else if(cmd.request.responseType.equals("USERRELATION")&&currentTab==TAB_USER&&TextUtils.equals(searchKey, currKey)){
						DataUtil.addDatatoList(userDatas,cmd.response.resList,"搜索_主动搜索");
						hiddenEmptyReback();
						userTotalPage = cmd.response.totalPage;
						userCurrPage = cmd.response.pageNum;
						if (userTotalPage > userCurrPage) {
							userDatas.add(progressData);
						}
						setSearchResultAdapter(TAB_USER, userDatas);
						// 请求数量，小于结果数量， 结果数量比请求数量多
						if (userDatas.size() < cmd.request.maxRows && cmd.response.totalRows > cmd.request.maxRows
								&& cmd.request.pageNum < cmd.response.totalPage) {
							doSearch(searchKey, cmd.request.pageNum + 1, false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs after every reply, even a dropped one, so the visible list and underline
				// match currentTab.
				updateTab();
				// Records a result-page event with the key for every reply.
				CountlyHelper.recordEvent(context, "page_search_result", searchKey);
			}
			@Override
			protected void networkError(Object cmdObj, String resCode,String resInfo) {
				CmdSearch cmd = (CmdSearch) cmdObj;
				hiddenProgress();
				if(showProgress){
					LocalDialogManager.closeDialog(dialogFlag);
				}
				// A null message falls back to a generic error toast.
				ToastUtil.showToast(resInfo==null?"搜索出错！":resInfo);
				if(cmd.request.responseType.equals("TOPIC")){
					isLoadingUgc = false;
				}else if(cmd.request.responseType.equals("USERRELATION")){
					isLoadingUser = false;
				} else{
					// Only a ring failure shows the feedback form.
					isLoadingRings = false;
					showEmptyReback();
				}
			}
		});
	}
	/*****搜索后请求数据end**************************************************/
	
	/** 搜索nofeedback */
	private void doSearchReback() {
		// Both song and singer must be non-blank before the feedback request is sent.
		Editable rsong = rebackSong.getText();
		if(rsong==null || rsong.toString().trim().length()==0){
			ToastUtil.showToast("请输入歌曲名！");
			return ;
		}
		Editable rsinger = rebackSinger.getText();
		if(rsinger==null || rsinger.toString().trim().length()==0){
			ToastUtil.showToast("请输入歌手名！");
			return ;
		}
		CmdSearchnoFeedback cmd = new CmdSearchnoFeedback();
		cmd.request.songer = rsong.toString();
		cmd.request.singer = rsinger.toString();
		NetworkManager.getInstance().connector(getBaseContext(), cmd, new QuietHandler(getBaseContext()) {
			
			@Override
			protected void networkEnd(Object cmdObj) {
				ToastUtil.showToast("反馈成功！");
				// A successful submission empties the search box through setInputText, so no
				// suggestion query follows.
				setInputText("");
			}
			@Override
			protected void networkError(Object cmdObj, String resCode,String resInfo) {
				ToastUtil.showToast(resInfo==null?"反馈失败！":resInfo);
			}
		});
	}
	
	/**
	 * Reuses the existing adapter through setData when there is one. Empty ring results show the
	 * feedback form; empty topic or user results show the empty tip.
	 */
	private void setSearchResultAdapter(int tab,List<ListData> datas){
		showSearchResult(tab);
		if(tab==TAB_UGC){
			if(ugcAdapter==null){
				ugcAdapter = new RecyclerViewAdapter(SearchMainActivity.this, datas);
				ugcListView.setAdapter(ugcAdapter);
			}else{
				ugcAdapter.setData(datas);
			}
			if(datas==null||datas.size()==0){
				showEmptyTip();
			}
		}else if(tab==TAB_USER){
			if(userAdapter==null){
				userAdapter = new ListAdapter(SearchMainActivity.this,datas);
				userListView.setAdapter(userAdapter);
			}else{
				userAdapter.setData(datas);
			}
			if(datas==null||datas.size()==0){
				showEmptyTip();
			}
		}else{
			if(datas==null||datas.size()==0){
				showEmptyReback();
			}
			if(ringsAdapter==null){
				ringsAdapter = new ListAdapter(SearchMainActivity.this,datas);
				ringsListView.setAdapter(ringsAdapter);
			}else{
				ringsAdapter.setData(datas);
			}
			// Jumps to the first row only after a fresh search, not while paging, which keeps the
			// user's place when a page is appended.
			if(ringsListscrollState==-1){
				ringsListView.setSelection(0);
			}
		}
	}
	
	
	public void setInputText(String text) {
		// A null text changes nothing and leaves isInput as it was. Otherwise the caret goes to
		// the end, and the clear button shows only for non-empty text.
		if (text != null) {
			isInput = false;
			searchEdit.setText(text);
			if (!TextUtils.isEmpty(text)) {
				searchEdit.setSelection(text.length());
				searchInputClear.setVisibility(View.VISIBLE);
			}else{
				searchInputClear.setVisibility(View.GONE);
			}
		}
	}
	private void showEmptyReback(){
		findViewById(R.id.search_content_empty).setVisibility(View.VISIBLE);
		// The feedback form's song field is prefilled with the current search text.
		rebackSong.setText(searchEdit.getText());
	}
	private void hiddenEmptyReback(){
		findViewById(R.id.search_content_empty).setVisibility(View.GONE);
	}
	@Override
	public void showEmptyTip(){
		findViewById(R.id.search_empty).setVisibility(View.VISIBLE);
	}
	@Override
	public void hiddenEmptyTip(){
		findViewById(R.id.search_empty).setVisibility(View.GONE);
	}
}
