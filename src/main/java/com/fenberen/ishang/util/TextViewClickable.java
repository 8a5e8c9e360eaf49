package com.fenberen.ishang.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文字中可点击的一段：点击交给OnClickListener，不加下划线、不改颜色（颜色由另设的span决定）
 */
public class TextViewClickable extends ClickableSpan {
    private final View.OnClickListener listener;

    public TextViewClickable(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
