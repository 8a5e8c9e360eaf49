/*
 * Shows the current ring or DIY product full-screen with a blurred background, play controls and a
 * scrolling danmu (bullet-comment) overlay. onCreate wires the views and listeners, then draws a
 * first pass with updateSongInfo. getPlayerinfo then reads PlayerManager's last list item: some
 * item types set mDiyProduct, while the rest fetch the plain ring with getRing. Either path
 * schedules another updateSongInfo through mHandler. Danmu are loaded with CmdGetResComments and
 * sent with CmdSendResComment, and mDiyProduct decides which resource id and type each request
 * uses. EventBus events, a 500 ms polling runnable and a keyboard layout listener keep the screen
 * in step with the player, and onDestroy removes all three.
 */
package com.fenberen.ishang.danmu;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.telmerex.imusic.controller.diy.LocalOnlineChosiceActivity;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.music.imp.MusicPlayer;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiySendZan;
import com.telmerex.net.imusic.CmdDelFavorite;
import com.telmerex.net.imusic.CmdFavorite;
import com.telmerex.net.imusic.CmdGetResComments;
import com.telmerex.net.imusic.CmdSendResComment;
import com.telmerex.net.imusic.element.Comment;
import com.telmerex.net.imusic.element.DiyProduct;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.newcmd.CmdGetPlayerInfo;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.database.DBTableListenHistory;
import com.fenberen.ishang.event.DiyDaShangEvent;
import com.fenberen.ishang.event.PlayStateChangeEvent;
import com.fenberen.ishang.event.RingChangeEvent;
import com.fenberen.ishang.event.RingFavEvent;
import com.fenberen.ishang.mine.diy.DiyProductItemData;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.quan.QuanItemDIYData;
import com.fenberen.ishang.quan.QuanItemUserDIYData;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.EventHelper;
import com.fenberen.ishang.util.FastBlurPostprocessor;
import com.fenberen.ishang.util.PhoneUtil;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * All clickable views share this activity as listener, and onClick dispatches on the view id.
 * Touch handling is done in dispatchTouchEvent, which runs before any child sees the event.
 */
public class DanmuActivity extends BaseActivity implements View.OnClickListener {
    private View allDanmuBtn;
    private View sendBtn;
    private EditText danmuEdit;
    private View msgBtn;
    private View backBtn;
    private View shareBtn;
    private View crBtn;
    private View zlBtn;
    private View diyBtn;
    private View favBtn;
    private View dashangBtn;
    private View dashangBtnDiamond;
    private TextView songName;
    private TextView danmuCount;
    private TextView danmuCommentCount;
    private TextView time;
    private TextView user;
    private TextView danmuSwitch;
    private ImageView playPauseBtn;
    private SimpleDraweeView headImg;
    private SimpleDraweeView playingGif;
    private SimpleDraweeView danmuBg;
    private View danmuSwitchLay;
    private View diamondAnimView;
    private View danmuInputLay;
    private View rootLay;
    private View userInfoLay;
    private DanmuView danmuView;
    /**
     * Taken from the newmemberid query parameter of the ring picture URI. initBg resets it to
     * null, and it is the fallback target when the head image is clicked.
     */
    private String ringMemberId;
    private PlayerManager playerManager;
    private Ring ring;
    /**
     * Source tag appended to analytics values. It comes from the last list item's flag_um and
     * falls back to a fixed label when no flag has ever been set.
     */
    private String flag_countly;
    /**
     * Stays 0 below KitKat, because initStatusBarVisibility only sets it from that version on. The
     * keyboard listener subtracts it from the measured gap.
     */
    private int statusBarHeight;
    /**
     * Touch coordinates recorded by dispatchTouchEvent to detect a rightward swipe.
     */
    private float downX;
    private float downY;
    private float moveX;
    private float moveY;
    /**
     * A quarter of the screen width in pixels. For example, a 1080 px wide screen needs a swipe
     * longer than 270 px.
     */
    private int mTouchSlop;
    /**
     * Read from the autoShow intent extra. updateDanmuCount and the what == 2 message consume it
     * at most once.
     */
    private boolean autoShow = false;
    private ListData lastData;
    /**
     * Non-null means DIY mode: the title, the danmu requests and the button set all switch to the
     * product. getPlayerinfo sets it and getRing clears it.
     */
    private DiyProduct mDiyProduct;

    private Uri defaultBgUri;
    /**
     * Only initBg assigns this, so updateBg skips a URI only when it equals the default
     * background.
     */
    private Uri lastUri;

