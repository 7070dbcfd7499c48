// Stand-in backend (see StubServer): other people: profiles, visits, likes, love letters, blocks, reports.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.server.StubServer.Reply;
import stub.server.StubServer.User;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class People {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Daily "认识一下" credits and love letters of a user who bought none. */
    public static final int FREE_LIKES = 3, FREE_LETTERS = 1;

    private final StubServer s;
    /** Likes as "from>to", oldest first. */
    public final Set<String> likes = new LinkedHashSet<>();
    /** The day (yyyy-MM-dd) each like of likes was given. */
    public final Map<String, String> likedOn = new HashMap<>();
    /** Greetings (likes as "from>to") that their receiver declined. */
    public final Set<String> declined = new HashSet<>();
    /** Blocks as "from>to", oldest first. */
    public final Set<String> blocks = new LinkedHashSet<>();
    /** Visits: {visitor, visited, yyyy-MM-dd}, oldest first. */
    public final List<String[]> visits = new ArrayList<>();
    /** Visitors a user unlocked with beans. */
    public final Map<String, Set<String>> unlocked = new HashMap<>();
    public final List<Letter> letters = new ArrayList<>();
    /** Reports: {reporter, touser_id or dynamic_id, content, report_options_ids, kind}. */
    public final List<String[]> reports = new ArrayList<>();
    /** Remaining credits per user: "like", "3" (personals posts), "4" (love letters). */
    private final Map<String, Map<String, Integer>> credits = new HashMap<>();

    public static final class Letter {
        public String id, from, to, parent, content, created, status = "0";
        public boolean replied, deleted;
    }

    People(StubServer s) {
        this.s = s;
        s.route("user/userDetail", (p, me) -> detail(me, user(p.get("user_id")), true));
        s.route("user/userDetailWithoutCheck", (p, me) -> detail(me, user(p.get("user_id")), false));
        s.route("user/addLike", (p, me) -> addLike(me, user(p.get("touser_id"))));
        // The answer to a greeting (the other's like) in the chat: "2" likes back, anything else withdraws my like and declines it.
        s.route("user/setGreetStatus", (p, me) -> {
            User from = user(p.get("id"));
            if (!likes(from.id, me.id)) throw new Reply("400", "对方还没有喜欢你");
            if ("2".equals(p.get("status"))) {
                like(me, from);
                return new Reply("200", "你们已互相喜欢");
            }
            likes.remove(me.id + ">" + from.id);
            declined.add(from.id + ">" + me.id);
            return new Reply("200", "已取消喜欢");
        });
        // My greetings: the likes I got and have answered neither way, newest first.
        s.route("user/greetList", (p, me) -> {
            List<JsonObject> out = new ArrayList<>();
            for (String e : reversed(likes)) {
                String from = other(e, me, false);
                if (from == null || likes(me.id, from) || declined.contains(e) || blocked(me.id, from)) continue;
                JsonObject r = row(me, s.users.get(from), today());
                r.addProperty("username", r.get("nickname").getAsString());
                r.addProperty("created_at", likedOn.getOrDefault(e, ""));
                out.add(r);
            }
            JsonObject d = new JsonObject();
            d.addProperty("total", out.size());
            JsonArray list = new JsonArray();
            StubServer.page(out, p).forEach(list::add);
            d.add("list", list);
            return d;
        });
        s.route("user/likes", (p, me) -> {
            List<JsonObject> out = new ArrayList<>();
            boolean mine = "1".equals(p.get("type"));
            for (String e : reversed(likes)) {
                String other = other(e, me, mine);
                if (other != null && !blocked(me.id, other)) out.add(row(me, s.users.get(other), today()));
            }
            return StubServer.page(out, p);
        });
        s.route("user/browseLogs", (p, me) -> {
            Map<String, JsonObject> byDay = new LinkedHashMap<>();
            for (int i = visits.size() - 1; i >= 0; i--) {
                String[] v = visits.get(i);
                if (!v[1].equals(me.id) || blocked(me.id, v[0])) continue;
                JsonObject r = byDay.get(v[0] + v[2]);
                if (r == null) byDay.put(v[0] + v[2], r = row(me, s.users.get(v[0]), v[2]));
                r.addProperty("count", r.get("count").getAsInt() + 1);
            }
            return StubServer.page(new ArrayList<>(byDay.values()), p);
        });
        s.route("yyd/unlockUserList", (p, me) -> new ArrayList<>(unlocked.getOrDefault(me.id, new LinkedHashSet<>())));
        s.route("yyd/yydPopup", (p, me) -> {
            JsonObject d = new JsonObject();
            d.add("addLike", plan(1));
            d.add("unlockBrowser", plan(2));
            d.add("dynamic", plan(3));
            d.add("loveLetter", plan(4));
            d.add("unlockIndex", Home.popupUnlock());
            return d;
        });
        s.route("yyd/yydExchange", (p, me) -> exchange(me, p));
        s.route("user/publishLoveLetters", (p, me) -> publishLetter(me, p));
        s.route("user/loveLetters", (p, me) -> {
            List<JsonObject> out = new ArrayList<>();
            for (int i = letters.size() - 1; i >= 0; i--) {
                Letter l = letters.get(i);
                if (l.to.equals(me.id) && !l.deleted && !blocked(me.id, l.from)) out.add(letterRow(l));
            }
            return StubServer.page(out, p);
        });
        s.route("user/readLoveLetters", (p, me) -> {
            letter(me, p).status = "1";
            return new Reply("200", "已读");
        });
        s.route("user/deleteLoveLetter", (p, me) -> {
            letter(me, p).deleted = true;
            return new Reply("200", "删除成功");
        });
        s.route("user/loverLetterCount", (p, me) -> {
            int n = 0;
            for (Letter l : letters) if (l.to.equals(me.id) && !l.deleted && "0".equals(l.status)) n++;
            JsonObject d = new JsonObject();
            d.addProperty("count", n);
            return d;
        });
        s.route("user/addblack", (p, me) -> {
            User to = user(p.get("touser_id"));
            if (to == me) throw new Reply("400", "不能拉黑自己");
            if (blocks.remove(me.id + ">" + to.id)) return new Reply("200", "已移出黑名单");
            blocks.add(me.id + ">" + to.id);
            return new Reply("200", "拉黑成功");
        });
        s.route("user/blacks", (p, me) -> {
            List<JsonObject> out = new ArrayList<>();
            for (String b : reversed(blocks)) {
                if (!b.startsWith(me.id + ">")) continue;
                User u = s.users.get(b.substring(b.indexOf('>') + 1));
                JsonObject r = row(me, u, today());
                r.addProperty("age", r.get("age").getAsString().isEmpty() ? 0 : r.get("age").getAsInt());
                r.addProperty("created_at", today());
                out.add(r);
            }
            return StubServer.page(out, p);
        });
        s.route("main/reportOptions", (p, me) -> Onboarding.dictionary("色情低俗", "广告骚扰", "虚假资料", "诈骗", "其他"));
        s.route("user/addUserReport", (p, me) -> report(me, user(p.get("touser_id")).id, p, "user"));
        s.route("dynamic/addDynamicReport", (p, me) -> report(me, StubServer.need(p, "dynamic_id", "参数错误"), p, "dynamic"));
    }

    /** Whether either user blocked the other. */
    public boolean blocked(String a, String b) {
        return blocks.contains(a + ">" + b) || blocks.contains(b + ">" + a);
    }

    public boolean likes(String from, String to) {
        return likes.contains(from + ">" + to);
    }

    /** The other side of a like ("from>to") that the user gave (mine) or got, or null when the like is not such a one. */
    private static String other(String like, User u, boolean mine) {
        String[] ft = like.split(">");
        return mine ? (ft[0].equals(u.id) ? ft[1] : null) : (ft[1].equals(u.id) ? ft[0] : null);
    }

    /** A like, kept with its day, as the like routes keep it (also for another user's like). */
    public void like(User from, User to) {
        synchronized (s) {
            likes.add(from.id + ">" + to.id);
            likedOn.put(from.id + ">" + to.id, today());
        }
    }

    /** The likes the user gave (mine) or got, from or to members neither has blocked; only today's when today. */
    int likeCount(User u, boolean mine, boolean today) {
        int n = 0;
        for (String e : likes) {
            String other = other(e, u, mine);
            if (other != null && !blocked(u.id, other) && (!today || today().equals(likedOn.get(e)))) n++;
        }
        return n;
    }

    /** The visits to the user's profile by members neither has blocked; only today's when today. */
    int visitCount(User u, boolean today) {
        int n = 0;
        for (String[] v : visits) if (v[1].equals(u.id) && !blocked(u.id, v[0]) && (!today || today().equals(v[2]))) n++;
        return n;
    }

    /** A cancelled account leaves the others' likes, blocks, visitors and letters. */
    void forget(User u) {
        likes.removeIf(e -> e.startsWith(u.id + ">") || e.endsWith(">" + u.id));
        blocks.removeIf(e -> e.startsWith(u.id + ">") || e.endsWith(">" + u.id));
        declined.removeIf(e -> e.startsWith(u.id + ">") || e.endsWith(">" + u.id));
        visits.removeIf(v -> v[0].equals(u.id) || v[1].equals(u.id));
        letters.removeIf(l -> l.from.equals(u.id) || l.to.equals(u.id));
    }

    int credit(User u, String kind) {
        return credits.computeIfAbsent(u.id, k -> new HashMap<>())
                .getOrDefault(kind, "like".equals(kind) ? FREE_LIKES : "3".equals(kind) ? Personals.FREE_POSTS : "4".equals(kind) ? FREE_LETTERS : 0);
    }

    void addCredit(User u, String kind, int n) {
        int left = credit(u, kind) + n;
        credits.get(u.id).put(kind, left);
    }

    private User user(String id) throws Reply {
        User u = id == null ? null : s.users.get(id);
        if (u == null) throw new Reply("-101", "该用户不存在或已注销");
        return u;
    }

    private JsonObject detail(User me, User u, boolean visit) throws Reply {
        if (u != me && blocked(me.id, u.id)) throw new Reply("-101", "无法查看该用户");
        if (visit && u != me) visits.add(new String[]{me.id, u.id, today()});
        JsonObject d = new JsonObject();
        for (Map.Entry<String, JsonElement> e : u.info.entrySet()) {
            // The bean balance stays private.
            if (e.getValue().isJsonPrimitive() && !"yyd".equals(e.getKey())) d.add(e.getKey(), e.getValue());
        }
        d.addProperty("id", u.id);
        d.addProperty("nickname", u.nickname);
        d.addProperty("sex", u.sex);
        d.addProperty("sex_text", "1".equals(u.sex) ? "男" : "2".equals(u.sex) ? "女" : "");
        d.addProperty("self", u.self);
        String role = u.info.has("role") ? u.info.get("role").getAsString() : "0";
        d.addProperty("user_type", role);
        if (!d.has("avatar")) d.addProperty("avatar", "");
        if (!d.has("expect_wedding")) d.addProperty("expect_wedding", "");
        if (d.has("voice_introduction_time") && !d.get("voice_introduction_time").getAsJsonPrimitive().isNumber()) {
            d.remove("voice_introduction_time");
        }
        JsonElement albums = u.info.get("photo_albums");
        JsonArray photos = new JsonArray();
        if (albums != null && albums.isJsonArray()) {
            for (JsonElement a : albums.getAsJsonArray()) {
                if (a.isJsonPrimitive()) photos.add(a);
                else if (a.isJsonObject() && a.getAsJsonObject().has("image")) photos.add(a.getAsJsonObject().get("image"));
            }
        }
        d.add("photo_albums", photos);
        d.add("q_a", u.info.has("q_a") && u.info.get("q_a").isJsonArray() ? u.info.get("q_a").deepCopy() : new JsonArray());
        JsonArray pictures = new JsonArray();
        for (Square.Post x : s.square.posts) if (x.author == u && "1".equals(x.category)) x.images.forEach(pictures::add);
        d.add("dynamic_img", pictures);
        boolean mine = likes(me.id, u.id), mutual = mine && likes(u.id, me.id);
        d.addProperty("is_like", mine ? "1" : "0");
        d.addProperty("like_eachother", mutual ? "1" : "0");
        d.addProperty("like_count_rest", String.valueOf(credit(me, "like")));
        // The chat opens on a mutual like; otherwise the tip says who has yet to like whom.
        boolean theirs = likes(u.id, me.id);
        d.addProperty("placeholder", mutual || !"0".equals(role) ? "0" : mine ? "2" : theirs ? "3" : "1");
        JsonObject share = new JsonObject();
        share.addProperty("title", u.nickname + "的个人主页");
        share.addProperty("description", "来认识一下" + u.nickname + "吧");
        share.addProperty("icon", "");
        d.add("share_config", share);
        return d;
    }

    private Object addLike(User me, User to) throws Reply {
        if (to == me) throw new Reply("400", "不能认识自己");
        if (blocked(me.id, to.id)) throw new Reply("-101", "对方无法被认识");
        JsonObject d = new JsonObject();
        if (likes.remove(me.id + ">" + to.id)) {
            d.addProperty("like_eachother", "0");
            return new Reply("200", "已取消认识", d);
        }
        if (credit(me, "like") <= 0) throw new Reply("400", "今日认识次数已用完");
        addCredit(me, "like", -1);
        like(me, to);
        d.addProperty("like_eachother", likes(to.id, me.id) ? "1" : "0");
        return new Reply("200", "认识成功", d);
    }

    /** Beans one exchange costs, by type: 1 a like, 2 a visitor, 3 a personals post, 4 a love letter. */
    static final int[] PRICES = {0, 10, 5, 10, 10};

    private static JsonObject plan(int type) {
        return Home.price(PRICES[type], PRICES[type]);
    }

    private Object exchange(User me, Map<String, String> p) throws Reply {
        String type = StubServer.need(p, "type", "参数错误");
        if (type.equals("5")) return s.home.unlock(p, me);
        if (!type.matches("[1-4]")) throw new Reply("400", "参数错误");
        // The profile's dialog sends no "no" (an empty one): the plan's number is meant.
        String n = p.getOrDefault("no", "").trim();
        int no;
        try {
            no = n.isEmpty() ? plan(Integer.parseInt(type)).get("no").getAsInt() : Integer.parseInt(n);
        } catch (NumberFormatException e) {
            throw new Reply("400", "参数错误");
        }
        if (no <= 0) throw new Reply("400", "参数错误");
        int cost = PRICES[Integer.parseInt(type)] * no;
        if (StubServer.beans(me) < cost) throw new Reply("400", "又又豆不足，请先充值");
        if ("2".equals(type)) {
            unlocked.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(user(p.get("touser_id")).id);
        } else {
            addCredit(me, "1".equals(type) ? "like" : type, no);
        }
        StubServer.addBeans(me, -cost);
        return new Reply("200", "兑换成功");
    }

    private Object publishLetter(User me, Map<String, String> p) throws Reply {
        User to = user(p.get("touser_id"));
        String content = StubServer.need(p, "content", "请输入内容");
        if (blocked(me.id, to.id)) throw new Reply("400", "对方已将你拉黑，无法写情书");
        String parent = p.getOrDefault("parent_id", "");
        Letter replyTo = null;
        if (!parent.isEmpty()) {
            replyTo = letter(me, p, parent);
            if (replyTo.replied) throw new Reply("400", "已回复，无需重复回复");
        } else {
            if (credit(me, "4") <= 0) throw new Reply("400", "写情书次数已用完");
            addCredit(me, "4", -1);
        }
        Letter l = new Letter();
        l.id = String.valueOf(letters.size() + 1);
        l.from = me.id;
        l.to = to.id;
        l.parent = parent;
        l.content = content;
        l.created = LocalDateTime.now().format(TIME);
        letters.add(l);
        if (replyTo != null) replyTo.replied = true;
        return new Reply("200", replyTo != null ? "回复已送达" : "情书已送达，等待对方查看");
    }

    private Letter letter(User me, Map<String, String> p) throws Reply {
        return letter(me, p, p.get("id"));
    }

    private Letter letter(User me, Map<String, String> p, String id) throws Reply {
        for (Letter l : letters) if (l.id.equals(id) && l.to.equals(me.id) && !l.deleted) return l;
        throw new Reply("400", "情书不存在");
    }

    private JsonObject letterRow(Letter l) {
        User u = s.users.get(l.from);
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("user_id", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("username", u.mobile);
        o.addProperty("avatar", str(u, "avatar"));
        o.addProperty("new_user", str(u, "new_user"));
        o.addProperty("content", l.content);
        o.addProperty("created_at", l.created);
        o.addProperty("status", l.status);
        o.addProperty("status_text", "1".equals(l.status) ? "已查看" : "未查看");
        o.addProperty("is_reply", l.replied ? "0" : "1");
        return o;
    }

    private Object report(User me, String target, Map<String, String> p, String kind) throws Reply {
        String content = StubServer.need(p, "content", "请选择举报原因");
        reports.add(new String[]{me.id, target, content, p.getOrDefault("report_options_ids", ""), kind});
        return new Reply("200", "举报成功，我们会尽快处理");
    }

    /** A row of the like, visitor and black lists (LikeNoTimeEntity / BlackUserEntity). */
    private JsonObject row(User me, User u, String day) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("user_id", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", str(u, "avatar"));
        o.addProperty("age", str(u, "age"));
        o.addProperty("sex", u.sex);
        o.addProperty("sex_text", "1".equals(u.sex) ? "男" : "2".equals(u.sex) ? "女" : "");
        o.addProperty("address_text", str(u, "address_text"));
        o.addProperty("province_text", str(u, "province_text"));
        o.addProperty("new_user", str(u, "new_user"));
        o.addProperty("time", day);
        o.addProperty("count", 0);
        o.addProperty("like_status", likes(me.id, u.id) && likes(u.id, me.id) ? "2" : "0");
        return o;
    }

    private static String str(User u, String key) {
        JsonElement e = u.info.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static List<String> reversed(Set<String> set) {
        List<String> l = new ArrayList<>(set);
        java.util.Collections.reverse(l);
        return l;
    }

}
