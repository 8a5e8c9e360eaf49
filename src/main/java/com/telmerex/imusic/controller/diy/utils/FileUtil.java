package com.telmerex.imusic.controller.diy.utils;

import com.fenberen.ishang.util.FileUtils;

/**
 * 文件工具，沿用应用的 FileUtils（getFileSize 等）
 */
public class FileUtil extends FileUtils {

    public static boolean fileExists(String path) {
        return isSDFileExist(path);
    }
}
