/*
 * Message pair for cr_diy_upload_and_config, which uploads a ring file and sets it in one call;
 * the response reports the upload and config outcomes separately as text, plus the stored
 * uploadFilePath.
 */
package com.telmerex.net.imusic;

/**
 * 上传并设置DIY彩铃
 */
public class CmdCrDiyUploadAndConfig {
	public static final String cmdId = "cr_diy_upload_and_config";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String md5;
		public String ringName;
		public int startPos;
		public int fileSize;
		public String uploadFile;
		public String uploadFilePath;
	}

	public static class Response extends ResponseHeader {
		public String uploadStatus;
		public String configStatus;
		public String uploadFilePath;
	}
}
