/*
 * Plain data holder for the "get_advertise_list" command plus a key builder that tells requests
 * apart by their catalog id.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Advertise;

import java.util.List;

/**获取广告列表
 **/
public class CmdGetAdvertiseList{
	public static final String cmdId = "get_advertise_list";
	
	public Request request=new Request();
	public Response response=new Response();
	
	public static class Request extends RequestHeader{
		/**
		 * 目录ID
		 **/
		public int catalogId;
	}
	
	public static class Response extends ResponseHeader{
		/**
		 * 广告列表
		 **/
		public List<Advertise> result;
	}
	
	/**
	 * 若有其他参数，改写getMarkID()函数
	 */
	public String getMarkId() {
		// The key includes the catalog id, e.g. catalogId 5 gives "get_advertise_list_5"; the bare
		// command id is used only when request is null.
		if(this.request!=null){
			return "get_advertise_list_" + request.catalogId;
		} else {
			return "get_advertise_list";
		}
	}
}
