/*
 * Command "cr_diy_get_mydiys" that pages a user's DIY works by pageNum and maxRows. userId "0"
 * means the current user. The response adds the user's id, name, image and totals to the
 * DiyProduct list and paging fields.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DiyProduct;

import java.util.List;

/**
 * 获取用户自制的DIY彩铃
 */
public class CmdCrDiyGetMydiys {
	public static final String cmdId = "cr_diy_get_mydiys";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String userId;//"0"为自己
		public int pageNum;
		public int maxRows;
	}

	public static class Response extends ResponseHeader {
		public String userId;
		public String userName;
		public String userImg;
		public int totals;
		public List<DiyProduct> list;
		public int totalRows;
		public int pageNum;
		public int totalPage;
	}
}
