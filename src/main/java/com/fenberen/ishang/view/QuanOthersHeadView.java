/*
 * Shows a horizontal row of small circular avatars, one per image URL, limited to maxIconSize
 * entries. setHeadImgs rebuilds the row from scratch on each call. addHeadIcon builds one 30 dp
 * round avatar with a 5 dp gap on its left.
 */
package com.fenberen.ishang.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenberen.ishang.util.AppUtils;

import java.util.List;

/**
 * 泉里 点赞列表view
 */
 
public class QuanOthersHeadView extends LinearLayout {

    /**
     * Read only by setHeadImgs, so changing it affects only the next call to that method.
     */
    private int maxIconSize = 5;

    public QuanOthersHeadView(Context context) {
        super(context);
        initView();
    }

    public QuanOthersHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView(){
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
    }

    public void setHeadImgs(List<String> headImgs) {
        // Clearing first keeps repeated calls from appending onto the old row.
        removeAllViews();
        int maxHeadSize = headImgs.size();
        // The list is cut to the cap; for example, 8 URLs show the first 5.
        if (maxHeadSize > maxIconSize) {
            maxHeadSize = maxIconSize;
        }
        for (int i = 0; i < maxHeadSize; i++) {
            addHeadIcon(headImgs.get(i));
        }
    }

    public void addHeadIcon(String imgUrl){
        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getContext());
        LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        simpleDraweeView.setLayoutParams(layoutParams);
        simpleDraweeView.setImageURI(Uri.parse(imgUrl));
        simpleDraweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The size and margin are set on the params after addView, which mutates them in place;
        // they take effect at the next layout pass.
        addView(simpleDraweeView);
        simpleDraweeView.getLayoutParams().height = AppUtils.dip2px(30);
        simpleDraweeView.getLayoutParams().width = AppUtils.dip2px(30);
        ((LinearLayout.LayoutParams)simpleDraweeView.getLayoutParams()).leftMargin = AppUtils.dip2px(5);
        RoundingParams roundingParams = RoundingParams.asCircle();
        simpleDraweeView.getHierarchy().setRoundingParams(roundingParams);
    }

    public int getMaxIconSize() {
        return maxIconSize;
    }

    public void setMaxIconSize(int maxIconSize) {
        this.maxIconSize = maxIconSize;
    }
}
