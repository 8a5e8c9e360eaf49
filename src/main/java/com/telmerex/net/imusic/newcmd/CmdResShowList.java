/*
 * Carries the res_show_list command, which pages through a list tied to one resource id: the
 * Request sends resId, pageNum and maxRows, and the Response holds one page of ResBase items with
 * pageNum and totalPage. Response.toJSON and fromJSON mirror each other on those keys after the
 * header, and getMarkId returns the command id.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.element.ResBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdResShowList {
    public static final String cmdId = "res_show_list";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public int pageNum;
        public int maxRows;
        public long resId;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader implements com.telmerex.net.JSONAble {
        public List<ResBase> resList;
        public int pageNum;
        public int totalPage;

        @Override
        public JSONObject toJSON(JSONObject json) {
            // With null a new object is made; otherwise the given object receives the keys.
            if (json == null) {
                json = new JSONObject();
            }
            super.headerToJSON(json);

            try {
                json.put("pageNum", pageNum);
                json.put("totalPage", totalPage);

                // An empty array is written when resList is null, so readers always find the key.
                JSONArray resArray = new JSONArray();

                if (resList != null) {
                    for (ResBase b : resList) {
                        resArray.put(b.toJSON(null));
                    }
                }

                json.put("resList", resArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }

        @Override
        public void fromJSON(JSONObject json) {
            if (json != null) {
                super.headerFromJSON(json);
                // Starts empty so input lacking a resList array does not keep the old list.
                resList = new ArrayList<>();
                pageNum = json.optInt("pageNum");
                totalPage = json.optInt("totalPage");


                JSONArray logs = json.optJSONArray("resList");
                if (logs != null) {
                    resList = ResBase.getResListFormJSONArray(logs);
                }
            }
        }
    }

    public String getMarkId() {
        return cmdId;
    }
}
