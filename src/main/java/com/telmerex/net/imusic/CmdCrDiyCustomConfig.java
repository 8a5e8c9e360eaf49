/*
 * Command "cr_diy_custom_config" that sets a DIY work as ringback by diyId and diytpye; the
 * response's success field is 1 when the setting worked.
 */
package com.telmerex.net.imusic;

/**
 * 把DIY作品设为彩铃
 */
public class CmdCrDiyCustomConfig {
	public static final String cmdId = "cr_diy_custom_config";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long diyId;
		public int diytpye;
	}

	public static class Response extends ResponseHeader {
		public int success;//1成功
	}
}
