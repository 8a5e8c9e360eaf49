/*
 * Shows a horizontal row of up to four work thumbnails, each a fixed-size rounded image with a
 * centered play icon for works whose fileType is 1. Item height defaults to 119 dp and may be
 * replaced by the layout_height given in XML, while width stays 84 dp. setUgcList rebuilds the row
 * on each call and hides the whole view when the list is empty. Tapping a thumbnail opens that
 * work's page.
 */
package com.fenberen.ishang.ugc.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.Ugc;
import com.fenberen.ishang.R;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.FrescoUtil;
import com.fenberen.ishang.util.Log;

import java.util.List;

/**
 * 最多4个作品图片所组合而成的View
 */
public class UgcPreview extends LinearLayout {

    /**
     * Pixel sizes; init fills them from dp values and parseSize may replace the height.
     */
    private int ugcItemHeight;
    private int ugcItemWidth;
    private int leftMargin;
    //图片上面播放按钮的大小
    private int playBtnSize;

    public UgcPreview(Context context) {
        super(context);
        init();
    }

    public UgcPreview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // init must run before parseSize so a height from XML overrides the default instead of
        // being overwritten; the context-only constructor keeps the defaults.
        init();
        parseSize(attrs);
    }

    public UgcPreview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        parseSize(attrs);
    }

    void init() {
        ugcItemHeight = AppUtils.dip2px(119);
        ugcItemWidth = AppUtils.dip2px(84);
        leftMargin = AppUtils.dip2px(2);
        playBtnSize = AppUtils.dip2px(26);
    }


    /**
     * Scans the raw XML attributes for layout_height. A value such as "100.0dip" loses its suffix,
     * parses to 100 and becomes the item height in pixels. Text that Float.parseFloat cannot read
     * throws NumberFormatException.
     */
    private void parseSize(AttributeSet attrs) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            switch (name) {
                case "layout_height":
                    String value = attrs.getAttributeValue(i);
                    float heightDp = Float.parseFloat(value.replace("dip",""));
                    // match_parent (-1) and wrap_content (-2) keep the default height.
                    if (heightDp >= 0) {
                        ugcItemHeight = AppUtils.dip2px(heightDp);
                    }
                    break;
            }
        }
    }

    public void setUgcList(List<Ugc> ugcs) {
        // Old thumbnails are removed first, so repeated calls never stack rows.
        removeAllViews();
        if (ugcs == null || ugcs.size() <= 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // Caps the count at four: six works show the first four, two works show two.
        int maxRow = 4;
        if (ugcs.size() < maxRow) {
            maxRow = ugcs.size();
        }
        for (int i = 0; i < maxRow; i++) {
            addUgc(ugcs.get(i));
        }

    }

    private void addUgc(final Ugc ugc) {
        // The cover picture wins, then the first entry of imgs; with neither, the tile keeps only
        // its random-color placeholder.
        String preImgUrl = null;
        if (!AppUtils.isEmpty(ugc.pic)) {
            preImgUrl = ugc.pic;
        } else if (ugc.imgs.size() > 0) {
            preImgUrl = ugc.imgs.get(0);
        } else {
            Log.debug("ugc.imgs.size is 0 resName:" + ugc.resName + " user:" + ugc.userName);
        }

        FrameLayout frameLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ugcItemWidth, ugcItemHeight);
        frameLayout.setLayoutParams(layoutParams);

        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getContext());
        FrameLayout.LayoutParams draweeViewLayoutParams = new FrameLayout.LayoutParams(ugcItemWidth, ugcItemHeight);
        simpleDraweeView.setLayoutParams(draweeViewLayoutParams);
        simpleDraweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frameLayout.addView(simpleDraweeView);

        simpleDraweeView.getLayoutParams().height = ugcItemHeight;
        simpleDraweeView.getLayoutParams().width = ugcItemWidth;
        // The corner radius is in pixels, so unlike the dp-based sizes it does not scale with
        // screen density.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(10.0F);
        GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
        hierarchy.setRoundingParams(roundingParams);
        hierarchy.setPlaceholderImage(new ColorDrawable(AppUtils.getRandomColor()));
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

        if (!AppUtils.isEmpty(preImgUrl)) {
            // Requests the image at tile size so the decoded bitmap matches the view.
            FrescoUtil.loadResizeImg(simpleDraweeView, preImgUrl, ugcItemWidth, ugcItemHeight);
        }


        FrameLayout.LayoutParams playBtnLayoutParams = new FrameLayout.LayoutParams(playBtnSize, playBtnSize);
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(playBtnLayoutParams);
        // Gravity is set after setLayoutParams, but on the same params object, so the centering
        // still applies at layout.
        playBtnLayoutParams.gravity = Gravity.CENTER;
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.btn_zuopinplay);
        frameLayout.addView(imageView);
        if (ugc.fileType == 1) {
            imageView.setVisibility(VISIBLE);
        } else {
            //非1的时候不展示
            imageView.setVisibility(GONE);
        }

        ((LayoutParams) frameLayout.getLayoutParams()).leftMargin = leftMargin;
        frameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityFuncManager.runToUgcPage(getContext(), ugc, "作品预览");
            }
        });
        // Each tile, the first one included, carries the 2 dp left margin set above.
        addView(frameLayout);

    }
}
