/*
 * Square picture tile on the creation screen: inflates a layout holding one ImageView and binds a
 * picture URL to it through xUtils.
 */
package com.fenberen.ishang.ugc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenberen.ishang.R;
import com.fenberen.ishang.util.AppUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 创作界面图片展示ImageView
 */
public class UgcSelectedPicItem extends FrameLayout {

    private ImageView pic;

    public UgcSelectedPicItem(Context context) {
        super(context);
        inflate(context, R.layout.item_ugc_select_pic, this);
        init();
    }

    private void init() {
        pic = (ImageView) findViewById(R.id.pic);
    }

    public void setUrl(String url) {
        // Decodes at 65 dp square in RGB_565, half the bytes per pixel of ARGB_8888, and skips the
        // memory cache for each bind.
        ImageOptions imageOptions = new ImageOptions.Builder().setConfig(Bitmap.Config.RGB_565)
                .setSize(AppUtils.dip2px(65), AppUtils.dip2px(65))
                .setUseMemCache(false).build();

        x.image().bind(pic, url, imageOptions);
    }
}
