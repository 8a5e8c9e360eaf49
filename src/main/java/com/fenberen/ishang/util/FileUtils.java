/*
 * File system helpers: copying, creating, deleting, sizing, writing streams to files and finding
 * the cache directory. copyFile and writeFromInput share the private write, which copies through
 * an 8 KB buffer and closes its output stream itself. copyFile closes the input it opens, while
 * writeFromInput leaves the caller's stream open. close prints close failures instead of throwing
 * them, so cleanup in finally blocks cannot hide the first error.
 */
package com.fenberen.ishang.util;

import android.content.Context;
import android.os.Environment;

import com.telmerex.globalLibrary.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 复制文件，目标目录不存在时先建立；成功返回true
     */
    public static boolean copyFile(File src, File target) {
        // A directory or a missing file is refused before anything is created at the target.
        if (src == null || target == null || !src.isFile()) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            // FileOutputStream truncates an existing target, so the copy replaces it instead of
            // appending.
            return write(in, target);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * 建立文件（连同所在目录），文件已存在时不动它
     */
    public static File createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // createNewFile returns false for an existing file, which keeps its content. On
            // IOException the File is still returned, so callers may get a path that does not
            // exist.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 清空目录：删除其下全部文件和子目录，目录本身保留
     */
    public static void delAllFile(String folder) {
        // A null path, a path that is not a directory, or an unreadable directory gives a null
        // listing and nothing is done; the folder itself is never passed to removeDir.
        File[] children = folder == null ? null : new File(folder).listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtil.removeDir(child);
            }
        }
    }

    /**
     * 删除文件；是目录时连同其内容一起删除
     */
    public static void deleteFile(String path) {
        if (path != null) {
            FileUtil.removeDir(new File(path));
        }
    }

    /**
     * 应用缓存目录的路径（不带末尾的/），优先用外部存储
     */
    public static String getCacheDirectory(Context context) {
        File dir = null;
        // getExternalCacheDir can return null even when the storage is mounted, so the internal
        // cache directory is the fallback in both cases.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 文件大小；目录则累计其下全部文件
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        // A directory adds up its children recursively; an unreadable directory (null listing)
        // counts as 0, and directory entries add nothing themselves.
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * 字节数转成显示文字，如 512B、12.5KB、3.2MB、1.1GB
     */
    public static String getFileSizeString(long size) {
        DecimalFormat df = new DecimalFormat("0.0");
        // Steps are powers of 1024, and 1024*1024*1024 still fits in an int. For example 1536 →
        // "1.5KB" and 5000000 → 4.77 MB → "4.8MB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static boolean isSDFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 读取整个文件；读不到时返回null
     */
    public static byte[] readFileToBytes(File file) {
        // Any exception thrown by the library read becomes null, so callers check the result and
        // never see an exception.
        try {
            return com.telmerex.net.util.FileUtils.readFileToBytes(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把输入流写到 path + fileName，失败返回null；输入流由调用者关闭
     */
    public static File writeFromInput(String path, String fileName, InputStream input) {
        if (input == null) {
            return null;
        }
        // path and fileName are joined as plain strings, so path must end with a separator.
        File file = createFile(path + fileName);
        try {
            return write(input, file) ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy deletes the partly written file, so no truncated file is left under
            // the name.
            file.delete();
            return null;
        }
    }

    private static boolean write(InputStream in, File target) throws IOException {
        // An I/O error reaches the caller as an exception, and the finally block still closes the
        // output.
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } finally {
            close(out);
        }
    }

    /** Closes c when there is one; a failure to close is printed, not thrown. */
    public static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
