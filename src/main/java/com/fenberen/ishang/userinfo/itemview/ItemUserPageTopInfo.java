/*
 * Renders the top block of a user's profile page and routes taps from it to login, profile
 * editing, settings, the avatar detail page or the follow and fan lists. The block shows a
 * background image, an avatar with a level frame, the nickname, city, sex and age, follow and fan
 * counts, and a voice-signature button. setData stores its argument in the data field and calls
 * update, which fills the views from that field; the click handlers, hasVoice, isCurrentUser and
 * onEvent read the same field, so they act on whatever setData last supplied. setIsShowInMineTab
 * switches the block into own-tab mode: it shows the edit and settings buttons and makes some taps
 * check login first. A touch listener on the background turns a rightward horizontal drag into a
 * back press on the activity passed to setActivity.
 */
package com.fenberen.ishang.userinfo.itemview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.event.PlayStateChangeEvent;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.mine.headdetails.HeadDetailActivity;
import com.fenberen.ishang.mine.relation.MyFocusOrFansActivity;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.shine.tool.UITools;
import com.fenberen.ishang.userinfo.UserInfoActivity;
import com.fenberen.ishang.userinfo.itemdata.ItemUserPageTopInfoData;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.FrescoUtil;
import com.fenberen.ishang.view.LevelHeadView;

import net.frakbot.jumpingbeans.JumpingBeans;

/**
 * 用户首页 -> 用户信息 : 封面图, 头像, 粉丝, 关注
 */
public class ItemUserPageTopInfo extends ItemBase implements View.OnClickListener {

    private static final String TAG = ItemUserPageTopInfo.class.getName();
    private TextView focusCount;
    private TextView fansCount;
    private TextView userName;
    private TextView city;
    private TextView age;
    private SimpleDraweeView bgImg;
    private LevelHeadView headImg;
    private View btnSettings;
    private View btnEdit;
    /**
     * Changed only through setIsShowInMineTab; when true, taps on the name, avatar and lists check
     * login status and may open the login dialog instead.
     */
    private boolean isShowInMineTab = false;
    private View mView;
    private ImageView voiceIcon;
    private View voiceBtn;
    private JumpingBeans jumpingBeans;
    /**
     * The object last passed to setData, or null before that, which is why the click and event
     * handlers null-check it.
     */
    private ItemUserPageTopInfoData data;
    /**
     * Supplied by setActivity; the swipe gesture calls onBackPressed on it and does nothing when
     * it is null.
     */
    private Activity activity;

    /**
     * Both constructors inflate and wire the layout through init, so the views exist before any
     * setter is called.
     */
    public ItemUserPageTopInfo(Context context) {
        super(context);
        this.init(context);
    }

    public ItemUserPageTopInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    /**
     * Only the true case changes anything: passing false later neither hides the buttons nor
     * removes their listeners.
     */
    public void setIsShowInMineTab(boolean isShowInMineTab) {
        this.isShowInMineTab = isShowInMineTab;
        if (this.isShowInMineTab) {
            btnEdit.setVisibility(View.VISIBLE);
            btnSettings.setVisibility(View.VISIBLE);
            btnEdit.setOnClickListener(this);
            btnSettings.setOnClickListener(this);
        }
    }

