// Stand-in for the app's backend: pets, insurance policies, FAQ and feedback.
package com.renvarix.blossom.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import static com.renvarix.blossom.stub.StubServer.fail;
import static com.renvarix.blossom.stub.StubServer.num;
import static com.renvarix.blossom.stub.StubServer.ok;
import static com.renvarix.blossom.stub.StubServer.str;

public class Pets {
    static final int PAGE_SIZE = 10;
    private static final StubServer.Reply LOGIN = fail(2, "请先登录");
    private final StubServer server;

    Pets(StubServer server) throws IOException {
        this.server = server;
        server.seed("pets");
        server.route("/app/userCw/allCwInfo", q -> {
            JsonObject user = server.accounts.byToken(str(q, "token"));
            if (user == null) return LOGIN;
            JsonArray mine = new JsonArray();
            for (JsonElement p : array("pets")) {
                if (p.getAsJsonObject().get("userId").getAsInt() == user.get("id").getAsInt()) mine.add(view(p.getAsJsonObject()));
            }
            return mine.isEmpty() ? fail(100, "暂无宠物") : ok(mine);
        });
        server.route("/app/userCw/addCwInfo", q -> {
            JsonObject user = server.accounts.byToken(str(q, "token"));
            if (user == null) return LOGIN;
            int id = 0;
            for (JsonElement p : array("pets")) id = Math.max(id, p.getAsJsonObject().get("id").getAsInt());
            JsonObject pet = new JsonObject();
            pet.addProperty("id", id + 1);
            pet.add("userId", user.get("id"));
            StubServer.Reply reply = save(pet, q);
            if (reply.code == 1) array("pets").add(pet);
            return reply;
        });
        server.route("/app/userCw/modifyCwInfo", q -> {
            JsonObject pet = own(q);
            return pet == null ? fail(2, "宠物不存在") : save(pet, q);
        });
        server.route("/app/userCw/deleteCwInfo", q -> {
            JsonObject pet = own(q);
            if (pet == null) return fail(2, "宠物不存在");
            array("pets").remove(pet);
            return ok(null);
        });
        server.route("/app/userCw/allCwTypes", q -> ok(array("cwTypes")));
        server.route("/app/userCw/allCwPz", q -> {
            JsonArray breeds = new JsonArray();
            for (JsonElement b : array("cwPz")) {
                if (b.getAsJsonObject().get("typeId").getAsInt() == num(q, "typeId", 0)) breeds.add(b);
            }
            return breeds.isEmpty() ? fail(100, "暂无品种") : ok(breeds);
        });
        server.route("/app/bx/cwxList", q -> {
            JsonObject user = server.accounts.byToken(str(q, "token"));
            if (user == null) return LOGIN;
            JsonArray mine = new JsonArray();
            for (JsonElement p : array("policies")) {
                if (str(p.getAsJsonObject(), "eid").equals(str(user, "eid"))) mine.add(p);
            }
            int from = (num(q, "page", 1) - 1) * PAGE_SIZE;
            if (mine.isEmpty()) return fail(100, "暂无保单");
            if (from >= mine.size()) return fail(102, "没有更多了");
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(from + PAGE_SIZE, mine.size()); i++) page.add(mine.get(i));
            return ok(page);
        });
        server.route("/app/problem/queryCommonProblem", q -> ok(array("problems")));
        server.route("/app/problem/addUserProblem", q -> {
            JsonObject user = server.accounts.byToken(str(q, "token"));
            if (user == null) return LOGIN;
            String title = str(q, "title");
            String problem = str(q, "problem");
            if (title.isEmpty() || problem.isEmpty()) return fail(2, "主题和内容不能为空");
            if (Posts.emoji(title) || Posts.emoji(problem)) return fail(0, "含有无法识别的字符");
            JsonObject row = new JsonObject();
            row.add("userId", user.get("id"));
            row.addProperty("title", title);
            row.addProperty("problem", problem);
            array("feedback").add(row);
            return ok(null);
        });
    }

    JsonArray array(String name) {
        return server.data.getAsJsonArray(name);
    }

    /** The pet named by the request's id, if it is the token's user's. */
    private JsonObject own(JsonObject q) {
        JsonObject user = server.accounts.byToken(str(q, "token"));
        for (JsonElement p : array("pets")) {
            JsonObject pet = p.getAsJsonObject();
            if (user != null && pet.get("id").getAsInt() == num(q, "id", 0)
                    && pet.get("userId").getAsInt() == user.get("id").getAsInt()) return pet;
        }
        return null;
    }

    /** Writes the form's fields into the pet and answers with it. */
    private StubServer.Reply save(JsonObject pet, JsonObject q) {
        if (str(q, "name").isEmpty() || str(q, "photo").isEmpty()) return fail(2, "宠物姓名和图片不能为空");
        for (String key : new String[]{"name", "sex", "photo", "csrq", "color", "ym", "jy"}) {
            pet.addProperty(key, str(q, key));
        }
        for (String key : new String[]{"typeId", "pzId", "height"}) {
            pet.addProperty(key, num(q, key, 0));
        }
        return ok(view(pet));
    }

    /** A pet as the app shows it: its breed's name, and vaccination and neutering as words. */
    JsonObject view(JsonObject pet) {
        JsonObject v = pet.deepCopy();
        for (JsonElement b : array("cwPz")) {
            if (b.getAsJsonObject().get("id").getAsInt() == pet.get("pzId").getAsInt()) v.add("pzName", b.getAsJsonObject().get("name"));
        }
        v.addProperty("ym", str(pet, "ym").equals("kTypeYiDaYiMiao") ? "已打疫苗" : "未打疫苗");
        v.addProperty("jy", str(pet, "jy").equals("kTypeJueYu") ? "已绝育" : "未绝育");
        return v;
    }
}
