// Stand-in backend (see StubServer): VIP, orders, beans and the invite centre.
// An order is made unpaid; only a paid order (markPaid, the payment provider's word) grants VIP or beans.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stub.server.StubServer.Reply;
import stub.server.StubServer.User;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Vip {
    private final StubServer s;

    public static final class Order {
        public String no, userId, type, dataId, paymentType, amount;
        public boolean paid;
    }

    /** VIP plans {id, name, months, price}, bean packs {id, number, price} and invite tiers {num, reg_yyd, info_yyd}: seed. */
    static final String[][] PLANS = {{"1", "月度会员", "1", "68"}, {"2", "季度会员", "3", "168"}, {"3", "年度会员", "12", "498"}};
    static final int[][] PACKS = {{1, 60, 6}, {2, 300, 30}, {3, 980, 98}};
    static final int[][] TIERS = {{2, 5, 10}, {5, 8, 15}, {10, 10, 20}};
    /** Tasks: id, title, reward. */
    static final String[][] TASKS = {
            {"1", "完善个人资料", "20"}, {"2", "和异性聊天", "5"}, {"3", "浏览首页推荐", "3"},
            {"4", "浏览广场5分钟", "3"}, {"5", "广场点赞", "3"}, {"6", "广场评论", "3"},
            {"7", "分享给好友", "10"}, {"8", "每日签到", "5"}};

    public final List<Order> orders = new ArrayList<>();
    /** Membership per user id: {status, plan, open_time, maturity_time}. */
    public final Map<String, JsonObject> members = new HashMap<>();
    /** Task progress and claims per user: "id" done on a day, "id!" claimed on a day. */
    public final Map<String, Map<String, LocalDate>> tasks = new HashMap<>();
    /** Invitees per inviter id, in order: {user_id, reg_yyd, info_yyd}. */
    public final Map<String, List<JsonObject>> invited = new HashMap<>();
    public final List<String> shares = new ArrayList<>();

    Vip(StubServer s) {
        this.s = s;
        s.route("member/userMemberInfo", (p, me) -> memberInfo(me));
        s.route("member/memberLevels", (p, me) -> levels());
        s.route("member/memberPlans", (p, me) -> {
            JsonArray a = new JsonArray();
            for (String[] plan : PLANS) {
                JsonObject o = new JsonObject();
                o.addProperty("id", plan[0]);
                o.addProperty("name", plan[1]);
                o.addProperty("price", plan[3]);
                o.addProperty("description", plan[2] + "个月会员特权");
                o.addProperty("note", "¥" + Math.round(Double.parseDouble(plan[3]) / Integer.parseInt(plan[2])) + "/月");
                a.add(o);
            }
            return a;
        });
        s.route("pay/initiatePay", (p, me) -> initiatePay(me, p));
        s.route("yyd/yydPlans", (p, me) -> {
            JsonObject d = new JsonObject();
            JsonArray plans = new JsonArray();
            for (int[] pack : PACKS) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(pack[0]));
                o.addProperty("number", String.valueOf(pack[1]));
                o.addProperty("price", String.valueOf(pack[2]));
                plans.add(o);
            }
            d.add("plans", plans);
            d.add("banner", new JsonArray());
            return d;
        });
        s.route("yyd/yydIntroduction", (p, me) -> {
            JsonArray a = new JsonArray();
            String[][] rows = {{"1", "认识一下"}, {"2", "解锁访客"}, {"3", "发布相亲角"}, {"4", "写情书"}};
            for (String[] r : rows) {
                JsonObject o = new JsonObject();
                o.addProperty("id", r[0]);
                o.addProperty("title", r[1]);
                o.addProperty("content", r[1] + "消耗又又豆");
                o.addProperty("amount", String.valueOf(People.PRICES[Integer.parseInt(r[0])]));
                o.addProperty("unit", "豆");
                o.addProperty("dose", "次");
                a.add(o);
            }
            return a;
        });
        s.route("task/taskList", (p, me) -> {
            JsonArray a = new JsonArray();
            for (String[] t : TASKS) {
                JsonObject o = new JsonObject();
                o.addProperty("id", t[0]);
                o.addProperty("title", t[1]);
                o.addProperty("description", "奖励" + t[2] + "又又豆");
                o.addProperty("condition", t[2]);
                o.addProperty("condition_str", "+" + t[2]);
                o.addProperty("status", status(me, t[0]));
                a.add(o);
            }
            return a;
        });
        s.route("task/doTask", (p, me) -> {
            String id = StubServer.need(p, "task_id", "参数错误");
            String[] task = task(id);
            String status = status(me, id);
            if ("3".equals(status)) throw new Reply("400", "8".equals(id) ? "今日已签到" : "今日已领取");
            if ("2".equals(status) && !"4".equals(id)) throw new Reply("400", "任务未完成");
            progress(me).put(id + "!", LocalDate.now());
            int reward = Integer.parseInt(task[2]);
            StubServer.addBeans(me, reward);
            JsonObject d = new JsonObject();
            d.addProperty("yyd", reward);
            return new Reply("200", "领取成功", d);
        });
        s.route("task/IMLog", (p, me) -> {
            done(me, "2");
            return null;
        });
        s.route("recommend/add", (p, me) -> {
            User inviter = s.users.get(p.getOrDefault("recommend_id", ""));
            if (inviter == null || inviter == me) throw new Reply("400", "邀请人不存在");
            for (List<JsonObject> l : invited.values()) {
                for (JsonObject o : l) if (o.get("user_id").getAsString().equals(me.id)) throw new Reply("400", "已绑定邀请人");
            }
            List<JsonObject> mine = invited.computeIfAbsent(inviter.id, k -> new ArrayList<>());
            int[] tier = tier(mine.size() + 1);
            JsonObject o = new JsonObject();
            o.addProperty("user_id", me.id);
            o.addProperty("reg_yyd", tier[1]);
            o.addProperty("info_yyd", tier[2]);
            mine.add(o);
            StubServer.addBeans(inviter, tier[1]);
            return new Reply("200", "绑定成功");
        });
        s.route("recommend/addShareLog", (p, me) -> {
            shares.add(me.id + " " + p.getOrDefault("url", ""));
            done(me, "7");
            return null;
        });
        s.route("recommend/touserList", (p, me) -> shareList(me));
    }

    /** The payment provider confirms an order as paid: the goods are granted (used by the tests, as the provider would). */
    public void markPaid(String orderNo) {
        synchronized (s) {
            for (Order o : orders) {
                if (!o.no.equals(orderNo) || o.paid) continue;
                o.paid = true;
                User u = s.users.get(o.userId);
                if ("1".equals(o.type)) {
                    String[] plan = plan(o.dataId);
                    JsonObject m = members.get(u.id);
                    LocalDate from = m != null ? LocalDate.parse(m.get("maturity_time").getAsString()) : LocalDate.now();
                    m = new JsonObject();
                    m.addProperty("plan_name", plan[1]);
                    m.addProperty("member_plan_id", plan[0]);
                    m.addProperty("open_time", LocalDate.now().toString());
                    m.addProperty("maturity_time", from.plusMonths(Integer.parseInt(plan[2])).toString());
                    members.put(u.id, m);
                    u.info.addProperty("is_member", "1");
                } else if ("5".equals(o.type)) {
                    StubServer.addBeans(u, pack(o.dataId)[1]);
                } else if ("6".equals(o.type)) {
                    for (Personals.Activity a : s.personals.activities) if (a.id.equals(o.dataId)) a.joined.add(u);
                }
            }
        }
    }

    /** Marks a task as done today for the user (the chat, square and share actions report here). */
    public void done(User u, String taskId) {
        progress(u).put(taskId, LocalDate.now());
    }

    private Map<String, LocalDate> progress(User u) {
        return tasks.computeIfAbsent(u.id, k -> new HashMap<>());
    }

    /** "1" claimable, "2" to do, "3" claimed (today; the profile task once). */
    private String status(User u, String id) {
        LocalDate claimed = progress(u).get(id + "!");
        if (claimed != null && ("1".equals(id) || claimed.equals(LocalDate.now()))) return "3";
        if ("8".equals(id) || LocalDate.now().equals(progress(u).get(id))) return "1";
        if ("1".equals(id)) {
            JsonObject d = Account.myInfo(u);
            boolean complete = "1".equals(d.get("information_status").getAsString())
                    && d.has("introduction") && !d.get("avatar").getAsString().isEmpty();
            return complete ? "1" : "2";
        }
        return "2";
    }

    private static String[] task(String id) throws Reply {
        for (String[] t : TASKS) if (t[0].equals(id)) return t;
        throw new Reply("400", "任务不存在");
    }

    /** Whether the user's membership runs today. */
    boolean isMember(User u) {
        JsonObject m = members.get(u.id);
        return m != null && !LocalDate.parse(m.get("maturity_time").getAsString()).isBefore(LocalDate.now());
    }

    private JsonObject memberInfo(User me) {
        JsonObject d = new JsonObject();
        if (isMember(me)) {
            d = members.get(me.id).deepCopy();
            d.addProperty("status", "1");
            d.addProperty("status_text", "已开通");
            d.addProperty("member_level_id", "1");
            d.addProperty("level_name", "普通会员");
            d.addProperty("level_icon", "");
        } else {
            d.addProperty("status", "0");
            d.addProperty("status_text", "未开通");
        }
        return d;
    }

    private static JsonArray levels() {
        JsonArray a = new JsonArray();
        String[] names = {"普通会员", "高级会员", "定制会员"};
        String[] rights = {"无限认识一下", "查看谁看过我", "情书特权", "专属标识"};
        for (int i = 0; i < names.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(i + 1));
            o.addProperty("name", names[i]);
            o.addProperty("description", names[i] + "专享特权");
            o.addProperty("desciption", names[i] + "专享特权");
            o.addProperty("subtitle", (i + 2) + "项特权");
            o.addProperty("privilege_count", String.valueOf(i + 2));
            o.addProperty("note", "");
            o.addProperty("swiper", "");
            o.addProperty("icon", "");
            JsonArray privileges = new JsonArray();
            for (int j = 0; j < i + 2; j++) {
                JsonObject r = new JsonObject();
                r.addProperty("id", String.valueOf(j + 1));
                r.addProperty("name", rights[j]);
                JsonObject icon = new JsonObject();
                icon.addProperty("level_1", "");
                icon.addProperty("level_2", "");
                icon.addProperty("level_3", "");
                r.add("icon", icon);
                privileges.add(r);
            }
            o.add("privileges", privileges);
            a.add(o);
        }
        return a;
    }

    private static String[] plan(String id) throws IllegalArgumentException {
        for (String[] plan : PLANS) if (plan[0].equals(id)) return plan;
        throw new IllegalArgumentException(id);
    }

    private static int[] pack(String id) {
        for (int[] pack : PACKS) if (String.valueOf(pack[0]).equals(id)) return pack;
        throw new IllegalArgumentException(id);
    }

    private Object initiatePay(User me, Map<String, String> p) throws Reply {
        String type = StubServer.need(p, "type", "参数错误");
        String payment = StubServer.need(p, "payment_type", "请选择支付方式");
        if (!"1".equals(payment) && !"2".equals(payment)) throw new Reply("400", "不支持的支付方式");
        String dataId = p.getOrDefault("data_id", "");
        String amount;
        try {
            if ("1".equals(type)) amount = plan(dataId)[3];
            else if ("5".equals(type)) amount = String.valueOf(pack(dataId)[2]);
            else if ("6".equals(type)) amount = ticket(me, s.personals.activity(dataId));
            else throw new Reply("400", "商品不存在");
        } catch (IllegalArgumentException e) {
            throw new Reply("400", "套餐不存在");
        }
        Order o = new Order();
        o.no = "P" + System.currentTimeMillis() + orders.size();
        o.userId = me.id;
        o.type = type;
        o.dataId = dataId;
        o.paymentType = payment;
        o.amount = amount;
        orders.add(o);
        JsonObject d = new JsonObject();
        if ("2".equals(payment)) {
            JsonObject req = new JsonObject();
            req.addProperty("appid", "YOUR_WECHAT_APP_ID");
            req.addProperty("partnerid", "1900000109");
            // The prepay id is built here from the order number; in WeChat Pay it is issued by
            // WeChat's own order API.
            req.addProperty("prepayid", "wx" + o.no);
            req.addProperty("noncestr", Long.toHexString(o.no.hashCode()));
            req.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            req.addProperty("package", "Sign=WXPay");
            // This sign is the hex Java hash code of the order number and amount. WeChat Pay
            // instead expects a signature computed over the other request fields with the
            // merchant's key.
            req.addProperty("sign", Integer.toHexString((o.no + amount).hashCode()));
            d.add("pay_json", req);
        } else {
            // The order string names sign_type but carries no sign parameter, unlike an Alipay
            // app-pay order string, which must include the RSA2 signature of its parameters.
            d.addProperty("pay_json", "app_id=2021000000000000&biz_content={\"out_trade_no\":\"" + o.no
                    + "\",\"total_amount\":\"" + amount + "\"}&method=alipay.trade.app.pay&sign_type=RSA2");
        }
        return new Reply("200", "下单成功", d);
    }

    /** The fee of a paid activity the user has not joined yet, as the order's amount. */
    private static String ticket(User me, Personals.Activity a) throws Reply {
        if (a.ticket <= 0) throw new Reply("400", "该活动免费报名");
        if (a.joined.contains(me)) throw new Reply("400", "你已报名该活动");
        return new java.math.BigDecimal(String.valueOf(a.ticket)).stripTrailingZeros().toPlainString();
    }

    private int[] tier(int count) {
        int[] t = TIERS[0];
        for (int[] tier : TIERS) if (count >= tier[0]) t = tier;
        return t;
    }

    private JsonObject shareList(User me) {
        JsonObject d = new JsonObject();
        JsonObject share = new JsonObject();
        String url = "https://dev.sample-server.example/h5/share?uid=" + me.id;
        share.addProperty("url", url);
        share.addProperty("title", "来又又一起脱单吧");
        share.addProperty("desc", "真实认证的婚恋交友平台");
        share.addProperty("image", "");
        share.addProperty("remind_url", url + "&remind=1");
        share.addProperty("remind_title", "你的资料还没完善哦");
        share.addProperty("remind_desc", "完善资料，更快找到TA");
        share.addProperty("remind_image", "");
        d.add("share", share);
        JsonArray rules = new JsonArray();
        for (int[] t : TIERS) {
            JsonObject r = new JsonObject();
            r.addProperty("num", t[0]);
            r.addProperty("reg_yyd", t[1]);
            r.addProperty("info_yyd", t[2]);
            rules.add(r);
        }
        d.add("rules", rules);
        JsonArray list = new JsonArray();
        for (JsonObject o : invited.getOrDefault(me.id, new ArrayList<>())) {
            User u = s.users.get(o.get("user_id").getAsString());
            if (u == null) continue; // the friend cancelled the account
            JsonObject info = Account.myInfo(u);
            JsonObject r = o.deepCopy();
            r.addProperty("id", u.id);
            r.addProperty("nickname", u.nickname);
            r.addProperty("avatar", info.get("avatar").getAsString());
            r.addProperty("info_review", "1".equals(info.get("information_status").getAsString()) ? "1" : "0");
            list.add(r);
        }
        d.add("list", list);
        return d;
    }
}
