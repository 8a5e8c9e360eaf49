/*
 * Builds entrance and emphasis animations for a single view from an integer index, 0 through 23,
 * using the NineOldAndroids animator classes. getAnimator reads the view's current size once and
 * creates one ObjectAnimator per property. It combines several with AnimatorSet when an effect
 * changes more than one property or runs in phases. The static interpolators are shared by every
 * call and assigned to whichever animator needs them. Each call returns a fresh, unstarted
 * animator bound to the given view, or null for an index with no case.
 */
package com.fenberen.ishang.ugc.utils;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 动画序号 处理
 */
public class AnimatorUtils {
    /**
     * Shared interpolator instances, created once when the class loads and reused by every
     * animator getAnimator builds; cases 3 and 4 instead allocate their own
     * AccelerateInterpolator.
     */
    public static AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    public static DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public static AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    public static BounceInterpolator bounceInterpolator = new BounceInterpolator();
    public static LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static AnticipateInterpolator anticipateInterpolator = new AnticipateInterpolator();
    public static OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
    public static AnticipateOvershootInterpolator anticipateOvershootInterpolator = new AnticipateOvershootInterpolator();

    /**
     * The view should already be laid out: before layout getWidth and getHeight return 0, so every
     * translation built from viewWidth or viewHeight would start at 0 and the view would not move.
     * Each entry ends at translation 0, scale 1, alpha 1 or a whole rotation, leaving the view in
     * its normal resting state. Callers must handle the null returned for indices outside 0 to 23.
     */
    public static Animator getAnimator(int animtorIndex, View view) {
        int viewHeight = view.getHeight();
        int viewWidth = view.getWidth();
        Animator animator = null;
        switch (animtorIndex) {

            // Plain fade: alpha 0 to 1 over 1000 ms at constant speed.
            case 0://FadeIn
            {
                ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
                fadeAnim.setDuration(1000);
                fadeAnim.setInterpolator(linearInterpolator);
                animator = fadeAnim;
            }


            break;
            case 1://topInAnim
            {
                // Starting at -viewHeight places the view one full height above its position; for
                // example, a 200 px tall view slides down from -200 to 0, slowing as it lands.
                ObjectAnimator topInAnim = ObjectAnimator.ofFloat(view, "translationY", -viewHeight, 0);
                topInAnim.setDuration(1000);
                topInAnim.setInterpolator(decelerateInterpolator);
                animator = topInAnim;
            }

            break;

            case 2://LargeToSmall
            {


                // Shrinks from three times its size to normal while fading from 0.1 to 1; the
                // three children start together through play().with().
                ObjectAnimator largeTosmallX = ObjectAnimator.ofFloat(view, "scaleX", 3, 1);
                largeTosmallX.setDuration(1000);
                ObjectAnimator largeTosmallY = ObjectAnimator.ofFloat(view, "scaleY", 3, 1);
                largeTosmallY.setDuration(1000);

                ObjectAnimator alphaIn = ObjectAnimator.ofFloat(view, "alpha", 0.1f, 1);
                alphaIn.setDuration(1000);

                AnimatorSet largeTosmallSet = new AnimatorSet();
                largeTosmallSet.play(alphaIn).with(largeTosmallX).with(largeTosmallY);


                // AnimatorSet.setInterpolator applies to each child, so all three decelerate
                // together.
                largeTosmallSet.setInterpolator(decelerateInterpolator);

                animator = largeTosmallSet;

            }


            break;


            case 3://rightBottomIn
            {


                ObjectAnimator animatorInTX = ObjectAnimator.ofFloat(view, "translationX", viewWidth, 0);
                animatorInTX.setDuration(500);

                ObjectAnimator animatorInTY = ObjectAnimator.ofFloat(view, "translationY", viewHeight, 0);
                animatorInTY.setDuration(500);

                ObjectAnimator animatorInScaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 1);
                animatorInScaleX.setDuration(500);

                ObjectAnimator animatorInScaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 1);
                animatorInScaleY.setDuration(500);

                ObjectAnimator alphaInAnim = ObjectAnimator.ofFloat(view, "alpha", 0.5f, 1);
                alphaInAnim.setDuration(500);
                alphaInAnim.setInterpolator(new AccelerateInterpolator());

                AnimatorSet rightBottomInAs = new AnimatorSet();
                rightBottomInAs.play(animatorInTX).with(animatorInTY).with(alphaInAnim).with(animatorInScaleY).with(animatorInScaleX);
                // AnimatorSet.setDuration overrides every child's duration, and the set
                // interpolator replaces the alpha's own accelerate one. All five parts therefore
                // run 1000 ms with deceleration, not the 500 ms set above. The view comes in from
                // one width right and one height down while growing from 0.1 scale.
                rightBottomInAs.setDuration(1000);
                rightBottomInAs.setInterpolator(decelerateInterpolator);
                animator = rightBottomInAs;
            }

