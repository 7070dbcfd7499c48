// Stand-in backend (see StubServer): the verification centre: ID card, face, education, job.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stub.server.StubServer.Reply;
import stub.server.StubServer.User;

import java.util.Map;

public final class Verify {
    private final StubServer s;

    Verify(StubServer s) {
        this.s = s;
        s.route("user/applyIdentityReview", (p, me) -> {
            String front = picture(p, "positive_image", "请上传正面照片");
            String back = picture(p, "obverse_iamge", "请上传反面照片");
            identity(p, me);
            JsonArray images = new JsonArray();
            images.add(front);
            images.add(back);
            me.info.add("identity_images", images);
            status(me, "identity", "2");
            return new Reply("200", "提交成功，请等待审核");
        });
        s.route("user/personVerify", (p, me) -> {
            String file = StubServer.need(p, "file", "请拍摄人脸照片");
            identity(p, me);
            // The match score: a clear face photo has contrast; a blank, covered or washed-out one
            // scores low. 64 levels of brightness spread (of ~128) or more count as a full score.
            double contrast = Onboarding.contrast(s.files.get(file));
            if (contrast < 0) throw new Reply("400", "图片格式不正确");
            int score = (int) Math.round(Math.min(100, contrast * 100 / 64));
            me.info.addProperty("face_score", score);
            if (score >= 80) status(me, "identity", "2");
            JsonObject d = new JsonObject();
            d.addProperty("score", score);
            return d;
        });
        s.route("user/applyEducationReview", (p, me) -> {
            certified(me);
            JsonArray images = new JsonArray();
            images.add(picture(p, "image", "请上传学历"));
            me.info.add("education_images", images);
            status(me, "education", "2");
            return new Reply("200", "提交成功，请等待审核");
        });
        s.route("user/applyProfessionReview", (p, me) -> {
            certified(me);
            String image = picture(p, "image", "请上传图片");
            JsonObject job = new JsonObject();
            job.addProperty("image", image);
            job.addProperty("type", StubServer.need(p, "type", "请选择认证方式"));
            job.addProperty("company_name", StubServer.need(p, "company_name", "请填写公司名称"));
            job.addProperty("industry", StubServer.need(p, "industry", "请填写行业"));
            job.addProperty("profession", StubServer.need(p, "profession", "请填写职业"));
            me.info.add("profession_review", job);
            status(me, "profession", "2");
            return new Reply("200", "提交成功，请等待审核");
        });
    }

    /** An uploaded picture of this server, by the URL the upload answered. */
    private String picture(Map<String, String> p, String key, String msg) throws Reply {
        String url = StubServer.need(p, key, msg);
        if (s.upload(url) == null) throw new Reply("400", msg);
        return url;
    }

    /** Checks and keeps the real name and ID number sent with a verification. */
    private static void identity(Map<String, String> p, User me) throws Reply {
        String name = StubServer.need(p, "name", "请输入姓名");
        String number = StubServer.need(p, "IDCardNumber", "请输入身份证号码").toUpperCase();
        if (!validIdNumber(number)) throw new Reply("400", "请输入正确的身份证号！");
        me.info.addProperty("real_name", name);
        me.info.addProperty("id_number", number);
    }

    private static void certified(User me) throws Reply {
        if (!me.info.has("identity_status") || !"1".equals(me.info.get("identity_status").getAsString())) {
            throw new Reply("400", "请先完成实名认证");
        }
    }

    private static void status(User me, String kind, String status) {
        me.info.addProperty(kind + "_status", status);
        me.info.addProperty(kind + "_status_text", "2".equals(status) ? "认证中" : "1".equals(status) ? "已认证" : "未认证");
    }

    /** An 18-digit mainland ID number: a birth date and the ISO 7064 MOD 11-2 check character. */
    static boolean validIdNumber(String n) {
        if (!n.matches("\\d{6}(19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dX]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (n.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == n.charAt(17);
    }
}
