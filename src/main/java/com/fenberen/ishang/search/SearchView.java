/*
 * Runs a song search screen in which a hot keyword pane, a search history pane and a result list
 * take turns in the same area. Typed text triggers keyword suggestions, which are shown in the
 * result list. Submitting, or tapping a hot word, a suggestion or a history entry, all lead to
 * doSearch, which stores the key in history, requests paged results and fills the shared result
 * adapter. Shared fields coordinate these paths: isInput skips one suggestion query, hotWordSeq
 * drops stale suggestion replies, and isHotWord, isLoading and contentListscrollState control
 * scrolling and paging. An empty or failed search shows a feedback form prefilled with the query.
 */
package com.fenberen.ishang.search;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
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

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSearchKeys;
import com.telmerex.net.imusic.CmdHotWordQuery;
import com.telmerex.net.imusic.CmdSearch;
import com.telmerex.net.imusic.CmdSearchnoFeedback;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.database.DBTableSearchHistory;
import com.fenberen.ishang.discovery.itemdata.ItemContentData;
import com.fenberen.ishang.discovery.itemdata.ItemProgressData;
import com.fenberen.ishang.discovery.itemdata.ItemSearchHistoryData;
import com.fenberen.ishang.discovery.itemdata.ItemSearchHotData;
import com.fenberen.ishang.discovery.itemview.ItemBlank;
import com.fenberen.ishang.discovery.view.DiscoveryBaseView;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.util.AnimaUtil;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the clear, feedback, tab-switch and clear-history buttons, and
 * dispatches them by view id in onClick.
 */
public class SearchView extends DiscoveryBaseView implements View.OnClickListener {
    /** 搜索输入框 **/
    private EditText inputEdit;
    /** 输入框清空 **/
    private View inputClear;
    /** 热搜词列表 **/
    private ListView hotList;
    /** 热搜界面 **/
    private View hotView;
    /** 热搜提示 **/
    private View hotEmptyTip;
    /** 搜索历史界面 **/
    private View historyView;
    /** 历史提示 **/
    private View historyEmptyTip;
    /** 搜索结果列表 **/
    private ListView contentList;
    /** 热搜->历史 **/
    private View hotToHistory;
    /** 历史->热搜 **/
    private View historyToHot;
    /** 热搜Adapter **/
    private ListAdapter hotAdapter;
    /** 搜索历史Adapter **/
    private ListAdapter historyAdapter;
    /** 搜索结果Adapter **/
    private ListAdapter listAdapter;
    /** 历史 所有列表 **/
    private ListView historyList;
    /** 清空历史 **/
    private View clearHistory;
    /** 歌曲名 **/
    private EditText rebackSong;
    /** 歌手名 **/
    private EditText rebackSinger;
    /** 一键纠错 **/
    private View rebackBtn;
    /** 把文字写入Edittext 控制输入联想 **/
    private boolean isInput = true;
    // 滚动状态，-1 表示需要回到顶部
    private int contentListscrollState = -1;

    /**
     * Hot keyword rows, appended by getSearchKey; updateUI fetches them again only when this list
     * is empty.
     */
    List<ListData> hotDatas = new ArrayList<>();
    /**
     * True while suggestions or the hot pane are showing, so onScroll does not page; doSearch sets
     * it back to false.
     */
    private boolean isHotWord = false;
    /**
     * Identifies the newest suggestion request; every suggestion query and every search increments
     * it, so a reply carrying an older number is ignored.
     */
    private int hotWordSeq = 0;
    /**
     * Search result rows gathered across pages, possibly ending with a progress row; cleared when
     * a new search starts (showProgress true); isBlank reads it.
     */
    private List<ListData> datas = new ArrayList<>();
    /** 总页数 **/
    private int totalPage = 1;
    /**
     * Key of the last search, which onScroll reuses to request the next page.
     */
    private String currKey;
    private int currPage = 0;
    /** 加载的状态 防止重复请求 **/
    private boolean isLoading = false;

    public SearchView(Context context) {
        super(context);
    }

