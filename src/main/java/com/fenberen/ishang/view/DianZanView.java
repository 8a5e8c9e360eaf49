/*
 * Plays a short "like" burst in which each call spawns a heart ImageView in this FrameLayout,
 * animates it, and removes it when the animation ends. Several hearts can be in flight at once,
 * because each call builds its own view and AnimatorSet. The only state shared between calls is
 * the last tilt angle, which makes consecutive hearts lean in opposite directions.
 */
package com.fenberen.ishang.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenberen.ishang.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Random;

/**
 * 点赞动画view
 */

public class DianZanView extends FrameLayout {
    public DianZanView(@NonNull Context context) {
        super(context);
        init();
    }

    public DianZanView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DianZanView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sign of the previous heart's tilt; starts at 0, so the first heart tilts positively.
     */
    private float rotation;

    private void init(){

    }


    /**
     * Each call adds a new heart ImageView to this layout and animates it from the start point
     * toward the end point, then removes it.
     */
    public void showDianZanAnim(float startX, float startY, float endX, float endY){
        final View zanView = getNewHearView();

        // A small random jolt of up to 49 px left and 79 px up, played alongside the main flight.
        ObjectAnimator touchBigAnimX = ObjectAnimator.ofFloat(zanView, "translationX",
                startX, startX-(new Random().nextInt(50)));
        ObjectAnimator touchBigAnimY = ObjectAnimator.ofFloat(zanView, "translationY",
                startY, startY-(new Random().nextInt(80)));
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(zanView, "translationX", startX, endX);
        // The heart ends 45 px above the requested end Y.
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(zanView, "translationY", startY, endY-45);
        anim1.setStartDelay(100);
        anim2.setStartDelay(100);

        final ObjectAnimator animatorScaleXBefore = ObjectAnimator.ofFloat(zanView, "scaleX", 2, 1);
        final ObjectAnimator animatorScaleYBefore = ObjectAnimator.ofFloat(zanView, "scaleY", 2, 1);

        animatorScaleXBefore.setInterpolator(new AnticipateOvershootInterpolator());
        animatorScaleYBefore.setInterpolator(new AnticipateOvershootInterpolator());
        animatorScaleXBefore.setDuration(200);
        animatorScaleYBefore.setDuration(200);

        //本次动画要摇晃的角度  在+180-180范围内
        float tempRotation = new Random().nextFloat() * 180;
        if(rotation > 0){
            rotation = -tempRotation;
        }else{
            rotation = tempRotation;
        }
        ObjectAnimator animatorFlip = ObjectAnimator.ofFloat(zanView, "rotation", 0, rotation);
        // With zero duration the tilt is applied at once rather than swept.
        animatorFlip.setDuration(0);

        ObjectAnimator animatorAlphaBefore = ObjectAnimator.ofFloat(zanView, "alpha", 1, 0.8f);
        animatorAlphaBefore.setDuration(150);

        final ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(zanView, "scaleX", 1, 0.8f);
        final ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(zanView, "scaleY", 1, 0.8f);
        animatorScaleX.setStartDelay(200);
        animatorScaleY.setStartDelay(200);

        ObjectAnimator animatoralpha = ObjectAnimator.ofFloat(zanView, "alpha", .8f, 0f);
        animatoralpha.setStartDelay(200);

        // The two play() groups are not chained, so both start together when the set starts.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(touchBigAnimX).with(touchBigAnimY);
        animatorSet.play(animatorFlip).with(animatorScaleXBefore).with(animatorScaleYBefore).with(animatorAlphaBefore)
                .with(anim1).with(anim2).with(animatoralpha).with(animatorScaleX).with(animatorScaleY);
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new AnticipateInterpolator());
        // Removing the view at the end keeps finished hearts from piling up as children of this
        // layout.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(zanView);
            }
        });
        animatorSet.start();
    }


    /**
     * The view is added at the layout's top-left; its on-screen position comes only from the
     * translation animators.
     */
    private View getNewHearView(){
        ImageView mImageView = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mImageView.setLayoutParams(layoutParams);
        mImageView.setImageResource((R.drawable.icon_heart_zan));
        addView(mImageView);
        return mImageView;
    }

}