    private void init(final Context context) {
        // Inflating with this view as root attaches the layout to it, so the findViewById calls
        // below search the inflated content.
        mView = View.inflate(context, R.layout.item_user_page_top, this);
        focusCount = (TextView) findViewById(R.id.focus_count);
        fansCount = (TextView) findViewById(R.id.fans_count);
        userName = (TextView) findViewById(R.id.user_name);
        city = (TextView) findViewById(R.id.city);
        age = (TextView) findViewById(R.id.age);
        bgImg = (SimpleDraweeView) findViewById(R.id.bg_img);
        headImg = (LevelHeadView) findViewById(R.id.user_head_img);
        btnSettings = findViewById(R.id.btn_setting);
        btnEdit = findViewById(R.id.btn_edit);
        voiceIcon = (ImageView) findViewById(R.id.voice_icon);
        voiceBtn = findViewById(R.id.voice_btn);

        // These listeners stay only for the profile's owner; update removes them for other users.
        fansCount.setOnClickListener(this);
        focusCount.setOnClickListener(this);
        userName.setOnClickListener(this);
        bgImg.setOnClickListener(this);

        bgImg.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UITools.logAction(event, TAG);
                // The slop is reset to 40 raw screen pixels on every event.
                mTouchSlop = 40;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        isMoving = false;
                        isSilding = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) event.getRawX();
                        int moveY = (int) event.getRawY();
                        // The first MOVE moves the start point to its own position, so the drag is
                        // measured from where movement began; e.g. DOWN at x=100 and a first MOVE
                        // at x=110 make downX 110 and that MOVE's delta 0.
                        if (!isMoving) {
                            downX = (int) event.getRawX();
                            downY = (int) event.getRawY();
                            isMoving = true;
                        }
                        I.log(TAG, "moveX - downX = " + (moveX - downX));
                        I.log(TAG, "moveY = " + moveY);
                        I.log(TAG, "downY = " + downY);
                        I.log(TAG, "downX = " + downX);
                        I.log(TAG, "moveY - downY = " + (moveY - downY));
                        I.log(TAG, "mTouchSlop = " + mTouchSlop);
                        // A swipe counts once the finger is more than 40 px right of the start and
                        // within 40 px vertically; e.g. start (110,500) and now (160,520) give dx
                        // 50 and dy 20, so isSilding becomes true.
                        if (moveX - downX > mTouchSlop && Math.abs((int) event.getRawY() - downY) < mTouchSlop) {
                            isSilding = true;
                        }

