// Stand-in for the app's backend: posts, replies, likes, follows, blocks, reports, uploaded images and where users are.
package com.renvarix.blossom.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import static com.renvarix.blossom.stub.StubServer.fail;
import static com.renvarix.blossom.stub.StubServer.num;
import static com.renvarix.blossom.stub.StubServer.ok;
import static com.renvarix.blossom.stub.StubServer.str;

public class Posts {
    static final int PAGE_SIZE = 3;
    /** How far away (metres) another user still counts as near. */
    static final double NEAR = 50_000;
    private static final StubServer.Reply LOGIN = fail(2, "请先登录");
    private final StubServer server;

    Posts(StubServer server) throws IOException {
        this.server = server;
        server.seed("posts");
        server.route("/app/post/getPostById", q -> {
            JsonObject post = byId(num(q, "postId", 0));
            return post == null ? fail(100, "帖子不存在") : ok(view(post, me(q)));
        });
        // The feed, newest first, without the posts of users the viewer blocked.
        server.route("/app/post/homePost", q -> {
            JsonObject me = me(q);
            return page(q, posts(p -> me == null || !has("blocks", "userId", id(me), "hmdUserId", author(p)), me));
        });
        server.route("/app/post/userPost", q -> page(q, posts(p -> author(p) == num(q, "postUserId", 0), me(q))));
        server.route("/app/post/loginUserPost", q -> {
            JsonObject me = me(q);
            return me == null ? LOGIN : page(q, posts(p -> author(p) == id(me), me));
        });
        server.route("/app/post/likePost", q -> likePost(q, true));
        server.route("/app/post/cancelLikePost", q -> likePost(q, false));
        server.route("/app/post/getLikePost", q -> {
            JsonObject me = me(q);
            if (me == null) return LOGIN;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject like : rows("postLikes", "userId", id(me))) {
                JsonObject post = byId(like.get("postId").getAsInt());
                if (post == null) continue;
                JsonObject v = view(post, me);
                v.add("postUserNickName", v.get("postUserName"));
                v.add("likeTime", like.get("likeTime"));
                rows.add(0, v);
            }
            return page(q, rows);
        });
        // Drops the viewer's likes of posts that no longer exist; data is how many.
        server.route("/app/post/clearRemovePost", q -> {
            JsonObject me = me(q);
            if (me == null) return LOGIN;
            int cleared = 0;
            for (JsonObject like : rows("postLikes", "userId", id(me))) {
                if (byId(like.get("postId").getAsInt()) == null && array("postLikes").remove(like)) cleared++;
            }
            return cleared == 0 ? fail(100, "暂无已删除收藏") : ok(cleared);
        });
        server.route("/app/post/removePost", q -> {
            JsonObject me = me(q), post = byId(num(q, "postId", 0));
            if (me == null) return LOGIN;
            if (post == null || author(post) != id(me)) return fail(2, "只能删除自己的作品");
            array("posts").remove(post);
            return ok(null);
        });
        server.route("/app/post/selectAllLabel", q -> ok(array("labels")));
        server.route("/app/post/sendPost", this::sendPost);
        server.route("/app/post/reportViewPost", q -> {
            JsonObject post = byId(num(q, "postId", 0));
            if (post == null) return fail(100, "帖子不存在");
            post.addProperty("viewNum", num(post, "viewNum", 0) + 1);
            return ok(null);
        });
        server.route("/app/post/getPostReply", q -> page(q, replies(r -> r.get("postId").getAsInt() == num(q, "postId", 0)
                && r.get("rootId").getAsInt() == 0, true, me(q))));
        server.route("/app/post/getSubReply", q -> page(q, replies(r -> r.get("rootId").getAsInt() == num(q, "replyId", 0), false, me(q))));
        server.route("/app/post/replyPost", this::replyPost);
        server.route("/app/post/likePostReply", q -> toggle(q, "replyLikes", "replyId", true));
        server.route("/app/post/unLikePostReply", q -> toggle(q, "replyLikes", "replyId", false));
        server.route("/app/user/likeUser", q -> toggle(q, "follows", "likeUserId", true));
        server.route("/app/user/unLikeUser", q -> toggle(q, "follows", "likeUserId", false));
        server.route("/app/user/lhUser", q -> toggle(q, "blocks", "hmdUserId", true));
        server.route("/app/user/getLikeUser", q -> users(q, "userId", "likeUserId", false));
        server.route("/app/user/getBeLikeUser", q -> users(q, "likeUserId", "userId", false));
        server.route("/app/user/getUnLikeBackUser", q -> users(q, "likeUserId", "userId", true));
        server.route("/app/user/getPostUserInfo", q -> {
            JsonObject user = server.accounts.byId(num(q, "postUserId", 0)), me = me(q);
            if (user == null) return fail(2, "用户不存在");
            int likes = 0;
            for (JsonElement p : array("posts")) if (author(p.getAsJsonObject()) == id(user)) likes += likes(p.getAsJsonObject());
            JsonObject info = new JsonObject();
            info.add("userId", user.get("id"));
            info.add("userNickName", user.get("nickName"));
            info.add("signature", user.get("signature"));
            info.add("userHeadPic", user.get("headPic"));
            info.addProperty("totalPostLikeNum", likes);
            info.addProperty("totalUserLikeNum", rows("follows", "likeUserId", id(user)).size());
            info.addProperty("likeFlag", me != null && has("follows", "userId", id(me), "likeUserId", id(user)) ? 1 : 0);
            return ok(info);
        });
        server.route("/app/user/selectLocation", this::selectLocation);
        server.route("/app/report/addUserReport", q -> {
            JsonObject me = me(q);
            if (me == null) return LOGIN;
            if (!str(q, "jbEmail").contains("@") || str(q, "jbContent").isEmpty()) return fail(2, "请填写邮箱和举报内容");
            if (emoji(str(q, "jbContent"))) return fail(0, "含有无法识别的字符");
            JsonObject report = q.deepCopy();
            report.remove("token");
            report.add("userId", me.get("id"));
            array("reports").add(report);
            return ok(null);
        });
        // Uploads: a multipart file part (or, from some screens, the bytes as a JSON array) is kept as a new file.
        server.route("/app/image/uploadOneImage", q -> {
            JsonObject me = me(q);
            if (me == null) return LOGIN;
            JsonObject image = store(q.get("image"), id(me));
            return image == null ? fail(2, "请选择图片") : ok(image);
        });
        server.route("/app/image/uploadOneFile", q -> {
            JsonObject file = store(q.get("file"), 0);
            return file == null ? fail(2, "请选择文件") : ok(file.get("path"));
        });
        server.route("/app/image/deleteImage", q -> {
            JsonObject me = me(q);
            if (me == null) return LOGIN;
            for (JsonObject image : rows("images", "userId", id(me))) {
                if (str(image, "fileId").equals(str(q, "fileId"))) {
                    array("images").remove(image);
                    return ok(null);
                }
            }
            return fail(2, "图片不存在");
        });
    }

    public JsonArray array(String name) {
        return server.data.getAsJsonArray(name);
    }

    JsonObject me(JsonObject q) {
        return server.accounts.byToken(str(q, "token"));
    }

    static int id(JsonObject user) {
        return user.get("id").getAsInt();
    }

    static int author(JsonObject post) {
        return post.get("postUserId").getAsInt();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static boolean emoji(String text) {
        return text.codePoints().anyMatch(Character::isSupplementaryCodePoint);
    }

    JsonObject byId(int postId) {
        for (JsonElement p : array("posts")) {
            if (p.getAsJsonObject().get("postId").getAsInt() == postId) return p.getAsJsonObject();
        }
        return null;
    }

    /** The rows of the named list whose key holds the value. */
    List<JsonObject> rows(String list, String key, int value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : array(list)) {
            if (e.getAsJsonObject().get(key).getAsInt() == value) rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    /** Whether a row {a: x, b: y} stands in the named list. */
    boolean has(String list, String a, int x, String b, int y) {
        for (JsonObject o : rows(list, a, x)) {
            if (o.get(b).getAsInt() == y) return true;
        }
        return false;
    }

    int likes(JsonObject post) {
        return rows("postLikes", "postId", post.get("postId").getAsInt()).size();
    }

    /** One page of the rows: 100 when there are none, 102 past the last page. */
    static StubServer.Reply page(JsonObject q, List<JsonObject> rows) {
        int from = (num(q, "page", 1) - 1) * PAGE_SIZE;
        if (rows.isEmpty()) return fail(100, "暂无数据");
        if (from >= rows.size()) return fail(102, "暂无更多数据了哦");
        return ok(rows.subList(Math.max(from, 0), Math.min(from + PAGE_SIZE, rows.size())));
    }

    /** The posts that pass, newest first, as the viewer sees them. */
    List<JsonObject> posts(Predicate<JsonObject> which, JsonObject viewer) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement p : array("posts")) {
            if (which.test(p.getAsJsonObject())) rows.add(view(p.getAsJsonObject(), viewer));
        }
        rows.sort(Comparator.comparingInt((JsonObject p) -> p.get("postId").getAsInt()).reversed());
        return rows;
    }

    /** A post as the app reads it, with its counts and the viewer's like and follow flags. */
    JsonObject view(JsonObject post, JsonObject viewer) {
        JsonObject v = post.deepCopy();
        int author = author(post);
        JsonObject user = server.accounts.byId(author);
        v.addProperty("postUserName", str(user, "nickName"));
        v.add("postUserHeadPic", user.get("headPic"));
        int me = viewer == null ? 0 : id(viewer);
        v.addProperty("likeFlag", has("postLikes", "userId", me, "postId", post.get("postId").getAsInt()) ? 1 : 0);
        v.addProperty("userLikeFlag", has("follows", "userId", me, "likeUserId", author) ? 1 : 0);
        v.addProperty("likeNum", likes(post));
        v.addProperty("replyNum", rows("replies", "postId", post.get("postId").getAsInt()).size());
        return v;
    }

    /** Like or unlike a post: 257 for one's own post. */
    private StubServer.Reply likePost(JsonObject q, boolean like) {
        JsonObject me = me(q), post = byId(num(q, "postId", 0));
        if (me == null) return LOGIN;
        if (post == null) return fail(2, "帖子不存在");
        if (like && author(post) == id(me)) return fail(257, "不能收藏自己的作品");
        JsonObject row = row("userId", id(me), "postId", post.get("postId").getAsInt());
        row.addProperty("likeTime", now());
        return set("postLikes", row, like);
    }

    /** Adds or removes the viewer's row {userId, key} (a follow, block or reply like): 257 for oneself. */
    private StubServer.Reply toggle(JsonObject q, String list, String key, boolean on) {
        JsonObject me = me(q);
        if (me == null) return LOGIN;
        int other = num(q, key, 0);
        if (key.equals("replyId") ? rows("replies", "replyId", other).isEmpty() : server.accounts.byId(other) == null) {
            return fail(2, "不存在");
        }
        if (other == id(me) && !key.equals("replyId")) return fail(257, "不能对自己操作");
        return set(list, row("userId", id(me), key, other), on);
    }

    static JsonObject row(String a, int x, String b, int y) {
        JsonObject row = new JsonObject();
        row.addProperty(a, x);
        row.addProperty(b, y);
        return row;
    }

    /** Puts the row in the list once, or takes it out. */
    private StubServer.Reply set(String list, JsonObject row, boolean on) {
        String[] keys = row.keySet().toArray(new String[0]);
        boolean there = has(list, keys[0], row.get(keys[0]).getAsInt(), keys[1], row.get(keys[1]).getAsInt());
        if (on && !there) array(list).add(row);
        if (!on) {
            for (JsonObject o : rows(list, keys[0], row.get(keys[0]).getAsInt())) {
                if (o.get(keys[1]).equals(row.get(keys[1]))) array(list).remove(o);
            }
        }
        return ok(null);
    }

    /**
     * Users in the viewer's follows: "userId"/"likeUserId" lists whom the viewer follows, the other way round who
     * follows the viewer; hgFlag tells whether the follow goes both ways, unreturnedOnly keeps those that do not.
     */
    private StubServer.Reply users(JsonObject q, String mine, String theirs, boolean unreturnedOnly) {
        JsonObject me = me(q);
        if (me == null) return LOGIN;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject follow : rows("follows", mine, id(me))) {
            JsonObject user = server.accounts.byId(follow.get(theirs).getAsInt());
            boolean back = has("follows", "userId", id(user), "likeUserId", id(me)) && has("follows", "userId", id(me), "likeUserId", id(user));
            if (unreturnedOnly && back) continue;
            JsonObject row = new JsonObject();
            row.add("userId", user.get("id"));
            row.add("userHeadPic", user.get("headPic"));
            row.add("userNickName", user.get("nickName"));
            row.add("userSignature", user.get("signature"));
            row.addProperty("hgFlag", back ? 1 : 0);
            row.addProperty("isLike", mine.equals("userId") || back);
            rows.add(row);
        }
        return page(q, rows);
    }

    /** Replies that pass, as the app reads them: comments newest first, the replies under one oldest first. */
    List<JsonObject> replies(Predicate<JsonObject> which, boolean newestFirst, JsonObject viewer) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : array("replies")) {
            JsonObject r = e.getAsJsonObject();
            if (!which.test(r)) continue;
            JsonObject v = r.deepCopy();
            JsonObject user = server.accounts.byId(r.get("userId").getAsInt());
            v.add("userNickName", user.get("nickName"));
            v.add("userHeadPic", user.get("headPic"));
            int id = r.get("replyId").getAsInt();
            v.addProperty("likeCount", rows("replyLikes", "replyId", id).size());
            v.addProperty("likeFlag", viewer != null && has("replyLikes", "userId", id(viewer), "replyId", id) ? 1 : 0);
            v.addProperty("replyCount", rows("replies", "rootId", id).size());
            JsonObject to = server.accounts.byId(num(r, "toUserId", 0));
            if (to != null) v.add("resourceUseNickName", to.get("nickName"));
            rows.add(newestFirst ? 0 : rows.size(), v);
        }
        return rows;
    }

    /** A comment on a post (kTypeOnlyReplyPost), a reply to a comment (kTypeOnlyReply) or to a reply under one (KtypeAddUserReply). */
    private StubServer.Reply replyPost(JsonObject q) {
        JsonObject me = me(q), post = byId(num(q, "postId", 0));
        if (me == null) return LOGIN;
        if (post == null) return fail(2, "帖子不存在");
        String content = str(q, "replyContent");
        if (content.trim().isEmpty()) return fail(2, "请输入内容");
        if (emoji(content)) return fail(0, "含有无法识别的字符");
        JsonObject reply = new JsonObject();
        int id = 0;
        for (JsonElement r : array("replies")) id = Math.max(id, r.getAsJsonObject().get("replyId").getAsInt());
        reply.addProperty("replyId", id + 1);
        reply.add("postId", post.get("postId"));
        reply.add("userId", me.get("id"));
        reply.addProperty("rootId", 0);
        String type = str(q, "type");
        if (!type.equals("kTypeOnlyReplyPost")) {
            List<JsonObject> to = rows("replies", "replyId", num(q, "resourceReplyId", 0));
            if (to.isEmpty() || to.get(0).get("postId").getAsInt() != post.get("postId").getAsInt()) return fail(2, "评论不存在");
            int root = to.get(0).get("rootId").getAsInt();
            reply.addProperty("rootId", root == 0 ? to.get(0).get("replyId").getAsInt() : root);
            if (type.equals("KtypeAddUserReply")) reply.add("toUserId", to.get(0).get("userId"));
        }
        reply.addProperty("replyContent", content);
        reply.addProperty("replyTime", now());
        array("replies").add(reply);
        return ok(replies(r -> r == reply, true, me).get(0));
    }

    private StubServer.Reply sendPost(JsonObject q) {
        JsonObject me = me(q);
        if (me == null) return LOGIN;
        if (str(q, "postTitle").trim().isEmpty() || str(q, "postContent").trim().isEmpty()) return fail(2, "请填写标题和内容");
        JsonArray images = new JsonArray();
        for (JsonElement fileId : q.getAsJsonArray("images")) {
            for (JsonObject image : rows("images", "userId", id(me))) {
                if (str(image, "fileId").equals(fileId.getAsString())) images.add(image.get("path"));
            }
        }
        if (images.isEmpty()) return fail(2, "请上传图片");
        int id = 0;
        for (JsonElement p : array("posts")) id = Math.max(id, p.getAsJsonObject().get("postId").getAsInt());
        JsonObject post = new JsonObject();
        post.addProperty("postId", id + 1);
        post.add("postUserId", me.get("id"));
        post.add("postTitle", q.get("postTitle"));
        post.add("postContent", q.get("postContent"));
        post.addProperty("postImages", images.toString());
        post.addProperty("postTime", now());
        // The app sends the label ids as the text of a list, e.g. "[1, 2]".
        JsonElement labels = q.get("labels");
        post.add("labels", labels == null ? new JsonArray() : labels.isJsonArray() ? labels : JsonParser.parseString(labels.getAsString()));
        array("posts").add(post);
        return ok(view(post, me));
    }

    /** Keeps an upload (a multipart file part or an array of bytes) as the user's file. */
    private JsonObject store(JsonElement upload, int userId) {
        String name;
        if (upload != null && upload.isJsonObject() && upload.getAsJsonObject().get("size").getAsInt() > 0) {
            name = str(upload.getAsJsonObject(), "filename");
        } else if (upload != null && upload.isJsonArray() && upload.getAsJsonArray().size() > 0) {
            name = "image.jpg";
        } else {
            return null;
        }
        String fileId = UUID.randomUUID().toString().replace("-", "");
        JsonObject image = new JsonObject();
        image.addProperty("fileId", fileId);
        image.addProperty("path", "upload/" + fileId + name.replaceAll("^.*?(\\.\\w+)?$", "$1"));
        if (upload.isJsonObject()) server.files.put(str(image, "path"), java.util.Base64.getDecoder().decode(str(upload.getAsJsonObject(), "bytes")));
        image.addProperty("userId", userId);
        array("images").add(image);
        return image;
    }

    /** Records where the viewer is and answers the other users near there with their pets, nearest first. */
    private StubServer.Reply selectLocation(JsonObject q) {
        JsonObject me = me(q);
        if (me == null) return LOGIN;
        double lat, lng;
        try {
            lat = Double.parseDouble(str(q, "latitude"));
            lng = Double.parseDouble(str(q, "longitude"));
        } catch (NumberFormatException e) {
            return fail(2, "位置无效");
        }
        rows("locations", "userId", id(me)).forEach(array("locations")::remove);
        JsonObject here = new JsonObject();
        here.add("userId", me.get("id"));
        here.addProperty("latitude", lat);
        here.addProperty("longitude", lng);
        array("locations").add(here);
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement e : array("locations")) {
            JsonObject at = e.getAsJsonObject();
            int user = at.get("userId").getAsInt();
            double distance = metres(lat, lng, at.get("latitude").getAsDouble(), at.get("longitude").getAsDouble());
            if (user == id(me) || distance > NEAR || has("blocks", "userId", id(me), "hmdUserId", user)) continue;
            JsonArray pets = new JsonArray();
            for (JsonElement pet : server.data.getAsJsonArray("pets")) {
                if (pet.getAsJsonObject().get("userId").getAsInt() != user) continue;
                JsonObject shown = server.pets.view(pet.getAsJsonObject());
                if (str(shown, "csrq").isEmpty()) shown.add("csrq", JsonNull.INSTANCE); // no birthday known
                pets.add(shown);
            }
            if (pets.isEmpty()) continue;
            JsonObject card = new JsonObject();
            JsonObject info = new JsonObject();
            info.addProperty("userId", user);
            info.addProperty("distance", Math.round(distance));
            card.add("userInfo", info);
            card.add("cwInfoPos", pets);
            near.add(card);
        }
        near.sort(Comparator.comparingDouble(c -> c.getAsJsonObject("userInfo").get("distance").getAsDouble()));
        return near.isEmpty() ? fail(100, "附近暂无用户") : ok(near);
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(a));
    }
}
