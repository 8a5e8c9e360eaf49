/*
 * Message pair for get_app_download in the app package: the request names an app by appId, and the
 * response returns its downloadUrl, with both headers imported from com.telmerex.net.imusic.
 */
package com.telmerex.net.imusic.app;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 获取应用下载地址
 */
public class CmdGetAppDownload {
	public static final String cmdId = "get_app_download";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long appId;
	}

	public static class Response extends ResponseHeader {
		public String downloadUrl;
	}
}
