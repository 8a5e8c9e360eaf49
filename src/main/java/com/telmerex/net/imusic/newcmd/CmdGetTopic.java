/*
 * Carries the get_topic command: a Request with a topic id plus order, page and row-count fields,
 * and a Response that converts itself to and from a JSONObject. toJSON and fromJSON use the same
 * keys (pageNum, totalPage, topic, resList) after the inherited header, so renaming a key on one
 * side breaks the round trip.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Topic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdGetTopic {
    public static final String cmdId = "get_topic";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public int orderBy;
        public int pageNum;
        public int maxRows;
        public long id;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader implements com.telmerex.net.JSONAble {
        public Topic topic;
        public List<ResBase> resList;
        public int pageNum;
        public int totalPage;

        @Override
        public JSONObject toJSON(JSONObject json) {
            // Passing null creates a new object; passing an existing one adds these keys to it.
            if (json == null) {
                json = new JSONObject();
            }
            super.headerToJSON(json);

            try {
                json.put("pageNum", pageNum);
                json.put("totalPage", totalPage);
                // A null topic leaves the key out instead of writing a null value.
                if (topic != null) {
                    json.put("topic", topic.toJSON(null));
                }

                // The array is always written, so a null resList goes out as an empty array.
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
                // Reset up front so a reply without a resList array yields an empty list instead
                // of stale entries.
                resList = new ArrayList<>();
                // optInt gives 0 when the key is absent or not a number.
                pageNum = json.optInt("pageNum");
                totalPage = json.optInt("totalPage");
                JSONObject topicJson = json.optJSONObject("topic");
                if (topicJson != null) {
                    topic = new Topic();
                    topic.fromJSON(topicJson);
                }

                JSONArray logs = json.optJSONArray("resList");
                if (logs != null) {
                    resList = ResBase.getResListFormJSONArray(logs);
                }
            }
        }
    }
}
