/*
 * Extends Volley's HurlStack so that, when a host was given, every connection goes through that
 * HTTP proxy. When both a user and a password were also given, it adds Basic proxy authorization;
 * with no host, connections open directly.
 */
package com.telmerex.net;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class GwHurlStack extends HurlStack {
	private String host ;
	private int port ;
    private String user ;
    private String password ;
	
	public GwHurlStack( String host , int port ) {
		System.out.println("===>>>GwHurlStack created");
		this.host = host ;
		this.port = port ;
	}

    public GwHurlStack( String host , int port , String user , String password ) {
        System.out.println("===>>>GwHurlStack created");
        this.host = host ;
        this.port = port ;
        this.user = user ;
        this.password = password ;
    }


	@Override
	protected HttpURLConnection createConnection(URL url) throws IOException {
		System.out.println("===>>>createConnection url:" + url);
		if( host != null )
		{
			// createUnresolved skips local DNS lookup of the proxy host name.
			Proxy proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved( host , port ) );
			HttpURLConnection connection =  (HttpURLConnection) url.openConnection(proxy);
            if( user != null && password != null )
            {
                String authorzation = user + ":" + password ;
                // The header value is "Basic " followed by the base64 of "user:password", whose
                // bytes come from the platform default charset.
                connection.setRequestProperty("Proxy-Authorization", "Basic " + Base64.encode(authorzation.getBytes()));
            }
			System.out.println("===>>>createConnection return>>>" + connection );
			return connection ;
		}
		else
		{
			// With no proxy host, the URL's own default connection is used.
			return (HttpURLConnection) url.openConnection();
		}
	}

}
