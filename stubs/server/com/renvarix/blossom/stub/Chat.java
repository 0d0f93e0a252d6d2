// Stand-in for the app's backend: chat sessions between two users (the IM server that carries the messages is ImServer).
package com.renvarix.blossom.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.UUID;

import static com.renvarix.blossom.stub.StubServer.fail;
import static com.renvarix.blossom.stub.StubServer.num;
import static com.renvarix.blossom.stub.StubServer.ok;
import static com.renvarix.blossom.stub.StubServer.str;

public class Chat {
    private final StubServer server;

    Chat(StubServer server) throws IOException {
        this.server = server;
        server.seed("chat");
        // The two users' session, made on first use; the reply names the other user.
        server.route("/im/session/getSessionC2C", q -> {
            JsonObject me = server.accounts.byToken(str(q, "token"));
            if (me == null) return fail(0, "请先登录");
            JsonObject peer = server.accounts.byId(num(q, "to", 0));
            if (peer == null) return fail(2, "用户不存在");
            if (peer == me) return fail(6000, "不能和自己聊天");
            JsonObject session = session(null, str(me, "eid"), str(peer, "eid"));
            if (session == null) {
                session = new JsonObject();
                session.addProperty("id", "c2c-" + UUID.randomUUID());
                JsonArray users = new JsonArray();
                users.add(str(me, "eid"));
                users.add(str(peer, "eid"));
                session.add("users", users);
                sessions().add(session);
            }
            JsonObject data = new JsonObject();
            data.add("imSessionPoId", session.get("id"));
            data.add("nickName", peer.get("nickName"));
            data.add("headPic", peer.get("headPic"));
            data.add("eid", peer.get("eid"));
            return ok(data);
        });
    }

    JsonArray sessions() {
        return server.data.getAsJsonArray("sessions");
    }

    /** The session of the two users, or null; with an id, only that session. */
    JsonObject session(String id, String eid, String other) {
        for (JsonElement s : sessions()) {
            JsonArray users = s.getAsJsonObject().getAsJsonArray("users");
            if ((id == null || id.equals(str(s.getAsJsonObject(), "id")))
                    && users.contains(new JsonPrimitive(eid)) && users.contains(new JsonPrimitive(other))) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }
}
