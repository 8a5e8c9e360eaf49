/*
 * Sends one HTTP/1.0 request over a raw socket and reads the reply in stages. connect builds the
 * request head with encodeReqHeader from the method, extra headers and body length set beforehand.
 * It opens a socket to the target or to the fixed gateway, writes head and body, then calls
 * decodeResHeader to fill resHeader and statusCode. The caller then reads the body either as raw
 * bytes with decodeResData or as text with decodeJsonResData, and closes with disconnect. Errors
 * during connect and decoding are printed and set statusCode to -1 instead of being thrown.
 */
package com.telmerex.net.client;

import com.telmerex.debug.Tracer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

public class HttpClient {
	/**
	 * Address connect uses instead of the URL's host when isUseProxy is true; the request line and
	 * Host header are still built from the target URL.
	 */
	public static final String CTWAP_GATEWAY_IP = "10.0.0.200";
	public static final int CTWAP_GATEWAY_PORT = 80;
	
	/**
	 * Upper bound on how many header bytes decodeResHeader reads, and the chunk size for body
	 * reads.
	 */
	public static final int BLOCK_SIZE = 8192;
	private Socket socket = null;
	private String requestMethod = "GET";
	/**
	 * Defaults come from SocketClient; the setters below ignore negative values, so these never go
	 * below zero through them.
	 */
	private int connectionTimeout = SocketClient.DEFAULT_CONNECT_TIME_OUT;
	private int readTimeout = SocketClient.DEFAULT_READ_TIME_OUT;
	private byte[] reqData = null;
	/**
	 * Filled only by decodeResData after the whole declared body has arrived; stays null
	 * otherwise.
	 */
	private byte[] resData = null;
	private OutputStream os = null;
	private DataInputStream dis = null;
	private GZIPInputStream zis = null;
	/**
	 * Starts at 200, so a reply whose status line is never parsed still reports 200 unless an
	 * error set -1.
	 */
	private int statusCode = 200;
	
	/**
	 * Extra request headers, written after the fixed ones; Hashtable iteration gives no set order
	 * among them.
	 */
	private Hashtable<String, String> reqHeader = new Hashtable<String, String>();
	/**
	 * Keys are stored lower-cased, which is why every lookup below uses lower-case names.
	 */
	private Hashtable<String, String> resHeader = new Hashtable<String, String>();
	
	public HttpClient() {
	}
	
