/*
 * Unlike the other commands it has no cmdId or Request type; the caller sets httpUrl and the reply
 * fills result.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;

/**
 * 请求服务端对话框按钮中的地址（httpUrl），返回新的对话框
 */
public class CmdGetDialog {

	/**
	 * 请求地址，来自对话框按钮的url
	 */
	public String httpUrl;

	public Response response = new Response();

	public static class Response extends ResponseHeader {
		public DialogElement result;
	}
}
