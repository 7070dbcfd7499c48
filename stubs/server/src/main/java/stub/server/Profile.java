// Stand-in backend (see StubServer): the Me tab and profile editing: edits, photos, tags, questions, voice, my posts and collections.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stub.server.StubServer.Reply;
import stub.server.StubServer.User;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class Profile {
    private final StubServer s;
    private final AtomicInteger ids = new AtomicInteger(500);
    /** Tag dictionaries (pages of tags, as the editor shows them) and the questions; static seed data. */
    private static final String[][] DISPOSITIONS = {{"温柔", "开朗", "稳重"}, {"幽默", "细心", "独立"}};
    private static final String[][] INTERESTS = {{"旅行", "美食", "电影"}, {"跑步", "阅读", "摄影"}};
    private static final String[][] ADDICTIONS = {{"不抽烟", "不喝酒", "早睡"}};
    private static final String[][] QUESTIONS = {
            {"1", "周末你更喜欢怎么过？", "2", "宅在家", "出去玩"},
            {"2", "你理想中的另一半是什么样的？", "1"}};
    /** Audio files uploaded (their URLs), newest last. */
    public final List<String> audio = new ArrayList<>();

    Profile(StubServer s) {
        this.s = s;
        s.route("user/myInfo", (p, me) -> myInfo(me));
        s.route("user/dataIncrement", (p, me) -> {
            JsonObject d = new JsonObject();
            d.addProperty("be_like_count", s.people.likeCount(me, false, true));
            d.addProperty("be_browse_count", s.people.visitCount(me, true));
            return d;
        });
        // Why the review refused the profile (information_status "3"): the reason kept in the record, in msg.
        s.route("user/getReason", (p, me) -> {
            JsonObject d = Account.myInfo(me);
            if (!"3".equals(d.get("information_status").getAsString())) throw new Reply("400", "资料未被驳回");
            return new Reply("200", d.has("reason") ? d.get("reason").getAsString() : "");
        });
        s.route("user/editUserV2", (p, me) -> {
            JsonObject info = JsonParser.parseString(StubServer.need(p, "info", "没有要修改的资料")).getAsJsonObject();
            edit(me, info);
            return new Reply("200", "资料已提交，等待审核");
        });
        s.route("user/uploadPhotoAlbums", (p, me) -> {
            JsonObject info = new JsonObject();
            info.add("photo_albums", JsonParser.parseString(StubServer.need(p, "photo_albums", "请选择照片")));
            edit(me, info);
            return new Reply("200", "上传成功");
        });
        s.route("main/uploadAudio", (p, me) -> {
            String url = s.url(StubServer.need(p, "file", "请选择音频"));
            audio.add(url);
            JsonObject d = new JsonObject();
            d.addProperty("image", url);
            return d;
        });
        s.route("main/dispositions", (p, me) -> pages("1", DISPOSITIONS));
        s.route("main/interests", (p, me) -> pages("2", INTERESTS));
        s.route("main/addictions", (p, me) -> pages("3", ADDICTIONS));
        s.route("main/questions", (p, me) -> {
            JsonArray a = new JsonArray();
            for (String[] q : QUESTIONS) {
                JsonObject o = new JsonObject();
                o.addProperty("id", q[0]);
                o.addProperty("question", q[1]);
                o.addProperty("type", q[2]);
                JsonArray options = new JsonArray();
                for (int i = 3; i < q.length; i++) options.add(q[i]);
                o.add("options", options);
                o.addProperty("ans", "");
                a.add(o);
            }
            return a;
        });
        s.route("dynamic/dynamicCollects", (p, me) -> {
            JsonArray a = new JsonArray();
            for (Square.Post x : s.square.posts) if (x.collects.contains(me.id)) a.add(collectRow(x, me));
            return a;
        });
    }

    /** The user's record as Account gives it, with the profile page's lists, like and visit counts, age and completeness score. */
    JsonObject myInfo(User u) {
        JsonObject d = Account.myInfo(u);
        for (String k : new String[]{"photo_albums", "q_a", "dispositions", "interests", "addictions", "dynamic_img"}) {
            if (!d.has(k)) d.add(k, new JsonArray());
        }
        d.addProperty("like_num", String.valueOf(s.people.likeCount(u, true, false)));
        d.addProperty("be_like_num", String.valueOf(s.people.likeCount(u, false, false)));
        d.addProperty("be_browse_num", String.valueOf(s.people.visitCount(u, false)));
        for (String k : new String[]{"introduction", "feeling", "favorite", "expect_wedding", "voice_introduction"}) {
            if (!d.has(k)) d.addProperty(k, "");
        }
        if (!d.has("voice_introduction_time")) d.addProperty("voice_introduction_time", 0);
        int age = age(d);
        if (age > 0) d.addProperty("age", String.valueOf(age));
        JsonObject score = new JsonObject();
        float basic = (filled(d, "nickname") + filled(d, "birthday") + filled(d, "height") + filled(d, "province_id")) / 4f;
        float photo = d.getAsJsonArray("photo_albums").size() > 0 ? 1 : 0;
        float intro = filled(d, "introduction");
        float qa = d.getAsJsonArray("q_a").size() > 0 ? 1 : 0;
        float tag = d.getAsJsonArray("dispositions").size() + d.getAsJsonArray("interests").size() > 0 ? 1 : 0;
        score.addProperty("total", (basic + photo + intro + qa + tag) / 5f);
        score.addProperty("basic", basic);
        score.addProperty("photo", photo);
        score.addProperty("intro", intro);
        score.addProperty("q_a", qa);
        score.addProperty("tag", tag);
        d.add("data_score", score);
        return d;
    }

    private static int filled(JsonObject d, String key) {
        return d.has(key) && !d.get(key).getAsString().isEmpty() ? 1 : 0;
    }

    /** A row of my collections: the collected post of the square, with its author. */
    private JsonObject collectRow(Square.Post x, User me) {
        JsonObject o = new JsonObject();
        JsonObject author = Account.myInfo(x.author);
        o.addProperty("id", x.id);
        o.addProperty("user_id", x.author.id);
        o.addProperty("nickname", x.author.nickname);
        o.addProperty("avatar", author.get("avatar").getAsString());
        o.addProperty("age", age(author));
        o.addProperty("new_user", author.get("new_user").getAsString());
        o.addProperty("dynamic_id", x.id);
        o.addProperty("dynamic_content", x.content);
        o.addProperty("dynamic_title", "");
        o.addProperty("created_at", x.time);
        o.addProperty("dynamic_collect_num", String.valueOf(x.collects.size()));
        o.addProperty("dynamic_is_collect", "1");
        o.addProperty("dynamic_is_delete", "0");
        o.addProperty("dynamic_like_num", String.valueOf(x.likes.size()));
        o.addProperty("dynamic_comment_num", "0");
        o.addProperty("dynamic_share_num", "0");
        o.addProperty("dynamic_browse_num", String.valueOf(x.browse));
        JsonArray images = new JsonArray();
        x.images.forEach(images::add);
        o.add("dynamic_images", images);
        o.add("dynamic_topics", new JsonArray());
        return o;
    }

    private static int age(JsonObject info) {
        if (!info.has("birthday") || info.get("birthday").getAsString().isEmpty()) return 0;
        return Period.between(LocalDate.parse(info.get("birthday").getAsString()), LocalDate.now()).getYears();
    }

    private static JsonArray pages(String kind, String[][] names) {
        JsonArray pages = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            JsonArray page = new JsonArray();
            for (int j = 0; j < names[i].length; j++) page.add(label(kind + i + j, names[i][j]));
            pages.add(page);
        }
        return pages;
    }

    private static JsonObject label(String id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    private static String tagName(String id) {
        String[][][] all = {DISPOSITIONS, INTERESTS, ADDICTIONS};
        int k = id.charAt(0) - '1', i = id.charAt(1) - '0', j = id.charAt(2) - '0';
        return all[k][i][j];
    }

    /**
     * Merges edited fields into the user's pending review copy (review_info) and, as the review here
     * passes at once, into the profile the app shows.
     */
    private void edit(User me, JsonObject info) throws Reply {
        JsonObject review = me.info.has("review_info") ? me.info.getAsJsonObject("review_info") : new JsonObject();
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : info.entrySet()) {
            String k = e.getKey();
            JsonElement v = e.getValue();
            if (v.isJsonNull()) continue;
            switch (k) {
                case "nickname":
                    String nick = v.getAsString().trim();
                    if (nick.length() < 2 || nick.length() > 8) throw new Reply("400", "昵称需为2-8个字符");
                    me.nickname = nick;
                    out.addProperty(k, nick);
                    break;
                case "photo_albums":
                    JsonArray albums = new JsonArray();
                    for (JsonElement a : v.getAsJsonArray()) {
                        JsonObject in = a.getAsJsonObject(), o = new JsonObject();
                        String id = in.has("id") && !"0".equals(in.get("id").getAsString())
                                ? in.get("id").getAsString() : String.valueOf(ids.incrementAndGet());
                        o.addProperty("id", id);
                        o.addProperty("image", in.get("image").getAsString());
                        o.addProperty("is_front_cover", albums.size() == 0 ? "1" : "0");
                        o.addProperty("like_num", "0");
                        albums.add(o);
                    }
                    out.add(k, albums);
                    break;
                case "disposition_ids":
                case "interest_ids":
                case "addiction_ids":
                    JsonArray tags = new JsonArray();
                    for (String id : v.getAsString().split(",")) {
                        if (id.trim().isEmpty()) continue;
                        try {
                            tags.add(label(id.trim(), tagName(id.trim())));
                        } catch (RuntimeException bad) {
                            throw new Reply("400", "标签不存在");
                        }
                    }
                    out.add(k.replace("_ids", "s"), tags);
                    break;
                case "q_a":
                    JsonArray qa = new JsonArray();
                    for (JsonElement a : v.getAsJsonArray()) {
                        JsonObject o = a.getAsJsonObject().deepCopy();
                        if (!o.has("flag")) o.addProperty("flag", 0);
                        qa.add(o);
                    }
                    out.add(k, qa);
                    break;
                case "voice_introduction_time":
                    out.addProperty(k, v.getAsInt());
                    break;
                default:
                    out.add(k, v.isJsonPrimitive() ? v : v.deepCopy());
            }
        }
        if (out.has("introduction") && out.get("introduction").getAsString().trim().length() < 30) {
            throw new Reply("400", "自我介绍不能少于30个字");
        }
        for (Map.Entry<String, JsonElement> e : out.entrySet()) {
            review.add(e.getKey(), e.getValue());
            me.info.add(e.getKey(), e.getValue().deepCopy());
        }
        me.info.add("review_info", review);
    }
}
