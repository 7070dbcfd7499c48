// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 with in-memory
// state, answering the endpoints the app's jobs call with the app's envelope {code, msg, data}.
// "200" is success, "-99" an unknown or missing token (the app then logs out).
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

    /** A route answers the parameter bag (query + form) for the signed-in user (null when none is needed). */
    interface Route {
        Object answer(Map<String, String> p, User me) throws Reply;
    }

    /** Thrown by a route to answer a failure code with its message (and data, if any). */
    static class Reply extends Exception {
        final String code;
        final Object data;

        Reply(String code, String msg) {
            this(code, msg, null);
        }

        Reply(String code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    public static class User {
        public String id, mobile, password, unionid, nickname = "", sex = "", self = "0", step = "1";
        public String deviceId = "", imToken;
        public final JsonObject info = new JsonObject();
    }

    private static final Gson GSON = new Gson();
    private final Map<String, Route> open = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> codes = new ConcurrentHashMap<>();
    final Map<String, User> tokens = new ConcurrentHashMap<>();
    final Map<String, String> wechat = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(10000);
    private final Random random = new Random();
    private HttpServer http;
    public final Chat chat;
    public final Onboarding onboarding;
    public final Home home;
    public final People people;
    public final Square square;
    public final Personals personals;
    public final Profile profile;
    public final Verify verify;
    public final Vip vip;
    public final Settings settings;

    public StubServer() {
        Account.register(this);
        chat = new Chat(this);
        onboarding = new Onboarding(this);
        home = new Home(this);
        people = new People(this);
        square = new Square(this);
        personals = new Personals(this);
        profile = new Profile(this);
        verify = new Verify(this);
        vip = new Vip(this);
        settings = new Settings(this);
    }

    void open(String path, Route r) {
        open.put(path, r);
    }

    void route(String path, Route r) {
        routes.put(path, r);
    }

    /** Starts on 127.0.0.1 (port 0: a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
    }

    /** The SMS code last sent to a number, as a user reads it on the phone. */
    public String sentCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    public synchronized User newUser(String mobile) {
        User u = new User();
        u.id = String.valueOf(ids.incrementAndGet());
        u.mobile = mobile;
        users.put(u.id, u);
        return u;
    }

    String newCode() {
        return String.format("%04d", random.nextInt(10000));
    }

    /** Logs a user in: a fresh API token, and the IM account (accid = user id) with its token. */
    public JsonObject login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        if (u.imToken == null) u.imToken = UUID.randomUUID().toString().replace("-", "");
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.addProperty("accid", u.id);
        d.addProperty("wyyx_token", u.imToken);
        d.addProperty("self", Integer.parseInt(u.self));
        d.addProperty("type", "1");
        return d;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/api/", "");
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = read(ex.getRequestBody());
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), p);
        }
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), p);
        }
        if (path.startsWith("/")) {
            byte[] file = files.get(path);
            ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            try (OutputStream os = ex.getResponseBody()) {
                if (file != null) os.write(file);
            }
            return;
        }
        JsonObject out = new JsonObject();
        try {
            Object data;
            synchronized (this) {
                Route r = open.get(path);
                if (r != null) {
                    data = r.answer(p, null);
                } else {
                    User me = tokens.get(token(ex, p));
                    if (me == null) throw new Reply("-99", "登录已失效，请重新登录");
                    if ((r = routes.get(path)) == null) throw new Reply("404", "接口不存在: " + path);
                    data = r.answer(p, me);
                }
            }
            out.addProperty("code", "200");
            out.addProperty("msg", "操作成功");
            if (data instanceof Reply) {
                out.addProperty("msg", ((Reply) data).getMessage());
                data = ((Reply) data).data;
            }
            if (data != null) out.add("data", GSON.toJsonTree(data));
        } catch (Reply r) {
            out.addProperty("code", r.code);
            out.addProperty("msg", r.getMessage());
            if (r.data != null) out.add("data", GSON.toJsonTree(r.data));
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Files served as they are (not under /api/), by path: uploads (/uploads/<n>.jpg) and data files. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** The address at which a served file is found. */
    String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** The bytes of an upload, by the URL the server answered for it (null if none). */
    public byte[] upload(String url) {
        return url == null ? null : files.get(url.replaceFirst("^http://[^/]+", ""));
    }

    /** Text parts go into p; a file part is stored in uploads and p names it under the part's name. */
    private void multipart(byte[] body, String boundary, Map<String, String> p) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                String file = "/uploads/" + ids.incrementAndGet() + ".jpg";
                files.put(file, bytes);
                p.put(name.group(1), file);
            } else {
                p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String token(HttpExchange ex, Map<String, String> p) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) return auth.substring(7);
        String t = ex.getRequestHeaders().getFirst("token");
        return t != null ? t : p.get("token");
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    static String need(Map<String, String> p, String key, String msg) throws Reply {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Reply("400", msg);
        return v.trim();
    }

    /** One page of a list, by the request's page (from 1) and pagesize (default 20). */
    static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = Math.max(1, number(p.get("page"), 1)), size = Math.max(1, number(p.get("pagesize"), 20));
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** A whole number the app sent, or dflt when it sent none or something else. */
    static int number(String v, int dflt) {
        try {
            return v == null ? dflt : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** A user's beans (yyd). */
    static int beans(User u) {
        return u.info.has("yyd") ? u.info.get("yyd").getAsInt() : 0;
    }

    static void addBeans(User u, int n) {
        u.info.addProperty("yyd", beans(u) + n);
    }

    /** Runs the server on the given port (default: a free one) until the process ends. */
    public static void main(String[] args) throws Exception {
        int port = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
