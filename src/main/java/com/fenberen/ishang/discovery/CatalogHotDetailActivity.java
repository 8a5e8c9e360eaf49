/*
 * Shows a catalog's detail screen: a header built from catalog JSON passed in the intent, a batch
 * of related ring rows, a comment-count title row and a paged comment list, plus a comment box
 * kept above the soft keyboard. onCreate builds the views and a global-layout listener, then
 * setAction parses the catalog, attaches the adapter to the shared datas list and starts
 * getRingData. That callback appends the ring rows and the title, fixes ringCount as the index
 * where comments begin, and requests comment page 1. Later pages are appended when the list is
 * scrolled to its end, and a sent comment replaces every row from ringCount on with the page it
 * returns. isLoading, currPage and totalPage are shared by these paths to keep page requests from
 * overlapping.
 */
package com.fenberen.ishang.discovery;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.CmdGetCatalogComments;
import com.telmerex.net.imusic.CmdSendCatalogComment;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.CatalogComment;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.itemdata.ItemProgressData;
import com.fenberen.ishang.more.settings.SettingsManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.PhoneUtil;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles its own back, share and send buttons through onClick.
 */
public class CatalogHotDetailActivity extends BaseActivity implements View.OnClickListener {

    //界面元件
    private ImageView backBtn, shareBtn, sendBtn;
    private TextView name;
    private EditText commentEdit;
    //数据
    private List<ListData> datas      = new ArrayList<ListData>();
    private Catalog        catalog    = new Catalog();
    private HotDetailHeadData data;
    /**
     * One title row instance is kept so each comment response can update its count in place; it
     * shows 0 until the first comment response arrives.
     */
    private HotDetailTitleData commentTitle = new HotDetailTitleData(0L);
    private ListView listView;
    private ListAdapter listAdapter;
    private DisplayMetrics dis;

