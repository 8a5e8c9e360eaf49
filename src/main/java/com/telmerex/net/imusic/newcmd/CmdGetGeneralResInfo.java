/*
 * Fetches the info for one resource by type and id. The Response implements JSONAble itself:
 * toJSON writes the header through headerToJSON, then nests resObject's own JSON under "resObject"
 * and skips that key when it is null. fromJSON reads the header, then passes the nested object to
 * ResBase.getResFromJSON, which builds the resource object.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdGetGeneralResInfo{
    
    /**
     * 获取一般zip资源信息
     * 
     */
    public static final String cmdId = "get_general_resinfo";

    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends RequestHeader {
    	/**
    	 * Preset to 32, so only resid must be set unless another type is wanted.
    	 */
    	public int restype = 32;//资源类型
        public long resid;//资源id
    }

    public static class Response extends ResponseHeader implements JSONAble {
        public ResBase resObject;//资源对象
        
        @Override
        public JSONObject toJSON(JSONObject obj) {
        	if(obj == null)
        		obj = new JSONObject();
        	super.headerToJSON(obj);
        	if(resObject != null){
        		try {
        			// Passing null makes resObject build a fresh object, which is then nested
        			// under this key.
        			obj.put("resObject", resObject.toJSON(null));
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        	}
            return obj;
        }

        @Override
        public void fromJSON(JSONObject obj) {
            if(obj != null){
            	super.headerFromJSON(obj);
            	// The object type is decided inside ResBase.getResFromJSON, so callers need to
            	// check or cast resObject before using subtype fields.
            	resObject = ResBase.getResFromJSON(JSONUtil.getJSONObject(obj, "resObject"));
            }
        }
    }
}
