/*
 * Runs a paged search in the background. loadNext starts a new thread that waits two seconds, then
 * asks DIYManager for the requested page and stores the result in list, passing the response
 * interface and clear flag along. isLoading lets other threads check whether a load is running.
 */
package com.telmerex.imusic.controller.diy;

import android.content.Context;

import com.telmerex.net.imusic.element.ResBase;

import java.util.List;

public class DataLoader {
	int current = 0;
	int total = 20;
	String search;
	List<ResBase> list;
	/**
	 * Volatile, so a value written on the worker thread is seen by callers of isLoading on other
	 * threads.
	 */
	private volatile boolean isLoading = false;
	ILoadDataResponse responseInterface;
	Context mContext;

	public DataLoader(ILoadDataResponse responseImpl,Context mContext,int startPage,
					  String searchStr) {
		responseInterface = responseImpl;
		this.search = searchStr;
		this.mContext = mContext;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void loadNext(final int index,
						 final boolean isClear) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// The flag covers the two-second wait and the search call, and is cleared once
				// the search returns.
				isLoading = true;
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					// An index of 1 or below, such as 0 or -3, is sent as page 1.
					if (index <= 1)
						list = DIYManager.getInstance().getSearchList(mContext,
								search, 1, responseInterface, isClear);
					else
						list = DIYManager.getInstance().getSearchList(mContext,
								search, index, responseInterface, isClear);
				} finally {
					// In finally, so the flag is cleared even when the search throws.
					isLoading = false;
				}
			}
		}.start();
	}
}
