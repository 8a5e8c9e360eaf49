/*
 * Stand-in for the app's own backend, which can't be had; for development and tests.
 * Commands of posts (UGC) with their uploaded files, likes, deletion and tip-offs, topics, and
 * DIY works (cut, recorded, text-to-speech and picture works, listens, praise, renaming).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

final class Posts {

    private Posts() {
    }

    static void register(StandInServer s) {
        s.on("ugc_upload_and_config", Posts::upload);
        s.on("mp42gif", c -> {
            c.user();
            // The stand-in cannot transcode; it keeps the video as sent and hands back its address.
            byte[] video = uploaded(c);
            c.put("url", c.store.saveFile("gif" + c.store.newId() + "." + Media.suffix(video, "mp4"), video));
        });
        s.on("get_user_ugc", c -> {
            Store.Member me = c.me();
            Store.Member m = c.str("userNewMemberId").isEmpty() ? c.user() : c.store.member(c.str("userNewMemberId"));
            Call.check(m != null, "1", "用户不存在");
            int type = c.integer("resType");
            c.put("resList", c.page(ugcs(c, c.store.postsWhere(p -> p.owner == m.id
                    && (type == 0 ? p.kind != 85 : type == 82 ? p.kind == 82 || p.kind == 83 : p.kind == type)))));
        });
        s.on("ugc_concerned_user_res", c -> {
            Store.Member m = c.user();
            List<Store.Post> list = c.store.postsWhere(p -> m.follows.contains(p.owner) && p.kind != 85);
            int updated = 0;
            for (Store.Post p : list) {
                updated += p.o.get("ugcDate").getAsLong() > c.num("lastUpdateTime") ? 1 : 0;
            }
            c.put("resList", c.page(ugcs(c, list))).put("updateRows", updated);
        });
        s.on("ugc_my_cut_list", c -> {
            Store.Member m = c.user();
            c.put("resList", c.page(ugcs(c, c.store.postsWhere(p -> p.owner == m.id && p.kind == 85))));
        });
        s.on("ugc_like", c -> post(c, c.num("resId")).likes.add(c.user().id));
        s.on("ugc_delete", c -> {
            Store.Post p = post(c, c.num("resId"));
            Call.check(p.owner == c.user().id, "1", "只能删除自己的作品");
            c.store.posts.remove(p.id);
        });
        s.on("ugc_tip_off", c -> {
            post(c, c.num("resid"));
            Accounts.report(c, "ugc_tip_off", "resid", "reason");
        });
        s.on("res_show_list", c -> { // the posts made with this ring
            Store.Member me = c.me();
            List<Store.Post> list = c.store.postsWhere(p -> p.songId == c.num("resId") && p.kind != 85 && c.store.visible(p, me));
            c.put("resList", c.page(ugcs(c, list)));
        });
        s.on("get_topic", c -> {
            Store.Topic t = c.store.topics.get(c.num("id"));
            Call.check(t != null, "1", "话题不存在");
            Store.Member me = c.me();
            List<Store.Post> list = c.store.postsWhere(p -> p.topicId == t.id && c.store.visible(p, me));
            c.put("topic", c.store.topic(t, me, 0));
            c.put("resList", c.page(ugcs(c, c.integer("orderBy") == 1 ? Store.byDesc(list, p -> p.likes.size()) : list)));
        });
        s.on("search_topic", c -> {
            JsonArray a = new JsonArray();
            for (Store.Topic t : c.store.topics.values()) {
                if (t.name.contains(c.str("keyword").trim())) {
                    a.add(Store.obj("id", t.id, "name", t.name));
                }
            }
            c.put("result", a);
        });
        s.on("create_topic", c -> {
            c.user();
            String name = c.str("name").trim();
            Call.check(!name.isEmpty() && name.length() <= 20, "1", "话题名称为1到20个字");
            for (Store.Topic t : c.store.topics.values()) {
                if (t.name.equals(name)) {
                    c.put("id", t.id);
                    return;
                }
            }
            c.put("id", c.store.newTopic(name).id);
        });

        s.on("cr_diy_get_mydiys_new", Posts::myDiys);
        s.on("cr_diy_get_mydiys", Posts::myDiys);
        s.on("cr_diy_get_newest_ring", c -> { // ringType 1: ring works, 0: picture works; the newest first
            List<Store.Diy> list = new ArrayList<Store.Diy>();
            for (Store.Diy d : c.store.diys.values()) {
                int type = d.o.get("diyType").getAsInt();
                if ((type == 2 || type == 5) != (c.integer("ringType") == 1)) {
                    list.add(0, d);
                }
            }
            c.put("list", c.page(diys(c, list)));
        });
        s.on("cr_diy_get_hot", c -> diyList(c, true));
        s.on("cr_diy_get_new", c -> diyList(c, false));
        s.on("cr_diy_get_finds", c -> { // the most listened works
            c.put("list", c.page(diys(c, Store.byDesc(new ArrayList<Store.Diy>(c.store.diys.values()), d -> d.listens))));
        });
        s.on("cr_diy_recommend_list", c -> {
            JsonObject cat = c.store.catalogs.get(c.store.data.get("diyRecommend").getAsLong());
            c.put("resList", c.page(c.store.children(cat, c.me(), 0)));
        });
        s.on("cr_diy_get_random", c -> {
            Store.Member me = c.me();
            List<Store.Diy> others = new ArrayList<Store.Diy>();
            for (Store.Diy d : c.store.diys.values()) {
                if (me == null || d.owner != me.id) {
                    others.add(d);
                }
            }
            Call.check(!others.isEmpty(), "1", "暂无作品");
            Store.Diy d = others.get(c.store.random.nextInt(others.size()));
            Store.Member owner = c.store.members.get(d.owner);
            c.put("diyId", d.id).put("diyName", Store.text(d.o, "diyName")).put("diyUrl", Store.text(d.o, "diyUrl"))
                    .put("userName", owner.name()).put("userImg", Store.text(owner.profile, "headImage")).put("crs", 0);
        });
        s.on("cr_diy_get_catolog", c -> {
            List<JsonObject> subjects = new ArrayList<JsonObject>();
            for (JsonElement id : c.store.data.getAsJsonArray("diySubjects")) {
                JsonObject o = c.store.catalog(id.getAsLong(), c.me(), 0);
                o.addProperty("type", "2"); // opens the subject's songs
                o.addProperty("href", "");
                o.addProperty("logo", Store.text(o, "pic"));
                o.addProperty("bigLogo", Store.text(o, "pic"));
                subjects.add(o);
            }
            c.put("list", c.page(subjects));
        });
        s.on("cr_diy_cmd_get_catlog_songs", c -> {
            JsonObject cat = c.store.catalogs.get(c.num("catalogId"));
            Call.check(cat != null, "1", "栏目不存在");
            List<JsonObject> songs = new ArrayList<JsonObject>();
            for (JsonObject r : c.store.children(cat, c.me(), 0)) {
                if (r.get("resType").getAsInt() == 5) {
                    songs.add(Store.obj("song_id", r.get("resId"), "song_name", Store.text(r, "resName"),
                            "singer_name", Store.text(r, "singer"), "zlListenURL", Store.obj("url", Store.text(r, "zlurl"))));
                }
            }
            c.put("songlist", c.page(songs)).put("count", songs.size());
        });
        s.on("cr_diy_send_zan", c -> {
            Store.Diy d = diy(c, c.num("diyId"));
            Call.check(d.zans.add(c.user().id), "1", "您已经赞过了");
            c.put("zanNum", d.zans.size());
        });
        s.on("cr_diy_send_listen", c -> diy(c, c.num("diyId")).listens++);
        s.on("cr_diy_update_name", c -> { // a DIY work, or the caller's published cut of that id
            Store.Post cut = ownCut(c, c.num("diyId"));
            JsonObject o = cut != null ? cut.o : own(c, c.num("diyId")).o;
            Call.check(!c.str("diyName").trim().isEmpty(), "1", "名称不能为空");
            Store.merge(o, cut != null ? "songName" : "diyName", c.str("diyName").trim());
            c.put("status", 1);
        });
        s.on("cr_diy_del", Posts::deleteDiy);
        s.on("cr_diy_del_new", c -> {
            deleteDiy(c);
            c.put("resInfo", "0"); // the app reads success from resInfo here
        });
        s.on("cr_diy_edit_save", c -> {
            Store.Member m = c.user();
            long ring = c.num("resid");
            Call.check(c.store.rings.containsKey(ring), "1", "铃声不存在");
            long start = c.num("startTime");
            long end = c.num("endTime");
            Call.check(end > start && start >= 0, "1", "截取区间无效");
            int seconds = (int) Math.max(1, end - start > 600 ? (end - start) / 1000 : end - start); // ms or s
            seconds = Math.min(seconds, c.store.rings.get(ring).get("playTime").getAsInt());
            // The rings are silent, so the cut is silence of the cut's length.
            Store.Diy d = saveDiy(c, m, ring, seconds, Media.silence(seconds), "mp3");
            d.o.addProperty("diyType", 4); // a cut ring
            c.put("diyId", d.id).put("userName", m.name()).put("userId", String.valueOf(m.id))
                    .put("diyUrl", Store.text(d.o, "diyUrl")).put("shareUrl", Store.text(d.o, "shareUrl"))
                    .put("picShareUrl", Store.text(d.o, "picUrl"));
        });
        s.on("cr_diy_record_upload_save", c -> {
            byte[] audio = c.base64("fileBytes");
            Store.Diy d = saveDiy(c, c.user(), c.num("resid"), c.integer("playTime"), audio, Media.suffix(audio, "aac"));
            d.o.addProperty("diyType", 1); // a recorded ring
            c.put("status", 1).put("diyId", String.valueOf(d.id));
        });
        s.on("cr_diy_tts_save", c -> {
            Store.Member m = c.user();
            String url = c.str("resUrl");
            Call.check(url.startsWith(c.store.url("/files/")), "1", "音频不存在");
            Store.Diy d = saveDiy(c, m, 0, 0, null, null);
            Store.merge(d.o, "diyUrl", url, "diyType", 3); // a spoken (text-to-speech) ring
            c.put("status", 1).put("diyId", String.valueOf(d.id));
        });
        s.on("cr_diy_audio_video_save", c -> {
            Store.Member m = c.user();
            List<String> pics = new ArrayList<String>();
            for (int i = 1; i <= 5; i++) {
                if (!c.str("pic" + i).isEmpty()) {
                    byte[] pic = c.base64("pic" + i);
                    pics.add(c.store.saveFile("card" + c.store.newId() + "." + Media.suffix(pic, "png"), pic));
                }
            }
            Call.check(!pics.isEmpty(), "1", "请选择图片");
            long ring = c.num("resid");
            int seconds = c.store.rings.containsKey(ring) ? c.store.rings.get(ring).get("playTime").getAsInt() : 0;
            Store.Diy d = saveDiy(c, m, ring, seconds, null, null);
            Store.merge(d.o, "diyUrl", c.store.rings.containsKey(ring) ? c.store.url("/files/ring/" + ring + ".mp3") : "",
                    "picUrl", pics.get(0), "diyType", 2, "description", m.name() + "的音乐贺卡");
            c.put("picShareUrl", pics.get(0)).put("shareUrl", Store.text(d.o, "shareUrl"))
                    .put("description", Store.text(d.o, "description")).put("pic1Url", pics.get(0));
        });
        s.on("cr_diy_ring_tts", c -> {
            String text = c.str("tTSText").trim();
            Call.check(!text.isEmpty() && text.length() <= 200, "1", "请输入1到200个字");
            // No speech engine here: the clip is silence as long as the text would take to speak.
            int seconds = Math.max(2, text.length() * 3 / 10);
            c.put("resultAudioUrl", c.store.saveFile("tts" + c.store.newId() + ".mp3", Media.silence(seconds)));
        });
        s.on("cr_diy_speaks", c -> {
            JsonArray types = new JsonArray();
            for (JsonElement e : c.store.data.getAsJsonArray("speakers")) {
                JsonArray speakers = new JsonArray();
                for (JsonElement sp : e.getAsJsonObject().getAsJsonArray("Speakers")) {
                    String no = Store.text(sp.getAsJsonObject(), "SpeakerNo");
                    speakers.add(Store.merge(sp.getAsJsonObject().deepCopy(), "AudioUrl", c.store.url("/files/silence/3.mp3"),
                            "HeadPictureUrl", c.store.url("/files/img/speaker" + no + ".png")));
                }
                types.add(Store.obj("SpeakerTypeNo", Store.text(e.getAsJsonObject(), "SpeakerTypeNo"),
                        "Speakers", Store.obj("Speaker", speakers)));
            }
            c.put("arrayOfSpeakerAndType", Store.obj("SpeakerAndType", types));
        });
        s.on("cr_diy_backgound_music_list", c -> {
            JsonArray types = new JsonArray();
            for (JsonElement e : c.store.data.getAsJsonArray("backgroundMusic")) {
                JsonObject type = e.getAsJsonObject().deepCopy();
                for (JsonElement m : type.getAsJsonArray("backgroundMusics")) {
                    JsonObject o = m.getAsJsonObject();
                    Store.merge(o, "bgMusicUrl", c.store.url("/files/silence/" + o.remove("playTime").getAsInt() + ".mp3"),
                            "bgMusicFileName", "bg" + Store.text(o, "bgMusicNo") + ".mp3", "bgMusicFileFormatNo", "mp3",
                            "createdTime", "", "status", "1");
                }
                types.add(type);
            }
            c.put("backgroundMusicAndTypes", types);
        });
    }

    /**
     * A post from the multipart form (or the JSON variant): file1..file5 Base64 pictures,
     * uploadFile the audio, video or GIF (checked against md5 when that is an MD5 hex digest).
     */
    private static void upload(Call c) {
        Store.Member m = c.user();
        int kind = c.integer("resType") == 0 ? 82 : c.integer("resType");
        Call.check(kind >= 82 && kind <= 85, "1", "不支持的作品类型");
        byte[] data = c.uploads.containsKey("uploadFile") ? c.uploads.get("uploadFile") : new byte[0];
        Call.check(data.length > 0 || kind == 82, "1", "请上传作品文件");
        String md5 = c.str("md5").trim();
        Call.check(data.length == 0 || !md5.matches("[0-9a-fA-F]{32}") || md5.equalsIgnoreCase(md5(data)), "1", "文件校验失败");
        List<byte[]> images = new ArrayList<byte[]>();
        for (int i = 1; i <= 5; i++) {
            if (!c.str("file" + i).trim().isEmpty()) {
                images.add(c.base64("file" + i));
            }
        }
        Call.check(kind != 82 || !images.isEmpty(), "1", "请选择图片");
        Store.Topic topic = c.store.topics.get(c.num("topicId"));
        Call.check(c.num("topicId") == 0 || topic != null, "1", "话题不存在");

        Store.Post p = c.store.newPost(m.id, kind);
        List<String> imgs = new ArrayList<String>();
        for (int i = 0; i < images.size(); i++) {
            imgs.add(c.store.saveFile("post" + p.id + "_" + (i + 1) + "." + Media.suffix(images.get(i), "jpg"), images.get(i)));
        }
        String suffix = c.str("fileSuffix").toLowerCase();
        suffix = suffix.matches("[a-z0-9]{1,5}") ? suffix : Media.suffix(data, "mp3");
        String url = data.length > 0 ? c.store.saveFile("post" + p.id + "." + suffix, data) : null;
        c.store.describePost(p, c.str("resDesc").trim(), c.num("songId"), imgs, url, suffix);
        if (!c.str("songName").isEmpty()) {
            p.o.addProperty("songName", c.str("songName"));
            p.o.addProperty("resName", c.str("songName"));
        }
        if (c.integer("playTime") > 0) {
            p.o.addProperty("playTime", c.integer("playTime"));
        }
        p.topicId = topic != null ? topic.id : 0;
        if (topic != null) {
            topic.updated = System.currentTimeMillis();
        }
        c.put("ugc", c.store.ugc(p, m));
    }

    private static byte[] uploaded(Call c) {
        byte[] file = c.uploads.get("uploadFile");
        Call.check(file != null && file.length > 0, "1", "请上传文件");
        return file;
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Store.Post post(Call c, long id) {
        Store.Post p = c.store.posts.get(id);
        Call.check(p != null, "1", "作品不存在");
        return p;
    }

    private static List<JsonObject> ugcs(Call c, List<Store.Post> posts) {
        Store.Member me = c.me();
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Store.Post p : posts) {
            list.add(c.store.ugc(p, me));
        }
        return list;
    }

    private static Store.Diy diy(Call c, long id) {
        Store.Diy d = c.store.diys.get(id);
        Call.check(d != null, "1", "作品不存在");
        return d;
    }

    private static Store.Diy own(Call c, long id) {
        Store.Diy d = diy(c, id);
        Call.check(d.owner == c.user().id, "1", "只能修改自己的作品");
        return d;
    }

    /** The caller's published cut (a post of resType 85) of that id, or null. */
    private static Store.Post ownCut(Call c, long id) {
        Store.Post p = c.store.posts.get(id);
        return p != null && p.kind == 85 && p.owner == c.user().id ? p : null;
    }

    private static void deleteDiy(Call c) {
        Store.Post cut = ownCut(c, c.num("diyId"));
        if (cut != null) {
            c.store.posts.remove(cut.id);
        } else {
            c.store.diys.remove(own(c, c.num("diyId")).id);
        }
    }

    /** A new DIY work named by diyName; its audio, when given, is kept as a file. */
    private static Store.Diy saveDiy(Call c, Store.Member m, long ring, int seconds, byte[] audio, String suffix) {
        String name = c.str("diyName").trim();
        Call.check(!name.isEmpty(), "1", "请输入作品名称");
        Store.Diy d = c.store.newDiy(m.id, name, ring, seconds, "");
        if (audio != null) {
            d.o.addProperty("diyUrl", c.store.saveFile("diy" + d.id + "." + suffix, audio));
        }
        return d;
    }

    private static JsonObject diyProduct(Call c, Store.Diy d) {
        Store.Member owner = c.store.members.get(d.owner);
        JsonObject o = d.o.deepCopy();
        List<Store.Note> comments = c.store.notes("c", d.id);
        JsonArray heads = new JsonArray();
        for (Store.Note n : comments.subList(0, Math.min(5, comments.size()))) {
            heads.add(Store.text(c.store.members.get(n.author).profile, "headImage"));
        }
        Store.merge(o, "userId", String.valueOf(owner.id), "userName", owner.name(),
                "userImg", Store.text(owner.profile, "headImage"),
                "zans", d.zans.size(), "likeCount", d.zans.size(), "listens", d.listens, "crs", 0, "comments", comments.size(),
                "totals", c.store.diys.values().stream().filter(x -> x.owner == d.owner).count());
        o.add("commentUserImgUrls", heads);
        return o;
    }

    private static List<JsonObject> diys(Call c, List<Store.Diy> list) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Store.Diy d : list) {
            out.add(diyProduct(c, d));
        }
        return out;
    }

    /** Everyone's works, the most praised first or the newest first. */
    private static void diyList(Call c, boolean hot) {
        List<Store.Diy> list = new ArrayList<Store.Diy>(c.store.diys.values());
        java.util.Collections.reverse(list);
        c.put("list", c.page(diys(c, hot ? Store.byDesc(list, d -> d.zans.size()) : list)));
    }

    /** A member's works; userId "0" or none means the caller; a phone number names its member too. */
    private static void myDiys(Call c) {
        String id = c.str("userId");
        Store.Member m = id.isEmpty() || id.equals("0") ? c.user() : c.store.member(id);
        m = m == null ? c.store.byPhone(id) : m;
        Call.check(m != null, "1", "用户不存在");
        List<Store.Diy> list = new ArrayList<Store.Diy>();
        for (Store.Diy d : c.store.diys.values()) {
            if (d.owner == m.id) {
                list.add(0, d);
            }
        }
        c.put("list", c.page(diys(c, list))).put("userId", String.valueOf(m.id)).put("userName", m.name())
                .put("userImg", Store.text(m.profile, "headImage")).put("totals", list.size());
    }
}
