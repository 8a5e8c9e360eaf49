/*
 * Shows a UGC post's images in a ViewFlipper that advances on its own timer. Each step plays a
 * randomly chosen animator while a background view fades out, then copies the new current image
 * into that view and fades it back in. The constructor inflates the layout, builds the fades,
 * seeds the list of recently used animators and posts the first tick; every tick schedules the
 * next one. The cycle therefore runs until pause or stop removes the pending message. setData
 * replaces the flipper's children with one ImageView per image path.
 */
package com.fenberen.ishang.ugc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.Ugc;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.ugc.itemdata.UgcShowViewItemData;
import com.fenberen.ishang.ugc.utils.AnimatorUtils;
import com.fenberen.ishang.ugc.utils.BitmapUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UgcShowView extends ItemBase {
    private ViewFlipper flipper;
    private SimpleDraweeView ugcBg;
    private UgcShowViewItemData data;
    private RelativeLayout ugcLayout;
    private List<Integer> animatorList;
    private Animation mainBgOutAnim;
    private Animation mainBgInAnim;


    /**
     * Every message that arrives advances the flipper. Only what 0 is ever posted or removed here,
     * so removeMessages(0) cancels the whole cycle.
     */
    private final Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showFlipperWithAnim();
        }
    };
    private AnimatorListenerAdapter animatorEndListener;

    public UgcShowView(Context context) {
        super(context, null);
        View.inflate(context, R.layout.item_ugc_show_layout, this);
        flipper = (ViewFlipper) findViewById(R.id.view_flipper);
        ugcBg=(SimpleDraweeView)findViewById(R.id.ugc_bg);
        ugcLayout=(RelativeLayout)findViewById(R.id.ugc_layout);
        initAnimations();
        initStack();
        // The first tick comes after 3500 ms; every later tick is scheduled by showFlipperWithAnim
        // itself.
        mHander.sendEmptyMessageDelayed(0,3500);

    }

    /**
     * The out fade lasts 2000 ms and the in fade 300 ms. fillAfter keeps ugcBg at the end alpha,
     * so it stays invisible until changeMainBg starts the in fade.
     */
    private void initAnimations() {
        mainBgOutAnim=new AlphaAnimation(1.0f,0f);
        mainBgOutAnim.setDuration(2000);
        mainBgOutAnim.setInterpolator(AnimatorUtils.decelerateInterpolator);
        mainBgOutAnim.setFillAfter(true);

        mainBgInAnim=new AlphaAnimation(0.0f, 1.0f);
        mainBgInAnim.setDuration(300);
        mainBgInAnim.setFillAfter(true);

        // This one listener is added to every animator, so the background swap happens when each
        // transition ends.
        animatorEndListener=new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                changeMainBg();
            }
        };
    }

    @Override
    public void setData(Object obj) {
        // Null input, or data whose ugc is null, leaves the current images in place.
        if (obj != null) {
            data = (UgcShowViewItemData) obj;
            if (data.ugc != null) {
                Ugc ugc = data.ugc;
                System.out
                        .println("===>>>data.ugcInfo:" + ugc);
                initPics(ugc.imgs);
            }
        }
    }

    /**
     * Each path is loaded through BitmapUtils.getImage with 100 as its second argument and shown
     * center-cropped at full size. An empty list leaves the flipper with no children.
     */
    private void initPics(List<String> pics){
        flipper.removeAllViews();
        if (pics.size() > 0) {
            for (String picPath : pics) {
                ImageView imgView = new ImageView(getContext());
                imgView.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Bitmap bitmap=BitmapUtils.getImage(picPath,100);
                imgView.setImageBitmap(bitmap);
                flipper.addView(imgView);
            }
        }
    }

    /**
     * Draws random indices in 0..23 until five distinct ones are collected; the list serves as the
     * window of recently used animations.
     */
    private void initStack() {
        animatorList = new ArrayList<>();
        while (true) {
            int pop = new Random().nextInt(24);
            if (!animatorList.contains(pop)) {
                animatorList.add(pop);
            }
            if (animatorList.size() >= 5) {
                break;
            }
        }
    }

    private void showFlipperWithAnim() {

        // Order matters: the background fades out first, then the animator starts and showNext
        // moves to the next image. The swap waits for the animator's end.
        startMainBgOutAnim();

        // pick an animation not used among the last five
        int pop;
        do {
            pop = new Random().nextInt(24);
        } while (animatorList.contains(pop));

        // Dropping the oldest entry and appending the new one keeps five entries in
        // first-in-first-out order, e.g. [3,7,1,9,12] with 5 drawn becomes [7,1,9,12,5].
        animatorList.remove(0);
        animatorList.add(pop);

        Animator animator = AnimatorUtils.getAnimator(pop, flipper);

        animator.addListener(animatorEndListener);
        animator.start();
        flipper.showNext();
        // Removing the pending message before posting keeps at most one tick queued, so calling
        // show() restarts the 4000 ms wait instead of starting a second cycle.
        mHander.removeMessages(0);
        mHander.sendEmptyMessageDelayed(0, 1000 * 4);

    }

    public void show(){
        showFlipperWithAnim();
    }

    @Override
    public void pause() {
        mHander.removeMessages(0);
    }

    @Override
    public byte getType() {
        return 38;
    }

    /**
     * Unlike pause, this also clears the images, so setData has to run again before anything is
     * shown.
     */
    public void stop(){
        mHander.removeMessages(0);
        flipper.removeAllViews();
    }

    /**
     * Returns without fading in when there is no current view or it has no drawable. A
     * SimpleDraweeView frame is reloaded from the Uri in its tag; any other ImageView has its
     * drawable shared directly.
     */
    private void changeMainBg() {
        if (ugcBg==null||flipper == null || flipper.getCurrentView() == null || ((ImageView) flipper.getCurrentView()).getDrawable() == null) {
            return;
        }
        if (flipper.getCurrentView() instanceof SimpleDraweeView) {
            ugcBg.setImageURI((Uri)flipper.getCurrentView().getTag());
            ugcBg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        } else {
            ugcBg.setImageDrawable(((ImageView) flipper.getCurrentView()).getDrawable());
        }
        startMainBgInAnim();
    }

    private void startMainBgInAnim() {
        if(ugcBg==null||mainBgInAnim==null){
            return;
        }
        ugcBg.startAnimation(mainBgInAnim);
    }

    private void startMainBgOutAnim() {
        if(ugcBg==null||mainBgOutAnim==null){
            return;
        }
        ugcBg.startAnimation(mainBgOutAnim);
    }



}
