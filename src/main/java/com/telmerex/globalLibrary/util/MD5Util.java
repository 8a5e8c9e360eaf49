package com.telmerex.globalLibrary.util;

import com.telmerex.net.util.SecurityUtil;

/**
 * MD5摘要（小写十六进制），沿用SecurityUtil
 */
public class MD5Util extends SecurityUtil {
}
