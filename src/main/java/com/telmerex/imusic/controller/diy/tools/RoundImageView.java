/*
 * Uses the same drawing approach as CircleImageView and reuses its toBitmap. The bitmap is scaled
 * to cover the padded area, centred, and painted through a shader into a rounded rectangle.
 */
package com.telmerex.imusic.controller.diy.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：图片铺满居中，四角切成半径 5dp 的圆角
 */
public class RoundImageView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final float mRadius;

    public RoundImageView(Context context) {
        // Delegates so the radius is computed in a single constructor.
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 5 dp to pixels: on a density-3 screen the corner radius is 15 px.
        mRadius = 5 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = CircleImageView.toBitmap(getDrawable());
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // The larger ratio covers the rect. Example: a 100×300 bitmap in a 200×200 area gets scale
        // 2, becomes 200×600, and is shifted up 200 to centre it.
        float scale = Math.max(mRect.width() / bitmap.getWidth(), mRect.height() / bitmap.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(mRect.left + (mRect.width() - bitmap.getWidth() * scale) / 2f,
                mRect.top + (mRect.height() - bitmap.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }
}
