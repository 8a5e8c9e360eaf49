/*
 * Shows one catalog's description above a paged comment list, with an input bar for posting a
 * comment or a reply to a comment. onCreate builds the views and a layout listener that tracks the
 * soft keyboard. setAction then parses the catalog from the intent, fills datas with a head row, a
 * title row and a progress row, and requests page 1. Scrolling to the end requests the next page
 * while isLoading is false and pages remain. A successful send replaces every row after the title
 * with the page the server returns. A ReplyCommentClickEvent sets referId so the next send becomes
 * a reply; referId is cleared when the keyboard closes or after a successful send.
 */
package com.fenberen.ishang.discovery;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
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

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalogComments;
import com.telmerex.net.imusic.CmdSendCatalogComment;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.CatalogComment;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.itemdata.ItemProgressData;
import com.fenberen.ishang.discovery.itemdata.ItemReplyTitleData;
import com.fenberen.ishang.event.ReplyCommentClickEvent;
import com.fenberen.ishang.more.settings.SettingsManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.EventHelper;
import com.fenberen.ishang.util.PhoneUtil;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReplyDetailActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    /**
     * Rows backing listAdapter, in this order: an optional head row, the title row, comment rows,
     * and a trailing progress row while more pages remain.
     */
    private List<ListData> datas = new ArrayList<ListData>();
    private ListAdapter listAdapter;
    private Catalog catalog = new Catalog();
    private ReplyDetailHeadData data;
    /**
     * The title row's count is overwritten with totalRows from every comment or send response.
     */
    private ItemReplyTitleData commentTitle = new ItemReplyTitleData("最新吐槽", 0);
    /**
     * Number of rows up to and including the title row, set once in setAction; indices from
     * ringCount on hold only comments or the progress row. With the head row parsed, datas is
     * [head, title], so ringCount is 2.
     */
    private int ringCount = 0;

    /**
     * totalPage and currPage are copied from the last response, and a further page is requested
     * only while totalPage > currPage; currPage stays 0 until the first response.
     */
    private int totalPage = 1;
    private int currPage = 0;
    private EditText commentEdit;
    private ImageView sendBtn;
    /**
     * Set before every page request or send and cleared in their callbacks; while it is true the
     * scroll listener requests nothing.
     */
    private boolean isLoading = false;

    private LinearLayout hotdetail_comment_lay;
    private RelativeLayout hotdetail_rl_main;
    private ViewTreeObserver.OnGlobalLayoutListener listener;
    /**
     * move is the covered height seen on the previous layout pass (0 before the first pass), and
     * Change/Change_Measured are the main layout's heights from that pass.
     */
    private int move;
    private DisplayMetrics dis;
    private int Change, Change_Measured;
    // Covered height last recorded while the keyboard was closed.
    private int baseline;

    /**
     * Id of the comment being replied to; 0 means a plain comment, and it is sent only when
     * positive.
     */
    public long referId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize must run first: setAction and onEvent use the views it looks up.
        initialize();
        setAction();
        EventBus.getDefault().register(this);
    }

    protected void initialize() {
        setContentView(R.layout.hotdetail_activity);
        // The layout's own title bar is hidden here, so the back and share ids handled in onClick
        // come from that hidden bar.
        findViewById(R.id.hotdetail_title_lay).setVisibility(View.GONE);
        findViewById(R.id.hotdetail_comment_lay)
                .setBackgroundColor(Color.parseColor("#ffffff"));
        commentEdit = (EditText) findViewById(R.id.hotdetail_comment_cotent);
        commentEdit.setBackgroundResource(R.drawable.border_replyinput_bg);

        int dp5 = AppUtils.dip2px(5);
        commentEdit.setPadding(dp5, dp5, dp5, dp5);

        sendBtn = (ImageView) findViewById(R.id.hotdetail_comment_send);
        sendBtn.setOnClickListener(this);

        setActionVisibility(View.INVISIBLE);

        hotdetail_comment_lay = (LinearLayout) findViewById(R.id.hotdetail_comment_lay);
        hotdetail_rl_main = (RelativeLayout) findViewById(R.id.hotdetail_rl_main);

        // The screen metrics give the threshold used below: a covered height above a quarter of
        // the screen height counts as an open keyboard.
        dis = PhoneUtil.getInstance(this).getScreenInfo();
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // r will be populated with the coordinates of your view that area still visible.
                hotdetail_rl_main.getWindowVisibleDisplayFrame(r);

                int screenHeight = hotdetail_rl_main.getRootView().getHeight();

                // 输入法的高度
                int h = screenHeight - (r.bottom - r.top);
                // The first pass only records values below and moves nothing.
                if (move != 0) {// 只要在第一次赋值后再判断
                    // An unchanged covered height means the keyboard state did not change since
                    // the last pass.
                    if (h == move) {
                        return;
                    }
                    // React only when the main layout kept the same height and measured height as
                    // on the last pass.
                    if (Change != hotdetail_rl_main.getHeight() || Change_Measured != hotdetail_rl_main.getMeasuredHeight()) {
                        return;
                    }
                    if (h > (dis.heightPixels / 4)) {// 显示软键盘
                        // The bar is shifted up by h minus baseline so the area covered even with
                        // the keyboard closed is not counted twice. For example, with baseline 96
                        // and h 900, translationY is -804; a duration of 0 applies it at once.
                        ObjectAnimator.ofFloat(hotdetail_comment_lay, "translationY",
                                new float[]{0f, baseline - h}).setDuration(0).start();
                    } else {// 隐藏软键盘
                        // Keyboard closed: the bar returns to its place, and the reply target and
                        // hint are reset, which cancels a reply started from onEvent.
                        ObjectAnimator.ofFloat(hotdetail_comment_lay, "translationY",
                                new float[]{0f, 0f}).setDuration(0).start();
                        referId = 0;
                        commentEdit.setHint("我也说两句");
                    }
                }
                // baseline is updated only on the first pass or while the keyboard is closed, so
                // it stays at the closed-keyboard covered height.
                if (move == 0 || h <= (dis.heightPixels / 4))
                    baseline = h;
                // These values are stored for the next pass's change checks.
                move = h;
                Change = hotdetail_rl_main.getHeight();
                Change_Measured = hotdetail_rl_main.getMeasuredHeight();
            }
        };
        hotdetail_rl_main.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            // removeOnGlobalLayoutListener exists from API 16, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                hotdetail_rl_main.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                listener = null;
            }
        }
        EventBus.getDefault().unregister(this);
    }

    private void setAction() {
        try {
            // If the "catalog" extra fails to parse, the head row is not added and data wraps
            // the default catalog.
            catalog.fromJSON(new JSONObject(getIntent().getStringExtra("catalog")));
            data = new ReplyDetailHeadData(catalog);
            data.flag_um = getIntent().getStringExtra("flag_um");
            datas.add(data);
            setTitle(data.catalog.resName);
            // Until the first response, the title shows the catalog's repalyCount; each later
            // response replaces it with totalRows.
            commentTitle.setCommentCount(data.catalog.repalyCount);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (data == null) data = new ReplyDetailHeadData(catalog);
        }

        listView = (ListView) findViewById(R.id.hotdetail_listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The last row is visible exactly when first + visible == total, for example 5 + 6
                // == 11.
                if (!isLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
                    // totalItemCount != 0 skips callbacks that arrive before any rows are shown.
                    if (totalPage > currPage && totalItemCount != 0) {
                        getCommentData(currPage + 1, false);
                    }
                }
            }
        });
        listAdapter = new ListAdapter(this, datas, listView);
        listView.setAdapter(listAdapter);

        // The title row goes after the optional head row, so ringCount counts both; the progress
        // row is a placeholder until page 1 arrives.
        datas.add(commentTitle);
        ringCount = datas.size();
        datas.add(new ItemProgressData("加载中..."));
        listAdapter.notifyDataSetChanged();
        // Page 1 loads without the progress dialog and relies on the in-list progress row.
        getCommentData(1, false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotdetail_comment_send:
                if (UserInfoManager.getInstance().isLogin()) {
                    // The event label is the catalog name with a suffix that tells whether the
                    // user is logged in.
                    CountlyHelper.recordEvent(this, "activity_complaints_comments_send", data.catalog.resName + "_是");
                } else {
                    CountlyHelper.recordEvent(this, "activity_complaints_comments_send", data.catalog.resName + "_否");
                }
                sendComment();
                break;
            case R.id.hotdetail_title_back:
                finish();
                break;
            case R.id.hotdetail_title_share:
                ShareManager.share(this, data.catalog, ShareModel.ShareType.shareCatalog, getSupportFragmentManager());
                // The share event is recorded only when the "flag_um" extra was given.
                if (data.flag_um != null) AppUtils.onUMengEvent(this, "activity_topic_share", data.flag_um);
                break;
            default:
                break;
        }
    }

    private void sendComment() {
        Editable txt = commentEdit.getText();
        String content = txt.toString();
        // Blank or whitespace-only text only shows a toast, but the keyboard is still hidden at
        // the end of the method.
        if (content == null || content.trim().length() <= 0) {
            ToastUtil.showToast("请输入吐槽内容！");
        } else {
            // Setting isLoading also stops paging requests while the send is pending.
            isLoading = true;
            showSendProgress();
            // The saved head image resource, default R.drawable.head, is sent as the index
            // CommentItemData.getIndexbyId returns.
            int headId = SettingsManager.instance().getIntConfig(SettingsManager.Settings.headImage, R.drawable.head);
            CmdSendCatalogComment cmd = new CmdSendCatalogComment();
            cmd.request.content = txt.toString();
            cmd.request.resId = data.catalog.resId;
            if (referId > 0)
                cmd.request.referId = referId;
            cmd.request.headID = CommentItemData.getIndexbyId(headId);
            NetworkManager.getInstance().connector(this, cmd,
                    new QuietHandler(this) {
                        @Override
                        protected void networkEnd(Object cmdObj) {
                            hiddenSendProgress();
                            ToastUtil.showToast("吐槽成功！");
                            try {
                                synchronized (datas) {
                                    CmdSendCatalogComment cmdG = ((CmdSendCatalogComment) cmdObj);
                                    commentTitle.setCommentCount(cmdG.response.totalRows);
                                    data.catalog.commentCount = cmdG.response.totalRows;
                                    // Rows are removed from the end down to index ringCount,
                                    // leaving the head and title rows. With ringCount 2 and size
                                    // 7, indices 6 through 2 are removed.
                                    for (int i = datas.size(); i > ringCount; i--) {
                                        datas.remove(i - 1);
                                    }
                                    // The returned page replaces the old comments, and paging
                                    // resumes from its pageNum and totalPage.
                                    addCommentsData(cmdG.response.list);
                                    totalPage = cmdG.response.totalPage;
                                    currPage = cmdG.response.pageNum;
                                    if (totalPage > currPage) {
                                        datas.add(new ItemProgressData("加载中..."));
                                    }
                                    listAdapter.notifyDataSetChanged();
                                    // ringCount - 1 is the title row's index, so the list scrolls
                                    // to the top of the comments.
                                    listView.setSelection(ringCount - 1);

                                    commentEdit.setText("");
                                    commentEdit.setHint("我也说两句");
                                    referId = 0;
                                    if (UserInfoManager.getInstance().isLogin()) {
                                        CountlyHelper.recordEvent(getBaseContext(), "activity_complaints_comments_sended", data.catalog.resName + "_" + UserInfoManager.getInstance().getUserInfo
                                                ().nickName);
                                    } else {
                                        CountlyHelper.recordEvent(getBaseContext(), "activity_complaints_comments_sended", data.catalog.resName + "_未知");
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            isLoading = false;
                        }

                        @Override
                        protected void networkError(Object cmdObj, String resCode, String resInfo) {
                            // On failure the typed text and referId are kept, so the user can send
                            // again.
                            ToastUtil.showToast(resInfo == null ? "吐槽失败！" : resInfo);
                            hiddenSendProgress();
                            isLoading = false;
                        }
                    });
        }

        hiddenSoftKeyboard();
    }

    private void hiddenSoftKeyboard() {
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
    }

    private void showSoftKeyboard() {
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.showSoftInput(commentEdit, 0);
    }

    private void getCommentData(int pageNum, final boolean showProgress) {
        // Only one page request runs at a time, because the scroll listener checks this flag.
        isLoading = true;
        if (showProgress) {
            showProgress("数据加载中，请稍等...");
        }
        CmdGetCatalogComments cmd = new CmdGetCatalogComments();
        // catalog is the same object data wraps, so the resId matches the one used by sends.
        cmd.request.resId = catalog.resId;
        cmd.request.pageNum = pageNum;
        NetworkManager.getInstance().connector(this, cmd,
                new QuietHandler(this) {
                    @Override
                    protected void networkEnd(Object cmdObj) {
                        if (showProgress) {
                            hiddenProgress();
                        }
                        ListData progressData = null;
                        try {
                            // The trailing progress row is taken off so the new comments go above
                            // it; it is put back only if pages remain.
                            if (datas.get(datas.size() - 1) instanceof ItemProgressData) {
                                progressData = datas.remove(datas.size() - 1);
                            }
                            CmdGetCatalogComments cmdG = ((CmdGetCatalogComments) cmdObj);
                            commentTitle.setCommentCount(cmdG.response.totalRows);
                            data.catalog.commentCount = cmdG.response.totalRows;
                            addCommentsData(cmdG.response.list);
                            totalPage = cmdG.response.totalPage;
                            currPage = cmdG.response.pageNum;
                            if (totalPage > currPage) {
                                if (progressData == null) {
                                    progressData = new ItemProgressData("加载中...");
                                }
                                datas.add(progressData);
                            }
                            listAdapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        isLoading = false;
                    }

                    @Override
                    protected void networkError(Object cmdObj, String resCode, String resInfo) {
                        if (showProgress) {
                            hiddenProgress();
                        }
                        // The progress row stays and currPage is unchanged, so a later scroll to
                        // the end asks for the same page again.
                        ToastUtil.showToast(resInfo == null ? "请求错误！" : resInfo);
                        isLoading = false;
                    }
                });
    }

    protected void addCommentsData(List<CatalogComment> list) {
        // A null list adds nothing; each comment row is tagged with the catalog's resId and
        // resType.
        if (list != null) {
            for (CatalogComment comment : list) {
                CommentItemData data = new CommentItemData(comment);
                data.resId = catalog.resId;
                data.resType = catalog.resType;
                datas.add(data);
            }
        }
    }

    public void onEvent(ReplyCommentClickEvent event) {
        if (EventHelper.isRubbish(this, "reply", 300)) {
            return;
        }
        // Events without a positive comment id or a user name are ignored.
        if (event.commentId <= 0 || event.commentUserName == null) {
            return;
        }

        // The text is cleared and the hint names the user being replied to. The focus and keyboard
        // request lets the layout listener lift the bar; closing the keyboard later clears referId
        // again.
        this.referId = event.commentId;
        commentEdit.setText("");
        commentEdit.setHint("回复@" + event.commentUserName + ":");
        commentEdit.requestFocus();
        showSoftKeyboard();
    }

    private void showSendProgress() {
        showProgress("发布中，请稍候...");
        // The send button is disabled while a send is pending and re-enabled on success or error.
        sendBtn.setEnabled(false);
    }

    private void hiddenSendProgress() {
        hiddenProgress();
        sendBtn.setEnabled(true);
    }
}
