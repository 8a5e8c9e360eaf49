/*
 * Defines the "update_success_notify" report, which identifies an update script by id and version;
 * the response has no fields beyond the header.
 */
package com.telmerex.net.imusic;

public class CmdUpdateSuccessNotify {

    public final static String cmdId = "update_success_notify";

    public Request request;
    public Response response;

    public CmdUpdateSuccessNotify() {
        request = new Request();
        response = new Response();
    }

    public static class Request extends RequestHeader {
    	public long id;//升级脚本id
    	public String version;//升级版本号
    }

    public static class Response extends ResponseHeader {
    }
}
