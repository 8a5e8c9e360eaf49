/*
 * Command container for "cr_purchase_local": the Request names a resource, its parent and a source
 * string, and the Response carries a DialogElement result alongside its header.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.DialogElement;

public class CmdCrPurchaseLocal {
	final public static String cmdId = "cr_purchase_local";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long resId;
		public long parentId;
		public String source;
	}

	public static class Response extends ResponseHeader {
		public DialogElement result;
	}
}
