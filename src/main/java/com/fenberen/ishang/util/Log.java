package com.fenberen.ishang.util;

/**
 * 应用日志：debug/info/error，与网络模块共用com.telmerex.net.Log
 */
public class Log extends com.telmerex.net.Log {
}
