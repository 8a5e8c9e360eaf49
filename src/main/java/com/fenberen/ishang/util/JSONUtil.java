package com.fenberen.ishang.util;

/**
 * JSON解析工具，沿用网络模块的JSONUtil（getJSONObject(String)非JSON文本返回null）
 */
public class JSONUtil extends com.telmerex.net.util.JSONUtil {
}
