/*
 * Presents one Ugc post as a timed picture slideshow, with a fading background copy of the current
 * picture, a scrolling danmu overlay and buttons for play/pause, favourite, follow, ringtone,
 * report and sharing. init inflates the layout, wires the listeners, registers with EventBus and
 * starts checkStateRunnable, which polls PlayerManager every 500 ms and calls start or pause so
 * the slideshow and play button follow the shared player. start queues handler message 1, and each
 * message advances the ViewFlipper with a random animation and queues the next one 4 s later. The
 * like, favourite and follow commands update mUgc, the shared ItemBase lists and stored comma
 * lists, then post events. setData must run before any button that reads mUgc, and stop undoes the
 * EventBus registration and handler work set up in init.
 */
package com.fenberen.ishang.ugc.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdDelFavorite;
import com.telmerex.net.imusic.CmdFavorite;
import com.telmerex.net.imusic.element.Comment;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.newcmd.CmdConcernUser;
import com.telmerex.net.imusic.newcmd.CmdConcernUserCancel;
import com.telmerex.net.imusic.newcmd.CmdUgcLike;
import com.telmerex.net.imusic.newcmd.CmdUgcTipOff;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.danmu.DanmuView;
import com.fenberen.ishang.event.FocusChangeEvent;
import com.fenberen.ishang.event.PlayStateChangeEvent;
import com.fenberen.ishang.event.UgcFavEvent;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.ugc.UgcCreatePlusActivity;
import com.fenberen.ishang.ugc.UgcShowActivity;
import com.fenberen.ishang.ugc.dialog.MoreDialog;
import com.fenberen.ishang.ugc.utils.AnimatorUtils;
import com.fenberen.ishang.ugc.utils.BitmapUtils;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.view.DianZanView;
import com.fenberen.ishang.view.FlowLikeView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements OnTouchListener only for ugcLayout, where onTouch returns false, so touches there are
 * not consumed and reach the root listener set in initEvents.
 */
