// Stand-in backend (see StubServer): log-in, registration, SMS codes, WeChat binding, passwords, the
// signed-in user's own record and the calls the app makes right after a log-in.
package stub.server;

import com.google.gson.JsonObject;

import stub.server.StubServer.Reply;
import stub.server.StubServer.User;

import java.util.Map;

/**
 * Registers the account handlers on the StubServer: sending SMS codes, logging in by code or
 * password, WeChat log-in with phone binding, resetting a password and recording the device id.
 * Codes are kept per number in s.codes, and checkCode consumes each one after a single successful
 * use. Users are found by mobile number, and every successful log-in returns s.login(u). myInfo
 * builds a user's own record from their stored info plus defaults.
 */
final class Account {

    private Account() {
    }

    static void register(StubServer s) {
        s.open("main/sendCode", (p, me) -> {
            String mobile = StubServer.need(p, "mobile", "请输入手机号");
            // The number must be 1 followed by ten digits, 11 in all, such as 13800000000. A new
            // code replaces any unused earlier one for that number.
            if (!mobile.matches("1\\d{10}")) throw new Reply("400", "手机号格式不正确");
            s.codes.put(mobile, s.newCode());
            return new Reply("200", "验证码已发送");
        });
        s.open("user/verificationLoginOrRegister", (p, me) -> {
            String mobile = checkCode(s, p, "username");
            User u = s.userByMobile(mobile);
            // Code log-in also registers: an unknown number gets a new user.
            if (u == null) u = s.newUser(mobile);
            return s.login(u);
        });
        s.open("user/login", (p, me) -> {
            String mobile = StubServer.need(p, "username", "请输入手机号");
            String password = StubServer.need(p, "password", "请输入密码");
            User u = s.userByMobile(mobile);
            // A user whose password is null cannot log in this way. A wrong number and a wrong
            // password give the same reply.
            if (u == null || u.password == null || !u.password.equals(password)) {
                throw new Reply("400", "账号或密码错误");
            }
            return s.login(u);
        });
        s.open("user/weixinAppLogin", (p, me) -> {
            String code = StubServer.need(p, "code", "微信授权失败");
            // The WeChat code stands for one WeChat account; the unionid is kept per code.
            String unionid = s.wechat.computeIfAbsent(code, c -> "wx" + Integer.toHexString(c.hashCode()));
            // Signs in the first user already bound to this unionid.
            for (User u : s.users.values()) {
                if (unionid.equals(u.unionid)) return s.login(u);
            }
            JsonObject d = new JsonObject();
            d.addProperty("unionid", unionid);
            d.addProperty("type", "1");
            // With no bound user, the -104 reply carries the unionid, the parameter that
            // bindPHoneNumber requires.
            throw new Reply("-104", "请绑定手机号", d);
        });
        s.open("user/bindPHoneNumber", (p, me) -> {
            String unionid = StubServer.need(p, "unionid", "微信授权失败");
            String mobile = checkCode(s, p, "mobile");
            User u = s.userByMobile(mobile);
            if (u == null) u = s.newUser(mobile);
            // This replaces any earlier unionid on this number's user. Another user already
            // holding the same unionid keeps it, and weixinAppLogin then signs in whichever of
            // them the users map yields first.
            u.unionid = unionid;
            return s.login(u);
        });
        s.open("user/verificationEditPassword", (p, me) -> {
            String password = StubServer.need(p, "password", "请输入新密码");
            // The passwords are compared before the code is checked, so a mismatch leaves the code
            // usable.
            if (!password.equals(p.get("verify_password"))) throw new Reply("400", "两次输入的密码不一致");
            String mobile = checkCode(s, p, "username");
            User u = s.userByMobile(mobile);
            if (u == null) throw new Reply("400", "该手机号未注册");
            u.password = password;
            return new Reply("200", "密码修改成功");
        });
        s.route("notification/register", (p, me) -> {
            me.deviceId = p.getOrDefault("device_id", "");
            return null;
        });
    }

    /** Checks the SMS code sent to the number in p[key] (used once) and returns the number. */
    private static String checkCode(StubServer s, Map<String, String> p, String key) throws Reply {
        String mobile = StubServer.need(p, key, "请输入手机号");
        String code = StubServer.need(p, "code", "请输入验证码");
        // A number with no pending code gives null here, so every code fails. A matching code is
        // removed below so it cannot be reused.
        if (!code.equals(s.codes.get(mobile))) throw new Reply("400", "验证码错误");
        s.codes.remove(mobile);
        return mobile;
    }

    static JsonObject myInfo(User u) {
        // Works on a deep copy so the defaults never reach u.info. The User fields set next
        // override same-named keys in info, while the defaults below only fill keys info lacks.
        JsonObject d = u.info.deepCopy();
        d.addProperty("id", u.id);
        d.addProperty("username", u.mobile);
        d.addProperty("mobile", u.mobile);
        d.addProperty("nickname", u.nickname);
        d.addProperty("sex", u.sex);
        d.addProperty("self", u.self);
        d.addProperty("step", u.step);
        if (!d.has("new_user")) d.addProperty("new_user", "1");
        if (!d.has("information_status")) d.addProperty("information_status", "0");
        if (!d.has("role")) d.addProperty("role", "0");
        if (!d.has("zmg_status")) d.addProperty("zmg_status", "0");
        if (!d.has("avatar")) d.addProperty("avatar", "");
        if (!d.has("yyd")) d.addProperty("yyd", 0);
        return d;
    }
}
