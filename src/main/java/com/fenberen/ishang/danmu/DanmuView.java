/*
 * Plays comments as chat bubbles that scroll up from the bottom of a vertical LinearLayout and
 * fade away. A Handler on the view's thread drives playback: message 0 shows the comment at index
 * and schedules the next tick, and message 1 appends a published comment to the list. Callers set
 * a list with setData and start it with show(), then control it with pause, stop and clear.
 * publish shows the user's own comment right away on the right side and adds it to the list a
 * little later. Each bubble removes itself with its spacer once its fade ends, and the layout
 * transition animates the appearing bubbles and the shifting of older ones.
 */
package com.fenberen.ishang.danmu;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.net.imusic.element.Comment;
import com.fenberen.ishang.R;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.view.LevelHeadView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DanmuView extends LinearLayout {
    private List<Comment> data;
    private int index = 0;
    Animator defaultAppearingAnim;
    Animator defaultChangingAppearingAnim;
    private boolean isRepeat = false;
    private boolean isShowHead = true;
    private boolean isShowUgc = false;
    /**
     * Field initializers run after the superclass constructor, so getContext() is already valid
     * here; at density 2, 240 dp becomes 480 px.
     */
    private int lineMaxWidth = dp2px(getContext(), 240);
    private int lineMinHeight = dp2px(getContext(), 31);
    private int textSize = dp2px(getContext(), 13.5f);
    private int baseMarginSize = dp2px(getContext(), 12);
    private int textInnerMargin = dp2px(getContext(), 3);
    private int headSize = dp2px(getContext(), 30);
    final LayoutTransition transitioner = new LayoutTransition();
    private View hintView; // 进度提示View
    /**
     * Milliseconds between two bubbles in a playback run.
     */
    private int delayTime = 1000;

    /**
     * What 0 advances playback by one comment; what 1 carries a Serializable Comment in the Bundle
     * under "comment" and appends it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                updateDanmuView();
            } else if (msg.what == 1) {
                Comment comment = (Comment) msg.getData().getSerializable("comment");
                updateDandmuData(comment);
            }
        }
    };

    /**
     * Creates the list on first use, so a publish also works when no data was set.
     */
    private void updateDandmuData(Comment comment) {
        if (data != null) {
            data.add(comment);
        } else {
            data = new ArrayList<Comment>();
            data.add(comment);
        }
    }

    public DanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.danmu_view, this);
        hintView = findViewById(R.id.danmu_progress_hint);
        setDefaultLayoutAnim();
    }

    public DanmuView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.danmu_view, this);
        hintView = findViewById(R.id.danmu_progress_hint);
        setDefaultLayoutAnim();
    }

    /**
     * Showing the progress hint marks the wait until the first bubble appears, which hides it
     * again.
     */
    public void setData(List<Comment> data) {
        hintView.setVisibility(View.VISIBLE);
        this.data = data;
    }

    public boolean isEmpty() {
        return data == null || data.size() == 0;
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    public void setRepeat(boolean isRepeat) {
        this.isRepeat = isRepeat;
    }

    public boolean isShowHead() {
        return isShowHead;
    }

    public void setShowHead(boolean isShowHead) {
        this.isShowHead = isShowHead;
    }

    /**
     * With no data nothing is scheduled; otherwise the first bubble comes after one second.
     */
    public void show() {
        if (data == null || data.size() == 0) {
            return;
        }
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    public void setShowUgc(boolean isShowUgc) {
        this.isShowUgc = isShowUgc;
    }

    /**
     * Unlike pause, this resets playback to the first comment and removes all child views, but
     * keeps the data and any pending replay.
     */
    public void stop() {
        mHandler.removeMessages(0);
        index = 0;
        this.removeAllViews();
    }

    /**
     * Keeps index and the bubbles on screen, so show() resumes from the next comment.
     */
    public void pause() {
        mHandler.removeMessages(0);
    }

    /**
     * Also cancels a pending replay and drops the list, so show() does nothing until setData is
     * called again.
     */
    public void clear() {
        index = 0;
        mHandler.removeMessages(0);
        mHandler.removeCallbacks(repeatDanmuRunnable);
        data = null;
        this.removeAllViews();
    }

    /**
     * Restarts the list from its first comment.
     */
    private Runnable repeatDanmuRunnable = new Runnable() {
        @Override
        public void run() {
            index = 0;
            updateDanmuView();
        }
    };

    private void updateDanmuView() {
        if (data == null) {
            return;
        }
        // Once every comment is shown and repeat is on, a replay is scheduled five seconds later;
        // any earlier replay is removed first so only one is pending.
        if (isRepeat && index > data.size() - 1) {
            // 重新播放
            mHandler.removeCallbacks(repeatDanmuRunnable);
            mHandler.postDelayed(repeatDanmuRunnable, 5 * 1000);
        }
        // Past the end no tick is rescheduled, so playback stops here unless a replay was
        // scheduled.
        if (index < data.size()) {
            updateDanmuItem(data.get(index), false);
            index++;
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, delayTime);
        }
    }

    /**
     * 发布弹幕
     */
    public void publish(Comment comment) {
        if (comment != null) {
            // The pending tick is removed so the own bubble isn't joined at once by a list bubble,
            // and ticks resume one interval later.
            mHandler.removeMessages(0);
            updateDanmuItem(comment, true);
            mHandler.sendEmptyMessageDelayed(0, delayTime);

            Message msg = new Message();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putSerializable("comment", comment);
            msg.setData(bundle);
            // The comment joins the list two intervals later, after the tick scheduled above, so
            // later ticks or replays show it again on the left.
            mHandler.sendMessageDelayed(msg, delayTime * 2);
        }

    }

    private void updateDanmuItem(Comment comment, boolean isPublish) {
        // The first bubble hides the progress hint.
        if (hintView.getVisibility() == View.VISIBLE) {
            hintView.setVisibility(View.GONE);
        }
        // Bottom gravity stacks the bubbles from the bottom, so each new one pushes the older ones
        // up.
        setGravity(Gravity.BOTTOM);
        LinearLayout item = null;
        if (isPublish) {
            item = (LinearLayout) View.inflate(getContext(), R.layout.item_danmu_content_right, null);
        } else {
            item = (LinearLayout) View.inflate(getContext(), R.layout.item_danmu_content_left, null);
        }

        // 头像
        LevelHeadView itemHead = (LevelHeadView) item.findViewById(R.id.item_danmu_head_img);
        if (isShowHead) {
            itemHead.setVisibility(VISIBLE);
            itemHead.setHeadImage(comment.headImage);
            itemHead.setLevel(comment.userLevel); //等级图标
            itemHead.setRoundParams("#ccffffff"); // 设置边框颜色
        } else {
            itemHead.setVisibility(GONE);
        }
        // 装弹幕的布局
        TextView tv = (TextView) item.findViewById(R.id.item_danmu_content_tv);
        tv.setText(comment.content);
        // At density 2, textSize is 27 px, the margin 6 px and the width 480 px: 15 characters
        // need 495 px and get the 44 dp height, while 14 need 462 px and get lineMinHeight; empty
        // text keeps the layout's height.
        int strLength = comment.content.length();
        if (strLength > 0) {
            if ((textSize + textInnerMargin) * strLength > lineMaxWidth) {
                tv.getLayoutParams().height = AppUtils.dip2px(44);
            } else {
                tv.getLayoutParams().height = lineMinHeight;
            }
        }

        // The index 0 to 6 picks one of seven backgrounds, and it is used only in UGC mode.
        int i = new Random().nextInt(7);
        if (isShowUgc) {
            switch (i) {
                case 0:
                    tv.setBackgroundResource(R.drawable.danmu_bg_0);
                    break;
                case 1:
                    tv.setBackgroundResource(R.drawable.danmu_bg_1);
                    break;
                case 2:
                    tv.setBackgroundResource(R.drawable.danmu_bg_2);
                    break;
                case 3:
                    tv.setBackgroundResource(R.drawable.danmu_bg_3);

                    break;
                case 4:
                    tv.setBackgroundResource(R.drawable.danmu_bg_4);

                    break;
                case 5:
                    tv.setBackgroundResource(R.drawable.danmu_bg_5);

                    break;
                case 6:
                    tv.setBackgroundResource(R.drawable.danmu_bg_6);

                    break;

            }
        } else {
            tv.setBackgroundResource(R.drawable.bg_danmu_content_item);
        }

        // 底部间距view
        View bottomSpaceView = new View(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomSpaceView.setLayoutParams(params);

        // The item is inflated without a parent, so it gets layout params only through addView;
        // its height and gravity can be set only after this line.
        addView(item);
        addView(bottomSpaceView);
        bottomSpaceView.getLayoutParams().height = baseMarginSize;
        item.getLayoutParams().height = tv.getLayoutParams().height;

        // Own bubbles sit on the right, list bubbles on the left.
        if (isPublish) {
            ((LinearLayout.LayoutParams) item.getLayoutParams()).gravity = Gravity.RIGHT;
        } else {
            ((LinearLayout.LayoutParams) item.getLayoutParams()).gravity = Gravity.LEFT;
        }

        // 设置两个动画
        Animation animation = getDamnuAnim(isPublish);
        // When the fade ends the bubble is invisible, so it and its bottom space are removed. The
        // removal is posted because the animation ends while the view draws. Bottom gravity keeps
        // the later bubbles where they are, and with the disappearing transitions off the removal
        // leaves the newest bubble's fade-in running. stop() and clear() remove the bubbles still
        // shown.
        final View shownItem = item;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        transitioner.disableTransitionType(LayoutTransition.DISAPPEARING);
                        transitioner.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
                        removeView(shownItem);
                        removeView(bottomSpaceView);
                        transitioner.enableTransitionType(LayoutTransition.DISAPPEARING);
                        transitioner.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        item.startAnimation(animation);
    }

    /**
     * 设置弹幕的动画
     */
    private Animation getDamnuAnim(boolean pubilshselfdamu) {
        ScaleAnimation scaleAnimation;
        // Own bubbles shrink from twice the width and 1.5 times the height to normal size; the
        // others widen from a fifth of their width. The pivot is the top-left corner in both
        // cases.
        if (pubilshselfdamu) {
            scaleAnimation = new ScaleAnimation(2.0f, 1.0f, 1.5f, 1f);
            scaleAnimation.setDuration(700);
            scaleAnimation.setInterpolator(getContext(), android.R.anim.accelerate_interpolator);
            scaleAnimation.setFillAfter(true);
        } else {
            scaleAnimation = new ScaleAnimation(0.2f, 1.0f, 1.0f, 1.0f);
            scaleAnimation.setDuration(700);
            scaleAnimation.setInterpolator(getContext(), android.R.anim.accelerate_interpolator);
            scaleAnimation.setFillAfter(true);
        }
        // The fade starts after 4.5 s and lasts 0.8 s, so each bubble is gone and removed about
        // 5.3 s after it appears.
        Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
        animation1.setDuration(800);
        animation1.setStartOffset(4500);
        animation1.setInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator);
        animation1.setFillAfter(true);

        Animation translateAnimation = new TranslateAnimation(1.0f, 1.0f, 1.0f, -50.0f);
        translateAnimation.setDuration(6000);
        translateAnimation.setInterpolator(getContext(), android.R.anim.linear_interpolator);
        translateAnimation.setStartOffset(900);
        translateAnimation.setFillAfter(true);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(animation1);
        // Fill-after keeps the faded state until the posted removal runs, so the bubble does not
        // flash back in.
        animationSet.setFillAfter(true);
        return animationSet;
    }

    /**
     * 为LYT设置默认动画
     */
    private void setDefaultLayoutAnim() {
        setLayoutTransition(transitioner);

        // These animators belong to this view's transitioner, so the delays affect only this view.
        defaultAppearingAnim = transitioner.getAnimator(LayoutTransition.APPEARING);
        defaultChangingAppearingAnim = transitioner.getAnimator(LayoutTransition.CHANGE_APPEARING);

        // New bubbles appear, and the older ones shift up, one second after addView.
        defaultAppearingAnim.setStartDelay(1000);
        defaultChangingAppearingAnim.setStartDelay(1000);

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 13.5 dp at density 1.5 is 20.25,
        // and 20.75 cast down gives 20.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
