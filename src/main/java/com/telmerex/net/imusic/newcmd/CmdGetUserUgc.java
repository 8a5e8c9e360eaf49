/*
 * Carries the get_user_ugc command: a Request naming a user, a resType filter and paging, and a
 * Response holding one page of ResBase items. The Response converts to and from a JSONObject with
 * the keys pageNum, totalPage and resList after the inherited header, so both methods must keep
 * those names in step.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.element.ResBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdGetUserUgc {
    public static final String cmdId = "get_user_ugc";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public int resType;// 表示要获取那种类型的UGC。ResType==0为全部，1==录音棚-原唱 2 == 自创歌曲 3 == 朗读亭，4==猜歌游戏
        public String userNewMemberId;
        public int maxRows;
        public int pageNum;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader implements com.telmerex.net.JSONAble {
        public List<ResBase> resList;
        public int pageNum;
        public int totalPage;

        @Override
        public JSONObject toJSON(JSONObject json) {
            // A null argument gets a fresh object; a non-null one is filled in place.
            if (json == null) {
                json = new JSONObject();
            }
            super.headerToJSON(json);

            try {
                json.put("pageNum", pageNum);
                json.put("totalPage", totalPage);

                // Built even when resList is null, so the key always holds an array, possibly
                // empty.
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
                // Cleared before parsing so a reply without resList leaves an empty list, not the
                // previous page.
                resList = new ArrayList<>();
                // Missing or non-numeric page fields read as 0.
                pageNum = json.optInt("pageNum");
                totalPage = json.optInt("totalPage");


                JSONArray logs = json.optJSONArray("resList");
                if (logs != null) {
                    resList = ResBase.getResListFormJSONArray(logs);
                }
            }
        }
    }
}
