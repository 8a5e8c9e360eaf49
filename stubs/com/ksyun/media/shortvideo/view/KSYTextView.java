// Stand-in for the Kingsoft short-video SDK (com.ksyun.media), which no registry serves: shows one text sticker over the video preview; tapping it hands its text back for editing.
package com.ksyun.media.shortvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

public class KSYTextView extends StickerPanel {
    public interface OnTextRectSelected {
        void textRectSelected(String text);
    }

    private static final float MIN_TEXT_PART = 0.05f;

    private final TextPaint drawPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF textRect = new RectF();
    private DrawTextParams params;
    private EditText editText;
    private OnTextRectSelected textRectSelected;
    private int currentTextColor = Color.WHITE;

    public KSYTextView(Context context) {
        this(context, null);
    }

    public KSYTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 编辑贴纸文字用的输入框 */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setTextRectSelected(OnTextRectSelected listener) {
        textRectSelected = listener;
    }

    /** 没有文字贴纸时返回 false */
    public boolean setCurrentText(String text) {
        if (params == null) {
            return false;
        }
        params.text = text;
        invalidate();
        return true;
    }

    public int getCurrentTextColor() {
        return currentTextColor;
    }

    public void setCurrentTextColor(int color) {
        currentTextColor = color;
        if (params != null && params.textPaint != null) {
            params.textPaint.setColor(color);
            invalidate();
        }
    }

    public void addTextSticker(DrawTextParams textParams, StickerHelpBoxInfo helpBoxInfo) {
        params = textParams;
        showSticker(helpBoxInfo);
    }

    public void removeStickers() {
        clearSticker();
        invalidate();
    }

    private String text() {
        return params.text == null ? "" : params.text.toString();
    }

    private void preparePaint() {
        if (params.textPaint != null) {
            drawPaint.set(params.textPaint);
        } else {
            drawPaint.setColor(currentTextColor);
        }
    }

    @Override
    boolean measureSticker(PointF size) {
        if (params == null) {
            return false;
        }
        if (params.bitmap != null) {
            fitBitmap(params.bitmap, size);
            return true;
        }
        preparePaint();
        Paint.FontMetrics fm = drawPaint.getFontMetrics();
        float widthPart = Math.max(MIN_TEXT_PART, 1 - params.text_left_padding - params.text_right_padding);
        float heightPart = Math.max(MIN_TEXT_PART, 1 - params.text_top_padding - params.text_bottom_padding);
        size.set(drawPaint.measureText(text()) / widthPart, (fm.descent - fm.ascent) / heightPart);
        return true;
    }

    @Override
    void drawSticker(Canvas canvas, RectF rect) {
        if (params.bitmap != null) {
            canvas.drawBitmap(params.bitmap, null, rect, null);
        }
        textRect.set(rect.left + rect.width() * params.text_left_padding,
                rect.top + rect.height() * params.text_top_padding,
                rect.right - rect.width() * params.text_right_padding,
                rect.bottom - rect.height() * params.text_bottom_padding);
        String text = text();
        preparePaint();
        // 文字随贴纸缩放，但不超出文字区
        drawPaint.setTextSize(drawPaint.getTextSize() * stickerScale());
        float width = drawPaint.measureText(text);
        if (width > textRect.width() && width > 0) {
            drawPaint.setTextSize(drawPaint.getTextSize() * textRect.width() / width);
        }
        Paint.FontMetrics fm = drawPaint.getFontMetrics();
        if (fm.descent - fm.ascent > textRect.height() && textRect.height() > 0) {
            drawPaint.setTextSize(drawPaint.getTextSize() * textRect.height() / (fm.descent - fm.ascent));
            fm = drawPaint.getFontMetrics();
        }
        float x = drawPaint.getTextAlign() == Paint.Align.CENTER ? textRect.centerX()
                : drawPaint.getTextAlign() == Paint.Align.RIGHT ? textRect.right : textRect.left;
        canvas.drawText(text, x, textRect.centerY() - (fm.ascent + fm.descent) / 2, drawPaint);
    }

    @Override
    void clearSticker() {
        params = null;
    }

    @Override
    void onStickerClick() {
        if (textRectSelected != null && params != null) {
            textRectSelected.textRectSelected(text());
        }
    }
}
