/*
 * A singer resource that extends ResBase with profile, subscription and module fields, an optional
 * CatalogFlag and a list of Action entries. Parsing runs the base fromJSON first and then reads
 * the singer keys through JSONUtil with explicit defaults. toJSON writes only the keys that
 * ResBase writes.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌手
 */
public class Singer extends ResBase {
	public String birthday;
	public String updatedDate;
	public String areaName;
	public Integer childrenType;
	/**
	 * This is replaced only when the JSON holds a "flag" object; otherwise any earlier value
	 * stays.
	 */
	public CatalogFlag flag;
	public Integer subscribeFlag;
	public Long subscriptionCount;
	public String moduleKey;
	public String moduleVersion;
	public String gender;
	public String resPic;
    public Integer songNum;
	/**
	 * The list is created only when an "actionList" array is present, so it may stay null.
	 */
	public List<Action> actionList;

	@Override
	public JSONObject toJSON(JSONObject jsonObject) {
		JSONObject json = jsonObject;
		if(json == null) {
			json = new JSONObject();
		}
		super.toJSON(json);

		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		if (json != null) {
			super.fromJSON(json);
			
			this.birthday = JSONUtil.getString(json, "birthday", null);
			this.updatedDate = JSONUtil.getString(json, "updatedDate", null);
			this.areaName = JSONUtil.getString(json, "areaName", null);
			// JSONUtil supplies the given default when a key cannot be read: 0 for the counts and
			// null for the strings.
			this.childrenType = JSONUtil.getInt(json, "childrenType", 0);
			this.subscribeFlag = JSONUtil.getInt(json, "subscribeFlag", 0);
			this.subscriptionCount = JSONUtil.getLong(json, "subscriptionCount", 0L);
			this.moduleKey = JSONUtil.getString(json, "moduleKey", null);
			this.moduleVersion =  JSONUtil.getString(json, "moduleVersion", null);
			this.gender =  JSONUtil.getString(json, "resScore", null);
			this.areaName = JSONUtil.getString(json, "playTime", this.areaName);
            this.songNum = JSONUtil.getInt(json,"songNum",0);

            JSONObject fg = JSONUtil.getJSONObject(json, "flag");
            if(fg != null){
                flag  = new CatalogFlag();
                flag.fromJSON(fg);
            }

			JSONArray jsonActionList = JSONUtil.getJSONArray(json, "actionList");
			if(jsonActionList!=null){
				this.actionList = new ArrayList<Action>();
				for(int i =0;i<jsonActionList.length();i++){
					JSONObject jsonAction = null;
					try {
						// An entry that cannot be read is logged and left null, and the null check
						// below skips it.
						jsonAction = (JSONObject) jsonActionList.get(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(jsonAction!=null){
						Action action = new Action();
						action.fromJSON(jsonAction);
						this.actionList.add(action);
					}
				}
				
			}
			
		} 
	}

}
