/*
 * Lazily created singleton that builds eight preset animations once and hands out the same objects
 * on every call. Horizontal slides measure their offsets in the view's own width, and vertical
 * ones in its height. Because each getter returns a shared instance, two views running the same
 * animation at once, or a caller changing its duration or listener, affect every other user of
 * that animation.
 */
package com.fenberen.ishang.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimaUtil {
	private static AnimaUtil instance;
	/**
	 * Starts one view-width to the left and ends in place. RELATIVE_TO_SELF makes -1.0f mean minus
	 * the view's width, so a 200px-wide view starts at x=-200.
	 */
	private TranslateAnimation mShowHot = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

	private TranslateAnimation mHiddenHot;
	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;

	private TranslateAnimation mdownup;
	private TranslateAnimation mupdown;

	private AlphaAnimation aniAlphaShow;
	private AlphaAnimation aniAlphaHidden;

	/**
	 * Not synchronized. The first call should happen on one thread, or two instances could be
	 * created.
	 */
	public static AnimaUtil getInstance() {
		if (instance == null)
			instance = new AnimaUtil();
		return instance;
	}

	private AnimaUtil() {
		// mShowHot is created in its field initializer, so only its duration is set here.
		mShowHot.setDuration(300);

		// Reverse of mShowHot: slides from in place to one width off to the left.
		mHiddenHot = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenHot.setDuration(300);

		// mShowAction enters from one width to the right. mHiddenAction below exits toward the
		// right.
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(300);

		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenAction.setDuration(300);

		// mdownup rises from one view-height below into place. mupdown drops from place to one
		// height below.
		mdownup = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mdownup.setDuration(300);

		mupdown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		mupdown.setDuration(300);
		// The fade-in lasts 200ms and the fade-out lasts 300ms.
		aniAlphaShow = new AlphaAnimation(0f, 1f);
		aniAlphaShow.setDuration(200);
		aniAlphaHidden = new AlphaAnimation(1f, 0f);
		aniAlphaHidden.setDuration(300);
	}

	/**
	 * The getters return the shared instances, not copies.
	 */
	public Animation getAlphalHidden() {
		return aniAlphaHidden;
	}

	public Animation getAlphalShown() {
		return aniAlphaShow;
	}

	public Animation getForgHidden() {
		return mHiddenAction;
	}

	public Animation getForgShown() {
		return mShowAction;
	}

	public Animation getDownUP() {
		return mdownup;
	}

	public Animation getUpDown() {
		return mupdown;
	}

	public Animation getHotHidden() {
		return mHiddenHot;
	}

	public Animation getHotShow() {
		return mShowHot;
	}

}
