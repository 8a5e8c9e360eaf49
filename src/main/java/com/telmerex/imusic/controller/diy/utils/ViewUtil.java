package com.telmerex.imusic.controller.diy.utils;

/**
 * 界面尺寸工具，沿用 com.telmerex.util.ViewUtil（dip2px）
 */
public class ViewUtil extends com.telmerex.util.ViewUtil {
}
