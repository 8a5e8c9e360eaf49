/*
 * Stand-in for the app's own backend, which can't be had; for development and tests.
 * One request to the stand-in server: its flat fields and uploaded file parts, the caller's
 * member, and the reply being built (resCode/resInfo at the top level beside the payload).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.List;
import java.util.Map;

final class Call {

    /** A business error, answered with HTTP 200 and this resCode and resInfo. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String info) {
            super(info);
            this.code = code;
        }
    }

    final Store store;
    final JsonObject in;
    /** The file parts of a multipart request, by field name. */
    final Map<String, byte[]> uploads;
    final String method;
    private final JsonObject out = new JsonObject();

    Call(Store store, JsonObject in, Map<String, byte[]> uploads) {
        this.store = store;
        this.in = in;
        this.uploads = uploads;
        this.method = str("method");
    }

    static void check(boolean ok, String code, String info) {
        if (!ok) {
            throw new Fail(code, info);
        }
    }

    /** The field as text; "" when it is absent or null. Objects and arrays give their JSON text. */
    String str(String key) {
        JsonElement e = in.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The field as a number; 0 when it is absent or not a number. */
    long num(String key) {
        String s = str(key).trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    int integer(String key) {
        return (int) num(key);
    }

    /** The field's Base64 content (line breaks allowed); a "1" reply when it is empty or not Base64. */
    byte[] base64(String key) {
        try {
            byte[] data = Base64.getMimeDecoder().decode(str(key));
            check(data.length > 0, "1", "上传内容为空");
            return data;
        } catch (IllegalArgumentException e) {
            throw new Fail("1", "上传内容格式错误");
        }
    }

    /** The member signed in on the caller's session, or null. */
    Store.Member me() {
        return store.sessionMember(str("sessionId"));
    }

    /** The member signed in on the caller's session; a "-1" reply when nobody is. */
    Store.Member user() {
        Store.Member m = me();
        check(m != null, "-1", "请先登录");
        return m;
    }

    Call put(String key, Object value) {
        Store.merge(out, key, value);
        return this;
    }

    /**
     * One page of the items, by pageNum (or page) and maxRows (or size), 20 rows when none is
     * given; puts pageNum, totalPage and totalRows on the reply.
     */
    JsonArray page(List<? extends JsonElement> items) {
        int size = integer(in.has("maxRows") ? "maxRows" : "size");
        size = size > 0 ? size : 20;
        int pageNum = Math.max(1, integer(in.has("pageNum") ? "pageNum" : "page"));
        int total = items.size();
        put("pageNum", pageNum).put("totalPage", (total + size - 1) / size).put("totalRows", total);
        JsonArray page = new JsonArray();
        for (long i = (long) (pageNum - 1) * size; i < Math.min(total, (long) pageNum * size); i++) {
            page.add(items.get((int) i));
        }
        return page;
    }

    JsonObject reply() {
        JsonObject r = Store.obj("resCode", "0", "resInfo", "成功");
        for (Map.Entry<String, JsonElement> e : out.entrySet()) {
            r.add(e.getKey(), e.getValue());
        }
        return r;
    }

    static JsonObject failure(String code, String info) {
        return Store.obj("resCode", code, "resInfo", info);
    }
}
