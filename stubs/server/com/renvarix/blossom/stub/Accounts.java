// Stand-in for the app's backend: users, tokens, SMS codes, logins and use time.
package com.renvarix.blossom.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import java.security.SecureRandom;

import static com.renvarix.blossom.stub.StubServer.fail;
import static com.renvarix.blossom.stub.StubServer.ok;
import static com.renvarix.blossom.stub.StubServer.seal;
import static com.renvarix.blossom.stub.StubServer.str;

public class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final StubServer server;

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
        server.route("/app/user/passwordLogin_v104", q -> {
            JsonObject user = byTelephone(str(q, "telephone"));
            if (user == null) return fail(0, "该手机号未注册");
            String password = str(user, "password");
            return password.isEmpty() || !password.equals(str(q, "password")) ? fail(0, "密码错误") : login(user);
        });
        server.route("/app/user/getRegisterSmsCode", q ->
                byTelephone(str(q, "telephone")) != null ? fail(0, "该手机号已注册") : sendCode("register", str(q, "telephone")));
        server.route("/app/user/userRegister_v104", q -> {
            String telephone = str(q, "telephone");
            if (!checkCode("register", telephone, str(q, "code"))) return fail(0, "验证码错误");
            if (byTelephone(telephone) != null) return fail(0, "该手机号已注册");
            JsonObject user = newUser("用户" + telephone.substring(Math.max(0, telephone.length() - 4)));
            user.addProperty("telephone", telephone);
            user.addProperty("password", str(q, "password"));
            return login(user);
        });
        server.route("/app/user/getModifyInfoSmsCode", q ->
                byTelephone(str(q, "telephone")) == null ? fail(0, "该手机号未注册") : sendCode("modify", str(q, "telephone")));
        server.route("/app/user/resetPassword", q -> {
            JsonObject user = byTelephone(str(q, "telephone"));
            if (user == null || !checkCode("modify", str(q, "telephone"), str(q, "code"))) return fail(0, "验证码错误");
            user.addProperty("password", str(q, "password"));
            return ok(null);
        });
        // A WeChat code stands for the WeChat account that signed in; an account not seen yet gets a new user.
        server.route("/app/user/wechatLogin_v104", q -> {
            String code = str(q, "code");
            if (code.isEmpty()) return fail(0, "微信授权失败");
            for (JsonElement u : users()) {
                if (str(u.getAsJsonObject(), "wechat").equals(code)) return login(u.getAsJsonObject());
            }
            JsonObject user = newUser("微信用户");
            user.addProperty("wechat", code);
            return login(user);
        });
    }

    /** A new code for the telephone and purpose, written to the log as the SMS that would carry it. */
    private StubServer.Reply sendCode(String purpose, String telephone) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        server.data.getAsJsonObject("smsCodes").addProperty(purpose + ":" + telephone, code);
        server.log.add("SMS " + telephone + " " + purpose + " code " + code);
        return ok(null);
    }

    /** Whether the code is the one last sent for the telephone and purpose; a code is good for one check. */
    private boolean checkCode(String purpose, String telephone, String code) {
        JsonElement sent = server.data.getAsJsonObject("smsCodes").remove(purpose + ":" + telephone);
        return sent != null && sent.getAsString().equals(code);
    }

    private JsonObject newUser(String nickName) {
        int id = 0;
        for (JsonElement u : users()) id = Math.max(id, u.getAsJsonObject().get("id").getAsInt());
        JsonObject user = new JsonObject();
        user.addProperty("id", id + 1);
        user.addProperty("eid", "e" + (1000000 + id + 1));
        user.addProperty("nickName", nickName);
        user.addProperty("headPic", "");
        user.addProperty("signature", "");
        user.addProperty("sex", 0);
        user.addProperty("telephone", "");
        user.addProperty("activeDegree", 0);
        user.addProperty("useTime", 0);
        user.addProperty("password", "");
        users().add(user);
        return user;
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