	/*
	 * 编码Http 请求头信息
	 */
	public byte[] encodeReqHeader(String host, int port, String url, String requestMethod, Hashtable<String, String> reqHeader, int reqDataLength) {
		// GET 请求"Content-Length: 0\r\n"，POST 请求"Content-Length: %d\r\n"
		StringBuffer reqHeaderBuffer = new StringBuffer();
		// The method is written verbatim, so setRequestMethod must be called before connect for it
		// to take effect.
		reqHeaderBuffer.append(requestMethod).append(" ");
		
		// A non-default port joins the host, e.g. host "a.com", port 8080 gives "a.com:8080"; this
		// same string is used for the Host header and for stripping the URL below.
		if(host != null && port != 80) {
			host = new StringBuilder().append(host).append(":").append(port).toString();
		}

		if(url != null && !url.equals("")) {
			String requestUrl = url.replaceFirst("http://"+host, "");
			reqHeaderBuffer.append(requestUrl);
			// http version
			reqHeaderBuffer.append(" HTTP/1.0\r\n");
			// host
			reqHeaderBuffer.append("Host: ").append(host).append("\r\n");
			reqHeaderBuffer.append("Accept-Charset: utf-8\r\n");
			reqHeaderBuffer.append("Accept: */*\r\n");
			reqHeaderBuffer.append("Content-Type: text/vnd.wap.wml\r\n");
			// Always sent, with 0 when there is no body.
			reqHeaderBuffer.append("Content-Length: ").append(reqDataLength).append("\r\n");
			if(reqHeader != null) {
				for(Iterator<?> iter = reqHeader.keySet().iterator(); iter.hasNext();) {
					String key = iter.next().toString();
					reqHeaderBuffer.append(key).append(": ").append(reqHeader.get(key)).append("\r\n");
				}
			}
			// The blank line ending the head must come after every other header, including the
			// caller's extra ones.
			reqHeaderBuffer.append("Proxy-Connection: Keep-Alive\r\n\r\n");
			String reqHeaderStr =  reqHeaderBuffer.toString();
			Tracer.debug("reqHeader:......\r\n"+reqHeaderStr);
			// Encoded with the platform default charset.
			return reqHeaderStr.getBytes();
		} else {
			return null;
		}
	}
	
	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}
	
	public void setRequestProperty(String key, String value) {
		reqHeader.put(key, value);
	}
	
	public void setConnectionTimeout(int connectionTimeout) {
		if(connectionTimeout >= 0) {
			this.connectionTimeout = connectionTimeout;
		}
	}

	public void setReadTimeout(int readTimeout) {
		if(readTimeout >= 0) {
			this.readTimeout = readTimeout;
		}
	}
	
	public void setRequestData(byte[] data) {
		this.reqData = data;
	}
	
	/*
	 * 解析 header 信息
	 */
	public void decodeResHeader() {
		byte[] buffer = new byte[BLOCK_SIZE];
		try {
			int i = 0;
			Tracer.debug("[header]available:......"+ dis.available());
			// Reading one byte at a time leaves the stream positioned exactly at the first body
			// byte, which both body decoders rely on; the loop stops at CR LF CR LF or after
			// BLOCK_SIZE bytes.
			for(i = 0;i < BLOCK_SIZE;) {
				// At end of stream readByte throws, which lands in the catch and sets statusCode
				// to -1.
				buffer[i] = dis.readByte();
				i++;
				if(i >= 4 && buffer[i - 1] == 0x0A && buffer[i - 2] == 0x0D &&
						buffer[i - 3] == 0x0A && buffer[i - 4] == 0x0D) {
					/* Find end of header data */
					break;
				}
			}
			Tracer.debug("read......"+ i);
			byte[] resHeaderByte = new byte[i];
			System.arraycopy(buffer, 0, resHeaderByte, 0, i);
			Tracer.debug(new String(resHeaderByte));
			BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(resHeaderByte)));
			String line = null;
			while((line = br.readLine()) != null) {
				// A line that contains ": " is split at the first one and becomes a header, keyed
				// in lower case; a later duplicate overwrites the earlier one. Other lines go to the
				// status-line branch.
				String[] strLine = line.split(": ", 2);
				if(strLine.length == 2) {
					resHeader.put(strLine[0].toLowerCase(), strLine[1]);
				} else {
					// A status line such as "HTTP/1.1 404 Not Found" splits into four tokens and
					// token 1 gives 404; a line with fewer than three tokens, like a blank one, is
					// ignored.
					strLine = line.split(" ");
					if(strLine.length >= 3) {
						String statusCodeStr = strLine[1];
						if(statusCodeStr != null && !statusCodeStr.equals("")) {
							// A non-numeric status token throws here and ends in statusCode -1.
							this.statusCode = Integer.parseInt(statusCodeStr.trim());
						}
					}
				}
			}
		} catch (Exception e) {
			this.statusCode = -1;
			e.printStackTrace();
		}
	}
	
	/*
	 * 解析 response 数据
	 */
	public void decodeResData() {
		try {
			if(dis != null) {
				// getContentLength returns -1 when the header is missing, which falls to the else
				// branch and leaves resData untouched.
				int contentLength = (int)getContentLength();
				int available = dis.available();
				Tracer.debug("[body]available:......"+ available);
				if (contentLength > 0) {
					// Initial capacity is capped at BLOCK_SIZE; the buffer grows as needed.
					ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(contentLength, BLOCK_SIZE));
					byte[] buffer = new byte[BLOCK_SIZE];
					// Each read is capped at the bytes still missing so no bytes past the declared
					// length are taken.
					int bytesLeft = contentLength;
					// For Content-Length 10000 the first read asks for 8192 bytes and the next for
					// the remaining 1808, assuming each read is filled.
					while (bytesLeft > 0) {
		                int num = dis.read(buffer, 0, Math.min(buffer.length, bytesLeft));
		                // A negative count means the stream ended before the declared length
		                // arrived.
		                if (num < 0) {
		                    System.out.println("Read error:" + bytesLeft);
		                    break;
		                } else {
		                	bos.write(buffer, 0, num);
		                	bytesLeft -= num;
		                }
		            }
					// A short body discards the partial bytes and marks the whole exchange as
					// failed.
					if (bytesLeft > 0) {
						this.resData = null;
						this.statusCode = -1;
					} else {
						this.resData = bos.toByteArray();
					}
				} else {
	                Tracer.debug("Read error.......");
				}
			} else {
                Tracer.debug("Received nothing from.....");
			}
		} catch (Exception e) {
			this.statusCode = -1;
			e.printStackTrace();
		}
	}
	
	public String decodeJsonResData() {
		StringBuffer strBuffer = new StringBuffer();
		try {
			if(dis != null) {
				// The length is only logged here; the loop below reads until end of stream
				// regardless of it.
				int contentLength = (int)getContentLength();
				int available = dis.available();
				Tracer.debug("[body]contentLength:......"+ contentLength);
				Tracer.debug("[body]available:......"+ available);
				int read = -1;
				String contentEncoding = getResponseProperty("Content-Encoding");
				InputStream body = dis;
				if(contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
					// Kept in a field so disconnect can close it.
					this.zis = new GZIPInputStream(dis);
					body = zis;
				}
				// The body is decoded as one stream, so a character split across reads stays whole.
				InputStreamReader reader = new InputStreamReader(body, getCharset());
				char[] chars = new char[4096];
				while((read=reader.read(chars))!=-1){
					strBuffer.append(chars, 0, read);
				}
			} else {
                Tracer.debug("Received nothing from.....");
			}
		} catch (Exception e) {
			this.statusCode = -1;
			e.printStackTrace();
		}
		
		// Returns an empty string when there is no stream, and whatever was read so far if an
		// error stops the loop; resData is not set by this method.
		return strBuffer.toString();
	}
	
	/*
	 * 连接  reqURL
	 */
	public void connect(String reqURL) {
		// Connects directly, without the gateway.
		connect(reqURL, false);
	}
	
	public void connect(String reqURL, boolean isUseProxy) {
		try {
			// Only http URLs are handled; anything else leaves dis null and statusCode unchanged.
			if(reqURL != null && reqURL.toLowerCase().startsWith("http://")) {
				URLParser urlParser = new URLParser(reqURL);
				int reqDataLength = 0;
				if(reqData != null) {
					reqDataLength = reqData.length;
				}
				// The head is built before the socket opens, so all request setters must be called
				// before this point.
				byte[] reqHeaderData = encodeReqHeader(urlParser.host, urlParser.port, reqURL, this.requestMethod, this.reqHeader, reqDataLength);
				// 是否通过 CTWAP 网关代理连接
				if(isUseProxy) {
					this.socket = SocketClient.createSocket(CTWAP_GATEWAY_IP, CTWAP_GATEWAY_PORT, this.connectionTimeout, this.readTimeout);
				} else {
					this.socket = SocketClient.createSocket(urlParser.host, urlParser.port, this.connectionTimeout, this.readTimeout);
				}
				if(this.socket != null && this.socket.isConnected() && !this.socket.isClosed()) {
					this.os = this.socket.getOutputStream();
				} else {
					this.statusCode = -1;
				}
				// When socket creation failed os is not assigned here, so nothing is written and
				// no header is decoded.
				if(os != null) {
					os.write(reqHeaderData);
					if(reqData != null) {
						os.write(reqData);
					}
					// The input stream is wrapped only after the whole request is written, then
					// the head is read at once so the stream sits at the body start.
					this.dis = new DataInputStream(this.socket.getInputStream());
					Tracer.debug("[connect]available:......"+ this.dis.available());
					decodeResHeader();
				}
			} else {
				this.dis = null;
			}
		} catch (Exception e) {
			this.statusCode = -1;
			e.printStackTrace();
		}
	}
	
	public DataInputStream getDataInputStream() {
		return this.dis;
	}
	/*
	 * 根据 key 值获取对应的 value
	 */
	public String getResponseProperty(String key) {
		String result = null;
		if(key != null && !key.equals("")) {
			// Lower-casing matches how decodeResHeader stored the keys, e.g. "Content-Encoding"
			// finds "content-encoding"; a null or empty key returns null.
			key = key.toLowerCase();
			result = resHeader.get(key);
		}
		return result;
	}
	/*
	 * 获取 response data size 长度
	 */
	public long getContentLength() {
		// Returns -1 when the header is absent or not a number.
		long result = -1;
		try {
			String contentLength = resHeader.get("content-length");
			if(contentLength != null && !contentLength.equals("")){
				result = Long.parseLong(contentLength);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/*
	 * 获取字符集编码
	 */
	public String getCharset() {
		// Falls back to UTF-8 when there is no content type or no charset parameter.
		String charset = "UTF-8";
		try {
			String contentTypeStr = resHeader.get("content-type");
			if(contentTypeStr != null) {
				int pos = contentTypeStr.indexOf("charset=");
				// 是否存在编码 charset 信息
				if(pos > 0) {
					// Takes everything after "charset=" to the end, e.g. "text/html; charset=GBK"
					// gives "GBK"; pos must be above 0, so a value starting with "charset=" is not
					// used.
					charset = contentTypeStr.substring(pos+"charset=".length(), contentTypeStr.length());
				}
			}
		} catch (Exception e) {
			charset = "UTF-8";
			e.printStackTrace();
		}
		return charset;
	}
	
	/*
	 * 获取数据编码类型  gzip
	 */
	public String getContentEncoding() {
		String contentEncoding = null;
		try {
			contentEncoding = resHeader.get("content-encoding");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentEncoding;
	}
	
	public int getStatusCode() {
		return this.statusCode;
	}
	
	/*
	 * 返回 response 数据
	 */
	public byte[] getResData() {
		return this.resData;
	}
	
	public String getJsonResData() {
		// Null unless decodeResData stored a complete body.
		String result = null;
		try {
			if(resData != null) {
				// An unknown charset name throws and is caught, so the result stays null.
				result = new String(resData, getCharset());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	public void disconnect() {
		try {
			if(os != null) {
				os.close();
			} 
			if(dis != null) {
				dis.close();
			}
			if(zis != null) {
				zis.close();
			}
			// Streams are closed first, then the socket is handed to SocketClient to close.
			SocketClient.closeSocket(this.socket);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
