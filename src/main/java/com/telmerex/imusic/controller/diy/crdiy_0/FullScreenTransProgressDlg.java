/*
 * A dialog that covers the screen with a 40% black layer (alpha 102 of 255) and centres a spinner,
 * a 220dp horizontal bar and a white title below them. Only one of the two bars is visible at a
 * time, chosen by setProgressStyle, and it starts as a spinner. The max, progress and
 * indeterminate setters act on the horizontal bar only, so they show nothing while the spinner
 * style is set.
 */
package com.telmerex.imusic.controller.diy.crdiy_0;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 全屏半透明的进度框，用法同ProgressDialog：STYLE_SPINNER为转圈，STYLE_HORIZONTAL为进度条。
 * setProgress可在后台线程调用。
 */
public class FullScreenTransProgressDlg extends Dialog {
    private final ProgressBar mSpinner;
    private final ProgressBar mHorizontal;
    private final TextView mTitleView;

    public FullScreenTransProgressDlg(Context context) {
        // The translucent full-screen theme lets the half-transparent layout background show what
        // lies behind the dialog.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.argb(102, 0, 0, 0));
        mSpinner = new ProgressBar(context);
        mHorizontal = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mHorizontal.setMax(100);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setPadding(0, (int) (10 * density), 0, 0);
        layout.addView(mSpinner);
        layout.addView(mHorizontal, new LinearLayout.LayoutParams((int) (220 * density), LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(mTitleView);
        setContentView(layout);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    public void setProgressStyle(int style) {
        // Any value other than STYLE_HORIZONTAL, unknown ones included, selects the spinner.
        boolean horizontal = style == ProgressDialog.STYLE_HORIZONTAL;
        mSpinner.setVisibility(horizontal ? View.GONE : View.VISIBLE);
        mHorizontal.setVisibility(horizontal ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setIndeterminate(boolean indeterminate) {
        mHorizontal.setIndeterminate(indeterminate);
    }

    public void setMax(int max) {
        mHorizontal.setMax(max);
    }

    public int getMax() {
        return mHorizontal.getMax();
    }

    public void setProgress(int progress) {
        mHorizontal.setProgress(progress);
    }
}
