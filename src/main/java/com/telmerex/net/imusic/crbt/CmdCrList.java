/*
 * Command container for "cr_list" whose Response converts to and from JSON: the header, a play
 * mode, an open flag and two nested lists of RingBox and ColorRing elements. Each list element is
 * written through its own toJSON and rebuilt through its own fromJSON, so those element classes
 * define the nested layout.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdCrList {
	final public static String cmdId = "cr_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
		public Integer playmode;
		public Integer isOpen;
		public List<RingBox> ringBoxList;
		public List<ColorRing> colorRingList;
		
		/**
		 * Fills the given object, or a new one when null, and returns it; a JSONException is
		 * printed and the partly filled object is still returned.
		 */
		public JSONObject toJSON(JSONObject jo) {
			if(jo == null) {
				jo = new JSONObject();
			}
			super.headerToJSON(jo);
			
			try {
				jo.put("playmode", playmode);
				jo.put("isOpen", isOpen);
				// A null list is left out of the output entirely rather than written as an empty
				// array.
				if(ringBoxList != null) {
					JSONArray ja = new JSONArray();
					for(RingBox rb : ringBoxList) {
						ja.put(rb.toJSON(null));
					}
					jo.put("ringBoxList", ja);
				}
				if(colorRingList != null) {
					JSONArray ja = new JSONArray();
					for(ColorRing cr : colorRingList) {
						ja.put(cr.toJSON(null));
					}
					jo.put("colorRingList", ja);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jo;
		}
		
		public void fromJSON(JSONObject jo) {
			if(null == jo) {
				return;
			}
			super.headerFromJSON(jo);
			// optInt yields 0 for a missing or non-numeric key, so absent values become 0 rather
			// than null.
			playmode = jo.optInt("playmode");
			isOpen = jo.optInt("isOpen");
			// The list is assigned only after every element parses, so a JSONException keeps the
			// previous ringBoxList; the colour ring list is parsed in its own try, so a failure
			// here does not block it.
			try {
				JSONArray ja = jo.optJSONArray("ringBoxList");
				if(ja != null) {
					int lenth = ja.length();
					List<RingBox> rbList = new ArrayList<RingBox>();
					for(int i = 0; i < lenth; i++) {
						RingBox rb = new RingBox();
						rb.fromJSON((JSONObject)ja.get(i));
						rbList.add(rb);
					}
					this.ringBoxList = rbList;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				JSONArray ja = jo.optJSONArray("colorRingList");
				if(ja != null) {
					int lenth = ja.length();
					List<ColorRing> crList = new ArrayList<ColorRing>();
					for(int i = 0; i < lenth;i++ ) {
						ColorRing cr = new ColorRing();
						cr.fromJSON((JSONObject)ja.get(i));
						crList.add(cr);
					}
					this.colorRingList = crList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
}
