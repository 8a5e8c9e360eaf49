/*
 * Shares content to Yixin through one static IYXAPI, created on first use with an app ID chosen by
 * the context's package name. shareUrl checks its inputs, loads the picture asynchronously, and
 * posts either the bitmap or an error text to ShareUrlHandler. The handler registers the app and
 * sends a web-page message with that bitmap as its thumbnail. sharePicture sends a local file
 * directly, with a 100×100 thumbnail. Each request carries a transaction string from
 * buildTransaction. zoomBitmap is a separate 210×210 scaler that no other method here calls.
 */
package com.telmerex.imusic.controller.diy.yxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.PicUtils;
import com.telmerex.imusic.controller.diy.utils.QLAsyncImage;
import com.telmerex.imusic.controller.diy.utils.WXUtils;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;

import java.io.File;

public class YXShareUtil 
{

	/**
	 * Shared by getAPI, registerApp, the handler and sharePicture. The first context passed
	 * decides the app ID for the rest of the process. If that package matches none of the three
	 * names, api stays null and the calls made on it here throw NullPointerException.
	 */
	private static IYXAPI api;
	
	public static final String YX_APP_ID_ITING = "YOUR_YX_APP_ID_ITING";  
	public static final String YX_APP_ID_IMUSIC = "YOUR_YX_APP_ID_IMUSIC";
	public static final String YX_APP_ID_ISHANG = "YOUR_YX_APP_ID_ISHANG";
	
	public static IYXAPI getAPI(Context context) {
		if (api == null) {
			if ("com.fenberen.iting".equals(context.getPackageName())) {
				api = YXAPIFactory.createYXAPI(context, YX_APP_ID_ITING);

			} else if ("com.telmerex.imusic.controller".equals(context.getPackageName())) {
				api = YXAPIFactory.createYXAPI(context, YX_APP_ID_IMUSIC);

			} else if ("com.fenberen.ishang".equals(context.getPackageName())) {
				api = YXAPIFactory.createYXAPI(context, YX_APP_ID_ISHANG);

			}
		}
		return api;
	}

	public static void registerApp(Context context)
	{
		// Repeats getAPI's creation step so it works when called first. It then registers with the
		// API on every call.
		if (api == null) 
		{
			if ("com.fenberen.iting".equals(context.getPackageName())) 
			{
				api = YXAPIFactory.createYXAPI(context, YX_APP_ID_ITING);

			}
			else if ("com.telmerex.imusic.controller".equals(context.getPackageName())) 
			{
				api = YXAPIFactory.createYXAPI(context, YX_APP_ID_IMUSIC);

			}
			else if ("com.fenberen.ishang".equals(context.getPackageName())) 
			{
				api = YXAPIFactory.createYXAPI(context, YX_APP_ID_ISHANG);

			}
		}
		
		api.registerApp();
	}


