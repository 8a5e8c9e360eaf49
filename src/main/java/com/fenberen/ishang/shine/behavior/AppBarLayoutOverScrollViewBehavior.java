/*
 * Stretches the AppBarLayout past its laid-out height when the user keeps pulling down after it is
 * fully expanded, scaling the bg_img child and springing back when the nested scroll ends.
 * onLayoutChild finds the image and records the unstretched heights. onNestedPreScroll sends
 * over-scroll deltas to scale, which adds them up in mTotalDy and calls apply to set the scale and
 * bottom and to report progress. onStopNestedScroll calls recovery, which animates back to scale
 * 1, or snaps there if a fling with velocityY above 100 cleared isAnimate. While that animation
 * runs, isRecovering blocks new stretching and height capture.
 */
package com.fenberen.ishang.shine.behavior;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.fenberen.ishang.R;

/**
 * AppBarLayout的Behavior：AppBarLayout完全展开后继续下拉时，放大头部背景图（id bg_img）并拉长AppBarLayout，
 * 松手后回弹。进度（0~1）通过onProgressChangeListener回调。
 */
public class AppBarLayoutOverScrollViewBehavior extends AppBarLayout.Behavior {
    /**
     * The pull distance added up in mTotalDy is clamped to this value, and reaching it gives the
     * full MAX_SCALE; for example, a 250 px pull gives scale 1.15.
     */
    private static final float TARGET_HEIGHT = 500;//最大下拉距离 px
    private static final float MAX_SCALE = 0.3f;//最大放大比例增量，回调的进度以此为1

    /**
     * Looked up once and kept; while it is null, every stretch path is skipped and the behavior
     * acts like the stock one.
     */
    private View mTargetView;
    private int mParentHeight;
    private int mTargetViewHeight;
    /**
     * Pull distance in px, kept within 0..TARGET_HEIGHT; zero means nothing is stretched.
     */
    private float mTotalDy;
    /**
     * Scale last applied; recovery animates from this value back to 1.
     */
    private float mLastScale = 1f;
    /**
     * Set true at the start of each nested scroll and cleared by a fast fling; it decides whether
     * recovery animates or snaps.
     */
    private boolean isAnimate;
    /**
     * True only while the spring-back animation runs.
     */
    private boolean isRecovering;
    private onProgressChangeListener mProgressChangeListener;

    public AppBarLayoutOverScrollViewBehavior() {
    }

    public AppBarLayoutOverScrollViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout abl, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, abl, layoutDirection);
        if (mTargetView == null) {
            mTargetView = abl.findViewById(R.id.bg_img);
            if (mTargetView != null) {
                // Turning off clipping lets the scaled image draw outside its own bounds instead
                // of being cut off.
                abl.setClipChildren(false);
            }
        }
        // Heights are taken while nothing is stretched.
        if (mTargetView != null && mTotalDy == 0 && !isRecovering) {
            // If these were read while stretched, apply would add the stretch on top of an already
            // stretched height and the bar would keep growing.
            mParentHeight = abl.getHeight();
            mTargetViewHeight = mTargetView.getHeight();
        }
        return handled;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Every new gesture starts with animation enabled again.
        isAnimate = true;
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // Pulling down while fully expanded, or pushing back up while still stretched.
        if (mTargetView != null && !isRecovering && mParentHeight > 0
                && ((dy < 0 && child.getBottom() >= mParentHeight) || (dy > 0 && child.getBottom() > mParentHeight))) {
            // Consuming all of dy stops the scrolling child and the normal collapse logic from
            // moving while the header stretches.
            scale(child, target, dy);
            consumed[1] = dy;
            return;
        }
        // Other cases fall through to normal expand and collapse.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY) {
        if (velocityY > 100) {
            isAnimate = false;
        }
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
        recovery(abl);
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
    }

    private void scale(AppBarLayout abl, View target, int dy) {
        // A downward pull has negative dy, so subtracting it grows the stretch; for example, 0 -
        // (-100) gives 100, and then an upward dy of 40 gives 60, clamped to 0..500.
        mTotalDy = Math.max(0, Math.min(mTotalDy - dy, TARGET_HEIGHT));
        // With mTotalDy 100, the scale is 1 + 0.3 * 100 / 500 = 1.06.
        mLastScale = 1f + MAX_SCALE * mTotalDy / TARGET_HEIGHT;
        apply(abl, mLastScale, false);
        // Holds the scrolling child at its top while the header stretches.
        target.setScrollY(0);
    }

    private void apply(AppBarLayout abl, float scale, boolean isRelease) {
        mTargetView.setScaleX(scale);
        mTargetView.setScaleY(scale);
        // The image scales about its centre, so only half of its extra height extends below; a 600
        // px image at scale 1.1 moves the bottom down by 30 px.
        abl.setBottom(mParentHeight + (int) (mTargetViewHeight / 2f * (scale - 1)));
        if (mProgressChangeListener != null) {
            // Progress is the share of MAX_SCALE used, so scale 1.15 reports 0.5; it is capped at
            // 1.
            mProgressChangeListener.onProgressChange(Math.min((scale - 1) / MAX_SCALE, 1), isRelease);
        }
    }

    private void recovery(final AppBarLayout abl) {
        // Does nothing when unstretched or when a spring-back is already running.
        if (mTotalDy <= 0 || isRecovering) {
            return;
        }
        // Cleared first so the next pull starts from zero.
        mTotalDy = 0;
        if (isAnimate) {
            isRecovering = true;
            // Each 200 ms frame calls apply with isRelease true, shrinking the image and the
            // bottom together.
            ValueAnimator anim = ValueAnimator.ofFloat(mLastScale, 1f).setDuration(200);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    apply(abl, (Float) animation.getAnimatedValue(), true);
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Lets stretching and height capture in onLayoutChild resume.
                    isRecovering = false;
                }
            });
            anim.start();
        } else {
            // After a fast fling, jumps straight back to the rest state.
            apply(abl, 1f, true);
        }
        // The animator already holds its start value, so this reset does not affect the running
        // animation.
        mLastScale = 1f;
    }

    public void setOnProgressChangeListener(onProgressChangeListener progressChangeListener) {
        this.mProgressChangeListener = progressChangeListener;
    }

    public interface onProgressChangeListener {
        /**
         * @param progress  放大进度 0~1
         * @param isRelease 是否为松手后的回弹
         */
        void onProgressChange(float progress, boolean isRelease);
    }
}
