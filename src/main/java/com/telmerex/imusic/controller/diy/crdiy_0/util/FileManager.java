package com.telmerex.imusic.controller.diy.crdiy_0.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.webkit.URLUtil;

import com.telmerex.imusic.controller.diy.tools.Tracer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileManager {
	/**
	 * Used by getMobilePath to find the app-private files directory, and handed on to copyFile by
	 * copyToSD and copyToMobile.
	 */
	private final Context context;
	private final Runtime runtime;

	public FileManager(Context context) {
		this.context = context;
		this.runtime = Runtime.getRuntime();
	}

	/**
	 * 读取文件
	 * 
	 * @param url
	 * @return
	 */
	public static byte[] ReadFile(String url) {
		// Stays null when the path is not an existing regular file or opening it fails; the array
		// is sized from available() and filled one byte per read() call until -1.
		byte[] allData = null;
		File file = new File(url.replaceAll("file://", ""));
		int count = 0;
		FileInputStream fIn = null;
		try {
			if (file.exists() && file.isFile()) {
				fIn = new FileInputStream(file);
				int iContent = 0;
				allData = new byte[fIn.available()];
				while ((iContent = fIn.read()) != -1) {
					allData[count] = (byte) iContent;
					count++;
				}
			}

		} catch (Exception e) {
			Tracer.error(e.getMessage());
		} finally {
			if (fIn != null) {
				try {
					fIn.close();
				} catch (IOException e) {
					Tracer.error(e.getMessage());
				}
			}
		}
		return allData;
	}

	/**
	 * 写文件
	 * 
	 * @param url
	 * @param name
	 * @param data
	 */
	public void WriteFile(String url, String name, byte[] data) {
		// createFile returns null when name is null; the stream constructor then throws, the
		// exception is printed and nothing is written. An existing file is truncated before data
		// is written.
		File file = createFile(url, name);
		FileOutputStream fOut = null;
		try {

			fOut = new FileOutputStream(file);
			fOut.write(data);
			fOut.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					Tracer.error(e.getMessage());
				}
			}
		}

	}
	
	/**
	 * Sizes the array from file.length() and loops on read(buffer, offset, remaining) because one
	 * read may return fewer bytes than asked.
	 */
	private static byte[] getBytesFromFile(File file) {
		InputStream is = null;
		byte[] bytes = null;

		try {
			is = new FileInputStream(file);
			// Get the size of the file
			long length = file.length();

			if (length > Integer.MAX_VALUE) {
				// File is too large
				Log.v("TAG", "File is too large.....");
			}

			// Create the byte array to hold the data
			bytes = new byte[(int) length];

			// Read in the bytes
			int offset = 0;
			int numRead = 0;
			// Stops when the array is full or the stream reports end of data with -1.
			while (offset < bytes.length
					&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}

			// Ensure all the bytes have been read in
			if (offset < bytes.length) {
				// A short read is thrown here, caught below and logged, and the partly filled
				// array is still returned.
				throw new IOException("Cound not completely read file "
						+ file.getName());
			}

			// Close the input stream and return bytes
			is.close();
		} catch (Exception e) {
			Tracer.error(e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Tracer.error(e.getMessage());
				}
			}
		}

		return bytes;

	}

	/**
	 * 读 UTF 数据文件
	 * 
	 * @param fileURL
	 * @return
	 */
	public static String readUTF(String fileURL) {
		// Reads one string in DataInputStream's length-prefixed modified UTF-8 form, as writeUTF
		// below produces; returns null if the file is missing or not a regular file.
		String strUTF = null;
		File fileRead = new File(fileURL.replaceAll("file://", ""));

		FileInputStream fIs = null;
		DataInputStream dis = null;
		try {
			if (fileRead.exists() && fileRead.isFile()) {
				fIs = new FileInputStream(fileRead);
				dis = new DataInputStream(fIs);
				strUTF = dis.readUTF();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fIs != null) {
					fIs.close();
				}

				if (dis != null) {
					dis.close();
				}
			} catch (IOException e) {
				Tracer.error(e.getMessage());
			}
		}

		return strUTF;
	}

	/**
	 * 写 UTF 数据文件
	 * 
	 * @param url
	 * @param name
	 * @param content
	 */
	public void writeUTF(String url, String name, String content) {
		// DataOutputStream.writeUTF throws UTFDataFormatException when the encoded string exceeds
		// 65535 bytes; that exception is printed and the file is left truncated.
		File file = createFile(url, name);
		FileOutputStream fOut = null;
		DataOutputStream dos = null;
		if (file != null) {
			try {
				if (file.isFile()) {
					fOut = new FileOutputStream(file);
					dos = new DataOutputStream(fOut);
					dos.writeUTF(content);
					dos.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fOut != null) {
						fOut.close();
					}
					if (dos != null) {
						dos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 判断目录是否存在
	 * 
	 * @param path
	 *            目录路径
	 * @return
	 */
	public static boolean isFileExists(String path) {
		File f = new File(path);
		return f.exists() && f.isDirectory();
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param url
	 *            文件路径
	 * @return
	 */
	public static boolean isExists(String url) {
		File f = new File(url);
		if (f.exists() && f.isFile()) {
			return true;
		}
		return false;
	}

	/**
	 * 文获取件的大小
	 * 
	 * @param url
	 * @return
	 */
	public static long getFileSize(String url) {
		// Null or blank input gives 0. A network URL costs a full GET and returns the entity's
		// content length, which is -1 when the server sends none; a non-200 status or an exception
		// leaves 0.
		long result = 0;
		if (url != null && url.trim().length() != 0) {
			long size = 0;
			if (URLUtil.isNetworkUrl(url)) {
				try {
					if (url.indexOf("null") == -1){
						HttpGet get = new HttpGet(url);
						DefaultHttpClient client = new DefaultHttpClient();
						try {
						HttpResponse rsp = client.execute(get);
						
						if (rsp.getStatusLine() != null && rsp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							HttpEntity httpEntity = rsp.getEntity();
							if (httpEntity == null) {
								size = 0;
							} else {
								size = httpEntity.getContentLength();
							}
						}
						} finally {
							// Shutting down the connection manager releases the connection whether
							// or not execute threw.
							client.getConnectionManager().shutdown();
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				File fileTemp = new File(url.replaceAll("file://", ""));
				if (fileTemp.exists() && fileTemp.isFile()) {
					size = fileTemp.length();
				}
			}
	
			result = size;
		}
		return result;
	}

	/**
	 * 删除文件
	 * 
	 * @param url
	 *            待删除的文件路径
	 */
	public static void delect(String url) {
		// Only a regular file is deleted; a directory or missing path is just logged, and
		// delete()'s result is ignored.
		File fileDe = new File(url.replaceAll("file://", ""));
		try {
			if (fileDe.exists() && fileDe.isFile()) {
				fileDe.delete();
			} else {
				Tracer.info("file is not exists");
			}
		} catch (Exception e) {
			Tracer.error(e.getMessage());
		}
	}

	/**
	 * 删除目录
	 * 
	 * @param URL
	 */
	public static boolean deleteDir(String URL) {
		// Non-empty subdirectories are emptied by recursion; files and empty subdirectories are
		// deleted in place. The final delete() result is what is returned, so a plain file path is
		// simply deleted and reports success.
		File dir = new File(URL.replaceAll("file://", ""));
		if (dir.isDirectory()) {
			if (dir.listFiles().length > 0) {
				for (File child : dir.listFiles()) {
					if (child.isDirectory() && child.listFiles().length > 0) {
						deleteDir(child.getAbsolutePath());
					} else {
						child.delete();
					}
				}
			}
		}
		return dir.delete();
	}

	/**
	 * 清空目录
	 * 
	 * @param URL
	 *            目录
	 * @return
	 */
	public static boolean clearDir(String URL) {
		// Each child's result overwrites the last, so the return value reflects only the last
		// child; an empty or missing directory returns false. With children a (fails) then b
		// (succeeds), the result is true.
		boolean sucess = false;
		File dir = new File(URL.replaceAll("file://", ""));
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {
				for (String element : children) {
					File childrenFile = new File(dir, element);
					sucess = deleteDir(childrenFile.getAbsolutePath());
				}
			}
		}
		return sucess;
	}
	
	/**
	 * 查看网络文件是不是存在
	 * 
	 * @param url
	 * @return
	 */
	public static boolean fileIsExists(String url) {
		// Network URLs are true only on an HTTP 200; local paths are true only for an existing
		// regular file. Null, a URL containing "null", or any exception gives false.
		boolean result = false;
		if (url != null) {
			try {
				if (URLUtil.isNetworkUrl(url)) {
					try {
						if (url.indexOf("null") == -1){
							HttpGet get = new HttpGet(url);
							DefaultHttpClient client = new DefaultHttpClient();
							try {
							HttpResponse rsp = client
									.execute(get);
							if (rsp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								result = true;
							} else {
								result = false;
							}
							} finally {
								client.getConnectionManager().shutdown();
							}
						}else{
							result = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						result = false;
					}
				} else {
					File fileE = new File(url.replaceAll("file://", ""));
					if (fileE.isFile() && fileE.exists()) {
						result = true;
					} else {
						result = false;
					}
				}
			} catch (Exception ex) {
				Tracer.error(ex.getMessage());
			}
		}
		return result;
	}

	/**
	 * 查看网络文件是不是存在，并且返回长度
	 * 
	 * @param url
	 * @return
	 */
	public static String[] getFileInfo(String url) {
		// Element 0 is "true" or "false" and element 1 is the length as text; the network length
		// can be "-1" when the server sends no length.
		String[] info = { "false", "0" };
		if (url != null) {
			try {
				if (URLUtil.isNetworkUrl(url)) {
					try {
						if (url.indexOf("null") == -1){
							HttpGet get = new HttpGet(url);
							DefaultHttpClient client = new DefaultHttpClient();
							try {
							HttpResponse rsp = client
									.execute(get);
							if (rsp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								info[0] = "true";
								info[1] = rsp.getEntity().getContentLength() + "";
							} else {
								info[0] = "false";
								info[1] = "0";
							}
							} finally {
								client.getConnectionManager().shutdown();
							}
						}else{
							info[0] = "false";
							info[1] = "0";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					File fileE = new File(url.replaceAll("file://", ""));
					if (fileE.isFile() && fileE.exists()) {
						info[0] = "true";
						info[1] = fileE.length() + "";
					} else {
						info[0] = "false";
						info[1] = "0";
					}
				}
			} catch (Exception ex) {
				Tracer.error(ex.getMessage());
			}
		}
		return info;
	}

	/**
	 * 创建文件，如果文件不存在则新建
	 * 
	 * @param path
	 * @param name
	 * @return
	 */
	public File createFile(String path, String name) {
		// The directory is created and opened up even when name is null, in which case null is
		// returned. The File is returned even if createNewFile failed and only logged.
		File file = null;
		try {
			File temp = new File(path);
			if (!temp.exists()){
				temp.mkdirs();
			}
			openPermissions(temp);
			
			if (name == null){
				return null;
			}
			
			file = new File(temp, name);
			
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					Tracer.error(e.getMessage());
				}
			}
			openPermissions(file);
		} catch (Exception e) {
			Tracer.error(e.getMessage());
		}

		return file;
	}	

	/**
	 * Read and execute are granted to everyone (ownerOnly false), while write is granted to the
	 * owner only (ownerOnly true).
	 */
	private static void openPermissions(File target) {
		target.setReadable(true, false);
		target.setExecutable(true, false);
		target.setWritable(true, true);
	}

	/**
	 * 存储器可用内存
	 * 
	 * @return
	 */
	public static long getAvailableInternalMemorySize() {
		// Free bytes are available blocks times block size in long arithmetic, e.g. 1000 blocks of
		// 4096 bytes give 4,096,000.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * 外部存储
	 * 
	 * @return
	 */
	public static long getAvailableExternalMemorySize() {
		// Returns -1 when external storage is not mounted, so callers must not read that value as
		// a byte count.
		if (isHaveSDCard()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return -1;
		}
	}

	/**
	 * 外部存储是否存在
	 * 
	 * @return
	 */
	public static boolean isHaveSDCard() {
		boolean flay = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			flay = true;
		} else {
			flay = false;
		}
		return flay;
	}

	/**
	 * 拷贝文件
	 * 
	 * @param context
	 * @param input
	 * @param output
	 * @return
	 */
	public static boolean copyFile(Context context, String input, String output) {
		Tracer.debug("in = " + input);
		Tracer.debug("out = " + output);

		boolean sucess = false;
		// Paths equal ignoring case count as success without copying.
		if (!input.equalsIgnoreCase(output)) {
			// The output is split at its last '/', so "/a/b/c.mp3" gives directory "/a/b/" and
			// name "c.mp3" for createFile, which makes sure the target exists.
			int i = output.lastIndexOf("/");
			new FileManager(context).createFile(output.substring(0, i + 1),
					output.substring(i + 1));
			DataOutputStream dos = null;
			DataInputStream dis = null;
			try {
				dos = new DataOutputStream(
						new FileOutputStream(output));
				// Copies in 1024-byte chunks; success is set only after the whole input has been
				// read to -1.
				byte[] buffer = new byte[1024];
				dis = new DataInputStream(new FileInputStream(input));
				int lanth = 0;
				while ((lanth = dis.read(buffer)) != -1) {
					dos.write(buffer, 0, lanth);
					dos.flush();
				}
				sucess = true;
			} catch (Exception e) {
				Tracer.error(e.getMessage());
			} finally {
				try {
					if (dos != null) {
						dos.close();
					}
					if (dis != null) {
						dis.close();
					}
				} catch (Exception ex) {
					Tracer.error(ex.getMessage());
				}
			}
		} else {
			sucess = true;
		}
		return sucess;
	}

	public void copyToSD(String fileDownURL, String geciPath, String musicName) {
		// The internal music and lyrics files are deleted when empty or once their copy succeeds.
		if (fileIsExists(getMobilePath(fileDownURL))) {
			// An empty source skips the copy but keeps copied true, so it is still deleted; a
			// failed copy leaves the source in place.
			boolean copied = true;
			if (getFileSize(getMobilePath(fileDownURL)) > 0)// 确认文件也
			{
				Log.v("TAG copyToSD", fileDownURL + " "
						+ getMobilePath(fileDownURL));
				copied = copyFile(context, getMobilePath(fileDownURL), fileDownURL);
			}
			if (copied) {
				delect(getMobilePath(fileDownURL));
			}
		}

		// The lyric file sits beside the private track with ".bmp" replaced by ".lrc", and is
		// copied to geciPath plus musicName plus ".lrc".
		if (fileIsExists(getGeciPath(getMobilePath(fileDownURL))))// 复制歌词
		{
			boolean copied = true;
			if (getFileSize(getGeciPath(getMobilePath(fileDownURL))) > 0)// 确认文件也
			{
				copied = copyFile(context, getGeciPath(getMobilePath(fileDownURL)),
						geciPath + musicName + ".lrc");
			}
			if (copied) {
				delect(getGeciPath(getMobilePath(fileDownURL)));
			}
		}
	}

	public void copyToMobile(String fileDownURL, String geciPath,
			String musicName) {
		// Mirrors copyToSD with the source built by getSDPath: empty files are deleted without
		// copying, and sources whose copy fails are kept.
		if (fileIsExists(getSDPath(fileDownURL))) {
			boolean copied = true;
			if (getFileSize(getSDPath(fileDownURL)) > 0)// 确认文件也
			{
				Log.v("TAG copyToMobile", fileDownURL + " "
						+ getSDPath(fileDownURL));
				copied = copyFile(context, getSDPath(fileDownURL), fileDownURL);
			}
			if (copied) {
				delect(getSDPath(fileDownURL));
			}
		}

		if (fileIsExists(getGeciPath(getSDPath(fileDownURL))))// 复制歌词
		{
			boolean copied = true;
			if (getFileSize(getGeciPath(getSDPath(fileDownURL))) > 0)// 确认文件也
			{
				copied = copyFile(context, getGeciPath(getSDPath(fileDownURL)), geciPath
						+ musicName + ".lrc");
			}
			if (copied) {
				delect(getGeciPath(getSDPath(fileDownURL)));
			}
		}
	}

	public static String getGeciPath(String musicPath) {
		// The path must contain ".bmp", or indexOf returns -1 and substring throws; "/x/song.bmp"
		// becomes "/x/song.lrc".
		return musicPath.substring(0, musicPath.indexOf(".bmp")) + ".lrc";
	}

	public static String getSDPath(String mobilePath) {
		// The last '/' is kept with the name, so "/data/x/song.bmp" becomes
		// "/sdcard/iMusicBox/shared/song.bmp"; a path without '/' makes substring(-1) throw.
		int tempIndex = mobilePath.lastIndexOf("/");
		return "/sdcard/iMusicBox/shared" + mobilePath.substring(tempIndex);
	}

	public String getMobilePath(String SDPaht) {
		// Same last-segment rule as getSDPath, but rooted at the app's private files directory
		// instead of external storage.
		int tempIndex = SDPaht.lastIndexOf("/");
		String mobilePath = context.getFilesDir().toString()
				+ "/iMusicBox/shared" + SDPaht.substring(tempIndex);
		return mobilePath;
	}

	public boolean getFileCancel = false;

	private static ReadMediaStore mReadMediaStore = new ReadMediaStore();

	public static String getFileMP3(String fileURLOld, String format) {
		String newURLFile = fileURLOld;

		// Only when "." plus format is absent (or at index 0) is the name rebuilt: "/m/a.bmp" with
		// "mp3" becomes "/m/a.mp3". A name with neither the format nor ".bmp" makes substring
		// throw.
		if (fileURLOld.indexOf("." + format) < 1)// 是否包含 +format
		{
			int end = fileURLOld.indexOf(".bmp");
			newURLFile = fileURLOld.substring(0, end) + "." + format;
		}

		try {
			File oldFile = new File(fileURLOld);
			File newFile = new File(newURLFile);
			// The file is renamed on disk if it exists, but the new name is returned even when the
			// rename fails.
			if (oldFile.exists() && oldFile.isFile()) {
				oldFile.renameTo(newFile);
			}
		} catch (Exception e) {
			Tracer.error(e.getMessage());
		}
		return newURLFile;

	}

	public static void deleteFile(String path) {
		try {
			String[] filelist = getSubFileList(path);
			for (int i = 0; i < filelist.length; i++) {
				// Names are appended directly to path, so path must end with a separator; only
				// regular files are removed and subdirectories stay.
				File delfile = new File(path + filelist[i]);
				if (delfile.exists() && delfile.isFile()) {
					delfile.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String[] getSubFileList(String path) {
		File file = new File(path);

		String[] filelist = file.list();

		// File.list() returns null for a missing path or a non-directory, so callers always get an
		// array, possibly empty.
		if (filelist == null) {
			filelist = new String[0];
		}
		return filelist;
	}

	public static FileInputStream getFileStream(String path, String fileName) {
		// Returns null when the file cannot be opened; otherwise the caller must close the stream.
		FileInputStream fileInputStream = null;
		File file = new File(path, fileName);
		try {
			fileInputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {

			System.out.println("fileNotExit !!!");

			e.printStackTrace();
		}
		return fileInputStream;

	}

	public void saveMyBitmap(Bitmap bitmap, String path, String bitName)
			throws IOException {
		File f = new File(path, bitName);
		// createNewFile throws IOException if the parent directory is missing, and that
		// propagates; an existing file is overwritten by the stream.
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
			// PNG is lossless, so the quality value 100 is ignored by compress.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		} catch (FileNotFoundException e) {
			System.out.println("Filemanager saveMyBitmap FileNotFoundException");
		} finally {
			if (fOut != null) {
				fOut.flush();
				fOut.close();
			}
		}
	}
}
