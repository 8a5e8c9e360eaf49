/*
 * Runs a search screen that switches between three panels: hot keywords fetched at start, a search
 * history kept through SPUtil under "searchHistory", and a result list. Each non-blank edit of the
 * input box requests up to 10 suggestions and shows them in the result list. Pressing search, or
 * tapping a suggestion, hot key or history row, calls doSeach. doSeach fills the box, saves the
 * key to history on a background thread and fetches 20 rings per page. Scrolling to the end of the
 * results loads the next page while pages remain and no request is pending. History is stored as a
 * JSON object mapping index strings "0", "1"… to keywords, and each writer synchronizes on this
 * fragment.
 */
package com.fenberen.ishang.discovery.fragments;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSearchKeys;
import com.telmerex.net.imusic.CmdHotWordQuery;
import com.telmerex.net.imusic.CmdSearch;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.BaseFragment;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.discovery.itemdata.ItemContentData;
import com.fenberen.ishang.discovery.itemdata.ItemProgressData;
import com.fenberen.ishang.discovery.itemdata.ItemSearchHistoryData;
import com.fenberen.ishang.discovery.itemdata.ItemSearchHotData;
import com.fenberen.ishang.discovery.itemview.ItemBlank;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.util.AnimaUtil;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索Fragment
 *
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Panels, their empty-state tips, and the buttons that switch between hot and history or clear
	 * history.
	 */
	private View inputClear, hotView, contentView, hotEmptyTip, historyEmptyTip,
			hotToHistory, historyView, historyToHot, clearHistory;
	private ListView  contentList,hotList, historyList;
	private EditText inputEdit;
	private ListAdapter  listAdapter, hotAdapter, historyAdapter;
	/**
	 * setInputText clears this just before writing the box, so the next afterTextChanged skips the
	 * suggestion request; that callback then sets it back to true.
	 */
	private boolean isInput = true;

	/**
	 * Hot keyword rows; updateUI refetches only while this is empty.
	 */
	List<ListData> hotDatas = new ArrayList<ListData>();
	/**
	 * Rows of the current search: the loaded results plus a trailing progress row while more pages
	 * remain; cleared when a search starts with showProgress.
	 */
	private List<ListData> datas = new ArrayList<ListData>();
	/**
	 * Filled from the last search response; the scroll listener loads more only while totalPage
	 * exceeds currPage.
	 */
	private int totalPage=1, currPage=0;
	/**
	 * True from doSeach until its callback runs, so scrolling cannot start a second page request
	 * meanwhile.
	 */
	private boolean isLoading=false;
	/**
	 * Key reused for paging; it stays null until the first search, which keeps the scroll listener
	 * idle.
	 */
	private String currKey;

	@Override
	protected void initialize() {

		// The layout must be set before initView looks up views, and setHotAdapter needs hotList
		// from initView.
		setContentView(R.layout.discovery_search_fragment);
		initView();
		setHotAdapter();
	}
	/** 加载控件 */
	private void initView() {

		inputClear=findViewById(R.id.search_input_clear);
		inputClear.setOnClickListener(this);
		hotView=findViewById(R.id.search_hot_lay);
		contentView=findViewById(R.id.search_content_listview);

		historyView=findViewById(R.id.search_history_lay);
		hotEmptyTip=findViewById(R.id.search_hot_empty_tip);
		historyEmptyTip=findViewById(R.id.search_history_empty_tip);
		hotToHistory=findViewById(R.id.search_hot_history);
		historyToHot=findViewById(R.id.search_history_hot);
		hotToHistory.setOnClickListener(this);
		historyToHot.setOnClickListener(this);
		clearHistory=findViewById(R.id.search_history_clear);
		clearHistory.setOnClickListener(this);

		hotList=(ListView) findViewById(R.id.search_hot_listview);
		hotList.addFooterView(new ItemBlank(getActivity(),60));
		contentList=(ListView) findViewById(R.id.search_content_listview);
		// The footer counts in totalItemCount, so the scroll listener fires once the footer comes
		// into view.
		contentList.addFooterView(new ItemBlank(getActivity(),60));
		historyList=(ListView) findViewById(R.id.search_history_listview);
		historyList.addFooterView(new ItemBlank(getActivity(),60));

		inputEdit=(EditText)findViewById(R.id.search_input_edit);
		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Search and done actions are treated alike, and blank input gets a toast instead
				// of a search; returning false leaves the action unconsumed.
				if(actionId == EditorInfo.IME_ACTION_SEARCH||actionId==EditorInfo.IME_ACTION_DONE) {
					Editable text=inputEdit.getText();
					if(text!=null&&text.toString().trim().length()>0){
						doSeach(text.toString(), 1, true);
						MobclickAgent.onEvent(getActivity(), "activity_search_button");
					}else{
						ToastUtil.showToast("输入内容不能为空！");
					}
					Log.e("", "-=-=-=-=-=1");
					hiddenSoftKeyboard();
				}
				return false;
			}
		});
		inputEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// A false flag means the text was written by setInputText, so no suggestion is
				// requested.
				if(!isInput){
					isInput=true;
				}else{
					// Emptying the box returns to the hot panel only from the results; an open
					// history panel stays.
					if(s==null||s.toString().trim().length()==0){
						if(contentView.getVisibility()==View.VISIBLE)
						showHot();
					}else{
						// Each non-blank edit sends a request whose rows replace the result list.
						doHotWordQuerry(s.toString());
					}

				}
			}
		});
		hotEmptyTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the empty tip retries the hot-key fetch, but only while no hot rows are
				// held.
				updateUI();
			}
		});
		contentList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(!isLoading){
					// Example: 20 rings + progress row + footer = 22 items; first visible 15 with
					// 7 visible gives 22, so page currPage+1 is requested. totalItemCount != 0
					// skips the state before any adapter is set.
					if(firstVisibleItem+visibleItemCount==totalItemCount){
						if(totalPage>currPage&&totalItemCount!=0&&currKey!=null){
							doSeach(currKey,currPage+1,false);
						}
					}
				}
			}
		});
	}

	private void hiddenSoftKeyboard() {
		InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}

	/**
	 * Builds a new adapter on each call; showHistory calls it only while historyAdapter is null.
	 */
	private void setHistoryAdapter(List<ListData> datas) {
		historyAdapter = new ListAdapter(this.getActivity());
		historyList.setAdapter(historyAdapter);
		historyAdapter.setData(datas);
	}

	/** 设置热搜列表的适配器并获取热搜关键字 */
	private void setHotAdapter() {
		hotAdapter = new ListAdapter(this.getActivity());
		hotList.setAdapter(hotAdapter);
		getSearchKey();
	}

	/** 将搜索结果设置到ListView */
	private void setSearchResultAdapter(List<ListData> datas) {
		showSearchResult();
		// The first call binds a new adapter to contentList; later calls pass the new rows to the
		// same adapter, whether they are suggestions or search results.
		if(listAdapter == null){
			listAdapter = new ListAdapter(this.getActivity(),datas,contentList);
			contentList.setAdapter(listAdapter);
		}else{
			listAdapter.setData(datas);
		}

	}
	/** 热搜数据为空时重新获取 */
	@Override
	protected void updateUI() {
		if (hotDatas.size() == 0)
			getSearchKey();
	}

	/** 获取热搜关键字 */
	private void getSearchKey() {
		CmdGetSearchKeys cmd = new CmdGetSearchKeys();
		NetworkManager.getInstance().connector(getActivity(), cmd,
				new QuietHandler(getActivity()) {

					@Override
					protected void networkEnd(Object object) {
						hiddenProgress();
						try {
							CmdGetSearchKeys cmd = (CmdGetSearchKeys) object;
							// Each key becomes a row numbered from 1; tapping it starts a fresh
							// first-page search and reports the rank and key through
							// AppUtils.onUMengEvent.
							int size=cmd.response.searchKindList.size();
							if(size>0){
								hotEmptyTip.setVisibility(View.GONE);
								for(int i=0;i<size;i++){
									final int position=i+1;
									final String key= cmd.response.searchKindList.get(i);
									final ListData d=new ItemSearchHotData(
											key, i+1, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											doSeach(key,1,true);
											AppUtils.onUMengEvent(getActivity(), "activity_search_keyword", position+"_"+key);
										}
									});

									hotDatas.add(d);

								}
							}else{
								hotDatas.clear();
								hotEmptyTip.setVisibility(View.VISIBLE);
							}
							hotAdapter.setData(hotDatas);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					protected void networkError(Object object, String errCode,
												String errMsg) {
						hiddenProgress();
						// Uses a fixed message when the server gives none, and shows the empty tip
						// so a tap can retry.
						ToastUtil.showToast(errMsg==null?"获取热搜榜出错！":errMsg);
						hotEmptyTip.setVisibility(View.VISIBLE);

					}
				});
	}

	/**
	 * A null key is ignored; the flag is cleared before setText so the watcher skips this change.
	 */
	private void setInputText(String key){
		if(key!=null){
			isInput=false;
			inputEdit.setText(key);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_input_clear:
				// Because the watcher skips this programmatic clear, the panel switch happens here
				// explicitly.
				setInputText("");
				if(contentView.getVisibility()==View.VISIBLE){
					showHot();
				}
				PlayerManager.getInstance().release();
				hiddenSoftKeyboard();
				break;

			case R.id.search_hot_history:
				showHistory();
				MobclickAgent.onEvent(getActivity(), "activity_search_history");
				hiddenSoftKeyboard();
				break;

			case R.id.search_history_clear:
				clearHistory();
				MobclickAgent.onEvent(getActivity(), "activity_search_history_clear");
				hiddenSoftKeyboard();
				break;
			case R.id.search_history_hot:
				showHot();
				MobclickAgent.onEvent(getActivity(), "activity_search_hot");
				hiddenSoftKeyboard();
				break;

			default:
				break;
		}
		Log.e("", "-=-=-=-=-=2");
	}
	/**
	 * 清空历史纪录
	 */
	private void clearHistory(){
		// Clears the rows and the stored value; the lock is the one the history writer thread
		// takes, so a pending write cannot interleave.
		historyAdapter.setData(null);
		historyEmptyTip.setVisibility(View.VISIBLE);
		synchronized (this) {
			SPUtil.setConfig("searchHistory", "");
		}
	}
	/**
	 * 显示热搜版
	 */
	private void showHot() {
		// Only a visible panel animates out; the hot panel always animates in.
		if(historyView.getVisibility()==View.VISIBLE){
			historyView.setVisibility(View.GONE);
			historyView.startAnimation(AnimaUtil.getInstance().getForgHidden());
		}

		if(contentView.getVisibility()==View.VISIBLE){
			contentView.setVisibility(View.GONE);
			contentView.startAnimation(AnimaUtil.getInstance().getForgHidden());
		}

		hotView.setVisibility(View.VISIBLE);
		hotView.startAnimation(AnimaUtil.getInstance().getHotShow());
	}
	/**
	 * 显示历史版
	 */
	private void showHistory() {
		contentView.setVisibility(View.GONE);
		if(hotView.getVisibility()==View.VISIBLE){
			hotView.setVisibility(View.GONE);
			hotView.startAnimation(AnimaUtil.getInstance().getHotHidden());
		}
		historyView.setVisibility(View.VISIBLE);
		historyView.startAnimation(AnimaUtil.getInstance().getForgShown());
		// Reread from storage on each show so writes from the background thread appear; null means
		// nothing stored or unparsable, which shows the empty tip.
		List<ListData> datas=getListFromSP();
		if(historyAdapter==null){
			setHistoryAdapter(datas);
		}else{
			historyAdapter.setData(datas);
		}
		if(datas!=null&&datas.size()>0){
			historyEmptyTip.setVisibility(View.GONE);
		}else{
			historyEmptyTip.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 显示搜索结果
	 */
	private void showSearchResult(){
		// Switches to results without animation, unlike showHot and showHistory.
		hotView.setVisibility(View.GONE);
		historyView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}
	/**
	 * 联想
	 * @param key
	 */
	private void doHotWordQuerry(String key){

		if(key==null||key.trim().length()==0){
			return;
		}

		CmdHotWordQuery cmd = new CmdHotWordQuery();
		cmd.request.keyword=key;
		// At most 10 suggestions are requested.
		cmd.request.maxRows=10;
		NetworkManager.getInstance().connector(getActivity(), cmd,
				new QuietHandler(getActivity()) {
					@Override
					protected void networkEnd(Object object) {
						try {
							// Suggestions go into a new list, not the datas field, and still use
							// ItemSearchHotData rows numbered from 1.
							List<ListData> datas=new ArrayList<ListData>();
							CmdHotWordQuery cmd = (CmdHotWordQuery) object;
							int size= cmd.response.result.size();
							for(int i=0;i<size;i++){
								final String key= cmd.response.result.get(i);
								final ListData d=new ItemSearchHotData(
										key, i+1, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										doSeach(key,1,true);
									}
								});
								datas.add(d);

							}
							setSearchResultAdapter(datas);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					protected void networkError(Object object, String errCode,
												String errMsg) {
						ToastUtil.showToast(errMsg==null?"联想失败！":errMsg);

					}
				});
	}

	/**
	 * 搜索
	 *
	 * @param key
	 */
	private void doSeach(final String key, final int pageNum,final boolean showProgress){
		Log.e("", "-=-=-=-=-=3");
		hiddenSoftKeyboard();
		// setInputText writes the key with suggestions suppressed, so tapping a suggestion does
		// not start another lookup.
		setInputText(key);
		final String flag;
		currKey=key;
		isLoading=true;
		// A fresh search clears the rows and shows a dialog; the returned flag is needed to close
		// it. Page loads pass false and append to the existing rows.
		if(showProgress){
			flag= LocalDialogManager.showProgressDialog(getActivity(), "数据加载中,请稍等...");
			datas.clear();
		}else{
			flag=null;
		}
		// Every call, page loads included, moves the key to the front of history.
		addHistory2SP(key);
		CmdSearch cmd=new CmdSearch();
		cmd.request.key=key;
		cmd.request.type=0;
		cmd.request.responseType="Ring";
		cmd.request.maxRows=20;
		cmd.request.pageNum=pageNum;
		NetworkManager.getInstance().connector(getActivity(), cmd, new QuietHandler(getActivity()) {

			@Override
			protected void networkEnd(Object object) {
				try {
					if(showProgress)
						LocalDialogManager.closeDialog(flag);

					ListData footDate=null;
					// Beyond page 1, the last row is the progress row from the previous page;
					// removing it lets new rows follow the real results before it is re-added.
					// Example: page 1 gives 20 + progress = 21 rows; page 2 removes it, appends 20
					// to reach 40, then re-adds it if more pages remain.
					if(pageNum!=1){
						footDate=datas.remove(datas.size()-1);
					}
					CmdSearch cmd = (CmdSearch) object;
					int i=0;
					for (ResBase res : cmd.response.resList) {

						ListData data=  new ItemContentData((Ring) res);
						// Tags each row with the key and its 0-based index within this page.
						data.flag_um = "搜索_主动搜索-"+key+"_"+(i++);
						datas.add(data);
					}
					if(footDate==null)
						footDate=new ItemProgressData("加载中...");
					totalPage = cmd.response.totalPage;
					// currPage comes from the response, not from the requested pageNum.
					currPage = cmd.response.pageNum;
					if (totalPage > currPage) {
						datas.add(footDate);
					}

					setSearchResultAdapter(datas);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reset outside the try block, so a malformed response does not block later
				// paging.
				isLoading=false;
			}
			@Override
			protected void networkError(Object object, String errCode,
										String errMsg) {
				if(showProgress)
					LocalDialogManager.closeDialog(flag);
				// A failed page leaves currPage unchanged, so the next scroll to the end retries
				// it.
				ToastUtil.showToast(errMsg==null?"搜索出错！":errMsg);
				isLoading=false;

			}
		});
	}

	/**
	 * 从SP中取出搜索历史
	 * @return 搜索历史
	 */
	private List<ListData> getListFromSP(){

		// Missing history yields null from json2List.
		String jsonStr= SPUtil.getStringConfig("searchHistory", null);
		return json2List(jsonStr);
	}

	/**
	 * 添加搜索关键字至SP
	 * @param keywords
	 */
	private void addHistory2SP(String keywords) {
		// Runs off the UI thread; it locks the fragment, as clearHistory and delKeyFromHistory
		// also do.
		new Thread() {

			@Override
			public void run() {
				synchronized (SearchFragment.this) {
				String jsonStr=SPUtil.getStringConfig("searchHistory", null);
				if(jsonStr!=null&&jsonStr.length()>0){
					List<ListData> datas=json2List(jsonStr);
					//查找重复关键字
					for(ListData d:datas){
						if(((ItemSearchHistoryData)d).searchKey.equals(keywords)){
							datas.remove(d);
							break;
						}
					}
					//添加至头部
					addDatatoList(0,keywords,datas);
					SPUtil.setConfig("searchHistory",list2JsonStr(datas));
				}else{
					// An empty or missing stored value starts a new object holding only this key.
					org.json.JSONObject json=new org.json.JSONObject();
					try {
						json.put("0", keywords);
						SPUtil.setConfig("searchHistory",json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				}
			};
		}.start();
	}

	/**
	 * 从列表中删除一条纪录
	 * @param datas 搜索历史列表
	 * @param data 需删除的历史纪录
	 */
	protected List<ListData> delKeyFromHistory(List<ListData> datas, ItemSearchHistoryData data) {
		// The remaining rows are rewritten renumbered from "0".
		synchronized (this) {
			datas.remove(data);
			SPUtil.setConfig("searchHistory",list2JsonStr(datas));
		}
		return datas;
	}

	/**
	 * 将搜索历史列表转化为json字符串
	 * @param datas 搜索历史列表
	 * @return json字符串
	 */
	private String list2JsonStr(List<ListData> datas) {
		if(datas==null)
			return null;
		org.json.JSONObject json=new org.json.JSONObject();
		try {
			for(int i=0;i< datas.size();i++){
				// Each row must be an ItemSearchHistoryData; a failed cast or put returns null.
				json.put(String.valueOf(i), ((ItemSearchHistoryData)datas.get(i)).searchKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return json.toString();
	}

	/**
	 * 向搜索历史列表中添加一条记录
	 * @param position 添加位置 -1为尾部
	 * @param keywords 添加的搜索历史关键字
	 * @param datas 搜索历史列表
	 */
	private void addDatatoList(final int position,
							   final String keywords, final List<ListData> datas){
		// The listener captures this list and position: tapping the row layout searches the key,
		// and the delete button removes the row from this same list and saves it. position is 0
		// for a newly added key and -1 for rows loaded from storage.
		final ItemSearchHistoryData shData=new ItemSearchHistoryData(keywords ,null);
		shData.clickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.search_history_lay:
						doSeach(keywords,1,true);
						AppUtils.onUMengEvent(getActivity(), "activity_search_history", position+"_"+keywords);
						break;
					case R.id.search_history_delete:
						historyAdapter.setData(delKeyFromHistory(datas, shData));
						if(datas==null||datas.size()<=0){
							historyEmptyTip.setVisibility(View.VISIBLE);
						}
						break;

					default:
						break;
				}
			}
		};
		// 0 inserts at the head; any other value appends.
		if(position==0){
			datas.add(position, shData);
		}else{
			datas.add(shData);
		}


	}

	/**
	 * 将json字符串转化为list
	 * @param jsonStr json格式的历史纪录字符串
	 * @return 搜索历史列表
	 */
	private List<ListData> json2List(String jsonStr) {
		List<ListData> datas;
		if(jsonStr==null){
			datas=null;
		}else{
			try {
				datas=new LinkedList<ListData>();
				org.json.JSONObject json=new org.json.JSONObject(jsonStr);
				Iterator<String> iter = json.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					String value=json.optString(key);
					// Each stored value becomes a row appended in the order keys() yields them,
					// with position -1.
					addDatatoList(-1,value ,datas);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Unparsable JSON yields null, not an empty list.
				datas=null;
			}
		}
		return datas;
	}
}
