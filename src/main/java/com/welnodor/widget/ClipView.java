package com.welnodor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 裁剪框：盖在图片上，框外（标题栏与底部缩略图条之间）半透明遮罩，框线白色。
 * 框为正方形，边长640像素，放不下时取可用宽高中较小者，在可用区域内居中。
 * 边距都从本控件左上角算起；第一次画完后回调 OnDrawListenerComplete，调用方据此把图片移到框中。
 */
public class ClipView extends View {
	/** 裁剪框的期望边长（像素），与 ClipPictureActivity 里的640一致 */
	private static final int CLIP_SIZE = 640;

	private final Paint maskPaint = new Paint();
	private final Paint borderPaint = new Paint();
	private int customTopBarHeight;
	private int customBottomHeight;
	private int clipLeftMargin, clipTopMargin, clipWidth, clipHeight;
	private OnDrawListenerComplete listenerComplete;

	public interface OnDrawListenerComplete {
		void onDrawCompelete();
	}

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setColor(0xaa000000);
		borderPaint.setColor(0xffffffff);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int top = customTopBarHeight;
		int bottom = getHeight() - customBottomHeight;
		int size = Math.max(0, Math.min(CLIP_SIZE, Math.min(width, bottom - top)));
		clipWidth = size;
		clipHeight = size;
		clipLeftMargin = (width - size) / 2;
		clipTopMargin = top + (bottom - top - size) / 2;

		canvas.drawRect(0, top, width, clipTopMargin, maskPaint);
		canvas.drawRect(0, clipTopMargin + size, width, bottom, maskPaint);
		canvas.drawRect(0, clipTopMargin, clipLeftMargin, clipTopMargin + size, maskPaint);
		canvas.drawRect(clipLeftMargin + size, clipTopMargin, width, clipTopMargin + size, maskPaint);
		canvas.drawRect(clipLeftMargin, clipTopMargin, clipLeftMargin + size, clipTopMargin + size, borderPaint);

		if (listenerComplete != null) {
			listenerComplete.onDrawCompelete();
		}
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipLeftMargin() {
		return clipLeftMargin;
	}

	public int getClipTopMargin() {
		return clipTopMargin;
	}

	public void addOnDrawCompleteListener(OnDrawListenerComplete listener) {
		this.listenerComplete = listener;
	}

	public void removeOnDrawCompleteListener() {
		this.listenerComplete = null;
	}

	/** 顶部标题栏高度，不画遮罩 */
	public void setCustomTopBarHeight(int height) {
		this.customTopBarHeight = height;
	}

	public float getCustomTopBarHeight() {
		return customTopBarHeight;
	}

	/** 底部缩略图条高度，不画遮罩 */
	public void setCustomBottomHeight(int height) {
		this.customBottomHeight = height;
	}
}
