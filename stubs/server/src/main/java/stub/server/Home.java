// Stand-in backend (see StubServer): the main screen and the Home tab: recommendations, adverts, privileges, config, versions, card unlocks.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.server.StubServer.Reply;
import stub.server.StubServer.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Home {
    /** Bean prices of the Home unlock (yyd/yydPopup's unlockIndex): one card, and each card of "unlock all". */
    static final int UNLOCK_PRICE = 20, UNLOCK_EACH_PRICE = 15;
    /** The first page of the Home list holds an advert card after every this many members. */
    static final int ADVERT_EVERY = 5;

    private final StubServer s;
    /** Members whose Home card is locked (blurred) for a viewer until that viewer unlocks it with beans. */
    public final Set<String> lockedCards = new HashSet<>();
    /** Per viewer: the locked cards the viewer has unlocked. */
    private final Map<String, Set<String>> unlocked = new HashMap<>();
    /** The app version the store offers (main/versionCheck). */
    public String version = "1.3.5", versionContent = "", versionUrl = "https://www.app-host.example/download.apk";
    private final JsonArray adverts = new JsonArray();

    Home(StubServer s) {
        this.s = s;
        String[] women = {"小雅", "静怡", "思琪", "梦婷", "雨欣", "佳慧"};
        String[] men = {"子轩", "浩然", "俊杰", "宇航", "明远", "天佑"};
        for (int i = 0; i < women.length; i++) {
            User w = member("166000001" + String.format("%02d", i), women[i], "2", "0");
            User m = member("166000002" + String.format("%02d", i), men[i], "1", "0");
            if (i >= 3) {
                lockedCards.add(w.id);
                lockedCards.add(m.id);
            }
        }
        JsonObject ad = new JsonObject();
        ad.addProperty("type", "1");
        ad.addProperty("url", "https://www.app-host.example/webview-pages/super-exposure.html");
        ad.addProperty("image", "");
        ad.addProperty("title", "超级曝光");
        ad.addProperty("content", "让更多人看到你");
        adverts.add(ad);

        s.route("user/indexList", (p, me) -> indexList(p, me));
        s.route("main/indexAdvertList", (p, me) -> adverts);
        s.route("user/filterUsers", (p, me) -> {
            if ("0".equals(role(me))) throw new Reply("400", "无权限搜索用户");
            User u = s.users.get(p.getOrDefault("user_id", "").trim());
            JsonArray found = new JsonArray();
            if (u != null && u != me && !"1".equals(u.step)) found.add(card(u, me));
            return found;
        });
        s.route("user/userMemberPrivileges", (p, me) -> privileges(me));
        s.route("user/customerServices", (p, me) -> {
            JsonArray a = new JsonArray();
            for (User u : s.users.values()) {
                if ("1".equals(role(u))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("user_id", u.id);
                    a.add(o);
                }
            }
            return a;
        });
        s.open("main/versionCheck", (p, me) -> {
            JsonObject d = new JsonObject();
            d.addProperty("version", version);
            d.addProperty("content", versionContent);
            d.addProperty("url", versionUrl);
            return new Reply("200", version.equals(p.get("version")) ? "已是最新版本" : "发现新版本", d);
        });
    }

    /** Publishes a new app version, as the operators do when a release is out. */
    public void publish(String version, String content) {
        this.version = version;
        this.versionContent = content;
    }

    /** True when the viewer still sees the member's card locked. */
    public boolean isLocked(User viewer, String memberId) {
        return lockedCards.contains(memberId) && !unlocked.getOrDefault(viewer.id, new HashSet<>()).contains(memberId);
    }

    private User member(String mobile, String nickname, String sex, String role) {
        User u = s.newUser(mobile);
        u.nickname = nickname;
        u.sex = sex;
        u.self = "1";
        u.step = "3";
        u.info.addProperty("role", role);
        u.info.addProperty("new_user", "0");
        u.info.addProperty("information_status", "1");
        u.info.addProperty("age", String.valueOf(24 + Integer.parseInt(mobile.substring(9)) % 8));
        u.info.addProperty("height", "1".equals(sex) ? "178" : "163");
        u.info.addProperty("province_text", "浙江");
        u.info.addProperty("education_name", "本科");
        u.info.addProperty("profession_name", "1".equals(sex) ? "工程师" : "教师");
        u.info.addProperty("salary", "10-20万");
        u.info.addProperty("introduction", "你好，我是" + nickname + "。");
        return u;
    }

    private static String role(User u) {
        return u.info.has("role") ? u.info.get("role").getAsString() : "0";
    }

    /** The members a viewer's Home list shows, in order (sex: the one the app asks for, "" any); none that either has blocked. */
    private List<User> members(User me, String sex) {
        List<User> all = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u == me || "1".equals(u.step) || !"0".equals(role(u))) continue;
            if (!sex.isEmpty() && !sex.equals(u.sex)) continue;
            if (!s.people.blocked(me.id, u.id)) all.add(u);
        }
        return all;
    }

    private Object indexList(Map<String, String> p, User me) {
        JsonArray a = new JsonArray();
        boolean first = StubServer.number(p.get("page"), 1) <= 1;
        int n = 0;
        for (User u : StubServer.page(members(me, p.getOrDefault("sex", "")), p)) {
            a.add(card(u, me));
            // The first page mixes in the adverts as cards of their own (FriendHomeAdapter's advert items).
            if (first && ++n % ADVERT_EVERY == 0 && n / ADVERT_EVERY <= adverts.size()) {
                JsonObject ad = adverts.get(n / ADVERT_EVERY - 1).getAsJsonObject().deepCopy();
                ad.addProperty("category", "advert");
                a.add(ad);
            }
        }
        return a;
    }

    /** A member as a Home card (FriendListDataEntity) for the viewer. */
    JsonObject card(User u, User viewer) {
        JsonObject c = new JsonObject();
        c.addProperty("category", "user");
        c.addProperty("id", u.id);
        c.addProperty("username", u.mobile);
        c.addProperty("nickname", u.nickname);
        c.addProperty("sex", u.sex);
        c.addProperty("sex_text", "1".equals(u.sex) ? "男" : "女");
        c.addProperty("avatar", "");
        c.addProperty("voice_introduction_time", "0");
        for (String k : new String[]{"avatar", "age", "height", "province_text", "education_name", "profession_name",
                "salary", "introduction", "identity_status", "identity_status_text", "education_status",
                "education_status_text", "voice_introduction", "voice_introduction_time"}) {
            if (u.info.has(k) && u.info.get(k).isJsonPrimitive()) c.addProperty(k, u.info.get(k).getAsString());
            else if (!c.has(k)) c.addProperty(k, ""); // what the member has not filled in shows empty, not "null"
        }
        c.addProperty("address_text", u.info.has("province_text") ? u.info.get("province_text").getAsString() : "");
        c.addProperty("is_online", "0");
        c.addProperty("lock", isLocked(viewer, u.id));
        JsonArray photos = new JsonArray();
        if (u.info.has("photo_albums") && u.info.get("photo_albums").isJsonArray()) {
            for (JsonElement e : u.info.getAsJsonArray("photo_albums")) {
                if (photos.size() < 3) photos.add(e.isJsonObject() ? e.getAsJsonObject().get("image") : e);
            }
        }
        c.add("photo_albums", photos);
        return c;
    }

    /** yyd/yydPopup's unlockIndex: the price of one card and of each card of "unlock all". */
    static JsonObject popupUnlock() {
        return price(UNLOCK_PRICE, UNLOCK_EACH_PRICE);
    }

    static JsonObject price(int unit, int discount) {
        JsonObject o = new JsonObject();
        o.addProperty("unit_price", unit);
        o.addProperty("discount_price", discount);
        o.addProperty("no", 1);
        return o;
    }

    /** yyd/yydExchange type 5: one locked card (touser_id), or ("0") the first no locked cards of the viewer's own list, the ones its dialog counts, paid in beans. */
    Object unlock(Map<String, String> p, User me) throws Reply {
        String target = StubServer.need(p, "touser_id", "请选择要解锁的用户");
        Set<String> cards = new HashSet<>();
        int cost;
        if ("0".equals(target)) {
            int no = StubServer.number(p.get("no"), Integer.MAX_VALUE);
            String sex = "1".equals(me.sex) ? "2" : "2".equals(me.sex) ? "1" : "";
            for (User u : members(me, sex)) if (cards.size() < no && isLocked(me, u.id)) cards.add(u.id);
            cost = UNLOCK_EACH_PRICE * cards.size();
        } else {
            if (!isLocked(me, target)) throw new Reply("400", "该用户无需解锁");
            cards.add(target);
            cost = UNLOCK_PRICE;
        }
        if (cards.isEmpty()) throw new Reply("400", "没有需要解锁的用户");
        if (StubServer.beans(me) < cost) throw new Reply("400", "又又豆不足");
        StubServer.addBeans(me, -cost);
        unlocked.computeIfAbsent(me.id, k -> new HashSet<>()).addAll(cards);
        return new Reply("200", "解锁成功");
    }

    private JsonArray privileges(User me) {
        JsonArray a = new JsonArray();
        if (s.vip.isMember(me)) {
            String[][] list = {{"1", "无限认识一下"}, {"6", "查看谁看过我"}};
            for (String[] r : list) {
                JsonObject o = new JsonObject();
                o.addProperty("id", r[0]);
                o.addProperty("name", r[1]);
                a.add(o);
            }
        }
        return a;
    }
}
