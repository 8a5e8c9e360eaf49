package com.welnodor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 标题文字：文字从上到下由当前文字颜色渐变到它的七成透明度。颜色仍由 setTextColor 决定（含按下等状态）。
 */
public class GradientTextView extends TextView {
	private int shaderColor;
	private int shaderHeight;

	public GradientTextView(Context context) {
		super(context);
	}

	public GradientTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GradientTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = getCurrentTextColor();
		// The shader is rebuilt only when the colour or the height changed since the last draw.
		if (getPaint().getShader() == null || color != shaderColor || getHeight() != shaderHeight) {
			shaderColor = color;
			shaderHeight = getHeight();
			int end = Color.argb(Color.alpha(color) * 7 / 10, Color.red(color), Color.green(color), Color.blue(color));
			getPaint().setShader(new LinearGradient(0, getPaddingTop(), 0, Math.max(1, getHeight() - getPaddingBottom()),
					color, end, Shader.TileMode.CLAMP));
		}
		super.onDraw(canvas);
	}
}
