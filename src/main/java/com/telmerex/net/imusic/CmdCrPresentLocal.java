package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;

/**我要赠送
 **/
public class CmdCrPresentLocal {
	public static final String cmdId = "cr_present_local";
	
	public Request request=new Request();
	public Response response=new Response();
	
	/**
	 * resId and parentId are primitive longs, so an unset value is 0 rather than absent.
	 */
	public static class Request extends RequestHeader{
		/**
		 * 被赠人手机号
		 **/
		public String phone;
		/**
		 * 资源ID 见下表：
		 * RING-- 资源ID
		 * CRING-- 资源ID
		 **/
		public long resId;
		/**
		 * 赠送资源父id 见下表
		 * RING-- 父资源ID
		 * CRING-- 父资源ID
		 **/
		public long parentId;
		/**
		 * 赠予语
		 **/
		public String message;
		/**
		 * 赠送人昵称
		 **/
		public String nickName;
		/**
		 * 赠送源标识    *WEB   *垂直搜索 CHUIZHISOU *WAP *DOWNLOADCLIENT   *TRAFFIC 流量  *IMUSICCLIENT 音乐客户端
		 **/
		public String source;
	}
	
	/**
	 * result holds a single DialogElement, not a collection.
	 */
	public static class Response extends ResponseHeader{
		/**
		 * 资源列表
		 **/
		public DialogElement result;
	}
	
}