    /**
     * Created on the thread running onCreate, so its callbacks run on the UI thread. onDestroy
     * sets it to null, and every scheduling site checks for null first so that nothing is posted
     * afterwards.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 2 is sent by updateDanmuCount 200 ms after a positive count arrives while
            // autoShow is set. The overlay opens only if music is playing, and autoShow is cleared
            // either way, so it fires once.
            if (msg.what == 2) {
                if (playerManager.isPlaying()) {
                    showDanmuView();
                }
                autoShow = false;
            }
        }
    };

    /**
     * Polls every 500 ms. It starts the playing GIF while the player plays, stops it otherwise,
     * and refreshes the time label.
     */
    private Runnable checkStateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (PlayerManager.getInstance().isPlaying()) {
                    // getAnimatable() stays null until the GIF has been decoded, so both branches
                    // check it before use.
                    if (draweeController != null && draweeController.getAnimatable() != null) {
                        if(!draweeController.getAnimatable().isRunning()){
                            draweeController.getAnimatable().start();
                        }
                    }
                } else {
                    if (draweeController != null && draweeController.getAnimatable() != null) {
                        draweeController.getAnimatable().stop();
                    }
                }
                updateTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The runnable is removed before it is reposted, so only one chain runs at a time.
            // After onDestroy sets mHandler to null, the chain ends here.
            if (mHandler != null) {
                mHandler.removeCallbacks(checkStateRunnable);
                mHandler.postDelayed(checkStateRunnable, 500);
            }
        }
    };

    /**
     * Controller of the playing GIF, built in initEvents. It is kept so the polling runnable can
     * start and stop the animation.
     */
    private DraweeController draweeController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The order matters. findViews must run before initEvents and initBg touch the views.
            // initEvents assigns playerManager, which updateSongInfo and getPlayerinfo use. The
            // first updateSongInfo draws with mDiyProduct still null, and getPlayerinfo later
            // schedules a redraw.
            setContentView(R.layout.activity_danmu);
            setTitleHidden();
            // Runs before findViews because it looks up the spacer itself, and it must set
            // statusBarHeight before the keyboard listener first fires.
            initStatusBarVisibility();
            StatusBarUtil.StatusBarDarkMode(this);

            findViews();
            initEvents();
            initBg();
            updateSongInfo();
            getPlayerinfo();
            checkUgcRing();

            autoShow = getIntent().getBooleanExtra("autoShow", false);

            // Screen size used by the keyboard listener, which treats a gap above a quarter of
            // heightPixels as an open keyboard.
            dis = PhoneUtil.getInstance(this).getScreenInfo();

            DisplayMetrics displaysMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
            mTouchSlop = displaysMetrics.widthPixels / 4;
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            finish();
        }
    }

    private void checkUgcRing() {
        // For a DIY product whose diyId is above 200000000, the share button is hidden but keeps
        // its space. Any other case shows it.
        if (mDiyProduct != null && mDiyProduct.diyId > 200000000) {
            shareBtn.setVisibility(View.INVISIBLE);
        } else {
            shareBtn.setVisibility(View.VISIBLE);
        }
    }

    private void setDashangState() {
        // The tipped state is read from the int config keyed "diy_dashang" plus diyId; for
        // example, diyId 123 gives "diy_dashang123". diyDaShang stores 1 under this key on
        // success, and any nonzero value shows the button as already tipped.
        Log.i(mDiyProduct.diyId + "diy_dashang===", SPUtil.getIntConfig("diy_dashang" + mDiyProduct.diyId, 0) + "");
        setDashangBtnSelected(SPUtil.getIntConfig("diy_dashang" + mDiyProduct.diyId, 0) != 0);
    }

    private void initBg() {
        if (defaultBgUri == null) {
            // The default background is a drawable addressed by package name and numeric resource
            // id. The URI is built once and cached.
            defaultBgUri = Uri.parse("res://" + getApplicationContext().getPackageName() + "/2130838991");
        }
        danmuBg.setImageURI(defaultBgUri);
        lastUri = defaultBgUri;
        // Cleared so that a head-image click on the next ring only uses a member id parsed from
        // that ring's picture.
        ringMemberId = null;
    }

    private void updateBg(Uri uri) {
        // Reloads only when the URI differs from the default. The request adds a
        // FastBlurPostprocessor, so the picture shows blurred, and passing the old controller lets
        // Fresco reuse it.
        if (lastUri == null || !uri.equals(lastUri)) {
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setPostprocessor(new FastBlurPostprocessor(3))
                    .build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(danmuBg.getController())
                    .build();
            danmuBg.setController(controller);
        }
    }

    private void parseHeadPicUri(Uri uri) {
        // For example, a picture URI whose query has newmemberid=77 sets ringMemberId to "77" and
        // blurs that picture into the background. Without the parameter the background stays as it
        // is.
        ringMemberId = uri.getQueryParameter("newmemberid");
        if (!AppUtils.isEmpty(ringMemberId)) {
            updateBg(uri);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.danmu_title_back:
                onBackPressed();
                break;
            case R.id.danmu_title_share:
                // Sharing only proceeds when EventHelper.isRubbish returns false for this key and
                // 700.
                if (!EventHelper.isRubbish(this, "danmu_do_share", 700)) {
                    doShare();
                    if (ring != null)
                    {
                        CountlyHelper.recordEvent(this, "activity_barrage_share", ring.resId + "_" + flag_countly);
                    }
                }
                break;
            case R.id.danmu_head_img:
                System.out.println("===>>>headImg click memberId:" + ringMemberId);
                // The DIY product's author is preferred. The member id parsed from the ring
                // picture is used only when there is no DIY user id.
                if (mDiyProduct != null && !AppUtils.isEmpty(mDiyProduct.userId)) {
                    ActivityFuncManager.runToUserPage(this, mDiyProduct.userId, "activity_barrage");
                } else if (!AppUtils.isEmpty(ringMemberId)) {
                    ActivityFuncManager.runToUserPage(this, ringMemberId, "activity_barrage");
                }
                break;
            case R.id.danmu_btn_dashang:
                // Ignored once the button is selected, so a product already tipped in this screen
                // or recorded in config is not tipped again.
                if (!EventHelper.isRubbish(getBaseContext(), "dashang", 700) && !dashangBtn.isSelected()) {
                    diyDaShang();
                    if (ring != null)
                    {
                        CountlyHelper.recordEvent(this, "activity_barrage_likes", ring.resId + "_" + flag_countly);
                    }
                }
                break;
            case R.id.danmu_switch_lay:
                // The count is read back from danmuCount's text, which updateDanmuCount sets. DIY
                // mode may open the overlay even when that count is 0.
                if (Integer.parseInt(danmuCount.getText().toString()) > 0 || mDiyProduct != null) {
                    toggleDanmuView();
                } else {
                    ToastUtil.showToast("暂无弹幕，赶紧发表吧！");
                }
                break;
            case R.id.danmu_btn_cr:
                setCring();
                if (ring != null)
                {
                    CountlyHelper.recordEvent(this, "activity_source_order", ring.resId + "_弹幕");
                }
                break;
            case R.id.danmu_btn_zl:
                setRingtone();
                if (ring != null)
                {
                    CountlyHelper.recordEvent(this, "activity_source_ring", ring.resId + "_弹幕");
                }
                break;
            case R.id.danmu_btn_play_pause:
                // The icon changes right away rather than waiting for PlayStateChangeEvent, which
                // later sets the same icon through updatePlayerStateBtn.
                if (playerManager.isPlaying()) {
                    playerManager.pause();
                    playPauseBtn.setImageResource(R.drawable.danmu_player_start);
                    if (ring != null)
                    {
                        CountlyHelper.recordEvent(this, "activity_source_stop", ring.resId + "_弹幕");
                    }
                } else {
                    playerManager.start();
                    playPauseBtn.setImageResource(R.drawable.danmu_player_pause);
                    if (ring != null)
                    {
                        CountlyHelper.recordEvent(this, "activity_source_play", ring.resId + "_弹幕");
                    }
                }
                break;
            case R.id.danmu_btn_diy:
                gotoCrDiy();
                if (ring != null)
                {
                    CountlyHelper.recordEvent(this, "activity_source_scissors", ring.resId + "_弹幕");
                }
                break;
            case R.id.danmu_btn_fav:
                toggleFavourite(playerManager.getCurrentRing());
                break;
            case R.id.danmu_comment_all:
                // The overlay is closed before the full list opens, and the current ring is passed
                // to it as JSON text.
                if (Integer.parseInt(danmuCount.getText().toString()) > 0) {
                    hideDanmuView();
                    ActivityFuncManager.runtoAllDanmu(this, playerManager.getCurrentRing().toJSON(null).toString(), null);
                } else {
                    ToastUtil.showToast("暂无弹幕，赶紧发表吧！");
                }
                if (ring != null)
                {
                    CountlyHelper.recordEvent(this, "activity_barrage_list", ring.resId+"");
                }
                break;
            case R.id.danmu_comment_send:
                // Logged-out users get the login dialog and their text stays in the field.
                // Logged-in users send non-empty text, and the field is cleared whether or not
                // anything was sent. The keyboard is hidden in both cases.
                if (!UserInfoManager.getInstance().isLogin()) {
                    if (ring != null)
                    {
                        CountlyHelper.recordEvent(this, "activity_barrage_send", ring.resId + "_否");
                    }
                    ActivityFuncManager.runToLoginDialog(this);
                } else {
                    String text = danmuEdit.getText().toString();
                    if (text != null && text.length() > 0) {
                        addComment(text);
                    } else {
                        ToastUtil.showToast("请输入弹幕内容！");
                    }
                    danmuEdit.setText("");
                    if (ring != null)
                    {
                        CountlyHelper.recordEvent(this, "activity_barrage_send", ring.resId + "_是");
                    }
                }
                AppUtils.hideInputKeyboard(this);
                break;
        }
    }

    /**
     * In DIY mode the share content comes from the product, and the summary is its description or,
     * when that is empty, a template with author and title. Otherwise the current ring is handed
     * to ShareManager with only the analytics tag set.
     */
    private void doShare() {
        if (mDiyProduct != null) {
            ShareModel shareModel = new ShareModel();
            synchronized (mDiyProduct) {
                shareModel.audioUrl = mDiyProduct.diyUrl;
                shareModel.targetUrl = mDiyProduct.shareUrl;
                shareModel.title = mDiyProduct.diyName;
                shareModel.webUrl = mDiyProduct.shareUrl;
                shareModel.flag_um_name = "activity_barrage_shared";
                shareModel.flag_um_value = ring.resId + "_" + flag_countly;
                if (TextUtils.isEmpty(mDiyProduct.description)) {
                    shareModel.summary = "分享给你一首" + mDiyProduct.userName + "制作的diy作品《"
                            + mDiyProduct.diyName + "》很赞呢，快来看看吧！";
                } else {
                    shareModel.summary = mDiyProduct.description;
                }
                shareModel.imageUrls = new String[]{mDiyProduct.picUrl};
                ShareManager.share(this, null, ShareModel.ShareType.shareRing,
                        getSupportFragmentManager(), shareModel);
            }

        } else {
            ShareModel shareModel = new ShareModel();
            shareModel.flag_um_name = "activity_barrage_shared";
            shareModel.flag_um_value = ring.resId + "_" + flag_countly;
            ShareManager.share(this, playerManager.getCurrentRing(), ShareModel.ShareType.shareRing,
                    getSupportFragmentManager(), shareModel);
        }

    }

    /**
     * Tips the current DIY product and does nothing outside DIY mode. The diamond animation starts
     * before the request. Its end marks the button as tipped, a successful request persists the
     * flag and posts DiyDaShangEvent, and an error undoes the visual state.
     */
    private void diyDaShang() {
        if (mDiyProduct != null) {
            synchronized (mDiyProduct) {
                CmdCrDiySendZan cmdCrDiySendZan = new CmdCrDiySendZan();
                cmdCrDiySendZan.request.diyId = mDiyProduct.diyId;

                diamondAnimView.setVisibility(View.VISIBLE);
                final Animation animation = AnimationUtils.loadAnimation(
                        getBaseContext(), R.anim.anim_dashang);
                // fillAfter keeps the diamond at its final frame until setDashangBtnSelected hides
                // the view.
                animation.setFillAfter(true);
                animation.setRepeatCount(0);
                animation.setRepeatMode(Animation.RESTART);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setDashangBtnSelected(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // A previous diamond animation is cancelled so that two runs do not overlap on the
                // same view.
                if (diamondAnimView.getAnimation() != null) {
                    diamondAnimView.getAnimation().cancel();
                }
                diamondAnimView.setAnimation(animation);

                NetworkManager.getInstance().connector(getBaseContext(), cmdCrDiySendZan,
                        new QuietHandler(getBaseContext()) {

                            @Override
                            protected void networkEnd(Object cmdObj) {
                                CmdCrDiySendZan diySendZan = (CmdCrDiySendZan) cmdObj;
                                // This flag is what setDashangState reads when the same product is
                                // shown again.
                                SPUtil.setConfig(DanmuActivity.this, "diy_dashang" + diySendZan.request.diyId, 1);
                                EventBus.getDefault().post(new DiyDaShangEvent(diySendZan.request.diyId));
                            }

                            @Override
                            protected void networkError(Object cmdObj, String resCode,
                                                        String resInfo) {
                                super.networkError(cmdObj, resCode, resInfo);
                                // The server message is shown with 点赞 replaced by 打赏, the
                                // diamond is hidden again and the button returns to untipped.
                                if (resInfo != null) {
                                    ToastUtil.showToast(resInfo.replace("点赞", "打赏"));
                                }
                                // The listener is removed first, so an animation still running
                                // cannot later mark the button as tipped after it was reset here.
                                animation.setAnimationListener(null);
                                setDashangBtnSelected(false);
                            }
                        });
            }
        }
    }

    /**
     * Keeps the button, its diamond icon and its label in one state, and hides the flying diamond
     * in both cases.
     */
    private void setDashangBtnSelected(boolean isSelected) {
        dashangBtn.setSelected(isSelected);
        dashangBtnDiamond.setSelected(isSelected);
        TextView dashangContent = (TextView) dashangBtn.findViewById(R.id.danmu_btn_dashang_tv);
        if (isSelected) {
            dashangContent.setTextColor(getResources().getColor(R.color.tab_text_focus));
            dashangContent.setText("已打赏");
        } else {
            dashangContent.setTextColor(0xffffffff);
            dashangContent.setText("打赏");
        }
        diamondAnimView.setVisibility(View.GONE);
    }

    /**
     * A plain ring with a positive resId opens the DIY cutter on that ring. A DIY product, or a
     * ring whose resId is 0 or less, opens the source chooser instead. Without a current ring
     * nothing happens.
     */
    private void gotoCrDiy() {
        hideDanmuView();
        Ring ring = PlayerManager.getInstance().getCurrentRing();
        if (ring != null) {
            synchronized (ring) {
                if (ring.resId > 0 && mDiyProduct == null) {
                    CrDIYCutManager.jumpToDIY(this, ring.resId);
                } else {
                    startActivity(new Intent(this, LocalOnlineChosiceActivity.class));
                }
            }
        }
    }

    /**
     * The stored "myFavourite" id list, when present, wins: membership of the current resId sets
     * the button and also writes favoriteFlag on the ring. Without a list, the ring's own flag
     * decides, and with neither the button is cleared. Exceptions from the lookup are caught and
     * leave the button unchanged.
     */
    private void initFav() {
        String favStr = SPUtil.getStringConfig(this, "myFavourite", null);
        Ring curring = playerManager.getCurrentRing();
        // The list is comma-terminated ids such as "12,34,", in the format toggleFavourite writes.
        if (favStr != null) {
            try {
                if (SPUtil.hasId(favStr, playerManager.getCurrentRing().resId)) {
                    favBtn.setSelected(true);
                    playerManager
                            .getCurrentRing().flag.favoriteFlag = 1;
                } else {
                    favBtn.setSelected(false);
                    playerManager
                            .getCurrentRing().flag.favoriteFlag = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (curring != null && curring.flag != null) {
            if (curring.flag.favoriteFlag == 1) {
                favBtn.setSelected(true);
            } else {
                favBtn.setSelected(false);
            }
        } else {
            favBtn.setSelected(false);
        }
    }

    /**
     * Needs a login. The button flips at once, before the request, and favoriteFlag == 1 picks the
     * delete command, otherwise add. Success updates the ring's flag and count, the listen-history
     * DB, the stored id list, and posts RingFavEvent. Errors restore the button. A null ring or
     * flag only flips the button.
     */
    private void toggleFavourite(final Ring ring) {
        if (!UserInfoManager.getInstance().isLogin()) {
            ActivityFuncManager.runToLoginDialog(this);
        } else {
            // This is an optimistic flip, and each network callback sets the final state
            // explicitly.
            favBtn.setSelected(!favBtn.isSelected());
            if (ring != null && ring.flag != null) {
                if (ring.flag.favoriteFlag == 1) {
                    CmdDelFavorite cmd = new CmdDelFavorite();
                    cmd.request.resId = ring.resId;
                    cmd.request.resType = ring.resType;
                    NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
                        @Override
                        protected void networkEnd(Object cmdObj) {
                            ToastUtil.showToast(context
                                    .getString(R.string.del_fav_succeed));
                            if (ring != null)
                            {
                                CountlyHelper.recordEvent(DanmuActivity.this, "activity_source_collected", ring.resId + "_弹幕");
                            }
                            favBtn.setSelected(false);
                            ring.flag.favoriteFlag = 0;
                            ring.faviorCount -= 1;
                            DBTableListenHistory.instance().updateData(
                                    ring);
                            String str = SPUtil.getStringConfig(
                                    context, "myFavourite", null);
                            if (str != null) {
                                SPUtil.setConfig(context, "myFavourite",
                                        SPUtil.removeId(str, ring.resId));
                            }
                            EventBus.getDefault().post(new RingFavEvent(ring.resId, false));
                        }

                        @Override
                        protected void networkError(Object cmdObj, String resCode,
                                                    String resInfo) {
                            ToastUtil.showToast(resInfo == null ? context
                                    .getString(R.string.del_fav_err) : resInfo);
                            favBtn.setSelected(true);
                            // Result code "51", or a message containing 已收藏 ("already
                            // favourited"), means the ring is already a favourite. The local flag,
                            // the id list and the DB are then brought to that state instead of the
                            // error being treated as a plain failure.
                            if ("51".equals(resCode)
                                    || (resInfo != null && resInfo
                                    .contains("已收藏"))) {
                                ring.flag.favoriteFlag = 1;
                                String fav = SPUtil
                                        .getStringConfig(context,
                                                "myFavourite", "");
                                if (!SPUtil.hasId(fav, ring.resId)) {
                                    // An id is appended only if it is missing. For example, "12,"
                                    // plus id 34 becomes "12,34,".
                                    fav += ring.resId + ",";
                                }
                                SPUtil.setConfig(context,
                                        "myFavourite", fav);
                                DBTableListenHistory.instance()
                                        .updateData(ring);
                            }
                        }
                    });
                } else {
                    CmdFavorite cmd = new CmdFavorite();
                    cmd.request.resId = ring.resId;
                    cmd.request.resType = ring.resType;
                    NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
                        @Override
                        protected void networkEnd(Object cmdObj) {
                            ToastUtil.showToast(getString(R.string.add_fav_succeed));
                            if (ring != null)
                            {
                                CountlyHelper.recordEvent(DanmuActivity.this, "activity_source_collect", ring.resId + "_弹幕");
                            }
                            favBtn.setSelected(true);
                            ring.flag.favoriteFlag = 1;
                            ring.faviorCount += 1;
                            DBTableListenHistory.instance().updateData(
                                    ring);
                            String str = SPUtil.getStringConfig(
                                    context, "myFavourite", "");
                            // On add, the id is appended without a membership check, so the list
                            // grows by "resId," on each success.
                            SPUtil.setConfig(context, "myFavourite",
                                    str + ring.resId + ",");
                            EventBus.getDefault().post(new RingFavEvent(ring.resId, true));
                        }

                        @Override
                        protected void networkError(Object cmdObj, String resCode,
                                                    String resInfo) {
                            ToastUtil.showToast(resInfo == null ? context
                                    .getString(R.string.add_fav_err) : resInfo);
                            favBtn.setSelected(false);
                            // Same handling as in the delete path: an already-favourited reply
                            // leaves the local state marked as favourite, although the button
                            // stays cleared.
                            if ("51".equals(resCode)
                                    || (resInfo != null && resInfo
                                    .contains("已收藏"))) {
                                ring.flag.favoriteFlag = 1;
                                String fav = SPUtil
                                        .getStringConfig(context,
                                                "myFavourite", "");
                                if (!SPUtil.hasId(fav, ring.resId)) {
                                    fav += ring.resId + ",";
                                }
                                SPUtil.setConfig(context,
                                        "myFavourite", fav);
                                DBTableListenHistory.instance()
                                        .updateData(ring);
                            }

                        }
                    });
                }
            }
        }
    }


    private void updatePlayerStateBtn() {
        if (playerManager.isPlaying()) {
            playPauseBtn.setImageResource(R.drawable.danmu_player_pause);
        } else {
            playPauseBtn.setImageResource(R.drawable.danmu_player_start);
        }
    }

    private void initStatusBarVisibility() {
        // From KitKat on, the top spacer is sized to the status bar height and that height is
        // remembered for the keyboard calculation. On older versions both are left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view = findViewById(R.id.danmu_top_blank);
            RelativeLayout.LayoutParams sLP = (RelativeLayout.LayoutParams) view.getLayoutParams();
            sLP.height = AppUtils.getStatusBarHeight(this);
            statusBarHeight = sLP.height;
        }
    }

    private void findViews() {
        allDanmuBtn = findViewById(R.id.danmu_comment_all);
        sendBtn = findViewById(R.id.danmu_comment_send);
        danmuEdit = (EditText) findViewById(R.id.danmu_comment_cotent);
        msgBtn = findViewById(R.id.danmu_comment_all);
        backBtn = findViewById(R.id.danmu_title_back);
        shareBtn = findViewById(R.id.danmu_title_share);
        crBtn = findViewById(R.id.danmu_btn_cr);
        zlBtn = findViewById(R.id.danmu_btn_zl);
        diyBtn = findViewById(R.id.danmu_btn_diy);
        favBtn = findViewById(R.id.danmu_btn_fav);
        dashangBtn = findViewById(R.id.danmu_btn_dashang);
        songName = (TextView) findViewById(R.id.danmu_title_name);
        danmuCount = (TextView) findViewById(R.id.danmu_count_tv);
        danmuCommentCount = (TextView) findViewById(R.id.danmu_comment_count_tv);
        time = (TextView) findViewById(R.id.danmu_time_tv);
        user = (TextView) findViewById(R.id.danmu_user_tv);
        danmuSwitch = (TextView) findViewById(R.id.danmu_btn_hint);
        playPauseBtn = (ImageView) findViewById(R.id.danmu_btn_play_pause);
        headImg = (SimpleDraweeView) findViewById(R.id.danmu_head_img);
        playingGif = (SimpleDraweeView) findViewById(R.id.danmu_playing_anim);
        danmuBg = (SimpleDraweeView) findViewById(R.id.danmu_bg_img);
        danmuSwitchLay = findViewById(R.id.danmu_switch_lay);
        userInfoLay = findViewById(R.id.danmu_user_lay);
        danmuView = (DanmuView) findViewById(R.id.danmu_content_lay);
        diamondAnimView = findViewById(R.id.danmu_btn_dashang_anim);
        dashangBtnDiamond = findViewById(R.id.danmu_btn_dashang_diamond);
        danmuInputLay = findViewById(R.id.danmu_comment_lay);
        rootLay = findViewById(R.id.danmu_activity_root);
    }

    private void initEvents() {
        allDanmuBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        msgBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        crBtn.setOnClickListener(this);
        zlBtn.setOnClickListener(this);
        diyBtn.setOnClickListener(this);
        playPauseBtn.setOnClickListener(this);
        favBtn.setOnClickListener(this);
        dashangBtn.setOnClickListener(this);
        danmuSwitchLay.setOnClickListener(this);
        headImg.setOnClickListener(this);

        // The playing indicator is a GIF from assets. The controller is kept so the polling
        // runnable can drive it.
        Uri uri = Uri.parse("asset:///bxt.gif");
        draweeController = Fresco.newDraweeControllerBuilder().setUri(uri)
                .build();
        playingGif.setController(draweeController);

        // Starts the 500 ms state-polling loop, which then keeps rescheduling itself.
        mHandler.postDelayed(checkStateRunnable, 500);

        // Assigned here, so any method that calls playerManager must run after initEvents.
        playerManager = PlayerManager.getInstance();

        danmuView.setRepeat(true);

        // Registers the onEvent methods below, and onDestroy unregisters them.
        EventBus.getDefault().register(this);
        setDefaultUserImg();
        // A nonzero mobileSource hides the ring-back and DIY buttons. updateSongInfo shows the
        // ring-back button again only when mobileSource is 0.
        if (UserInfoManager.getInstance().getUserInfo().mobileSource != 0) {
            crBtn.setVisibility(View.GONE);
            diyBtn.setVisibility(View.GONE);
        }

        // Shift the input bar up by the soft keyboard height
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootLay.getWindowVisibleDisplayFrame(r);
                // The full root height is measured once, on the first layout pass.
                if (screenHeight == 0) {
                    screenHeight = rootLay.getRootView().getHeight();
                }
                // The gap is the screen height minus the visible frame height minus the status
                // bar. For example, 1920 − 1100 − 60 = 760.
                int h = screenHeight - (r.bottom - r.top) - statusBarHeight;
                // lastGap holds the last applied gap, so the bar is repositioned only when the gap
                // changes. The zero duration makes the jump immediate.
                if (h != lastGap) {
                    // Against a 1920 px screen the threshold is 480, so a gap of 760 lifts the bar
                    // by 760 px. A gap of 0 after the keyboard closes resets it to 0.
                    if (h > dis.heightPixels / 4) {
                        ObjectAnimator.ofFloat(danmuInputLay, "translationY", 0, -h)
                                .setDuration(0).start();
                    } else {
                        ObjectAnimator.ofFloat(danmuInputLay, "translationY", 0, 0)
                                .setDuration(0).start();
                        // The layout is requested again after the reset so that the bar settles
                        // back at its resting place.
                        danmuInputLay.requestLayout();
                    }
                    lastGap = h;
                }
            }
        };
        rootLay.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Redraws the header, the buttons and the counts from the current ring or mDiyProduct. The tip
     * state is reset first and then, in DIY mode, restored from config. It is run directly at
     * start, and later through updateSongInfoRunnable.
     */
    private void updateSongInfo() {
        diamondAnimView.setVisibility(View.GONE);
        setDashangBtnSelected(false);
        ring = playerManager.getCurrentRing();
        if (playerManager.getLastData() != null &&
                playerManager.getLastData().flag_um != null) {
            flag_countly = playerManager.getLastData().flag_um;
        }
        // If the last item has no flag, the previous flag_countly is kept. The fixed label is used
        // only when no flag has been seen yet.
        if (flag_countly == null) {
            flag_countly = "未知来源";
        }

        if (mDiyProduct != null) {
            dashangBtn.setVisibility(View.VISIBLE);
            setDashangState();
            user.setText(mDiyProduct.userName);
            songName.setText(mDiyProduct.diyName);
            if (!TextUtils.isEmpty(mDiyProduct.userImg)) {
                headImg.setImageURI(Uri.parse(mDiyProduct.userImg));
            } else {
                setDefaultUserImg();
            }
            if (!TextUtils.isEmpty(mDiyProduct.picUrl)) {
                updateBg(Uri.parse(mDiyProduct.picUrl));
            }
            // In DIY mode the count comes from the comment list's totalRows. The ring path gets it
            // from getRing's response instead.
            updateDiyDanmuCount();
            initFav();
            // The ring-back and favourite buttons are hidden for DIY products. The ring branch
            // shows them again, with ring-back still subject to mobileSource.
            crBtn.setVisibility(View.GONE);
            favBtn.setVisibility(View.GONE);
        } else {
            dashangBtn.setVisibility(View.GONE);
            favBtn.setVisibility(View.VISIBLE);
            if (UserInfoManager.getInstance().getUserInfo().mobileSource == 0) {
                crBtn.setVisibility(View.VISIBLE);
            }
            if (ring != null) {
                songName.setText(ring.resName);
                user.setText(ring.singer);
                if (!TextUtils.isEmpty(ring.pic)) {
                    headImg.setImageURI(Uri.parse(ring.pic));
                    // Besides the avatar, the ring picture can become the blurred background when
                    // its query carries newmemberid.
                    this.parseHeadPicUri(Uri.parse(ring.pic));
                } else {
                    setDefaultUserImg();
                }
            } else {
                songName.setText("");
                user.setText("");
                setDefaultUserImg();
            }
        }

        updatePlayerStateBtn();
        checkUgcRing();
    }

    private void updateTime() {
        // Position and duration come from the player and are shown as "current / total".
        int currTime = playerManager.getCurrentPosition();
        int totalTime = playerManager.getDuration();
        String currTimeText = MusicPlayer.musicTimeFormat(currTime);
        String totalTimeText = MusicPlayer.musicTimeFormat(totalTime);
        this.time.setText(currTimeText + " / " + totalTimeText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(checkStateRunnable);
            mHandler = null;
        }
        if (draweeController != null && draweeController.getAnimatable() != null) {
            draweeController.getAnimatable().stop();
            draweeController = null;
        }
        if (danmuView != null) {
            danmuView.clear();
        }
        EventBus.getDefault().unregister(this);
        if (rootLay != null && globalLayoutListener != null) {
            rootLay.getViewTreeObserver().removeOnGlobalLayoutListener(
                    globalLayoutListener);
        }
    }

    /**
     * Refreshes the player info and danmu count. It is posted 400 ms after a ring change and 500
     * ms after a comment is sent.
     */
    Runnable getPlayerInfoRunnable = new Runnable() {
        @Override
        public void run() {
            getPlayerinfo();
        }
    };

    /**
     * In single-ring play the ring is always fetched. Otherwise item types 19, 30 and 36 are cast
     * to their DIY item classes, their diyProduct becomes mDiyProduct, and a redraw follows 200 ms
     * later. Any other type fetches the ring. If there is no last item, nothing changes.
     */
    private void getPlayerinfo() {
        if (this.playerManager.getPlayType() == PlayerManager.PLAY_TYPE_SINGLE_RING) {
            getRing();
        } else {
            lastData = playerManager.getLastData();
            if (lastData != null) {
                if (!(lastData.getType() == 19
                        || lastData.getType() == 30
                        || lastData.getType() == 36)) {
                    getRing();
                } else {

                    if (lastData.getType() == 19) {
                        mDiyProduct = ((DiyProductItemData) lastData).diyProduct;
                    } else if (lastData.getType() == 30) {
                        mDiyProduct = ((QuanItemDIYData) lastData).diyProduct;
                    } else if (lastData.getType() == 36) {
                        mDiyProduct = ((QuanItemUserDIYData) lastData).diyProduct;
                    }
                    if (mHandler != null) {
                        mHandler.removeCallbacks(updateSongInfoRunnable);
                        mHandler.postDelayed(updateSongInfoRunnable, 200);
                    }

                }
            }
        }
    }


    private void getRing() {
        // Fetches details for the current ring by resId and parentId. The response's total becomes
        // the danmu count whatever ring it describes.
        if (playerManager.getCurrentRing() != null) {
            CmdGetPlayerInfo getPlayerInfo = new CmdGetPlayerInfo();
            Ring curRing = playerManager.getCurrentRing();
            getPlayerInfo.request.resId = curRing.resId;
            getPlayerInfo.request.parentId = curRing.parentId;
            NetworkManager.getInstance().connector(getBaseContext(), getPlayerInfo, new QuietHandler(getBaseContext()) {

                @Override
                protected void networkEnd(Object cmdObj) {
                    CmdGetPlayerInfo cmdGetPlayerInfo = (CmdGetPlayerInfo) cmdObj;
                    // The total is converted to an int by way of its string form.
                    updateDanmuCount(Integer.parseInt(cmdGetPlayerInfo.response.total + ""));
                    Ring ring = cmdGetPlayerInfo.response.result;
                    // The result is applied only if it still matches the current ring, because the
                    // track may have changed while the request was in flight.
                    if (ring != null && ring.resId == playerManager.getCurrentRing().resId) {
                        if (!TextUtils.isEmpty(ring.pic)) {
                            updateBg(Uri.parse(ring.pic));
                            playerManager.getCurrentRing().pic = ring.pic;
                        }
                        initFav();
                        if (mHandler != null) {
                            mHandler.removeCallbacks(updateSongInfoRunnable);
                            mHandler.postDelayed(updateSongInfoRunnable, 200);
                        }
                    }
                }
            }
            );
        }
        // DIY mode ends as soon as the request is sent, or straight away if there is no current
        // ring, without waiting for the response.
        mDiyProduct = null;
    }

    /**
     * EventBus calls this by its onEvent name for each play-state change. A visible overlay
     * resumes or pauses with the player, and a hidden one stays as it is.
     */
    public void onEvent(PlayStateChangeEvent event) {
        updatePlayerStateBtn();
        if (danmuView.getVisibility() == View.VISIBLE) {
            if (playerManager.isPlaying()) {
                danmuView.show();
            } else {
                danmuView.pause();
            }
        }
    }

    /**
     * On a track change the overlay is closed and the background reset. Player info is requested
     * at 400 ms and a redraw at 500 ms. When the new item is a DIY product, getPlayerinfo replaces
     * the 500 ms redraw with one 200 ms after it runs, so the redraw lands at about 600 ms.
     */
    public void onEvent(RingChangeEvent event) {
        hideDanmuView();
        initBg();
        if (mHandler != null) {
            mHandler.removeCallbacks(getPlayerInfoRunnable);
            mHandler.postDelayed(getPlayerInfoRunnable, 400);
            mHandler.removeCallbacks(updateSongInfoRunnable);
            mHandler.postDelayed(updateSongInfoRunnable, 500);
        }
        checkUgcRing();
        // The comment badge stays hidden until updateDanmuCount receives the new ring's count.
        danmuCommentCount.setVisibility(View.INVISIBLE);
    }

    private Runnable updateSongInfoRunnable = new Runnable() {
        @Override
        public void run() {
            updateSongInfo();
        }
    };

    private DisplayMetrics dis;


    /**
     * Returns without a request when there is neither a ring nor a DIY product. It fetches page 1,
     * at most 50 rows, using the diyId with type 2014 in DIY mode, otherwise the resId with type
     * 5. A non-empty list fills the overlay, which starts only while music plays.
     */
    private void getDanmuData() {
        Ring curRing = playerManager.getCurrentRing();
        if (curRing == null && mDiyProduct == null) {
            return;
        }
        CmdGetResComments getResComments = new CmdGetResComments();
        if (mDiyProduct != null) {
            getResComments.request.resId = mDiyProduct.diyId;
            getResComments.request.resType = 2014;
        } else {
            getResComments.request.resId = curRing.resId;
            getResComments.request.resType = 5;
        }
        getResComments.request.pageNum = 1;
        getResComments.request.maxRows = 50;
        NetworkManager.getInstance().connector(getBaseContext(), getResComments, new QuietHandler(getBaseContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                CmdGetResComments cmdGetResComments = (CmdGetResComments) cmdObj;
                if (cmdGetResComments.response.list.size() > 0) {
                    danmuView.setData(cmdGetResComments.response.list);
                    if (playerManager.isPlaying()) {
                        danmuView.show();
                    }
                } else {
                    // An empty result or a failed request shows a toast and restores the header in
                    // place of the overlay.
                    ToastUtil.showToast("暂无弹幕，赶紧发表吧！");
                    hideDanmuView();
                }
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                super.networkError(cmdObj, resCode, resInfo);
                ToastUtil.showToast("弹幕加载失败，请稍后尝试");
                hideDanmuView();
            }
        });
    }

    private void toggleDanmuView() {
        // Visibility of the overlay is the only toggle state, and each direction records its own
        // analytics event.
        if (danmuView.getVisibility() == View.VISIBLE) {
            hideDanmuView();
            if(ring != null)
            {
                CountlyHelper.recordEvent(this,"activity_barrage_close" , ring.resId+"");
            }
        } else {
            showDanmuView();
            if(ring != null)
            {
                CountlyHelper.recordEvent(this,"activity_barrage_open" , ring.resId+"");
            }
        }
    }

    /**
     * Brings back the avatar, user, time and count, and shows the tip button only in DIY mode. The
     * overlay is stopped and cleared, so reopening it loads the data again.
     */
    private void hideDanmuView() {
        if(mDiyProduct != null){
            dashangBtn.setVisibility(View.VISIBLE);
        }else{
            dashangBtn.setVisibility(View.GONE);
        }
        user.setVisibility(View.VISIBLE);
        headImg.setVisibility(View.VISIBLE);
        danmuCount.setVisibility(View.VISIBLE);
        danmuSwitch.setText("开启弹幕");
        danmuSwitch.setTextColor(0xffffffff);
        time.setVisibility(View.VISIBLE);
        danmuView.setVisibility(View.GONE);
        danmuView.stop();
        danmuView.clear();
    }

    private void showDanmuView() {
        // The fetch is asynchronous, so the overlay becomes visible before any danmu arrive.
        getDanmuData();
        danmuSwitch.setText("ー 关闭弹幕 ー");
        danmuSwitch.setTextColor(Color.parseColor("#bfbfbf"));
        danmuCount.setVisibility(View.INVISIBLE);
        dashangBtn.setVisibility(View.GONE);
        headImg.setVisibility(View.GONE);
        user.setVisibility(View.GONE);
        time.setVisibility(View.GONE);
        danmuView.setVisibility(View.VISIBLE);
    }

    /**
     * The count is written unchanged to danmuCount, and the badge is capped. For example, 42 shows
     * "42" at 10 dip, 150 shows "99+" at 7 dip, and 0 hides the badge and cancels autoShow.
     */
    private void updateDanmuCount(int count) {
        danmuCount.setText(count + "");
        danmuCommentCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        if (count > 0) {
            danmuCommentCount.setVisibility(View.VISIBLE);
            if (count > 99) {
                danmuCommentCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
                danmuCommentCount.setText("99+");
            } else {
                danmuCommentCount.setText(count + "");
            }
            if (autoShow && mHandler != null) {
                mHandler.sendEmptyMessageDelayed(2, 200);
            }
        } else {
            autoShow = false;
            danmuCommentCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends the same request as getDanmuData in DIY mode but uses only totalRows, as the count.
     */
    private void updateDiyDanmuCount() {
        if (mDiyProduct != null) {
            synchronized (mDiyProduct) {
                CmdGetResComments getResComments = new CmdGetResComments();
                getResComments.request.resId = mDiyProduct.diyId;
                getResComments.request.resType = 2014;
                getResComments.request.pageNum = 1;
                getResComments.request.maxRows = 50;
                NetworkManager.getInstance().connector(getBaseContext(), getResComments,
                        new QuietHandler(getBaseContext()) {
                            @Override
                            protected void networkEnd(Object cmdObj) {
                                CmdGetResComments cmdGetResComments = (CmdGetResComments) cmdObj;
                                updateDanmuCount(cmdGetResComments.response.totalRows);
                            }
                        });
            }
        }
    }

    /**
     * Needs a current ring even in DIY mode. Non-empty text is shown in the overlay at once,
     * before the server confirms. The request goes out even for empty text, targeting the DIY
     * product or the ring by the same rule as getDanmuData.
     */
    private void addComment(String conet) {
        Ring curRing = playerManager.getCurrentRing();
        if (curRing == null) {
            return;
        }
        synchronized (curRing) {
            if (!TextUtils.isEmpty(conet)) {
                Comment comment = new Comment();
                comment.content = conet;
                comment.headImage = AppUtils.getUserHeadImage();
                comment.userLevel = UserInfoManager.getInstance().getUserInfo().userLevel;

                danmuView.publish(comment);
            }

            CmdSendResComment addComment = new CmdSendResComment();
            if (mDiyProduct != null) {
                addComment.request.resId = mDiyProduct.diyId;
                addComment.request.resType = 2014;
            } else {
                addComment.request.resId = curRing.resId;
                addComment.request.resType = 5;
            }
            addComment.request.content = conet;

            NetworkManager.getInstance().connector(getBaseContext(), addComment, new QuietHandler(this) {
                @Override
                protected void networkEnd(Object cmdObj) {

                    // After a successful send, the counts are refreshed through
                    // getPlayerInfoRunnable after 500 ms.
                    if (mHandler != null) {
                        mHandler.removeCallbacks(getPlayerInfoRunnable);
                        mHandler.postDelayed(getPlayerInfoRunnable, 500);
                    }
                    // The success toast is skipped while the overlay is visible, since the new
                    // comment can be seen there.
                    if (danmuView.getVisibility() != View.VISIBLE) {
                        ToastUtil.showToast("弹幕发送成功");
                    }
                    if (UserInfoManager.getInstance().isLogin()) {
                        CountlyHelper.recordEvent(getBaseContext(), "activity_barrage_sended", ring.resId+"_"+UserInfoManager.getInstance().getUserInfo().nickName);
                    } else {
                        CountlyHelper.recordEvent(getBaseContext(),"activity_barrage_sended", ring.resId+"_"+"未知");
                    }
                    AppUtils.onUMengEvent(getBaseContext(), "activity_danmu", "发送弹幕评论");
                }

                @Override
                protected void networkError(Object cmdObj, String resCode, String resInfo) {
                    super.networkError(cmdObj, resCode, resInfo);
                    // On failure the server's message is shown. The comment already published to
                    // the overlay stays.
                    ToastUtil.showToast(resInfo);
                }
            });
        }
    }

    /**
     * 弹出铃声彩铃购买对话框
     */
    private void setCring() {
        Ring ring = PlayerManager.getInstance().getCurrentRing();
        if (ring == null) {
            return;
        }
        synchronized (ring) {
            // A fixed tag is the default and is replaced by the last list item's flag_um when
            // present. The result is passed to the purchase dialog.
            String flag_um = "activity_danmu_set_color_ring";
            if (playerManager
                    .getLastData() != null
                    && playerManager
                    .getLastData().flag_um != null) {
                flag_um = playerManager
                        .getLastData().flag_um;
            }
            LocalDialogManager.cringPurchaseDialog(ring, this, flag_um);
        }
    }

    private void setRingtone() {
        Ring ring = playerManager.getCurrentRing();
        if (ring != null) {
            synchronized (ring) {
                // Opens the ringtone dialog for the current ring. The analytics value is the list
                // flag when present, otherwise the ring name.
                DialogManager.showRingtonesDialog(this, ring, null,
                        getSupportFragmentManager());
                if (playerManager
                        .getLastData() != null
                        && playerManager.getLastData().flag_um != null) {
                    AppUtils.onUMengEvent(getBaseContext(), "activity_danmu_set_ring",
                            playerManager.getLastData().flag_um);
                } else {
                    AppUtils.onUMengEvent(getBaseContext(), "activity_danmu_set_ring",
                            ring.resName);
                }
            }

        }
    }

    private void setDefaultUserImg() {
        // Shows a packaged drawable, addressed by resource id, as the avatar when there is no
        // picture.
        Uri defaultHeadUri = Uri.parse("res://" + getApplicationContext().getPackageName() + "/2130838995");
        headImg.setImageURI(defaultHeadUri);
    }

    /**
     * Root height measured by the keyboard listener on its first pass.
     */
    private int screenHeight;
    /**
     * Last keyboard offset applied. It starts at 0, so the bar is only moved when the gap changes.
     */
    private int lastGap;
    /**
     * Kept so that onDestroy can remove the same listener instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
            // ACTION_DOWN falls through, so the move position starts at the touch point and a tap
            // without moves has zero displacement.
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A horizontal swipe to the right closes the screen
                if (moveX - downX > mTouchSlop
                        && moveX - downX > Math.abs(moveY - downY)) {
                    onBackPressed();
                    return true;
                }

                break;

            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
