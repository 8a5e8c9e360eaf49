package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;

/**
 * 获取码率
 **/
public class CmdGetBitRateList {
	public static final String cmdId = "get_bit_rate_list";
	
	public Request request=new Request();
	public Response response=new Response();
	
	/**
	 * All fields are primitives, so unset values are sent as 0.
	 */
	public static class Request extends RequestHeader{
		/**
		 * 资源ID 见下表：
		 * MUSIC--MUSIC_ID
		 * RING--RING_ID
		 **/
		public long resId;
		/**
		 * 资源类型 见下表
		 * MUSIC
		 * RING
		 **/
		public int resType;
		/**
		 * 母资源ID 见下表
		 * MUSIC--ALBUM_ID
		 * RING--未定义
		 **/
		public long parentId;
		/**
		 * 采购方式 见下表
		 * DOWNLOAD 下载
		 * FLOW 流量下载	 
		 * WEBDOWNLOAD WEB下载
		 **/
		public int purchaseType;
		/**
		 * 版权检查 0：不检查 ；1：检查
		 * 取传config表里的pt.copyright.check.point.start和pt.copyright.check.point.end之间的整数值,不传时,不走版权
		 */
		public int configBitRate;
	}
	
	/**
	 * result holds a single DialogElement, not a list.
	 */
	public static class Response extends ResponseHeader{
		/**
		 * 码率
		 **/
		public DialogElement result;
	}
	
}
