/*
 * Sends a ShareModel to Yixin through one lazily created IYXAPI. doShare creates the API, checks
 * that Yixin is installed, registers the app and checks the model, in that order, before calling
 * share. share builds a YXMessage whose thumbnail is PNG bytes of the launcher icon and whose
 * message data depends on shareType. Ring and catalog shares with a non-empty first image URL wait
 * for the network bitmap and send from its callback. sendShare adds title and summary, sends with
 * scene 0, and reports a failed send with a toast and to ShareManager.
 */
package com.fenberen.ishang.share.yixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.fenberen.ishang.R;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.share.ShareUtils;
import com.fenberen.ishang.util.ToastUtil;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXMusicMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;

import java.io.ByteArrayOutputStream;

public class YiXinShareUtil {

	public static final String YX_APP_ID = "YOUR_YX_APP_ID";

	/**
	 * Created once by getYXAPI and used by the install check, registration and every send.
	 */
	private static IYXAPI api;

	private static IYXAPI getYXAPI(Context context) {

		if (null == api) {
			api = YXAPIFactory.createYXAPI(context, YX_APP_ID);
		}

		return api;
	}

	private static boolean registerApp(Context context) {
		if (null == api) {
			getYXAPI(context);
		}
		return api.registerApp();
	}

	public static void doShare(FragmentActivity context,
			final ShareModel model) {

		// The API must exist here because isYXAppInstalled is called on it before registration.
		if (null == api) {
			getYXAPI(context);
		}
		if (!api.isYXAppInstalled()) {
			ShareManager.notifyShareError(null, null,
					"抱歉，您还没有安装易信客户端，无法完成分享！");
			ToastUtil.showToast("抱歉，您还没有安装易信客户端，无法完成分享！");
			return;
		}

		if (!registerApp(context)) {
			ShareManager.notifyShareError(null, null,
					"抱歉，在易信客户端注册失败，无法完成分享！");
			ToastUtil.showToast("抱歉，在易信客户端注册失败，无法完成分享！");
			return;
		}

		if (null == model) {
			ShareManager.notifyShareError(null, null, "分享数据为空了！");
			ToastUtil.showToast("分享数据为空了！");
			return;
		}

		share(model, context);
	}

	// 把Bitmap转为PNG字节数组，用来传输图片数据
	public static byte[] bmpToByteArray(final Bitmap bitmap,
			final boolean needRecycle) {
		// PNG is lossless, so the quality argument of 100 is ignored; with needRecycle true the
		// bitmap is recycled after encoding and the caller must not use it again.
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		if (needRecycle) {
			bitmap.recycle();
		}

		// The bytes are copied out before close, and since closing a ByteArrayOutputStream does
		// nothing, the catch only logs.
		byte[] result = outputStream.toByteArray();
		try {
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private static void share(final ShareModel model,
			final FragmentActivity context) {

		final YXMessage yxMsg = new YXMessage();
		// 设置缩略图
		Bitmap defaultBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.ic_launcher);
		// The decoded icon is recycled right after being encoded into the default thumbnail bytes.
		yxMsg.thumbData = bmpToByteArray(defaultBitmap, true);
		String transType = "ring";
		switch (model.shareType) {
		case shareRing:
			YXMusicMessageData music = new YXMusicMessageData();
			// A webUrl "x" becomes "x?source=yixin".
			music.musicUrl = model.webUrl + "?source=yixin";
			music.musicDataUrl = model.audioUrl;
			yxMsg.messageData = music;
			transType = "ring";
			// Only the first image URL is used; a non-empty one moves sending into the fetch
			// callback, and the return skips the send at the end.
			if (model.imageUrls != null && model.imageUrls.length > 0) {
				String imageUrl = model.imageUrls[0];
				if (!TextUtils.isEmpty(imageUrl)) {
					ShareUtils.getNetBitmap(context, imageUrl,
							new ShareUtils.FetchNetBitmapListener() {

								@Override
								public void onFetchFinally(Bitmap bitmap,
										String errorMsg) {
									if (null != bitmap) {
										// A fetched bitmap replaces the default thumbnail bytes
										// and is recycled, while a null bitmap keeps the icon.
										yxMsg.thumbData = bmpToByteArray(
												bitmap, true);
									}
									sendShare(yxMsg, model, "ring");
								}
							});

					return;
				}
			}
			break;
		case shareCatalog:
			transType = "catalog";

			YXWebPageMessageData webPage = new YXWebPageMessageData();
			webPage.webPageUrl = model.webUrl;
			yxMsg.messageData = webPage;

			if (model.imageUrls != null && model.imageUrls.length > 0) {
				String imageUrl = model.imageUrls[0];
				if (!TextUtils.isEmpty(imageUrl)) {
					ShareUtils.getNetBitmap(context, imageUrl,
							new ShareUtils.FetchNetBitmapListener() {

								@Override
								public void onFetchFinally(Bitmap bitmap,
										String errorMsg) {
									if (null != bitmap) {
										yxMsg.thumbData = bmpToByteArray(
												bitmap, true);
									}
									catalogShare(yxMsg, model);
								}
							});

					return;
				}
			}

			break;
		// shareWeb falls through into shareApp and shares the webpage setup; the tag becomes app
		// only for shareApp.
		case shareWeb:
			transType = "web";
		case shareApp:
			YXWebPageMessageData webPage1 = new YXWebPageMessageData();
			webPage1.webPageUrl = model.webUrl;
			yxMsg.messageData = webPage1;

			if (model.shareType == ShareModel.ShareType.shareApp) {
				transType = "app";
			}
			break;
		// Other types are sent with only the thumbnail, title and summary.
		default:
			break;
		}

		sendShare(yxMsg, model, transType);
	}

	private static void sendShare(final YXMessage yxMsg,
			final ShareModel model, String transType) {
		yxMsg.title = model.title;
		yxMsg.description = model.summary;

		SendMessageToYX.Req req = new SendMessageToYX.Req();
		req.transaction = buildTransaction(transType);
		req.message = yxMsg;
		// Scene 0 is used for every Yixin share.
		req.scene = 0;

		// A false result shows a toast and is also reported to ShareManager.
		boolean send = api.sendRequest(req);
		if (!send) {
			ToastUtil.showToast("抱歉，无法分享，发送消息到易信失败！");
			ShareManager.notifyShareError(model.shareTo, model.shareType,
					"抱歉，无法分享，发送消息到易信失败！");
		}
	}

	private static void catalogShare(final YXMessage yxMsg,
			final ShareModel model) {

		sendShare(yxMsg, model, "catalog");
	}

	/**
	 * The tag is followed by the current milliseconds, so "catalog" at 1234 ms gives
	 * "catalog1234"; null gives "1234".
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