            break;

            case 4://左上角移入

            {

                ObjectAnimator animatorLeftTopInTX = ObjectAnimator.ofFloat(view, "translationX", -viewWidth, 0);
                animatorLeftTopInTX.setDuration(1000);

                ObjectAnimator animatorLeftTopInTY = ObjectAnimator.ofFloat(view, "translationY", -viewHeight, 0);
                animatorLeftTopInTY.setDuration(1000);

                ObjectAnimator alphaLeftTopInm = ObjectAnimator.ofFloat(view, "alpha", 0.5f, 1);
                alphaLeftTopInm.setDuration(500);
                alphaLeftTopInm.setInterpolator(new AccelerateInterpolator());

                AnimatorSet leftTopInAs = new AnimatorSet();
                leftTopInAs.play(animatorLeftTopInTX).with(animatorLeftTopInTY).with(alphaLeftTopInm);
                // No set duration here, so children keep theirs: the diagonal slide from the
                // top-left corner takes 1000 ms while the alpha reaches 1 after 500 ms. The set
                // interpolator still overrides the alpha's accelerate one.
                leftTopInAs.setInterpolator(decelerateInterpolator);
                animator = leftTopInAs;
            }


            break;
            case 5://右上角移入
            {

                ObjectAnimator animatorRightTopInTX = ObjectAnimator.ofFloat(view, "translationX", viewWidth, 0);
                animatorRightTopInTX.setDuration(500);

                ObjectAnimator animatorRightTopInTY = ObjectAnimator.ofFloat(view, "translationY", -viewHeight, 0);
                animatorRightTopInTY.setDuration(500);


                AnimatorSet rightTopInAs = new AnimatorSet();
                rightTopInAs.play(animatorRightTopInTX).with(animatorRightTopInTY);

                // The 700 ms set duration replaces both 500 ms child durations; the view slides in
                // diagonally from the top-right corner.
                rightTopInAs.setDuration(700);
                rightTopInAs.setInterpolator(decelerateInterpolator);
                animator = rightTopInAs;
            }

            break;
            case 6://上下翻转

            {

                // Flips about the horizontal axis from -180 to 0 degrees, so the view starts
                // facing away; the single animator is still wrapped in an AnimatorSet.
                ObjectAnimator visToInvisX = ObjectAnimator.ofFloat(view, "rotationX", -180, 0);
                visToInvisX.setDuration(1000);

                visToInvisX.setInterpolator(decelerateInterpolator);
                AnimatorSet leftRightInAs = new AnimatorSet();

                leftRightInAs.play(visToInvisX);
                animator = leftRightInAs;
            }


            break;

            case 7://左右翻转
            {
                // Same flip about the vertical axis, returned directly without a set.
                ObjectAnimator leftRightRotation = ObjectAnimator.ofFloat(view, "rotationY", -180, 0);
                leftRightRotation.setDuration(1000);


                leftRightRotation.setInterpolator(decelerateInterpolator);
                animator = leftRightRotation;
            }


            break;

            case 8://旋转进入

            {


                // One full turn, 0 to 360, together with growth from zero size and a fade from
                // 0.5, all in 500 ms. No set interpolator is applied, so only the rotation
                // accelerates and the other three keep the library default.
                ObjectAnimator animatorRotationIn = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
                animatorRotationIn.setDuration(500);

                animatorRotationIn.setInterpolator(accelerateInterpolator);


                ObjectAnimator animatorAlphaIn = ObjectAnimator.ofFloat(view, "alpha", 0.5f, 1);
                animatorAlphaIn.setDuration(500);

                ObjectAnimator scaleInX = ObjectAnimator.ofFloat(view, "scaleX", 0, 1);
                scaleInX.setDuration(500);

                ObjectAnimator scaleInY = ObjectAnimator.ofFloat(view, "scaleY", 0, 1);
                scaleInY.setDuration(500);


                AnimatorSet rotationInAs = new AnimatorSet();

                rotationInAs.play(scaleInX).with(scaleInY).with(animatorAlphaIn).with(animatorRotationIn);

                animator = rotationInAs;

            }

