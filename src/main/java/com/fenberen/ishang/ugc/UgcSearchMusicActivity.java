/*
 * Searches for ringtones to pick as music. Typing fetches keyword suggestions, while submitting a
 * keyword or tapping a suggestion runs a paged search whose rows fill the same list. Every search
 * and suggestion request bumps requestSeq, and each reply compares its own number against it so
 * that only the latest request can change the list. isInput lets setInputText put the searched
 * keyword into the box without triggering a suggestion query. The screen closes when a
 * ChooseRingEvent arrives on EventBus.
 */
package com.fenberen.ishang.ugc;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdHotWordQuery;
import com.telmerex.net.imusic.CmdSearch;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.database.DBTableSearchHistory;
import com.fenberen.ishang.discovery.itemdata.ItemProgressData;
import com.fenberen.ishang.discovery.itemdata.ItemSearchHotData;
import com.fenberen.ishang.event.ChooseRingEvent;
import com.fenberen.ishang.ugc.itemdata.MusicChooseItemData;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UgcSearchMusicActivity extends BaseActivity {

    private EditText editText;
    private View backBtn;
    private ListView resultListView;
    private View emptyTip;
    private View inputClearBtn;

    private List<ListData> datas = new ArrayList<ListData>();
    private ListAdapter resultListAdapter;

    /**
     * Keyword of the current search, reused for next pages and for the stat tags.
     */
    private String currKey;
    /**
     * True while a search request is pending; onScroll will not page during that time.
     */
    private boolean isLoading;
    /**
     * Paging state from the last search reply. Suggestions zero both so that scrolling does not
     * page.
     */
    private int totalPage = 0;
    private int currPage = 0;
    /**
     * Each request increments this counter; a reply whose captured number differs is stale.
     */
    private int requestSeq = 0;
    /**
     * 是否为输入,联想词
     */
    private boolean isInput = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        setTitleHidden();
        setContentView(R.layout.activity_ugc_search_music);
        initStatusBarVisibility();
        StatusBarUtil.StatusBarDarkMode(this);
        editText = (EditText) findViewById(R.id.et_search_music);
        backBtn = findViewById(R.id.btn_back);
        resultListView = (ListView) findViewById(R.id.result_list_view);
        emptyTip = findViewById(R.id.empty_tip);
        inputClearBtn = findViewById(R.id.search_input_clear);
        initEvent();
        updateEmptyTip();
        // Registered here and unregistered in onDestroy, so onEvent can receive ChooseRingEvent.
        EventBus.getDefault().register(this);
    }

    private void initStatusBarVisibility() {
        // From KitKat on, the top blank view is sized to the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View topBlank = findViewById(R.id.top_blank);
            topBlank.getLayoutParams().height = AppUtils.getStatusBarHeight(this);
        }
    }

    private void initEvent() {
        resultListAdapter = new ListAdapter(UgcSearchMusicActivity.this, datas, null);
        resultListView.setAdapter(resultListAdapter);

        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the last row is visible and nothing is loading, the next page loads; for
                // example, totalPage 3 and currPage 1 fetch page 2. The totalItemCount check skips
                // an empty list.
                if (!isLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (totalPage > currPage && totalItemCount != 0) {
                        doSearch(currKey, currPage + 1, false);
                    }
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideInputKeyboard(UgcSearchMusicActivity.this);
                finish();
            }
        });

        inputClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") also fires the watcher, which runs doHotWordSearch with empty text.
                // That bumps requestSeq, so any pending reply is dropped.
                currKey = "";
                editText.setText("");
                datas.clear();
                resultListAdapter.notifyDataSetChanged();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable editTxt = editText.getText();
                    if (editTxt != null && editTxt.toString().trim().length() > 0) {
                        doSearch(editTxt.toString(), 1, true);
                    } else {
                        ToastUtil.showToast("输入内容不能为空！");
                    }
                    AppUtils.hideInputKeyboard(UgcSearchMusicActivity.this);
                }
                // Returning false lets the default handling of the IME action run as well.
                return false;
            }
        });

        // 搜索框内容改变监听
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips exactly one change after setInputText, then re-arms.
                if (!isInput) {
                    isInput = true;
                    return;
                }
                doHotWordSearch(s.toString());
            }
        });
    }

    /**
     * isNetProgress marks a fresh search that shows progress and clears the list; page loads pass
     * false and append. Every call records keys in the search history and writes them into the
     * input, and each page asks for 15 rows of Ring results.
     */
    public void doSearch(String keys, int page, boolean isNetProgress) {
        emptyTip.setVisibility(View.GONE);

        AppUtils.hideInputKeyboard(this);
        currKey = keys;
        setInputText(currKey);
        isLoading = true;
        final int seq = ++requestSeq;
        if (isNetProgress) {
            showProgress("努力卖萌搜索中...");
            datas.clear();
        }

        DBTableSearchHistory.instance().addData(keys);

        CmdSearch cmd = new CmdSearch();
        cmd.request.key = keys;
        cmd.request.type = 7;
        cmd.request.responseType = "Ring";
        cmd.request.maxRows = 15;
        cmd.request.pageNum = page;
        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(getBaseContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                // A newer search or suggestion request replaced this one: its rows are dropped,
                // but the progress and the paging flag are still released.
                if (seq != requestSeq) {
                    hiddenProgress();
                    isLoading = false;
                    return;
                }
                boolean nextRequested = false;
                try {
                    hiddenProgress();

                    ListData progressData = null;
                    // On later pages the last row is the loading row added by the previous reply.
                    // It is taken off so the new rows go above it, and it can then be added back.
                    if (page != 1) {
                        progressData = datas.remove(datas.size() - 1);
                    }

                    CmdSearch cmd = (CmdSearch) cmdObj;
                    int i = 0;
                    for (ResBase data : cmd.response.resList) {
                        ListData item = new MusicChooseItemData((Ring) data);
                        // The tag holds the key and the row's index within this page, restarting
                        // at 0 on each page.
                        item.flag_um = "UGC搜索_主动搜索-" + currKey + "_" + (i++);
                        datas.add(item);
                    }

                    if (progressData == null) {
                        progressData = new ItemProgressData("加载中...");
                    }

                    totalPage = cmd.response.totalPage;
                    currPage = cmd.response.pageNum;
                    // The loading row stays at the end only while more pages remain. It is also
                    // the row that onScroll reaches to trigger the next page.
                    if (totalPage > currPage) {
                        datas.add(progressData);
                    }
                    resultListAdapter.notifyDataSetChanged();

                    // Tops up a short first screen, where the list size includes the loading row.
                    // For example, page 1 giving 10 rows plus the loading row is 11, below 15;
                    // with totalRows 40 and totalPage 3, page 2 is requested at once.
                    if (datas.size() < cmd.request.maxRows && cmd.response.totalRows > cmd.request.maxRows
                            && (cmd.request.pageNum < cmd.response.totalPage)) {
                        nextRequested = true;
                        doSearch(currKey, ++cmd.request.pageNum, false);
                    }

                    updateEmptyTip();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when the try block throws, so paging is not blocked forever; a chained
                // request keeps the flag set until its own reply.
                if (!nextRequested) {
                    isLoading = false;
                }
                CountlyHelper.recordEvent(context, "page_ugc_search_result", currKey);
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                hiddenProgress();
                ToastUtil.showToast(resInfo == null ? "搜索出错！" : resInfo);
                isLoading = false;
                updateEmptyTip();
            }
        });
    }

    private void doHotWordSearch(String keyWord) {
        // The number is taken before the blank check, so clearing the box also cancels any pending
        // search or suggestion reply.
        final int seq = ++requestSeq;
        if (keyWord == null || keyWord.trim().length() == 0) {
            datas.clear();
            resultListAdapter.notifyDataSetChanged();
            updateEmptyTip();
            return;
        }
        CmdHotWordQuery cmd = new CmdHotWordQuery();
        cmd.request.keyword = keyWord;
        cmd.request.maxRows = 10;
        NetworkManager.getInstance().connector(getBaseContext(), cmd, new QuietHandler(getBaseContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                if (seq != requestSeq) {
                    return;
                }
                CmdHotWordQuery cmd = (CmdHotWordQuery) cmdObj;
                final int count = cmd.response.result.size();
                // An empty suggestion reply leaves the current list as it is.
                if (count > 0) {
                    datas.clear();
                    for (int i = 0; i < count; i++) {
                        final String key = cmd.response.result.get(i);
                        datas.add(new ItemSearchHotData(key, i + 1, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a suggestion starts a fresh first-page search for that
                                // word.
                                doSearch(key, 1, true);
                            }
                        }));
                    }
                    totalPage = 0;
                    currPage = 0;
                    resultListAdapter.notifyDataSetChanged();
                }
                updateEmptyTip();
            }
        });
    }

    public void setInputText(String keyWord) {
        if (keyWord != null) {
            // Stops the watcher from turning this programmatically set text into a suggestion
            // query. A null keyword changes nothing.
            isInput = false;
            editText.setText(keyWord);
            editText.setSelection(keyWord.length());
        }
    }

    void updateEmptyTip() {
        // The loading row counts as data, so the tip stays hidden while that row is shown.
        if (datas.size() == 0) {
            emptyTip.setVisibility(View.VISIBLE);
        } else {
            emptyTip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this method by its name whenever a ChooseRingEvent is posted, closing the
     * screen.
     */
    public void onEvent(ChooseRingEvent event) {
        finish();
    }
}
