/*
 * Hosts a fragment's content inside a root built from loading_h, which shows a loading layer until
 * a subclass supplies its real view. The owning activity calls setContentViews when the page is
 * selected. If the root is not ready yet, a main-thread handler retries. Otherwise initialize
 * builds the content through setContentView, or a cached content view is reused and updateUI is
 * called. Built content is kept in a per-instance LruCache keyed by hashCode, so it outlives
 * onDestroyView and is re-added on the next onCreateView.
 */
package com.fenberen.ishang;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.util.AnimaUtil;

public abstract class BaseFragment extends Fragment {
	private RelativeLayout rootView;
	private ViewGroup container;
	protected View contentView;
	/**
	 * Passed as the LruCache max size. sizeOf is not overridden, so each entry counts as 1 and
	 * this caps entries, not bytes.
	 */
	private int viewCacheSize = 1024*1024*8;
	protected Catalog topCatalog;
	
	public void setCatalog(Catalog topCatalog){
		this.topCatalog = topCatalog;
	}
	public Catalog getCatalog(){
		return this.topCatalog;
	}
	
	
	public void hiddenProgress() {
		if (rootView != null) {
			View loadingLay = rootView.findViewById(R.id.loading_lay);
			ImageView loading_anim = (ImageView) rootView.findViewById(R.id.loading_anim);
			if (loadingLay != null) {
				loadingLay.setVisibility(View.GONE);
				loading_anim.clearAnimation();
			}
			hiddenEmptyTip();
		}
	}

	public void showEmptyTip() {
		if (rootView != null) {
			View emptyTip = rootView.findViewById(R.id.base_empty_tip);
			if (emptyTip != null)
				emptyTip.setVisibility(View.VISIBLE);
		}
	}

	public void hiddenEmptyTip() {
		if (rootView != null) {
			View emptyTip = rootView.findViewById(R.id.base_empty_tip);
			if (emptyTip != null)
				emptyTip.setVisibility(View.GONE);
		}
	}

	/**
	 * The loading image's background must be an AnimationDrawable for the cast.
	 */
	public void showProgress() {
		if (rootView != null) {
			View loadingLay = rootView.findViewById(R.id.loading_lay);
			ImageView loading_anim = (ImageView) rootView.findViewById(R.id.loading_anim);
			if (loadingLay != null) {
				loadingLay.setVisibility(View.VISIBLE);
				((AnimationDrawable) loading_anim.getBackground()).start();
			}
		}
	}

	public String title() {
		return topCatalog != null ? topCatalog.resName : "";
	}

	protected String loadingTxt() {
		return "正在加载...";
	}

	private RelativeLayout getRootView(LayoutInflater inflater) {
		// getRootView runs before onCreateView stores container, so container is null on the first
		// call. With attach false it only supplies layout params.
		RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.loading_h, container, false);
		TextView txt = (TextView) rootView.findViewById(R.id.loading_txt);
		txt.setText(loadingTxt());
		return rootView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = getRootView(inflater);
			this.container = container;
			// Reuses the view built before an earlier onDestroyView, so the page shows without
			// calling initialize again.
			View contentView = viewCache.get(hashCode());
			if(contentView!=null)
				rootView.addView(contentView);
		}
		return rootView;
	}

	/**
	 * Final entry point called by the activity on page select. Each call that finds a root also
	 * releases the shared player.
	 */
	public final void setContentViews() {
		if (rootView == null) {
			rootRetryHandler.sendEmptyMessage(0);
		} else {
			contentView = viewCache.get(hashCode());
			if (contentView == null) {
				// initialize is posted 10 ms later on the main looper rather than run inline.
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						initialize();
					}
				}.sendEmptyMessageDelayed(0, 10);
			} else {
				hiddenProgress();
				updateUI();
			}
			PlayerManager.getInstance().release();
		}
	}

	protected void updateUI() {

	}
	/**
	 * Counts retries for rootRetryHandler. It is reset to 0 on success or after giving up.
	 */
	int handleCount = 0;
	// 根布局尚未创建时，每隔50ms重试，最多重试若干次
	private Handler rootRetryHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// Trace: the first message runs with count 0 and reschedules, and counts 1 to 5 do the
			// same. At 6 the count resets without rescheduling, so after six 50 ms retries (about
			// 300 ms) the request is dropped.
			if (msg.what == 0) {
				if (rootView == null) {
					if (handleCount > 5) {
						handleCount = 0;
					} else {
						handleCount++;
						sendEmptyMessageDelayed(0, 50);
					}
				} else {
					handleCount = 0;
					setContentViews();
				}
			}
		}
	};

	protected abstract void initialize();

	protected void setContentView(int layoutId) {
		if (rootView != null) {
			setContentView(LayoutInflater.from(getActivity()).inflate(layoutId, rootView, false));
		}
	}

	/**
	 * Caches the view under this fragment's hashCode so a later onCreateView can re-add it. The
	 * view fades in using the shared alpha animation.
	 */
	protected void setContentView(View view) {
		if (rootView != null && view != null) {
			// This overload stacks the view over the loading layer without removing it.
			rootView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			view.startAnimation(AnimaUtil.getInstance().getAlphalShown());
			contentView = view;
			viewCache.put(this.hashCode(), view);
		}
	}

	protected void setContentView(int layoutId, ViewGroup.LayoutParams layoutParams) {
		if (rootView != null) {
			setContentView(LayoutInflater.from(getActivity()).inflate(layoutId, rootView, false), layoutParams);
		}
	}

	protected void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
		if (rootView != null && view != null) {
			// Unlike the single-argument overload, this removes the loading layer first, so
			// showProgress and hiddenProgress no longer find it.
			rootView.removeAllViews();
			if (layoutParams != null) {
				rootView.addView(view, layoutParams);
			} else {
				rootView.addView(view);
			}
			view.startAnimation(AnimaUtil.getInstance().getAlphalShown());
			contentView = view;
			
			viewCache.put(this.hashCode(), view);
		}
	}
	
	@Override
	public void onDestroyView() {
		// Detaching the views frees the cached content view from this root so it can be added to
		// the next one. The root is rebuilt on the next onCreateView.
		rootView.removeAllViews();
		rootView = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * Searches only the current content view and returns null before any content is set.
	 */
	public View findViewById(int id) {
		return contentView != null ? contentView.findViewById(id) : null;
	}
	/**
	 * One cache per instance, so it holds at most this fragment's own view under its hashCode.
	 */
	private LruCache<Integer, View> viewCache = new LruCache<Integer, View>(viewCacheSize);
}
