/*
 * Message pair for cr_diy_speaks: an empty request beyond RequestHeader, and a response whose
 * arrayOfSpeakerAndType nests the speakers grouped by type.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.ArrayOfSpeakerAndType;

/**
 * 获取合成主播列表
 */
public class CmdCrDiySpeaks {
	public static final String cmdId = "cr_diy_speaks";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
		public ArrayOfSpeakerAndType arrayOfSpeakerAndType;
	}
}
