// Stand-in for the app's backend: posts, their likes and the follows between users.
package com.renvarix.blossom.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import static com.renvarix.blossom.stub.StubServer.fail;
import static com.renvarix.blossom.stub.StubServer.num;
import static com.renvarix.blossom.stub.StubServer.ok;
import static com.renvarix.blossom.stub.StubServer.str;

public class Posts {
    private final StubServer server;

    Posts(StubServer server) throws IOException {
        this.server = server;
        server.seed("posts");
        server.route("/app/post/getPostById", q -> {
            JsonObject post = byId(num(q, "postId", 0));
            return post == null ? fail(100, "帖子不存在") : ok(view(post, server.accounts.byToken(str(q, "token"))));
        });
    }

    JsonArray array(String name) {
        return server.data.getAsJsonArray(name);
    }

    JsonObject byId(int postId) {
        for (JsonElement p : array("posts")) {
            if (p.getAsJsonObject().get("postId").getAsInt() == postId) return p.getAsJsonObject();
        }
        return null;
    }

    /** Whether a row {a: x, b: y} stands in the named list. */
    boolean has(String list, String a, int x, String b, int y) {
        for (JsonElement e : array(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(a).getAsInt() == x && o.get(b).getAsInt() == y) return true;
        }
        return false;
    }

    /** A post as the app reads it, with the viewer's like and follow flags. */
    JsonObject view(JsonObject post, JsonObject viewer) {
        JsonObject v = post.deepCopy();
        int author = post.get("postUserId").getAsInt();
        JsonObject user = server.accounts.byId(author);
        v.addProperty("postUserName", str(user, "nickName"));
        v.addProperty("postUserHeadPic", str(user, "headPic"));
        int me = viewer == null ? 0 : viewer.get("id").getAsInt();
        v.addProperty("likeFlag", has("postLikes", "userId", me, "postId", post.get("postId").getAsInt()) ? 1 : 0);
        v.addProperty("userLikeFlag", has("follows", "userId", me, "likeUserId", author) ? 1 : 0);
        int likes = 0;
        for (JsonElement e : array("postLikes")) {
            if (e.getAsJsonObject().get("postId").getAsInt() == post.get("postId").getAsInt()) likes++;
        }
        v.addProperty("likeNum", likes);
        return v;
    }
}