    /**
     * The layout must be set before initView looks up views, and hotList must exist before
     * setHotAdapter binds it and starts the keyword request.
     */
    @Override
    protected void initialize() { 
        setContentView(R.layout.discovery_search_fragment);
        initView();
        setHotAdapter();
    }

    private void initView() {
        inputClear = findViewById(R.id.search_input_clear);
        inputClear.setOnClickListener(this);
        hotView = findViewById(R.id.search_hot_lay);
        historyView = findViewById(R.id.search_history_lay);
        hotEmptyTip = findViewById(R.id.search_hot_empty_tip);
        historyEmptyTip = findViewById(R.id.search_history_empty_tip);
        hotToHistory = findViewById(R.id.search_hot_history);
        historyToHot =  findViewById(R.id.search_history_hot);
        hotToHistory.setOnClickListener(this);
        historyToHot.setOnClickListener(this);
        clearHistory = findViewById(R.id.search_history_clear);
        clearHistory.setOnClickListener(this);
        /** 热搜列表 **/
        hotList = (ListView) findViewById(R.id.search_hot_listview);
        // Each list gets a blank footer row; on contentList that footer counts in the
        // totalItemCount that onScroll compares.
        hotList.addFooterView(new ItemBlank(context, 60));
        /** 搜索List **/
        contentList = (ListView) findViewById(R.id.search_content_listview);
        contentList.addFooterView(new ItemBlank(context, 60));
        /** 搜索历史 **/
        historyList = (ListView) findViewById(R.id.search_history_listview);
        historyList.addFooterView(new ItemBlank(context, 60));
        inputEdit = (EditText) findViewById(R.id.search_input_edit);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search and Done both submit; the scroll state is reset to -1 so the new results
                // start at the top; returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable editable = inputEdit.getText();
                    contentListscrollState = -1;
                    if (editable != null && editable.toString().trim().length() > 0) {
                        doSearch(editable.toString(), 1, true);
                        AppUtils.onUMengEvent(context, "activity_search_button", "activity_search_button");
                        hiddenEmptyTip();
                    } else {
                        ToastUtil.showToast("输入内容不能为空！");
                    }
                    hiddenSoftKeyboard();
                }
                return false;
            }
        });
        
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    showSoftKeyboard();
                }
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change marks the results for scrolling to top. When isInput is false the
                // text was set by setInputText, so the suggestion query is skipped once and the
                // flag is rearmed.
                contentListscrollState = -1;
                if (!isInput) {
                    isInput = true;
                } else {
                    // Empty or whitespace-only text returns to the hot pane, but only when the
                    // result list is currently showing.
                    if (s == null || s.toString().trim().length() == 0) {
                        if (contentList.getVisibility() == View.VISIBLE) {
                            showHot();
                        }
                        return;
                    }
                    // Each non-empty typed change sends a suggestion query; older replies are
                    // dropped through hotWordSeq.
                    doHotWordQuerry(s.toString());
                }
            }
        });
        
        /** 点击热搜提示重新加载 **/
        hotEmptyTip.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Tapping the empty tip retries; updateUI requests keywords only when none are
                // loaded.
                updateUI();
            }
        });
        /** 分页加载 **/
        contentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 保存当前滚动状态
                contentListscrollState = scrollState;
                Log.e("", "onScrollStatechanged==== " + scrollState);
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pages only when no request is in flight, the last row is on screen, more pages
                // exist, the list isn't empty and a scroll event has occurred since the last reset
                // to -1. Example: first 5 + visible 12 = total 17 means the footer is visible. The
                // -1 gate stops freshly set results from paging at once.
                if (!isLoading && firstVisibleItem + visibleItemCount == totalItemCount && totalPage > currPage
                        && totalItemCount != 0 && contentListscrollState != -1) {
                    // Suggestion rows are not paged search results, so they never load more.
                    if (!isHotWord) {
                        Log.e("", "onScroll=========");
                        // Without a dialog, existing rows are kept and the trailing progress row
                        // is replaced by the new page.
                        doSearch(currKey, currPage + 1, false);
                    }
                    
                }
            }
        });
        /** 搜索反馈内容 **/
        rebackSong = (EditText) findViewById(R.id.search_reback_song);
        /** 歌手名 **/
        rebackSinger = (EditText) findViewById(R.id.search_reback_singer);
        /** 一键反馈 **/
        rebackBtn = findViewById(R.id.search_reback_btn);
        rebackBtn.setOnClickListener(this);
        
    }
    
    private void hiddenSoftKeyboard() {
        // Hides the keyboard through the input field's window token.
        InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputEdit,InputMethodManager.SHOW_IMPLICIT);
    }
    
    /**
     * @category 设置搜索历史Adapter
     */
    private void setHistoryAdapter(List<ListData> datas) {
        // Created only on the first showHistory; later visits reuse it and replace its data.
        historyAdapter = new ListAdapter(context);
        historyList.setAdapter(historyAdapter);
        historyAdapter.setData(datas);
    }

    /**
     * @category 设置热搜词Adapter
     */
    private void setHotAdapter() {
        hotAdapter = new ListAdapter(context);
        hotList.setAdapter(hotAdapter);
        // Keywords are requested as soon as the adapter is bound.
        getSearchKey();
    }

    /**
     * @category 设置搜索结果Adapter
     * @param datas
     */
    private void setSearchResultAdapter(List<ListData> datas) {
        // An empty list shows the feedback form, and the result list is still made visible below
        // it.
        if (datas == null || datas.size() == 0)
            showEmptyReback();
        showSearchResult();
        // 如果listAdapter为null，则创建，否则只用修改数据
        if (listAdapter == null) {
            // Created once and bound to contentList; later calls only swap data, so suggestion
            // rows and search rows share this adapter.
            listAdapter = new ListAdapter(context, datas, contentList);
            contentList.setAdapter(listAdapter);
        } else
            listAdapter.setData(datas);
        // -1 means new input or a new search reset the list, so it scrolls back; during
        // user-driven paging the stored scroll state keeps the position.
        if (contentListscrollState == -1)
            contentList.smoothScrollToPosition(0);
    }

    /** 显示一键反馈 **/
    private void showEmptyReback() {
        findViewById(R.id.search_content_empty).setVisibility(View.VISIBLE);
        // Prefills the song field with the current query.
        rebackSong.setText(inputEdit.getText());
    }

    /** 隐藏一键反馈 **/
    private void hiddenEmptyReback() {
        findViewById(R.id.search_content_empty).setVisibility(View.GONE);
    }

    /**
     * 更新UI
     */
    @Override
    protected void updateUI() {
        // Fetches only when nothing is loaded, because networkEnd appends to hotDatas.
        if (hotDatas.size() == 0) {
            getSearchKey();
        }
    }

    /**
     * @category 热搜词
     */
    private void getSearchKey() {
        CmdGetSearchKeys cmd = new CmdGetSearchKeys();
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
            
            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                // On failure the progress is hidden, the server message or a default toast is
                // shown, and the tip is made visible so the user can tap to retry.
                hiddenProgress();
                ToastUtil.showToast(resInfo == null ?"获取热搜榜出错！":resInfo);
                hotEmptyTip.setVisibility(View.VISIBLE);
            }
            
            @Override
            protected void networkEnd(Object cmdObj) {
                hiddenProgress();
                try {
                    CmdGetSearchKeys cmd = (CmdGetSearchKeys) cmdObj;
                    // Any exception while reading the response is caught and printed, and the
                    // adapter data is left as it was.
                    int size = cmd.response.searchKindList.size();
                    if (size > 0) {
                        hotEmptyTip.setVisibility(View.GONE);
                        for (int i = 0; i < size; i++) {
                            // 数据转数组
                            final int position = i + 1;
                            final String key = cmd.response.searchKindList.get(i);
                            View.OnClickListener clickListener = new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    contentListscrollState = -1;
                                    // A hot word tap starts a fresh first-page search with a
                                    // dialog.
                                    doSearch(key, 1, true);
                                    // 点击热词的次数
                                    AppUtils.onUMengEvent(context, "activity_search_keyword",
                                            position + "_" + key);
                                    CountlyHelper.recordEvent(context, "activity_search_hotword",position+"_"+key);
                                }
                            };
                            hotDatas.add(new ItemSearchHotData(key, i + 1, clickListener));
                        }
                    } else {
                        // An empty response clears the rows and shows the tip.
                        hotDatas.clear();
                        hotEmptyTip.setVisibility(View.VISIBLE);
                    }
                    hotAdapter.setData(hotDatas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** 更新搜索框 **/
    public void setInputText(String text) {
        if (null != text) {
            // Null is ignored; otherwise isInput is lowered so the TextWatcher treats this change
            // as programmatic and sends no suggestion query.
            isInput = false;
            inputEdit.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_input_clear:
            // Clearing goes through setInputText, so the watcher neither queries nor switches
            // panes; the hot pane is therefore shown here, and the shared player is released.
            setInputText("");
            if (contentList.getVisibility() == View.VISIBLE)
                showHot();
            PlayerManager.getInstance().release();
            hiddenSoftKeyboard();
            hiddenEmptyReback();
            hiddenEmptyTip();
            break;
        case R.id.search_reback_btn:
            doSearchReback();
            break;
        case R.id.search_hot_history:
            showHistory();
            // 点击历史tab的次数
            AppUtils.onUMengEvent(context, "activity_search_history", "activity_search_history");
            hiddenSoftKeyboard();
            break;
        case R.id.search_history_clear:
            clearHistory();
            // 点击清空历史的次数
            AppUtils.onUMengEvent(context, "activity_search_history_clear", "activity_search_history_clear");
            hiddenSoftKeyboard();
            break;
        case R.id.search_history_hot:
            showHot();
            // 点击热搜tab的次数
            AppUtils.onUMengEvent(context, "activity_search_hot", "activity_search_hot");
            hiddenSoftKeyboard();
            break;
        default:
            break;
        }
    }

    /** 搜索反馈 **/
    private void doSearchReback() {
        Editable rsong = rebackSong.getText();
        // Both fields must contain non-whitespace text; the first empty one stops with a toast
        // before any request.
        if (rsong == null || rsong.toString().trim().length() == 0) {
            ToastUtil.showToast("请输入歌曲名！");
            return;
        }
        Editable rsinger = rebackSinger.getText();
        if (rsinger == null || rsinger.toString().trim().length() == 0) {
            ToastUtil.showToast("请输入歌手名！");
            return;
        }
        CmdSearchnoFeedback cmd = new CmdSearchnoFeedback();
        // The song name goes into the request field songer and the singer name into singer.
        cmd.request.songer = rsong.toString();
        cmd.request.singer = rsinger.toString();
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                ToastUtil.showToast(resInfo == null ?"反馈失败！":resInfo);
            }

            @Override
            protected void networkEnd(Object cmdObj) {
                ToastUtil.showToast("反馈成功！");
                // Set directly rather than through setInputText, so isInput stays true and the
                // watcher sees empty text, returning to the hot pane if results were visible.
                inputEdit.setText("");
            }
        });
    }

    /**
     * @category 清空历史
     */
    private void clearHistory() {
        // Clears the shown rows, shows the empty tip and empties the stored history table.
        historyAdapter.setData(null);
        historyEmptyTip.setVisibility(View.VISIBLE);
        DBTableSearchHistory.instance().clear();
    }

    private void showHot() {
        // Setting isHotWord stops onScroll from paging while this pane is up.
        isHotWord = true;
        if (historyView.getVisibility() == View.VISIBLE) {
            historyView.setVisibility(View.GONE);
            historyView.startAnimation(AnimaUtil.getInstance().getForgHidden());
        }
        if (contentList.getVisibility() == View.VISIBLE) {
            contentList.setVisibility(View.GONE);
            contentList.startAnimation(AnimaUtil.getInstance().getForgHidden());
        }
        hotView.setVisibility(View.VISIBLE);
        hotView.startAnimation(AnimaUtil.getInstance().getHotShow());
        hiddenEmptyReback();
    }

    private void showHistory() {
        // History is read from the database again on each visit, so it reflects searches made
        // since the last visit.
        contentList.setVisibility(View.GONE);
        if (hotView.getVisibility() == View.VISIBLE) {
            hotView.setVisibility(View.GONE);
            hotView.startAnimation(AnimaUtil.getInstance().getHotHidden());
        }
        historyView.setVisibility(View.VISIBLE);
        historyView.startAnimation(AnimaUtil.getInstance().getForgShown());
        List<ListData> datas = getListFromDB();
        if (historyAdapter == null) {
            setHistoryAdapter(datas);
        } else
            historyAdapter.setData(datas);
        // A null result (database returned null) or an empty one both show the empty tip.
        if (datas == null || datas.size() <= 0) {
            historyEmptyTip.setVisibility(View.VISIBLE);
        } else
            historyEmptyTip.setVisibility(View.GONE);
    }

    private void showSearchResult() {
        // Hides both panes so only the result list (search or suggestions) is visible.
        hotView.setVisibility(View.GONE);
        historyView.setVisibility(View.GONE);
        contentList.setVisibility(View.VISIBLE);
    }

    /**
     * @category 热词联想
     * @param keyword
     */
    private void doHotWordQuerry(String keyword) {
        if (keyword == null || keyword.trim().length() == 0)
            return;
        CmdHotWordQuery cmd = new CmdHotWordQuery();
        cmd.request.keyword = keyword;
        // At most 10 suggestions are requested.
        cmd.request.maxRows = 10;
        // The incremented counter is captured so each callback can tell whether a newer query or a
        // search has started since.
        final int seq = ++hotWordSeq;
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                // A stale failure is ignored; a current one shows the feedback form.
                if (seq != hotWordSeq) {
                    return;
                }
                showEmptyReback();
            }

            @Override
            protected void networkEnd(Object cmdObj) {
                if (seq != hotWordSeq) {
                    return;
                }
                try {
                    List<ListData> datas = new ArrayList<ListData>();
                    CmdHotWordQuery cmd = (CmdHotWordQuery) cmdObj;
                    int count = cmd.response.result.size();
                    // Suggestions go into the result list: scroll is reset to the top, and
                    // isHotWord keeps onScroll from paging them.
                    contentListscrollState = -1;
                    isHotWord = true;
                    for (int i = 0; i < count; i++) {
                        final String key = cmd.response.result.get(i);
                        datas.add(new ItemSearchHotData(key, (i + 1), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                contentListscrollState = -1;
                                doSearch(key, 1, true);
                            }
                        }));
                    }
                    // This local list becomes the adapter data; the field datas holding search
                    // pages is untouched.
                    setSearchResultAdapter(datas);
                    if (count > 0) {
                        hiddenEmptyReback();
                        hiddenEmptyTip();
                    } else {
                        hiddenEmptyReback();
                        showEmptyTip();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * @category 搜索
     * @param searchKey
     * @param pageNum
     * @param showProgress
     */
    public void doSearch(final String searchKey, final int pageNum, final boolean showProgress) {
        // Marks a real search and invalidates pending suggestion replies, so a late suggestion
        // cannot overwrite the results.
        isHotWord = false;
        hotWordSeq++;
        hiddenSoftKeyboard();
        // setInputText fires the watcher, which resets the scroll state to -1; saving and
        // restoring it keeps a page-2 load from jumping to the top.
        int scrollState = contentListscrollState;
        setInputText(searchKey);
        contentListscrollState = scrollState;
        String dialog = null;
        currKey = searchKey;
        // Stays true until one of the callbacks runs, which blocks duplicate requests from
        // onScroll.
        isLoading = true;
        // showProgress true marks a new search: a dialog is shown and earlier pages are discarded;
        // paging calls pass false.
        if (showProgress) {
            dialog = LocalDialogManager.showProgressDialog((FragmentActivity) context, "数据加载中,请稍等...");
            datas.clear();
        }
        final String dialogRef = dialog;
        // Every call, including page requests, adds the key to history.
        DBTableSearchHistory.instance().addData(searchKey);
        CmdSearch cmd = new CmdSearch();
        cmd.request.key = searchKey;
        cmd.request.type = 0;
        cmd.request.responseType = "Ring";
        // Pages hold 15 rows; the follow-up check below compares against this value.
        cmd.request.maxRows = 15;
        cmd.request.pageNum = pageNum;
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                if (showProgress)
                    LocalDialogManager.closeDialog(dialogRef);
                ToastUtil.showToast(resInfo == null ?"搜索出错！":resInfo);
                isLoading = false;
                showEmptyReback();
            }

            @Override
            protected void networkEnd(Object cmdObj) {
                isLoading = false;
                try {
                    if (showProgress)
                        LocalDialogManager.closeDialog(dialogRef);
                    ListData progressData = null;
                    // 加载更多优先去掉之前的加载菊花
                    if (pageNum != 1)
                        progressData = datas.remove(datas.size() - 1);
                    CmdSearch cmd = (CmdSearch) cmdObj;
                    int index = 0;
                    for (ResBase ring : cmd.response.resList) {
                        ListData data = new ItemContentData((Ring) ring);
                        data.flag_um = "搜索_主动搜索-" + searchKey + "_" + index;
                        datas.add(data);
                        index++;
                    }
                    // The form shows only when there are no rows at all across pages.
                    if (datas.size() > 0)
                        hiddenEmptyReback();
                    else
                        showEmptyReback();
                    // 菊花数据
                    if (progressData == null)
                        progressData = new ItemProgressData("加载中...");
                    // 计算总页数
                    totalPage = cmd.response.totalPage;
                    // totalPage and currPage come from the response and drive the onScroll check.
                    currPage = cmd.response.pageNum;
                    if (totalPage > currPage) // 显示菊花
                        datas.add(progressData);
                    setSearchResultAdapter(datas);
                    // 解决有些搜索结果太少，导致不能正常触发加载更多的问题
                    // 比如搜索“lalala”，得到的结果可能只有10个，那么就触发加载更多
                    // 如果加载更多还是没有结果就不用再去请求了
                    if (datas.size() < cmd.request.maxRows && cmd.response.totalRows > cmd.request.maxRows
                            && cmd.request.pageNum < cmd.response.totalPage)
                        doSearch(searchKey, ++cmd.request.pageNum, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 搜索结果页面PV
                CountlyHelper.recordEvent(context, "page_search_result", searchKey);
            }
        });
    }

    /**
     * @category 从数据库读取历史
     * @return
     */
    private List<ListData> getListFromDB() {
        // Returns null when the database gives null; otherwise returns one history row per stored
        // key, in the order received.
        List<ListData> datas = null;
        List<String> searchHistoryList = DBTableSearchHistory.instance().getAllDatas();
        if (searchHistoryList == null)
            return datas;
        datas = new ArrayList<ListData>();
        for (String keywords : searchHistoryList) {
            // Every row gets position 0, so history taps are logged as "0_" plus the key.
            addDatatoList(0, keywords, datas);
        }
        return datas;
    }

    /**
     * 从列表和DB中删除关键词
     */
    protected List<ListData> delKeyFromHistory(final List<ListData> datas, ItemSearchHistoryData data) {
        // Removes the row from the shown list and its key from the database.
        datas.remove(data);
        DBTableSearchHistory.instance().delData(data.searchKey);
        return datas;
    }

    private void addDatatoList(final int position, final String keywords, final List<ListData> datas) {
        // The listener is assigned after construction so it can refer to shData when deleting.
        final ItemSearchHistoryData shData = new ItemSearchHistoryData(keywords, null);
        shData.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One listener serves the whole row and its delete button, told apart by view id.
                switch (v.getId()) {
                case R.id.search_history_lay:
                    contentListscrollState = -1;
                    doSearch(keywords, 1, true);
                    AppUtils.onUMengEvent(context, "activity_search_history", position + "_" + keywords);
                    break;
                case R.id.search_history_delete:
                    /** 删除历史搜索词 **/
                    historyAdapter.setData(delKeyFromHistory(datas, shData));
                    if (datas == null || datas.size() <= 0) {
                        historyEmptyTip.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
                }
            }
        };
        datas.add(shData);
    }

    @Override
    protected boolean isBlank() {
        // Blank means no search result rows are held.
        return !(datas.size() > 0);
    }

}
