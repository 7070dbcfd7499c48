// Stand-in backend (see StubServer): the recruiter programme, password and phone changes, account cancellation.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stub.server.StubServer.Reply;
import stub.server.StubServer.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Settings {
    /** The WeChat id of the service that pays withdrawals out (MyCash.wx_service). */
    public static final String WX_SERVICE = "yy_kefu01";
    /** Award kinds of the programme (ZmgAward's fields) and their names as the app shows them. */
    static final Map<String, String> KINDS = new LinkedHashMap<>();

    static {
        KINDS.put("zlrz", "资料认证");
        KINDS.put("zyrz", "职业认证");
        KINDS.put("cjbg", "超级曝光奖励");
        KINDS.put("rwtg", "软文推广奖励");
        KINDS.put("yydcz", "又又豆充值奖励");
        KINDS.put("zjbm", "活动报名奖励");
        KINDS.put("hycz", "会员充值奖励");
    }

    private final StubServer s;
    /** Per recruiter: the cash balance, the award rows (one per invitee) and the withdrawals, newest first. */
    private final Map<String, Integer> cash = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> awards = new HashMap<>();
    private final Map<String, List<JsonObject>> withdrawals = new HashMap<>();
    /** Cancelled accounts: mobile, reason id and the reason's text, in order. */
    public final List<String[]> cancelled = new ArrayList<>();
    private final JsonArray reasons = new JsonArray();

    Settings(StubServer s) {
        this.s = s;
        String[][] options = {{"1", "已经找到对象了", "0"}, {"2", "不想用了", "0"}, {"3", "其他原因", "1"}};
        for (String[] o : options) {
            JsonObject r = new JsonObject();
            r.addProperty("id", o[0]);
            r.addProperty("reason", o[1]);
            r.addProperty("info", "");
            r.addProperty("extra", o[2]);
            reasons.add(r);
        }

        s.route("user/intermediary", (p, me) -> {
            String status = zmgStatus(me);
            if ("1".equals(status)) throw new Reply("400", "您已是红娘招募官");
            if ("2".equals(status)) throw new Reply("400", "申请正在审核中，请耐心等待");
            if (!me.info.has("profession_status") || !"1".equals(me.info.get("profession_status").getAsString())) {
                throw new Reply("400", "请先完成职业认证");
            }
            me.info.addProperty("zmg_status", "2");
            return new Reply("200", "申请成功，正在审核中");
        });
        s.route("user/myCash", (p, me) -> {
            JsonObject d = new JsonObject();
            d.addProperty("cash", String.valueOf(cash.getOrDefault(me.id, 0)));
            d.addProperty("wx_service", WX_SERVICE);
            return d;
        });
        s.route("user/awardList", (p, me) -> StubServer.page(new ArrayList<>(awards.getOrDefault(me.id, new LinkedHashMap<>()).values()), p));
        s.route("user/withdrawList", (p, me) -> StubServer.page(withdrawals.getOrDefault(me.id, new ArrayList<>()), p));
        s.route("user/withdrawCash", (p, me) -> {
            if (!"1".equals(zmgStatus(me))) throw new Reply("400", "您还不是红娘招募官");
            int amount;
            try {
                amount = Integer.parseInt(StubServer.need(p, "cash", "请输入提现金额"));
            } catch (NumberFormatException e) {
                throw new Reply("400", "提现金额不正确");
            }
            if (amount <= 0 || amount % 100 != 0) throw new Reply("400", "提现金额须为整百");
            int balance = cash.getOrDefault(me.id, 0);
            if (amount > balance) throw new Reply("400", "提现金额超过奖励余额");
            cash.put(me.id, balance - amount);
            JsonObject w = new JsonObject();
            List<JsonObject> list = withdrawals.computeIfAbsent(me.id, k -> new ArrayList<>());
            w.addProperty("id", String.valueOf(list.size() + 1));
            w.addProperty("cash", String.valueOf(amount));
            w.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            list.add(0, w);
            return new Reply("200", "提现申请已提交，客服微信号已复制，请添加客服领取");
        });
        s.route("user/changePhoneNumber", (p, me) -> {
            String mobile = StubServer.need(p, "mobile", "请输入手机号码");
            String code = StubServer.need(p, "code", "请输入验证码");
            if (!code.equals(s.codes.get(mobile))) throw new Reply("400", "验证码错误");
            if (s.userByMobile(mobile) != null) throw new Reply("400", "该手机号已被注册");
            s.codes.remove(mobile);
            me.mobile = mobile;
            return new Reply("200", "手机号更换成功");
        });
        s.route("user/logOutOptions", (p, me) -> reasons);
        s.route("user/destoryAccount", (p, me) -> {
            String rid = StubServer.need(p, "rid", "请选择原因");
            String reason = null;
            for (int i = 0; i < reasons.size(); i++) {
                JsonObject r = reasons.get(i).getAsJsonObject();
                if (rid.equals(r.get("id").getAsString())) reason = r.get("reason").getAsString();
            }
            if (reason == null) throw new Reply("400", "请选择原因");
            String extra = p.getOrDefault("extra", "");
            cancelled.add(new String[]{me.mobile, rid, extra.isEmpty() ? reason : extra});
            s.users.remove(me.id);
            s.people.forget(me);
            s.tokens.values().removeIf(u -> u == me);
            return new Reply("200", "账号已注销");
        });
    }

    private static String zmgStatus(User u) {
        return u.info.has("zmg_status") ? u.info.get("zmg_status").getAsString() : "0";
    }

    /** The operators' review of a recruiter application: approved ("1") or refused ("3"). */
    public void reviewRecruiter(User u, boolean approve) {
        u.info.addProperty("zmg_status", approve ? "1" : "3");
    }

    /** Credits a recruiter with an award of the given kind (see KINDS) earned through an invitee. */
    public void award(User recruiter, User invitee, String kind, int amount) {
        if (!KINDS.containsKey(kind)) throw new IllegalArgumentException(kind);
        JsonObject row = awards.computeIfAbsent(recruiter.id, k -> new LinkedHashMap<>()).computeIfAbsent(invitee.id, k -> {
            JsonObject r = new JsonObject();
            r.addProperty("user_id", invitee.id);
            r.addProperty("nickname", invitee.nickname);
            r.addProperty("avatar", invitee.info.has("avatar") ? invitee.info.get("avatar").getAsString() : "");
            r.addProperty("total", "0");
            return r;
        });
        int before = row.has(kind) ? Integer.parseInt(row.getAsJsonObject(kind).get("cash").getAsString()) : 0;
        JsonObject c = new JsonObject();
        c.addProperty("cash", String.valueOf(before + amount));
        // "1": a one-time award (the certifications), "2": one that recurs with the invitee's purchases.
        c.addProperty("type", kind.equals("zlrz") || kind.equals("zyrz") ? "1" : "2");
        c.addProperty("name", KINDS.get(kind));
        c.addProperty("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        row.add(kind, c);
        row.addProperty("total", String.valueOf(Integer.parseInt(row.get("total").getAsString()) + amount));
        cash.merge(recruiter.id, amount, Integer::sum);
    }

    /** The recruiter's cash balance. */
    public int cash(User recruiter) {
        return cash.getOrDefault(recruiter.id, 0);
    }

    /** The recruiter's withdrawals, newest first. */
    public List<JsonObject> withdrawals(User recruiter) {
        return withdrawals.getOrDefault(recruiter.id, new ArrayList<>());
    }

}
