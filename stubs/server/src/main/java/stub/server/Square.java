// Stand-in backend (see StubServer): the square: posts, topics, likes, collects, comments, post notices, tasks and check-in.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.server.StubServer.Reply;
import stub.server.StubServer.User;

public final class Square {
    /** A post; category "1" the square, "2" the personals corner (content is then a JSON array string). */
    public static final class Post {
        public String id, category = "1", content = "", topicId = "", time;
        public User author;
        public final List<String> images = new ArrayList<>();
        public final Set<String> likes = new LinkedHashSet<>(), collects = new LinkedHashSet<>();
        public int browse;
    }

    public static final class Comment {
        public String id, postId, parentId = "0", replyId = "0", content, time;
        public User author;
        public final Set<String> likes = new LinkedHashSet<>();
    }

    /** A notice to a post's author: type "1" like, "2" collect, "3" comment, "5" reply. */
    public static final class Notice {
        public String id, type, postId, commentId = "", time;
        public User to, from;
        public boolean read;
    }

    /** The check-in reward: task 8 of the bean tasks (see Vip). */
    public static final int CHECK_IN_YYD = Integer.parseInt(Vip.TASKS[7][2]);

    private final StubServer s;
    public final List<Post> posts = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    public final JsonArray topics = new JsonArray();
    private int ids = 100;

