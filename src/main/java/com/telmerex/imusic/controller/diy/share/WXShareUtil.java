/*
 * Sends content to WeChat through one static IWXAPI, created on first use with the app id chosen
 * by the caller's package name and shared by all methods. shareUrl loads a thumbnail picture
 * asynchronously and passes the bitmap to ShareUrlHandler, which builds a webpage message and
 * sends it to a chat or the timeline. shareLocalImage sends a local image file with a scaled
 * thumbnail directly. Before sending, the code unregisters and re-registers the app.
 * setTransaction stores a bundle from which getTransaction reads a request's transaction id.
 */
package com.telmerex.imusic.controller.diy.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.PicUtils;
import com.telmerex.imusic.controller.diy.utils.QLAsyncImage;
import com.telmerex.imusic.controller.diy.utils.WXUtils;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Description:微信分享类
 */
public class WXShareUtil {

	/**
	 * Set by setTransaction and read by getTransaction, so setTransaction must be called first.
	 */
	private static Bundle bundle;

	private static final String WX_APP_ID_ITING = "YOUR_WX_APP_ID_ITING";
	private static final String WX_APP_ID_IMUSIC = "YOUR_WX_APP_ID_IMUSIC";
	private static final String WX_APP_ID_ISHANG = "YOUR_WX_APP_ID_ISHANG";

	/**
	 * One instance for the process: the package of the first context that creates it decides its
	 * app id, and later calls reuse it.
	 */
	private static IWXAPI wxApi;

	/**
	 * Thumbnail edge in pixels; local images are scaled to 150 by 150 whatever their aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;

	/**
	 * @Title: getWXAPI
	 * @Description: 按包名获取微信API实例
	 */
    public static IWXAPI getWXAPI(Context context){
    	// A package matching none of the three names leaves wxApi null, and null is returned.
    	if(wxApi == null){
    		if ("com.fenberen.iting".equals(context.getPackageName())) {
    			wxApi = WXAPIFactory.createWXAPI(context,WX_APP_ID_ITING,true);
    		}else if("com.telmerex.imusic.controller".equals(context.getPackageName())){
    			wxApi = WXAPIFactory.createWXAPI(context,WX_APP_ID_IMUSIC,true);
    		}else if("com.fenberen.ishang".equals(context.getPackageName())){
    			wxApi = WXAPIFactory.createWXAPI(context,WX_APP_ID_ISHANG,true);
    		}

    	}
    	return wxApi;
    
    }
	
	
	/**
	 *@Title: registerApp
	 *@Description: 注册到微信
	 */

