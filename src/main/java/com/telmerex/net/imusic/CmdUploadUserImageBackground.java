/*
 * Defines the "upload_user_image_background" command, sent as POST per reqMethod; its response
 * returns the URL of the new background image.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdUploadUserImageBackground {
	
    public final static String cmdId = "upload_user_image_background";
    public final static String reqMethod = "POST";
    
	public Request request;
	public Response response;
	
	public CmdUploadUserImageBackground() {
		this.request = new Request();
		this.response = new Response();
	}

    public static class Request extends RequestHeader implements JSONAble {
        public byte[] image;//如果上传图片则对应是byte流如果是选择系统图片则对应是图片地址
        public Long loginAccountId;
        
		@Override
		public JSONObject toJSON(JSONObject json) {
			if(json == null) {
				json = new JSONObject();
			}
			try {
				headerToJSON(json);
				// Only the header and loginAccountId are serialized; image is left out of the
				// JSON.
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
			// A missing key gives the default 0L, and image stays untouched.
			loginAccountId = JSONUtil.getLong(json, "loginAccountId", 0L);
		}
    }

    public static class Response extends ResponseHeader {
    	public String backImgUrl;//背景图的url地址
    }
}
