/*
 * Lists a ring's danmu comments page by page, and lets the user send a new one or reply to an
 * existing one. The ring arrives as JSON in the "ring" intent extra. setAction parses it, adds an
 * endless-scroll listener and loads page 1 through getCommentData, which appends comment rows and
 * keeps a trailing progress row while more pages exist. sendComment posts the text and replaces
 * the list with the page the server sends back. EventBus events switch to the player's current
 * ring or start a reply, and ringVersion lets responses for an old ring be dropped.
 */
package com.fenberen.ishang.danmu;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetResComments;
import com.telmerex.net.imusic.CmdSendResComment;
import com.telmerex.net.imusic.element.Comment;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.itemdata.ItemProgressData;
import com.fenberen.ishang.event.ReplyDanmuCommentClickEvent;
import com.fenberen.ishang.event.RingChangeEvent;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.PhoneUtil;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllDanmuActivity extends BaseActivity implements View.OnClickListener {
    private View sendBtn;
    private EditText commentEdit;
    private ListAdapter listAdapter;
    private ListView listView;
    /**
     * Backing list shared with listAdapter, and each change is followed by notifyDataSetChanged;
     * its last element may be an ItemProgressData footer.
     */
    private List<ListData> datas = new ArrayList<ListData>();
    /**
     * Rows at index ringCount and beyond are the comments plus footer; they are cleared on a
     * successful send or a ring change.
     */
    private int ringCount = 0;
    Ring ring = new Ring();
    /**
     * Id of the comment being replied to; 0 means a plain comment and no referId is sent.
     */
    private long referCommentId;
    /**
     * totalPage > currPage means another page can be fetched; the starting 1 and 0 satisfy this
     * before page 1 arrives.
     */
    private int totalPage = 1;
    private int currPage = 0;
    /**
     * True while a request is in flight, so the scroll listener does not start a second page
     * fetch.
     */
    private boolean isLoading = false;
    /**
     * Bumped on each ring change; getCommentData captures it, and callbacks whose captured value
     * no longer matches discard their response.
     */
    private int ringVersion = 0;

    private DisplayMetrics dis;
    /**
     * Covered height and main-view sizes from the previous layout pass, used to skip passes where
     * nothing relevant changed.
     */
    private int lastHiddenHeight;
    private int lastMainHeight;
    private int lastMainMeasuredHeight;
    // Covered height last recorded while the keyboard was closed.
    private int baseline;

    private LinearLayout hotdetail_comment_lay;
    private RelativeLayout hotdetail_rl_main;
    private ViewTreeObserver.OnGlobalLayoutListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
        setAction();
        // Lets the two onEvent methods receive ring-change and reply events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        AppUtils.onUMengEvent(this, "activity_source_all_danmu", "activity_source_all_danmu");
    }

    protected void initialize() {
        setContentView(R.layout.hotdetail_activity);
        findViewById(R.id.hotdetail_title_lay).setVisibility(View.GONE);
        findViewById(R.id.hotdetail_comment_lay).setBackgroundColor(Color.parseColor("#ffffff"));
        commentEdit = (EditText) findViewById(R.id.hotdetail_comment_cotent);
        commentEdit.setBackgroundResource(R.drawable.border_replyinput_bg);
        commentEdit.setHint("请输入弹幕");
        int cSize = AppUtils.dip2px(5);
        commentEdit.setPadding(cSize, cSize, cSize, cSize);
        sendBtn = findViewById(R.id.hotdetail_comment_send);
        sendBtn.setOnClickListener(this);
        setActionVisibility(View.INVISIBLE);

        hotdetail_comment_lay = (LinearLayout) findViewById(R.id.hotdetail_comment_lay);
        hotdetail_rl_main = (RelativeLayout) findViewById(R.id.hotdetail_rl_main);

        dis = PhoneUtil.getInstance(this).getScreenInfo();

        // 根据软键盘占用的高度移动输入栏
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect bounds = new Rect();
                hotdetail_rl_main.getWindowVisibleDisplayFrame(bounds);
                int screenHeight = hotdetail_rl_main.getRootView().getHeight();
                // h is the root height outside the visible window frame; for example a 1920px root
                // with a frame from 60 to 1020 gives h = 1920 - 960 = 960.
                int h = screenHeight - (bounds.bottom - bounds.top);

                // lastHiddenHeight == 0 means no baseline yet, and the first pass only records one.
                // A baseline of 0 hidden pixels is re-recorded on every pass, so the first keyboard
                // opening then becomes the baseline.
                if (lastHiddenHeight == 0) {
                    baseline = h;
                    lastHiddenHeight = h;
                    lastMainHeight = hotdetail_rl_main.getHeight();
                    lastMainMeasuredHeight = hotdetail_rl_main.getMeasuredHeight();
                    return;
                }
                // An unchanged covered height needs no move, because the bar is already placed for
                // it.
                if (h == lastHiddenHeight) {
                    return;
                }
                // Acts only when hotdetail_rl_main kept its size; if the main view was resized,
                // the pass returns without updating the recorded values.
                if (lastMainHeight == hotdetail_rl_main.getHeight() && lastMainMeasuredHeight == hotdetail_rl_main.getMeasuredHeight()) {

                } else {
                    return;
                }
                // More than a quarter of the screen counts as the keyboard being shown; on a
                // 1920px screen that means above 480px. The offset is the closed-keyboard baseline
                // minus the current hidden height: 100 - 900 = -800 lifts the bar by 800px.
                if (h > dis.heightPixels / 4) {
                    // A zero duration applies the translation at once.
                    ObjectAnimator.ofFloat(hotdetail_comment_lay, "translationY", 0, baseline - h).setDuration(0).start();
                } else {
                    // The keyboard is closed, so the bar returns to place and any pending reply is
                    // cancelled. The current height becomes the new baseline.
                    ObjectAnimator.ofFloat(hotdetail_comment_lay, "translationY", 0, 0).setDuration(0).start();
                    commentEdit.setHint("请输入弹幕");
                    referCommentId = 0;
                    baseline = h;
                }
                // Recorded after both branches, so the next pass compares against this state.
                lastHiddenHeight = h;
                lastMainHeight = hotdetail_rl_main.getHeight();
                lastMainMeasuredHeight = hotdetail_rl_main.getMeasuredHeight();
            }
        };
        // Removed again in onDestroy on API 16 and above.
        hotdetail_rl_main.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    private void setAction() {
        setTitle("全部弹幕");
        try {
            // Without the ring extra there is nothing to load, so the activity finishes before any
            // list setup.
            if (getIntent().getStringExtra("ring") == null) {
                finish();
                return;
            }
            ring.fromJSON(new JSONObject(getIntent().getStringExtra("ring")));
        } catch (JSONException e) {
            // A malformed ring string is only logged, and setup continues with the existing ring
            // object.
            e.printStackTrace();
        }
        listView = (ListView) findViewById(R.id.hotdetail_listview);
        //为listView添加滑动监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fetches the next page when the last item is visible, no load runs, pages remain
                // and the list is not empty. For example, 20 comments plus a footer give
                // totalItemCount 21, and first 12 with 9 visible sums to 21.
                if (!isLoading && (firstVisibleItem + visibleItemCount) == totalItemCount && totalPage > currPage && totalItemCount != 0) {
                    getCommentData(currPage + 1, false);
                }
            }
        });
        listAdapter = new ListAdapter(this, datas, listView);
        listView.setAdapter(listAdapter);
        // Taken while datas is still empty, so ringCount is 0 and every later row counts as a
        // comment or footer.
        ringCount = datas.size();
        // The footer shows before the first response; networkEnd removes it and puts it back only
        // while more pages remain.
        datas.add(new ItemProgressData("玩命加载中..."));
        listAdapter.notifyDataSetChanged();
        getCommentData(1, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotdetail_comment_send:
                if (!UserInfoManager.getInstance().isLogin()) {
                    if (ring != null)
                        CountlyHelper.recordEvent(this, "activity_barrage_send", ring.resId + "_" + "否");
                    ActivityFuncManager.runToLoginDialog(this);
                } else {
                    if (ring != null)
                        CountlyHelper.recordEvent(this, "activity_barrage_send", ring.resId + "_" + "是");
                    this.sendComment();
                }
                break;
        }
    }

    private void getCommentData(int pageNum, final boolean showProgress) {
        isLoading = true;
        if (showProgress) showProgress("数据加载中，请稍等...");
        // Captured so a response arriving after a ring change is recognised as stale.
        final int version = ringVersion;
        final CmdGetResComments cmd = new CmdGetResComments();
        cmd.request.resId = ring.resId;
        cmd.request.resType = ring.resType;
        cmd.request.pageNum = pageNum;
        cmd.request.maxRows = 20;
        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object transObj) {
                // The progress dialog is hidden even for a stale response, before the version
                // check returns.
                if (showProgress) hiddenProgress();
                if (version != ringVersion) return;
                try {
                    ItemProgressData data = null;
                    // A trailing footer is taken off so that new rows go above it, and it is
                    // reused when it has to be added back.
                    if (datas.get(datas.size() - 1) instanceof ItemProgressData)
                        data = (ItemProgressData) datas.remove(datas.size() - 1);
                    CmdGetResComments cmdG = (CmdGetResComments) transObj;
                    addCommentsData(cmdG.response.list);
                    totalPage = cmdG.response.totalPage;
                    // currPage follows the server's pageNum, so the next scroll requests that page
                    // plus one.
                    currPage = cmdG.response.pageNum;
                    if (totalPage > currPage) {
                        if (data == null)
                            data = new ItemProgressData("加载中...");
                        datas.add(data);
                    }
                    listAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared even when handling the response threw, so a later scroll can retry.
                isLoading = false;
            }

            @Override
            protected void networkError(Object transObj, String errcode, String errMsg) {
                if (showProgress) hiddenProgress();
                if (version != ringVersion) return;
                ToastUtil.showToast(errMsg == null ? "请求错误！" : errMsg);
                isLoading = false;
            }
        });
    }

    protected void addCommentsData(List<Comment> list) {
        // A null list adds nothing; each Comment becomes one DanmuCommentItemData row at the end.
        if (list != null) {
            for (Comment comment : list) {
                DanmuCommentItemData data = new DanmuCommentItemData(comment);
                datas.add(data);
            }
        }
    }

    private void sendComment() {
        Editable editable = commentEdit.getText();
        String contentText = editable.toString();
        // Text that is empty or only whitespace is rejected with a toast, and no request is made.
        if (contentText != null && contentText.trim().length() > 0) {
            isLoading = true;
            final CmdSendResComment sendCmd = new CmdSendResComment();
            // The untrimmed text is sent, so leading and trailing spaces reach the server.
            sendCmd.request.content = editable.toString();
            sendCmd.request.resId = ring.resId;
            sendCmd.request.resType = ring.resType;
            if (referCommentId > 0) {
                sendCmd.request.referId = referCommentId;
            }
            NetworkManager.getInstance().connector(this, sendCmd, new QuietHandler(this) {
                @Override
                protected void networkEnd(Object transObj) {
                    ToastUtil.showToast("弹幕发送成功！");
                    commentEdit.setText("");
                    referCommentId = 0;
                    try {
                        CmdSendResComment cmdSendResComment = (CmdSendResComment) transObj;
                        // Removes rows from the end down to index ringCount, so the returned page
                        // replaces the whole comment list; with ringCount 0 and 21 rows, indices
                        // 20 down to 0 go.
                        for (int i = datas.size(); i > ringCount; i--) {
                            datas.remove(i - 1);
                        }
                        addCommentsData(cmdSendResComment.response.list);
                        totalPage = cmdSendResComment.response.totalPage;
                        currPage = cmdSendResComment.response.pageNum;
                        if (totalPage > currPage) {
                            datas.add(new ItemProgressData("加载中..."));
                        }
                        listAdapter.notifyDataSetChanged();
                        listView.setSelection(ringCount - 1);
                        // The analytics label carries the nickname when the user is logged in, and
                        // a fixed text otherwise.
                        if (UserInfoManager.getInstance().isLogin()) {
                            UserInfo user = UserInfoManager.getInstance().getUserInfo();
                            CountlyHelper.recordEvent(getBaseContext(), "activity_barrage_sended", ring.resId + "_" + user.nickName);
                        } else
                            CountlyHelper.recordEvent(getBaseContext(), "activity_barrage_sended", ring.resId + "_" + "未知");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isLoading = false;
                }

                @Override
                protected void networkError(Object transObj, String errcode, String errMsg) {
                    ToastUtil.showToast(errMsg == null ? "弹幕发送失败！" : errMsg);
                    isLoading = false;
                }
            });
        } else {
            ToastUtil.showToast("请输入弹幕！");
        }
        // Runs in both branches, so the keyboard also closes when the text was rejected.
        AppUtils.hideInputKeyboard(this);
    }

    public void onEvent(RingChangeEvent event) {
        // ring is replaced only when the player has a current ring. A null ring skips the reload,
        // and the old ring and rows stay.
        Ring current = PlayerManager.getInstance().getCurrentRing();
        if (current != null) {
            ring = current;
            // Bumped before the reload, so any load still running for the old ring discards its
            // result.
            ringVersion++;
            // With paging reset to 1 and 0, the footer check below always passes and a footer is
            // added.
            totalPage = 1;
            currPage = 0;
            for (int i = datas.size(); i > ringCount; i--) {
                datas.remove(i - 1);
            }
            if (totalPage > currPage) {
                datas.add(new ItemProgressData("加载中..."));
            }
            listAdapter.notifyDataSetChanged();
            getCommentData(1, false);
        }
    }

    public void onEvent(ReplyDanmuCommentClickEvent event) {
        // The hint names the reply target. referCommentId rides on the next send and is cleared
        // after a successful send or when the keyboard closes.
        commentEdit.setHint("回复@" + event.commentUserName + ":");
        commentEdit.requestFocus();
        referCommentId = event.commentId;
        AppUtils.showInputKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); on older versions the
        // listener is left registered.
        if (listener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hotdetail_rl_main.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            listener = null;
        }
    }
}
