/*
 * Command "cr_diy_edit_save" that saves a clip of resource resid from startTime to endTime under
 * diyName; the response returns the new diyId, the owner, and the playback and share URLs.
 */
package com.telmerex.net.imusic;

/**
 * 保存剪辑的DIY铃声
 */
public class CmdCrDiyEditSave {
	public static final String cmdId = "cr_diy_edit_save";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String diyName;
		public int resid;
		public int startTime;
		public int endTime;
	}

	public static class Response extends ResponseHeader {
		public String diyId;
		public String userName;
		public String userId;
		public String diyUrl;
		public String shareUrl;
		public String picShareUrl;
	}
}