                        I.log(TAG, "isSilding = " + isSilding);
                        // Once flagged, the back press fires on the same MOVE, which returns true
                        // to consume it; with no activity set, the event is not consumed.
                        if (moveX - downX >= 0 && isSilding) {
                            I.log(TAG, "move ok ");
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.onBackPressed();
                                return true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Consuming the UP after a swipe keeps the view's own click handling from
                        // also running onClick for bgImg.
                        if (isSilding && isMoving) {
                            return true;
                        }
                }
                // Returning false lets the view handle the event as usual, so plain taps still
                // reach onClick.
                return false;
            }
        });

        voiceBtn.setOnClickListener(this);

        findViewById(R.id.focus_lay).setOnClickListener(this);
        findViewById(R.id.fans_lay).setOnClickListener(this);
        initStatusBarVisibility();

        // Adds animated dots after the name text; updateNickName stops them before writing the
        // name.
        jumpingBeans = JumpingBeans.with(userName)
                .appendJumpingDots()
                .build();
    }

    public void setActivity(Activity _a) {
        activity = _a;
    }

    public Activity getActivity() {
        return activity;
    }


    private void initStatusBarVisibility() {
        // From API 19 on, the blank top view gets the status bar's height, so the rest of the
        // layout starts below it.
        if (Build.VERSION.SDK_INT >= 19) {
            View view = mView.findViewById(R.id.top_blank);
            int statusBarHeight = AppUtils.getStatusBarHeight(getContext());
            view.getLayoutParams().height = statusBarHeight;
        }
    }

    @Override
    public void setData(Object object) {
        // A null argument is ignored and leaves the earlier data and views as they were; an object
        // of another type fails at the cast.
        if (object == null) return;
        data = (ItemUserPageTopInfoData) object;
        update();
    }

    private void update() {
        // Profile views refresh only when userInfo is present; the counts below are written either
        // way.
        if (data.userInfo != null) {
            updateNickName();
            if (!TextUtils.isEmpty(data.userInfo.headImage)) {
                FrescoUtil.loadResizeImg(bgImg, data.userInfo.headImage, AppUtils.dip2px(100f),
                        AppUtils.dip2px(100f));
                headImg.setHeadImage(data.userInfo.headImage);
            } else {
                bgImg.setImageURI(Uri.parse("res://" + getContext().getApplicationContext().getPackageName()
                        + "/2130839065"));
                headImg.setHeadImage(Uri.parse("res://" + getContext().getApplicationContext().getPackageName()
                        + "/2130839065"));
            }
            System.out.println("===>>>setUserLevel  :" + data.userInfo.userLevel + "....");
            //设置用户等级框
            headImg.setLevel(data.userInfo.userLevel);
            //设置边框的颜色
            headImg.setRoundParams("#ccffffff");

            // 更新性别和城市
            updateCityAndSex();

            updateVoiceSign();

        }
        // Empty-string concatenation turns each count into text.
        fansCount.setText("" + data.fansCount);
        focusCount.setText("" + data.concernCount);

        // Only the profile's owner gets clickable follow and fan counts; for anyone else the
        // listeners set in init are cleared, so those taps do nothing.
        if (isCurrentUser()) {
            fansCount.setOnClickListener(this);
            focusCount.setOnClickListener(this);
            findViewById(R.id.focus_lay).setOnClickListener(this);
            findViewById(R.id.fans_lay).setOnClickListener(this);
        } else {
            fansCount.setOnClickListener(null);
            focusCount.setOnClickListener(null);
            findViewById(R.id.focus_lay).setOnClickListener(null);
            findViewById(R.id.fans_lay).setOnClickListener(null);
        }
        // Runs after updateVoiceSign and overrides it: the button stays visible only when hasVoice
        // holds.
        if (hasVoice()) {
            voiceBtn.setVisibility(VISIBLE);
        } else {
            voiceBtn.setVisibility(GONE);
        }
    }

    /**
     * True only when userInfo and its member id are set and UITools matches that id to the
     * signed-in user.
     */
    boolean isCurrentUser() {
        return
                data.userInfo != null &&
                        data.userInfo.newMemeberId != null
                        && UITools.isCurrentUserID(data.userInfo.newMemeberId);
    }

    /**
     * An empty nickname shows a not-logged-in label only in own-tab mode with nobody signed in; in
     * every other empty case the name is blank.
     */
    private void updateNickName() {
        jumpingBeans.stopJumping();
        if (data.userInfo != null && !TextUtils.isEmpty(data.userInfo.nickName)) {
            userName.setText(data.userInfo.nickName);
        } else {
            String str = "";
            if (isShowInMineTab && !UserInfoManager.getInstance().isLogin()) {
                str = "未登录";
            }
            userName.setText(str);
        }
    }

    private void updateCityAndSex() {
        // Dereferences userInfo, so this runs only from update's non-null branch.
        UITools.update_ugc_city(city, data.userInfo.city, "快玩星球");
        UITools.updateSexAndAge(age, data.userInfo.gender, data.userInfo.birthday);
    }

    void updateVoiceSign() {
        // Shows the button for any profile with a positive play count and for the owner's own
        // profile even without one.
        if (data.userInfo.playTimes > 0) {
            this.voiceBtn.setVisibility(View.VISIBLE);
        } else if (isCurrentUser()) {
            this.voiceBtn.setVisibility(View.VISIBLE);
        } else {
            this.voiceBtn.setVisibility(View.GONE);
        }
    }

    private void startAnim() {
        // The cast assumes the icon's drawable is an AnimationDrawable; onEvent later keeps the
        // animation in step with the player.
        AnimationDrawable drawable = (AnimationDrawable) voiceIcon.getDrawable();
        if (drawable != null)
            drawable.start();
    }

    @Override
    public byte getType() {
        return 46;
    }

    /**
     * 右滑返回手势的状态
     */
    private int downX;
    private int downY;
    private boolean isMoving;
    private boolean isSilding;
    /**
     * Assigned 40 at the start of every touch event.
     */
    private int mTouchSlop;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bg_img:
            case R.id.user_name:
                // In own-tab mode a signed-out user gets the login dialog instead of the avatar
                // detail, and the tap is recorded by both analytics helpers either way.
                if (isShowInMineTab) {
                    if (!UserInfoManager.getInstance().isLogin()) {
                        ActivityFuncManager.runToLoginDialog(getContext());
                    } else {
                        jumpToHeadDeatial();
                    }
                    CountlyHelper.recordEvent(getContext(), "activity_my_info", "点击我的头像");
                    AppUtils.onUMengEvent(getContext(), "activity_my_info", "点击我的头像");
                } else {
                    // On another user's profile the detail opens directly.
                    jumpToHeadDeatial();
                    // The event is recorded only once setData has supplied user info.
                    if (data != null && data.userInfo != null) {
                        CountlyHelper.recordEvent(getContext(), "activity_person_pic", data.userInfo.nickName);
                    }
                }
                break;
            case R.id.btn_edit:
                AppUtils.onUMengEvent(getContext(), "activity_my_edit", "我的-点击右上角编辑");
                CountlyHelper.recordEvent(getContext(), "activity_my_edit", "我的-点击右上角编辑");
                if (!UserInfoManager.getInstance().isLogin()) {
                    ActivityFuncManager.runToLoginDialog(getContext());
                } else {
                    Intent intent = new Intent(getContext(), UserInfoActivity.class);
                    getContext().startActivity(intent);
                }
                break;
            case R.id.voice_btn:
                // A playable signature is played and the icon animated; failing that, the owner is
                // sent, after login, to the editing screen; other users' taps do nothing.
                if (hasVoice()) {
                    PlayerManager.getInstance().playVoiceSign(data.userInfo.voiceSignature);
                    startAnim();
                    CountlyHelper.recordEvent(getContext(), "activity_person_speaker", "点击Ta小喇叭");
                } else if (isCurrentUser()) {
                    if (!UserInfoManager.getInstance().isLogin()) {
                        ActivityFuncManager.runToLoginDialog(getContext());
                    } else {
                        Intent intent = new Intent(getContext(), UserInfoActivity.class);
                        getContext().startActivity(intent);
                    }
                    CountlyHelper.recordEvent(getContext(), "activity_my_speaker", "点击我的小喇叭");
                }
                break;
            case R.id.focus_lay:
            case R.id.focus_count:
                // The layout and the count text open the same follow list.
                jumpToFocusList();
                break;
            case R.id.fans_lay:
            case R.id.fans_count:
                // Likewise for the fan list.
                jumpToFansList();
                break;
            case R.id.btn_setting:
                AppUtils.onUMengEvent(getContext(), "activity_more_setup", "我的-点击左上角设置");
                CountlyHelper.recordEvent(getContext(), "activity_more_setup", "我的-点击左上角设置");
                ActivityFuncManager.runToSettings(getContext());
                break;
        }
    }

    private boolean hasVoice() {
        // A signature with a play count of zero counts as absent, as does a null or empty one.
        return data != null
                && data.userInfo != null
                && data.userInfo.voiceSignature != null
                && !TextUtils.isEmpty(data.userInfo.voiceSignature)
                && data.userInfo.playTimes > 0;
    }

    private void jumpToHeadDeatial() {
        try {
            // The profile travels as a JSON string extra; NEW_TASK lets the start succeed when the
            // context is not an activity. Any exception, e.g. from toJSON, is printed and the tap
            // opens nothing.
            if (data != null && data.userInfo != null) {
                Intent intent = new Intent(getContext(), HeadDetailActivity.class);
                intent.putExtra("userinfo", data.userInfo.toJSON(null).toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 跳转到关注列表
    private void jumpToFocusList() {
        jumpToFocusOrFansList(0);
    }
    // 跳转到粉丝列表
    private void jumpToFansList() {
        jumpToFocusOrFansList(1);
    }

    // type : 0 : 关注;  1: 粉丝
    private void jumpToFocusOrFansList(int type) {
        // type 0 opens the follow list and 1 the fan list; the intent carries only that type, no
        // user id.
        if (isShowInMineTab && !UserInfoManager.getInstance().isLogin()) {
            ActivityFuncManager.runToLoginDialog(getContext());
        } else {
            Intent it = new Intent(getContext(), MyFocusOrFansActivity.class);
            it.putExtra("type", type);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(it);
        }
    }

    @Override
    public void onEvent(PlayStateChangeEvent event) {
        PlayerManager pm = PlayerManager.getInstance();
        if (data != null && data.userInfo != null && (pm.getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN) && (data.userInfo.voiceSignature != null) &&
                (pm.getCurrentRing().zlurl.equals(data.userInfo.voiceSignature))) {
            AnimationDrawable drawable = (AnimationDrawable) voiceIcon.getDrawable();
            // While playing, the animation starts if it is stopped; otherwise it stops and resets
            // to frame 0, the resting icon.
            if (pm.isPlaying()) {
                if (!drawable.isRunning()) {
                    drawable.start();
                }
            } else {
                drawable.stop();
                drawable.selectDrawable(0);
            }
        }
    }
}
