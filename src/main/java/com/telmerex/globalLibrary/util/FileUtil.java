/*
 * Recursively deletes a file tree, deleting children before their parent so each directory is
 * empty when it is removed.
 */
package com.telmerex.globalLibrary.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 删除目录及其下全部文件；传入普通文件时只删该文件
     */
    public static void removeDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // listFiles returns null for a plain file or an unreadable directory, so the recursion
        // stops there.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                removeDir(child);
            }
        }
        dir.delete();
    }
}
