/*
 * Request and response shapes for "upload_voiceSignature": the request names an uploadFile with
 * its playTimes and fileSuffix, and the response returns a voiceSignature string.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

public class CmdUploadVoiceSignature {
	public static final String cmdId="upload_voiceSignature";

	public Request request=new Request();
	public Response response =new Response();

	public static class Request extends RequestHeader{
		public String uploadFile;
		public int playTimes;
		public String fileSuffix;
    }

	public static class Response extends ResponseHeader{
		public String voiceSignature;

    }
}
