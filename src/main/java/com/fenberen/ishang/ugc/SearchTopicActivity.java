/*
 * Lets the user pick or create a topic. It loads a fixed recommended list once, searches as the
 * user types, and shows the results in the same list. A create prompt appears when no result has
 * exactly the typed name. One ListAdapter is switched with setData between recommendList and
 * searchResultList. Creating a topic, or receiving a TopicSelectedEvent, returns topicName and
 * topicId with result code 1005 and finishes.
 */
package com.fenberen.ishang.ugc;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Topic;
import com.telmerex.net.imusic.newcmd.CmdCreateTopic;
import com.telmerex.net.imusic.newcmd.CmdSearchTopic;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.event.TopicSelectedEvent;
import com.fenberen.ishang.ugc.topic.ItemSimpleSearchTopicData;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索话题
 */
public class SearchTopicActivity extends BaseActivity {

    /**
     * These package-private fields are filled by ButterKnife.bind in onCreate and nulled again by
     * ButterKnife.unbind in onDestroy.
     */
    @Bind(R.id.topic_list)
    ListView topicListView;
    @Bind(R.id.btn_back)
    View btnBack;
    @Bind(R.id.topic_search_et)
    EditText searchBox;
    @Bind(R.id.search_tip_tv)
    TextView searchTip;
    @Bind(R.id.create_topic_tip_tv)
    TextView createTopicTip;
    @Bind(R.id.btn_clear)
    View btnClearSearch;
    /**
     * recommendList is filled once by getData, and searchResultList is cleared and refilled by
     * each current search response.
     */
    private List<ListData> recommendList = new ArrayList<>();//推荐话题
    private List<ListData> searchResultList = new ArrayList<>();//搜索话题
    private ListAdapter listAdapter;//话题列表适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_topic);
        // Must run before initEvent and getData, which use the bound views.
        ButterKnife.bind(this);
        setTitleHidden();
        initEvent();
        initStatusBarVisibility();
        StatusBarUtil.StatusBarDarkMode(this);
        getData();
        EventBus.getDefault().register(this);

    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        // The adapter starts on recommendList, so rows that getData appends later appear after
        // notifyDataSetChanged.
        listAdapter = new ListAdapter(this, recommendList);
        topicListView.setAdapter(listAdapter);
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search also runs from afterTextChanged on each edit; this path mainly hides
                // the keyboard and rejects input that is only whitespace. Returning false leaves
                // the default editor-action handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {// 点击了搜索按钮
                    Editable editable = searchBox.getText();
                    if (editable != null && editable.toString().trim().length() > 0) {
                        doSearch(editable.toString());
                        hiddenEmptyTip();
                    } else
                        ToastUtil.showToast("输入内容不能为空");
                    AppUtils.hideInputKeyboard(SearchTopicActivity.this);//收起软键盘
                }
                return false;
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit starts a search, so several requests can be in flight; only a response
                // whose keyword still matches the text is shown. Clearing the text switches back to
                // the recommended topics.
                if (editable.length() > 0) {
                    // Any non-empty text, including spaces, starts a search and shows the clear
                    // button.
                    btnClearSearch.setVisibility(View.VISIBLE);//显示清除搜索按钮
                    doSearch(editable.toString());//执行搜索

                } else {
                    showRecommend();//显示推荐话题
                    btnClearSearch.setVisibility(View.INVISIBLE);//隐藏清除搜索按钮
                }
            }
        });
    }

    /**
     * 执行搜索
     *
     * @param keyword 关键字
     */
    private void doSearch(final String keyword) {
        // The keyword is sent exactly as typed, untrimmed.
        CmdSearchTopic cmdSearchTopic = new CmdSearchTopic();
        cmdSearchTopic.request.keyword = keyword;
        NetworkManager.getInstance().connector(SearchTopicActivity.this, cmdSearchTopic, new QuietHandler(getBaseContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                // Drops stale replies. Example: typing "ab" sends "a" and then "ab"; a reply for
                // "a" that arrives while the box shows "ab" is ignored.
                if (!keyword.equals(searchBox.getText().toString())) return;
                CmdSearchTopic searchTopic = (CmdSearchTopic) cmdObj;
                // Cleared even when the result is empty, so an empty reply leads to the create
                // prompt with the list hidden.
                searchResultList.clear();
                if (searchTopic.response.result.size() > 0) {
                    for (CmdSearchTopic.TopicSearch topicSearch : searchTopic.response.result) {
                        searchResultList.add(new ItemSimpleSearchTopicData(topicSearch.name, topicSearch.id));
                    }
                }
                showSearchResult();//显示搜索结果
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                super.networkError(cmdObj, resCode, resInfo);
                // The toast is shown before the staleness check, so errors from outdated searches
                // still show.
                ToastUtil.showToast(resInfo);
                if (!keyword.equals(searchBox.getText().toString())) return;
                // On error the previous searchResultList is shown again for the current text.
                showSearchResult();
            }

        });
    }

    /**
     * 显示搜索话题结果
     */
    private void showSearchResult() {
        // With no results, the list and label are left alone here; showCreateTip hides them.
        if (searchResultList.size() > 0) {
            searchTip.setText("搜索结果");
            topicListView.setVisibility(View.VISIBLE);
            searchTip.setVisibility(View.VISIBLE);
            listAdapter.setData(searchResultList);
        }
        showCreateTip();//显示创建话题提示

    }

    /**
     * 显示创建话题提示
     */
    private void showCreateTip() {
        // Reads the live box text, which the staleness checks keep equal to the searched keyword.
        String topic = searchBox.getText().toString();
        if (!TextUtils.isEmpty(topic)) {
            boolean hasSameTopic = false;
            for (ListData data : searchResultList) {
                if (!(data instanceof ItemSimpleSearchTopicData)) continue;
                ItemSimpleSearchTopicData topicData = (ItemSimpleSearchTopicData) data;
                // Exact, case-sensitive match against the whole untrimmed text.
                if (topicData.topicName.equals(topic)) {
                    hasSameTopic = true;
                    break;
                }
            }
            if (searchResultList.size() == 0) {
                topicListView.setVisibility(View.GONE);
                searchTip.setVisibility(View.GONE);
            } else {
                topicListView.setVisibility(View.VISIBLE);
                searchTip.setVisibility(View.VISIBLE);
            }
            // Example: text "rock" with results ["rock band"] shows the prompt; if "rock" itself
            // is a result, the prompt is hidden.
            if (searchResultList.size() == 0 || !hasSameTopic) {
                // htmlEncode keeps characters such as "<" in the typed text from being read as
                // markup by Html.fromHtml.
                String createHint = "创建<font color='#ffc000'>#" + TextUtils.htmlEncode(searchBox.getText().toString()) + "#</font>为话题";
                createTopicTip.setText(Html.fromHtml(createHint));
                createTopicTip.setVisibility(View.VISIBLE);
            } else {
                createTopicTip.setVisibility(View.GONE);
            }
        } else {
            // Empty text: the list and label are shown again and the create prompt's visibility is
            // left unchanged.
            topicListView.setVisibility(View.VISIBLE);
            searchTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化状态栏
     */
    private void initStatusBarVisibility() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view = findViewById(R.id.top_blank);
            view.getLayoutParams().height =
                    AppUtils.getStatusBarHeight(this);
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        showProgress("数据获取中...");
        CmdGetCatalog cmdGetCatalog = new CmdGetCatalog();
        // Fixed catalog id of the recommended topics, read as one request of up to 50 rows with no
        // paging.
        cmdGetCatalog.request.resId = 90194066L;
        cmdGetCatalog.request.maxRows = 50;
        NetworkManager.getInstance().connector(SearchTopicActivity.this, cmdGetCatalog, new QuietHandler(getBaseContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                hiddenProgress();
                CmdGetCatalog getCatalog = (CmdGetCatalog) cmdObj;
                if (getCatalog.response.resList.size() > 0) {
                    for (ResBase res : getCatalog.response.resList) {
                        // Each item is cast to Topic; any other subtype throws ClassCastException.
                        Topic topic = (Topic) res;
                        recommendList.add(new ItemSimpleSearchTopicData(topic.resName, topic.resId, topic.createDate, topic.updateDate));
                    }
                    listAdapter.notifyDataSetChanged();
                }

            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                super.networkError(cmdObj, resCode, resInfo);
                // The progress dialog is dismissed on failure too, leaving recommendList empty.
                hiddenProgress();
            }

        });
    }

    /**
     * 点击事件
     */
    @OnClick({R.id.btn_back, R.id.btn_clear, R.id.create_topic_tip_tv})
    public void onViewClick(View view) {
        if (view.getId() == R.id.btn_back) {//点击了返回按钮
            onBackPressed();
        } else if (view.getId() == R.id.btn_clear) {//点击了清除搜索按钮
            // setText("") fires afterTextChanged, which already calls showRecommend and hides the
            // clear button.
            searchBox.setText("");
            showRecommend();//显示推荐话题
        } else if (view.getId() == R.id.create_topic_tip_tv) {//点击了创建话题提示
            // The topic name is the raw box text, unencoded and untrimmed.
            createTopic(searchBox.getText().toString());
            AppUtils.hideInputKeyboard(this);
        }

    }

    /**
     * 创建话题
     *
     * @param topicName 话题名字
     */
    private void createTopic(final String topicName) {
        CmdCreateTopic cmdCreateTopic = new CmdCreateTopic();
        cmdCreateTopic.request.name = topicName;
        NetworkManager.getInstance().connector(SearchTopicActivity.this, cmdCreateTopic, new QuietHandler(getBaseContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                CmdCreateTopic createTopic = (CmdCreateTopic) cmdObj;
                // Only a positive id counts as created; otherwise nothing happens and the screen
                // stays open.
                if (createTopic.response.id > 0) {
                    ToastUtil.showToast("创建话题" + topicName + "成功");
                    Intent data = new Intent();
                    data.putExtra("topicName", topicName);
                    data.putExtra("topicId", createTopic.response.id);
                    // Same result code and extras as onEvent, so the caller handles created and
                    // selected topics alike.
                    setResult(1005, data);
                    finish();
                }
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                super.networkError(cmdObj, resCode, resInfo);
                ToastUtil.showToast(resInfo);
            }

        });
    }

    /**
     * 显示推荐话题
     */
    private void showRecommend() {

        searchTip.setText("热门推荐");
        searchTip.setVisibility(View.VISIBLE);
        // Switches the shared adapter back to the recommended rows; searchResultList keeps its
        // last contents.
        listAdapter.setData(recommendList);
        topicListView.setVisibility(View.VISIBLE);
        createTopicTip.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the bound view fields, and unregistering stops further
        // TopicSelectedEvents.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(TopicSelectedEvent event) {
        // Only a positive id together with a non-empty name returns a result; any other event is
        // ignored.
        if (event.topicId > 0 && !AppUtils.isEmpty(event.topicName)) {
            Intent data = new Intent();
            data.putExtra("topicName", event.topicName);
            data.putExtra("topicId", event.topicId);
            setResult(1005, data);
            finish();
        }
    }
}
