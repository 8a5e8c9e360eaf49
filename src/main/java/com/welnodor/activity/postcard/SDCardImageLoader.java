package com.welnodor.activity.postcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：按构造时给的宽高取样解码，内存缓存（LruCache，占可用内存的1/8），后台线程解码、主线程回调。
 * smallRate 是最少缩小的倍数（1 大图、3 预览条、4 图片墙）；缓存按取样尺寸、倍数、路径和文件的修改时间、长度区分（重写的文件重新解码），各实例共用。
 */
public class SDCardImageLoader {
	private static LruCache<String, Bitmap> imageCache;
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int screenW, screenH;

	public interface ImageCallback {
		/** 解码完成（主线程）；解码失败时为null */
		void imageLoaded(Bitmap imageBitmap);
	}

	public SDCardImageLoader(int screenW, int screenH) {
		this.screenW = screenW;
		this.screenH = screenH;
		synchronized (SDCardImageLoader.class) {
			if (imageCache == null) {
				imageCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						return value.getRowBytes() * value.getHeight();
					}
				};
			}
		}
	}

	/**
	 * 同步解码（在调用线程），先查缓存
	 */
	public Bitmap loadDrawable(int smallRate, String filePath) {
		String key = key(smallRate, filePath);
		Bitmap bitmap = imageCache.get(key);
		if (bitmap == null) {
			bitmap = decode(filePath, smallRate);
			if (bitmap != null) {
				imageCache.put(key, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * 缓存中有就直接返回且不回调；否则返回null，后台解码后回调
	 */
	public Bitmap loadDrawable(final int smallRate, final String filePath, final ImageCallback callback) {
		Bitmap cached = imageCache.get(key(smallRate, filePath));
		if (cached != null) {
			return cached;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadDrawable(smallRate, filePath);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.imageLoaded(bitmap);
						}
					}
				});
			}
		});
		return null;
	}

	/**
	 * 载入到ImageView。调用前须 imageView.setTag(filePath)：回调时tag已换成别的路径（行被复用）就不设置
	 */
	public void loadImage(int smallRate, final String filePath, final ImageView imageView) {
		Bitmap bitmap = loadDrawable(smallRate, filePath, new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap) {
				if (imageBitmap != null && filePath.equals(imageView.getTag())) {
					imageView.setImageBitmap(imageBitmap);
				}
			}
		});
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(null);
		}
	}

	private String key(int smallRate, String filePath) {
		File file = new File(filePath);
		return screenW + "x" + screenH + "/" + smallRate + ":" + filePath + "@" + file.lastModified() + "+" + file.length();
	}

	/**
	 * 取样：缩小到仍不小于 screenW x screenH 的最大2的幂倍数（宽高未知即0时不按尺寸缩小），且至少缩小 smallRate 倍
	 */
	private Bitmap decode(String filePath, int smallRate) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			if (screenW > 0 && screenH > 0) {
				while (opts.outWidth / (sample * 2) >= screenW && opts.outHeight / (sample * 2) >= screenH) {
					sample *= 2;
				}
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = Math.max(sample, smallRate);
			return BitmapFactory.decodeFile(filePath, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}
