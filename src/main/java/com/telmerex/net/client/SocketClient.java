/*
 * Opens TCP sockets with separate connect and read timeouts, returning null instead of throwing
 * when the connection fails, and closes sockets while swallowing any error from close.
 */
package com.telmerex.net.client;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 创建与关闭TCP连接
 */
public class SocketClient {
	/**
	 * Both defaults are in milliseconds, 30 seconds each.
	 */
	public static final int DEFAULT_CONNECT_TIME_OUT = 30000;
	public static final int DEFAULT_READ_TIME_OUT = 30000;

	/**
	 * 连接失败时返回null
	 */
	public static Socket createSocket(String host, int port, int connTimeout, int readTimeout) {
		Socket socket = new Socket();
		try {
			// Setting the read timeout before connecting makes it apply to every read; 0 would
			// block without limit.
			socket.setSoTimeout(readTimeout);
			socket.connect(new InetSocketAddress(host, port), connTimeout);
			return socket;
		} catch (Exception e) {
			e.printStackTrace();
			// Closes the half-opened socket so that a failed connect does not leave it open.
			closeSocket(socket);
			return null;
		}
	}

	public static void closeSocket(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
