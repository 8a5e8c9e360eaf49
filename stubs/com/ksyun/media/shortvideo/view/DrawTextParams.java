// Stand-in for the Kingsoft short-video SDK (com.ksyun.media), which no registry serves: a text sticker: text, paint, optional background and where in it the text goes.
package com.ksyun.media.shortvideo.view;

import android.graphics.Bitmap;
import android.text.TextPaint;

public class DrawTextParams {
    public CharSequence text;
    public TextPaint textPaint;
    /** 背景图，null 为纯文字 */
    public Bitmap bitmap;
    public boolean autoNewLine;
    /** 文字区距背景四边的距离，占背景宽或高的比例 */
    public float text_left_padding;
    public float text_right_padding;
    public float text_top_padding;
    public float text_bottom_padding;
}
