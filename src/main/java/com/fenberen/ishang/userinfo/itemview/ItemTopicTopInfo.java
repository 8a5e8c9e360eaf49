/*
 * Shows a topic page header: the topic's name with animated trailing dots, its description, and a
 * blurred cover image, plus a create button that opens video recording for the topic. setTopic
 * stores the Topic and redraws it. setData stores the user data, which the cover click and
 * play-state events read. A touch listener on the cover treats a rightward drag as a back press on
 * the activity given through setActivity, so that gesture does nothing until setActivity is
 * called. Play-state events start or stop the voice icon's frame animation.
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

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.telmerex.net.imusic.element.Topic;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.event.PlayStateChangeEvent;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.mine.headdetails.HeadDetailActivity;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.shine.tool.UITools;
import com.fenberen.ishang.ugc.RecordVideoActivity;
import com.fenberen.ishang.userinfo.UserInfoActivity;
import com.fenberen.ishang.userinfo.itemdata.ItemUserPageTopInfoData;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.FastBlurPostprocessor;

import net.frakbot.jumpingbeans.JumpingBeans;

public class ItemTopicTopInfo extends ItemBase implements View.OnClickListener {

    private static final String TAG = ItemTopicTopInfo.class.getName();
    private View mView;
    private ImageView voiceIcon;
    private Activity activity;
    private ItemUserPageTopInfoData data;
    private SimpleDraweeView bgImg;
    private TextView topicName;
    private View btn_create;
    private TextView topic_info;

    /**
     * Raw screen coordinates of the drag's starting point; they are re-based on the first MOVE,
     * not fixed at DOWN.
     */
    private int downX;
    private int downY;
    /**
     * Set by the move handler once the threshold test passes. After that, any move with a
     * non-negative horizontal offset triggers a back press.
     */
    private boolean isSilding;
    /**
     * Threshold in raw pixels, assigned 40 on every touch event before it is used.
     */
    private int mTouchSlop;
    /**
     * False after DOWN and true after the first MOVE, which is the event that re-bases downX and
     * downY.
     */
    private boolean isMoving;
    private Topic topic;

    public ItemTopicTopInfo(Context context) {
        super(context);
        init(context);
    }

    public ItemTopicTopInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Chooses between the login-gated branch and the direct branch when the cover is clicked.
     */
    private boolean isShowInMineTab = false;

    /**
     * Call this to fill the header; setData alone redraws nothing while topic is null.
     */
    public void setTopic(Topic topic){
        this.topic = topic;
        update();
    }

    private void init(Context context) {
        // Passing this as the parent attaches the layout, so the findViewById calls below search
        // the inflated children.
        mView = View.inflate(context, R.layout.item_topic_top, this);
        topicName = (TextView) findViewById(R.id.topic_name);
        btn_create = (TextView) findViewById(R.id.btn_create);
        topic_info = (TextView) findViewById(R.id.topic_info);
        bgImg = (SimpleDraweeView) findViewById(R.id.bg_img);
        voiceIcon = (ImageView) findViewById(R.id.voice_icon);
        btn_create.setOnClickListener(this);
        bgImg.setOnClickListener(this);

        bgImg.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UITools.logAction(event, TAG);
                mTouchSlop = 40;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        isMoving = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) event.getRawX();
                        int moveY = (int) event.getRawY();
                        // Distances are measured from the first MOVE, not from DOWN. Example: DOWN
                        // at x=100, first MOVE at x=130 sets downX=130; a later MOVE at x=175
                        // gives 45 > 40, and with a vertical drift under 40 it counts as sliding.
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
                        /**
                         * 横向右滑超过阈值且纵向偏移小于阈值时视为滑动返回
                         */
                        if ((moveX - downX) > mTouchSlop && Math.abs((int) event.getRawY() - downY) < mTouchSlop) {
                            isSilding = true;
                        }
                        I.log(TAG, "isSilding = " + isSilding);
                        // Once sliding, the move is consumed only if an activity is set; otherwise
                        // it falls through to break and returns false.
                        if ((moveX - downX) >= 0 && isSilding) {
                            I.log(TAG, "move ok ");
                            Activity act = getActivity();
                            if (act != null) {
                                act.onBackPressed();
                                return true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Consuming UP after a slide keeps the view's own touch handling from
                        // running, so the gesture does not also fire the cover click.
                        if (isSilding && isMoving) {

                            return true;
                        }
                        break;
                }

                // Returning false lets the view handle the event itself, so plain taps still reach
                // onClick.
                return false;
            }
        });

        // Runs before the dots are attached, and only sizes the spacer view.
        initStatusBarVisibility();

        // Appends animated dots after whatever text topicName holds; update later replaces that
        // text through setText.
        jumpingBeans = JumpingBeans.with(topicName)
                .appendJumpingDots()
                .build();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    private void initStatusBarVisibility() {
        // From API 19 the top spacer is as tall as the status bar, so the header content begins
        // below it.
        if (Build.VERSION.SDK_INT >= 19) {
            View topBlank = mView.findViewById(R.id.top_blank);
            topBlank.getLayoutParams().height = AppUtils.getStatusBarHeight(getContext());
        }
    }

    private JumpingBeans jumpingBeans;

    @Override
    public void setData(Object obj) {
        // A null is ignored. A non-null object of any other type throws ClassCastException at the
        // cast.
        if (obj != null) {
            data = (ItemUserPageTopInfoData) obj;
            update();
        }
    }

    private void update() {
        // Without a topic, nothing on screen changes.
        if(topic != null){
            // An empty name keeps the text already shown.
            if (!TextUtils.isEmpty(topic.resName)) {
                topicName.setText(topic.resName);
            }
            UITools.drawUI();
            if (!UITools.isEmpty(topic.resDesc)) {
                topic_info.setText(topic.resDesc);
            }else{
                // Otherwise a single space replaces any previous description.
                topic_info.setText(" ");
            }

            Uri uri = null;
            if(!TextUtils.isEmpty(topic.pic)){
                uri = Uri.parse(topic.pic);
            }else{
                uri =   Uri
                        .parse("res://" + getContext().getApplicationContext().getPackageName() + "/2130838034");
            }

            // Each image request is blurred with radius 30 by the postprocessor before display.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(uri).
                            setPostprocessor(new FastBlurPostprocessor(30))
                    .build();
            // 使用 DraweeController 把 request 跟 view 捆绑起来
            PipelineDraweeController controller = (PipelineDraweeController)
                    Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(bgImg.getController())
                            .build();
            // 设置 DraweeController
            bgImg.setController(controller);

            System.out.println("===>>>topic.resName  :" + topic.resName);
            System.out.println("===>>>topic.resDesc  :" + topic.resDesc);

        }
    }

    /**
     * Returns true only when the stored user info and its member id are non-null and match the
     * current user. It reads data without a null check, so setData must have been called.
     */
    boolean isCurrentUser(){
        if (data.userInfo != null && data.userInfo.newMemeberId != null && UITools.isCurrentUserID(data.userInfo.newMemeberId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The cast needs voiceIcon's drawable to be an AnimationDrawable; any other drawable type
     * throws.
     */
    private void startAnim() {
        AnimationDrawable anim = (AnimationDrawable) voiceIcon.getDrawable();
        if (anim != null) {
            anim.start();
        }
    }

    @Override
    public byte getType() {
        return 46;
    }

    /**
     * Passes the current topic as it stands, which is null if setTopic was never called.
     */
    private void createTopic(){
        RecordVideoActivity.startActivity(getContext(),topic);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bg_img:
            case R.id.user_name: {

                // In the mine tab a logged-out user gets the login dialog instead of the detail
                // screen; the two analytics calls run either way.
                if(isShowInMineTab) {
                    if(!UserInfoManager.getInstance().isLogin()){
                        ActivityFuncManager.runToLoginDialog(getContext());
                    }else{

                        jumpToHeadDeatial();

                    }
                    CountlyHelper.recordEvent(getContext(),"activity_my_info","点击我的头像");
                    AppUtils.onUMengEvent(getContext(), "activity_my_info", "点击我的头像");

                }else {
                    jumpToHeadDeatial();
                    // Reads topic.resName, so a tap here needs a topic to have been set.
                    CountlyHelper.recordEvent(getContext(),"activity_person_pic",topic.resName);
                }
                break;
            }
            case R.id.btn_edit: {
                AppUtils.onUMengEvent(getContext(), "activity_my_edit", "我的-点击右上角编辑");
                CountlyHelper.recordEvent(getContext(),"activity_my_edit", "我的-点击右上角编辑");
                if (!UserInfoManager.getInstance().isLogin()) {
                    ActivityFuncManager.runToLoginDialog(getContext());
                } else {
                    Intent it = new Intent(getContext(), UserInfoActivity.class);
                    getContext().startActivity(it);
                }
                break;
            }
            case R.id.btn_create: {

                createTopic();

                break;
            }
            case R.id.btn_setting: {
                AppUtils.onUMengEvent(getContext(), "activity_more_setup", "我的-点击左上角设置");
                CountlyHelper.recordEvent(getContext(),"activity_more_setup", "我的-点击左上角设置");
                ActivityFuncManager.runToSettings(getContext());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens only when user info is present, passing it serialised to a JSON string. NEW_TASK lets
     * the start work from a non-activity context. Any exception from serialising or starting is
     * printed and swallowed.
     */
    private void jumpToHeadDeatial() {
        try {
            if( data != null && data.userInfo != null) {
                Intent it = new Intent(getContext(), HeadDetailActivity.class);
                it.putExtra("userinfo",data.userInfo.toJSON(null).toString());
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(it);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onEvent(PlayStateChangeEvent event) {
        PlayerManager pm = PlayerManager.getInstance();
        if (data != null && pm.getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN) {
            if(data.userInfo != null && data.userInfo.voiceSignature != null && pm.getCurrentRing().zlurl.equals(data.userInfo.voiceSignature)) {
                AnimationDrawable anim = (AnimationDrawable) voiceIcon.getDrawable();
                if (pm.isPlaying()) {
                    if (!anim.isRunning()) {
                        anim.start();
                    }
                } else {
                    anim.stop();
                    anim.selectDrawable(0);
                }
            }
        }
    }

}
