/*
 * Carries the ugc_concerned_user_res command, a paged feed fetched relative to the time of the
 * previous fetch. The Response adds updateRows to the usual pageNum, totalPage and resList, and
 * its toJSON and fromJSON write and read the same four keys after the inherited header. Because
 * the counters and the list travel together, a key rename in one method must be matched in the
 * other.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.element.ResBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdUgcConcernedUserRes {
    public static final String cmdId = "ugc_concerned_user_res";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public long lastUpdateTime;// 上一次获取数据时间，第一次传0
        public int maxRows;
        public int pageNum;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader implements com.telmerex.net.JSONAble {
        public int pageNum;
        public int totalPage;
        public List<ResBase> resList;// 动态列表，由最新至最旧排列
        public int updateRows;// 更新的总条数

        @Override
        public JSONObject toJSON(JSONObject json) {
            // Null yields a new object; a passed object is extended in place.
            if (json == null) {
                json = new JSONObject();
            }
            super.headerToJSON(json);
            try {
                json.put("pageNum", pageNum);
                json.put("totalPage", totalPage);
                json.put("updateRows", updateRows);

                JSONArray resArray = new JSONArray();

                if (resList != null) {
                    for (ResBase b : resList) {
                        resArray.put(b.toJSON(null));
                    }
                }

                // Always present as an array, empty when resList is null.
                json.put("resList", resArray);
            } catch (JSONException e) {
                // A JSON failure is printed and the partial object returned.
                e.printStackTrace();
            }

            return json;
        }

        @Override
        public void fromJSON(JSONObject json) {
            if (json != null) {
                super.headerFromJSON(json);
                pageNum = json.optInt("pageNum");
                totalPage = json.optInt("totalPage");
                // optInt turns a missing updateRows into 0.
                updateRows = json.optInt("updateRows");
                // Set to an empty list before parsing so a reply without resList does not keep the
                // previous feed.
                resList = new ArrayList<>();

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
