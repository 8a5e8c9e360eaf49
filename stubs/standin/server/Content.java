/*
 * Stand-in for the app's own backend, which can't be had; for development and tests.
 * Commands of catalogs, rings and lyrics (from catalog.json), search and hot words, favourites,
 * comments with replies and up-votes, catalog comments, feedback and advice, share links, and
 * the small lists the data file carries.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Content {

    private Content() {
    }

    static void register(StandInServer s) {
        s.on("get_catalog", Content::catalog);
        s.on("cr_diy_ishang_get_catalog", Content::catalog);
        s.on("get_general_resinfo", c -> c.put("resObject", resource(c, c.num("resid"))));
        s.on("get_catalog_list", Content::catalogBeans);
        s.on("cr_diy_get_catalog_list", Content::catalogBeans);
        s.on("get_catalog_res_list", c -> {
            JsonArray lists = new JsonArray();
            for (String id : c.str("ids").split(",")) { // "catalogId" or "catalogId_resType_start_count"
                String[] part = id.split("_");
                long start = part.length > 2 ? Store.parse(part[2]) : 0;
                long count = part.length > 3 ? Store.parse(part[3]) : Long.MAX_VALUE;
                JsonArray songs = new JsonArray();
                JsonObject cat = c.store.catalogs.get(Store.parse(part[0]));
                long at = 0;
                for (JsonElement e : cat == null ? new JsonArray() : Store.array(cat, "children")) {
                    if (c.store.rings.containsKey(e.getAsLong()) && at++ >= start && songs.size() < count) {
                        songs.add(song(c, e.getAsLong()));
                    }
                }
                lists.add(songs);
            }
            c.put("catalogResList", lists).put("parentPath", c.str("ids")).put("message", "");
        });
        s.on("get_player_info", c -> { // total: the ring's comments, which the player shows as its danmu count
            long id = ringId(c, c.num("resId"));
            c.put("result", c.store.ring(id, c.me())).put("total", c.store.notes("c", id).size());
        });
        for (String m : new String[] {"get_ring", "get_ring_by_ishang", "cr_diy_ishang_get_ring"}) {
            s.on(m, Content::ringDetail);
        }
        s.on("get_lyric", c -> {
            for (JsonObject r : c.store.rings.values()) {
                if (Store.text(r, "resName").equals(c.str("song_name"))
                        && (c.str("singer_name").isEmpty() || Store.text(r, "singer").equals(c.str("singer_name")))) {
                    c.put("lyric", Store.text(r, "lyric"));
                    return;
                }
            }
            throw new Call.Fail("1", "暂无歌词");
        });
        s.on("search", Content::search);
        s.on("hot_word_query", c -> { // ring names and singers holding the keyword
            String key = c.str("keyword").trim();
            int max = c.integer("maxRows") > 0 ? c.integer("maxRows") : 30;
            Set<String> words = new LinkedHashSet<String>();
            for (JsonObject r : c.store.rings.values()) {
                for (String w : new String[] {Store.text(r, "resName"), Store.text(r, "singer")}) {
                    if (!key.isEmpty() && w.contains(key) && words.size() < max) {
                        words.add(w);
                    }
                }
            }
            c.put("result", new Gson().toJsonTree(words)).put("keyword", key);
        });
        s.on("get_search_keys", c -> c.put("searchKindList", hotWords(c)));
        s.on("get_top_notice", c -> { // the data file's notice; type 0 when it has none
            JsonObject notice = c.store.data.has("topNotice") ? c.store.data.getAsJsonObject("topNotice") : Store.obj("type", 0);
            c.put("type", notice.get("type")).put("content", Store.text(notice, "content"))
                    .put("action", Store.text(notice, "action")).put("param", Store.text(notice, "param"));
        });

        s.on("favorite", c -> {
            JsonObject r = resource(c, c.num("resId"));
            c.user().favourites.add(c.num("resId"));
            c.put("resObject", r);
        });
        s.on("del_favorite", c -> {
            JsonObject r = resource(c, c.num("resId"));
            c.user().favourites.remove(c.num("resId"));
            c.put("resObject", r);
        });
        s.on("get_favorite_list", c -> {
            Store.Member m = c.user();
            int type = c.integer("resType");
            Set<Integer> kinds = new LinkedHashSet<Integer>(); // the type, and what catalogs of the type hold (3231: rings)
            kinds.add(type);
            for (JsonObject cat : c.store.catalogs.values()) {
                if (cat.get("resType").getAsInt() == type) {
                    for (JsonObject child : c.store.children(cat, m, 0)) {
                        kinds.add(child.get("resType").getAsInt());
                    }
                }
            }
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (long id : m.favourites) {
                JsonObject r = c.store.resource(id, m);
                if (r != null && (type == 0 || kinds.contains(r.get("resType").getAsInt()))) {
                    list.add(0, r);
                }
            }
            c.put("resList", c.page(list));
        });
        s.on("get_users_favorite_list", c -> { // the posts people like most
            Store.Member me = c.me();
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (Store.Post p : Store.byDesc(c.store.postsWhere(q -> q.kind != 85 && c.store.visible(q, me)),
                    q -> q.likes.size() + c.store.favCount(q.id))) {
                if (p.likes.size() + c.store.favCount(p.id) > 0) {
                    list.add(c.store.ugc(p, me));
                }
            }
            c.put("resList", c.page(list));
        });

        s.on("send_res_comment", c -> {
            resource(c, c.num("resId"));
            Store.Note n = note(c, "c", c.num("resId"), c.str("content"));
            n.referId = referred(c, "c", n.resId, c.num("referId"));
            c.put("resObject", resource(c, n.resId));
            comments(c, n.resId);
        });
        s.on("reply_res_comment", c -> {
            long parent = referred(c, "c", c.num("resId"), c.num("commentId"));
            Call.check(parent != 0, "1", "评论不存在");
            Store.Note n = note(c, "c", c.num("resId"), c.str("content"));
            n.parentId = parent;
            n.referId = parent;
            c.put("resObject", resource(c, n.resId));
        });
        s.on("get_res_comments", c -> comments(c, c.num("resId")));
        s.on("up_res_comment", c -> {
            Store.Note n = c.store.notes.get(c.num("commentId"));
            Call.check(n != null && (n.kind.equals("c") || n.kind.equals("cc")), "1", "评论不存在"); // a resource's or a catalog's
            Call.check(n.ups.add(c.user().id), "1", "您已经赞过了");
            c.put("commentUpCount", n.ups.size());
        });
        s.on("send_catalog_comment", c -> {
            Call.check(c.store.catalogs.containsKey(c.num("resId")), "1", "栏目不存在");
            Store.Note n = note(c, "cc", c.num("resId"), c.str("content"));
            n.referId = referred(c, "cc", n.resId, c.num("referId"));
            n.headId = c.integer("headID");
            catalogComments(c, n.resId);
        });
        s.on("get_catalog_comments", c -> catalogComments(c, c.num("resId")));
        s.on("send_advise", c -> {
            Call.check(!c.str("content").trim().isEmpty(), "1", "请填写意见内容");
            Accounts.report(c, "advise", "adviseId", "qqOrEmail", "content");
        });
        s.on("searchno_feedback", c -> Accounts.report(c, "searchno_feedback", "songer", "singer"));
        for (String m : new String[] {"update_success_notify", "update_ignore_notify", "update_fail_notify"}) {
            s.on(m, c -> Accounts.report(c, c.method, "id", "version", "clientVersion", "failType", "failMsg"));
        }
        s.on("res_play_notify", c -> {
            long id = c.num("resId");
            if (c.store.rings.containsKey(id)) {
                c.store.plays.put(id, (c.store.plays.containsKey(id) ? c.store.plays.get(id) : 0) + 1);
            } else if (c.store.posts.containsKey(id)) {
                c.store.posts.get(id).pv++;
            } else if (c.store.diys.containsKey(id)) {
                c.store.diys.get(id).listens++;
            }
        });

        s.on("get_client_share_url", c -> {
            JsonObject share = c.store.data.getAsJsonObject("share");
            String app = c.store.url("/files/share/app.html");
            c.put("shareClientDownUrl", app).put("shareWebUrl", app).put("shareClientTitle", Store.text(share, "title"))
                    .put("shareClientText", Store.text(share, "text")).put("shareClientPic", c.store.url("/files/img/app.png"));
        });
        s.on("get_ring_share_url", c -> {
            JsonObject r = shared(c, c.num("resId"));
            String audio = Store.text(r, "zlurl").isEmpty() ? Store.text(r, "url") : Store.text(r, "zlurl");
            c.put("musicUrl", audio).put("song", Store.text(r, "resName")).put("singer", Store.text(r, "singer"));
        });
        s.on("get_album_share_url", c -> c.put("album", Store.text(shared(c, c.num("albumId")), "resName")));
        s.on("get_app_list_recommend", c -> c.put("apps", c.page(listOf(c, "apps"))));
        s.on("get_app_download", c -> c.put("downloadUrl", Store.text(find(c, "apps", "resId", c.str("appId"), "应用"), "appUrl")));
        s.on("get_spree_list", c -> {
            List<JsonObject> sprees = new ArrayList<JsonObject>();
            for (JsonObject o : listOf(c, "sprees")) {
                JsonObject spree = Store.obj("img", c.store.url("/files/img/spree" + Store.text(o, "spreeId") + ".png"));
                for (String k : new String[] {"id", "spreeId", "spreeName", "spreeType", "h5Url", "h5Type", "buttonTextW",
                        "buttonTextY", "canShare"}) {
                    spree.add(k, o.get(k));
                }
                spree.addProperty("h5Url", c.store.link(Store.text(o, "h5Url")));
                sprees.add(spree);
            }
            c.put("spreeLists", c.page(sprees));
        });
        s.on("get_spree_detail", c -> {
            JsonObject spree = find(c, "sprees", "spreeId", c.str("spreeId"), "礼包");
            JsonArray rings = new JsonArray();
            for (JsonElement id : Store.array(spree, "rings")) {
                rings.add(c.store.ring(ringId(c, id.getAsLong()), c.me()));
            }
            c.put("requirement", Store.text(spree, "requirement")).put("useDesc", Store.text(spree, "useDesc"))
                    .put("images", c.store.url("/files/img/spree" + Store.text(spree, "spreeId") + ".png")).put("rings", rings);
        });
    }

    private static JsonObject resource(Call c, long id) {
        JsonObject r = c.store.resource(id, c.me());
        Call.check(r != null, "1", "内容不存在");
        return r;
    }

    private static long ringId(Call c, long id) {
        Call.check(c.store.rings.containsKey(id), "1", "铃声不存在");
        return id;
    }

    private static void catalog(Call c) {
        JsonObject cat = c.store.catalogs.get(c.num("resId"));
        Call.check(cat != null, "1", "栏目不存在");
        c.put("resList", c.page(c.store.children(cat, c.me(), 1)));
    }

    /** A catalog's sub-catalogs as CatalogBean rows. */
    private static void catalogBeans(Call c) {
        JsonObject cat = c.store.catalogs.get(c.num("catalogId"));
        Call.check(cat != null, "1", "栏目不存在");
        List<JsonObject> beans = new ArrayList<JsonObject>();
        for (JsonObject child : c.store.children(cat, c.me(), 0)) {
            long id = child.get("resId").getAsLong();
            if (c.store.catalogs.containsKey(id)) {
                String name = Store.text(child, "resName");
                String pic = Store.text(child, "pic");
                JsonObject b = Store.obj("resid", id, "name", name, "title", name, "desc", Store.text(child, "resDesc"),
                        "pic_url", pic, "big_pic_url", pic, "fee_id", "", "price", 0, "favorite_count", child.get("faviorCount"),
                        "commentCount", child.get("commentCount"), "shareUrl", c.store.url("/files/share/" + id + ".html"),
                        "children_type", "5");
                beans.add(b);
            }
        }
        c.put("catalogBeanList", c.page(beans)).put("parentPath", String.valueOf(c.num("catalogId")));
    }

    /** A ring as a MySong row of get_catalog_res_list. */
    private static JsonObject song(Call c, long id) {
        JsonObject r = c.store.ring(id, c.me());
        String url = Store.text(r, "zlurl");
        JsonArray qualities = new JsonArray();
        String size = String.valueOf(c.store.file("ring/" + id + ".mp3").length);
        qualities.add(Store.obj("type", 2, "type_des", "标准", "url", url, "size", size));
        return Store.obj("song_id", id, "song_name", Store.text(r, "resName"), "singer_id", 0,
                "singer_name", Store.text(r, "singer"),
                "favorite_count", r.get("faviorCount"), "mv_tag", 0, "surpass_tag", 0, "sq_tag", 0, "hq_tag", 0, "mv_url", "",
                "zlListenURL", Store.obj("url", url), "qqInfo", Store.obj("qq_url_list", qualities));
    }

    private static void ringDetail(Call c) {
        long id = ringId(c, c.num("resId"));
        JsonObject r = c.store.ring(id, c.me());
        JsonArray pics = new JsonArray();
        pics.add(Store.obj("picUrl", Store.text(r, "pic")));
        c.put("resId", id).put("fullDownloadUrl", Store.text(r, "fullUrl")).put("fullListUrl", Store.text(r, "zlurl"))
                .put("songer", Store.text(r, "resName")).put("singger", Store.text(r, "singer"))
                .put("lyric", Store.text(c.store.rings.get(id), "lyric")).put("pics", pics);
    }

    /**
     * Search by responseType: "TOPIC" topics, "USERRELATION" (or type 83) members, "UGC" (or
     * type 82) posts, else rings: type 2 by singer, 4 by lyric, others by name or singer.
     */
    private static void search(Call c) {
        String key = c.str("key").trim();
        Call.check(!key.isEmpty(), "1", "请输入搜索内容");
        Store st = c.store;
        Store.Member me = c.me();
        st.searches.put(key, (st.searches.containsKey(key) ? st.searches.get(key) : 0) + 1);
        String kind = c.str("responseType").toUpperCase();
        int type = c.integer("type");
        List<JsonObject> hits = new ArrayList<JsonObject>();
        if (kind.equals("TOPIC")) {
            for (Store.Topic t : st.topics.values()) {
                if (t.name.contains(key)) {
                    hits.add(st.topic(t, me, 1));
                }
            }
        } else if (kind.equals("USERRELATION") || type == 83) {
            for (Store.Member m : st.members.values()) {
                if (m.name().contains(key) && (me == null || !me.blocked.contains(m.id))) {
                    hits.add(st.person(m, me));
                }
            }
        } else if (kind.equals("UGC") || type == 82) {
            for (Store.Post p : st.postsWhere(q -> q.kind != 85 && st.visible(q, me))) {
                if (Store.text(p.o, "resDesc").contains(key) || Store.text(p.o, "songName").contains(key)) {
                    hits.add(st.ugc(p, me));
                }
            }
        } else {
            for (Map.Entry<Long, JsonObject> e : st.rings.entrySet()) {
                String name = Store.text(e.getValue(), "resName");
                String singer = Store.text(e.getValue(), "singer");
                boolean hit = type == 2 ? singer.contains(key) : type == 4 ? Store.text(e.getValue(), "lyric").contains(key)
                        : name.contains(key) || singer.contains(key);
                if (hit) {
                    hits.add(st.ring(e.getKey(), me));
                }
            }
        }
        c.put("resList", c.page(hits));
    }

    /** The most searched keys first, then the data file's hot keys; ten at most. */
    private static JsonElement hotWords(Call c) {
        List<String> keys = Store.byDesc(new ArrayList<String>(c.store.searches.keySet()), k -> c.store.searches.get(k));
        for (JsonElement e : c.store.data.getAsJsonArray("hotKeys")) {
            if (!keys.contains(e.getAsString())) {
                keys.add(e.getAsString());
            }
        }
        return new Gson().toJsonTree(keys.subList(0, Math.min(10, keys.size())));
    }

    private static Store.Note note(Call c, String kind, long resId, String content) {
        Store.Member m = c.user();
        String text = content.trim();
        Call.check(!text.isEmpty(), "1", "内容不能为空");
        Call.check(text.length() <= 500, "1", "内容不能超过500字");
        Store.Note n = new Store.Note(c.store.newId(), kind, resId, m.id, text);
        c.store.notes.put(n.id, n);
        return n;
    }

    /** The id of the referred note when it belongs to the same resource; 0 for none. */
    private static long referred(Call c, String kind, long resId, long id) {
        Store.Note n = c.store.notes.get(id);
        return n != null && n.kind.equals(kind) && n.resId == resId ? id : 0;
    }

    private static void comments(Call c, long resId) {
        Store.Member me = c.me();
        List<JsonObject> list = new ArrayList<JsonObject>();
        List<Store.Note> notes = c.store.notes("c", resId);
        for (Store.Note n : notes) {
            JsonObject o = comment(c, n, me, notes.size() - list.size());
            if (n.parentId != 0 && c.store.notes.containsKey(n.parentId)) {
                o.add("parent", comment(c, c.store.notes.get(n.parentId), me, 0));
            }
            list.add(o);
        }
        c.put("list", c.page(list));
    }

    private static JsonObject comment(Call c, Store.Note n, Store.Member me, int row) {
        Store.Member a = c.store.members.get(n.author);
        int canUp = me == null || !n.ups.contains(me.id) ? 1 : 0;
        JsonArray refer = refers(c, n); // left out when it answers no one: the comment rows read any list as a reply
        return Store.obj("id", n.id, "newMemberId", String.valueOf(a.id), "user", a.name(), "source", "", "rowNum", row,
                "city", Store.text(a.profile, "city"), "province", Store.text(a.profile, "province"),
                "headImage", Store.text(a.profile, "headImage"), "gender", Store.text(a.profile, "gender"),
                "userLevel", c.store.level(a), "userId", a.id, "loginAccountId", a.id, "isOfficial", 0, "content", n.content,
                "createdDate", Store.date(n.time), "commentUpCount", n.ups.size(), "canUp", canUp, "canTodayUp", canUp,
                "canReply", 1, "isAuthor", c.store.ownerOf(n.resId) == a.id, "refer", refer.size() > 0 ? refer : null);
    }

    /** The chain of notes this one refers to, nearest first. */
    private static JsonArray refers(Call c, Store.Note n) {
        JsonArray a = new JsonArray();
        for (Store.Note r = c.store.notes.get(n.referId); r != null && a.size() < 10; r = c.store.notes.get(r.referId)) {
            Store.Member m = c.store.members.get(r.author);
            a.add(Store.obj("memberId", String.valueOf(m.id), "headImage", Store.text(m.profile, "headImage"), "user", m.name(),
                    "content", r.content, "createdDate", Store.date(r.time)));
        }
        return a;
    }

    private static void catalogComments(Call c, long resId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        List<Store.Note> notes = c.store.notes("cc", resId);
        for (Store.Note n : notes) {
            Store.Member a = c.store.members.get(n.author);
            list.add(Store.obj("id", n.id, "user", a.name(), "headImage", Store.text(a.profile, "headImage"), "headID", n.headId,
                    "userLevel", c.store.level(a), "content", n.content, "userId", a.id, "createdDate", Store.date(n.time),
                    "commentUpCount", n.ups.size(), "isOfficial", 0, "rowNum", notes.size() - list.size(),
                    "refer", n.referId == 0 ? "" : refers(c, n).toString())); // a JSON array as text, empty when none
        }
        c.put("list", c.page(list));
    }

    /** Puts the share fields common to a resource's share links and gives the resource. */
    private static JsonObject shared(Call c, long id) {
        JsonObject r = resource(c, id);
        String desc = Store.text(r, "resDesc");
        c.put("shareClientDownUrl", c.store.url("/files/share/app.html"))
                .put("shareUrl", c.store.url("/files/share/" + id + ".html"))
                .put("content", desc.isEmpty() ? Store.text(r, "resName") : desc).put("pic", Store.text(r, "pic"));
        return r;
    }

    private static List<JsonObject> listOf(Call c, String key) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : Store.array(c.store.data, key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject find(Call c, String list, String key, String value, String what) {
        for (JsonObject o : listOf(c, list)) {
            if (Store.text(o, key).equals(value)) {
                return o;
            }
        }
        throw new Call.Fail("1", what + "不存在");
    }
}