	private static String buildTransaction(final String type) {

		// For example, type "img" at a clock value of 12345 gives "img12345". A null type gives
		// the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();

	}

	
	public static void shareUrl(final Context context, final String title, final String desc, final String picUrl, final String shareUrl, final boolean isFriendGoup) 
	{
		final IYXAPI api = getAPI(context);
		
		if(!api.isYXAppInstalled()){
			AppUtils.showToast(context, "未安装易信客户端！");
			return;
		}
		
		// picUrl and desc must both be non-empty, and either failure shows the same image error
		// toast. A null picUrl, desc or shareUrl throws here.
		if (!picUrl.equals(""))
		{
			if (desc.length() <= 0) 
			{ 
				AppUtils.showToast(context, "分享图片出错"); 
				return; 
			}
		}
		else 
		{ 
			AppUtils.showToast(context, "分享图片出错"); 
			return; 
		}
		
		
		// shareUrl must be non-empty, otherwise the address error toast is shown.
		if (!shareUrl.equals(""))
		{
			if (shareUrl.length() <= 0) 
			{ 
				AppUtils.showToast(context, "分享地址出错"); 
				return; 
			}
		}
		else 
		{ 
			AppUtils.showToast(context, "分享地址出错"); 
			return; 
		}
		
		// Created with the default constructor, so it is bound to the calling thread's Looper.
		// Messages posted from the image callback are therefore handled on that thread.
		final ShareUrlHandler handler = new ShareUrlHandler(context, title, desc, shareUrl,isFriendGoup);
    	
    	try 
    	{
			String url=picUrl;
			PicUtils.getcontentPic(url);
			ImageView imageview=new ImageView(context);
			// The context is cast to Activity, so callers must pass an Activity. Any other Context
			// throws ClassCastException, which the catch below reports with the image error toast.
			QLAsyncImage imageLoader = new QLAsyncImage((Activity) context);
			imageLoader.loadImage(url, imageview, new QLAsyncImage.ImageCallback() 
			{
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					System.out.println("====bitmap==========" + bitmap);
					// If the image fails to load, nothing is shared and an error toast is posted
					// instead. A non-null bitmap is sent to the handler, with what set to 0.
					if(bitmap!=null)
					{
						Message msg = new Message();
			            msg.what = 0;
			            msg.obj=bitmap;
						handler.sendMessage(msg);
					}
					else
					{
						handler.obtainMessage(1, "分享图片出错").sendToTarget();
					}
				}
			});
				
		}
		catch(Exception e)
		{
			try 
			{
				e.printStackTrace();
				handler.obtainMessage(1, "分享图片出错").sendToTarget();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	        
	}
	
private static class ShareUrlHandler extends Handler
{
		
	private Context	    		context;
	private String	    		shareUrl;
	private String    			shareTitle;
	private String  			shareDesc;
	private boolean 			isFriendGroup;
		
	public ShareUrlHandler(Context c, String title, String desc, String targetUrl, boolean isFriend) 
	{		
			context  		= c;
			shareTitle 		= title;
			shareDesc 		= desc;
			shareUrl 		= targetUrl;
			isFriendGroup   = isFriend;
			
	}
		
	@Override
	public void handleMessage(Message msg) 
	{
		  // A message with what 0 carries the loaded bitmap. Any other value carries a String to
		  // toast.
		  if (msg.what == 0)
		  {
			try 
			{
					// Blocks the handler's thread for one second before sending. An interruption
					// is printed and the send still goes ahead.
					Thread.sleep(1000);
			} catch (InterruptedException e1) 
			{
					e1.printStackTrace();
			}
			Bitmap bitmap = (Bitmap) msg.obj;

			registerApp(context);
			
			final IYXAPI api = getAPI(context);
			
			YXWebPageMessageData webpage = new YXWebPageMessageData();
			webpage.webPageUrl = shareUrl;
			final YXMessage webpageMessage = new YXMessage(webpage);
			webpageMessage.title = shareTitle;
			webpageMessage.description = shareDesc;
			// The whole loaded bitmap is turned into thumbnail bytes as is, without zoomBitmap.
			webpageMessage.thumbData = WXUtils.Bitmap2Bytes(bitmap);
			
			SendMessageToYX.Req req = new SendMessageToYX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = webpageMessage;
			// 1: 朋友圈, 0: 会话
			req.scene = isFriendGroup?1:0;
			api.sendRequest(req);
			System.out.println("~~~~~~易信bitmap~~~"+bitmap.getWidth());
		  }
		  else
		  {
			  AppUtils.showToast(context, msg.obj.toString());
		  }
	}
}

	/* 缩放为210*210的缩略图 */
	public static Bitmap zoomBitmap(Bitmap mBitmap) {
		// Scales width and height separately to exactly 210, so the aspect ratio is not kept: a
		// 420×105 bitmap uses factors 0.5 and 2.0. When resized, the input is recycled and must
		// not be used again. A 210×210 input is returned unchanged. Any exception, including one
		// from a null input, gives null.
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			int bmpWidth = mBitmap.getWidth();
			int bmpHeight = mBitmap.getHeight();
			if (bmpWidth == 210 && bmpHeight == 210) {
				return mBitmap;
			} else {
				float scaleWidth = ((float) 210) / bmpWidth;
				float scaleHeight = ((float) 210) / bmpHeight;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
				Bitmap resizeBmp = Bitmap.createBitmap(mBitmap, 0, 0, bmpWidth, bmpHeight, matrix, false);
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
				}
				mBitmap = resizeBmp;
				return mBitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	/**
	 * 分享本地图片
	 * 
	 * @param context
	 * @param picPath
	 * @param isFriendGroup
	 */
	public static void sharePicture(final Context context, final String picPath, final boolean isFriendGroup)
	{
		// The file must exist and must decode to a bitmap. Either failure shows a toast and
		// returns, and any other exception is printed.
		final IYXAPI api = getAPI(context);
		
		if(!api.isYXAppInstalled()){
			AppUtils.showToast(context, "未安装易信客户端！");
			return;
		}

		try {
			File file = new File(picPath);
			if (!file.exists()) {
				AppUtils.showToast(context, "图片不存在..." + picPath);
				return;
			}
			
			registerApp(context);
			
			YXImageMessageData imgObj = new YXImageMessageData();
			imgObj.imagePath = picPath;
			
			YXMessage msg = new YXMessage();
			msg.messageData = imgObj;
			Bitmap bmp = BitmapFactory.decodeFile(picPath);
			if (bmp == null) {
				AppUtils.showToast(context, "分享图片出错");
				return;
			}
			// The thumbnail is always 100×100. The full bitmap is recycled once the thumbnail
			// exists, and the image itself is sent by path.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
			SendMessageToYX.Req req = new SendMessageToYX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = isFriendGroup?1:0;
			api.sendRequest(req);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
