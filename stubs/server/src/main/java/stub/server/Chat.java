// Stand-in backend (see StubServer): the IM-related calls: customer service, matchmaker, mutual-like check, system notices.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stub.server.StubServer.User;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public final class Chat {
    private final StubServer s;
    /** The service accounts (IM accid = user id): customer service (role "1") and the matchmaker (role "2"). */
    public final User service, matchmaker;
    /** System notices: {user id or "" for everyone, title, url, type, created_at}, oldest first. */
    public final List<String[]> notices = new ArrayList<>();

    Chat(StubServer s) {
        this.s = s;
        service = staff("10000000001", "系统客服", "1");
        matchmaker = staff("10000000002", "红娘小美", "2");
        s.route("user/myCustomerService", (p, me) -> account(service));
        s.route("user/myHongniangService", (p, me) -> account(matchmaker));
        s.route("user/isLikeEachOther", (p, me) -> {
            String to = StubServer.need(p, "to", "参数错误");
            JsonObject d = new JsonObject();
            boolean staff = to.equals(service.id) || to.equals(matchmaker.id);
            d.addProperty("like_eachother", staff || s.people.likes(me.id, to) && s.people.likes(to, me.id) ? "1" : "0");
            return d;
        });
        s.route("notification/v2", (p, me) -> {
            JsonArray a = new JsonArray();
            for (int i = notices.size() - 1; i >= 0; i--) {
                String[] n = notices.get(i);
                if (!n[0].isEmpty() && !n[0].equals(me.id)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("title", n[1]);
                o.addProperty("url", n[2]);
                o.addProperty("cover", "");
                o.addProperty("created_at", n[4]);
                JsonObject ext = new JsonObject();
                ext.addProperty("type", n[3]);
                o.add("extends", ext);
                a.add(o);
            }
            return a;
        });
    }

    /** Sends a system notice to one user (or everyone when null); type "1" opens the url. */
    public void notice(User to, String title, String url, String type) {
        synchronized (s) {
            String at = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            notices.add(new String[]{to == null ? "" : to.id, title, url, type, at});
        }
    }

    private User staff(String mobile, String nickname, String role) {
        User u = s.newUser(mobile);
        u.nickname = nickname;
        u.self = "1";
        u.step = "3";
        u.info.addProperty("role", role);
        u.info.addProperty("new_user", "0");
        return u;
    }

    private static JsonObject account(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("username", u.mobile);
        o.addProperty("avatar", "");
        o.addProperty("email", "");
        return o;
    }
}
