/*
 * Pairs a request and a response for the command id below, and each half converts to and from
 * org.json objects. The command hands out its two halves through the CmdBase accessors. getMarkId
 * joins the id, the requested resource id and the page number into one key. Request.toJSON writes
 * the header and then five paging and resource fields. Response.fromJSON reads the header, the
 * page counts and a resource list that ResBase builds.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdGetCatalogByIshang extends CmdBase {
	public static final String cmdId = "cr_diy_ishang_get_catalog"; // 指令ID
	
	public Request request = new Request();
	public Response response = new Response();
	/**
	 * The key joins cmdId, resId and pageNum with underscores. With resId 12 and pageNum 3 it is
	 * cr_diy_ishang_get_catalog_12_3, and a null resId puts the text null in that slot.
	 */
	public String getMarkId() {
		return cmdId + "_" + request.resId + "_" + request.pageNum;
	}
	
	@Override
	public String getCmdId() {
		return cmdId;
	}

	@Override
	public JSONAble getRequest() {
		return this.request;
	}

	@Override
	public JSONAble getResponse() {
		return this.response;
	}


	public static class Request extends RequestHeader implements JSONAble {
		public Long resId;
		public int resType;
		public int pageNum;
		public int maxRows;
		public long parentId;

		@Override
		public JSONObject toJSON(JSONObject json) {
			if (json==null) {
				json=new JSONObject();
			}
			
			super.headerToJSON(json);

			// A JSONException from any put is printed and swallowed, so the returned object may
			// hold only the fields written before the failure.
			try {
				json.put("resId", this.resId);
				json.put("resType", this.resType);
				json.put("pageNum", this.pageNum);
				json.put("maxRows", this.maxRows);
				json.put("parentId",this.parentId);


			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
		
		public void fromJSON(String data)
		{
			if (data==null || data.length()==0) {
				return;
			}
			try {
				JSONObject json=new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void fromJSON(JSONObject json) {
			// A null json leaves every field at its previous value, and optLong and optInt turn
			// missing keys into 0.
			if(json!=null){
				super.headerFromJSON(json);
				this.resId = json.optLong("resId");
				this.resType = json.optInt("resType");
				this.pageNum = json.optInt("pageNum");
				this.maxRows = json.optInt("maxRows");
				this.parentId = json.optLong("parentId");
			}
		}
	}
	public static class Response extends ResponseHeader implements JSONAble {

		public int totalPage;
		public int pageNum;
		public List<ResBase> resList;
		
		@Override
		public JSONObject toJSON(JSONObject json) {
			if(json==null){
				json = new JSONObject();
			}
			super.headerToJSON(json);
			try {
				json.put("totalPage", this.totalPage);
				json.put("pageNum", this.pageNum);
				JSONArray jsonResList = new JSONArray();
				// A null resList is written as an empty array rather than left out.
				if (this.resList!=null) {
					for (ResBase res : this.resList) {
						jsonResList.put(res.toJSON(null));
					}
				}
				json.put("resList", jsonResList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return json;
		}

		@Override
		public void fromJSON(JSONObject json) {
			if (json!=null) {
				super.headerFromJSON(json);
				// Starts from an empty list so resList is not null when the resList key is absent.
				// A present array replaces it with the list parsed by ResBase.
				this.resList = new ArrayList<ResBase>();

				this.totalPage = json.optInt("totalPage");
				this.pageNum = json.optInt("pageNum");
				
				JSONArray jsonResList = json.optJSONArray("resList");
				if(jsonResList!=null){
					this.resList = ResBase.getResListFormJSONArray(jsonResList);
				}

			}
		}
	}
	
}