public class UgcShowViewItem extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * The post on show. Only a non-null argument to setData replaces it, and nearly every action
     * reads it, so those actions need setData to have run first.
     */
    private Ugc mUgc;

    /**
     * Set in init by casting the constructor's Context, which must therefore be a FragmentActivity
     * or the cast throws. Used to start screens, open dialogs, reach fragment managers and send
     * network commands.
     */
    private FragmentActivity context;
    private ViewFlipper flipper;
    private DanmuView danmuView;
    private TextView danmuInput;
    private FlowLikeView flowLikeView;
    private DianZanView dianZanView;
    /**
     * guideView stays visible until the first touch on this view, and that dismissal is saved
     * under the hasShowUgcGuide preference.
     */
    private View controllerLay,guideView;

    private ImageView danmuSwitcher;
    private ImageView playPauseBtn;
    private ImageView fullScreenBtn;
    private ProgressBar progressBar;

    /**
     * Shows the playback position as a percentage from 0 to 100 for display only. Its touch
     * listener swallows every touch, so the user cannot drag it.
     */
    private SeekBar seekBar;


    private View btnCring;
    private View btnMore;
    private View btnFav;
    private View btnClose;
    private View btnDanmuSwitcher;
    private View btnFullScreenSwitcher;
    private ImageView btnShare;
    private PlayerManager playerManager;

    private SimpleDraweeView ugcBg;
    private RelativeLayout ugcLayout;
    private Animation mainBgInAnim, mainBgOutAnim;
    /**
     * Holds the eight most recent animation indexes, each from 0 to 23 and all distinct.
     * showFlipperWithAnim drops the oldest and appends the new one, so a new index never equals
     * any of the eight most recent.
     */
    private List<Integer> animatorList;
    /**
     * Attached to each slide animator. When the animator ends, it refreshes the background from
     * the new current picture. stop sets it to null.
     */
    private AnimatorListenerAdapter animatorEndListener;


    /**
     * Becomes true only once a full-screen animation ends or changeFullScreenWithoutAnim runs, and
     * false once a shrink ends. It never changes while an animation is running.
     */
    private boolean isZoom = false;
    /**
     * True while the slideshow runs. start and showFlipperWithAnim set it, and pause and stop
     * clear it. checkStateRunnable compares it with the player state, and updatePlayerStateBtn
     * picks the icon from it.
     */
    private boolean isShowing = false;
    /**
     * Analytics tag. Most analytics calls here are skipped while it is null, and setData never
     * resets it to null.
     */
    public String flag_um;

    /**
     * All three constructors end in init, so every way of creating the view gets the same wiring,
     * EventBus registration and polling.
     */
    public UgcShowViewItem(Context context) {
        super(context);
        init(context);
    }

    public UgcShowViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UgcShowViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Moves the seek bar only when the player's current ring has this post's resName, so another
     * item's playback leaves it alone.
     */
    private void updateTime() {
        PlayerManager playerManager = PlayerManager.getInstance();
        if (mUgc != null && playerManager.getCurrentRing() != null && mUgc.resName.equals(playerManager.getCurrentRing().resName)) {
            // Integer maths truncates the percentage: a position of 30000 and a duration of 120000
            // give 3000000 / 120000 = 25.
            int progress = playerManager.getCurrentPosition() * 100 / playerManager.getDuration();
            seekBar.setProgress(progress);
        }
    }

    /**
     * Views are found before listeners are attached and danmu settings applied. Both danmu switch
     * views start selected, so the overlay is on by default. The first poll runs 1 s after
     * construction.
     */
    private void init(Context context) {
        inflate(context, R.layout.item_ugc_show_layout, this);
        findViews();
        initEvents();
        initAnimations();
        initAnimatorList();
        danmuView.setRepeat(true);
        danmuView.setShowUgc(true);
        danmuSwitcher.setSelected(true);
        btnDanmuSwitcher.setSelected(true);
        playerManager = PlayerManager.getInstance();
        // Only stop undoes this registration. From here on, onEvent receives play-state changes.
        EventBus.getDefault().register(this);
        mHandler.postDelayed(checkStateRunnable, 1000);
        this.context = (FragmentActivity) context;
        initUserGuide();
        updateShareBtn();
    }

    /**
     * Reads the saved hasShowUgcGuide flag with a default of false. The guide therefore shows
     * until a touch in the root listener saves true.
     */
    private void initUserGuide() {
        boolean hasShowUgcGuide = SPUtil.getBooleanConfig("hasShowUgcGuide", false);
        if(!hasShowUgcGuide) {
            guideView.setVisibility(VISIBLE);
        }else {
            guideView.setVisibility(GONE);
        }
    }

    private void findViews() {
        flipper = (ViewFlipper) findViewById(R.id.view_flipper);
        ugcBg = (SimpleDraweeView) findViewById(R.id.ugc_bg);
        ugcLayout = (RelativeLayout) findViewById(R.id.ugc_layout);
        controllerLay = findViewById(R.id.controller_lay);
        danmuSwitcher = (ImageView) findViewById(R.id.danmu_switcher);
        playPauseBtn = (ImageView) findViewById(R.id.btn_play_pause);
        danmuView = (DanmuView) findViewById(R.id.danmu_view);
        fullScreenBtn = (ImageView) findViewById(R.id.btn_fullscreen);
        btnCring = findViewById(R.id.btn_cring);
        btnMore = findViewById(R.id.btn_more);
        btnFav = findViewById(R.id.btn_fav);
        btnClose = findViewById(R.id.btn_close);
        btnShare = (ImageView) findViewById(R.id.btn_share);
        danmuInput = (TextView) findViewById(R.id.et_danmu_input);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        btnDanmuSwitcher = findViewById(R.id.btn_danmu_switcher);
        btnFullScreenSwitcher = findViewById(R.id.btn_fullscreen_switcher);
        flowLikeView = (FlowLikeView) findViewById(R.id.flow_like_view);
        dianZanView = (DianZanView) findViewById(R.id.dian_zan_view);
        guideView = findViewById(R.id.ugc_user_guide);
    }

    private void initEvents() {
        btnCring.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnFav.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        ugcLayout.setOnTouchListener(this);
        danmuSwitcher.setOnClickListener(this);
        playPauseBtn.setOnClickListener(this);
        fullScreenBtn.setOnClickListener(this);
        btnDanmuSwitcher.setOnClickListener(this);
        btnFullScreenSwitcher.setOnClickListener(this);
        initGestureDetector();
        // Returning true consumes every touch, which leaves the bar as a read-only display that
        // updateTime keeps current.
        seekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The root consumes every event so the gesture detector sees the full down/up sequence it
        // needs to spot a double tap. The first touch also hides the guide and saves the flag, so
        // the guide does not show again.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(guideView.getVisibility()==VISIBLE) {
                    SPUtil.setConfig("hasShowUgcGuide", true);
                    guideView.setVisibility(GONE);
                }
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        danmuInput.setOnClickListener(this);
    }

    private void toUserPage() {
        ActivityFuncManager.runToUserPage(context, mUgc.newMemberId, "图片详情左滑");
    }

    private void toCreateUgcPage() {
        if (UserInfoManager.getInstance().isLogin()) {
            if (UserInfoManager.getInstance().isBlack()) {
                ToastUtil.showLongToast("您已被加入黑名单，无法进行该操作");
            } else {
                Intent intent = new Intent(context, UgcCreatePlusActivity.class);
                context.startActivity(intent);
            }
        } else {
            ActivityFuncManager.runToLoginDialog(context);
        }
    }

    /**
     * When a slide starts, the background fades out over 3 s on a decelerating curve. It fades
     * back in over 300 ms once the slide animation ends. fillAfter holds each end alpha between
     * runs.
     */
    private void initAnimations() {
        mainBgOutAnim = new AlphaAnimation(1, 0);
        mainBgOutAnim.setDuration(3000);
        mainBgOutAnim.setInterpolator(AnimatorUtils.decelerateInterpolator);
        mainBgOutAnim.setFillAfter(true);
        mainBgInAnim = new AlphaAnimation(0, 1);
        mainBgInAnim.setDuration(300);
        mainBgInAnim.setFillAfter(true);
        animatorEndListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                changeMainBg();
            }
        };
    }

    /**
     * A null ugc keeps the previous post and pictures, and a null flag_um keeps the previous tag.
     * Each time a post is given, the pictures are rebuilt and the favourite button is synced.
     */
    public void setData(Ugc ugc, String flag_um) {
        if (ugc != null) {
            mUgc = ugc;
            initPics(mUgc.imgs);
            initFav();
        }
        if (flag_um != null) this.flag_um = flag_um;
    }

    /**
     * The first picture becomes the background. An empty list leaves the flipper empty and the
     * background unchanged. Any string not starting with http is treated as a local path.
     */
    private void initPics(List<String> pics) {
        flipper.removeAllViews();

        if (pics.size() > 0) {
            if (pics.get(0).startsWith("http")) {
                ugcBg.setImageURI(Uri.parse(pics.get(0)));
            } else {
                ugcBg.setImageURI(Uri.parse("file://" + pics.get(0)));
            }
            for (String picPath : pics) {
                if (picPath.startsWith("http")) {
                    SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getContext());
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    simpleDraweeView.setLayoutParams(layoutParams);
                    simpleDraweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    simpleDraweeView.setImageURI(Uri.parse(picPath));
                    // The tag keeps the URI so that changeMainBg can load the same image into the
                    // background.
                    simpleDraweeView.setTag(Uri.parse(picPath));
                    flipper.addView(simpleDraweeView);
                } else {
                    ImageView imgView = new ImageView(getContext());
                    imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Local images are decoded into a Bitmap here rather than loaded by URI. Their
                    // pages therefore carry no tag, and changeMainBg copies their drawable
                    // instead.
                    Bitmap bitmap = BitmapUtils.getImage(picPath, 100);
                    imgView.setImageBitmap(bitmap);
                    flipper.addView(imgView);
                }
            }
        }
    }

    private GestureDetector gestureDetector;

    /**
     * Only double taps are handled. The root touch listener feeds every event to this detector.
     */
    void initGestureDetector() {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                doDoubleTap(e.getX(), e.getY());
                return super.onDoubleTap(e);
            }
        });
    }

    private int mTouchSlop = 100;
    float x1 = 0,x2 = 0,y1 = 0,y2 = 0;
    private float btnFavX,btnFavY;
    private boolean hasGetBtnFavLocation;

    /**
     * Each double tap animates a heart from the tap point to the favourite button, adds a floating
     * like and sends a like request.
     */
    private void doDoubleTap(final float x,final float y) {
        x2 = x;
        y2 = y;
        // The favourite button's window position is read once and cached. toggleFullScreen clears
        // the flag because resizing moves the button.
        if(!hasGetBtnFavLocation) {
            int[] viewLocation = new int[2];
            btnFav.getLocationInWindow(viewLocation);
            btnFavX = viewLocation[0];
            btnFavY = viewLocation[1];
            hasGetBtnFavLocation = true;
        }
        // Posting defers the heart animation until the current touch dispatch has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dianZanView.showDianZanAnim(x,y,btnFavX,btnFavY);
            }
        });
        flowLikeView.addLikeView();
        doLike();
    }

    /**
     * The like command is sent on every double tap with a null handler, so its reply is never
     * examined here. The context check guards the request and the favourite step together.
     */
    private void doLike() {
        if(context != null) {
            CmdUgcLike cmdUgcLike = new CmdUgcLike();
            cmdUgcLike.request.resId = mUgc.resId;
            NetworkManager.getInstance().connector(context, cmdUgcLike, null);

            // A post that is not yet favourited becomes favourited as well. A double tap never
            // removes a favourite.
            if(mUgc.isMyLike == 0){
                toggleFavourite(mUgc);
            }
        }
    }

    /**
     * Draws random indexes from 0 to 23 until eight distinct ones are held. A repeated draw is
     * simply discarded, so the loop ends once eight different values have come up.
     */
    private void initAnimatorList() {
        animatorList = new ArrayList<>();
        do {
            Integer animatorIndex = new Random().nextInt(24);
            if (!animatorList.contains(animatorIndex)) animatorList.add(animatorIndex);
        } while (animatorList.size() < 8);
    }

    /**
     * Runs one slideshow step: fade the background out, pick a fresh transition, animate and
     * advance the flipper, then queue the next step.
     */
    private void showFlipperWithAnim() {
        isShowing = true;
        startMainBgOutAnim();
        Integer animatorIndex;
        // Redraws until the index is new. For example, with recent indexes [3, 7, ...], a draw of
        // 7 is rejected; a draw of 15 is accepted, 3 drops out and 15 is appended.
        do {
            animatorIndex = new Random().nextInt(24);
        } while (animatorList.contains(animatorIndex));
        animatorList.remove(0);
        animatorList.add(animatorIndex);
        Animator animator = AnimatorUtils.getAnimator(animatorIndex, flipper);
        animator.addListener(animatorEndListener);
        animator.start();
        flipper.showNext();
        // Removing before sending keeps a single pending step, so repeated calls to start do not
        // stack timers. The 4 s delay sets the slideshow's pace.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 4000);
    }

    /**
     * The first slide change comes 200 ms later; after that, showFlipperWithAnim keeps the 4 s
     * rhythm.
     */
    public void start() {
        isShowing = true;
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * Stops the slideshow and polling, and also pauses the shared player and the danmu. When
     * checkStateRunnable calls it, that runnable's own re-post at the end of run keeps polling
     * alive despite the removeCallbacks here.
     */
    public void pause() {
        mHandler.removeMessages(1);
        isShowing = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(checkStateRunnable);
        }
        playerManager.pause();
        danmuView.pause();
    }

    public void pauseDanmu() {
        danmuView.pause();
    }

    /**
     * Resumes the overlay only if the user has left the danmu switch on.
     */
    public void resumeDanmu() {
        if (btnDanmuSwitcher.isSelected()) {
            danmuView.show();
        }
    }

    public boolean isZoom() {
        return isZoom;
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Tears down what init and start set up: pauses the player, unregisters from EventBus, removes
     * the slideshow and polling, and clears the danmu and pictures. After this the flipper is
     * empty until setData runs again.
     */
    public void stop() {
        playerManager.pause();
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            mHandler.removeMessages(1);
            mHandler.removeCallbacks(checkStateRunnable);
        }
        danmuView.clear();
        flipper.removeAllViews();
        animatorEndListener = null;
        isShowing = false;
    }

    /**
     * Replaces the comments wholesale. An empty list hides the overlay even when the switch is on.
     */
    public void setDanmuData(List<Comment> danmuData) {
        danmuView.clear();
        danmuView.setData(danmuData);
        if (danmuData.size() > 0) {
            danmuView.setVisibility(VISIBLE);
        } else {
            danmuView.setVisibility(GONE);
        }
    }

    /**
     * Runs when a slide animation ends. Casting the current page to ImageView holds for both kinds
     * of page, because drawee views extend ImageView. The update is skipped while the page has no
     * drawable, for example while a remote image is still loading.
     */
    private void changeMainBg() {
        if (ugcBg != null && flipper != null && flipper.getCurrentView() != null && ((ImageView) flipper.getCurrentView()).getDrawable() != null) {
            // Remote pages reload their tagged URI through the drawee's own loading. Local pages
            // share their already decoded drawable.
            if (flipper.getCurrentView() instanceof SimpleDraweeView) {
                ugcBg.setImageURI((Uri) flipper.getCurrentView().getTag());
                ugcBg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            } else {
                ugcBg.setImageDrawable(((ImageView) flipper.getCurrentView()).getDrawable());
            }
            startMainBgInAnim();
        }
    }

    private void startMainBgInAnim() {
        if (ugcBg != null && mainBgInAnim != null) ugcBg.startAnimation(mainBgInAnim);
    }

    private void startMainBgOutAnim() {
        if (ugcBg != null && mainBgOutAnim != null) ugcBg.startAnimation(mainBgOutAnim);
    }

    /**
     * Every button routes here by id. Two ids share the danmu toggle and two share the full-screen
     * toggle.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                // Close hands off to the activity's back handling.
                context.onBackPressed();
                break;
            // The danmu input is delegated to the hosting screen, so this view assumes it sits in
            // a UgcShowActivity and the cast throws otherwise.
            case R.id.et_danmu_input:
                ((UgcShowActivity)context).showDanmuEt();
                break;
            case R.id.btn_share:
                doShare();
                break;
            case R.id.btn_fav:
                if (UserInfoManager.getInstance().isLogin()) {
                    // The button is flipped before the request is sent. The callbacks in
                    // addFavourite and delFavourite then set its final state from the reply.
                    btnFav.setSelected(!btnFav.isSelected());
                    toggleFavourite(mUgc);
                } else {
                    ActivityFuncManager.runToLoginDialog(context);
                }
                break;
            case R.id.btn_more:
                // The label added to the list is the same string tested in the callback, so
                // choosing it sets the ringtone. The other values the callback checks are not
                // added here.
                List<String> items = new ArrayList<>();
                items.add("设为铃声");
                LocalDialogManager.showMoreDialog(context, mUgc, items, new MoreDialog.ItemClickCallBack() {
                    @Override
                    public void onItemClick(View view, String value) {
                        if ("设为铃声".equals(value)) {
                            setRing();
                        } else if ("item_fav".equals(value)) {
                            toggleFavourite(mUgc);
                        } else if ("item_focus".equals(value)) {
                            toggleFocus(mUgc);
                        } else if ("item_jubao".equals(value)) {
                            doTipOff();
                        } else if (value.startsWith("share_item")) {
                            doShare(view);
                        }
                    }
                });
                if (flag_um != null) {
                    AppUtils.onUMengEvent(getContext(), "activity_barrage_more", flag_um);
                    CountlyHelper.recordEvent(getContext(),"activity_barrage_more", flag_um);
                }
                break;
            case R.id.btn_play_pause:
                // A pending auto-hide is cancelled first, so a hide queued by an earlier play
                // press cannot fire later. Only the play branch queues a new hide, 3 s out.
                mHandler.removeCallbacks(hideControllerRunnable);
                // The icon shows the action the next press will take, so pausing sets the play
                // icon.
                if (playerManager.isPlaying()) {
                    playPauseBtn.setImageResource(R.drawable.icon_ugc_show_play);
                    danmuView.pause();
                    playerManager.pause();
                    if (flag_um != null) {
                        AppUtils.onUMengEvent(getContext(), "activity_source_stop", mUgc.resId + "");
                        CountlyHelper.recordEvent(getContext(),"activity_source_stop", mUgc.resId + "");
                    }
                } else {
                    playPauseBtn.setImageResource(R.drawable.icon_ugc_show_pause);
                    playerManager.start();
                    if (flag_um != null) {
                        AppUtils.onUMengEvent(getContext(), "activity_source_play", mUgc.resId + "");
                        CountlyHelper.recordEvent(getContext(),"activity_source_play", mUgc.resId + "");
                    }
                    mHandler.postDelayed(hideControllerRunnable, 3000);
                }
                break;
            case R.id.btn_cring:
                setRing();
                break;
            case R.id.danmu_switcher:
            case R.id.btn_danmu_switcher:
                toggleDanmu();
                break;
            case R.id.btn_fullscreen:
            case R.id.btn_fullscreen_switcher:
                toggleFullScreen();
                break;
        }
    }


    /**
     * Hides the whole control bar. It is queued 3 s after play is pressed.
     */
    private Runnable hideControllerRunnable = new Runnable() {
        @Override
        public void run() {
            controllerLay.setVisibility(GONE);
        }
    };


    /**
     * Focus has to be on the field before showSoftInput, because the input method attaches to the
     * focused view.
     */
    public void showInputMethod() {
        if (danmuInput != null) {
            danmuInput.requestFocus();
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(danmuInput, 0);
        }
    }

    /**
     * Shows the user's new comment at once. The overlay is made visible only if the switch is on,
     * so a switched-off overlay stays hidden.
     */
    public void publishDanmu(Comment comment) {
        danmuView.publish(comment);
        if (btnDanmuSwitcher.isSelected()) {
            danmuView.setVisibility(VISIBLE);
        }
    }

    /**
     * Both switch views are kept in the same selected state, and danmuSwitcher's state decides
     * which way the toggle goes.
     */
    private void toggleDanmu() {
        boolean selected = danmuSwitcher.isSelected();
        if (selected) {
            danmuSwitcher.setSelected(false);
            btnDanmuSwitcher.setSelected(false);
            danmuView.stop();
            danmuView.setVisibility(GONE);
        } else {
            // Turning on with no comments is refused with a toast. It returns before any state
            // change and before analytics are recorded.
            if (danmuView.isEmpty()) {
                ToastUtil.showToast("此资源暂无相关弹幕");
                return;
            }
            danmuSwitcher.setSelected(true);
            btnDanmuSwitcher.setSelected(true);
            danmuView.setVisibility(VISIBLE);
            if (playerManager.isPlaying())
                danmuView.show();
        }
        if (flag_um != null) {
            CountlyHelper.recordEvent(getContext(),"activity_source_barrage_onoff", mUgc.resId + "");
        }
    }

    /**
     * isZoom flips only when the animation ends. A second tap during the 700 ms expand still sees
     * false and starts another expand.
     */
    private void toggleFullScreen() {
        AppUtils.hideInputKeyboard(context);
        if (!isZoom) {
            changeFullScreen(700);
        } else {
            changeSmallScreen(500);
        }
        btnFullScreenSwitcher.setSelected(!btnFullScreenSwitcher.isSelected());
        // This event is recorded whether or not flag_um is set, unlike most others here.
        CountlyHelper.recordEvent(getContext(),"activity_source_full_screen", mUgc.resId + "");
        hasGetBtnFavLocation = false;
    }

    /**
     * Opens the ringtone dialog for this post with the hosting activity's fragment manager. The
     * analytics event is recorded only when flag_um is set.
     */
    private void setRing() {
        synchronized (mUgc) {
            DialogManager.showUgcRingtonesDialog(context, mUgc, flag_um, null, context.getSupportFragmentManager());
            if (flag_um != null) {
                AppUtils.onUMengEvent(getContext(), "activity_source_ring", flag_um);
                CountlyHelper.recordEvent(getContext(),"activity_source_ring", flag_um);
            }
        }
    }

    /**
     * Animates ugcLayout's height from the flipper's current height to the display height, for
     * example 1080 to 1920 over 700 ms when called from toggleFullScreen. The danmu is paused
     * during the resize and resumed at the end only if it is still visible.
     */
    public void changeFullScreen(int duration) {
        danmuView.pause();
        final int newHeight = context.getWindowManager().getDefaultDisplay().getHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(flipper.getHeight(), newHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int h = (int) animation.getAnimatedValue();
                ugcLayout.getLayoutParams().height = h;
                ugcLayout.requestLayout();
            }
        });
        valueAnimator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationEnd(animation);
                isZoom = true;
                btnFullScreenSwitcher.setSelected(false);
                if (danmuView.getVisibility() == VISIBLE) {
                    danmuView.show();
                }
            }
        });
        // A duration of zero or less falls back to 1000 ms.
        if (duration > 0) valueAnimator.setDuration(duration);
        else valueAnimator.setDuration(1000);
        valueAnimator.start();
    }

    /**
     * Jumps straight to full height and sets isZoom at once. It leaves the danmu and the switcher
     * selection untouched.
     */
    public void changeFullScreenWithoutAnim() {
        final int newHeight = context.getWindowManager().getDefaultDisplay().getHeight();
        ugcLayout.getLayoutParams().height = newHeight;
        ugcLayout.requestLayout();
        isZoom = true;
    }

    /**
     * Animates the height from the display height down to the flipper's width, so the picture area
     * ends as tall as it is wide: 1920 down to 1080 on a flipper 1080 wide.
     */
    public void changeSmallScreen(int duration) {
        danmuView.pause();
        final int newHeight = context.getWindowManager().getDefaultDisplay().getHeight();
        // The end value is the width, not an earlier height. Any height the layout had before
        // going full screen is not restored.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(newHeight, flipper.getWidth());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int h = (int) animation.getAnimatedValue();
                ugcLayout.getLayoutParams().height = h;
                ugcLayout.requestLayout();
            }
        });
        valueAnimator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationEnd(animation);
                isZoom = false;
                btnFullScreenSwitcher.setSelected(true);
                if (danmuView.getVisibility() == VISIBLE) {
                    danmuView.show();
                }
            }
        });
        if (duration > 0) valueAnimator.setDuration(duration);
        else valueAnimator.setDuration(1000);
        valueAnimator.start();
    }

    /**
     * Registered on ugcLayout. Returning false leaves the event unconsumed there.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Keeps the slideshow in step with the shared player: it starts the slideshow when playback
     * runs but the slideshow is stopped, and pauses it when playback stops. Exceptions from the
     * check are printed and swallowed, so the loop keeps going.
     */
    private Runnable checkStateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (PlayerManager.getInstance().isPlaying()) {
                    if (!isShowing) {
                        UgcShowViewItem.this.start();
                    }
                } else {
                    if (isShowing) {
                        UgcShowViewItem.this.pause();
                    }
                }
                updateTime();
                updatePlayerStateBtn();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Removing before re-posting keeps exactly one pending run, even if start or pause was
            // just called above. The next check comes 500 ms later.
            if (mHandler != null) {
                mHandler.removeCallbacks(checkStateRunnable);
                mHandler.postDelayed(checkStateRunnable, 500);
            }
        }
    };

    /**
     * The icon follows isShowing rather than asking the player. Showing also hides the progress
     * bar.
     */
    private void updatePlayerStateBtn() {
        if (isShowing) {
            progressBar.setVisibility(GONE);
            playPauseBtn.setImageResource(R.drawable.icon_ugc_show_pause);
        } else {
            playPauseBtn.setImageResource(R.drawable.icon_ugc_show_play);
        }
    }

    /**
     * Message 1 drives the slideshow steps and message 2 hides the progress bar. The polling,
     * play-state and controller-hide runnables share this handler, which is why pause and stop
     * remove them one by one.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                showFlipperWithAnim();
            } else if (msg.what == 2) {
                progressBar.setVisibility(GONE);
            }
        }
    };

    /**
     * The shared favList holds resIds as strings, such as "42". An id found there marks the post
     * as liked, which overrides a server value of 0 but never clears a 1.
     */
    private void initFav() {
        if (ItemBase.favList.contains(mUgc.resId + "")) {
            mUgc.isMyLike = 1;
        }
        if (mUgc.isMyLike == 1) {
            btnFav.setSelected(true);
        } else {
            btnFav.setSelected(false);
        }
    }

    /**
     * isConcernedUser decides between follow and unfollow. The analytics event is recorded even
     * when the login dialog was shown instead.
     */
    private void toggleFocus(Ugc mUgc) {
        if (UserInfoManager.getInstance().isLogin()) {
            if (mUgc.isConcernedUser == 1) {
                delFocus();
            } else {
                doFocus();
            }
        } else {
            ActivityFuncManager.runToLoginDialog(getContext());
        }
        if (flag_um != null) {
            AppUtils.onUMengEvent(getContext(), "activity_barrage_attention", flag_um);
            CountlyHelper.recordEvent(getContext(),"activity_barrage_attention", flag_um);
        }
    }

    /**
     * On success, appends "id," to the comma list "myFocus"; for example "12,34," becomes
     * "12,34,56,". isConcernedUser is set to 1 only on success or the already-following reply,
     * which is also recorded locally.
     */
    private void doFocus() {
        CmdConcernUser cmd = new CmdConcernUser();
        cmd.request.userNewMemberId = mUgc.newMemberId;
        NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                CmdConcernUser cmd = (CmdConcernUser) cmdObj;
                // Only resCode "0" adds the member to focusList and posts FocusChangeEvent. The
                // already-following reply updates the stored list without doing either.
                if (cmd.response.resCode.equals("0")) {
                    ToastUtil.showToast("关注成功！");
                    String str = SPUtil.getStringConfig(context, "myFocus", "");
                    SPUtil.setConfig(context, "myFocus", str + mUgc.newMemberId + ",");
                    ItemBase.focusList.add(mUgc.newMemberId);
                    EventBus.getDefault().post(new FocusChangeEvent(true));
                } else {
                    if ("您已经关注了对方".equals(cmd.response.resInfo)) {
                        String str = SPUtil.getStringConfig(context, "myFocus", "");
                        SPUtil.setConfig(context, "myFocus", str + mUgc.newMemberId + ",");
                    }
                    ToastUtil.showToast(TextUtils.isEmpty(cmd.response.resInfo) ? "关注失败！" : cmd.response.resInfo);
                }
                if (cmd.response.resCode.equals("0") || "您已经关注了对方".equals(cmd.response.resInfo)) {
                    mUgc.isConcernedUser = 1;
                }
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                super.networkError(cmdObj, resCode, resInfo);
                ToastUtil.showToast(resInfo == null ? "关注失败" : resInfo);
                if ("您已经关注了对方".equals(resInfo)) {
                    String str = SPUtil.getStringConfig(context, "myFocus", "");
                    SPUtil.setConfig(context, "myFocus", str + mUgc.newMemberId + ",");
                    mUgc.isConcernedUser = 1;
                }
            }
        });
    }

    /**
     * Each reply that reaches networkEnd is handled as an unfollow: the id leaves the stored
     * myFocus list and focusList, isConcernedUser becomes 0 and FocusChangeEvent(false) is posted.
     * Errors only show a toast and leave the state unchanged.
     */
    private void delFocus() {
        CmdConcernUserCancel cmd = new CmdConcernUserCancel();
        cmd.request.userNewMemberId = mUgc.newMemberId;
        NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                ToastUtil.showToast("取消关注成功！");
                String str = SPUtil.getStringConfig(context, "myFocus", "");
                // The default passed is "", and the null check is kept so that removeId only ever
                // sees a real string.
                if (str != null)
                    SPUtil.setConfig(context, "myFocus", SPUtil.removeId(str, mUgc.newMemberId));

                ItemBase.focusList.remove(mUgc.newMemberId);

                mUgc.isConcernedUser = 0;
                EventBus.getDefault().post(new FocusChangeEvent(false));
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                super.networkError(cmdObj, resCode, resInfo);
                ToastUtil.showToast(resInfo == null ? "关注失败" : resInfo);
            }
        });
    }

    /**
     * Runs 500 ms after the last play-state event. If playback completed with play type PLAY_TYPE_UGC and the
     * current ring's zlurl or fullUrl equals this item's url, it restarts playback, which loops
     * the track. On error, message 2 hides the progress bar 3 s later. Danmu follows playing or
     * paused only while visible.
     */
    private Runnable updateStateRunable = new Runnable() {
        @Override
        public void run() {
            // A hide queued by an earlier error is dropped first, so a later state that is not an
            // error leaves the progress bar alone.
            mHandler.removeMessages(2);
            updatePlayerStateBtn();
            if (MusicPlayerServiceManager.getPlayerStatus() == Status.playbackCompleted && playerManager.getPlayType() == PlayerManager.PLAY_TYPE_UGC && (playerManager.getCurrentRing().zlurl.equals(mUgc.url) || playerManager.getCurrentRing().fullUrl.equals(mUgc.url))) {
                playerManager.start();
            }
            if (MusicPlayerServiceManager.getPlayerStatus() == Status.error) {
                mHandler.sendEmptyMessageDelayed(2, 3000);
            }
            if (danmuView.getVisibility() == VISIBLE) {
                if (playerManager.isPlaying()) {
                    danmuView.show();
                } else {
                    danmuView.pause();
                }
            }
        }
    };

    /**
     * isMyLike decides the direction. Posts without a positive resId cannot be favourited, and a
     * null post does nothing.
     */
    private void toggleFavourite(Ugc ugc) {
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
                ActivityFuncManager.runToLoginDialog(getContext());
            }
        }
    }

    /**
     * On success the id is appended to the comma list myFavourite ("12," becomes "12,42,") and
     * added to favList. UgcFavEvent(id, true) is then posted.
     */
    private void addFavourite(final Ugc ugc) {
        CmdFavorite cmd = new CmdFavorite();
        // The request reads mUgc while the callbacks read the ugc argument. Every caller here
        // passes mUgc, so both refer to the same post.
        cmd.request.resId = mUgc.resId;
        cmd.request.resType = mUgc.resType;
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object cmdObj) {
                ToastUtil.showToast(context.getString(R.string.add_fav_succeed));
                String str = SPUtil.getStringConfig(context, "myFavourite", "");
                SPUtil.setConfig(context, "myFavourite", str + ugc.resId + ",");
                btnFav.setSelected(true);
                mUgc.isMyLike = 1;
                ItemBase.favList.add(ugc.resId + "");
                EventBus.getDefault().post(new UgcFavEvent(ugc.resId, true));
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                // Unselecting undoes the flip made in onClick, but isMyLike is left as it was.
                btnFav.setSelected(false);
                ToastUtil.showToast(resInfo == null ? context.getString(R.string.add_fav_err) : resInfo);
                // Code "51", or a reply containing the given text, means the post is already held,
                // so it is recorded. hasId keeps a duplicate entry out of the list.
                if ("51".equals(resCode) || resInfo != null && resInfo.contains("已收藏")) {
                    String str = SPUtil.getStringConfig(context, "myFavourite", "");
                    SPUtil.setConfig(context, "myFavourite", SPUtil.hasId(str, mUgc.resId) ? str : str + mUgc.resId + ",");
                }
            }
        });
        if (flag_um != null) {
            AppUtils.onUMengEvent(getContext(), "activity_barrage_collect", flag_um);
            CountlyHelper.recordEvent(getContext(),"activity_barrage_collect", flag_um);
        }
    }

    /**
     * On success, SPUtil.removeId takes the id out of myFavourite, favList drops it, isMyLike
     * becomes 0 and UgcFavEvent(id, false) is posted.
     */
    private void delFavourite(final Ugc ugc) {
        CmdDelFavorite cmd = new CmdDelFavorite();
        cmd.request.resId = ugc.resId;
        cmd.request.resType = ugc.resType;
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object cmdObj) {
                ToastUtil.showToast(context.getString(R.string.del_fav_succeed));
                btnFav.setSelected(false);
                // Reading with a null default skips the write when nothing has been stored yet.
                String str = SPUtil.getStringConfig(context, "myFavourite", null);
                if (str != null) SPUtil.setConfig(context, "myFavourite", SPUtil.removeId(str, ugc.resId));
                mUgc.isMyLike = 0;
                ItemBase.favList.remove(mUgc.resId + "");
                EventBus.getDefault().post(new UgcFavEvent(ugc.resId, false));
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                // Reselecting undoes the flip made in onClick.
                btnFav.setSelected(true);
                ToastUtil.showToast(resInfo == null ? context.getString(R.string.del_fav_err) : resInfo);
                if ("51".equals(resCode)) {
                    // Code "51" means the server still holds the favourite, so it stays favourited.
                    String str = SPUtil.getStringConfig(context, "myFavourite", "");
                    SPUtil.setConfig(context, "myFavourite", SPUtil.hasId(str, mUgc.resId) ? str : str + mUgc.resId + ",");
                }
            }
        });
        if (flag_um != null) {
            AppUtils.onUMengEvent(getContext(), "activity_barrage_collect_cancel", flag_um);
            CountlyHelper.recordEvent(getContext(),"activity_barrage_collect_cancel", flag_um);
        }
    }

    /**
     * EventBus calls this method by name for each PlayStateChangeEvent posted while the item is
     * registered. Because the pending run is removed before reposting, events at 0, 100 and 200 ms
     * give a single run at 700 ms.
     */
    public void onEvent(PlayStateChangeEvent event) {
        mHandler.removeCallbacks(updateStateRunable);
        mHandler.postDelayed(updateStateRunable, 500);
    }

    /**
     * Shares directly through ShareManager. The analytics value joins resId and name with an
     * underscore: 42 and "Rain" give "42_Rain".
     */
    private void doShare() {
        ShareModel shareModel = new ShareModel();
        shareModel.flag_um_name = "activity_barrage_shared";
        shareModel.flag_um_value = mUgc.resId + "_" + mUgc.resName;
        ShareManager.share(context, mUgc, ShareModel.ShareType.shareCatalog, context.getSupportFragmentManager(), shareModel);
    }

    /**
     * Maps the clicked share item's id to a target and records an event whose value is flag_um
     * plus a target suffix. An id not listed leaves shareTo unset. The finished model comes back
     * through the OnShare callback, and only then does the share start.
     */
    private void doShare(View v) {
        final ShareModel model = new ShareModel();
        model.shareType = ShareModel.ShareType.shareCatalog;
        model.flag_um_name = "activity_barrage_share";
        switch (v.getId()) {
            case R.id.share_item_weibo:
                model.shareTo = ShareModel.ShareTo.Weibo;
                // flag_um_name was just set, so flag_um alone decides whether the event is
                // recorded.
                if (model.flag_um_name != null && flag_um != null) {
                    CountlyHelper.recordEvent(context, model.flag_um_name, flag_um + "_微博");
                }
                break;
            case R.id.share_item_qq:
                model.shareTo = ShareModel.ShareTo.QQ;
                if (model.flag_um_name != null && flag_um != null) {
                    CountlyHelper.recordEvent(context, model.flag_um_name, flag_um + "_QQ");
                }
                break;
            case R.id.share_item_weixin:
                model.shareTo = ShareModel.ShareTo.Weixin;
                if (model.flag_um_name != null && flag_um != null) {
                    CountlyHelper.recordEvent(context, model.flag_um_name, flag_um + "_微信");
                }
                break;
            case R.id.share_item_weixin_friends:
                model.shareTo = ShareModel.ShareTo.WeixinFriend;
                if (model.flag_um_name != null && flag_um != null) {
                    CountlyHelper.recordEvent(context, model.flag_um_name, flag_um + "_微信朋友圈");
                }
                break;
            case R.id.share_item_qzone:
                model.shareTo = ShareModel.ShareTo.Qzone;
                if (model.flag_um_name != null && flag_um != null) {
                    CountlyHelper.recordEvent(context, model.flag_um_name, flag_um + "_QQ空间");
                }
                break;
        }

        ShareManager.getShareModel(context, mUgc, model, ShareModel.ShareType.shareCatalog, new ShareManager.OnShare() {
            @Override
            public void share(ShareModel data) {
                ShareManager.share(context, data);
            }
        });
    }

    /**
     * Sends a report for this post and shows the server's reply text when there is any. No
     * networkError override is given here.
     */
    private void doTipOff() {
        CmdUgcTipOff cmd = new CmdUgcTipOff();
        cmd.request.resid = mUgc.resId;
        NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                CmdUgcTipOff ugcTipOff = (CmdUgcTipOff) cmdObj;
                if (!TextUtils.isEmpty(ugcTipOff.response.resInfo))
                    ToastUtil.showToast(ugcTipOff.response.resInfo);
            }
        });
        if (flag_um != null) {
            AppUtils.onUMengEvent(getContext(), "activity_barrage_report", flag_um);
            CountlyHelper.recordEvent(getContext(),"activity_barrage_report", flag_um);
        }
    }

    /**
     * Shows the icon for the last share target stored under lastShareTo. The default "none", and
     * any name not listed, give the generic share icon. init calls it, so the stored choice shows
     * from the start.
     */
    public void updateShareBtn() {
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
}