            break;


            case 9://左旋转进入

            {

                ObjectAnimator animatorRX = ObjectAnimator.ofFloat(view, "rotationX", 0, 360);
                animatorRX.setDuration(1000);
                animatorRX.setInterpolator(decelerateInterpolator);
                ObjectAnimator animatorRY = ObjectAnimator.ofFloat(view, "rotationY", 0, 360);
                animatorRY.setInterpolator(linearInterpolator);
                animatorRY.setDuration(1000);


                // view.getWidth() and view.getHeight() give the same values as viewWidth and
                // viewHeight, so the view enters from one width left and one height below.
                ObjectAnimator inTX = ObjectAnimator.ofFloat(view, "translationX", -view.getWidth(), 0);
                inTX.setDuration(1000);

                ObjectAnimator inTY = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
                inTY.setDuration(1000);

                ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 1);
                scaleX.setDuration(1000);

                ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 1);
                scaleY.setDuration(1000);


                AnimatorSet leftRotationInAs = new AnimatorSet();

                leftRotationInAs.play(animatorRX).with(animatorRY).with(inTX).with(inTY).with(scaleX).with(scaleY);
                // Replaces the decelerate and linear interpolators set on the two rotations; all
                // six parts spin, slide and grow over 1000 ms with acceleration then deceleration.
                leftRotationInAs.setInterpolator(accelerateDecelerateInterpolator);
                animator = leftRotationInAs;

            }


            break;

            case 10://中间纵向扩展

            {

                // Two-phase vertical stretch from the view's pivot, the center by default: first
                // scaleY 0 to 0.6, then 0.6 to 1.
                ObjectAnimator centerToY = ObjectAnimator.ofFloat(view, "scaleY", 0, 0.6f);
                centerToY.setDuration(500);


                ObjectAnimator centerToYII = ObjectAnimator.ofFloat(view, "scaleY", 0.6f, 1f);
                centerToYII.setDuration(150);
                centerToYII.setStartDelay(100);
                centerToYII.setInterpolator(accelerateInterpolator);

                AnimatorSet animatorSetII = new AnimatorSet();
                animatorSetII.play(centerToY).before(centerToYII);
                // The 700 ms set duration replaces both 500 and 150 ms, while the 100 ms start
                // delay stays, so the whole effect takes 700 + 100 + 700 = 1500 ms.
                animatorSetII.setDuration(700);
                animator = animatorSetII;
            }
            break;

            case 11:
            {
                ObjectAnimator centerToY2 = ObjectAnimator.ofFloat(view, "scaleY", 0, 1f);
                centerToY2.setInterpolator(decelerateInterpolator);
                centerToY2.setDuration(700);


                ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1f);
                alpha.setDuration(500);


                AnimatorSet animatorSet2 = new AnimatorSet();
                animatorSet2.play(centerToY2).with(alpha);
                // Forces the alpha to 700 ms too, so the fade from 0.3 and the vertical growth
                // from 0 end together.
                animatorSet2.setDuration(700);
                animator = animatorSet2;
            }
            break;
            case 12:
            {
                ObjectAnimator centerToX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f);
                centerToX.setInterpolator(linearInterpolator);
                centerToX.setDuration(1000);

                ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                alpha.setDuration(500);

                AnimatorSet animatorSetCenterToX = new AnimatorSet();
                // No set duration: the fade ends at 500 ms while the horizontal growth runs
                // linearly to 1000 ms.
                animatorSetCenterToX.play(alpha).with(centerToX);
                animator = animatorSetCenterToX;


            }
            break;

            case 13://宽度伸缩
            {
                ObjectAnimator lrTos = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f);
                lrTos.setDuration(500);
                lrTos.setInterpolator(decelerateInterpolator);

                ObjectAnimator sTolr = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f);
                sTolr.setDuration(500);
                sTolr.setStartDelay(20);
                sTolr.setInterpolator(accelerateInterpolator);

                ObjectAnimator alphalr = ObjectAnimator.ofFloat(view, "alpha", 0.5f, 1f);
                alphalr.setDuration(700);

                AnimatorSet lrAnimator = new AnimatorSet();
                // before() attaches sTolr to the end of the play() animator, alphalr, not lrTos.
                // The width collapses to 0 by 500 ms and stays at 0 until the 700 ms alpha ends.
                // After the 20 ms delay it reopens from 720 to 1220 ms.
                lrAnimator.play(alphalr).with(lrTos).before(sTolr);

                animator = lrAnimator;
            }

            break;
            case 14:

            {

                // Grows from zero to full size on both axes at constant speed over 1000 ms.
                ObjectAnimator smallToLargeXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0, 1);
                smallToLargeXAnimator.setDuration(1000);
                smallToLargeXAnimator.setInterpolator(linearInterpolator);

                ObjectAnimator smallToLargeYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0, 1);
                smallToLargeYAnimator.setDuration(1000);
                smallToLargeYAnimator.setInterpolator(linearInterpolator);


                AnimatorSet smallToLargeAs = new AnimatorSet();
                smallToLargeAs.play(smallToLargeXAnimator).with(smallToLargeYAnimator);
                animator = smallToLargeAs;
            }
            break;
            case 15: //原地轴翻转
            {
                ObjectAnimator animatorlRY = ObjectAnimator.ofFloat(view, "rotationY", 0, 180);
                animatorlRY.setDuration(500);

                ObjectAnimator animatorlRYB = ObjectAnimator.ofFloat(view, "rotationY", 180, 0);
                animatorlRYB.setDuration(500);

                AnimatorSet animatorSet15 = new AnimatorSet();
                // Turns to 180 degrees in 500 ms, then back to 0 in another 500 ms, so the view
                // ends facing forward after 1000 ms.
                animatorSet15.play(animatorlRY).before(animatorlRYB);
                animator = animatorSet15;
            }
            break;
            case 16:
            {
                ObjectAnimator animator16Sx = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.5f);
                animator16Sx.setDuration(1000);

                ObjectAnimator animator16Sy = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.5f);
                animator16Sy.setDuration(1000);


                ObjectAnimator animator16Sx2 = ObjectAnimator.ofFloat(view, "scaleX", 1.5f, 1);
                animator16Sx2.setDuration(1000);

                ObjectAnimator animator16Sy2 = ObjectAnimator.ofFloat(view, "scaleY", 1.5f, 1);
                animator16Sy2.setDuration(1000);


                AnimatorSet animatorSet16 = new AnimatorSet();
                // Both before() calls hang off animator16Sx, so the two shrink animators start
                // together at 1000 ms; the view swells to 1.5 times its size and returns to 1 by
                // 2000 ms.
                animatorSet16.play(animator16Sx).with(animator16Sy).before(animator16Sx2).before(animator16Sy2);
                animatorSet16.setInterpolator(linearInterpolator);
                animator = animatorSet16;
            }
            break;
            case 17: //左上移入—旋转放置

            {
                ObjectAnimator leftTopInTx = ObjectAnimator.ofFloat(view, "translationX", -viewWidth, 0);
                leftTopInTx.setDuration(1000);

                ObjectAnimator leftTopInTy = ObjectAnimator.ofFloat(view, "translationY", -viewHeight, 0);
                leftTopInTy.setDuration(1000);

                ObjectAnimator leftTopInScaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 1);
                leftTopInScaleX.setDuration(1000);
                ObjectAnimator leftTopInScaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 1);
                leftTopInScaleY.setDuration(1000);

                ObjectAnimator leftTopInR = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
                leftTopInR.setDuration(1000);


                AnimatorSet leftTopRotaionInAs = new AnimatorSet();
                // Matches the 1000 ms already on each child; the view slides from the top-left
                // corner while growing from 0.1 scale and making one full turn.
                leftTopRotaionInAs.setDuration(1000);
                leftTopRotaionInAs.play(leftTopInTx).with(leftTopInTy).with(leftTopInScaleX).with(leftTopInScaleY).with(leftTopInR);
                animator = leftTopRotaionInAs;
            }
            break;

            case 18: //从上坠落——翻转
            {
                // The start offset is one view width above, not one height; the overshoot
                // interpolator carries the view slightly past its place before settling.
                ObjectAnimator topInT = ObjectAnimator.ofFloat(view, "translationY", -viewWidth, 0);
                topInT.setInterpolator(overshootInterpolator);
                topInT.setDuration(500);
                ObjectAnimator topInScaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 1);
                topInScaleX.setDuration(1000);


                ObjectAnimator topInScaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 1);
                topInScaleY.setDuration(1000);

                ObjectAnimator rotationX = ObjectAnimator.ofFloat(view, "rotationX", -180, 0);
                rotationX.setDuration(500);
                rotationX.setStartDelay(100);

                AnimatorSet topInAndRotaionX = new AnimatorSet();
                // rotationX waits for topInT, the play() animator, to finish at 500 ms, then its
                // 100 ms delay. The flip therefore runs from 600 to 1100 ms, overlapping the last
                // part of the 1000 ms scaling.
                topInAndRotaionX.play(topInT).with(topInScaleX).with(topInScaleY).before(rotationX);
                animator = topInAndRotaionX;


            }
            break;
            case 19: //扭曲旅馆式
            {
                ObjectAnimator scaleX19 = ObjectAnimator.ofFloat(view, "scaleX", 0, 1);
                scaleX19.setDuration(1000);

                ObjectAnimator scaleY19 = ObjectAnimator.ofFloat(view, "scaleY", 0, 1);
                scaleY19.setDuration(1000);

                ObjectAnimator rotationY = ObjectAnimator.ofFloat(view, "rotationY", 180, 0);
                rotationY.setDuration(1000);

                AnimatorSet animatorSet19 = new AnimatorSet();
                // Grows from zero while turning from 180 to 0 degrees about the vertical axis, all
                // over 1000 ms.
                animatorSet19.play(scaleX19).with(scaleY19).with(rotationY);
                animator = animatorSet19;


            }
            break;

            case 20: //纵向压缩伸缩
            {
                ObjectAnimator scaleX20 = ObjectAnimator.ofFloat(view, "scaleY", 1, 0);
                scaleX20.setDuration(500);
                ObjectAnimator scaleX20b = ObjectAnimator.ofFloat(view, "scaleY", 0, 1);
                scaleX20b.setInterpolator(accelerateInterpolator);
                scaleX20b.setDuration(500);
                AnimatorSet animatorSet20 = new AnimatorSet();
                // Both animators change scaleY: the view squashes to a flat line in 500 ms, then
                // reopens with acceleration in another 500 ms.
                animatorSet20.play(scaleX20).before(scaleX20b);
                animator = animatorSet20;
            }
            break;

            case 21:
            {
                // Slides in from one view width to the right, decelerating over 1000 ms.
                ObjectAnimator rightInAnimator = ObjectAnimator.ofFloat(view, "translationX", viewWidth, 0);
                rightInAnimator.setDuration(1000);

                rightInAnimator.setInterpolator(decelerateInterpolator);

                animator = rightInAnimator;
            }


            break;
            case 22:
            {
                // Mirror of case 21, entering from one view width to the left.
                ObjectAnimator leftInAnimator = ObjectAnimator.ofFloat(view, "translationX", -viewWidth, 0);
                leftInAnimator.setDuration(1000);

                leftInAnimator.setInterpolator(decelerateInterpolator);

                animator = leftInAnimator;
            }

            break;
            case 23:

            {


                ObjectAnimator animator23Sx = ObjectAnimator.ofFloat(view, "scaleX", 0, 1);

                animator23Sx.setDuration(2500);

                ObjectAnimator animator23Sy = ObjectAnimator.ofFloat(view, "scaleY", 0, 1);
                animator23Sy.setDuration(2500);

                AnimatorSet animatorSet23 = new AnimatorSet();
                // At 2500 ms this is the slowest entry: a decelerating growth from zero on both
                // axes.
                animatorSet23.setInterpolator(decelerateInterpolator);
                animatorSet23.play(animator23Sx).with(animator23Sy);
                animator = animatorSet23;


            }
            break;

            // Any other index leaves animator null, which is what the caller gets back.
            default:
                break;

        }
        return animator;
    }


}
