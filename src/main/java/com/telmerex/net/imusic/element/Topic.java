/*
 * A topic resource that extends ResBase with dates, a child count and a list of child resources.
 * The children are built through ResBase.getResFromJSON. In both directions, the topic keys are
 * handled first and the base keys after, in the same JSON object.
 */
package com.telmerex.net.imusic.element;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题
 */
public class Topic extends ResBase {
    public String createDate;
    public String updateDate;
    public int childrenCount;
    public List<ResBase> childrens;

    /**
     * super.fromJSON replaces the type set here with the "resType" value, or 0 when that key is
     * missing.
     */
    public Topic() {
        resType = ResBase.RES_TYPE_TOPIC;
    }

    @Override
    public JSONObject toJSON(JSONObject jsonObject) {
        JSONObject json = jsonObject;
        if(json ==null){
            json = new JSONObject();
        }
        try {
            // The creation date uses the key "createData" here and in fromJSON, so the two
            // directions agree.
            json.put("createData",createDate);
            json.put("updateDate",updateDate);
            json.put("childrenCount",childrenCount);
            JSONArray resArray = new JSONArray();
            if(childrens!=null){
                for(ResBase res : childrens){
                    // Null children are skipped; they arise when parsing meets a resource type
                    // that getResFromJSON does not handle.
                    if(res!=null) resArray.put(res.toJSON(null));
                }
            }
            json.put("childrens",resArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.toJSON(json);
        return json;
    }

    @Override
    public void fromJSON(JSONObject json) {
        if(json !=null){
            this.createDate = json.optString("createData");
            this.childrenCount = json.optInt("childrenCount");
            updateDate = json.optString("updateDate");
            JSONArray jsonArray = json.optJSONArray("childrens");
            // An absent or empty array leaves childrens as it was, which may be null.
            if(jsonArray!=null && jsonArray.length()>0){
                childrens = new ArrayList<ResBase>();
                for(int i =0;i<jsonArray.length();i++){
                    try {
                        // Nulls from unknown types are added as they are, so the list length
                        // equals the array length minus the entries that fail to read.
                        childrens.add(ResBase.getResFromJSON(jsonArray.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            super.fromJSON(json);
        }
    }
}
