/*
 * Runs the discovery search screen, which switches one layout among three panes: a hot-search
 * ranking, a stored search history, and a result list that holds either keyword suggestions or
 * paged song results. Typing non-blank text asks the server for up to 10 suggestions. Pressing
 * search, or tapping a suggestion, ranking entry or history entry, runs a full search that stores
 * the key in the history table and loads 20 rings per page. Reaching the bottom of the results
 * fetches the next page. The fields isInput, isHotWord, hotWordSeq and contentListscrollState tie
 * the asynchronous callbacks to text edits and scrolling, and a feedback form appears when a
 * search finds nothing.
 */
package com.fenberen.ishang.discovery.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.util.AnimaUtil;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchView extends DiscoveryBaseView implements OnClickListener {

    private EditText inputEdit;

    private View inputClear;

    private ListView hotList;
    private View hotView;

    private ListView historyList;
    private View historyView;

    private View hotEmptyTip;
    private View hotToHistory;

    private View historyEmptyTip;
    private View historyToHot;

    private View clearHistory;

    private View rebackBtn;
    private ListView contentList;

    private ListAdapter hotAdapter;

    private ListAdapter historyAdapter;

    private EditText rebackSong;
    private EditText rebackSinger;

    /**
     * When false, the next text change counts as programmatic and skips the suggestion query.
     * setInputText clears it and afterTextChanged sets it back to true after consuming that one
     * change.
     */
    private boolean isInput = true;
    /**
     * -1 means the user has not scrolled since the last new query. While it is -1,
     * setSearchResultAdapter scrolls to the top and onScroll will not load another page. Otherwise
     * it holds the last AbsListView scroll state.
     */
    private int contentListscrollState = -1;

    /**
     * Hot ranking rows, appended on each successful fetch; updateUI refetches only while this list
     * is empty.
     */
    List<ListData> hotDatas = new ArrayList<ListData>();

    /**
     * Adapter of contentList, created on the first result and then reused for both suggestions and
     * paged results.
     */
    private ListAdapter listAdapter;
    /**
     * True while contentList shows suggestions rather than paged results; onScroll does not page
     * while it is set.
     */
    private boolean isHotWord = false;
    /**
     * Bumped for every suggestion request and every full search. Callbacks compare it with their
     * captured seq to drop stale replies. For example, typing "ab" then "abc" sends seq 1 and 2,
     * and the reply for seq 1 is ignored.
     */
    private int hotWordSeq = 0;

    public SearchView(Context context) {
        super(context);
    }

    /**
     * Views must be bound by initView before setHotAdapter, because setHotAdapter uses hotList and
     * at once starts the ranking fetch.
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
        historyToHot = findViewById(R.id.search_history_hot);
        hotToHistory.setOnClickListener(this);
        historyToHot.setOnClickListener(this);
        clearHistory = findViewById(R.id.search_history_clear);
        clearHistory.setOnClickListener(this);

        hotList = (ListView) findViewById(R.id.search_hot_listview);
        hotList.addFooterView(new ItemBlank(context, 60));
        contentList = (ListView) findViewById(R.id.search_content_listview);
        contentList.addFooterView(new ItemBlank(context, 60));
        historyList = (ListView) findViewById(R.id.search_history_listview);
        historyList.addFooterView(new ItemBlank(context, 60));
        inputEdit = (EditText) findViewById(R.id.search_input_edit);
        inputEdit.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the search and done IME actions start a full search. Returning false leaves
                // the event unconsumed, so the editor still runs its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable editable = inputEdit.getText();
                    // Reset so the new result list scrolls to the top and cannot page until the
                    // user scrolls.
                    contentListscrollState = -1;
                    if (editable != null && editable.toString().trim().length() > 0) {

                        // 进入搜索结果
                        doSeach(editable.toString(), 1, true);
                        MobclickAgent.onEvent(context, "activity_search_button");
                        hiddenEmptyTip();
                    } else {
                        ToastUtil.showToast("输入内容不能为空！");
                    }
                    // The keyboard is hidden in both branches, including the empty-input toast.
                    hiddenSoftKeyboard();
                }
                return false;
            }
        });
        inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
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

                contentListscrollState = -1;
                // A setText from setInputText lands here with isInput false; that change is
                // swallowed and the flag re-armed. A user edit with non-blank text queries
                // suggestions, and blank text returns from the result pane to the hot pane.
                if (!isInput) {
                    isInput = true;
                } else {
                    if (s != null && s.toString().trim().length() != 0) {
                        doHotWordQuerry(s.toString());
                    } else {

                        if (contentList.getVisibility() == View.VISIBLE) {
                            showHot();
                        }
                    }
                }
            }
        });
        // 点击重新加载网络数据
        hotEmptyTip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries the ranking fetch when the user taps the empty tip.
                updateUI();
            }
        });

        contentList.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Any real scroll replaces -1 here, which is what allows onScroll to request
                // further pages.
                contentListscrollState = scrollState;
                Log.e("", "onScrollStatechanged==== " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // A page is fetched only when the last row is visible, nothing is loading, more
                // pages exist, the list is non-empty, the user has scrolled since the last new
                // query, and the list holds results rather than suggestions. For example, with
                // currPage 1 and totalPage 3 this requests page 2 with no progress dialog.
                if (!isLoading && firstVisibleItem + visibleItemCount == totalItemCount) {

                    if (totalPage > currPage && totalItemCount != 0) {

                        if (contentListscrollState != -1 && !isHotWord) {
                            Log.e("", "onScroll=========");
                            doSeach(currKey, currPage + 1, false);
                        }
                    }
                }
            }
        });

        rebackSong = (EditText) findViewById(R.id.search_reback_song);
        rebackSinger = (EditText) findViewById(R.id.search_reback_singer);
        rebackBtn = findViewById(R.id.search_reback_btn);
        rebackBtn.setOnClickListener(this);
    }

    private void hiddenSoftKeyboard() {
        InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input field's window token, so it hides whichever keyboard belongs to that
        // window.
        inputmanger.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);

    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Builds a fresh adapter on each call; showHistory calls this only while historyAdapter is
     * still null.
     */
    private void setHistoryAdapter(List<ListData> datas) {

        historyAdapter = new ListAdapter(context);
        historyList.setAdapter(historyAdapter);

        historyAdapter.setData(datas);
    }

    private void setHotAdapter() {

        hotAdapter = new ListAdapter(context);
        hotList.setAdapter(hotAdapter);
        getSearchKey();
    }

    /**
     * An empty list shows the feedback form but still switches to the result pane. The adapter is
     * created with contentList on the first call and only fed data afterwards. It scrolls to the
     * top only while contentListscrollState is -1, so appended pages keep their position.
     */
    private void setSearchResultAdapter(List<ListData> datas) {
        if (datas == null || datas.size() == 0) {
            showEmptyReback();
        }
        showSearchResult();
        if (listAdapter == null) {

            listAdapter = new ListAdapter(context, datas, contentList);
            contentList.setAdapter(listAdapter);
        } else {

            listAdapter.setData(datas);
        }

        if (contentListscrollState == -1) {
            contentList.smoothScrollToPosition(0);
        }
    }

    private void showEmptyReback() {
        findViewById(R.id.search_content_empty).setVisibility(View.VISIBLE);
        // Prefills the feedback song field with the current input text.
        rebackSong.setText(inputEdit.getText());
    }

    private void hiddenEmptyReback() {
        findViewById(R.id.search_content_empty).setVisibility(View.GONE);
    }

    // 数据加载失败点击重新加载网络数据
    @Override
    protected void updateUI() {
        // hotDatas only grows on success, so a non-empty list means the ranking is already loaded.
        if (hotDatas.size() == 0) {

            getSearchKey();
        }

    }

    // 获取热搜榜数据
    private void getSearchKey() {
        // Fetches the ranking. On success, each key becomes a row numbered from 1 whose click
        // starts a page-1 search and logs an analytics event tagged position_key. An empty list
        // clears the rows and shows the tappable retry tip.
        CmdGetSearchKeys cmd = new CmdGetSearchKeys();
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

            @Override
            protected void networkEnd(Object cmdObj) {
                hiddenProgress();
                try {
                    CmdGetSearchKeys cmd = (CmdGetSearchKeys) cmdObj;

                    int size = cmd.response.searchKindList.size();
                    if (size > 0) {

                        hotEmptyTip.setVisibility(View.GONE);
                        for (int i = 0; i < size; i++) {
                            // Copied into a final local so the click listener logs this row's
                            // 1-based rank.
                            final int position = i + 1;
                            final String key = cmd.response.searchKindList.get(i);
                            hotDatas.add(new ItemSearchHotData(key, i + 1, new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    contentListscrollState = -1;
                                    doSeach(key, 1, true);

                                    AppUtils.onUMengEvent(context, "activity_search_keyword", position + "_" + key);
                                }
                            }));

                        }
                    } else {

                        hotDatas.clear();
                        hotEmptyTip.setVisibility(View.VISIBLE);
                    }

                    hotAdapter.setData(hotDatas);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                hiddenProgress();
                // Shows the server message or a default text, and reveals the tip that retries the
                // fetch on tap.
                ToastUtil.showToast(resInfo == null ? "获取热搜榜出错！" : resInfo);
                hotEmptyTip.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Null is ignored. Clearing isInput first means the text change caused by setText does not
     * start a suggestion query.
     */
    private void setInputText(String text) {
        if (text != null) {
            isInput = false; // 防止输入文本框进行热词查询
            inputEdit.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_input_clear:

                // Because setInputText suppresses afterTextChanged's handling, the return to the
                // hot pane is done here. Clearing also releases the player.
                setInputText("");
                if (contentList.getVisibility() == View.VISIBLE) {
                    showHot();
                }
                PlayerManager.getInstance().release();
                hiddenSoftKeyboard();
                break;

            case R.id.search_reback_btn:
                doSearchReback();
                break;
            case R.id.search_hot_history:
                showHistory();
                MobclickAgent.onEvent(context, "activity_search_history");
                hiddenSoftKeyboard();
                break;

            case R.id.search_history_clear:
                clearHistory();
                MobclickAgent.onEvent(context, "activity_search_history_clear");
                hiddenSoftKeyboard();
                break;

            case R.id.search_history_hot:
                showHot();
                MobclickAgent.onEvent(context, "activity_search_hot");
                hiddenSoftKeyboard();
                break;
        }
    }

    // 提交搜索反馈
    private void doSearchReback() {
        // Both fields must be non-blank. The song is checked first, so with both empty only the
        // song prompt shows.
        Editable rsong = rebackSong.getText();
        if (rsong != null && rsong.toString().trim().length() != 0) {

            Editable rsinger = rebackSinger.getText();

            if (rsinger != null && rsinger.toString().trim().length() != 0) {

                CmdSearchnoFeedback cmd = new CmdSearchnoFeedback();
                // The song text goes into request.songer and the singer text into request.singer.
                cmd.request.songer = rsong.toString();
                cmd.request.singer = rsinger.toString();

                NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

                    @Override
                    protected void networkEnd(Object cmdObj) {
                        ToastUtil.showToast("反馈成功！");
                        // This setText runs with isInput true, so afterTextChanged sees blank text
                        // and returns to the hot pane if results were shown.
                        inputEdit.setText("");
                    }

                    @Override
                    protected void networkError(Object cmdObj, String resCode, String resInfo) {
                        ToastUtil.showToast(resInfo == null ? "反馈失败！" : resInfo);

                    }
                });
            } else {
                ToastUtil.showToast("请输入歌手名！");
            }
        } else {
            ToastUtil.showToast("请输入歌曲名！");
        }
    }

    /**
     * Empties the visible list, shows the empty tip and deletes every stored key. historyAdapter
     * is created by showHistory, so this expects the history pane to have been shown before.
     */
    private void clearHistory() {
        historyAdapter.setData(null);

        historyEmptyTip.setVisibility(View.VISIBLE);
        DBTableSearchHistory.instance().clear();
    }

    /**
     * Each pane that is visible is hidden with an animation, the hot pane animates in, and the
     * feedback form is hidden.
     */
    private void showHot() {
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

    /**
     * Reloads the history from the database on every call, so new searches and deletions appear. A
     * null or empty list shows the empty tip.
     */
    private void showHistory() {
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
        } else {
            historyAdapter.setData(datas);
        }

        if (datas != null && datas.size() > 0) {

            historyEmptyTip.setVisibility(View.GONE);
        } else {
            historyEmptyTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches straight to the result pane with no animation.
     */
    private void showSearchResult() {

        hotView.setVisibility(View.GONE);
        historyView.setVisibility(View.GONE);
        contentList.setVisibility(View.VISIBLE);

    }

    /**
     * 根据输入热词查询
     */
    private void doHotWordQuerry(String keyword) {

        if (keyword != null && keyword.trim().length() != 0) {

            CmdHotWordQuery cmd = new CmdHotWordQuery();
            cmd.request.keyword = keyword;
            cmd.request.maxRows = 10;
            final int seq = ++hotWordSeq;

            NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

                @Override
                protected void networkEnd(Object cmdObj) {
                    if (seq != hotWordSeq) {
                        return;
                    }

                    try {
                        List<ListData> datas = new ArrayList<ListData>();
                        CmdHotWordQuery cmd = (CmdHotWordQuery) cmdObj;
                        int count = cmd.response.result.size();
                        contentListscrollState = -1;
                        isHotWord = true;
                        for (int i = 0; i < count; i++) {

                            final String key = cmd.response.result.get(i);

                            ItemSearchHotData data = new ItemSearchHotData(key, i + 1, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    contentListscrollState = -1;
                                    doSeach(key, 1, true);
                                }
                            });
                            datas.add(data);
                        }

                        // With zero results this shows the feedback form. The branch below then
                        // hides the form and shows the empty tip instead, so the order of these
                        // calls matters.
                        setSearchResultAdapter(datas);

                        if (count > 0) {
                            hiddenEmptyReback();
                            hiddenEmptyTip();
                        } else {

                            // 热词查询无结果
                            hiddenEmptyReback();
                            showEmptyTip();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void networkError(Object cmdObj, String resCode, String resInfo) {
                    // A stale error is ignored the same way; a current one shows the feedback
                    // form.
                    if (seq != hotWordSeq) {
                        return;
                    }
                    showEmptyReback();
                }
            });

        }
    }

    /**
     * Key of the latest full search, reused when fetching further pages.
     */
    private String currKey;

    /**
     * Both come from the last response; currPage starts at 0, so no page is loaded until a search
     * replies.
     */
    private int totalPage = 1;
    private int currPage = 0;
    /**
     * Result rows gathered across pages. When more pages remain, the last element is the progress
     * row.
     */
    private List<ListData> datas = new ArrayList<ListData>();

    /**
     * Set while a search request is in flight, so onScroll does not start a second one.
     */
    private boolean isLoading = false;

    /**
     * Marks the list as results and bumps hotWordSeq, which drops any pending suggestion reply. It
     * puts the key in the input without a suggestion query. The scroll state is saved and restored
     * around setInputText because afterTextChanged would reset it to -1, which would stop paging.
     * Page-1 searches pass showProgress, which opens a dialog and clears earlier rows. Every page,
     * including later ones, adds the key to the history table.
     */
    private void doSeach(final String searchKey, final int pageNum, final boolean showProgress) {

        isHotWord = false;
        hotWordSeq++;

        hiddenSoftKeyboard();

        int scrollState = contentListscrollState;
        setInputText(searchKey);
        contentListscrollState = scrollState;

        String dialogFlag = null;

        currKey = searchKey;
        isLoading = true;
        if (showProgress) {
            dialogFlag = LocalDialogManager.showProgressDialog((FragmentActivity) context, "数据加载中,请稍等...");

            datas.clear();
        }

        final String flag = dialogFlag;

        DBTableSearchHistory.instance().addData(searchKey);

        CmdSearch cmd = new CmdSearch();
        cmd.request.key = searchKey;
        cmd.request.type = 0;
        cmd.request.responseType = Ring.class.getSimpleName();
        // Requests 20 rows of the selected page, with type 0 and the Ring class's simple name as
        // the response type.
        cmd.request.maxRows = 20;
        cmd.request.pageNum = pageNum;

        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

            @Override
            protected void networkEnd(Object cmdObj) {
                try {
                    if (showProgress) {

                        LocalDialogManager.closeDialog(flag);
                    }
                    ListData progressData = null;
                    if (pageNum != 1) {

                        // 翻页时先取下末尾的加载中条目
                        progressData = datas.remove(datas.size() - 1);
                    }

                    CmdSearch cmd = (CmdSearch) cmdObj;

                    int i = 0;
                    for (ResBase ring : cmd.response.resList) {
                        ListData data = new ItemContentData((Ring) ring);
                        // The analytics tag carries the search key and the row's index within this
                        // page, counting from 0.
                        data.flag_um = "搜索_主动搜索-" + searchKey + "_" + i++;
                        datas.add(data);
                    }
                    if (datas.size() > 0) {

                        hiddenEmptyReback();
                    } else {
                        showEmptyReback();
                    }
                    if (progressData == null) {
                        progressData = new ItemProgressData("加载中...");
                    }
                    // The page counters come from the server reply, not from the pageNum that was
                    // sent.
                    totalPage = cmd.response.totalPage;
                    currPage = cmd.response.pageNum;
                    if (totalPage > currPage) {

                        // The progress row is appended only when more pages exist. For example, at
                        // totalPage 3 and currPage 2 it stays at the end; at 3 of 3 it is dropped.
                        datas.add(progressData);
                    }
                    setSearchResultAdapter(datas);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reset after the try/catch, so a failed parse still allows later paging.
                isLoading = false;
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                if (showProgress) {

                    LocalDialogManager.closeDialog(flag);
                }
                ToastUtil.showToast(resInfo == null ? "搜索出错！" : resInfo);
                isLoading = false;
                // On error the dialog is closed, paging is re-enabled and the feedback form is
                // shown.
                showEmptyReback();
            }
        });

    }

    // 获取搜索历史
    private List<ListData> getListFromDB() {

        // Stays null when the table returns null, and showHistory treats that as empty.
        List<ListData> datas = null;

        List<String> searchHistoryList = DBTableSearchHistory.instance().getAllDatas();

        if (searchHistoryList != null) {

            datas = new ArrayList<ListData>();
            for (String keywords : searchHistoryList) {
                // Every stored key is added with position 0, so history analytics events always
                // carry rank 0.
                addDatatoList(0, keywords, datas);
            }
        }

        return datas;
    }

    /**
     * Removes the row from the given list and deletes its key from the database, then returns the
     * same list for the adapter.
     */
    protected List<ListData> delKeyFromHistory(List<ListData> datas, ItemSearchHistoryData data) {

        datas.remove(data);
        DBTableSearchHistory.instance().delData(data.searchKey);
        return datas;
    }

    /**
     * 添加一条搜索历史到列表，点击进行搜索或删除
     */
    private void addDatatoList(final int position, final String keywords, final List<ListData> datas) {

        final ItemSearchHistoryData shData = new ItemSearchHistoryData(keywords, null);
        shData.clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.search_history_lay: {
                        contentListscrollState = -1;
                        // 进入搜索结果
                        doSeach(keywords, 1, true);

                        AppUtils.onUMengEvent(context, "activity_search_history", position + "_" + keywords);

                    }
                    break;
                    case R.id.search_history_delete:
                        historyAdapter.setData(delKeyFromHistory(datas, shData));
                        // After a delete that empties the list, the empty tip is shown.
                        if (datas == null || datas.size() <= 0) {
                            historyEmptyTip.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        };
        datas.add(shData);
    }

    @Override
    protected boolean isBlank() {
        // Counts only accumulated search result rows; suggestions never enter datas, so showing
        // them leaves the view blank by this test.
        return datas.size() <= 0;
    }
}
