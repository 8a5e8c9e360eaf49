/*
 * Keeps the signed-in user's DIY products in one shared cache and talks to the server for it.
 * getMyDiysFromServer replaces the cache with the response list and reports to one listener
 * supplied by the caller. delMyDiys removes the matching product from the cache and then tells
 * every registered delete listener, so several screens can react to one deletion. getMyDiys
 * returns the cached list itself, not a copy, and the cache stays null until a fetch succeeds.
 */
package com.fenberen.ishang.mine.diy;

import android.content.Context;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyDel;
import com.telmerex.net.imusic.CmdCrDiyGetMydiysNew;
import com.telmerex.net.imusic.element.DiyProduct;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.IShangApplication;
import com.fenberen.ishang.service.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

public class MineDiyManager {
	
	private static MineDiyManager instance;
	/** 我制作的DIY列表 */
	private List<DiyProduct> diyProducts;

	/**
	 * Network calls use the application object as their context, so no screen is held by a
	 * request.
	 */
	private Context context = IShangApplication.getInstance();
	
	public interface OnMyDiysGetListener {
		void onMyDiyGetSuccess(List<DiyProduct> list);
		void onMyDiyGetError(String code, String msg);
	}

	private MineDiyManager() {

	}
	
	public static MineDiyManager instance() {
		// Created lazily on the first call; later calls return the same instance and the same
		// cache.
		if (instance == null) {
			instance = new MineDiyManager();
		}
		return instance;
	}
	
	/**
	 * 获取我制作的DIY列表
	 */
	public List<DiyProduct> getMyDiys() {
		return diyProducts;
	}

	private final List<OnMyDiyDelListener> onDels = new ArrayList<>();

	public interface OnMyDiyDelListener {
		void onMyDiyDelSuccess(DiyProduct diy);
		void onMyDiyDelError(String code, String msg);
	}

	public void addOnMyDiyDelListener(OnMyDiyDelListener onDel) {
		// Adding a listener that is already registered has no effect, so each one is notified once
		// per event.
		if (!onDels.contains(onDel)) {
			onDels.add(onDel);
		}
	}
	public void removeOnMyDiyDelListener(OnMyDiyDelListener onDel) {
		if (onDels.contains(onDel)) {
			onDels.remove(onDel);
		}
	}

	private void notifyDelOk(DiyProduct diy) {
		for (OnMyDiyDelListener del: onDels) {
			del.onMyDiyDelSuccess(diy);
		}
	}

	private void notifyDelError(String code, String msg) {
		for (OnMyDiyDelListener del: onDels) {
			del.onMyDiyDelError(code, msg);
		}
	}

	public void delMyDiys(final DiyProduct diy) {
		if (diy == null) {
			return;
		}
		CmdCrDiyDel cmd = new CmdCrDiyDel();
		cmd.request.diyId = diy.diyId;
		NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
			@Override
			protected void networkEnd(Object cmdObj) {
				// The cache may still be null if no fetch has finished; the listeners are notified
				// either way, and the loop breaks right after removing so it never iterates the
				// changed list.
				if (diyProducts != null) {
					for (DiyProduct dp: diyProducts) {
						if (dp.diyId.equals(diy.diyId)) {
							diyProducts.remove(dp);
							break;
						}
					}
				}
				notifyDelOk(diy);
			}

			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				notifyDelError(resCode, resInfo);
			}
		});
	}

	/**
	 * 获取服务器列表数据
	 * @param get
	 */
	public void getMyDiysFromServer(final OnMyDiysGetListener get) {
		CmdCrDiyGetMydiysNew cmd = new CmdCrDiyGetMydiysNew();
		UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
		if (userInfo != null && userInfo.userId != null) {
			// Without a known user id, the request is sent with id "0".
			cmd.request.userId = userInfo.userId + "";
		} else {
			cmd.request.userId = "0";
		}
		NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

			@Override
			protected void networkEnd(Object cmdObj) {
				CmdCrDiyGetMydiysNew cmdDiy = (CmdCrDiyGetMydiysNew) cmdObj;
				List<DiyProduct> list = cmdDiy.response.list;
				// The response list replaces the cache as it is, even when null, and the listener
				// receives that same reference.
				diyProducts = list;
				if (get != null) {
					get.onMyDiyGetSuccess(diyProducts);
				}
			}

			@Override
			protected void networkError(Object cmdObj, String resCode,
					String resInfo) {
				if (get != null) {
					get.onMyDiyGetError(resCode, resInfo);
				}
			}
		});
	}
}
