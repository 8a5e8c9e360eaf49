package com.welnodor.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把 assets/diyjs 下的卡片网页资源（脚本、样式、图片）复制到 getExternalFilesDir(null)/diyjs，
 * 与生成的 card_make1.html 放在一起，网页按相对路径引用。已存在且大小相同的文件不再复制。
 */
public class AssetCopyer {
	private static final String ASSET_DIR = "diyjs";

	private final Context context;

	public AssetCopyer(Context context) {
		this.context = context;
	}

	public void copy() throws IOException {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			throw new IOException("external files dir unavailable");
		}
		String[] names = context.getAssets().list(ASSET_DIR);
		// No bundled page resources: nothing to copy.
		if (names == null || names.length == 0) {
			return;
		}
		copyDir(context.getAssets(), ASSET_DIR, new File(root, ASSET_DIR));
	}

	/**
	 * list() 对文件返回空数组，据此区分目录和文件
	 */
	private void copyDir(AssetManager assets, String path, File target) throws IOException {
		String[] names = assets.list(path);
		if (names == null || names.length == 0) {
			copyFile(assets, path, target);
			return;
		}
		target.mkdirs();
		for (String name : names) {
			copyDir(assets, path + "/" + name, new File(target, name));
		}
	}

	private void copyFile(AssetManager assets, String path, File target) throws IOException {
		InputStream in = assets.open(path);
		try {
			if (target.exists() && target.length() == in.available()) {
				return;
			}
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
