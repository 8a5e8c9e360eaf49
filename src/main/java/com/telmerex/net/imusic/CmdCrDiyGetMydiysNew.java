/*
 * Plain data holder for the "cr_diy_get_mydiys_new" command: the request names a user and a page,
 * and the response carries the user's profile fields, paging totals and a list of DiyProduct
 * items. No conversion code is defined here.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DiyProduct;

import java.util.List;

/**获取我自制的彩铃diy信息
 **/
public class CmdCrDiyGetMydiysNew {
	public static final String cmdId = "cr_diy_get_mydiys_new";
	
	public Request request=new Request();
	public Response response=new Response();
	
	/**
	 * Paging fields are primitive ints, so they default to 0 when not set.
	 */
	public static class Request extends RequestHeader{
		/**
		 * 用户ID
		 **/
		public String userId;
		/**
		 * 页码
		 **/
		public int pageNum;
		/**
		 * 每页行数
		 **/
		public int maxRows;
	}
	
	public static class Response extends ResponseHeader{
		/**
		 * 用户ID
		 **/
		public String userId;
		/**
		 * 用户昵称
		 **/
		public String userName;
		/**
		 * 用户头像
		 **/
		public String userImg;
		/**
		 * 总数
		 **/
		public int totals;
		/**
		 * 数据
		 **/
		public List<DiyProduct> list;
		/**
		 * 总页数
		 **/
		public int totalPage;
		/**
		 * 页码
		 **/
		public int pageNum;
		/**
		 * 总行数
		 **/
		public int totalRows;
	}
}
