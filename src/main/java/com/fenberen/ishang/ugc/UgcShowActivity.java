/*
 * Shows one Ugc item that arrives as an intent extra. initData fills the header views, starts
 * playback after a delay and loads paged comments into both a ListView and the UgcShowViewItem's
 * danmu layer. The datas list backs the adapter, and both network callbacks (page load and comment
 * send) rewrite it. The isLoading flag blocks scroll-triggered loads and new sends while a request
 * is outstanding. A global layout listener detects the soft keyboard and moves the input bar above
 * it. dispatchTouchEvent turns long horizontal swipes into navigation, and EventBus events open
 * reply mode or refresh the follow and share state.
 */
package com.fenberen.ishang.ugc;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telmerex.net.Log;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetResComments;
import com.telmerex.net.imusic.CmdResPlayNotify;
import com.telmerex.net.imusic.CmdSendResComment;
import com.telmerex.net.imusic.element.Comment;
import com.telmerex.net.imusic.element.Ugc;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.danmu.DanmuCommentItemData;
import com.fenberen.ishang.discovery.itemdata.ItemBlankData;
import com.fenberen.ishang.discovery.itemdata.ItemProgressData;
import com.fenberen.ishang.event.FocusChangeEvent;
import com.fenberen.ishang.event.ReplyDanmuCommentClickEvent;
import com.fenberen.ishang.event.ShareTypeChangeEvent;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.shine.tool.UITools;
import com.fenberen.ishang.ugc.itemdata.ItemEmptyTipData;
import com.fenberen.ishang.ugc.itemdata.UgcCommentTitleItemData;
import com.fenberen.ishang.ugc.itemdata.UgcSummaryItemData;
import com.fenberen.ishang.ugc.utils.GenderUtil;
import com.fenberen.ishang.ugc.view.UgcShowViewItem;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.EventHelper;
import com.fenberen.ishang.util.PhoneUtil;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.view.DrawHookView;
import com.fenberen.ishang.view.FlowLikeView;
import com.fenberen.ishang.view.LevelHeadView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UgcShowActivity extends AppCompatActivity {
    // Handler message ids
    private interface WHAT {
        /**
         * One-shot message, posted 200 ms after start when the intent's showInputMethod extra is
         * true.
         */
        int SHOW_INPUTMETHOD = 3;
        /**
         * Self-repeating message: each run adds one like view and posts the next in 300 ms until
         * onDestroy removes it.
         */
        int SHOW_FLOW_LIKE_VIEW = 4;
    }

    private ListView listView;
    private View btnBack;
    private ListAdapter listAdapter;
    @Bind(R.id.ugc_song_name) TextView ugcSongName;
    @Bind(R.id.ugc_show_describe) TextView ugcDescribe;
    @Bind(R.id.flow_like_view) FlowLikeView flowLikeView;
    /**
     * Adapter rows in order: summary, blank spacer, comment title, comment rows, then at most one
     * trailing progress row or empty-tip row; the callbacks pop and re-add the progress row at the
     * end.
     */
    private List<ListData> datas = new ArrayList<ListData>();
    @Bind(R.id.ugc_root_lay) View rootView;
    /**
     * Starting with totalPage 1 and currPage 0 lets the first scroll-to-bottom request more data
     * before any page has answered.
     */
    private int totalPage = 1;
    private int currPage = 0;
    private boolean isLoading = false;
    @Bind(R.id.danmu_comment_et_lay) View danmuCommentEtView;
    @Bind(R.id.danmu_comment_et) EditText danmuEt;
    @Bind(R.id.danmu_comment_refer_btn) View danmuSendBtn;
    @Bind(R.id.ugc_black_cover_view) View coverView;
    @Bind(R.id.btn_add_focus) ImageView btnAddFocus;
    @Bind(R.id.draw_hook_view) DrawHookView hookView;
    @Bind(R.id.topic_tv) TextView topicTv;
    @Bind(R.id.user_name) TextView userName;
    @Bind(R.id.user_head_img) LevelHeadView userHeadImg;
    private Ugc mUgcInfo;
    private ViewTreeObserver.OnGlobalLayoutListener listener;
    /**
     * Screen height hidden by the keyboard at the last layout pass; the listener reacts only when
     * the value changes.
     */
    private int move;
    private DisplayMetrics dis;
    private UgcShowViewItem ugcShowViewItem;
    /**
     * 0 means a plain comment; a positive id, set by the reply event, makes sendComment send it as
     * referId. resetDanmuReferEt puts it back to 0.
     */
    private long commentReferId;
    private Handler mHandler;
    /**
     * Touch positions for swipe detection; the move values track the latest point seen before
     * ACTION_UP.
     */
    private float downX, downY, moveX, moveY;
    /**
     * Minimum horizontal travel in pixels, a third of the screen width, for a swipe to count.
     */
    private int mSwipeThreshold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉Activity上面的状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ugc_show);
        // The handler must exist before initData, which posts the play runnable and may send
        // SHOW_INPUTMETHOD. ButterKnife.bind must precede initEvent, which reads danmuEt.
        initHandler();
        ButterKnife.bind(this);
        findViews();
        initEvent();
        initData();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ugcShowViewItem.changeFullScreenWithoutAnim();

        // Starts the like-view loop. handleMessage keeps it running every 300 ms afterwards.
        mHandler.sendEmptyMessageDelayed(WHAT.SHOW_FLOW_LIKE_VIEW, 500);
        dis = PhoneUtil.getInstance(this).getScreenInfo();
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();

                // For example, a root height of 1920 with a visible frame 1120 tall gives h = 800.
                int h = screenHeight - (r.bottom - r.top); //激活区域高度
                if (h != move) {
                    // The keyboard counts as open when it hides more than a quarter of the screen.
                    // At 1920 px the cut-off is 480, so h = 800 shows the input bar, while a small
                    // system inset is ignored.
                    if (h > dis.heightPixels / 4) {
                        // A zero-duration animation sets the input bar's translation to -h, which
                        // puts the bar just above the keyboard.
                        ObjectAnimator.ofFloat(danmuCommentEtView, "translationY", 0, -h).setDuration(0).start();
                        danmuCommentEtView.setVisibility(View.VISIBLE);
                        coverView.setVisibility(View.VISIBLE);
                        danmuEt.requestFocus();
                    } else {
                        // Keyboard closed: the bar goes back to its resting place, and any text or
                        // reply target is dropped.
                        ObjectAnimator.ofFloat(danmuCommentEtView, "translationY", 0, 0).setDuration(0).start();
                        danmuCommentEtView.setVisibility(View.GONE);
                        resetDanmuReferEt();
                        coverView.setVisibility(View.GONE);
                    }
                    move = h;
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        EventBus.getDefault().register(this);
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        // For example, a 1080 px wide screen gives a threshold of 360 px.
        mSwipeThreshold = displaysMetrics.widthPixels / 3;
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == WHAT.SHOW_INPUTMETHOD) {
                    if (ugcShowViewItem != null) {
                        ugcShowViewItem.showInputMethod();
                    }
                }
                if(msg.what==WHAT.SHOW_FLOW_LIKE_VIEW){
                    flowLikeView.addLikeView();
                    // Re-posting inside the handler keeps the loop going; removing
                    // SHOW_FLOW_LIKE_VIEW messages is the only way it ends.
                    mHandler.sendEmptyMessageDelayed(WHAT.SHOW_FLOW_LIKE_VIEW, 300);
                }
            }
        };
    }

    private void findViews() {
        listView = (ListView) this.findViewById(R.id.listview);
        btnBack = findViewById(R.id.title_back);
        ugcShowViewItem = (UgcShowViewItem) this.findViewById(R.id.ugc_show_view);
    }

    private void initEvent() {
        listAdapter = new ListAdapter(this);
        listAdapter.setData(datas);
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible. For example, first 10 plus 5 visible equals
                // 15 total, which requests currPage + 1 unless a request is already running.
                if (!isLoading && ((firstVisibleItem + visibleItemCount) == totalItemCount)) {
                    // 如果请求总页数 > 当前页, 则去请求下一页数据
                    if (totalPage > currPage && totalItemCount != 0) {
                        getCommentData(currPage + 1, false);
                    }
                }
            }
        });
        danmuEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
                    sendDanmuComment();
                }
                // Returning false leaves the editor's default action handling in place after the
                // send.
                return false;
            }
        });
    }

    private void sendDanmuComment() {
        Editable editable = danmuEt.getText();
        // The analytics tag is the item's flag_um plus a suffix that depends on login state. It is
        // recorded before the content check, so empty attempts are counted too.
        String flag_um = ugcShowViewItem.flag_um + "_";
        if (UserInfoManager.getInstance().isLogin()) {
            flag_um += "是";
        } else {
            flag_um += "否";
        }
        AppUtils.onUMengEvent(this, "activity_barrage_send", flag_um);
        CountlyHelper.recordEvent(this, "activity_barrage_send", flag_um);

        // Whitespace-only input counts as empty.
        if (null == editable || editable.toString().trim().length() <= 0) {
            ToastUtil.showToast("输入内容不能为空！");
        } else {
            if (!UserInfoManager.getInstance().isLogin()) {
                // Logged-out users get the login dialog. The text stays, but the keyboard is still
                // hidden below.
                ActivityFuncManager.runToLoginDialog(UgcShowActivity.this);

            } else if (isLoading) {
                // A page load or an earlier send is still in flight; the text is kept for a retry.
                ToastUtil.showToast("请稍后再试！");
                return;
            } else {
                Comment comment = new Comment();
                comment.content = editable.toString();
                comment.headImage = AppUtils.getUserHeadImage();
                comment.userLevel = UserInfoManager.getInstance().getUserInfo().userLevel;
                // sendComment reads commentReferId, so it must run before resetDanmuReferEt zeroes
                // it. publishDanmu shows the comment in the danmu layer right away, without
                // waiting for the server.
                sendComment(comment.content, commentReferId);
                ugcShowViewItem.publishDanmu(comment);
                resetDanmuReferEt();
            }
            // Runs for both the login and the send branches; only the busy branch returns first.
            AppUtils.hideInputKeyboard(UgcShowActivity.this);
        }
    }

    private void resetDanmuReferEt() {
        danmuEt.setText("");
        danmuEt.setHint("还是说点什么吧？");
        commentReferId = 0;
    }

    private void initData() {
        // The "ugc" extra is required. Without it the activity shows a toast and finishes.
        mUgcInfo = (Ugc) this.getIntent().getSerializableExtra("ugc");
        String flag_um = getIntent().getStringExtra("flag_um");
        if (mUgcInfo != null) {
            Log.debug("===>>>UgcShowActivity ugc:" + mUgcInfo.toJSON(null).toString());
            if (mHandler != null) {
                // Removing first keeps at most one pending play request queued.
                mHandler.removeCallbacks(playUgcRunnable);
                mHandler.postDelayed(playUgcRunnable, 700);
            }
            // Fixed header rows. The progress row goes last so the first page's callback can find
            // it at the end and reuse it.
            datas.add(new UgcSummaryItemData(mUgcInfo));
            datas.add(new ItemBlankData(10));
            datas.add(new UgcCommentTitleItemData());
            datas.add(new ItemProgressData("玩命加载中..."));
            ugcShowViewItem.setData(mUgcInfo, flag_um);
            // Loads page 0 at once, without the isLoading check that scroll loads use.
            getCommentData(0, false);
            if (flag_um != null) {
                CountlyHelper.recordEvent(this, "page_contents", flag_um);
            } else {
                CountlyHelper.recordEvent(this, "page_contents", mUgcInfo.resName);
            }
            boolean isShowInputMethod = this.getIntent().getBooleanExtra(
                    "showInputMethod", false);
            if (isShowInputMethod) {
                mHandler.sendEmptyMessageDelayed(WHAT.SHOW_INPUTMETHOD, 200);
            }
            updateUserInfo();
            updateDescribe();
            updateFocusBtn();
            updateTopicInfo();
            updateSongInfo();
            notifyPlay();
        } else {
            ToastUtil.showToast("此资源不支持播放~");
            finish();
        }
    }

    private void notifyPlay() {
        CmdResPlayNotify cmdResPlayNotify = new CmdResPlayNotify();
        cmdResPlayNotify.request.parentId = mUgcInfo.parentId;
        cmdResPlayNotify.request.resId = mUgcInfo.resId;
        // fileType 1 selects one resource type code, and any other value selects the other.
        cmdResPlayNotify.request.resType = (mUgcInfo.fileType == 1) ? 83 : 82;
        // A null handler means the play notice's response is not handled.
        NetworkManager.getInstance().connector(getBaseContext(), cmdResPlayNotify, null);
    }

    private void updateSongInfo() {
        if (!TextUtils.isEmpty(mUgcInfo.songName)) {
            // Empty, "null" and "<unknown>" singers are treated as missing, so only the song name
            // is shown; otherwise the text is "song-singer".
            if (TextUtils.isEmpty(mUgcInfo.singer) || "null".equals(mUgcInfo.singer) ||
                    "<unknown>".equals(mUgcInfo.singer)) {
                ugcSongName.setText(mUgcInfo.songName);
            } else {
                ugcSongName.setText(mUgcInfo.songName + "-" + mUgcInfo.singer);
            }
        }
    }

    private void updateTopicInfo() {
        if(!AppUtils.isEmpty(mUgcInfo.topicName)){
            topicTv.setText(mUgcInfo.topicName);
            topicTv.setVisibility(View.VISIBLE);
        }else{
            topicTv.setVisibility(View.GONE);
        }
    }

    private void updateDescribe() {
        if(mUgcInfo != null){
            ugcDescribe.setText(mUgcInfo.resDesc);
        }
    }

    private void updateUserInfo() {
        if(mUgcInfo != null){
            userName.setText(mUgcInfo.userName);
            String gender = GenderUtil.getGender(mUgcInfo.userGender);
            if(gender != null){
                if ("女".equals(gender)){
                    // One gender value gets the female icon and the other the male icon. Any other
                    // non-null value leaves the drawables unchanged.
                    userName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_user), null, getResources().getDrawable(R.drawable.icon_female), null);
                } else if ("男".equals(gender)){
                    userName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_user), null, getResources().getDrawable(R.drawable.icon_male), null);
                }
            }else{
                userName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_user), null, null, null);
            }
            updateHeadImg();
        }
    }

    private void updateHeadImg() {
        if(mUgcInfo != null){
            userHeadImg.setRoundParams("#ffc000");
            userHeadImg.setHeadImage(mUgcInfo.headImage);
            userHeadImg.setLevel(mUgcInfo.userLevel);
            userHeadImg.setLevelIconGravity(Gravity.TOP|Gravity.RIGHT);
        }
    }

    private void updateFocusBtn() {
        // focusList holds member ids as strings, hence the concatenation with "". The local list
        // overrides whatever isConcernedUser the item came with.
        if(ItemBase.focusList.contains(mUgcInfo.newMemberId + "")){
            mUgcInfo.isConcernedUser = 1;
        } else {
            mUgcInfo.isConcernedUser = 0;
        }
        // The follow button is hidden for users already followed and for the user's own items.
        // When it shows, the hook view is hidden so a finished animation does not linger.
        if(mUgcInfo.isConcernedUser == 1 || UserInfoManager.getInstance().isCurrentUser(mUgcInfo.newMemberId )){
            btnAddFocus.setVisibility(View.GONE);
        } else {
            btnAddFocus.setVisibility(View.VISIBLE);
            hookView.setVisibility(View.GONE);
        }
    }

    private void initStatusBarVisibility() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.top_blank).getLayoutParams().height = AppUtils.getStatusBarHeight(this);
            StatusBarUtil.StatusBarDarkMode(this);
        }
    }


    private void getCommentData(final int pageNum, boolean refreshLayout) {
        // Set before the request so scroll events arriving meanwhile do not queue a duplicate
        // page.
        isLoading = true;

        CmdGetResComments cmd = new CmdGetResComments();
        if (mUgcInfo != null) {
            cmd.request.resId = mUgcInfo.resId;
        } else {
            cmd.request.resId = 63974230;
        }
        cmd.request.resType = mUgcInfo.resType;
        cmd.request.pageNum = pageNum;
        // Pages hold up to 20 comments.
        cmd.request.maxRows = 20;

        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(
                this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                ListData bottomData = null;
                try {
                    // A trailing progress row is removed and reused, so the list never ends with
                    // two of them.
                    if (datas.get(datas.size() - 1) instanceof ItemProgressData) {
                        bottomData = datas.remove(datas.size() - 1);
                    }
                    CmdGetResComments cmdG = (CmdGetResComments) cmdObj;
                    addCommentsData(cmdG.response.list);
                    totalPage = cmdG.response.totalPage;
                    currPage = cmdG.response.pageNum;
                    // For example, totalPage 3 and pageNum 1 puts the progress row back; once
                    // pageNum reaches 3 it stays off, and scroll loading stops.
                    if (totalPage > currPage) {
                        if (null == bottomData) {
                            bottomData = new ItemProgressData("加载中...");
                        }
                        datas.add(bottomData);
                    }
                    // Checked for each page, so an empty page also appends the empty-tip row.
                    if (cmdG.response.list.size() == 0) {
                        datas.add(new ItemEmptyTipData());
                    }
                    listAdapter.setData(datas);
                    //设置弹幕数据
                    ugcShowViewItem.setDanmuData(cmdG.response.list);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared after the catch, so a malformed response still frees the next request.
                isLoading = false;
            }

            @Override
            protected void networkError(Object cmdObj, String resCode,
                                        String resInfo) {
                ToastUtil.showToast(resInfo == null ? "请求错误！" : resInfo);
                isLoading = false;
            }
        });
    }

    protected void addCommentsData(List<Comment> list) {
        if (null != list) {
            for(Comment comment : list){
                // Marks comments written by the item's owner.
                comment.isAuthor = comment.newMemberId.equals(mUgcInfo.newMemberId);
                datas.add(new DanmuCommentItemData(comment));
            }
        }
    }

    /**
     * Does nothing while another request is running. The blank check repeats sendDanmuComment's
     * for direct callers.
     */
    public void sendComment(String content,long commentReferId) {
        if (!UserInfoManager.getInstance().isLogin()) {
            ActivityFuncManager.runToLoginDialog(UgcShowActivity.this);
        } else if (!isLoading) {
            if (null == content || content.trim().length() <= 0) {
                ToastUtil.showToast("请输入弹幕！");
            } else {
                CmdSendResComment cmd = new CmdSendResComment();
                cmd.request.content = content;
                cmd.request.resId = mUgcInfo.resId;
                cmd.request.resType = mUgcInfo.resType;
                // Only a positive id is sent as a reply target; 0 leaves referId unset.
                if (commentReferId > 0) {
                    cmd.request.referId = commentReferId;
                }
                NetworkManager.getInstance().connector(this, cmd,
                        new QuietHandler(this) {
                            @Override
                            protected void networkEnd(Object cmdObj) {
                                try {
                                    ListData bottomData = null;
                                    if (datas.get(datas.size() - 1) instanceof ItemProgressData) {
                                        bottomData = datas.remove(datas.size() - 1);
                                    }
                                    CmdSendResComment cmdSendResComment = (CmdSendResComment) cmdObj;

                                    // A non-empty response carries a fresh comment list. All
                                    // comment and empty-tip rows are dropped and replaced, while
                                    // the header rows stay.
                                    if(cmdSendResComment.response.list.size() > 0){
                                        Iterator<ListData> iterator = datas.iterator();
                                        while (iterator.hasNext()) {
                                            ListData data = iterator.next();
                                            if(data instanceof ItemEmptyTipData || data instanceof DanmuCommentItemData){
                                                iterator.remove();
                                            }
                                        }
                                    }
                                    addCommentsData(cmdSendResComment.response.list);
                                    totalPage = cmdSendResComment.response.totalPage;
                                    currPage = cmdSendResComment.response.pageNum;
                                    if (totalPage > currPage) {
                                        if (null == bottomData) {
                                            bottomData = new ItemProgressData("加载中...");
                                        }
                                        datas.add(bottomData);
                                    }
                                    listAdapter.setData(datas);
                                    // Unlike the page load, this path also calls
                                    // notifyDataSetChanged after replacing the rows.
                                    listAdapter.notifyDataSetChanged();
                                    if (UserInfoManager.getInstance().isLogin()) {
                                        CountlyHelper.recordEvent(getBaseContext(), "activity_barrage_sended",
                                                ugcShowViewItem.flag_um + "_" + UserInfoManager.getInstance().getUserInfo().nickName);
                                    } else {
                                        CountlyHelper.recordEvent(getBaseContext(), "activity_barrage_sended",
                                                ugcShowViewItem.flag_um + "_" + "未知");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Cleared whether or not processing threw.
                                isLoading = false;
                            }

                            @Override
                            protected void networkError(Object cmdObj,
                                                        String resCode, String resInfo) {
                                ToastUtil
                                        .showToast((resInfo == null) ? "弹幕发送失败！" : resInfo);
                                isLoading = false;
                            }
                        });
                // Set after the request is handed to the connector; both callbacks clear it.
                isLoading = true;
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the player view is zoomed, Back shrinks it over 500 ms instead of leaving. When
        // EventHelper.isRubbish returns true, the key falls through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && ugcShowViewItem.isZoom()) {
            if(!EventHelper.isRubbish(getBaseContext(),"Ugc_show_click", 500)){
                ugcShowViewItem.changeSmallScreen(500);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending play runnables and both message types are removed before the handler is nulled,
        // so the like loop cannot post again.
        this.ugcShowViewItem.stop();
        if (null != mHandler) {
            mHandler.removeCallbacks(playUgcRunnable);
            mHandler.removeMessages(WHAT.SHOW_INPUTMETHOD);
            mHandler.removeMessages(WHAT.SHOW_FLOW_LIKE_VIEW);
            mHandler = null;
        }
        datas.clear();
        if (null != listener) {
            // The global layout listener is removed only on API 16 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(
                        listener);
                listener = null;
            }

        }
        EventBus.getDefault().unregister(this);
    }


    /**
     * Built as a field initializer, so it exists by the time initData posts it.
     */
    private Runnable playUgcRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs 700 ms after initData with the item read from the intent.
            PlayerManager.getInstance().playUgc(mUgcInfo);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Danmu playback follows the activity's foreground state and is paused again in onPause.
        this.ugcShowViewItem.resumeDanmu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.ugcShowViewItem.pauseDanmu();
    }

    /**
     * Opens reply mode only for a positive comment id with a user name: it clears the text, sets a
     * reply hint, stores the id for sendComment and shows the keyboard.
     */
    public void onEvent(ReplyDanmuCommentClickEvent eventData) {
        if(eventData.commentId > 0 && eventData.commentUserName != null){
            danmuCommentEtView.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.VISIBLE);
            danmuEt.setText("");
            danmuEt.setHint("回复@" + eventData.commentUserName + ":");
            danmuEt.requestFocus();
            commentReferId = eventData.commentId;
            AppUtils.showInputKeyboard(this);
        }
    }
    /**
     * Re-evaluates the follow button from the shared focusList after any follow change.
     */
    public void onEvent(FocusChangeEvent event) {
        updateFocusBtn();
    }

    public void onEvent(ShareTypeChangeEvent event) {
        if(ugcShowViewItem != null){
            ugcShowViewItem.updateShareBtn();
        }
    }
    /**
     * Unlike the reply event, this shows the bar without the cover view and keeps any typed text
     * and reply target.
     */
    public void showDanmuEt(){
        danmuCommentEtView.setVisibility(View.VISIBLE);
        danmuEt.requestFocus();
        AppUtils.showInputKeyboard(this);
    }

    private static final int ANIM_DURATION = 1000;
    /**
     * The button rotates 90 degrees in 300 ms. On end it is swapped for the redrawn hook view and
     * the scale set starts. The set pops the hook to 1.2x and then shrinks it to 0, and when it
     * ends, the follow state is toggled over the network.
     */
    private void doAddFocusAnim() {
        final  AnimatorSet animatorSet = new AnimatorSet();
        com.nineoldandroids.animation.ObjectAnimator animator = com.nineoldandroids.animation.ObjectAnimator
                .ofFloat(btnAddFocus, "rotation", 0f, 90f);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hookView.setVisibility(View.VISIBLE);
                hookView.drawAgin();
                btnAddFocus.setVisibility(View.GONE);
                animatorSet.start();
            }
        });
        animator.start();

        com.nineoldandroids.animation.ObjectAnimator objectAnimatorX2 = com.nineoldandroids.animation.ObjectAnimator
                .ofFloat(hookView, "scaleX", 1.0f, 1.2f);
        com.nineoldandroids.animation.ObjectAnimator objectAnimatorY2 = com.nineoldandroids.animation.ObjectAnimator
                .ofFloat(hookView, "scaleY", 1.0f, 1.2f);

        com.nineoldandroids.animation.ObjectAnimator objectAnimatorX3 = com.nineoldandroids.animation.ObjectAnimator
                .ofFloat(hookView, "scaleX", 1.2f, 0f);
        com.nineoldandroids.animation.ObjectAnimator objectAnimatorY3 = com.nineoldandroids.animation.ObjectAnimator
                .ofFloat(hookView, "scaleY", 1.2f, 0f);

        // X2 and Y2 run together, then X3 and Y3 start after them.
        animatorSet.play(objectAnimatorX2).with(objectAnimatorY2)
                .before(objectAnimatorX3).before(objectAnimatorY3);
        // The set's duration applies to each child, so each scale phase takes 1000 ms, after a 150
        // ms start delay.
        animatorSet.setDuration(ANIM_DURATION);
        animatorSet.setStartDelay(150);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hookView.setVisibility(View.GONE);
                // Only netCallback acts: the button is refreshed once the network call returns,
                // using the updated focusList.
                UITools.getInstance().toggleFocus(getBaseContext(), "", mUgcInfo.newMemberId, new UITools.OnSetFocusCallbackListener() {
                    @Override
                    public void setFocus() {

                    }

                    @Override
                    public void setLostFocus() {

                    }

                    @Override
                    public void netCallback() {
                        updateFocusBtn();
                    }
                });
            }
        });
    }
    @OnClick({R.id.user_head_img,R.id.btn_add_focus,R.id.ugc_black_cover_view,R.id.danmu_comment_refer_btn})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.user_head_img:
                ActivityFuncManager.runToUserPage(getBaseContext(), mUgcInfo.newMemberId,"动态详情");
                break;
            case R.id.btn_add_focus:
                doAddFocusAnim();
                break;
            // Tapping the dark cover hides the keyboard and drops the draft and reply target; the
            // layout listener then hides the bar and the cover.
            case R.id.ugc_black_cover_view:
                AppUtils.hideInputKeyboard(UgcShowActivity.this);
                resetDanmuReferEt();
                break;
            case R.id.danmu_comment_refer_btn:
                sendDanmuComment();
                break;

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // ACTION_DOWN falls through on purpose so the move point starts at the down point, and
            // a tap without movement has zero travel.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A right swipe must beat the threshold and be more horizontal than vertical. With
                // a threshold of 360, a 400 px right move with 50 px vertical travel goes back;
                // consuming ACTION_UP keeps it from reaching child views.
                if (moveX - downX > mSwipeThreshold && (moveX - downX) > Math.abs(moveY - downY)) {
                    onBackPressed();
                    return true;
                }else if(downX - moveX > mSwipeThreshold && (downX - moveX) > Math.abs(moveY - downY)){
                    // A left swipe that passes the same tests opens the author's user page.
                    ActivityFuncManager.runToUserPage(UgcShowActivity.this,mUgcInfo.newMemberId,"图片详情左滑");
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