    /**
     * Set once in getRingData's callback; example: the header plus 15 ring rows plus the title
     * gives 17, so comments start at index 17.
     */
    private int ringCount = 0;//评论之前的条目数
    /**
     * Paging state from the last comment response; the scroll listener asks for currPage + 1 only
     * while totalPage is greater than currPage.
     */
    private int totalPage = 0, currPage = 0;
    /**
     * True while a request is outstanding, so repeated onScroll calls at the list end do not start
     * duplicate page loads.
     */
    private boolean isLoading = false;
    private LinearLayout hotdetail_comment_lay;
    private RelativeLayout hotdetail_rl_main;
    /**
     * Last covered height, root view height and measured height recorded by the layout listener;
     * move stays 0 until a callback records a nonzero value, and once it is set, a callback whose
     * heights differ from Change or Change_Measured returns without acting or recording.
     */
    private int move, Change, Change_Measured;
    // Covered height last recorded while the keyboard was closed.
    private int baseline;
    private ViewTreeObserver.OnGlobalLayoutListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleHidden();
        initialize();
        setAction();
        StatusBarUtil.StatusBarDarkMode(this);
    }

    /**
     * From KitKat on, sizes the blank top view to the status bar height so the title bar starts
     * below the status bar; on older releases the view keeps its layout height.
     */
    private void initStatusbarVisibility(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            View sBar = findViewById(R.id.hotdetail_top_blank);
            RelativeLayout.LayoutParams sLP = (RelativeLayout.LayoutParams) sBar.getLayoutParams();
            sLP.height = AppUtils.getStatusBarHeight(CatalogHotDetailActivity.this);
        }
    }

    /**
     * Must run before setAction, which looks up the list view inside the layout set here.
     */
    protected void initialize() {
        setContentView(R.layout.hotdetail_activity);
        name            = (TextView) findViewById(R.id.hotdetail_title__name);
        commentEdit     = (EditText) findViewById(R.id.hotdetail_comment_cotent);

        backBtn         = (ImageView) findViewById(R.id.hotdetail_title_back);
        shareBtn        = (ImageView) findViewById(R.id.hotdetail_title_share);
        sendBtn         = (ImageView) findViewById(R.id.hotdetail_comment_send);


        backBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        //根据版本调整状态栏自适应高度
        initStatusbarVisibility();

        //软键盘的自适应展示问题
        dis = PhoneUtil.getInstance(this).getScreenInfo();
        hotdetail_comment_lay = (LinearLayout)findViewById(R.id.hotdetail_comment_lay);
        hotdetail_rl_main = (RelativeLayout)findViewById(R.id.hotdetail_rl_main);
        // Keeps the comment bar above the soft keyboard by moving it with translationY instead of
        // relying on the window being resized.
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                hotdetail_rl_main.getWindowVisibleDisplayFrame(r);

                int screenHeight = hotdetail_rl_main.getRootView().getHeight(); //获取屏幕的高度
                // h is the part of the root height outside the visible frame, such as the status
                // bar and, when shown, the keyboard.
                int h = screenHeight - (r.bottom - r.top);

                if (move != 0) {
                    // Acts only when h changed while the main layout kept its size, meaning the
                    // window was covered rather than resized.
                    if (h != move && Change == hotdetail_rl_main.getHeight() && Change_Measured == hotdetail_rl_main.getMeasuredHeight()) {
                        // More than a quarter of the screen counts as keyboard open; example:
                        // screen 1920 px high gives threshold 480, and baseline 75 with h 875
                        // gives translationY 75 - 875 = -800, lifting the bar 800 px, while a
                        // smaller h puts it back at 0; duration 0 makes each animator jump
                        // straight to its end value.
                        if(h > dis.heightPixels/4)
                            ObjectAnimator.ofFloat(hotdetail_comment_lay, "translationY", 0, baseline - h).setDuration(0).start();
                        else
                            ObjectAnimator.ofFloat(hotdetail_comment_lay, "translationY", 0, 0).setDuration(0).start();
                    } else {
                        return;
                    }
                }
                // The change check compares against this stored value, so it must be refreshed after
                // every applied change.
                if (move == 0 || h <= dis.heightPixels/4)
                    baseline = h;
                move = h;
                Change = hotdetail_rl_main.getHeight();
                Change_Measured = hotdetail_rl_main.getMeasuredHeight();
            }
        };
        hotdetail_rl_main.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * removeOnGlobalLayoutListener exists only from API 16, so on older releases this branch is
     * skipped and the listener stays attached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                hotdetail_rl_main.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                listener = null;
            }
        }
    }

    /**
     * 添加一些UI元素的操作
     */
    private void setAction() {
        try {
            // Any exception while reading or parsing the extra is printed, leaving data null and
            // the list without a header row.
            catalog.fromJSON(new JSONObject(getIntent().getStringExtra("catalog")));

            data = new HotDetailHeadData(catalog);
            // flag_um decides whether sharing also records the topic-share analytics event.
            data.flag_um = getIntent().getStringExtra("flag_um");
            datas.add(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        listView = (ListView) findViewById(R.id.hotdetail_listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                // Runs on every scroll callback, so all four checks matter: not already loading,
                // last row visible, more pages on the server, and a non-empty list; example: first
                // 5, visibleCount 10 and totalCount 15 mean the last row is on screen.
                if (!isLoading && first + visibleCount == totalCount && totalPage > currPage && totalCount != 0) {
                    System.out.println("-=-=-=-=-=-=-=-onScroll "+isLoading);
                    getCommentData(currPage + 1, false);
                }
            }
        });

        // The adapter holds datas itself, so each change to that list must be followed by
        // notifyDataSetChanged.
        listAdapter = new ListAdapter(this, datas, listView);
        listView.setAdapter(listAdapter);
        // Starts the load chain: ring rows first, then comment page 1 from that request's
        // callback.
        getRingData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hotdetail_comment_send:
                // The analytics event below is recorded on every tap, whether or not the text was
                // empty and before any send result is known.
                sendComment();
                if(catalog != null){
                    if (UserInfoManager.getInstance().isLogin()){
                        CountlyHelper.recordEvent(getBaseContext(),"activity_list_comments_send",catalog.resName+"_"+"是");
                    }else {
                        CountlyHelper.recordEvent(getBaseContext(),"activity_list_comments_send",catalog.resName+"-"+"否");
                    }
                }
                break;
            case R.id.hotdetail_title_back:
                finish();
                break;
            case R.id.hotdetail_title_share:
                try {
                    // Uses the header's catalog, so if setAction could not build the header
                    // nothing is shared and the exception is printed.
                    if (data.catalog != null && getSupportFragmentManager() != null) {
                        ShareManager.share(this, data.catalog, ShareModel.ShareType.shareCatalog, getSupportFragmentManager());
                        if (data.flag_um != null)
                            AppUtils.onUMengEvent(this, "activity_topic_share", data.flag_um);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 发送评论
     */
    private void sendComment() {
        Editable txt = commentEdit.getText();
        String content = txt.toString();

        // Empty or whitespace-only text is rejected with a prompt and no request.
        if(content != null && content.trim().length() > 0) {
            // Set before sending so the scroll listener does not load a page while the comment
            // section is about to be replaced.
            isLoading = true;
            int headId = SettingsManager.instance().getIntConfig(SettingsManager.Settings.headImage, R.drawable.head);
            CmdSendCatalogComment cmd = new CmdSendCatalogComment();
            cmd.request.content = txt.toString();
            cmd.request.resId = catalog.resId;
            // The stored avatar is a drawable id; it is sent as an index via getIndexbyId, and
            // CommentItem maps headID back with getIdbyIndex.
            cmd.request.headID = CommentItemData.getIndexbyId(headId);

            NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
                @Override
                protected void networkEnd(Object cmdObj) {
                    ToastUtil.showToast("吐槽成功！");
                    try {
                        synchronized (datas) {
                            CmdSendCatalogComment cmdG = (CmdSendCatalogComment) cmdObj;
                            commentTitle.setCommentCount(cmdG.response.totalRows);
                            data.catalog.commentCount = cmdG.response.totalRows;

                            // Drops every row from ringCount on, comments and progress row alike;
                            // example: 30 rows with ringCount 17 removes indices 29 down to 17,
                            // leaving 17 rows.
                            for (int i = datas.size(); i > ringCount; i--) {
                                datas.remove(i - 1);
                            }

                            // The send response's list becomes the whole comment section, and
                            // paging restarts from its pageNum and totalPage.
                            addCommentsData(cmdG.response.list);
                            totalPage = cmdG.response.totalPage;
                            currPage = cmdG.response.pageNum;

                            if(totalPage > currPage)
                                datas.add(new ItemProgressData("加载中..."));

                            listAdapter.notifyDataSetChanged();
                            // ringCount - 1 is the comment title row, so the list scrolls to the
                            // start of the comments.
                            listView.setSelection(ringCount - 1);

                            // The input is cleared only on success, so text that failed to send
                            // stays in the box.
                            commentEdit.setText("");
                        }
                        if (UserInfoManager.getInstance().isLogin()){
                            CountlyHelper.recordEvent(getBaseContext(),"activity_list_comments_sended",catalog.resName+"_"+UserInfoManager.getInstance().getUserInfo().nickName);
                        }else {
                            CountlyHelper.recordEvent(getBaseContext(),"activity_list_comments_sended",catalog.resName+"_"+"未知");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isLoading = false;
                }

                @Override
                protected void networkError(Object cmdObj, String resCode, String resInfo) {
                    ToastUtil.showToast(resInfo == null ? "吐槽失败！" : resInfo);
                    isLoading = false;
                }
            });
        }else{
            ToastUtil.showToast("请输入吐槽内容！");
        }
        // Runs in every case, including empty input, without waiting for the network reply.
        hiddenSoftKeyboard();
    }

    private void hiddenSoftKeyboard(){
        InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
    }


    /**
     * 获取评论数据
     */
    private void getCommentData(int pageNum, final boolean showProgress) {
        // Page 1 is always requested; later pages are skipped once currPage has gone past
        // totalPage.
        if (pageNum > 1) {
            if (currPage > totalPage)
                return;
        }

        isLoading = true;
        if (showProgress)
            showProgress("加载中，请稍等...");
        CmdGetCatalogComments cmd = new CmdGetCatalogComments();
        cmd.request.resId   = catalog.resId;
        cmd.request.pageNum = pageNum;

        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                if (showProgress)
                    hiddenProgress();

                // This local shadows the header field, which is why the header is reached below
                // through CatalogHotDetailActivity.this.data.
                ListData data = null;
                try {
                    // A trailing progress row is taken out and reused, then re-added after the new
                    // comments only if more pages remain, so it is always the last row.
                    if (datas.get(datas.size() - 1) instanceof ItemProgressData) {
                        data = datas.remove(datas.size() - 1);
                    }

                    CmdGetCatalogComments cmdG = (CmdGetCatalogComments) cmdObj;
                    commentTitle.setCommentCount(cmdG.response.totalRows);
                    // Keeps the header's count in step with the title row.
                    CatalogHotDetailActivity.this.data.catalog.commentCount = cmdG.response.totalRows;

                    addCommentsData(cmdG.response.list);
                    totalPage = cmdG.response.totalPage;
                    currPage = cmdG.response.pageNum;

                    if(totalPage > currPage) {
                        if (data == null)
                            data = new ItemProgressData("加载中...");
                        datas.add(data);
                    }
                    listAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isLoading = false;
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                if (showProgress)
                    hiddenProgress();
                ToastUtil.showToast(resInfo == null ? "请求错误！" : resInfo);
                isLoading = false;
            }
        });
    }

    /**
     * 添加评论
     */
    protected void addCommentsData(List<CatalogComment> list){
        if(list != null){
            CommentItemData data;
            for (CatalogComment comment : list) {
                data = new CommentItemData(comment);
                data.resId   = catalog.resId;
                data.resType = catalog.resType;
                datas.add(data);
            }
        }
    }

    /**
     * 获取相关铃声
     */
    private void getRingData() {
        // pageNum 0 and maxRows 15 ask for one batch of related rings; comments depend on this
        // callback, since ringCount is set and page 1 requested only on success, so after an error
        // no comments load.
        showProgress("加载中，请稍等...");
        CmdGetCatalog cmd = new CmdGetCatalog();
        cmd.request.resId   = catalog.resId;
        cmd.request.resType = catalog.resType;
        cmd.request.pageNum = 0;
        cmd.request.maxRows = 15;
        isLoading           = true;

        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                hiddenProgress();

                try {
                    CmdGetCatalog cmdG = (CmdGetCatalog) cmdObj;
                    // Ring rows go right after the header, and the title row and ringCount follow
                    // so comments start right after them.
                    DataUtil.addDatatoList(datas, cmdG.response.resList, catalog.resName);
                    datas.add(commentTitle);
                    ringCount = datas.size();
                    datas.add(new ItemProgressData("加载中..."));
                    listAdapter.notifyDataSetChanged();

                    getCommentData(1, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isLoading = false;
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                hiddenProgress();
                ToastUtil.showToast(resInfo == null ? "请求错误！" : resInfo);
                isLoading = false;
            }
        });
    }

}
