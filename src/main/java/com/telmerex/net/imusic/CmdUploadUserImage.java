/*
 * Defines the "upload_user_image" command, sent as POST per reqMethod; its response returns the
 * updated UserInfo.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdUploadUserImage {
	
    public final static String cmdId = "upload_user_image";
    public final static String reqMethod = "POST";
    
	public Request request;
	public Response response;
	
	public CmdUploadUserImage() {
		this.request = new Request();
		this.response = new Response();
	}

    public static class Request extends RequestHeader implements JSONAble {
        /**
         * Not written by toJSON: the JSON form holds only the header and loginAccountId, so the
         * bytes are not part of the JSON body.
         */
        public byte[] image;
        public Long loginAccountId;
        
		@Override
		public JSONObject toJSON(JSONObject json) {
			if(json == null) {
				json = new JSONObject();
			}
			try {
				headerToJSON(json);
				json.put("loginAccountId", loginAccountId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		public void fromJSON(JSONObject json) {
			if(json == null) {
				return;
			}
			headerFromJSON(json);
			// A missing key gives the passed default 0L, and image is not restored from JSON.
			loginAccountId = JSONUtil.getLong(json, "loginAccountId", 0L);
		}
    }

    public static class Response extends ResponseHeader {
    	public UserInfo userInfo;
    }
}
