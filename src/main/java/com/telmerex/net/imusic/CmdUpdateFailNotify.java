/*
 * Defines the "update_fail_notify" report sent when an update fails. It names the current client
 * version, the update script and its version, and the failure stage with a message; the response
 * adds nothing.
 */
package com.telmerex.net.imusic;

public class CmdUpdateFailNotify {

    public final static String cmdId = "update_fail_notify";

    public Request request;
    public Response response;

    public CmdUpdateFailNotify() {
        request = new Request();
        response = new Response();
    }

    public static class Request extends RequestHeader {
        public String clientVersion;//客户端当前版本号
        public long id;//升级脚本id
        public String version;//升级版本号
        public String filename;//升级脚本路径
        public int failType;//失败类型：1、下载失败2、校验失败3、安装失败
        public String failMsg;//错误信息 
    }

    public static class Response extends ResponseHeader {
    }
}
