/*
 * Sends a ShareModel to WeChat as a chat or Moments message through one shared IWXAPI instance.
 * doShare registers the app, checks the model, checks that WeChat is installed and, for
 * WeixinFriend, checks that the client's supported API level reaches VERSION_FOR_FRIENDS, then
 * hands off to shareToWx. shareToWx builds a WXMediaMessage whose media object depends on
 * shareType, starting with the launcher icon as thumbnail. For ring and catalog shares with a
 * non-empty first image URL, the send waits for that bitmap and runs from the fetch callback.
 * sendShare fills in title and summary and reports a failed send to ShareManager, while
 * setTransaction and getTransaction keep a Bundle for reading back a transaction id.
 */
package com.fenberen.ishang.share.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.fenberen.ishang.R;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.share.ShareUtils;
import com.fenberen.ishang.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXShareUtil {

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	/**
	 * 朋友圈API最低支持版本
	 */
	private static final int VERSION_FOR_FRIENDS = 0x21020001;

	/**
	 * Created lazily by getWXAPI and reused by every later call; doShare and sendShare use it
	 * directly, so registerApp must have run first.
	 */
	private static IWXAPI wxApi;

	/**
	 * Creates the API with the given context on the first call only; contexts passed on later
	 * calls are ignored.
	 */
	public static IWXAPI getWXAPI(Context context) {
		if (null == wxApi) {
			wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID);
		}
		return wxApi;
	}

	/**
	 * Ensures wxApi exists before registerApp is called on it.
	 */
	public static boolean registerApp(Context context) {
		if (null == wxApi) {
			getWXAPI(context);
		}
		return wxApi.registerApp(WX_APP_ID);
	}

	/**
	 * 分享到微信好友或朋友圈
	 */
	public static void doShare(final FragmentActivity context,
			final ShareModel model) {

		if (!registerApp(context)) {
			ShareManager.notifyShareError(model.shareTo, model.shareType,
					"抱歉，在微信客户端客户端注册失败，无法完成分享。");
			ToastUtil.showToast("抱歉，在微信客户端注册失败，无法完成分享！");
			return;
		}
		if (null == model) {
			ShareManager.notifyShareError(null, null, "分享数据为空了！");
			ToastUtil.showToast("分享数据为空了，无法完成分享！");
			return;
		}

		if (!wxApi.isWXAppInstalled()) {
			ShareManager.notifyShareError(model.shareTo, model.shareType,
					"抱歉，您还没有安装微信客户端。");
			ToastUtil.showToast("抱歉，您还没有安装微信客户端。");
			return;
		}

		// wxsvrNum is the API level the installed client reports; a shareTo of Weixin maps to a
		// chat session, and every other value maps to the timeline.
		final int scene, wxsvrNum;
		wxsvrNum = wxApi.getWXAppSupportAPI();
		if (model.shareTo == ShareModel.ShareTo.Weixin) {
			scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		// Only WeixinFriend shares, which take the timeline scene above, are blocked by a low API
		// level, and this path reports the error without a toast.
		if (wxsvrNum < VERSION_FOR_FRIENDS
				&& model.shareTo == ShareModel.ShareTo.WeixinFriend) {
			ShareManager.notifyShareError(model.shareTo, model.shareType,
					"抱歉，您的微信客户端版本过低，请升级后分享到朋友圈。");
			return;
		}

		shareToWx(model, scene, context);
	}

	private static void shareToWx(final ShareModel model, final int sceneTime,
			final FragmentActivity context) {
		// Default tag for the transaction id; the ring, catalog, emotion, web and app cases each
		// set their own.
		String transType = "ring";
		final WXMediaMessage wxMsg = new WXMediaMessage();
		// 设置缩略图
		Bitmap defaultThumb = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.ic_launcher);
		// The launcher icon is set first, so the message keeps a thumbnail when there is no image
		// URL or the fetch yields null.
		wxMsg.setThumbImage(defaultThumb);

		switch (model.shareType) {
		case shareRing:
			WXMusicObject music = new WXMusicObject();
			// A source query is appended, so a webUrl "x" becomes "x?source=weixin".
			music.musicUrl = model.webUrl + "?source=weixin";
			music.musicDataUrl = model.audioUrl;
			wxMsg.mediaObject = music;
			transType = "ring";

			// Only the first image URL is used; if it is non-empty, sending moves into the fetch
			// callback and the return skips the send at the end.
			if (model.imageUrls != null && model.imageUrls.length > 0) {
				String imageUrl = model.imageUrls[0];
				if (!TextUtils.isEmpty(imageUrl)) {
					ShareUtils.getNetBitmap(context, imageUrl,
							new ShareUtils.FetchNetBitmapListener() {

								@Override
								public void onFetchFinally(Bitmap bitmap,
										String errorMsg) {
									if (null != bitmap) {
										wxMsg.setThumbImage(bitmap);
									}
									// Runs even when the fetch fails, sending with the default
									// thumbnail.
									sendShare(wxMsg, model, sceneTime, "ring");
								}
							});

					return;
				}
			}

			break;
		case shareCatalog:
			transType = "catalog";

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = model.webUrl;
			wxMsg.mediaObject = webpage;

			if (model.imageUrls != null && model.imageUrls.length > 0) {
				String imageUrl = model.imageUrls[0];
				if (!TextUtils.isEmpty(imageUrl)) {
					ShareUtils.getNetBitmap(context, imageUrl,
							new ShareUtils.FetchNetBitmapListener() {

								@Override
								public void onFetchFinally(Bitmap bitmap,
										String errorMsg) {
									if (null != bitmap) {
										wxMsg.setThumbImage(bitmap);
									}
									// catalogShare is sendShare with the catalog tag fixed.
									catalogShare(wxMsg, model, sceneTime);
								}
							});

					return;
				}
			}
			break;
		case shareEmotion:
			transType = "emotion";
			// An empty emotion path reports an error to ShareManager and ends the share.
			if (!TextUtils.isEmpty(model.emotionPath)) {
				WXEmojiObject wxEmoj = new WXEmojiObject();
				wxEmoj.setEmojiPath(model.emotionPath);
				wxMsg.mediaObject = wxEmoj;
			} else {
				ShareManager.notifyShareError(model.shareTo, model.shareType, "分享失败");
				return;
			}
			break;
		// shareWeb has no break and falls into shareApp, so both build the same webpage object;
		// the tag becomes app only when shareType is shareApp.
		case shareWeb:
			transType = "web";
		case shareApp:

			WXWebpageObject webPage = new WXWebpageObject();
			webPage.webpageUrl = model.webUrl;
			wxMsg.mediaObject = webPage;

			if (model.shareType == ShareModel.ShareType.shareApp) {
				transType = "app";
			}
		// shareApp falls into this break, and any other type is sent with only the thumbnail and
		// no media object.
		default:
			break;
		}

		// Synchronous send for every case that did not return early.
		sendShare(wxMsg, model, sceneTime, transType);
	}

	/**
	 * Title and summary are copied here, so callback-driven sends get them as well.
	 */
	private static void sendShare(WXMediaMessage wxMsg, final ShareModel model,
			int sceneTime, String transType) {
		wxMsg.title = model.title;
		wxMsg.description = model.summary;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction(transType);
		req.message = wxMsg;
		req.scene = sceneTime;

		// A false result is reported to ShareManager only, with no toast.
		boolean sended = wxApi.sendReq(req);
		if (!sended) {
			ShareManager.notifyShareError(model.shareTo, model.shareType,
					"抱歉，无法分享，发送消息到微信失败！");
		}
	}

	private static void catalogShare(WXMediaMessage wxMsg,
			final ShareModel model, int sceneTime) {

		sendShare(wxMsg, model, sceneTime, "catalog");
	}

	public interface IGetShareDataListener {
		boolean getDataDone();
	}

	/**
	 * Holds the Bundle last passed to setTransaction, which getTransaction reads.
	 */
	private static Bundle bundle;

	public static void setTransaction(Bundle bund) {
		bundle = bund;
	}

	/**
	 * Wraps the stored bundle in a GetMessageFromWX.Req and returns its transaction, so
	 * setTransaction must be called first.
	 */
	public static String getTransaction() {
		final GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);

		return req.transaction;
	}

	/**
	 * Appends the current milliseconds to the tag, so "web" at 1234 ms gives "web1234"; a null tag
	 * gives "1234" alone.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