    Square(StubServer s) {
        this.s = s;
        topic("1", "晒晒我的日常", "记录生活点滴");
        topic("2", "我的择偶标准", "说说你心中的TA");
        s.route("main/topics", (p, me) -> topics);
        s.files.put("/uploads/personals-entrance.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        s.route("main/imageConfig", (p, me) -> imageConfig());
        s.route("user/dynamicAuthenticateType", (p, me) -> authenticateType(me));
        s.route("dynamic/dynamics", this::list);
        s.route("dynamic/dynamic", (p, me) -> detail(post(p.get("id")), me));
        s.route("dynamic/publishDynamic", this::publish);
        s.route("dynamic/addOrCancelDynamicLike", (p, me) -> toggle(post(p.get("dynamic_id")).likes, me, "1", "点赞成功", "取消点赞", p));
        s.route("dynamic/addOrCancelDynamicCollect", (p, me) -> toggle(post(p.get("dynamic_id")).collects, me, "2", "收藏成功", "取消收藏", p));
        s.route("dynamic/deleteDynamic", this::deletePost);
        s.route("dynamic/dynamicComments", this::commentList);
        s.route("dynamic/publishDynamicComment", this::comment);
        s.route("dynamic/addOrCancelDynamicCommentLike", this::likeComment);
        s.route("dynamic/deleteDynamicComment", this::deleteComment);
        s.route("dynamic/dynamicMessages", this::noticeList);
        s.route("dynamic/dynamicMessageCount", (p, me) -> {
            JsonObject d = new JsonObject();
            d.addProperty("count", unread(me));
            return d;
        });
        s.route("dynamic/readDynamicMessage", (p, me) -> {
            for (Notice n : notices) if (n.to == me) n.read = true;
            return new Reply("200", "已读");
        });
    }

    private void topic(String id, String name, String description) {
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("name", name);
        t.addProperty("description", description);
        t.addProperty("hot", "0");
        t.addProperty("image", "");
        topics.add(t);
    }

    /** The square header's group-activity entrance image (it leads to the activity list). */
    private JsonObject imageConfig() {
        JsonObject d = new JsonObject(), entrance = new JsonObject();
        entrance.addProperty("image", s.url("/uploads/personals-entrance.png"));
        d.add("entrance", entrance);
        d.add("banner", new JsonArray());
        return d;
    }

    /** Posting and commenting need a finished profile (gate type "1"). */
    static JsonObject authenticateType(User me) {
        JsonObject d = new JsonObject();
        boolean done = me.info.has("new_user") && "0".equals(me.info.get("new_user").getAsString());
        d.addProperty("status", done ? "1" : "0");
        d.addProperty("type", "1");
        return d;
    }

    String newId() {
        return String.valueOf(++ids);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A new post at the top of the feed. */
    public Post add(User author, String category, String content, String topicId, List<String> images) {
        synchronized (s) {
            Post x = new Post();
            x.id = newId();
            x.author = author;
            x.category = category;
            x.content = content;
            x.topicId = topicId == null ? "" : topicId;
            if (images != null) x.images.addAll(images);
            x.time = now();
            posts.add(0, x);
            return x;
        }
    }

    public Post post(String id) throws Reply {
        for (Post x : posts) if (x.id.equals(id)) return x;
        throw new Reply("400", "动态不存在或已删除");
    }

    private Object list(Map<String, String> p, User me) {
        String category = p.getOrDefault("category", "1"), topic = p.getOrDefault("topic_id", "");
        String user = p.getOrDefault("user_id", "");
        if ("1".equals(p.get("mine"))) user = me.id;
        List<JsonElement> out = new ArrayList<>();
        for (Post x : posts) {
            if (!x.category.equals(category.isEmpty() ? "1" : category)) continue;
            if (!topic.isEmpty() && !topic.equals(x.topicId)) continue;
            if (!user.isEmpty() && !user.equals(x.author.id)) continue;
            out.add(json(x, me));
        }
        return StubServer.page(out, p);
    }

    JsonObject json(Post x, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", x.id);
        o.addProperty("user_id", x.author.id);
        o.addProperty("category", x.category);
        o.addProperty("type", x.images.isEmpty() ? "1" : "2");
        o.addProperty("title", "");
        o.addProperty("content", x.content);
        o.addProperty("publish_time", x.time);
        o.addProperty("status", "1");
        o.addProperty("is_delete", "0");
        o.addProperty("is_like", x.likes.contains(me.id) ? "1" : "0");
        o.addProperty("is_collect", x.collects.contains(me.id) ? "1" : "0");
        o.addProperty("like_num", String.valueOf(x.likes.size()));
        o.addProperty("collect_num", String.valueOf(x.collects.size()));
        o.addProperty("browse_num", String.valueOf(x.browse));
        o.addProperty("share_num", "0");
        o.addProperty("be_report_num", "0");
        int n = 0;
        for (Comment c : comments) if (c.postId.equals(x.id)) n++;
        o.addProperty("comment_num", String.valueOf(n));
        author(o, x.author);
        o.addProperty("age", 28);
        o.addProperty("province_text", "");
        o.addProperty("address_text", "");
        JsonArray images = new JsonArray();
        for (String i : x.images) images.add(i);
        o.add("images", images);
        JsonArray ts = new JsonArray();
        for (JsonElement t : topics) if (t.getAsJsonObject().get("id").getAsString().equals(x.topicId)) ts.add(t);
        o.add("topics", ts);
        return o;
    }

    static void author(JsonObject o, User u) {
        o.addProperty("username", u.mobile);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.info.has("avatar") ? u.info.get("avatar").getAsString() : "");
        for (String k : new String[]{"new_user", "identity_status", "information_status"}) {
            o.addProperty(k, u.info.has(k) ? u.info.get(k).getAsString() : "0");
        }
        o.addProperty("identity_status_text", "");
        o.addProperty("information_status_text", "");
    }

    private Object detail(Post x, User me) {
        x.browse++;
        JsonObject o = json(x, me);
        JsonObject share = new JsonObject();
        share.addProperty("title", x.author.nickname + "的动态");
        share.addProperty("description", x.content.length() > 30 ? x.content.substring(0, 30) : x.content);
        share.addProperty("icon", "");
        o.add("share_config", share);
        return o;
    }

    private Object publish(Map<String, String> p, User me) throws Reply {
        if (!"1".equals(authenticateType(me).get("status").getAsString())) throw new Reply("400", "请先完善资料");
        String content = p.getOrDefault("content", "").trim();
        List<String> images = new ArrayList<>();
        String raw = p.getOrDefault("images", "");
        if (!raw.isEmpty()) for (JsonElement e : JsonParser.parseString(raw).getAsJsonArray()) images.add(e.getAsString());
        if (content.isEmpty() && images.isEmpty()) throw new Reply("400", "请输入内容");
        if (content.length() > 200) throw new Reply("400", "内容不能超过200字");
        add(me, "1", content, p.get("topic_ids"), images);
        return new Reply("200", "发布成功");
    }

    private Object toggle(Set<String> set, User me, String type, String on, String off, Map<String, String> p) throws Reply {
        return toggle(post(p.get("dynamic_id")), set, me, type) ? new Reply("200", on) : new Reply("200", off);
    }

    /** Toggles a user's like or collect of a post (a notice to the author when set); true when now set. */
    boolean toggle(Post x, Set<String> set, User me, String type) {
        if (set.remove(me.id)) return false;
        set.add(me.id);
        notice(x.author, me, type, x.id, "");
        return true;
    }

    /** Another user's like, as the like route does it. */
    public void like(User u, Post x) {
        synchronized (s) {
            toggle(x, x.likes, u, "1");
        }
    }

    private void notice(User to, User from, String type, String postId, String commentId) {
        if (to == from) return;
        Notice n = new Notice();
        n.id = newId();
        n.to = to;
        n.from = from;
        n.type = type;
        n.postId = postId;
        n.commentId = commentId;
        n.time = now();
        notices.add(0, n);
    }

    private Object deletePost(Map<String, String> p, User me) throws Reply {
        Post x = post(p.get("dynamic_id"));
        if (x.author != me) throw new Reply("400", "只能删除自己的动态");
        posts.remove(x);
        comments.removeIf(c -> c.postId.equals(x.id));
        notices.removeIf(n -> n.postId.equals(x.id));
        return new Reply("200", "删除成功");
    }

    public Comment comment(String id) throws Reply {
        for (Comment c : comments) if (c.id.equals(id)) return c;
        throw new Reply("400", "评论不存在或已删除");
    }

    private Object comment(Map<String, String> p, User me) throws Reply {
        Post x = post(p.get("dynamic_id"));
        if (!"1".equals(authenticateType(me).get("status").getAsString())) throw new Reply("400", "请先完善资料");
        addComment(me, x, StubServer.need(p, "content", "请输入评论内容"), p.getOrDefault("parent_id", "0"), p.getOrDefault("reply_id", "0"));
        return new Reply("200", "评论成功");
    }

    /** A comment (parent "0": top level) with its notices, as the comment route makes it. */
    public Comment addComment(User me, Post x, String content, String parent, String reply) throws Reply {
        synchronized (s) {
            Comment c = new Comment();
            c.id = newId();
            c.postId = x.id;
            c.author = me;
            c.content = content;
            c.time = now();
            if (!parent.isEmpty() && !"0".equals(parent)) {
                c.parentId = comment(parent).id;
                c.replyId = reply.isEmpty() || "0".equals(reply) ? parent : comment(reply).id;
            }
            comments.add(c);
            notice(x.author, me, "3", x.id, c.id);
            if (!"0".equals(c.replyId)) {
                User target = comment(c.replyId).author;
                if (target != x.author) notice(target, me, "5", x.id, c.id);
            }
            return c;
        }
    }

    private Object commentList(Map<String, String> p, User me) throws Reply {
        Post x = post(p.get("dynamic_id"));
        List<JsonElement> out = new ArrayList<>();
        for (Comment c : comments) {
            if (!c.postId.equals(x.id) || !"0".equals(c.parentId)) continue;
            JsonObject o = commentJson(c, x, me);
            JsonArray replies = new JsonArray();
            for (Comment r : comments) {
                if (!r.parentId.equals(c.id)) continue;
                JsonObject ro = commentJson(r, x, me);
                Comment to = comment(r.replyId);
                ro.addProperty("reply_to_user_id", to.author.id);
                ro.addProperty("reply_to_user_nickname", to.author.nickname);
                ro.addProperty("reply_to_user_username", to.author.mobile);
                ro.addProperty("reply_to_user_avatar", "");
                replies.add(ro);
            }
            o.add("replies", replies);
            o.addProperty("reply_num", String.valueOf(replies.size()));
            out.add(o);
        }
        return StubServer.page(out, p);
    }

    private JsonObject commentJson(Comment c, Post x, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("user_id", c.author.id);
        o.addProperty("dynamic_id", x.id);
        o.addProperty("parent_id", c.parentId);
        o.addProperty("is_delete", c.author == me || x.author == me ? "1" : "0");
        o.addProperty("content", c.content);
        o.addProperty("created_at", c.time);
        o.addProperty("dynamic_title", "");
        o.addProperty("dynamic_content", x.content);
        o.add("dynamic_images", new JsonArray());
        o.addProperty("like_num", c.likes.size());
        o.addProperty("reply_num", "0");
        o.addProperty("is_like", c.likes.contains(me.id) ? "1" : "0");
        o.addProperty("is_author", c.author == x.author ? "1" : "0");
        o.addProperty("status", "1");
        o.addProperty("status_text", "");
        author(o, c.author);
        return o;
    }

    private Object likeComment(Map<String, String> p, User me) throws Reply {
        Comment c = comment(p.get("dynamic_comment_id"));
        if (c.likes.remove(me.id)) return new Reply("200", "取消点赞");
        c.likes.add(me.id);
        return new Reply("200", "点赞成功");
    }

    private Object deleteComment(Map<String, String> p, User me) throws Reply {
        Comment c = comment(p.get("dynamic_comment_id"));
        if (c.author != me && post(c.postId).author != me) throw new Reply("400", "只能删除自己的评论");
        comments.removeIf(r -> r == c || r.parentId.equals(c.id));
        notices.removeIf(n -> n.commentId.equals(c.id));
        return new Reply("200", "删除成功");
    }

    public int unread(User me) {
        int n = 0;
        for (Notice x : notices) if (x.to == me && !x.read) n++;
        return n;
    }

    private Object noticeList(Map<String, String> p, User me) {
        String type = p.getOrDefault("type", "");
        List<JsonElement> out = new ArrayList<>();
        for (Notice n : notices) {
            if (n.to != me || (!type.isEmpty() && !type.equals(n.type))) continue;
            Post x;
            try {
                x = post(n.postId);
            } catch (Reply r) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", n.id);
            o.addProperty("type", n.type);
            o.addProperty("title", "");
            o.addProperty("dynamic_id", n.postId);
            o.addProperty("dynamic_title", "");
            o.addProperty("dynamic_content", x.content);
            o.addProperty("status", n.read ? "1" : "0");
            o.addProperty("user_id", n.from.id);
            author(o, n.from);
            o.addProperty("created_at", n.time);
            String[] texts = {"", "赞了你的动态", "收藏了你的动态", "评论了你的动态", "分享了你的动态", "回复了你的评论"};
            o.addProperty("type_text", texts[Integer.parseInt(n.type)]);
            o.addProperty("content", texts[Integer.parseInt(n.type)]);
            o.addProperty("status_text", "");
            JsonObject comment = new JsonObject();
            if (!n.commentId.isEmpty()) {
                for (Comment c : comments) {
                    if (!c.id.equals(n.commentId)) continue;
                    o.addProperty("content", c.content);
                    o.addProperty("dynamic_comment_id", c.id);
                    o.addProperty("dynamic_comment_content", c.content);
                    o.addProperty("is_mycomment", "0");
                    if (!"0".equals(c.replyId)) {
                        for (Comment t : comments) if (t.id.equals(c.replyId)) o.addProperty("dynamic_comment_pcontent", t.content);
                    }
                    comment.addProperty("is_like", c.likes.contains(me.id) ? "1" : "0");
                    comment.addProperty("parent_id", c.parentId);
                    comment.addProperty("reply_id", c.replyId);
                }
            }
            comment.addProperty("is_like", comment.has("is_like") ? comment.get("is_like").getAsString() : "0");
            o.add("comment", comment);
            out.add(o);
        }
        return StubServer.page(out, p);
    }
}
