/*
 * Command "cr_diy_audio_video_save" for saving a music card. The request sends up to five pictures
 * with a name, resource id and effect type; the response returns the share URLs, a description and
 * the first picture's URL.
 */
package com.telmerex.net.imusic;

/**
 * 保存音乐贺卡
 */
public class CmdCrDiyAudioVideoSave {
	public static final String cmdId = "cr_diy_audio_video_save";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String pic1;//图片Base64
		public String pic2;
		public String pic3;
		public String pic4;
		public String pic5;
		public String diyName;
		public long resid;
		public int effectType;
	}

	public static class Response extends ResponseHeader {
		public String picShareUrl;
		public String shareUrl;
		public String description;
		public String pic1Url;
	}
}
