// Stand-in backend (see StubServer): onboarding and the profile wizard: dictionaries, user/userInfoFill, uploads, the city list.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stub.server.StubServer.Reply;
import stub.server.StubServer.User;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.imageio.ImageIO;

public final class Onboarding {
    static final String CITY_PATH = "/vendor/laravel-admin-ext/china-distpicker/dist/china_area.json";

    private final StubServer s;
    private final JsonArray premiumCategories = new JsonArray();

    Onboarding(StubServer s) {
        this.s = s;
        try (InputStream in = Onboarding.class.getResourceAsStream("china_area.json")) {
            s.files.put(CITY_PATH, in.readAllBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String[] titles = {"高学历", "高收入", "体制内", "海归"};
        for (int i = 0; i < titles.length; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(i + 1));
            c.addProperty("title", titles[i]);
            c.addProperty("icon", "");
            c.addProperty("icon_selected", "");
            premiumCategories.add(c);
        }
        s.route("main/premiumCategory", (p, me) -> premiumCategories);
        s.route("main/relations", (p, me) -> "1".equals(p.get("type"))
                ? names(new String[]{"侄子", "1", "侄女", "2", "外甥", "1", "外甥女", "2"})
                : names(new String[]{"男性朋友", "1", "女性朋友", "2"}));
        s.route("main/annualSalary", (p, me) -> dictionary("5万以下", "5-10万", "10-20万", "20-50万", "50万以上"));
        s.route("main/professions", (p, me) -> dictionary("教师", "医生", "工程师", "公务员", "自由职业"));
        s.route("main/educations", (p, me) -> dictionary("初中及以下", "高中/中专", "大专", "本科", "硕士", "博士"));
        s.route("main/shapeList", (p, me) -> new String[]{"偏瘦", "匀称", "健壮", "微胖"});
        s.route("main/templateList", (p, me) -> templates());
        s.route("main/uploadImage", (p, me) -> upload(p));
        s.route("user/userInfoFill", (p, me) -> fill(p, me));
    }

    /** Rows of id ("1", "2", …) and name, in the given order. */
    static JsonArray dictionary(String... names) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(i + 1));
            o.addProperty("name", names[i]);
            a.add(o);
        }
        return a;
    }

    private static JsonArray names(String[] nameGender) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < nameGender.length; i += 2) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(i / 2 + 1));
            o.addProperty("name", nameGender[i]);
            o.addProperty("gender", nameGender[i + 1]);
            a.add(o);
        }
        return a;
    }

    private static JsonObject templates() {
        JsonObject d = new JsonObject();
        JsonArray intro = new JsonArray();
        String[] texts = {
                "我性格开朗，喜欢运动和旅行，工作稳定，希望找到一个真诚善良、愿意一起经营生活的人。",
                "平时喜欢看书、做饭和散步，待人真诚，期待遇见三观相合、彼此尊重的另一半，一起慢慢变老。"};
        for (int i = 0; i < texts.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(i + 1));
            o.addProperty("type", "1");
            o.addProperty("title", "模板" + (i + 1));
            o.addProperty("content", texts[i]);
            intro.add(o);
        }
        d.add("intro", intro);
        d.add("feeling", new JsonArray());
        d.add("favorite", new JsonArray());
        return d;
    }

    /**
     * The spread (standard deviation) of an image's brightness, 0..~128; -1 when the bytes are no
     * image. A blank or covered picture has none.
     */
    static double contrast(byte[] bytes) {
        BufferedImage img;
        try {
            img = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            img = null;
        }
        if (img == null) return -1;
        double sum = 0, sq = 0;
        int n = img.getWidth() * img.getHeight();
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                double l = 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
                sum += l;
                sq += l * l;
            }
        }
        double mean = sum / n;
        return Math.sqrt(Math.max(0, sq / n - mean * mean));
    }

    /** main/uploadImage: keeps the file; with checkFace=1 a picture that is no image or blank shows no face. */
    private Object upload(Map<String, String> p) throws Reply {
        String file = StubServer.need(p, "file", "请选择图片");
        if ("1".equals(p.get("checkFace")) && contrast(s.files.get(file)) < 8) {
            s.files.remove(file);
            throw new Reply("222204", "未检测到人脸，请上传清晰的本人正脸照片");
        }
        JsonObject d = new JsonObject();
        d.addProperty("image", s.url(file));
        d.addProperty("watermark_image", s.url(file));
        return d;
    }

    /** user/userInfoFill: step "2" (who for, sex, category) and step "3" (the basic profile, then review). */
    private Object fill(Map<String, String> p, User me) throws Reply {
        JsonObject info;
        try {
            info = JsonParser.parseString(StubServer.need(p, "info", "资料不能为空")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Reply("400", "资料格式不正确");
        }
        String step = str(info, "step");
        if ("2".equals(step)) {
            String sex = str(info, "sex");
            if (!"1".equals(sex) && !"2".equals(sex)) throw new Reply("400", "请选择性别");
            me.self = "2".equals(str(info, "self")) ? "2" : "1";
            me.sex = sex;
            for (String k : new String[]{"relation", "relation_type"}) {
                if (info.has(k)) me.info.addProperty(k, str(info, k));
            }
            for (JsonElement c : premiumCategories) {
                if (c.getAsJsonObject().get("id").getAsString().equals(str(info, "premium_category_id"))) {
                    me.info.add("premium_category", c.deepCopy());
                }
            }
            me.step = "2";
            return new Reply("200", "保存成功");
        }
        if (!"3".equals(step)) throw new Reply("400", "资料步骤不正确");
        String[] required = {"birthday", "height", "province_id", "profession_id", "education_id", "shape",
                "salary_id", "car", "house", "introduction", "avatar"};
        for (String k : required) {
            if (str(info, k).trim().isEmpty()) throw new Reply("400", "请完善资料: " + k);
        }
        if (str(info, "introduction").trim().length() < 30) throw new Reply("400", "请输入至少30个字符");
        if (s.upload(str(info, "avatar")) == null) throw new Reply("400", "请上传头像");
        for (String k : required) me.info.addProperty(k, str(info, k));
        String nickname = str(info, "nickname").trim();
        if (!nickname.isEmpty()) me.nickname = nickname;
        me.info.addProperty("education_id", Integer.parseInt(str(info, "education_id")));
        me.step = "3";
        me.info.addProperty("information_status", "2");
        return new Reply("200", "提交成功");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
