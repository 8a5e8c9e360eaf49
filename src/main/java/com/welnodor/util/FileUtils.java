package com.welnodor.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 音乐卡片裁剪图的存取
 */
public class FileUtils {
	/** 裁剪后的图片目录 */
	private static final String CLIP_DIR = Environment.getExternalStorageDirectory() + "/kkmusic/clip/";

	/**
	 * 路径中的文件名，例如 /sdcard/DCIM/a.jpg -> a.jpg
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 把图片以JPEG存到裁剪目录下，同名文件被覆盖；失败时返回的文件不存在
	 */
	public static File saveImg(Bitmap bitmap, String fileName) {
		File dir = new File(CLIP_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName == null || fileName.length() == 0 ? System.currentTimeMillis() + ".jpg" : fileName);
		FileOutputStream out = null;
		boolean saved = false;
		try {
			out = new FileOutputStream(file);
			boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			saved = compressed;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					saved = false;
					e.printStackTrace();
				}
			}
		}
		if (!saved) {
			file.delete();
		}
		return file;
	}
}
