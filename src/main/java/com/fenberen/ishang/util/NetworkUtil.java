package com.fenberen.ishang.util;

/**
 * 网络状态工具：联网方式、是否联网，同com.telmerex.globalLibrary.util.NetworkUtil
 */
public class NetworkUtil extends com.telmerex.globalLibrary.util.NetworkUtil {
}
