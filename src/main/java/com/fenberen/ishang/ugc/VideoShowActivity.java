/*
 * Full-screen player page for one user video passed in the intent. It streams the video with a KSY
 * media player onto a SurfaceView and shows comments both as a scrolling bullet-comment overlay
 * and as a paged list. It also lets the viewer like, favourite, follow the uploader, share, report
 * or delete. onCreate binds views, reads the Ugc, and then either finishes or runs init and the
 * update methods; startPlay runs afterwards from a posted message. Network requests go through
 * NetworkManager with QuietHandler callbacks that update mUgc, the shared ItemBase favourite and
 * follow lists, comma-separated id strings in SPUtil, and the views.
 */
package com.fenberen.ishang.ugc;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdDelFavorite;
import com.telmerex.net.imusic.CmdFavorite;
import com.telmerex.net.imusic.CmdGetResComments;
import com.telmerex.net.imusic.CmdResPlayNotify;
import com.telmerex.net.imusic.CmdSendResComment;
import com.telmerex.net.imusic.element.Comment;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.newcmd.CmdConcernUser;
import com.telmerex.net.imusic.newcmd.CmdConcernUserCancel;
import com.telmerex.net.imusic.newcmd.CmdUgcDelete;
import com.telmerex.net.imusic.newcmd.CmdUgcLike;
import com.telmerex.net.imusic.newcmd.CmdUgcTipOff;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.danmu.DanmuView;
import com.fenberen.ishang.discovery.itemdata.ItemProgressData;
import com.fenberen.ishang.event.FocusChangeEvent;
import com.fenberen.ishang.event.ReplyDanmuCommentClickEvent;
import com.fenberen.ishang.event.ShareTypeChangeEvent;
import com.fenberen.ishang.event.UgcDeleteEvent;
import com.fenberen.ishang.event.UgcFavEvent;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.ugc.dialog.MoreDialog;
import com.fenberen.ishang.ugc.itemdata.ItemEmptyTipData;
import com.fenberen.ishang.ugc.itemdata.ItemVideoShowCommentData;
import com.fenberen.ishang.ugc.utils.GenderUtil;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.PhoneUtil;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.view.DianZanView;
import com.fenberen.ishang.view.DrawHookView;
import com.fenberen.ishang.view.FlowLikeView;
import com.fenberen.ishang.view.LevelHeadView;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoShowActivity extends AppCompatActivity {
    private static final String TAG = "VideoShowActivity";
    @Bind(R.id.surface_view)
    SurfaceView mVideoSurfaceView;
    @Bind(R.id.btn_close)
    View btnClose;
    @Bind(R.id.btn_share)
    ImageView btnShare;
    @Bind(R.id.btn_fav)
    View btnFav;
    @Bind(R.id.btn_comment)
    View btnComment;
    @Bind(R.id.btn_more)
    View btnMore;
    @Bind(R.id.et_danmu_input)
    EditText danmuEt;
    @Bind(R.id.video_show_describe)
    TextView videoDescribe;
    @Bind(R.id.btn_focus)
    TextView btnFocus;
    @Bind(R.id.user_age)
    TextView userAge;
    @Bind(R.id.user_name)
    TextView userName;
    @Bind(R.id.user_city)
    TextView userCity;
    @Bind(R.id.user_head_img)
    LevelHeadView userHeadImg;
    @Bind(R.id.user_info_lay)
    View userInfoLay;
    @Bind(R.id.progress)
    View progressBar;
    @Bind(R.id.danmu_view)
    DanmuView danmuView;
    @Bind(R.id.seek_bar)
    SeekBar seekBar;
    @Bind(R.id.comment_lay)
    View commentLay;
    @Bind(R.id.comment_list_view)
    ListView listView;
    @Bind(R.id.comment_count)
    TextView commentCount;
    @Bind(R.id.btn_danmu)
    View btnDanmu;
    @Bind(R.id.video_show_root_lay)
    FrameLayout rootLay;
    @Bind(R.id.bottom_lay)
    View bottomLay;
    @Bind(R.id.flow_like_view)
    FlowLikeView flowLikeView;
    @Bind(R.id.dian_zan_view)
    DianZanView dianZanView;
    @Bind(R.id.ugc_user_guide)
    View guideView;
    @Bind(R.id.danmu_comment_et_lay)
    View danmuCommentEtLay;
    @Bind(R.id.danmu_comment_et)
    EditText danmuCommentEt;
    @Bind(R.id.danmu_comment_refer_btn)
    View btnSendRefer;
    @Bind(R.id.bg_cover_view)
    View bgCoverView;
    @Bind(R.id.btn_add_focus)
    ImageView btnAddFocus;
    @Bind(R.id.draw_hook_view)
    DrawHookView hookView;
    @Bind(R.id.topic_tv)
    TextView topicTv;
    @Bind(R.id.song_name_tv)
    TextView songInfoTv;

    /**
     * Main-thread handler that runs the two self-reposting runnables below. onDestroy removes
     * everything it has queued.
     */
    private Handler mHandler = new Handler();
    private ListAdapter listAdapter;
    /**
     * The single list the comment adapter shows. It holds comment rows, empty-state rows and,
     * while more pages remain, one progress row kept as the last entry. It is changed only in the
     * network reply handlers, which run on the main thread.
     */
    private List<ListData> datas = new ArrayList<>();
    /**
     * Filled from the last comment response, and another page is fetched only while totalPage >
     * currPage. The defaults 1 and 0 let that check pass before the first reply arrives.
     */
    private int totalPage = 1;
    private int currPage = 0;
    /**
     * Set when a comment page load or a comment send starts and cleared in both reply callbacks.
     * The scroll listener, the two input listeners, the send button and sendComment all check it
     * before starting another request.
     */
    private boolean isLoading = false;
    private Ugc mUgc;
    private boolean needResumeDanmu = false;
    /**
     * Minimum swipe distance in pixels, set in onCreate to a third of the screen width. Vertical
     * movement larger than this cancels a swipe.
     */
    private int mTouchSlop;
    /**
     * Touch-down (x1, y1) and touch-up (x2, y2) points of the current gesture on the video
     * surface, compared to detect horizontal swipes.
     */
    private float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
    /**
     * Window coordinates of the favourite button, read once on the first double tap and reused as
     * the end point of the like animation.
     */
    private float btnFavX;
    private float btnFavY;
    private boolean hasGetBtnFavLocation;
    private String flag_um;
    /**
     * Keyboard height seen on the previous layout pass. The layout listener compares against it so
     * it acts only when the height actually changes.
     */
    private int move;//界面滑动距离
    /**
     * Id of the comment being replied to; 0 means a plain comment. sendComment sets referId only
     * when this is above 0, and it is reset to 0 when the keyboard hides or the panel closes.
     */
    private long referCommentId;
    GestureDetector gestureDetector;
    private DisplayMetrics dis;//屏幕的信息
    /**
     * Full root view height, cached on the first layout pass. Later passes keep measuring the
     * keyboard against it even while the keyboard shrinks the visible frame.
     */
    private int screenHeight;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;//监听键盘

    /**
     * Created lazily by getMediaPlayer during init, and set back to null by releasePlay in
     * onDestroy. The surface and prepared callbacks check it for null before use.
     */
    private KSYMediaPlayer mMediaPlayer;

    /**
     * Fixed startup order: bind the views, read the intent, and stop there if the activity is
     * finishing. Otherwise it builds the player and listeners, fills the header views, loads the
     * first comment page and pauses other app playback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this activity.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_show);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: on a 1080 px wide screen a swipe must move more than 360 px horizontally to
        // count.
        mTouchSlop = dm.widthPixels / 3;
        // Must come before handleIntent, which already uses progressBar.
        ButterKnife.bind(this);
        // Registered before handleIntent can finish the activity. onDestroy still runs after
        // finish and unregisters it there.
        EventBus.getDefault().register(this);
        handleIntent();
        // handleIntent finishes the screen when there is nothing to play; the rest reads mUgc.
        if (isFinishing()) {
            return;
        }
        init();
        updateUserInfo();
        updateDescribe();
        updateFocusBtn();
        updateTopicInfo();
        updateSongInfo();
        updateShareBtn();
        // Page 0 without a progress row. Its reply also fills the bullet-comment overlay.
        getCommentData(0, false);
        // Pauses playback in the shared PlayerManager so other audio does not play over this
        // video.
        PlayerManager.getInstance().pause();
    }

    /**
     * 显示资源音乐信息
     */
    private void updateSongInfo() {
        // Shows "song-singer" when both values are set, only the song name when the singer is
        // empty, and hides the row when there is no song name. Example: songName "A" and singer
        // "B" give "A-B".
        if (mUgc != null && !AppUtils.isEmpty(mUgc.songName)) {
            String songInfo = mUgc.songName;
            if (!AppUtils.isEmpty(mUgc.singer)) {
                songInfo += ("-" + mUgc.singer);
            }
            songInfoTv.setVisibility(View.VISIBLE);
            songInfoTv.setText(songInfo);
        } else {
            songInfoTv.setVisibility(View.GONE);
        }
    }

    /**
     * 显示话题
     */
    private void updateTopicInfo() {
        // The topic row is shown only when the video has a topic name; otherwise it is removed
        // from the layout.
        if (mUgc != null && !AppUtils.isEmpty(mUgc.topicName)) {
            topicTv.setVisibility(View.VISIBLE);
            topicTv.setText(mUgc.topicName);
        } else {
            topicTv.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spinner, then reads the serialized Ugc extra. With a non-empty url it queues
     * playback; otherwise it shows a toast and finishes, which onCreate checks right after this
     * returns.
     */
    private void handleIntent() {
        progressBar.setVisibility(View.VISIBLE);
        mUgc = (Ugc) getIntent().getSerializableExtra("ugc");
        if (mUgc != null && !AppUtils.isEmpty(mUgc.url)) {
            // Posted rather than called directly. The message runs only after onCreate returns,
            // and by then init has built mMediaPlayer through getMediaPlayer. startPlay does not
            // check the player for null.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    startPlay(mUgc.url);
                }
            });
        } else {
            ToastUtil.showToast("此资源不支持播放");
            finish();
        }
    }

    private void init() {
        // The surface callback attaches the player's display whenever the surface is created,
        // which happens after layout, so the player built on the next line is ready by then.
        mSurfaceHolder = mVideoSurfaceView.getHolder();
        mSurfaceHolder.addCallback(mSurfaceCallback);
        getMediaPlayer();
        initDanmuView();
        initCommentListView();
        initEditorInput();
        initEvent();
        initFav();
        // Starts seek bar polling after one second; checkStateRunnable then reposts itself every
        // 50 ms.
        mHandler.postDelayed(checkStateRunnable, 1 * 1000);//检测播放状态
        dis = PhoneUtil.getInstance(this).getScreenInfo();//获取屏幕的信息
        // Starts the floating like hearts, which flowViewRunnable keeps adding every 300 ms for
        // the whole life of the page.
        showFlowLikeAnim();
        initGuideView();
    }

    /**
     * Shows the icon of the share target saved under "lastShareTo". An unknown value or the
     * default "none" gives the generic share icon. onEvent(ShareTypeChangeEvent) calls this again
     * when another screen changes the target.
     */
    private void updateShareBtn() {
        String shareType = SPUtil.getStringConfig("lastShareTo", "none");
        switch (shareType) {
            case "Weibo":
                btnShare.setImageResource(R.drawable.icon_share_weibo);
                break;
            case "QQ":
                btnShare.setImageResource(R.drawable.icon_share_qq);
                break;
            case "Qzone":
                btnShare.setImageResource(R.drawable.icon_share_qzone);
                break;
            case "Weixin":
                btnShare.setImageResource(R.drawable.icon_share_weixin);
                break;
            case "WeixinFriend":
                btnShare.setImageResource(R.drawable.icon_share_weixin_friend);
                break;
            default:
                btnShare.setImageResource(R.drawable.btn_video_show_share);
                break;
        }
    }

    private void initGuideView() {
        // The guide stays visible until the first touch on the video, which stores
        // "hasShowVideoGuide" so it is not shown again.
        if (!SPUtil.getBooleanConfig("hasShowVideoGuide", false)) {
            guideView.setVisibility(View.VISIBLE);
        } else {
            guideView.setVisibility(View.GONE);
        }
    }


    /**
     * Removing the callback first means repeated calls never leave two copies of the runnable
     * queued.
     */
    private void showFlowLikeAnim() {
        if (mHandler != null) {
            mHandler.removeCallbacks(flowViewRunnable);
            mHandler.postDelayed(flowViewRunnable, 300);
        }
    }

    private void initFav() {
        // favList is a shared list of favourited resIds stored as strings. A hit there raises
        // isMyLike to 1 even if the intent's copy said otherwise, so favourites made elsewhere in
        // the app show here. A miss leaves isMyLike as it came.
        if (ItemBase.favList.contains("" + mUgc.resId)) {
            mUgc.isMyLike = 1;
        }
        if (mUgc.isMyLike == 1) {
            btnFav.setSelected(true);
        } else {
            btnFav.setSelected(false);
        }
    }

    private void initEvent() {
        // Consuming every touch makes the seek bar display-only. Its progress comes from
        // updateSeekBar and its secondary progress from buffering updates.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true; //屏蔽seekbar的用户点击
            }
        });

        mVideoSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (commentLay.getVisibility() == View.VISIBLE) {
                    showCloseCommentAnim();
                    return false;
                }
                return false;
            }
        });
        //监听键盘
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Detects the soft keyboard on every layout pass by comparing the visible window
                // frame with the root height. Example: root height 1920 and a visible frame from 0
                // to 1120 gives a difference of 800, the keyboard height.
                Rect r = new Rect();
                rootLay.getWindowVisibleDisplayFrame(r);
                // 进行判断当前的可见高度和整个屏幕高度的比例
                if (screenHeight == 0) screenHeight = rootLay.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom - r.top);//获取键盘的高度
                if (heightDifference != move) {
                    //软件盘出现
                    if (heightDifference > dis.heightPixels / 4) {
                        // The keyboard counts as shown when the difference exceeds a quarter of
                        // the screen height, for example 480 px on a 1920 px screen. With the
                        // comment panel open, the panel's input row is lifted; otherwise the
                        // bottom bar with the bullet-comment input is lifted. The cover view then
                        // catches taps that hide the keyboard.
                        if (commentLay.getVisibility() == View.VISIBLE) {
                            // Duration 0 makes this an immediate set of translationY. An 800 px
                            // keyboard moves the layout to -800.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(danmuCommentEtLay, "translationY", 0, -heightDifference).setDuration(0);
                            animator.start();
                        } else {
                            ObjectAnimator animator = ObjectAnimator.ofFloat(bottomLay, "translationY", 0, -heightDifference).setDuration(0);
                            animator.start();
                        }
                        bgCoverView.setVisibility(View.VISIBLE);
                    } else {

                        //软件盘被隐藏
                        if (commentLay.getVisibility() == View.VISIBLE) {
                            ObjectAnimator animator = ObjectAnimator.ofFloat(danmuCommentEtLay, "translationY", 0, 0).setDuration(0);
                            animator.start();

                            danmuCommentEtLay.requestLayout();
                        }

                        // Keyboard gone: both input rows return to translation 0. The reply hint
                        // and referCommentId are reset so the next comment is not sent as a reply,
                        // and the cover view is hidden.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomLay, "translationY", 0, 0).setDuration(0);
                        animator.start();
                        bottomLay.requestLayout();
                        danmuCommentEt.setHint("说点什么吧？");
                        referCommentId = 0;
                        bgCoverView.setVisibility(View.GONE);
                    }
                    // Kept for the change check above.
                    move = heightDifference;
                }
            }
        };
        rootLay.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        //双击监听
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            // Double taps on the video count as likes. The touch listener below feeds this
            // detector every event.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                doDoubleTap(e.getX(), e.getY());
                return super.onDoubleTap(e);
            }
        });
        // Records the down and up points for swipe detection, dismisses the guide on the first
        // touch, and passes every event to the gesture detector. Returning true keeps the rest of
        // each gesture coming to this listener.
        mVideoSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x1 = event.getX();
                    y1 = event.getY();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    x2 = event.getX();
                    y2 = event.getY();
                    // 纵向滑动不处理；左滑进入用户主页，右滑关闭
                    if (!(y1 - y2 > mTouchSlop) && !(y2 - y1 > mTouchSlop)) {
                        // Only reached when vertical travel is at most mTouchSlop. Example with
                        // mTouchSlop 360: down at (800, 500) and up at (300, 600) is a 500 px left
                        // move with 100 px vertical, so the uploader's page opens. The same move
                        // to the right closes this page.
                        if (x1 - x2 > mTouchSlop) {
                            toUserPage();
                        } else if (x2 - x1 > mTouchSlop) {
                            finish();
                        }
                    }
                }
                if (guideView.getVisibility() == View.VISIBLE) {
                    SPUtil.setConfig("hasShowVideoGuide", true);
                    guideView.setVisibility(View.GONE);
                }
                gestureDetector.onTouchEvent(event);//手势监听，主要用于双击监听。
                return true;
            }
        });
    }

    /**
     * Plays the heart animation from the tap point to the favourite button, adds one floating like
     * and sends a like.
     */
    private void doDoubleTap(final float x, final float y) {
        x2 = x;
        y2 = y;
        // The button's position is read lazily because it has no window position until laid out.
        // It is cached after the first double tap.
        if (!hasGetBtnFavLocation) {
            int[] location = new int[2];
            btnFav.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
            btnFavX = location[0];
            btnFavY = location[1];
            hasGetBtnFavLocation = true;
        }
        // Posted so the animation starts in a later main-thread message, after the current touch
        // event has been handled.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dianZanView.showDianZanAnim(x, y, btnFavX, btnFavY);
            }
        });
        flowLikeView.addLikeView();
        doLike();
    }


    private void toMadeVideoUgc() {
        //检测当前用户是否被加入黑名单
        if (UserInfoManager.getInstance().isLogin()) {
            if (UserInfoManager.getInstance().isBlack()) {
                ToastUtil.showLongToast("您已被加入黑名单，无法进行该操作");
            } else {
                if (!Build.CPU_ABI.equals("armeabi") && Build.VERSION.SDK_INT > 16) {
                    RecordVideoActivity.startActivity(this);
                } else {
                    Intent toMadeArt = new Intent(this, UgcCreatePlusActivity.class);
                    startActivity(toMadeArt);
                }
            }
        } else {
            ActivityFuncManager.runToLoginDialog(this);
        }
    }

    private void toUserPage() {
        ActivityFuncManager.runToUserPage(this, mUgc.newMemberId, "视频详情左滑");
    }

    /**
     * Sends a like only for real resources (resId > 0) and ignores the reply. It also favourites
     * the video unless it is already favourited, so a double tap never removes a favourite.
     */
    private void doLike() {
        if (mUgc.resId > 0) {
            CmdUgcLike cmd = new CmdUgcLike();
            cmd.request.resId = mUgc.resId;
            NetworkManager.getInstance().connector(this, cmd, null);
            //点赞进行收藏
            if (mUgc.isMyLike == 0) {
                toggleFavourite(mUgc);
            }
        }
    }

    private void initEditorInput() {
        // Bullet-comment input on the bottom bar. On Done or Send it records an analytics event
        // first. Then, for a logged-in user with non-blank text and no request in flight, it shows
        // the comment on the overlay at once and sends it.
        danmuEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
                    Editable editable = danmuEt.getText();
                    // Analytics tag in the form resId_resName_ followed by 是 when logged in or 否
                    // when not.
                    String flag = mUgc.resId + "_" + mUgc.resName + "_";
                    if (UserInfoManager.getInstance().isLogin()) {
                        flag += "是";
                    } else {
                        flag += "否";
                    }
                    AppUtils.onUMengEvent(getBaseContext(), "activity_barrage_send", flag);
                    CountlyHelper.recordEvent(getBaseContext(), "activity_barrage_send", flag);
                    if (editable != null && editable.toString().trim().length() > 0) {
                        if (UserInfoManager.getInstance().isLogin()) {
                            if (isLoading) {
                                // A page load or an earlier send is still in flight; the text
                                // is kept for a retry.
                                ToastUtil.showToast("请稍后再试！");
                                return false;
                            }
                            Comment comment = new Comment();
                            comment.content = editable.toString();
                            comment.headImage = AppUtils.getUserHeadImage();
                            comment.userLevel = UserInfoManager.getInstance().getUserInfo().userLevel;
                            // Shown on the overlay before the server replies; nothing removes it
                            // if the send fails.
                            danmuView.publish(comment);
                            danmuEt.setText("");
                            sendComment(comment.content);
                        } else {
                            ActivityFuncManager.runToLoginDialog(getBaseContext());
                        }
                    } else {
                        ToastUtil.showToast("输入内容不能为空！");
                    }
                    // The keyboard is hidden on every send action, whether or not anything was
                    // sent, except while a request is in flight. Returning false leaves the action
                    // unconsumed.
                    AppUtils.hideInputKeyboard(VideoShowActivity.this);
                }
                return false;
            }
        });

        // Same flow for the input inside the comment panel, which also resets its hint after
        // sending. referCommentId is not cleared here, so a reply target chosen through
        // ReplyDanmuCommentClickEvent goes out with the comment.
        danmuCommentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
                    Editable editable = danmuCommentEt.getText();
                    String flag = mUgc.resId + "_" + mUgc.resName + "_";
                    if (UserInfoManager.getInstance().isLogin()) {
                        flag += "是";
                    } else {
                        flag += "否";
                    }
                    AppUtils.onUMengEvent(getBaseContext(), "activity_barrage_send", flag);
                    CountlyHelper.recordEvent(getBaseContext(), "activity_barrage_send", flag);
                    if (editable != null && editable.toString().trim().length() > 0) {
                        if (UserInfoManager.getInstance().isLogin()) {
                            if (isLoading) {
                                // A page load or an earlier send is still in flight; the text
                                // is kept for a retry.
                                ToastUtil.showToast("请稍后再试！");
                                return false;
                            }
                            Comment comment = new Comment();
                            comment.content = editable.toString();
                            comment.headImage = AppUtils.getUserHeadImage();
                            comment.userLevel = UserInfoManager.getInstance().getUserInfo().userLevel;
                            danmuView.publish(comment);
                            danmuCommentEt.setText("");
                            danmuCommentEt.setHint("说的什么呢？");
                            sendComment(comment.content);
                        } else {
                            ActivityFuncManager.runToLoginDialog(getBaseContext());
                        }
                    } else {
                        ToastUtil.showToast("输入内容不能为空！");
                    }
                    AppUtils.hideInputKeyboard(VideoShowActivity.this);
                }
                return false;
            }
        });
    }

    /**
     * The adapter wraps the shared datas list. The scroll listener implements endless paging and
     * requests the next page when the last row becomes visible.
     */
    private void initCommentListView() {
        listAdapter = new ListAdapter(this);
        listAdapter.setData(datas);
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: after page 1 of 3 there are 21 rows, 20 comments plus the progress row.
                // With rows 15 to 20 visible, 15 + 6 = 21, so page 2 is requested. totalItemCount
                // != 0 prevents a request before the first reply fills the list.
                if (!isLoading && // 没有在load数据
                        firstVisibleItem + visibleItemCount == totalItemCount // 到底
                        && totalPage > currPage // 还有下一页
                        && totalItemCount != 0) { // listView已经有数据了
                    getCommentData(currPage + 1, false);
                }
            }
        });
    }

    /**
     * Overlay comments repeat over the loaded list. btnDanmu being selected is the record that the
     * user has the overlay turned on.
     */
    private void initDanmuView() {
        danmuView.setRepeat(true);
        danmuView.setShowUgc(true);
        btnDanmu.setSelected(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the overlay on return only if the user left it on.
        if (btnDanmu.isSelected()) {
            danmuView.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        danmuView.pause();
    }

    /**
     * Requests one page of 20 comments. The reply removes the trailing progress row, appends the
     * page's comments, updates the count and page numbers, and appends the progress row again if
     * more pages remain, so that row always stays last. Exceptions in the reply are caught and
     * logged, and isLoading is cleared on both success and error.
     */
    private void getCommentData(final int pageNum, final boolean showProgress) {
        isLoading = true;
        CmdGetResComments cmd = new CmdGetResComments();
        if (mUgc != null) {
            cmd.request.resId = mUgc.resId;
        } else {
            cmd.request.resId = 1075954;
        }
        cmd.request.resType = mUgc.resType;
        cmd.request.pageNum = pageNum;
        cmd.request.maxRows = 20;
        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object object) {
                try {
                    //===提出进度条===
                    ListData progressItem = null;
                    // The removed progress row is kept and appended again, rather than recreated,
                    // when another page follows.
                    if (datas.size() > 0 && datas.get(datas.size() - 1) instanceof ItemProgressData) {
                        progressItem = datas.remove(datas.size() - 1);
                    }
                    CmdGetResComments cmd = (CmdGetResComments) object;
                    addCommentsData(cmd.response.list);
                    updateCommentCount(cmd.response.totalRows);
                    totalPage = cmd.response.totalPage;
                    currPage = cmd.response.pageNum;
                    // Example: totalPage 3 and pageNum 3 add no progress row, and the scroll
                    // listener stops asking for pages.
                    if (totalPage > currPage) {//是否有更多
                        if (progressItem == null) {
                            progressItem = new ItemProgressData("加载中...");
                        }
                        datas.add(progressItem);
                    }
                    // An empty page adds the empty-state row after any rows already in the list.
                    if (cmd.response.list.size() == 0) {//无数据时显示空状态
                        datas.add(new ItemEmptyTipData("#3c232321"));
                    }
                    listAdapter.setData(datas);
                    // The overlay gets this page's comments only, replacing whatever it showed
                    // before.
                    setDanmuData(cmd.response.list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isLoading = false;
            }

            @Override
            protected void networkError(Object object, String retCode, String errInfo) {
                ToastUtil.showToast(errInfo == null ? "请求错误！" : errInfo);
                isLoading = false;
            }
        });
    }


    /**
     * Sends a comment, as a reply when referCommentId > 0. While isLoading is set it returns
     * without a message. A successful reply carries a fresh comment list that replaces all comment
     * and empty-state rows, and paging continues from the page numbers in that response.
     */
    public void sendComment(String ditContent) {
        if (!UserInfoManager.getInstance().isLogin()) {
            ActivityFuncManager.runToLoginDialog(this);
        } else {
            if (!isLoading) {
                if (ditContent == null || ditContent.trim().length() <= 0) {
                    ToastUtil.showToast("请输入弹幕！");
                } else {
                    CmdSendResComment cmd = new CmdSendResComment();
                    cmd.request.content = ditContent;
                    cmd.request.resId = mUgc.resId;
                    cmd.request.resType = mUgc.resType;
                    if (referCommentId > 0) {
                        cmd.request.referId = referCommentId;
                    }
                    NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
                        @Override
                        protected void networkEnd(Object object) {
                            try {
                                ListData progressItem = null;
                                if (datas.get(datas.size() - 1) instanceof ItemProgressData) { //提出进度条
                                    progressItem = datas.remove(datas.size() - 1);
                                }
                                CmdSendResComment cmdSendResComment = (CmdSendResComment) object;
                                // Old rows are cleared only when the reply has comments. An empty
                                // reply leaves the current rows in place apart from the progress
                                // row.
                                if (cmdSendResComment.response.list.size() > 0) {
                                    Iterator<ListData> it = datas.iterator();
                                    while (it.hasNext()) {
                                        ListData data = it.next();
                                        if (data instanceof ItemEmptyTipData
                                                || data instanceof ItemVideoShowCommentData) { //清除旧评论和空状态
                                            it.remove();
                                        }
                                    }
                                }
                                addCommentsData(cmdSendResComment.response.list);
                                totalPage = cmdSendResComment.response.totalPage;
                                currPage = cmdSendResComment.response.pageNum;
                                if (totalPage > currPage) {
                                    if (progressItem == null) {
                                        progressItem = new ItemProgressData("加载中...");
                                    }
                                    datas.add(progressItem);
                                }
                                listAdapter.setData(datas);
                                listAdapter.notifyDataSetChanged();
                                if (UserInfoManager.getInstance().isLogin()) {
                                    CountlyHelper.recordEvent(getBaseContext(), "activity_barrage_sended",
                                            mUgc.resId + "_" + UserInfoManager.getInstance().getUserInfo().nickName);
                                } else {
                                    CountlyHelper.recordEvent(getBaseContext(), "activity_barrage_sended",
                                            mUgc.resId + "_未知");
                                }
                                ToastUtil.showToast("弹幕发送成功");
                                // Shows the overlay again when the user has it turned on.
                                if (danmuView != null && btnDanmu.isSelected())
                                    danmuView.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            isLoading = false;
                        }

                        @Override
                        protected void networkError(Object object, String retCode, String errInfo) {
                            ToastUtil.showToast(errInfo == null ? "弹幕发送失败！" : errInfo);
                            isLoading = false;
                        }
                    });

                    // Set right after the request is queued. Both reply callbacks clear it again.
                    isLoading = true;
                }
            }
        }
    }

    private void updateCommentCount(int totalRows) {
        // Example: 37 comments in total show as "(37)".
        commentCount.setText("(" + totalRows + ")");
    }

    /**
     * Marks each comment written by the uploader by comparing newMemberId, then wraps it as a list
     * row. A null list adds nothing.
     */
    protected void addCommentsData(List<Comment> list) {
        if (list != null) {
            for (Comment comm : list) {
                comm.isAuthor = (comm.newMemberId.equals(mUgc.newMemberId));
                datas.add(new ItemVideoShowCommentData(comm));
            }
        }
    }

    /**
     * Clears the overlay and loads this list. The overlay is visible only when the list has
     * comments and the user has it turned on.
     */
    public void setDanmuData(List<Comment> list) {
        danmuView.clear();
        danmuView.setData(list);
        if (list.size() > 0 && btnDanmu.isSelected()) {
            danmuView.setVisibility(View.VISIBLE);
        } else {
            danmuView.setVisibility(View.GONE);
        }
    }

    private void updateDescribe() {
        if (mUgc != null) {
            videoDescribe.setText(mUgc.resDesc);
        }
    }

    /**
     * Fills the uploader's name, city, gender icon and avatar from the Ugc. A null gender shows
     * only the user icon. A gender value other than the two known ones leaves the name's drawables
     * as they were.
     */
    private void updateUserInfo() {
        if (mUgc != null) {
            userName.setText(mUgc.userName);
            updateCity(mUgc, userCity);
            String userGender = GenderUtil.getGender(mUgc.userGender);
            if (userGender != null) {
                if ("女".equals(userGender)) {
                    userName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_user), null, getResources().getDrawable(R.drawable.icon_female), null);
                } else if ("男".equals(userGender)) {
                    userName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_user), null, getResources().getDrawable(R.drawable.icon_male), null);
                }
            } else {
                userName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_user), null, null, null);
            }
            updateHeadImg(mUgc);
        }
    }

    private void updateHeadImg(Ugc player) {
        // The avatar is drawn with a round frame, and the level badge sits at its top right.
        userHeadImg.setRoundParams("#ffc000");
        userHeadImg.setHeadImage(player.headImage);
        userHeadImg.setLevel(player.userLevel);
        userHeadImg.setLevelIconGravity(Gravity.RIGHT | Gravity.TOP);
    }

    private void updateCity(Ugc player, TextView userCity) {
        // An empty city or the literal string "null" falls back to a fixed default label.
        if (TextUtils.isEmpty(player.userCity) || "null".equals(player.userCity)) {
            userCity.setText("快玩星球");
        } else {
            userCity.setText(player.userCity);
        }
    }

    //===视频播放相关===

    private SurfaceHolder mSurfaceHolder;

    /**
     * Adds one floating like and requeues itself every 300 ms. Removing before posting keeps a
     * single copy queued, and onDestroy clears the handler to stop it.
     */
    private Runnable flowViewRunnable = new Runnable() {
        @Override
        public void run() {
            flowLikeView.addLikeView();
            mHandler.removeCallbacks(flowViewRunnable);
            mHandler.postDelayed(flowViewRunnable, 300);
        }
    };

    //检查播放状态的runnable
    private Runnable checkStateRunnable = new Runnable() {
        // Polls the playback position every 50 ms to move the seek bar. It stops when onDestroy
        // clears the handler.
        @Override
        public void run() {
            //检查播放或者缓冲位置
            updateSeekBar();
            if (mHandler != null) {
                mHandler.removeCallbacks(checkStateRunnable);
                mHandler.postDelayed(checkStateRunnable, 50);
            }
        }
    };

    /**
     * 视频窗口的SurfaceHolder状态监听
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(TAG, "mediaplayer surfaceChanged");
        }

        // Attaches the video output to the new surface and keeps the screen on while playing. A
        // surface created again after the page returns to the foreground is attached the same way.
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "mediaplayer surfaceCreated");
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
                mMediaPlayer.setScreenOnWhilePlaying(true);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Detaches the player so it no longer draws into the destroyed surface.
            Log.d(TAG, "mediaplayer surfaceDestroyed");
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
        }
    };

    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            Log.d(TAG, "mediaplayer onCompletion");
        }
    };

    /**
     * shouldAutoPlay is false in startPlay, so playback begins only here. The same step reports
     * the play to the server, hides the spinner and starts the overlay.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            if (mMediaPlayer != null) {
                Log.d(TAG, "mediaplayer onPrepared");
                mMediaPlayer.setVideoScalingMode(1);//缩放以适应窗口
                mMediaPlayer.start();
                notifyPlay();//更新播放计数
                progressBar.setVisibility(View.GONE);
                danmuView.show();//开始显示弹幕
            }
        }
    };

    /**
     * On a player error only the overlay is paused. Returning false reports the error as not
     * handled.
     */
    private IMediaPlayer.OnErrorListener mOnMediaErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            Log.d(TAG, "mediaplayer error:" + what);
            danmuView.pause();
            return false;
        }
    };

    /**
     * Shows the spinner between the buffering-start and buffering-end notices. Other info types
     * are only logged.
     */
    private IMediaPlayer.OnInfoListener mOnMediaInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int msgType, int extra) {
            Log.d(TAG, "mediaplayer OnInfoListener: what " + msgType);
            switch (msgType) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    progressBar.setVisibility(ProgressBar.GONE);
                    break;
            }
            return false;
        }
    };

    /**
     * The buffered percent goes to the seek bar's secondary track, on the same percent scale
     * updateSeekBar uses.
     */
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
            Log.d(TAG, "mediaplayer buffer:" + percent);
            seekBar.setSecondaryProgress(percent);
        }
    };

    /**
     * Builds one player from the application context on first call. Later calls return the same
     * instance until releasePlay sets the field to null.
     */
    public KSYMediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new KSYMediaPlayer.Builder(getApplicationContext()).build();
        }
        return mMediaPlayer;
    }

    /**
     * Reports one play of this video and ignores the reply. The request type is one of two codes
     * chosen by fileType.
     */
    private void notifyPlay() {
        CmdResPlayNotify cmdResPlayNotify = new CmdResPlayNotify();
        cmdResPlayNotify.request.parentId = mUgc.parentId;
        cmdResPlayNotify.request.resId = mUgc.resId;
        cmdResPlayNotify.request.resType = (mUgc.fileType == 1) ? 83 : 82;
        NetworkManager.getInstance().connector(getBaseContext(), cmdResPlayNotify, null);
    }

    /**
     * Enables looping, registers all listeners, then prepares the url asynchronously; playback
     * starts in mOnPreparedListener. If setDataSource or prepareAsync throws, the error is logged
     * and the spinner shown by handleIntent stays up.
     */
    private void startPlay(String url) {
        mMediaPlayer.setLooping(true);
        mMediaPlayer.shouldAutoPlay(false);
        mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mMediaPlayer.setOnInfoListener(mOnMediaInfoListener);
        mMediaPlayer.setOnErrorListener(mOnMediaErrorListener);
        mMediaPlayer.setOnBufferingUpdateListener(mOnBufferUpdateListener);

        try {
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPlay() {
        // Listeners are removed before stop so no player callback runs while the page is torn
        // down.
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnInfoListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnBufferingUpdateListener(null);
            mMediaPlayer.stop();
        }
    }

    private void resetPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
    }

    private void releasePlay() {
        // Nulls the field after release so the surface and prepared callbacks see no player.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 播放进度条定位
     */
    private void updateSeekBar() {
        // Maps the playback position to a percent of the duration. Example: 15000 ms into a 60000
        // ms video gives 25. A duration of 0 or less, as before prepare completes, leaves the bar
        // unchanged.
        if (mMediaPlayer != null) {
            long duration = mMediaPlayer.getDuration();
            if (duration > 0) {
                int value = (int) ((mMediaPlayer.getCurrentPosition() * 100 / duration));
                seekBar.setProgress(value);
            }
        }
    }

    /**
     * One handler for every bound button, chosen by view id. The binder wraps it in a debouncing
     * listener, so a rapid second tap is dropped.
     */
    @OnClick({R.id.btn_close, R.id.btn_share, R.id.btn_fav, R.id.btn_comment, R.id.btn_more, R.id.btn_focus, R.id.btn_danmu,
            R.id.user_info_lay, R.id.btn_close_comment, R.id.danmu_comment_refer_btn, R.id.bg_cover_view, R.id.btn_add_focus})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.user_info_lay:
                ActivityFuncManager.runToUserPage(getBaseContext(), mUgc.newMemberId, "视频详情");
                break;
            case R.id.btn_add_focus:
                doAddFocusAnim();
                break;
            case R.id.danmu_comment_refer_btn:
                // Send button in the comment panel. Empty text only shows a warning. While a
                // request is in flight, a logged-in user keeps the typed text. Otherwise the text
                // is sent, the input reset, the keyboard hidden and the panel closed. A logged-out
                // user reaches sendComment, which opens the login dialog, and the text is cleared.
                if (AppUtils.isEmpty(danmuCommentEt.getText().toString())) {
                    ToastUtil.showToast("请输入内容");
                } else if (isLoading && UserInfoManager.getInstance().isLogin()) {
                    // A page load or an earlier send is still in flight; the text is kept for a retry.
                    ToastUtil.showToast("请稍后再试！");
                } else {
                    sendComment(danmuCommentEt.getText().toString());
                    danmuCommentEt.setHint("说点什么吧？");
                    danmuCommentEt.setText("");
                    AppUtils.hideInputKeyboard(this);

                    //如果软键盘隐藏了则回到底部位置
                    if (commentLay.getVisibility() == View.VISIBLE) {
                        // Puts the input row back right away instead of waiting for the keyboard
                        // listener to do it.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(danmuCommentEtLay, "translationY", 0, 0).setDuration(0);
                        animator.start();
                        danmuCommentEtLay.requestLayout();
                    }
                    showCloseCommentAnim();
                }
                break;
            case R.id.btn_focus:
                //关注
                toggleFocus(mUgc);
                break;
            case R.id.btn_danmu:
                //显示/隐藏弹幕
                toggleDanmu();
                break;
            case R.id.btn_comment:
                //打开评论面板
                showOpenCommentAnim();
                // Hides the bottom-bar keyboard so the keyboard listener stops lifting the bottom
                // bar while the panel is open.
                AppUtils.hideInputKeyboard(this);
                break;
            case R.id.btn_share:
                //分享
                doShare();
                break;
            case R.id.btn_fav:
                //收藏点赞
                toggleFavourite(mUgc);
                break;
            case R.id.btn_more:
                //更多
                List<String> others = new ArrayList<String>();
                // Delete is offered only on the viewer's own video. The dialog reports the chosen
                // item as a tag string that the callback below matches.
                if (isCurrentUser()) {
                    others.add("删除");
                }
                LocalDialogManager.showMoreDialog(this, mUgc, others, false, new MoreDialog.ItemClickCallBack() {
                    @Override
                    public void onItemClick(View v, String tag) {
                        if ("item_fav".equals(tag)) {
                            toggleFavourite(mUgc);
                        } else if ("item_focus".equals(tag)) {
                            toggleFocus(mUgc);
                        } else if ("item_jubao".equals(tag)) {
                            doTipOff();
                        } else if (tag.startsWith("share_item")) {
                            doShare(v);
                        } else if ("删除".equals(tag)) {
                            // On success the UgcDeleteEvent lets other screens drop the video
                            // before this page closes.
                            CmdUgcDelete cmdUgcDelete = new CmdUgcDelete();
                            cmdUgcDelete.request.resId = mUgc.resId;
                            NetworkManager.getInstance().connector(getBaseContext(), cmdUgcDelete, new QuietHandler(getBaseContext()) {
                                @Override
                                protected void networkEnd(Object object) {
                                    CmdUgcDelete cmdUgcDelete = (CmdUgcDelete) object;
                                    ToastUtil.showToast(cmdUgcDelete.response.resInfo);
                                    EventBus.getDefault().post(new UgcDeleteEvent(mUgc.resId));
                                    finish();
                                }

                                @Override
                                protected void networkError(Object object, String retCode, String errInfo) {
                                    super.networkError(object, retCode, errInfo);
                                    ToastUtil.showToast(errInfo);
                                }
                            });
                        }
                    }
                });
                if (flag_um != null) {
                    AppUtils.onUMengEvent(getBaseContext(), "activity_barrage_more", flag_um);
                    CountlyHelper.recordEvent(getBaseContext(), "activity_barrage_more", flag_um);
                }
                break;
            case R.id.btn_close_comment:
                // Closing the panel also drops any pending reply target and restores the default
                // hint.
                showCloseCommentAnim();
                danmuCommentEt.setText("");
                danmuCommentEt.setHint("说点什么吧？");
                referCommentId = 0;
                break;
            case R.id.bg_cover_view:
                AppUtils.hideInputKeyboard(this);
                break;
            default:
        }
    }

    /**
     * Rotates the add-follow button 90° in 300 ms, then swaps it for the check-mark view, grows
     * that to 1.2× and shrinks it to nothing. Only after the whole animation does it send the
     * follow toggle.
     */
    private void doAddFocusAnim() {
        AnimatorSet animatorSet = new AnimatorSet();
        com.nineoldandroids.animation.ObjectAnimator objectAnimator1 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(btnAddFocus, "rotation", 0, 90);//旋转90度
        objectAnimator1.setDuration(300);
        objectAnimator1.setInterpolator(new LinearInterpolator());

        objectAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hookView.setVisibility(View.VISIBLE);
                hookView.drawAgin();
                btnAddFocus.setVisibility(View.GONE);
                // animatorSet is configured below, after objectAnimator1.start. This listener runs
                // only when the 300 ms rotation ends, and by then the set is fully built.
                animatorSet.start();
            }
        });

        objectAnimator1.start();

        com.nineoldandroids.animation.ObjectAnimator objectAnimator2 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(hookView, "scaleX", 1, 1.2F);
        com.nineoldandroids.animation.ObjectAnimator objectAnimator3 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(hookView, "scaleY", 1, 1.2F);
        com.nineoldandroids.animation.ObjectAnimator objectAnimator4 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(hookView, "scaleX", 1.2F, 0);
        com.nineoldandroids.animation.ObjectAnimator objectAnimator5 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(hookView, "scaleY", 1.2F, 0);

        // The X and Y scale-ups run together, then both scale-downs run. setDuration gives each
        // child 1000 ms, and the set starts 150 ms after start is called.
        animatorSet.play(objectAnimator2).with(objectAnimator3)
                .before(objectAnimator4).before(objectAnimator5);
        animatorSet.setDuration(1000);
        animatorSet.setStartDelay(150);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hookView.setVisibility(View.GONE);
                toggleFocus(mUgc);
            }

        });
    }

    /**
     * Turning the overlay off stops and hides it, and turning it on shows it. The selected state
     * of btnDanmu is the only record of this choice; onResume, showCloseCommentAnim and the
     * comment callbacks read it.
     */
    private void toggleDanmu() {
        if (btnDanmu.isSelected()) {
            danmuView.stop();
            btnDanmu.setSelected(false);
            danmuView.setVisibility(View.GONE);
        } else {
            danmuView.show();
            btnDanmu.setSelected(true);
            danmuView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires login and a positive resId. The current isMyLike value decides between removing and
     * adding the favourite.
     */
    private void toggleFavourite(final Ugc ugc) {
        if (ugc != null) {
            if (UserInfoManager.getInstance().isLogin()) {
                if (ugc.resId > 0) {
                    if (ugc.isMyLike == 1) {
                        delFavourite(ugc);
                    } else {
                        addFavourite(ugc);
                    }
                } else {
                    ToastUtil.showToast("此资源不支持收藏");
                }
            } else {
                ActivityFuncManager.runToLoginDialog(getBaseContext());
            }
        }
    }

    /**
     * Selects the button before the request so it reacts at once; the callbacks confirm or roll
     * back. On success the id is appended to the comma-separated "myFavourite" string, so "12,"
     * becomes "12,34,", and added to favList, and UgcFavEvent tells other screens.
     */
    private void addFavourite(final Ugc ugc) {
        btnFav.setSelected(true);
        CmdFavorite conn = new CmdFavorite();
        conn.request.resId = mUgc.resId;
        conn.request.resType = mUgc.resType;
        NetworkManager.getInstance().connector(getBaseContext(), conn, new QuietHandler(getBaseContext()) {
            @Override
            protected void networkEnd(Object object) {
                ToastUtil.showToast(context.getString(R.string.add_fav_succeed));
                String favoriteStr = SPUtil.getStringConfig(context, "myFavourite", "");
                SPUtil.setConfig(context, "myFavourite", favoriteStr + ugc.resId + ",");
                if (btnFav != null) {
                    btnFav.setSelected(true);
                }
                mUgc.isMyLike = 1;
                ItemBase.favList.add("" + ugc.resId);
                EventBus.getDefault().post(new UgcFavEvent(ugc.resId, true));
            }

            @Override
            protected void networkError(Object object, String retCode, String errInfo) {
                if (btnFav != null) {
                    btnFav.setSelected(false);
                }
                ToastUtil.showToast(errInfo == null ? context.getString(R.string.add_fav_err) : errInfo);
                // Code "51" or a message containing 已收藏 means the server already holds the
                // favourite, so only the local string is brought in line here.
                if ("51".equals(retCode) || (errInfo != null && errInfo.contains("已收藏"))) {
                    String favoriteStr = SPUtil.getStringConfig(context, "myFavourite", "");
                    //同步收藏本地记录
                    if (!SPUtil.hasId(favoriteStr, mUgc.resId)) {
                        favoriteStr += mUgc.resId + ",";
                    }
                    SPUtil.setConfig(context, "myFavourite", favoriteStr);
                }
            }
        });
        if (flag_um != null) {
            AppUtils.onUMengEvent(getBaseContext(), "activity_barrage_collect", flag_um);
            CountlyHelper.recordEvent(getBaseContext(), "activity_barrage_collect", flag_um);
        }
    }

    /**
     * Mirror of addFavourite: deselects first. On success it removes the id from the local string
     * and favList and posts UgcFavEvent with false. On failure it selects the button again.
     */
    private void delFavourite(final Ugc ugc) {
        btnFav.setSelected(false);
        CmdDelFavorite conn = new CmdDelFavorite();
        conn.request.resId = ugc.resId;
        conn.request.resType = ugc.resType;
        NetworkManager.getInstance().connector(getBaseContext(), conn, new QuietHandler(getBaseContext()) {
            @Override
            protected void networkEnd(Object object) {
                ToastUtil.showToast(context.getString(R.string.del_fav_succeed));
                // As in addFavourite, the reply may arrive after onDestroy has unbound btnFav.
                if (btnFav != null) {
                    btnFav.setSelected(false);
                }
                //同步收藏本地记录
                String favouriteStr = SPUtil.getStringConfig(context, "myFavourite", null);
                if (favouriteStr != null) {
                    SPUtil.setConfig(context, "myFavourite", SPUtil.removeId(favouriteStr, ugc.resId));
                }
                mUgc.isMyLike = 0;
                ItemBase.favList.remove("" + mUgc.resId);
                EventBus.getDefault().post(new UgcFavEvent(ugc.resId, false));
            }

            @Override
            protected void networkError(Object object, String retCode, String errInfo) {
                if (btnFav != null) {
                    btnFav.setSelected(true);
                }
                ToastUtil.showToast(errInfo == null ? context.getString(R.string.del_fav_err) : errInfo);
                if ("51".equals(retCode)) {
                    // Code "51" means the server still holds the favourite, so it stays favourited.
                    String favouriteStr = SPUtil.getStringConfig(context, "myFavourite", "");
                    //同步收藏本地记录
                    if (!SPUtil.hasId(favouriteStr, mUgc.resId)) {
                        favouriteStr += mUgc.resId + ",";
                    }
                    SPUtil.setConfig(context, "myFavourite", favouriteStr);
                }
            }
        });
        if (flag_um != null) {
            AppUtils.onUMengEvent(getBaseContext(), "activity_barrage_collect_cancel", flag_um);
            CountlyHelper.recordEvent(getBaseContext(), "activity_barrage_collect_cancel", flag_um);
        }
    }

    /**
     * Reports the video and shows the server's reply text when present. No error callback is
     * overridden.
     */
    private void doTipOff() {
        CmdUgcTipOff cmd = new CmdUgcTipOff();
        cmd.request.resid = mUgc.resId;
        NetworkManager.getInstance().connector(getBaseContext(), cmd, new QuietHandler(getBaseContext()) {
            @Override
            protected void networkEnd(Object object) {
                CmdUgcTipOff cmdUgcTipOff = (CmdUgcTipOff) object;
                if (!TextUtils.isEmpty(cmdUgcTipOff.response.resInfo)) {
                    ToastUtil.showToast(cmdUgcTipOff.response.resInfo);
                }
            }
        });
    }

    /**
     * Shows the comment panel and pauses the overlay while it is open. showCloseCommentAnim
     * restarts the overlay if the user has it on.
     */
    private void showOpenCommentAnim() {
        commentLay.setVisibility(View.VISIBLE);
        ObjectAnimator openAnim = ObjectAnimator.ofFloat(commentLay, "translationY", -1.2f, 0);
        openAnim.setDuration(1000).setInterpolator(new DecelerateInterpolator());
        openAnim.start();
        danmuView.pause();
    }

    /**
     * The panel is set to GONE right after the close animation starts. The overlay restarts only
     * when the user has it turned on.
     */
    private void showCloseCommentAnim() {
        ObjectAnimator closeAnim = ObjectAnimator.ofFloat(commentLay, "translationY", 0, 1.2f);
        closeAnim.setDuration(1000);
        closeAnim.start();
        if (btnDanmu.isSelected()) {
            danmuView.show();
        }
        commentLay.setVisibility(View.GONE);
    }

    //释放弹幕内存
    private void releaseDanmu() {
        // Clears the overlay's comments when the page is destroyed.
        danmuView.clear();
    }

    /**
     * Posted by this page's own follow calls and by other screens. Either way the button is
     * recomputed from focusList.
     */
    public void onEvent(FocusChangeEvent event) {
        updateFocusBtn();
    }

    public void onEvent(ShareTypeChangeEvent event) {
        updateShareBtn();
    }

    /**
     * Acts only while the panel's input row is visible. It turns the input into a reply to the
     * tapped comment and opens the keyboard, and referCommentId stays set until the keyboard hides
     * or the panel closes.
     */
    public void onEvent(ReplyDanmuCommentClickEvent event) {
        if (danmuCommentEtLay.getVisibility() == View.VISIBLE) {
            danmuCommentEt.setHint("回复@" + event.commentUserName);
            danmuCommentEt.requestFocus();
            referCommentId = event.commentId;
            AppUtils.showInputKeyboard(this);
        }
    }

    /**
     * Derives isConcernedUser from the shared focusList. It then hides the add-follow button for
     * uploaders already followed and for the viewer's own videos.
     */
    private void updateFocusBtn() {
        if (ItemBase.focusList.contains("" + mUgc.newMemberId)) {
            mUgc.isConcernedUser = 1;
        } else {
            mUgc.isConcernedUser = 0;
        }
        // A follow reply may arrive after onDestroy has unbound the views.
        if (btnAddFocus == null) {
            return;
        }
        if (mUgc.isConcernedUser == 1 || isCurrentUser()) {
            btnAddFocus.setVisibility(View.GONE);
        } else {
            btnAddFocus.setVisibility(View.VISIBLE);
            hookView.setVisibility(View.GONE);
        }
    }

    /**
     * Unfollows when isConcernedUser is 1 and follows otherwise. Logged-out users get the login
     * dialog instead.
     */
    private void toggleFocus(Ugc ugc) {
        if (UserInfoManager.getInstance().isLogin()) {
            System.out.println("===>>>Ugc. isConcernedUser:" + ugc.isConcernedUser);
            if (ugc.isConcernedUser == 1) {
                delFocus();
            } else {
                doFocus();
            }
        } else {
            ActivityFuncManager.runToLoginDialog(getBaseContext());
        }
    }

    /**
     * Sends a follow request for the uploader. "myFocus" is a comma-separated id string like
     * "myFavourite", and the uploader's id is appended to it on success or on the already-followed
     * reply.
     */
    private void doFocus() {
        CmdConcernUser cmd = new CmdConcernUser();
        cmd.request.userNewMemberId = mUgc.newMemberId;
        NetworkManager.getInstance().connector(getBaseContext(), cmd, new QuietHandler(getBaseContext()) {
            @Override
            protected void networkEnd(Object object) {
                CmdConcernUser cmd = (CmdConcernUser) object;
                // resCode "0" is success. The reply "您已经关注了对方" is recorded locally as a follow
                // too. Only these two mark the uploader as followed.
                if (cmd.response.resCode.equals("0")) {
                    ToastUtil.showToast("关注成功！");
                    String favoriteStr = SPUtil.getStringConfig(context, "myFocus", "");
                    SPUtil.setConfig(context, "myFocus", favoriteStr + mUgc.newMemberId + ",");
                    //状态变化执行事件
                    EventBus.getDefault().post(new FocusChangeEvent(true));
                } else {
                    // Only the success code or the already-followed text mark the uploader as
                    // followed, in the local record, in isConcernedUser and in focusList.
                    if ("您已经关注了对方".equals(cmd.response.resInfo)) {
                        String favoriteStr = SPUtil.getStringConfig(context, "myFocus", "");
                        SPUtil.setConfig(context, "myFocus", favoriteStr + mUgc.newMemberId + ",");
                    }
                    ToastUtil.showToast(TextUtils.isEmpty(cmd.response.resInfo) ? "关注失败！" : cmd.response.resInfo);
                }
                if (cmd.response.resCode.equals("0") || "您已经关注了对方".equals(cmd.response.resInfo)) {
                    mUgc.isConcernedUser = 1;
                    ItemBase.focusList.add(mUgc.newMemberId);
                }
                updateFocusBtn();
            }

            @Override
            protected void networkError(Object object, String retCode, String errInfo) {
                super.networkError(object, retCode, errInfo);
                ToastUtil.showToast(errInfo == null ? "关注失败" : errInfo);
                // The already-followed text can also arrive as an error. It is recorded locally in
                // the same way and selects btnFocus.
                if ("您已经关注了对方".equals(errInfo)) {
                    String favoriteStr = SPUtil.getStringConfig(context, "myFocus", "");
                    SPUtil.setConfig(context, "myFocus", favoriteStr + mUgc.newMemberId + ",");
                    mUgc.isConcernedUser = 1;
                    if (btnFocus != null) {
                        btnFocus.setSelected(true);
                    }
                }
                updateFocusBtn();
            }
        });
    }

    /**
     * Unfollow. On success it removes the id from "myFocus" and focusList, posts FocusChangeEvent
     * with false and refreshes the button. On failure it only shows a toast.
     */
    private void delFocus() {
        CmdConcernUserCancel cmd = new CmdConcernUserCancel();
        cmd.request.userNewMemberId = mUgc.newMemberId;
        NetworkManager.getInstance().connector(getBaseContext(), cmd, new QuietHandler(getBaseContext()) {
            @Override
            protected void networkEnd(Object object) {
                ToastUtil.showToast("取消关注成功！");
                //同步已关注本地记录
                String favoriteStr = SPUtil.getStringConfig(context, "myFocus", "");
                if (favoriteStr != null) {
                    SPUtil.setConfig(context, "myFocus", SPUtil.removeId(favoriteStr, mUgc.newMemberId));
                }
                mUgc.isConcernedUser = 0;
                ItemBase.focusList.remove(mUgc.newMemberId);
                EventBus.getDefault().post(new FocusChangeEvent(false));
                updateFocusBtn();
            }

            @Override
            protected void networkError(Object object, String retCode, String errInfo) {
                super.networkError(object, retCode, errInfo);
                ToastUtil.showToast(errInfo == null ? "关注失败" : errInfo);
            }
        });
    }

    private void doShare() {
        // Opens the share chooser for this video, with resId_resName as the analytics value.
        ShareModel shareModel = new ShareModel();
        shareModel.flag_um_name = "activity_barrage_shared";
        shareModel.flag_um_value = mUgc.resId + "_" + mUgc.resName;
        ShareManager.share(this, mUgc, ShareModel.ShareType.shareCatalog, this.getSupportFragmentManager(), shareModel);
    }

    /**
     * Share from the more dialog. It maps the tapped item's id to a share target, builds the share
     * model asynchronously and shares from its callback.
     */
    private void doShare(View v) {
        ShareModel shareModel = new ShareModel();
        shareModel.shareType = ShareModel.ShareType.shareCatalog;
        shareModel.flag_um_name = "activity_list_share";
        switch (v.getId()) {
            case R.id.share_item_weibo:
                shareModel.shareTo = ShareModel.ShareTo.Weibo;
                if (shareModel.flag_um_name != null && shareModel.flag_um_value != null) {
                    CountlyHelper.recordEvent(getBaseContext(), shareModel.flag_um_name, shareModel.flag_um_value + "_微博");
                }
                break;
            case R.id.share_item_qq:
                shareModel.shareTo = ShareModel.ShareTo.QQ;
                if (shareModel.flag_um_name != null && shareModel.flag_um_value != null) {
                    CountlyHelper.recordEvent(getBaseContext(), shareModel.flag_um_name, shareModel.flag_um_value + "_QQ");
                }
                break;
            case R.id.share_item_weixin:
                shareModel.shareTo = ShareModel.ShareTo.Weixin;
                if (shareModel.flag_um_name != null && shareModel.flag_um_value != null) {
                    CountlyHelper.recordEvent(getBaseContext(), shareModel.flag_um_name, shareModel.flag_um_value + "_微信");
                }
                break;
            case R.id.share_item_weixin_friends:
                shareModel.shareTo = ShareModel.ShareTo.WeixinFriend;
                if (shareModel.flag_um_name != null && shareModel.flag_um_value != null) {
                    CountlyHelper.recordEvent(getBaseContext(), shareModel.flag_um_name, shareModel.flag_um_value + "_微信朋友圈");
                }
                break;
            case R.id.share_item_qzone:
                shareModel.shareTo = ShareModel.ShareTo.Qzone;
                if (shareModel.flag_um_name != null && shareModel.flag_um_value != null) {
                    CountlyHelper.recordEvent(getBaseContext(), shareModel.flag_um_name, shareModel.flag_um_value + "_QQ空间");
                }
                break;
            default:
                break;
        }
        ShareManager.getShareModel(this, mUgc, shareModel, ShareModel.ShareType.shareCatalog, new ShareManager.OnShare() {
            @Override
            public void share(ShareModel shareModel) {
                ShareManager.share(VideoShowActivity.this, shareModel);
            }
        });
    }

    /**
     * True only for a real member id, not null and not the string "null", that equals the
     * logged-in user's id.
     */
    boolean isCurrentUser() {
        return mUgc != null && mUgc.newMemberId != null && !mUgc.newMemberId.equals("null")
                && mUgc.newMemberId.equals(UserInfoManager.getInstance().getUserInfo().newMemeberId);
    }

    /**
     * Clears both runnables first so polling never touches the released player. It then stops and
     * releases the player, clears the overlay and unbinds the views. Network replies that can
     * still arrive check view fields for null because of the unbind.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        stopPlay();
        releasePlay();
        releaseDanmu();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        if (rootLay != null && globalLayoutListener != null) {
            rootLay.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    /**
     * Back closes the comment panel first; a second back leaves the page.
     */
    @Override
    public void onBackPressed() {
        if (commentLay.getVisibility() == View.VISIBLE) {
            showCloseCommentAnim();
        } else {
            super.onBackPressed();
        }
    }
}
