package com.telmerex.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request that parses the body as JSON, inflates gzip and deflate bodies, and keeps the last
 * ETag for each command key.
 */
public class JsonObjectRequest extends JsonRequest<JSONObject>{
	
	private String cmdkey;
	private String eTag;
	/**
     * Creates a new request with the given method.
     * @param method 请求方法
     * @param url URL to fetch the JSON at
     * @param listener Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public JsonObjectRequest(int method, String url,String key, String requestBody, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        cmdkey = key;
        // This is the config key under which the ETag is kept, e.g. key "login" gives
        // "ETag_login".
        eTag = "ETag_"+cmdkey;
    }
	
	 /**
     * Creates a new request with the given method.
     *
     * @param method the HTTP method to use
     * @param url URL to fetch the JSON at
     * @param jsonRequest A {@link JSONObject} to post with the request. Null is allowed and
     *   indicates no parameters will be posted along with request.
     * @param listener Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // These constructors leave cmdkey and eTag null, so getCacheKey falls back to the default
        // key for such requests.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    /**
     * Constructor which defaults to <code>GET</code> if <code>jsonRequest</code> is
     * <code>null</code>, <code>POST</code> otherwise.
     *
     * @see #JsonObjectRequest(int, String, JSONObject, Response.Listener, Response.ErrorListener)
     */
    public JsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        // A null body means GET, and any body means POST.
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest,
                listener, errorListener);
    }


    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    	Response<JSONObject> result = null;
        try {
        	final String contentEncoding = response.headers.get("Content-Encoding");
        	// The header is stored on every response, even when it is absent, and before the body
        	// is parsed.
        	NetConfig.setConfig(eTag,response.headers.get("ETag"), true);
        	Log.debug("<<<<<<<-=-=-=-=- response headers:"+contentEncoding);
        	String jsonString = "";
        	if (contentEncoding != null&&(contentEncoding.toLowerCase().equals("gzip")||contentEncoding.toLowerCase().equals("deflate")))
        	{
        		// The gzip path decodes with the platform default charset. The other path uses the
        		// charset from the headers.
        		jsonString = getRealString(response.data);
        		Log.debug("<<<<<<<-=-=-=-=- response jsonString（gzip）:");
        	}else{
        		byte[] data = response.data.clone();
        		jsonString = new String(data, HttpHeaderParser.parseCharset(response.headers));
        	}
            Log.debug("<-=-=-=-=- response.headers:"+toJson(response.headers));
        	result = Response.success(new JSONObject(jsonString),
        			HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result =  Response.error(new ParseError(e));
        } catch (JSONException je) {
        	result =  Response.error(new ParseError(je));
        } catch (OutOfMemoryError oe){
        	result =  Response.error(new ParseError(oe));
        } 
        return result;
    }
    
    private String toJson(Map<String, ?> map)
    {
        if (map == null)
        {
            return null;
        }
        JSONObject json = new JSONObject();
        Set<String> keys = map.keySet();
        for (String key : keys)
        {
            Object val = map.get(key);
            try
            {
                // putOpt skips null values.
                json.putOpt(key, val);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return json.toString();
    }
    
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
    	// Encryption defaults to on. This branch builds the headers from scratch, so none from the
    	// superclass are included.
    	boolean isEncrypt =  NetConfig.getBooleanConfig("isEncrypt", true);
		if(isEncrypt){//加密
	    	Map<String, String> headers = new HashMap<String, String>();
	        headers.put("Charset", "UTF-8");
	        headers.put("Content-Type", "application/x-javascript");
	        // If-None-Match is sent only when Volley holds a cache entry. The stored ETag it
	        // carries may be null.
	        if(getCacheEntry()!=null){
	        	Log.info(">>>>>> Reques cache  true!!!!");
	        	String etag = NetConfig.getStringConfig(eTag, null);
	        	headers.put("If-None-Match", etag);
	        }else{
	        	Log.info(">>>>>> Reques cache  false!!!!");
	        }
	        headers.put("Accept-Encoding", "gzip,deflate");
	        headers.put("Encrypt", "0");
	        Log.debug(">>>>>>>> getHeaders1 :"+headers.toString());
	        return headers;
		}else{
	    	Map<String, String> headers = super.getHeaders();
	        Log.debug(">>>>>>>> getHeaders2 :"+headers.toString());
			return headers;
		}
    }
    
    @Override
    public String getCacheKey() {
    	return cmdkey != null ? cmdkey : super.getCacheKey();
    }
    
    
    private static int getShort(byte[] data) {
		// The second byte is masked to stop sign extension, e.g. {0x1f, 0x8b} gives 0x1f8b.
		return (data[0] << 8) | data[1] & 0xff;
	}
	
	/**
	 * The body must hold at least two bytes. It is inflated only when those bytes are the gzip
	 * magic number or a zlib (deflate) header, rather than trusting a Content-Encoding alone;
	 * otherwise the bytes are read as they are, so a wrongly labelled body still decodes.
	 * NetworkManager reads cached bodies through it too.
	 */
	static String getRealString(byte[] data) {
		byte[] head ={data[0],data[1]};
		// gzip magic number
		boolean isGzip = getShort(head) == 0x1f8b;
		// zlib header of a deflate body: method 8 and a multiple of 31, e.g. 0x78 0x9c
		boolean isZlib = (data[0] & 0x0f) == 8 && getShort(head) % 31 == 0;
		InputStream is ;
		StringBuilder sb = new StringBuilder();
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			if (isGzip) {
				is = new GZIPInputStream(bis);
			} else if (isZlib) {
				is = new InflaterInputStream(bis);
			} else {
				is = bis;
			}
			// Lines are joined without their breaks, using a 1000-char buffer.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is), 1000);
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}
			is.close();
		} catch (Exception e) {
			// On error, whatever was read so far is returned, possibly "". The JSON parse then
			// fails and becomes a ParseError.
			e.printStackTrace();
		}
		return sb.toString();
	}



}
