/*
 * Covers the activity's window with a blurred snapshot while the dialog shows. onStart builds the
 * overlay once through addBlurView, and onDismiss and onDestroyView both remove it. blurScreen
 * draws the decor view into a small bitmap and blurs it with FastBlurHelper.
 */
package com.fenberen.ishang.blurdialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 显示Dialog时，把当前界面截图、缩小、模糊后盖在界面上作为背景；Dialog消失时移除。
 */
public class BlurDialogFragment extends DialogFragment {

	/** 截图缩小的倍数，越大越快也越模糊 **/
	private static final float DOWN_SCALE = 8f;
	/**
	 * Applied to the bitmap after it has been shrunk by DOWN_SCALE, so on screen the blur spans
	 * about 4 x 8 = 32 px.
	 */
	private static final int BLUR_RADIUS = 4;
	private static final long FADE_DURATION = 300;

	private ImageView blurView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment recreated by the system has lost the dialog it was built with, so it shows
		// nothing and is removed in onStart.
		if (savedInstanceState != null) {
			setShowsDialog(false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!getShowsDialog()) {
			dismissAllowingStateLoss();
			return;
		}
		// The guard keeps a second onStart, for example after returning from the background, from
		// stacking another overlay.
		if (blurView == null) {
			addBlurView();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		removeBlurView();
	}

	@Override
	public void onDestroyView() {
		removeBlurView();
		super.onDestroyView();
	}

	private void addBlurView() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		Bitmap blurred = blurScreen(decor);
		// Without a bitmap the dialog still shows, only without the blurred backdrop.
		if (blurred == null) {
			return;
		}
		blurView = new ImageView(activity);
		blurView.setScaleType(ImageView.ScaleType.FIT_XY);
		blurView.setImageBitmap(blurred);
		blurView.setAlpha(0f);
		decor.addView(blurView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		blurView.animate().alpha(1f).setDuration(FADE_DURATION).start();
	}

	private void removeBlurView() {
		if (blurView != null) {
			final ImageView view = blurView;
			// Cleared before removal, so whichever of onDismiss and onDestroyView runs second does
			// nothing.
			blurView = null;
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
	}

	/**
	 * Draws the window content into a bitmap DOWN_SCALE times smaller and blurs it; null when the
	 * window has no size yet or memory runs out.
	 */
	private static Bitmap blurScreen(View decor) {
		// Example: a 1080 x 1920 window gives a 135 x 240 bitmap, and the canvas scale of 1/8 fits
		// the full-size drawing into it.
		int width = (int) (decor.getWidth() / DOWN_SCALE);
		int height = (int) (decor.getHeight() / DOWN_SCALE);
		if (width <= 0 || height <= 0) {
			return null;
		}
		try {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.scale(1 / DOWN_SCALE, 1 / DOWN_SCALE);
			decor.draw(canvas);
			// Passing true lets the blur work in place on the new, mutable bitmap.
			return FastBlurHelper.doBlur(bitmap, BLUR_RADIUS, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}
