/*
 * Message pair for cr_diy_tts_save: the request names the work and gives the audio's resUrl, and
 * the response returns status and the new diyId.
 */
package com.telmerex.net.imusic;

/**
 * 保存合成（TTS）的DIY铃声
 */
public class CmdCrDiyTTSSave {
	public static final String cmdId = "cr_diy_tts_save";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String diyName;
		public String resUrl;
	}

	public static class Response extends ResponseHeader {
		public int status;//1成功
		/**
		 * Returned as text, while CmdCrDiySendZan and CmdCrDiyUpdateName take diyId as a long.
		 */
		public String diyId;
	}
}
