/*
 * Reads a whole file into a byte array in 8 KB chunks and closes the stream even when reading
 * fails.
 */
package com.telmerex.net.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	/**
	 * 读取整个文件到内存
	 */
	public static byte[] readFileToBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The initial capacity is the file length, or 32 bytes for an empty file, so most
			// files fit without the buffer growing.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(file.length(), 32));
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			// Runs after both success and an IOException; an error thrown by close itself
			// propagates.
			in.close();
		}
	}
}
