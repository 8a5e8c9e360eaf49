// Stand-in for the Kingsoft short-video SDK (com.ksyun.media), which no registry serves: shows one picture sticker over the video preview.
package com.ksyun.media.shortvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

public class KSYStickerView extends StickerPanel {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap sticker;

    public KSYStickerView(Context context) {
        this(context, null);
    }

    public KSYStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** bitmap 为 null 时不显示 */
    public void addSticker(Bitmap bitmap, StickerHelpBoxInfo helpBoxInfo) {
        sticker = bitmap;
        showSticker(helpBoxInfo);
    }

    public void removeStickers() {
        clearSticker();
        invalidate();
    }

    @Override
    boolean measureSticker(PointF size) {
        if (sticker == null) {
            return false;
        }
        fitBitmap(sticker, size);
        return true;
    }

    @Override
    void drawSticker(Canvas canvas, RectF rect) {
        canvas.drawBitmap(sticker, null, rect, paint);
    }

    @Override
    void clearSticker() {
        sticker = null;
    }
}
