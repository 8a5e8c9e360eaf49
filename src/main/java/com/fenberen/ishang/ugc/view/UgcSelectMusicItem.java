/*
 * A selectable music row showing a name and a round singer picture loaded from a URI. A click
 * toggles the selection flag and restyles the picture. Selected shows a highlight-colored circular
 * border and the check icon; unselected shows a white border and no check.
 */
package com.fenberen.ishang.ugc.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.DeviceUtils;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenberen.ishang.R;

public class UgcSelectMusicItem extends LinearLayout implements View.OnClickListener {

    private TextView musicName;
    private SimpleDraweeView singgerPic;
    private ImageView btnSelect;
    private boolean isSelected;
    /**
     * One dp in pixels, used as the picture border width in both states.
     */
    private int borderWidth;

    public UgcSelectMusicItem(Context context) {
        super(context);
        inflate(context, R.layout.item_ugc_select_music, this);
        init();
    }

    public UgcSelectMusicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_ugc_select_music, this);
        init();
    }

    public UgcSelectMusicItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.item_ugc_select_music, this);
        init();
    }

    private void init() {
        musicName = (TextView) findViewById(R.id.music_name);
        singgerPic = (SimpleDraweeView) findViewById(R.id.singer_pic);
        btnSelect = (ImageView) findViewById(R.id.btn_checked);
        borderWidth = DeviceUtils.dip2px(getContext(), 1);
    }

    /**
     * Overrides View.setSelected without calling super or update, so only the flag changes; the
     * view's own selected state and its look stay as they were.
     */
    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setUri(Uri uri) {
        singgerPic.setImageURI(uri);
    }

    private void update() {
        if (isSelected) {
            RoundingParams roundingParams = RoundingParams.asCircle();
            roundingParams.setBorder(Color.parseColor("#ffac00"), borderWidth);
            singgerPic.getHierarchy().setRoundingParams(roundingParams);
            btnSelect.setVisibility(View.VISIBLE);

        } else {
            btnSelect.setVisibility(View.GONE);
            RoundingParams roundingParams = RoundingParams.asCircle();
            roundingParams.setBorder(Color.parseColor("#ffffff"), borderWidth);
            singgerPic.getHierarchy().setRoundingParams(roundingParams);

        }
        // Relayout after swapping the rounding params and the check icon's visibility.
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        isSelected = !isSelected;
        update();
    }
}
