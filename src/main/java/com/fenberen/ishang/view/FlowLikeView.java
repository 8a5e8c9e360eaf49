package com.fenberen.ishang.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenberen.ishang.R;

import java.util.Random;

/**
 * 点赞飘心：每次addLikeView从底部中间放出一颗心，沿随机的贝塞尔曲线向上飘，逐渐变淡后移除。
 */
public class FlowLikeView extends RelativeLayout {
    private static final long DURATION = 2500;
    private final Random random = new Random();

    public FlowLikeView(Context context) {
        super(context);
    }

    public FlowLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLikeView() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.icon_heart_zan);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(heart, lp);
        heart.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        int w = getWidth(), h = getHeight();
        int hw = heart.getMeasuredWidth(), hh = heart.getMeasuredHeight();
        // 起点在底部中间，终点在顶部的随机位置（都是心左上角的坐标）
        PointF start = new PointF((w - hw) / 2f, h - hh);
        PointF end = new PointF(random.nextInt(Math.max(1, w - hw)), 0);
        final PointF c1 = new PointF(random.nextInt(Math.max(1, w)), h * (0.5f + random.nextFloat() / 2));
        final PointF c2 = new PointF(random.nextInt(Math.max(1, w)), h * random.nextFloat() / 2);

        ValueAnimator animator = ValueAnimator.ofObject(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float t, PointF p0, PointF p3) {
                float u = 1 - t;
                return new PointF(
                        u * u * u * p0.x + 3 * u * u * t * c1.x + 3 * u * t * t * c2.x + t * t * t * p3.x,
                        u * u * u * p0.y + 3 * u * u * t * c1.y + 3 * u * t * t * c2.y + t * t * t * p3.y);
            }
        }, start, end);
        animator.setDuration(DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF p = (PointF) animation.getAnimatedValue();
                // The layout rules place the heart at the start point, so only the offset moves it.
                heart.setTranslationX(p.x - (getWidth() - heart.getWidth()) / 2f);
                heart.setTranslationY(p.y - (getHeight() - heart.getHeight()));
                heart.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        animator.start();
    }
}
