package com.welnodor;

import com.telmerex.net.NetConfig;

/**
 * 音乐卡片用到的地址。地址来自联网配置（NetConfig），代码里不写服务器地址。
 */
public class URLConstant {

	/** 卡片图片的访问前缀，拼上服务端返回的图片相对路径；配置项 wapImgUrl，未配置为空串 */
	public static String BASEWAPIMGURL = NetConfig.getStringConfig("wapImgUrl", "");
}
