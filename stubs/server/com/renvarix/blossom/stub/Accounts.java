// Stand-in for the app's backend: users, tokens, SMS codes, logins and use time.
package com.renvarix.blossom.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import static com.renvarix.blossom.stub.StubServer.fail;
import static com.renvarix.blossom.stub.StubServer.ok;
import static com.renvarix.blossom.stub.StubServer.seal;
import static com.renvarix.blossom.stub.StubServer.str;

public class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final StubServer server;
    /** SMS codes sent, by purpose and telephone; each is good for one check. */
    private final Map<String, String> smsCodes = new HashMap<>();

    Accounts(StubServer server) throws IOException {
        this.server = server;
        server.seed("accounts");
        server.route("/app/user/autoLogin_v104", q -> {
            JsonObject user = byToken(str(q, "token"));
            return user == null ? fail(0, "登录已过期，请重新登录") : login(user);
        });
        server.route("/app/time/reportUseTime", q -> {
            JsonObject user = byToken(str(q, "token"));
            if (user == null) return fail(0, "登录已过期，请重新登录");
            user.addProperty("useTime", user.get("useTime").getAsInt() + StubServer.num(q, "useTime", 0));
            return ok(null);
        });
    }

    JsonArray users() {
        return server.data.getAsJsonArray("users");
    }

    /** The logged-in user of a token, or null. */
    public JsonObject byToken(String token) {
        if (token.isEmpty()) return null;
        for (JsonElement u : users()) {
            if (str(u.getAsJsonObject(), "token").equals(token)) return u.getAsJsonObject();
        }
        return null;
    }

    JsonObject byId(int id) {
        for (JsonElement u : users()) {
            if (u.getAsJsonObject().get("id").getAsInt() == id) return u.getAsJsonObject();
        }
        return null;
    }

    JsonObject byTelephone(String telephone) {
        for (JsonElement u : users()) {
            if (str(u.getAsJsonObject(), "telephone").equals(telephone)) return u.getAsJsonObject();
        }
        return null;
    }

    /** A new token for the user, and the login reply with the user's record sealed. */
    StubServer.Reply login(JsonObject user) {
        user.addProperty("token", "tk" + hex(15));
        JsonObject record = new JsonObject();
        for (String key : new String[]{"id", "eid", "token", "nickName", "headPic", "signature", "sex",
                "telephone", "activeDegree"}) {
            record.add(key, user.get(key));
        }
        return ok(seal(record));
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
