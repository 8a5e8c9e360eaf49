/*
 * Extracts host and port from a URL string by removing the scheme, path and user info, with port
 * 80 when no port is given or it is not numeric.
 */
package com.telmerex.net.client;

/**
 * 从http地址中取出主机和端口（缺省80）
 */
public class URLParser {
	public String host;
	public int port = 80;

	public URLParser(String url) {
		String str = url == null ? "" : url.trim();
		int idx = str.indexOf("://");
		if (idx >= 0) {
			str = str.substring(idx + 3);
		}
		int slash = str.indexOf('/');
		String hostPort = slash >= 0 ? str.substring(0, slash) : str;
		int at = hostPort.lastIndexOf('@');
		if (at >= 0) {
			hostPort = hostPort.substring(at + 1);
		}
		int colon = hostPort.lastIndexOf(':');
		if (colon >= 0) {
			host = hostPort.substring(0, colon);
			try {
				port = Integer.parseInt(hostPort.substring(colon + 1));
			} catch (NumberFormatException e) {
				port = 80;
			}
		} else {
			host = hostPort;
		}
	}
}