	public static void registerApp(Context context) {
		// An existing wxApi is reused; a new one is created with the application context, so it
		// does not keep the caller's activity.
		if ("com.fenberen.iting".equals(context.getPackageName())) {
			if(wxApi == null){
				wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(),
						WX_APP_ID_ITING, true);
			}
			wxApi.registerApp(WX_APP_ID_ITING);
			}else if ("com.telmerex.imusic.controller".equals(context.getPackageName())) {
				if(wxApi == null){
					wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(),
							WX_APP_ID_IMUSIC, true);
				}
				wxApi.registerApp(WX_APP_ID_IMUSIC);
				}  else if ("com.fenberen.ishang".equals(context.getPackageName())) {
					if(wxApi == null){
						wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(),
								WX_APP_ID_ISHANG, true);
					}
					wxApi.registerApp(WX_APP_ID_ISHANG);
				  
				  
				  }
	}

	/**
	 * Does nothing when no instance exists yet.
	 */
	public static void unregisterApp() {
		if (wxApi != null) {
			wxApi.unregisterApp();
		}

	}

	private static String buildTransaction(final String type) {
		// Example: type "img" at 12345 ms gives "img12345"; a null type gives just "12345".
		return type == null ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
	

	
	/**
	 * @Title: shareText
	 * @Description: test
	 */
	public static void shareText(Context context) {
		// Creates the instance if needed before the unregister and register cycle.
		getWXAPI(context);
		unregisterApp();
		registerApp(context);
		WXTextObject textObj = new WXTextObject();
		textObj.text = "aaaaaa";
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = "bbbbbbb";

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Always sent to a single chat, never to the timeline.
		req.scene =SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}
	
	public static void setTransaction(Bundle bund){
		bundle =bund;
	}
	
	public static String getTransaction(){
		// Reads the transaction id from the bundle stored by setTransaction.
		GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
		return req.transaction;
	}

	/**
	 * @Title: shareUrl
	 * @Description: 微信分享链接
	 * @Param @param context
	 * @Param @param picUrl 图片路径
	 * @Param @param shareUrl 网页链接
	 * @Param @param isFriendGoup 是否分享到朋友圈
	 */
	public static void shareUrl(final Context context,
			final String title, final String desc, 
			String picUrl, final String shareUrl, final boolean isFriendGoup) {
		// Checks run in order (WeChat installed, picture and description given, share URL given),
		// and the first failure shows a toast with nothing loaded.
		if (!getWXAPI(context).isWXAppInstalled()) {
			AppUtils.showToast(context, "未安装微信客户端！");
		}else if (picUrl.equals("")||desc.length()<=0){
			AppUtils.showToast(context, "分享图片出错");
		}else if (shareUrl.equals("")||shareUrl.length()<=0){
			AppUtils.showToast(context, "分享地址出错");
		} else {
			
			
			// 取出handler对像
			final ShareUrlHandler handler= new ShareUrlHandler(context,title,desc,shareUrl,isFriendGoup);
		try{
			PicUtils.getcontentPic(picUrl);
			ImageView imageview = new ImageView(context);
			// The context is cast to Activity; any exception thrown in this block is caught below
			// and reported through the handler as a picture error.
			QLAsyncImage async = new QLAsyncImage((Activity) context);
		async.loadImage(picUrl, imageview,
					new QLAsyncImage.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap,String imageUrl) {
							System.out.println("===="
									+ "bitmap==========" + bitmap);
							// A null bitmap posts an error message instead, and no share is sent.
							if (bitmap != null) {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = bitmap;
								// Message 0 carries the bitmap for sharing; message 1 carries text
								// that handleMessage shows as a toast.
								handler.sendMessage(msg);// 发消息到主线程
							} else {
								handler.obtainMessage(1, "分享图片出错").sendToTarget();
							}

						}

					});
		}catch(Exception e){
			try{
				e.printStackTrace();
				handler.obtainMessage(1, "分享图片出错").sendToTarget();
			}catch (Exception ex){
               ex.printStackTrace();
			}
		}
		}

	}

	
	/**
	 * @ClassName: ShareUrlHandler
	 * @Description: 处理微信分享url
	 */
	private static class ShareUrlHandler extends Handler {
		private Context context;
		private String shareUrl;
		private boolean isFriendGroup;
		private String shareTitle;
		private String shareDesc;

		
		public ShareUrlHandler(Context c, String title, String desc,
				String targetUrl, boolean isFriend) {
			context = c;
			shareTitle=title;
			shareDesc=desc;
			shareUrl = targetUrl;
			isFriendGroup = isFriend;
		}


		public void handleMessage(Message msg) {
			// Only message 0 builds and sends the webpage share.
			if (msg.what == 0) {
				try {
					// Pauses this thread for one second before building the request.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Bitmap bitmap = null;
				bitmap = (Bitmap) msg.obj;
				getWXAPI(context);
				unregisterApp();
				registerApp(context);

				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = shareUrl;
				WXMediaMessage msgw= new WXMediaMessage(webpage);
				msgw.title = shareTitle;

				msgw.description = shareDesc;
				System.out.println("~~~~~~微信bitmap~~~" + bitmap.getWidth());
				// The loaded bitmap is converted to bytes by WXUtils and used as the link's
				// thumbnail.
				msgw.thumbData = WXUtils.Bitmap2Bytes(bitmap);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msgw;
				// isFriendGroup true posts to the timeline; false sends to a single chat.
				req.scene = isFriendGroup ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				wxApi.sendReq(req);
			} else {
				// Any other message shows its obj as a toast.
				AppUtils.showToast(context, msg.obj.toString());
			}
		}
	}
	
	/**
	 * @Title: getImageStream
	 * @Description: 获取图片流
	 * @Param @param path
	 * @Return InputStream
	 */
	protected static InputStream getImageStream(String path) throws Exception {

		// Returns the response stream only on HTTP 200 after a 10-second connect timeout; other
		// status codes give null, and connection failures throw to the caller.
		URL url = new URL(path);

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		conn.setConnectTimeout(10000);

		conn.setRequestMethod("GET");

		InputStream inputStream = null;

		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

			System.out.println("~~~~getImageStream~~~~");
			inputStream = conn.getInputStream();

		}

		return inputStream;

	}

	/**
	 * @Title: shareLocalImage
	 * @Description: 微信分享本地图片
	 * @Param @param context
	 * @Param @param picUrl 本地图片路径
	 */
	public static void shareLocalImage(Context context, String picUrl,
			boolean isFriendGoup) {
		if (!getWXAPI(context).isWXAppInstalled()) {
			AppUtils.showToast(context, "未安装微信客户端！");
		} else {
			String path = picUrl;
			File file = new File(path);
			// The file's existence is checked before the app is registered.
			if (!file.exists()) {
				AppUtils.showToast(context, "抱歉，找不到图片路径");
			} else {
				unregisterApp();
				registerApp(context);
				try {
				WXImageObject imgObj = new WXImageObject();
				imgObj.setImagePath(path);
				WXMediaMessage msgw = new WXMediaMessage();
				msgw.mediaObject = imgObj;
				Bitmap bmp = BitmapFactory.decodeFile(path);
				// decodeFile gives null for a file it cannot decode; the share is then dropped
				// with a toast.
				if (bmp == null) {
					AppUtils.showToast(context, "分享图片出错");
					return;
				}
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				if(bmp != null && !bmp.isRecycled()){
					// The full-size bitmap is recycled once scaled; only the thumbnail goes into
					// the message.
					bmp.recycle();
					bmp = null;
				}
				msgw.setThumbImage(thumbBmp);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msgw;
				req.scene = isFriendGoup?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
				wxApi.sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	public interface IGetShareDataListener{ 
		/**
		 * @Title: getDataDone
		 * @Return boolean 获取数据成功，取消loading，进行分享，失败，不用处理
		 */
		boolean getDataDone();
	}
}
