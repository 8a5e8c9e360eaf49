/*
 * Command "cr_diy_ring_tts" that sends text, a speaker number and a background audio URL, and
 * returns the URL of the generated audio.
 */
package com.telmerex.net.imusic;

/**
 * 文字合成铃声
 */
public class CmdCrDiyRingTTS {
	public static final String cmdId = "cr_diy_ring_tts";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String tTSText;
		public String SpeakerNo;
		public String bgAudioUrl;
	}

	public static class Response extends ResponseHeader {
		public String resultAudioUrl;
	}
}
