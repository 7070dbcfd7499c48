// Stand-in backend (see StubServer): the personals corner and group activities.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.server.StubServer.Reply;
import stub.server.StubServer.User;

public final class Personals {
    /** Free personals posts a member without VIP may publish (yyd/check id 3). */
    public static final int FREE_POSTS = 1;

    /** A group activity; ticket 0 is a free one (sign-up is reviewed). */
    public static final class Activity {
        public String id, title, address, time, deadline, content;
        public float ticket;
        public int max;
        public final Set<User> joined = new LinkedHashSet<>();
        /** The sign-ups the organiser has approved: these members are in the activity's group chat. */
        public final Set<User> approved = new LinkedHashSet<>();
    }

    private final StubServer s;
    public final List<Activity> activities = new ArrayList<>();

    Personals(StubServer s) {
        this.s = s;
        activity("1", "周末户外徒步交友", 0, "森林公园南门");
        activity("2", "单身游艇派对", 99, "滨江码头");
        s.route("yyd/check", this::check);
        s.route("main/templateConfig", (p, me) -> templateConfig());
        s.route("dynamic/publishMarriageDynamicV136", this::publish);
        s.route("activity/index", this::list);
        s.route("activity/detail", (p, me) -> detail(activity(p.get("id")), me));
        s.route("activity/freeJoin", this::freeJoin);
    }

    public boolean canPost(User u) {
        return s.vip.isMember(u) || s.people.credit(u, "3") > 0;
    }

    /** A member without VIP has used one post of the free or bought ones. */
    public void countPost(User u) {
        s.people.addCredit(u, "3", -1);
    }

    private Object check(Map<String, String> p, User me) throws Reply {
        String id = StubServer.need(p, "id", "参数错误");
        JsonObject d = new JsonObject();
        d.addProperty("flag", "3".equals(id) ? canPost(me) : s.people.credit(me, id) > 0);
        return d;
    }

    /** The personals-post form: which fields the member fills in (require "1": must not be empty). */
    private static Object templateConfig() {
        JsonObject d = new JsonObject();
        d.addProperty("service_content", "在线客服");
        d.addProperty("service_time", "09:00-21:00");
        d.addProperty("chat_tips", "请文明聊天，谨防诈骗");
        JsonArray t = new JsonArray();
        t.add(field("基本情况", "1", "input", 50));
        t.add(field("择偶要求", "1", "textarea", 200));
        t.add(field("照片", "0", "image", 9));
        d.add("zhzyTemplate", t);
        return d;
    }

    private static JsonObject field(String key, String require, String type, int limit) {
        JsonObject f = new JsonObject();
        f.addProperty("key", key);
        f.addProperty("require", require);
        f.addProperty("type", type);
        f.addProperty("content", "请填写" + key);
        f.addProperty("value", "");
        f.addProperty("limit", limit);
        f.add("images", new JsonArray());
        return f;
    }

    private Object publish(Map<String, String> p, User me) throws Reply {
        if (!canPost(me)) throw new Reply("400", "发布次数已用完，开通会员或兑换次数后再发布");
        String content = StubServer.need(p, "content", "请填写内容");
        JsonArray fields;
        try {
            fields = JsonParser.parseString(content).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Reply("400", "内容格式错误");
        }
        List<String> images = new ArrayList<>();
        for (JsonElement e : fields) {
            JsonObject f = e.getAsJsonObject();
            for (JsonElement t : ((JsonObject) templateConfig()).getAsJsonArray("zhzyTemplate")) {
                JsonObject field = t.getAsJsonObject();
                JsonElement v = f.get("value");
                boolean empty = v == null || (v.isJsonArray() ? v.getAsJsonArray().size() == 0 : v.getAsString().trim().isEmpty());
                if (field.get("key").getAsString().equals(f.get("key").getAsString()) && "1".equals(field.get("require").getAsString()) && empty) {
                    throw new Reply("400", "请填写" + field.get("key").getAsString());
                }
            }
            if ("image".equals(f.get("type").getAsString()) && f.get("value").isJsonArray()) {
                for (JsonElement i : f.get("value").getAsJsonArray()) images.add(i.getAsString());
            }
        }
        s.square.add(me, "2", content, "", images);
        if (!s.vip.isMember(me)) countPost(me);
        return new Reply("200", "发布成功");
    }

    private void activity(String id, String title, float ticket, String address) {
        Activity a = new Activity();
        a.id = id;
        a.title = title;
        a.ticket = ticket;
        a.address = address;
        a.time = "2027-01-09 14:00";
        a.deadline = "2027-01-08 18:00";
        a.content = title + "，欢迎报名";
        a.max = 20;
        activities.add(a);
    }

    public Activity activity(String id) throws Reply {
        for (Activity a : activities) if (a.id.equals(id)) return a;
        throw new Reply("400", "活动不存在");
    }

    private Object list(Map<String, String> p, User me) {
        List<JsonElement> out = new ArrayList<>();
        for (Activity a : activities) {
            if ("2".equals(p.get("type")) && !a.joined.contains(me)) continue;
            out.add(json(a));
        }
        return StubServer.page(out, p);
    }

    private JsonObject json(Activity a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("title", a.title);
        o.addProperty("cover", "");
        o.addProperty("address", a.address);
        o.addProperty("act_time", a.time);
        o.addProperty("max_num", a.max);
        o.addProperty("join_num", a.joined.size());
        JsonArray users = new JsonArray();
        for (User u : a.joined) {
            JsonObject j = new JsonObject();
            j.addProperty("id", u.id);
            j.addProperty("is_captain", "0");
            j.addProperty("avatar", u.info.has("avatar") ? u.info.get("avatar").getAsString() : "");
            users.add(j);
        }
        o.add("users", users);
        return o;
    }

    private Object detail(Activity a, User me) {
        JsonObject o = json(a);
        o.addProperty("tid", "team" + a.id);
        o.addProperty("content", a.content);
        o.addProperty("payment", a.ticket > 0 ? "线上支付" : "免费");
        o.addProperty("remark", "请准时到场");
        o.addProperty("ticket", a.ticket);
        o.addProperty("total", a.ticket);
        o.addProperty("deadline", a.deadline);
        o.addProperty("combo_title", a.ticket > 0 ? "单人票" : "免费报名");
        o.addProperty("is_join", a.approved.contains(me) ? "1" : "0");
        String status = a.joined.contains(me) ? "4" : a.joined.size() >= a.max ? "2" : a.ticket > 0 ? "0" : "5";
        o.addProperty("join_status", status);
        o.add("photos", new JsonArray());
        return o;
    }

    private Object freeJoin(Map<String, String> p, User me) throws Reply {
        Activity a = activity(p.get("id"));
        if (a.ticket > 0) throw new Reply("400", "该活动需缴费报名");
        if (a.joined.contains(me)) throw new Reply("400", "你已报名，请耐心等待审核");
        if (a.joined.size() >= a.max) throw new Reply("400", "人员已满");
        a.joined.add(me);
        return new Reply("200", "申请成功，请耐心等待审核");
    }
}
