/*
 * Sends a subscription request for a gift product and tells registered listeners when it succeeds.
 * giftsSubscribe shows a progress dialog, sends CmdSubscribeProduct and hands the response result
 * to a local dialog; only when that dialog finishes with JSON whose "return" is 0 does
 * notifyChange call every listener. The listener list is static, so each listener added must be
 * removed again, as GiftsActivity does in onDestroy.
 */
package com.fenberen.ishang.more.gifts;

import android.support.v4.app.FragmentActivity;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdSubscribeProduct;
import com.telmerex.net.imusic.CmdSubscribeProductInfo;
import com.fenberen.ishang.blurdialog.LocalDialogManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftsSubscribeManager {
	/**
	 * The contains check in add keeps a listener from being registered twice.
	 */
	private static final List<OnGiftsSubscribedListener> listeners = new ArrayList<>();
	
	public static void addOnGiftsSubscribedListener(OnGiftsSubscribedListener listener){
		if(!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public static void removeOnGiftsSubscribedListener(OnGiftsSubscribedListener listener){
			if(listeners.contains(listener))
			listeners.remove(listener);
	}
	
	private static void notifyChange(final CmdSubscribeProductInfo.Product pro){
		for(OnGiftsSubscribedListener l:listeners)
			l.onGiftsSubscribeSuccess(pro);
	}
	
	public static void giftsSubscribe(final FragmentActivity activity,final CmdSubscribeProductInfo.Product pro){
		final String flag = LocalDialogManager.showProgressDialog(activity, "正在请求，请稍等...");
		CmdSubscribeProduct cmd = new CmdSubscribeProduct();
		cmd.request.productId = pro.id;
		NetworkManager.getInstance().connector(activity, cmd, new QuietHandler(activity) {
			
			@Override
			protected void networkEnd(Object cmdObj) {
				LocalDialogManager.closeDialog(flag);
				CmdSubscribeProduct ccp = ((CmdSubscribeProduct) cmdObj);

				// Whether the subscription counts as done is decided by the JSON this dialog
				// returns; unparseable JSON only prints the stack trace and notifies no one.
				LocalDialogManager.showLocaleDialog(activity, ccp.response.result, new LocalDialogManager.LocalCallInterface() {
					@Override
					public void onFinished(String json) {
						try {
							JSONObject jso = new JSONObject(json);
							if(jso.optInt("return") == 0)
								notifyChange(pro);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed() {
					}
				}, null);
			}

			@Override
			protected void networkError(Object cmdObj, String resCode,
					String resInfo) {
				LocalDialogManager.closeDialog(flag);
				CmdSubscribeProduct ccp = ((CmdSubscribeProduct) cmdObj);
				// An error carrying a result still shows the local dialog, but with no callback,
				// so listeners are not notified; otherwise an alert shows resInfo or a default
				// message.
				if(ccp.response.result != null)
					LocalDialogManager.showLocaleDialog(activity, ccp.response.result, null, null);
				else
					LocalDialogManager.showAlertDialog(activity, "提示", resInfo == null?"请求错误":resInfo);
			}
		});
	}
}
