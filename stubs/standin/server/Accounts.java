/*
 * Stand-in for the app's own backend, which can't be had; for development and tests.
 * Commands of devices and sessions, accounts (SMS codes, register, password and SMS login,
 * logout, password reset, phone binding, third-party sign-in as a plain stand-in), profiles,
 * tags, feelings, voice signatures, follows and fans, visitors, blocks and reports.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class Accounts {

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    private Accounts() {
    }

    static void register(StandInServer s) {
        s.on("user_authorize", Accounts::authorize);
        s.on("get_mobile", c -> {
            Store.Member m = c.me();
            Call.check(m != null && !m.phone.isEmpty(), "1", "无法获取本机号码");
            c.put("mobile", m.phone);
        });
        s.on("get_sms_verifycode", Accounts::sendCode);
        s.on("user_sms_login", c -> {
            String phone = phone(c, "phone");
            c.store.useCode(phone, c.str("verifycode"));
            Store.Member m = c.store.byPhone(phone);
            if (m == null) { // a first SMS sign-in opens the account
                m = c.store.newMember();
                m.phone = phone;
            }
            signIn(c, "userInfo", m);
        });
        s.on("new_member_login", c -> {
            Store.Member m = c.store.byPhone(c.str("phone"));
            Call.check(m != null, "1", "用户不存在");
            Call.check(!m.passwordHash.isEmpty() && m.passwordHash.equals(Store.hash(m, c.str("password"))), "2", "密码错误");
            signIn(c, "result", m);
        });
        s.on("new_member_register", c -> signIn(c, "result", register(c)));
        s.on("new_member_logout", c -> {
            Store.Session session = c.store.session(c.str("sessionId"));
            if (session != null) {
                session.member = 0;
            }
            c.put("result", Store.visitor()); // nobody signed in
        });
        s.on("new_member_update_pwd", c -> resetPassword(c, c.str("phone"), c.str("verifycode"), c.str("newpwd")));
        s.on("new_member_change_pwd", c -> {
            Store.Member m = c.user();
            Call.check(c.str("phone").isEmpty() || c.str("phone").equals(m.phone), "1", "手机号与当前账号不符");
            Call.check(m.passwordHash.equals(Store.hash(m, c.str("oldpwd"))), "2", "原密码错误");
            Call.check(c.str("newpwd").equals(c.str("newpwd2")), "1", "两次输入的新密码不一致");
            setPassword(m, c.str("newpwd"));
        });
        s.on("new_member_third_login", Accounts::thirdLogin);
        s.on("third_bind_phone", c -> {
            String phone = phone(c, "phone");
            Store.Member m = c.store.byThird(c.integer("account_type"), c.str("account_id"));
            Call.check(m != null, "1", "账号不存在");
            Store.Member owner = c.store.byPhone(phone);
            Call.check(owner == null || owner == m, "1", "该手机号已绑定其他账号");
            c.store.useCode(phone, c.str("vcode"));
            m.phone = phone;
        });

        s.on("get_new_member_info", c -> profile(c, c.user()));
        s.on("get_other_user_info", c -> profile(c, visit(c, c.str("userId"))));
        s.on("get_user_page", c -> {
            Store.Member m = visit(c, c.str("userNewMemberId"));
            c.put("result", c.store.userInfo(m, c.me())).put("fansCount", c.store.fans(m).size())
                    .put("concernCount", m.follows.size()).put("tags", tags(c, m, true));
        });
        s.on("update_member_public_info", c -> {
            Store.Member m = c.user();
            Call.check(!c.in.has("name") || !c.str("name").trim().isEmpty(), "1", "昵称不能为空");
            set(m, "nickName", c.str("name").trim());
            set(m, "sex", c.str("sex"));
            set(m, "constellation", c.str("constellation"));
            set(m, "birthday", c.str("birthday"));
        });
        s.on("update_user_tag", c -> {
            Store.Member m = c.user();
            if (c.integer("type") == 2) { // interest tags, "3,7,"
                m.tags.clear();
                for (String id : c.str("tags").split(",")) {
                    if (tag(c, "tags", Store.parse(id)) != null) {
                        m.tags.add(Store.parse(id));
                    }
                }
            } else { // a career, sent as its own type
                Call.check(tag(c, "careers", Store.parse(c.str("tags"))) != null, "1", "标签不存在");
                m.career = Store.parse(c.str("tags"));
            }
        });
        s.on("get_user_tag", c -> {
            Store.Member m = c.me();
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonElement e : c.store.data.getAsJsonArray("tags")) {
                JsonObject t = tagElement(e.getAsJsonObject(), 2);
                t.addProperty("isSelected", m != null && m.tags.contains(t.get("tagId").getAsLong()));
                all.add(t);
            }
            c.put("tags", c.page(all));
        });
        s.on("upload_user_image", c -> {
            Store.Member m = c.user();
            image(c, m, "headImage", "head");
            c.put("userInfo", c.store.userInfo(m, m));
        });
        s.on("upload_user_image_background", c -> c.put("backImgUrl", image(c, c.user(), "backImage", "back")));
        s.on("upload_voiceSignature", c -> {
            Store.Member m = c.user();
            byte[] audio = c.base64("uploadFile");
            String suffix = c.str("fileSuffix").matches("[a-zA-Z0-9]{1,5}") ? c.str("fileSuffix") : "aac";
            m.profile.addProperty("voiceSignature", c.store.saveFile("voice" + c.store.newId() + "." + suffix, audio));
            m.profile.addProperty("playTimes", c.integer("playTimes"));
            c.put("voiceSignature", Store.text(m.profile, "voiceSignature"));
        });
        s.on("get_random_nickname", c -> c.put("result", c.store.randomNickname()));

        s.on("concern_user", c -> follow(c, c.str("userNewMemberId"), true));
        s.on("ugc_user_concern", c -> follow(c, c.str("toNewMemberId"), true));
        s.on("concern_user_cancel", c -> follow(c, c.str("userNewMemberId"), false));
        s.on("get_user_relation", c -> {
            Store.Member m = c.user();
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (Store.Member p : c.integer("type") == 1 ? c.store.fans(m) : c.store.followed(m)) {
                list.add(0, c.store.person(p, m)); // latest first
            }
            c.put("result", c.page(list));
        });
        s.on("get_user_concern_info", c -> { // the people I follow: how many, and the latest one
            List<Store.Member> followed = c.store.followed(c.user());
            if (!followed.isEmpty()) {
                c.put("lastUser", c.store.userInfo(followed.get(followed.size() - 1), c.me()));
            }
            c.put("count", followed.size());
        });
        s.on("get_visitor", c -> {
            Store.Member m = c.user();
            List<Long> ids = new ArrayList<Long>(m.visitors.keySet());
            Collections.reverse(ids); // latest first
            JsonArray a = new JsonArray();
            for (long id : ids) {
                a.add(c.store.userInfo(c.store.members.get(id), m));
            }
            c.put("result", a);
        });
        s.on("filter_member", Accounts::filter);
        s.on("user_head_zan", c -> {
            Store.Member m = c.user();
            Store.Member target = existing(c, c.str("mid"));
            Call.check(target.headZans.add(m.id), "1", "您已经赞过了");
        });
        s.on("verify_user_head_zan", c -> {
            Store.Member m = c.me();
            c.put("result", m != null && existing(c, c.str("mid")).headZans.contains(m.id) ? 1 : 0);
        });
        s.on("user_pull_black", c -> {
            Store.Member m = c.user();
            Store.Member target = existing(c, c.str("userMid"));
            Call.check(target != m, "1", "不能拉黑自己");
            m.blocked.add(target.id);
            m.follows.remove(target.id);
        });
        s.on("member_report", c -> report(c, "member_report", "type", "mid"));
        s.on("add_feeling", c -> {
            Store.Member m = c.user();
            Call.check(!c.str("feelingContent").trim().isEmpty(), "1", "心情内容不能为空");
            JsonObject f = c.num("fid") != 0 ? feeling(m, c.num("fid")) : new JsonObject();
            if (!f.has("fid")) {
                f.addProperty("fid", c.store.newId());
                m.feelings.add(0, f);
            }
            f.addProperty("feelingType", c.integer("feelingType"));
            f.addProperty("feelingContent", c.str("feelingContent").trim());
            f.addProperty("updatedDate", Store.date(System.currentTimeMillis()));
            c.put("result", new Gson().toJsonTree(m.feelings));
        });
    }

    private static void authorize(Call c) {
        Store st = c.store;
        Store.Session session = st.authorize(c.str("imei") + "/" + c.str("imsi"), c.str("sessionId"));
        JsonObject config = new JsonObject();
        config.addProperty("httpUrl", st.server.url());
        for (Map.Entry<String, JsonElement> e : st.data.getAsJsonObject("config").entrySet()) {
            config.addProperty(e.getKey(), st.link(e.getValue().getAsString())); // its pages on this server
        }
        c.put("sid", session.sid).put("sessionId", session.id).put("config", config)
                .put("protocolCode", c.str("protocolCode")).put("serviceCode", c.str("serviceCode"))
                .put("topCatalogs", catalogs(c, "topCatalogs")).put("homeTopCatalogs", catalogs(c, "homeTopCatalogs"))
                .put("classifyCatalog", st.data.get("classifyCatalog").getAsLong());
        JsonObject newer = st.data.getAsJsonObject("newerApp");
        if (newer != null && newer(Store.text(newer, "progversion"), c.str("clientVer"))) { // the data holds a newer client
            JsonObject up = newer.deepCopy();
            up.addProperty("url", st.url("/files/apk/ishang_" + Store.text(newer, "progversion") + ".apk"));
            c.put("newerApp", up);
        }
        Store.Member m = st.members.get(session.member);
        if (m != null) { // the session is still signed in
            m.lastActive = System.currentTimeMillis();
            JsonArray favourite = new JsonArray();
            for (long id : m.favourites) {
                if (st.rings.containsKey(id)) {
                    favourite.add(st.ring(id, m));
                }
            }
            c.put("newMemberInfo", st.userInfo(m, m)).put("favourite", favourite);
        } else { // a visitor
            c.put("newMemberInfo", Store.visitor());
        }
    }

    /** Whether version a ("2.1.0") is above b, part by part. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    private static long part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static JsonArray catalogs(Call c, String key) {
        JsonArray a = new JsonArray();
        for (JsonElement id : c.store.data.getAsJsonArray(key)) {
            a.add(c.store.catalog(id.getAsLong(), null, 0));
        }
        return a;
    }

    /** flag 1 register, 2 forgotten password, 3 bind phone; none (0) for an SMS sign-in. */
    private static void sendCode(Call c) {
        String phone = phone(c, "phone");
        int flag = c.integer("flag");
        Store.Member owner = c.store.byPhone(phone);
        Call.check(flag != 1 || owner == null, "1", "该手机号已注册");
        Call.check(flag != 2 || owner != null, "1", "该手机号尚未注册");
        Call.check(flag != 3 || owner == null, "1", "该手机号已绑定其他账号");
        c.store.sendCode(phone);
    }

    private static String phone(Call c, String key) {
        String phone = c.str(key).trim();
        Call.check(PHONE.matcher(phone).matches(), "1", "请输入正确的手机号码");
        return phone;
    }

    private static Store.Member register(Call c) {
        String phone = phone(c, "phone");
        Call.check(c.store.byPhone(phone) == null, "1", "该手机号已注册");
        Call.check(c.str("password").length() >= 6, "1", "密码至少6位");
        c.store.useCode(phone, c.str("verifycode"));
        Store.Member m = c.store.newMember();
        m.phone = phone;
        setPassword(m, c.str("password"));
        return m;
    }

    private static void resetPassword(Call c, String phone, String code, String password) {
        Store.Member m = c.store.byPhone(phone);
        Call.check(m != null, "1", "该手机号尚未注册");
        Call.check(password.length() >= 6, "1", "密码至少6位");
        c.store.useCode(phone, code);
        setPassword(m, password);
    }

    private static void setPassword(Store.Member m, String password) {
        Call.check(password.length() >= 6, "1", "密码至少6位");
        m.passwordHash = Store.hash(m, password);
    }

    private static void signIn(Call c, String key, Store.Member m) {
        Store.Session session = c.store.session(c.str("sessionId"));
        if (session == null) { // e.g. the stand-in restarted: a new session, which the app keeps from the reply
            session = c.store.authorize("sid:" + c.str("sid"), "");
            c.put("sid", session.sid).put("sessionId", session.id);
        }
        session.member = m.id;
        m.lastActive = System.currentTimeMillis();
        c.put(key, c.store.userInfo(m, m));
    }

    /**
     * Third-party sign-in as a plain stand-in: the account is the one keyed by the third-party
     * type and id, made on first use; it never reaches an account opened by phone.
     */
    private static void thirdLogin(Call c) {
        int type = c.integer("account_type");
        String id = c.str("account_id").trim();
        Call.check(type > 0 && !id.isEmpty(), "1", "第三方账号信息不完整");
        Store.Member m = c.store.byThird(type, id);
        if (m == null) {
            m = c.store.newMember();
            m.thirdType = type;
            m.thirdId = id;
            set(m, "nickName", c.str("nickName").trim());
            set(m, "gender", c.str("gender").isEmpty() ? "" : c.str("gender").equals("1") ? "男" : "女");
            for (String k : new String[] {"headImage", "birthday", "city", "signature"}) {
                set(m, k, c.str(k));
            }
        }
        signIn(c, "result", m);
    }

    private static void set(Store.Member m, String key, String value) {
        if (!value.isEmpty()) {
            m.profile.addProperty(key, value);
        }
    }

    private static void profile(Call c, Store.Member m) {
        Store.Member me = c.me();
        // account_type as the app sends it: 1 QQ, 2 新浪微博, 4 微信 (login.ThirdLogin)
        JsonObject bind = Store.obj("qqFlag", m.thirdType == 1 ? 1 : 0,
                "weixinFlag", m.thirdType == 4 ? 1 : 0, "xinlangFlag", m.thirdType == 2 ? 1 : 0,
                "phoneFlag", m.phone.isEmpty() ? 0 : 1, "emailFlag", Store.text(m.profile, "email").isEmpty() ? 0 : 1);
        c.put("result", c.store.userInfo(m, me)).put("myTags", tags(c, m, false)).put("thirdBindFlag", bind);
        if (!m.feelings.isEmpty()) {
            c.put("feelingObj", m.feelings.get(0));
        }
    }

    /** Another member's page: records the caller as a visitor. */
    private static Store.Member visit(Call c, String id) {
        Store.Member m = existing(c, id);
        Store.Member me = c.me();
        if (me != null && me != m) {
            m.visitors.remove(me.id);
            m.visitors.put(me.id, System.currentTimeMillis());
        }
        return m;
    }

    private static Store.Member existing(Call c, String id) {
        Store.Member m = c.store.member(id);
        Call.check(m != null, "1", "用户不存在");
        return m;
    }

    private static void follow(Call c, String id, boolean on) {
        Store.Member m = c.user();
        Store.Member target = existing(c, id);
        Call.check(target != m, "1", "不能关注自己");
        if (on) {
            m.follows.add(target.id);
        } else {
            m.follows.remove(target.id);
        }
    }

    private static JsonObject tag(Call c, String list, long id) {
        for (JsonElement e : c.store.data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("tagId").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A UserTag: the data file's entry, with its type; colours it lacks are empty. */
    private static JsonObject tagElement(JsonObject t, int type) {
        JsonObject o = Store.obj("img", "", "bgColor", "", "fontColor", "", "clickColor", "", "type", type);
        for (Map.Entry<String, JsonElement> e : t.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    /** The member's career tag (type 1) and interest tags (type 2). */
    private static JsonArray tags(Call c, Store.Member m, boolean selected) {
        JsonArray a = new JsonArray();
        JsonObject career = tag(c, "careers", m.career);
        if (career != null) {
            a.add(tagElement(career, 1));
        }
        for (long id : m.tags) {
            JsonObject t = tagElement(tag(c, "tags", id), 2);
            t.addProperty("isSelected", selected);
            a.add(t);
        }
        return a;
    }

    /**
     * Keeps the picture in "image" and sets it as the member's profile picture key. The app sends the picture's Base64
     * text, which its network layer encodes once more, as it does every byte array.
     */
    private static String image(Call c, Store.Member m, String key, String prefix) {
        byte[] data = Base64.getMimeDecoder().decode(c.base64("image"));
        String url = c.store.saveFile(prefix + c.store.newId() + "." + Media.suffix(data, "jpg"), data);
        m.profile.addProperty(key, url);
        return url;
    }

    /** Keeps what a user reports or sends (the listed fields) for whoever runs the stand-in, and logs it. */
    static void report(Call c, String kind, String... keys) {
        Store.Member m = c.me();
        JsonObject r = Store.obj("kind", kind, "from", m != null ? m.id : 0, "time", Store.date(System.currentTimeMillis()));
        for (String k : keys) {
            r.addProperty(k, c.str(k));
        }
        c.store.reports.add(r);
        System.out.println("[stand-in] " + r);
    }

    private static JsonObject feeling(Store.Member m, long fid) {
        for (JsonObject f : m.feelings) {
            if (f.get("fid").getAsLong() == fid) {
                return f;
            }
        }
        throw new Call.Fail("1", "心情不存在");
    }

    /**
     * Finds members by age range (endAge -1 = no limit), same city, voice signature, sex (userType
     * 1 men, 2 women, 0 all) and recent activity (loginTime 1 an hour, 2 a day, 3 three days, 0
     * any); each row carries a few posts.
     */
    private static void filter(Call c) {
        Store.Member me = c.me();
        long[] hours = {0, 1, 24, 72};
        int loginTime = c.integer("loginTime");
        long since = loginTime > 0 && loginTime < hours.length ? System.currentTimeMillis() - hours[loginTime] * 3600000L : 0;
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Store.Member m : c.store.members.values()) {
            int age = Store.age(m);
            boolean ok = m != me && (me == null || !me.blocked.contains(m.id)) && m.lastActive >= since
                    && (c.integer("startAge") <= 0 || age >= c.integer("startAge"))
                    && (c.integer("endAge") < 0 || (age > 0 && age <= c.integer("endAge")))
                    && (c.integer("inSameCity") != 1 || me != null && !Store.text(me.profile, "city").isEmpty()
                            && Store.text(me.profile, "city").equals(Store.text(m.profile, "city")))
                    && (c.integer("hasVoiceSign") != 1 || !Store.text(m.profile, "voiceSignature").isEmpty())
                    && (c.integer("userType") <= 0 || Store.text(m.profile, "gender").equals(c.integer("userType") == 1 ? "男" : "女"));
            if (ok) {
                JsonObject o = c.store.person(m, me);
                JsonArray ugcs = new JsonArray();
                for (Store.Post p : c.store.postsWhere(q -> q.owner == m.id && q.kind != 85)) {
                    if (ugcs.size() < 3) {
                        ugcs.add(c.store.ugc(p, me));
                    }
                }
                o.add("ugcs", ugcs);
                list.add(o);
            }
        }
        c.put("result", c.page(list));
    }
}
