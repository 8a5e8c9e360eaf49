/*
 * Builds a color-picker dialog in code with four parts: a hue strip, a shade strip that runs from
 * white through the chosen hue to black, a preview swatch and an OK button. Touching either strip
 * blends the two gradient stops on each side of the finger. A hue touch also becomes the middle
 * stop of the shade strip and redraws it. Every touch stores the blended color and repaints the
 * preview. The caller reads the result through getColor() from its own listener on the OK button.
 */
package com.fenberen.ishang.ugc.sticker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenberen.ishang.R;

/**
 * 文字颜色选择框：上条选色相，下条在白—该色—黑之间选深浅，中间是所选颜色的预览。
 * 确定按钮的 id 是 R.id.okColorButton，由调用方 findViewById 后挂点击；getColor() 取结果。
 */
public class ColorPicker extends Dialog {
    /**
     * Seven stops with red at both ends, so the gradient wraps round the color wheel. Touch lookup
     * treats the strip as six equal segments between these stops.
     */
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    /**
     * Middle stop of the shade strip. It starts as the fully saturated, full-brightness form of
     * the initial color.
     */
    private int mHueColor;
    /**
     * Returned by getColor(). It starts as initColor unchanged, so confirming without touching
     * keeps the old color.
     */
    private int mColor;
    private final View mPreview;
    private final StripView mShadeStrip;

    public ColorPicker(Context context, int initColor) {
        super(context);
        mColor = initColor;
        mHueColor = hueOf(initColor);
        // Sizes below are dp values scaled by this density. For example, 16 dp at density 3 is 48
        // px.
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding((int) (16 * dp), (int) (16 * dp), (int) (16 * dp), (int) (16 * dp));
        root.setBackgroundColor(Color.WHITE);

        StripView hueStrip = new StripView(context, true);
        mShadeStrip = new StripView(context, false);
        mPreview = new View(context);
        mPreview.setBackgroundColor(mColor);
        Button ok = new Button(context);
        // The id lets the caller find this button after construction and attach its own click
        // handling, since this class adds no listener to it.
        ok.setId(R.id.okColorButton);
        ok.setText("确定");

        root.addView(hueStrip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (36 * dp)));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (36 * dp));
        lp.topMargin = (int) (12 * dp);
        root.addView(mShadeStrip, lp);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (36 * dp));
        lp.topMargin = (int) (12 * dp);
        root.addView(mPreview, lp);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (12 * dp);
        root.addView(ok, lp);
        setContentView(root);
    }

    public int getColor() {
        return mColor;
    }

    /** 饱和、最亮的同色相颜色；灰色取红 */
    private static int hueOf(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Hue is kept while saturation and value are forced to 1. For example, a dark navy becomes
        // full-strength blue.
        return Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
    }

    /** 在 a、b 之间按 t 插值 */
    private static int mix(int a, int b, float t) {
        // Each channel moves linearly from a to b and is truncated. Alpha is dropped, so the
        // result is opaque. Example: mix(white, red, 0.5) gives (255, 127, 127).
        return Color.rgb((int) (Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                (int) (Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                (int) (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    private void select(int color) {
        // Both strips select through here, so the stored color and the preview stay in step.
        mColor = color;
        mPreview.setBackgroundColor(color);
    }

    /** 色相条（hue=true）或深浅条，手指所在位置的颜色即所选 */
    private class StripView extends View {
        private final boolean mHue;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        StripView(Context context, boolean hue) {
            super(context);
            mHue = hue;
        }

        private int[] colors() {
            // The shade stops are rebuilt from mHueColor on each call, so a redraw after a hue
            // change picks up the new middle stop.
            return mHue ? HUES : new int[]{Color.WHITE, mHueColor, Color.BLACK};
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A new gradient is built on each draw because the width and the shade strip's middle
            // stop may have changed since the last one.
            mPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, colors(), null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Finger x is normalized to 0..1 and clamped, so a drag past either edge picks the end
            // color. max(1, width) avoids dividing by zero before layout.
            float t = Math.max(0, Math.min(1, event.getX() / Math.max(1, getWidth())));
            int[] colors = colors();
            // pos selects the segment and the fraction within it. i is capped at length-2 so that
            // t = 1 uses the last segment at fraction 1. Example on the hue strip: t = 0.25 gives
            // pos 1.5 and i 1, which is halfway between yellow and green.
            float pos = t * (colors.length - 1);
            int i = Math.min((int) pos, colors.length - 2);
            int color = mix(colors[i], colors[i + 1], pos - i);
            if (mHue) {
                // A hue touch selects the pure hue itself, which replaces any earlier shade
                // choice.
                mHueColor = color;
                mShadeStrip.invalidate();
            }
            select(color);
            // Consuming DOWN keeps MOVE events coming, so dragging updates the color continuously.
            return true;
        }
    }
}
