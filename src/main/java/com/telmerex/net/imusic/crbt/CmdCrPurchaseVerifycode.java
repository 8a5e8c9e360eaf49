/*
 * Command container for "cr_purchase_verifycode" whose Request and Response carry only the shared
 * header fields.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

public class CmdCrPurchaseVerifycode {
	final public static String cmdId = "cr_purchase_verifycode";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
	}
}
