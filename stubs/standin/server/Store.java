/*
 * Stand-in for the app's own backend, which can't be had; for development and tests.
 * The stand-in's state, kept in memory while it runs: devices and sessions, members, posts,
 * comments, topics, DIY works and stored files; catalogs and rings come from catalog.json.
 * Also builds the JSON elements the app reads (keys = the app's field names).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

final class Store {

    static final class Member {
        final long id;
        /** What the member set about themself, under UserInfo keys (nickName, headImage, gender...). */
        final JsonObject profile = new JsonObject();
        String phone = "", passwordHash = "", thirdId = "";
        int thirdType;
        long career, lastActive = System.currentTimeMillis();
        final Set<Long> follows = new LinkedHashSet<Long>(), blocked = new LinkedHashSet<Long>(),
                headZans = new LinkedHashSet<Long>(), favourites = new LinkedHashSet<Long>(), tags = new LinkedHashSet<Long>();
        final List<JsonObject> feelings = new ArrayList<JsonObject>();
        final Map<Long, Long> visitors = new LinkedHashMap<Long, Long>();

        Member(long id) {
            this.id = id;
        }

        String name() {
            return text(profile, "nickName");
        }
    }

    /** A post; kind is the resType it was uploaded as: 82 photos, 83 video, 84 expression, 85 user ring. */
    static final class Post {
        final long id, owner;
        final int kind;
        /** The Ugc keys fixed at upload: resName, resDesc, url, imgs, pic, playTime, songName... */
        final JsonObject o = new JsonObject();
        final Set<Long> likes = new HashSet<Long>();
        long songId, topicId;
        int pv;

        Post(long id, long owner, int kind) {
            this.id = id;
            this.owner = owner;
            this.kind = kind;
        }
    }

    /** A comment on a resource ("c") or on a catalog ("cc"); referId is the comment it answers. */
    static final class Note {
        final long id, resId, author, time = System.currentTimeMillis();
        final String kind, content;
        long referId, parentId;
        int headId;
        final Set<Long> ups = new HashSet<Long>();

        Note(long id, String kind, long resId, long author, String content) {
            this.id = id;
            this.kind = kind;
            this.resId = resId;
            this.author = author;
            this.content = content;
        }
    }

    /** A DIY work; o holds its DiyProduct keys (diyName, diyUrl, picUrl, resId, playTime...). */
    static final class Diy {
        final long id, owner, time = System.currentTimeMillis();
        final JsonObject o = new JsonObject();
        final Set<Long> zans = new HashSet<Long>();
        int listens;

        Diy(long id, long owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    static final class Topic {
        final long id, created = System.currentTimeMillis();
        final String name;
        long updated = created;

        Topic(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class Session {
        final String id;
        final int sid;
        long member;

        Session(String id, int sid) {
            this.id = id;
            this.sid = sid;
        }
    }

    final StandInServer server;
    final JsonObject data;
    final Map<Long, JsonObject> rings = new LinkedHashMap<Long, JsonObject>();
    final Map<Long, JsonObject> catalogs = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, Long> parents = new HashMap<Long, Long>();
    final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
    final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
    final Map<Long, Note> notes = new LinkedHashMap<Long, Note>();
    final Map<Long, Diy> diys = new LinkedHashMap<Long, Diy>();
    final Map<Long, Topic> topics = new LinkedHashMap<Long, Topic>();
    private final Map<String, Integer> devices = new HashMap<String, Integer>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, String> sentCodes = new HashMap<String, String>();
    private final Map<String, Long> openCodes = new HashMap<String, Long>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final Map<Long, Integer> plays = new HashMap<Long, Integer>();
    final Map<String, Integer> searches = new HashMap<String, Integer>();
    /** Reports, advice and other messages users send, kept for whoever runs the stand-in. */
    final List<JsonObject> reports = new ArrayList<JsonObject>();
    final Random random = new Random();
    private long nextId = 1000000;

    Store(StandInServer server) {
        this.server = server;
        this.data = load();
        for (JsonElement e : data.getAsJsonArray("rings")) {
            rings.put(e.getAsJsonObject().get("resId").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("catalogs")) {
            JsonObject c = e.getAsJsonObject();
            long id = c.get("resId").getAsLong();
            catalogs.put(id, c);
            for (JsonElement child : array(c, "children")) {
                if (!parents.containsKey(child.getAsLong())) {
                    parents.put(child.getAsLong(), id);
                }
            }
        }
        seed();
    }

    private static JsonObject load() {
        InputStream in = Store.class.getResourceAsStream("/standin/server/catalog.json");
        try {
            if (in == null) {
                in = new FileInputStream("stubs/standin/server/catalog.json");
            }
            try {
                return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("catalog.json not found", e);
        }
    }

    /** Members, topics, posts and DIY works of the data file, made as the commands make them. */
    private void seed() {
        List<Member> seeded = new ArrayList<Member>();
        for (JsonElement e : array(data, "members")) {
            Member m = newMember();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                m.profile.add(f.getKey(), f.getValue());
            }
            m.phone = text(m.profile, "phone"); // a member one can sign in as, with phone and password
            if (m.profile.has("password")) {
                m.passwordHash = hash(m, text(m.profile, "password"));
            }
            m.profile.remove("phone");
            m.profile.remove("password");
            seeded.add(m);
        }
        List<Topic> seededTopics = new ArrayList<Topic>();
        for (JsonElement e : array(data, "topics")) {
            seededTopics.add(newTopic(text(e.getAsJsonObject(), "name")));
        }
        for (JsonElement e : array(data, "posts")) {
            JsonObject s = e.getAsJsonObject();
            Post p = newPost(seeded.get(s.get("owner").getAsInt()).id, s.get("resType").getAsInt());
            List<String> imgs = new ArrayList<String>();
            for (int i = 1; i <= s.get("images").getAsInt(); i++) {
                imgs.add(url("/files/img/post" + p.id + "_" + i + ".png"));
            }
            String video = s.has("video") ? url("/files/video/" + text(s, "video")) : null;
            String gif = p.kind == 84 ? url("/files/img/post" + p.id + ".gif") : null; // an expression's picture
            describePost(p, text(s, "resDesc"), s.get("songId").getAsLong(), imgs, video != null ? video : gif,
                    video != null ? "mp4" : gif != null ? "gif" : "mp3");
            p.topicId = s.has("topic") ? seededTopics.get(s.get("topic").getAsInt()).id : 0;
        }
        for (JsonElement e : array(data, "diys")) {
            JsonObject s = e.getAsJsonObject();
            int playTime = s.get("playTime").getAsInt();
            long owner = seeded.get(s.get("owner").getAsInt()).id;
            Diy d = newDiy(owner, text(s, "diyName"), s.get("resId").getAsLong(), playTime, "");
            d.o.addProperty("diyUrl", saveFile("diy" + d.id + ".mp3", Media.silence(playTime)));
            d.o.addProperty("description", text(s, "description"));
            d.o.addProperty("diyType", s.has("diyType") ? s.get("diyType").getAsInt() : 0);
        }
    }

    // ---- ids, sessions, codes, files ----

    long newId() {
        return ++nextId;
    }

    String url(String path) {
        return server.base() + path;
    }

    /** A link of the data file: a path of this server ("/files/...") as its URL, any other text as it is. */
    String link(String s) {
        return s.startsWith("/") ? url(s) : s;
    }

    /** The device's sid, and the caller's session when it belongs to that device, else a new one. */
    Session authorize(String device, String sessionId) {
        Integer sid = devices.get(device);
        if (sid == null) {
            sid = 1000 + devices.size() + 1;
            devices.put(device, sid);
        }
        Session s = sessions.get(sessionId);
        if (s == null || s.sid != sid) {
            s = new Session(UUID.randomUUID().toString().replace("-", ""), sid);
            sessions.put(s.id, s);
        }
        return s;
    }

    Session session(String id) {
        return sessions.get(id);
    }

    Member sessionMember(String sessionId) {
        Session s = sessions.get(sessionId);
        return s == null ? null : members.get(s.member);
    }

    /** "Sends" a new six-digit code to the phone: logs it and keeps it, open for ten minutes. */
    String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(phone, code);
        openCodes.put(phone, System.currentTimeMillis());
        System.out.println("[stand-in] 短信验证码 " + phone + ": " + code);
        return code;
    }

    String lastCode(String phone) {
        return sentCodes.get(phone);
    }

    /** Uses up the phone's open code; a "1" reply when the code is wrong or older than ten minutes. */
    void useCode(String phone, String code) {
        Long sent = openCodes.get(phone);
        Call.check(sent != null && System.currentTimeMillis() - sent < 600000L && code.equals(sentCodes.get(phone)),
                "1", "验证码错误或已过期");
        openCodes.remove(phone);
    }

    /** Keeps the bytes as a file under /files/up/ and gives its URL. */
    String saveFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return url("/files/up/" + name);
    }

    /** The bytes of a file the stand-in hands out (path under /files/), or null. */
    byte[] file(String path) {
        int slash = path.indexOf('/');
        int dot = path.lastIndexOf('.');
        if (slash < 0 || dot < slash) {
            return null;
        }
        String dir = path.substring(0, slash);
        String name = path.substring(slash + 1, dot);
        if (dir.equals("up")) {
            return files.get(path.substring(slash + 1));
        }
        if (dir.equals("img")) {
            return path.endsWith(".gif") ? Media.gif(name, 96) : Media.png(name, 96);
        }
        JsonObject newer = data.getAsJsonObject("newerApp");
        if (dir.equals("apk") && newer != null && name.equals("ishang_" + text(newer, "progversion"))) {
            return Media.apk("com.fenberen.ishang", name);
        }
        long n = parse(name);
        if (dir.equals("ring") && rings.containsKey(n)) {
            return Media.silence(rings.get(n).get("playTime").getAsInt());
        }
        if (dir.equals("silence") && n > 0) {
            return Media.silence((int) n);
        }
        if (dir.equals("video") && path.lastIndexOf('/') == slash) { // a video file beside the data file
            return resourceFile(path.substring(slash + 1));
        }
        JsonObject page = data.has("webPages") ? data.getAsJsonObject("webPages").getAsJsonObject(name) : null;
        if (dir.equals("share") || dir.equals("web") && page != null) { // a web page of the data file, or a share page
            JsonObject r = dir.equals("web") ? null : resource(n, null);
            String title = page != null ? text(page, "title") : r != null ? text(r, "resName")
                    : text(data.getAsJsonObject("share"), "title");
            String desc = page != null ? text(page, "text") : r != null ? text(r, "resDesc") : "";
            return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>" + desc + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    /** A file shipped beside catalog.json, or null. */
    private static byte[] resourceFile(String name) {
        InputStream in = Store.class.getResourceAsStream("/standin/server/" + name);
        try {
            in = in != null ? in : new FileInputStream("stubs/standin/server/" + name);
            try {
                return StandInServer.readAll(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    // ---- members ----

    Member newMember() {
        Member m = new Member(newId());
        m.profile.addProperty("nickName", randomNickname());
        m.profile.addProperty("headImage", url("/files/img/head" + m.id + ".png"));
        members.put(m.id, m);
        return m;
    }

    Member member(String id) {
        return members.get(parse(id));
    }

    Member byPhone(String phone) {
        for (Member m : members.values()) {
            if (!phone.isEmpty() && phone.equals(m.phone)) {
                return m;
            }
        }
        return null;
    }

    Member byThird(int type, String id) {
        for (Member m : members.values()) {
            if (m.thirdType == type && m.thirdId.equals(id)) {
                return m;
            }
        }
        return null;
    }

    static String hash(Member m, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((m.id + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A nickname from the data file's word lists that no member has yet. */
    String randomNickname() {
        JsonObject w = data.getAsJsonObject("nickWords");
        for (int i = 0; ; i++) {
            String n = pick(w.getAsJsonArray("first")) + pick(w.getAsJsonArray("second")) + (i < 20 ? "" : String.valueOf(i));
            boolean taken = false;
            for (Member m : members.values()) {
                taken |= n.equals(m.name());
            }
            if (!taken) {
                return n;
            }
        }
    }

    String pick(JsonArray a) {
        return a.get(random.nextInt(a.size())).getAsString();
    }

    List<Member> fans(Member m) {
        List<Member> list = new ArrayList<Member>();
        for (Member f : members.values()) {
            if (f.follows.contains(m.id)) {
                list.add(f);
            }
        }
        return list;
    }

    List<Member> followed(Member m) {
        List<Member> list = new ArrayList<Member>();
        for (long id : m.follows) {
            list.add(members.get(id));
        }
        return list;
    }

    int favCount(long id) {
        int n = 0;
        for (Member m : members.values()) {
            n += m.favourites.contains(id) ? 1 : 0;
        }
        return n;
    }

    int level(Member m) {
        return 1 + postsWhere(p -> p.owner == m.id).size() / 5;
    }

    static int age(Member m) {
        String birthday = text(m.profile, "birthday");
        int year = birthday.length() >= 4 ? (int) parse(birthday.substring(0, 4)) : 0;
        return year > 1900 ? Calendar.getInstance().get(Calendar.YEAR) - year : 0;
    }

    // ---- posts, topics, DIY works ----

    Post newPost(long owner, int kind) {
        Post p = new Post(newId(), owner, kind);
        posts.put(p.id, p);
        return p;
    }

    /**
     * Fills the post's Ugc keys. The audio of a photo post is the uploaded file (url) or else the
     * chosen ring's; fileType is 1 for video, 2 for GIF, 0 for the rest.
     */
    void describePost(Post p, String desc, long songId, List<String> imgs, String url, String suffix) {
        JsonObject ring = rings.get(songId);
        JsonArray a = new JsonArray();
        for (String img : imgs) {
            a.add(img);
        }
        JsonObject b = base(p.id, p.kind, "", "", imgs.isEmpty() ? url("/files/img/post" + p.id + ".png") : imgs.get(0));
        p.songId = songId;
        merge(p.o, "resId", p.id, "resName", ring != null ? text(ring, "resName") : desc, "resDesc", desc,
                "songName", text(ring, "resName"), "singer", text(ring, "singer"),
                "playTime", ring != null ? ring.get("playTime").getAsInt() : 0,
                "url", url != null ? url : ring != null ? url("/files/ring/" + songId + ".mp3") : "",
                "fileSuffix", suffix, "fileType", p.kind == 83 || "mp4".equals(suffix) ? 1 : p.kind == 84 ? 2 : 0,
                "ugcDate", System.currentTimeMillis(), "imgs", a, "pic", b.get("pic"), "picture", b.get("picture"));
    }

    List<Post> postsWhere(Predicate<Post> test) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (test.test(p)) {
                list.add(p);
            }
        }
        Collections.reverse(list); // newest first
        return list;
    }

    Topic newTopic(String name) {
        Topic t = new Topic(newId(), name);
        topics.put(t.id, t);
        return t;
    }

    Diy newDiy(long owner, String name, long resId, int playTime, String audioUrl) {
        Diy d = new Diy(newId(), owner);
        merge(d.o, "diyId", d.id, "diyName", name, "diyUrl", audioUrl, "resId", resId, "playTime", playTime,
                "picUrl", url("/files/img/diy" + d.id + ".png"), "shareUrl", url("/files/share/" + d.id + ".html"),
                "date", date(d.time), "description", "", "diyType", 0);
        diys.put(d.id, d);
        return d;
    }

    List<Note> notes(String kind, long resId) {
        List<Note> list = new ArrayList<Note>();
        for (Note n : notes.values()) {
            if (n.kind.equals(kind) && n.resId == resId) {
                list.add(n);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** Who owns the resource: a post's or DIY work's author, or the member it is; else 0. */
    long ownerOf(long resId) {
        if (posts.containsKey(resId) || diys.containsKey(resId)) {
            return posts.containsKey(resId) ? posts.get(resId).owner : diys.get(resId).owner;
        }
        return members.containsKey(resId) ? resId : 0;
    }

    // ---- elements ----

    JsonObject userInfo(Member m, Member viewer) {
        JsonObject o = m.profile.deepCopy();
        String head = text(o, "headImage");
        String gender = text(o, "gender");
        String sex = o.has("sex") ? text(o, "sex") : gender; // the chosen persona (正太…乙女), until then the gender
        // third_account_* is the fromJSON spelling, thirdAccount* the Gson one; the app reads both.
        return merge(o, "newMemeberId", String.valueOf(m.id), "userId", m.id, "loginAccountId", m.id,
                "bigHeadImage", head, "userimg", head, "sex", sex, "memberSex", gender, "age", age(m),
                "mobile", m.phone, "userAccount", m.phone, "member", 0, "memberType", "0", "type", 0, "mobileSource", 0,
                "isblack", viewer != null && viewer.blocked.contains(m.id) ? 1 : 0, "userLevel", level(m),
                "playTimes", playTimes(m), "third_account_type", m.thirdType, "thirdAccountType", m.thirdType,
                "third_account_id", m.thirdId, "thirdAccountId", m.thirdId);
    }

    /**
     * Nobody signed in, as a user info: a null member id (read as null or as the text "null", both
     * nobody to the app) and the numbers at 0, which the app's readers unbox.
     */
    static JsonObject visitor() {
        return obj("newMemeberId", JsonNull.INSTANCE, "userId", 0, "loginAccountId", 0, "member", 0, "age", 0,
                "type", 0, "mobileSource", 0, "third_account_type", 0, "thirdAccountType", 0);
    }

    /** A member as a UserRelation (resType 83), also the user rows of the member searches. */
    JsonObject person(Member m, Member viewer) {
        JsonObject o = obj("resId", m.id, "resType", 83, "resName", m.name(), "newMemeberId", String.valueOf(m.id));
        for (String k : new String[] {"nickName", "headImage", "gender", "province", "city", "birthday", "voiceSignature"}) {
            o.addProperty(k, text(m.profile, k));
        }
        return merge(o, "playTimes", playTimes(m), "mobileSource", 0, "userLevel", level(m), "fansCount", fans(m).size(),
                "isMyLike", viewer != null && viewer.follows.contains(m.id) ? 1 : 0,
                "ugcCount", postsWhere(p -> p.owner == m.id && p.kind != 85).size());
    }

    private static int playTimes(Member m) {
        return m.profile.has("playTimes") ? m.profile.get("playTimes").getAsInt() : 0;
    }

    JsonObject ring(long id, Member viewer) {
        JsonObject r = rings.get(id);
        String audio = url("/files/ring/" + id + ".mp3");
        JsonObject flag = obj("crFlag", 0, "downFlag", 1, "zlListenFlag", 1, "internetRingFlag", 0, // crFlag 0: no ordering
                "favoriteFlag", viewer != null && viewer.favourites.contains(id) ? 1 : 0);
        return merge(base(id, 5, text(r, "resName"), text(r, "singer"), url("/files/img/ring" + id + ".png")),
                "singer", text(r, "singer"), "playTime", r.get("playTime").getAsInt(), "zlurl", audio, "fullUrl", audio,
                "usetype", 0, "contentId", String.valueOf(id), "faviorCount", favCount(id),
                "listenCount", r.get("listenCount").getAsLong() + (plays.containsKey(id) ? plays.get(id) : 0),
                "tag", r.has("tag") ? r.get("tag").deepCopy() : new JsonArray(), "flag", flag);
    }

    /** A catalog; with depth > 0 its entries ride along in childrens, each one level shallower. */
    JsonObject catalog(long id, Member viewer, int depth) {
        JsonObject c = catalogs.get(id);
        String pic = url("/files/img/catalog" + id + ".png");
        int comments = notes("cc", id).size();
        JsonObject o = merge(base(id, c.get("resType").getAsInt(), text(c, "resName"), text(c, "resDesc"), pic),
                "iconUrl", pic, "price", "0", "parentCatalogId", parents.containsKey(id) ? parents.get(id) : 0L,
                "childrenCount", c.has("source") ? children(c, viewer, 0).size() : array(c, "children").size(),
                "readCount", 0, "repalyCount", comments, "commentCount", comments, "listenCount", 0,
                "faviorCount", favCount(id), "shareCount", 0, "moduleKey", 0,
                "updatedDate", date(System.currentTimeMillis()).substring(0, 10),
                "property", obj("tucaovalue", String.valueOf(comments)));
        if (c.has("href")) { // an advert (resType 66) and the page it opens
            merge(o, "resPic", pic, "href", link(text(c, "href")), "hrefOpenType", c.get("hrefOpenType"));
        }
        JsonArray listed = array(c, "children");
        if (c.get("resType").getAsInt() == 3225 && listed.size() > 0 && rings.containsKey(listed.get(0).getAsLong())) {
            // a hot catalog plays its first song in full from its list row and its page head
            long first = listed.get(0).getAsLong();
            o.getAsJsonObject("property").addProperty("fullResUrl", url("/files/ring/" + first + ".mp3"));
            o.getAsJsonObject("property").addProperty("fullResPlaytime", rings.get(first).get("playTime").getAsString());
        }
        if (depth > 0) {
            JsonArray kids = new JsonArray();
            for (JsonObject k : children(c, viewer, depth - 1)) {
                kids.add(k);
            }
            o.add("childrens", kids);
        }
        return o;
    }

    /** A catalog's entries: its listed rings and catalogs, or the posts or topics it draws on. */
    List<JsonObject> children(JsonObject c, Member viewer, int depth) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        String source = text(c, "source");
        if (source.equals("posts") || source.equals("expressions")) {
            final boolean gif = source.equals("expressions");
            for (Post p : postsWhere(q -> (gif ? q.kind == 84 : q.kind == 82 || q.kind == 83) && visible(q, viewer))) {
                list.add(ugc(p, viewer));
            }
        } else if (source.equals("topics")) {
            for (Topic t : topics.values()) {
                list.add(topic(t, viewer, depth));
            }
        }
        JsonArray kids = array(c, "children");
        JsonArray uses = array(c, "usetypes"); // a suit's rings: the use each is in the suit for
        for (int i = 0; i < kids.size(); i++) {
            long id = kids.get(i).getAsLong();
            JsonObject k = rings.containsKey(id) ? ring(id, viewer) : catalog(id, viewer, depth);
            if (i < uses.size()) {
                k.add("usetype", uses.get(i));
            }
            list.add(k);
        }
        return list;
    }

    boolean visible(Post p, Member viewer) {
        return viewer == null || !viewer.blocked.contains(p.owner);
    }

    JsonObject ugc(Post p, Member viewer) {
        Member owner = members.get(p.owner);
        Topic t = topics.get(p.topicId);
        return merge(p.o.deepCopy(), "resType", p.kind == 83 ? 82 : p.kind, // 83 would read as a user relation
                "zans", p.likes.size(), "zls", notes("c", p.id).size(), "pv", p.pv, "faviorCount", favCount(p.id),
                "isMyLike", viewer != null && p.likes.contains(viewer.id) ? 1 : 0,
                "isConcernedUser", viewer != null && viewer.follows.contains(p.owner) ? 1 : 0,
                "newMemberId", String.valueOf(p.owner), "userName", owner.name(), "userLevel", level(owner),
                "headImage", text(owner.profile, "headImage"), "userCity", text(owner.profile, "city"),
                "userGender", text(owner.profile, "gender"), "birthday", text(owner.profile, "birthday"),
                "topicId", t != null ? t.id : 0, "topicName", t != null ? t.name : "");
    }

    JsonObject topic(Topic t, Member viewer, int depth) {
        List<Post> list = postsWhere(p -> p.topicId == t.id && visible(p, viewer));
        String pic = list.isEmpty() ? url("/files/img/topic" + t.id + ".png") : text(list.get(0).o, "pic");
        JsonObject o = merge(base(t.id, 91, t.name, "", pic),
                "createData", date(t.created), "updateDate", date(t.updated), "childrenCount", list.size());
        if (depth > 0) {
            JsonArray kids = new JsonArray();
            for (Post p : list.subList(0, Math.min(4, list.size()))) {
                kids.add(ugc(p, viewer));
            }
            o.add("childrens", kids);
        }
        return o;
    }

    /** Any resource by id (ids are unique across kinds), as the element the app reads; or null. */
    JsonObject resource(long id, Member viewer) {
        if (rings.containsKey(id)) {
            return ring(id, viewer);
        }
        if (catalogs.containsKey(id)) {
            return catalog(id, viewer, 0);
        }
        if (posts.containsKey(id)) {
            return ugc(posts.get(id), viewer);
        }
        if (topics.containsKey(id)) {
            return topic(topics.get(id), viewer, 0);
        }
        if (diys.containsKey(id)) {
            JsonObject d = diys.get(id).o;
            return base(id, 85, text(d, "diyName"), text(d, "description"), text(d, "picUrl"));
        }
        return members.containsKey(id) ? person(members.get(id), viewer) : null;
    }

    /** The ResBase keys, with pic also as the one title picture of the picture list. */
    private JsonObject base(long id, int type, String name, String desc, String pic) {
        JsonArray pictures = new JsonArray();
        pictures.add(obj("smallImage", pic, "bigImage", pic, "href", "", "isTitle", true, "width", 96, "height", 96));
        return obj("resId", id, "parentId", parents.containsKey(id) ? parents.get(id) : 0L, "resType", type,
                "resName", name, "resDesc", desc, "pic", pic, "picture", pictures);
    }

    // ---- helpers ----

    /** A JSON object from key, value pairs. */
    static JsonObject obj(Object... pairs) {
        return merge(new JsonObject(), pairs);
    }

    /** Adds the key, value pairs to the object (JSON elements, numbers, booleans, text; nulls left out). */
    static JsonObject merge(JsonObject o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                o.add(key, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(key, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(key, (Boolean) v);
            } else if (v != null) {
                o.addProperty(key, v.toString());
            }
        }
        return o;
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    /** Sorts a copy by the key, largest first; stable, so equal keys keep their order. */
    static <T> List<T> byDesc(List<T> list, java.util.function.ToLongFunction<T> key) {
        List<T> copy = new ArrayList<T>(list);
        Collections.sort(copy, Comparator.comparingLong(key).reversed());
        return copy;
    }
}
