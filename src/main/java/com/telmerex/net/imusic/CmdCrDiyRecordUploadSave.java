/*
 * Command "cr_diy_record_upload_save" that uploads a Base64 recording with resid and diyName; the
 * response's status is 1 on success, and it also carries the new diyId.
 */
package com.telmerex.net.imusic;

/**
 * 上传并保存录音DIY铃声
 */
public class CmdCrDiyRecordUploadSave {
	public static final String cmdId = "cr_diy_record_upload_save";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long resid;
		public String diyName;
		public String fileBytes;//录音文件Base64
	}

	public static class Response extends ResponseHeader {
		public int status;//1成功
		public String diyId;
	}
}
