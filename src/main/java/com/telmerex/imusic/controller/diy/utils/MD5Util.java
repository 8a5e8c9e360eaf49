package com.telmerex.imusic.controller.diy.utils;

import com.fenberen.ishang.util.FileUtils;

import java.io.File;

/**
 * MD5摘要（小写十六进制），沿用应用的 MD5Util
 */
public class MD5Util extends com.fenberen.ishang.util.MD5Util {

    /**
     * 文件内容的MD5；文件读不到时返回null
     */
    public static String getFileMD5String(File file) {
        return getMD5String(FileUtils.readFileToBytes(file));
    }
}
