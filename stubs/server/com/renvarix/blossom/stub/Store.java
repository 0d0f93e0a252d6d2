// Stand-in for the app's backend: merchants, their services and group buys.
package com.renvarix.blossom.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static com.renvarix.blossom.stub.StubServer.fail;
import static com.renvarix.blossom.stub.StubServer.num;
import static com.renvarix.blossom.stub.StubServer.ok;
import static com.renvarix.blossom.stub.StubServer.str;

/**
 * Merchants with their place and grade; services (spus) with their specifications and the SKUs that a choice of one
 * value per specification ({specId:valueId,...}) names; open group buys. Prices are in cents. Distances are metres
 * from the latitude/longitude the app sends, when it sends them.
 */
public class Store {
    private final StubServer server;

    Store(StubServer server) throws IOException {
        this.server = server;
        server.seed("store");
        server.route("/app/merchantSpu/getStoreHomeBanner", q -> ok(array("banners")));
        server.route("/app/merchantSpu/getStoreHomeMerchants", q -> merchants(q, m -> true));
        server.route("/app/merchantSpu/searchMerchant", q -> merchants(q, m -> str(m, "merchantName").contains(str(q, "merchantName"))));
        server.route("/app/merchantSpu/merchantHome", q -> {
            JsonObject m = merchant(num(q, "merchantId", 0));
            if (m == null) return fail(2, "商户不存在");
            List<JsonObject> spus = spus(s -> s.get("merchantId").equals(m.get("id")));
            JsonObject merchant = m.deepCopy();
            merchant.addProperty("spuCount", spus.size());
            merchant.addProperty("buyCount", spus.stream().mapToInt(s -> num(s, "spuSaleCount", 0)).sum());
            JsonObject grade = new JsonObject();
            grade.add("grade", m.get("merchantGrade"));
            grade.add("servicePercent", m.get("servicePercent"));
            grade.add("environmentPercent", m.get("environmentPercent"));
            spus.sort(Comparator.comparingInt(s -> -num(s, "spuSaleCount", 0)));
            JsonObject data = new JsonObject();
            data.add("merchant", merchant);
            data.add("gradeInfo", grade);
            data.add("proSpu", tiles(spus.subList(0, Math.min(3, spus.size()))));
            return ok(data);
        });
        server.route("/app/merchantSpu/merchantSpuList", q -> Posts.page(q, rows(spus(s -> num(s, "merchantId", 0) == num(q, "merchantId", 0)), q)));
        server.route("/app/merchantSpu/searchSpu", q -> {
            List<JsonObject> rows = rows(spus(s -> str(s, "spuTitle").contains(str(q, "spuTitle"))), q);
            String sort = str(q, "sortType");
            Comparator<JsonObject> by = sort.equals("kTypeMoreSaleCount") ? Comparator.comparingInt(s -> -num(s, "spuSaleCount", 0))
                    : sort.equals("kTypeHighScore") ? Comparator.comparingDouble(s -> -s.get("spuGrade").getAsDouble())
                    : sort.equals("kTypeNew") ? Comparator.comparing((JsonObject s) -> str(s, "spuCreateTime")).reversed()
                    : sort.equals("kTypePrice") ? Comparator.comparingInt(s -> num(s, "price", 0))
                    : Comparator.comparingInt(s -> num(s, "merchantDistance", 0));
            rows.sort(by);
            return Posts.page(q, rows);
        });
        // The open group buys, newest first; with spuTitle, those of the services whose title holds it.
        server.route("/app/merchantSpu/searchGroupBuy", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : array("groupBuys")) {
                JsonObject g = e.getAsJsonObject(), spu = spu(num(g, "spuId", 0));
                if (open(g) && str(spu, "spuTitle").contains(str(q, "spuTitle"))) rows.add(groupBuy(g, spu));
            }
            rows.sort(Comparator.comparingInt(g -> -num(g, "groupId", 0)));
            return Posts.page(q, rows);
        });
        server.route("/app/merchantSpu/spuDetail", this::spuDetail);
    }

    public JsonObject merchant(int id) {
        return byId("merchants", "id", id);
    }

    public JsonObject spu(int id) {
        return byId("spus", "id", id);
    }

    /** The SKU of that service, or null. */
    public JsonObject sku(int spuId, int skuId) {
        JsonObject sku = byId("skus", "id", skuId);
        return sku != null && num(sku, "spuId", 0) == spuId ? sku : null;
    }

    private JsonArray array(String name) {
        return server.data.getAsJsonArray(name);
    }

    private JsonObject byId(String list, String key, int id) {
        for (JsonElement e : array(list)) {
            if (num(e.getAsJsonObject(), key, 0) == id) return e.getAsJsonObject();
        }
        return null;
    }

    private List<JsonObject> all(String list, String key, int id) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : array(list)) {
            if (num(e.getAsJsonObject(), key, 0) == id) rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    /** The services on sale that pass. */
    private List<JsonObject> spus(Predicate<JsonObject> which) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : array("spus")) {
            JsonObject s = e.getAsJsonObject();
            if (num(s, "spuPutOnShelfFlag", 0) == 1 && which.test(s)) rows.add(s);
        }
        return rows;
    }

    /** Where the app says the user is, or null. */
    private static double[] here(JsonObject q) {
        try {
            return new double[]{Double.parseDouble(str(q, "latitude")), Double.parseDouble(str(q, "longitude"))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Merchants by grade, or by distance (in stored order while the user's place is unknown); each with up to three of its services. */
    private StubServer.Reply merchants(JsonObject q, Predicate<JsonObject> which) {
        double[] here = here(q);
        boolean near = str(q, "sortType").equals("kTypeShortDistance");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : array("merchants")) {
            JsonObject m = e.getAsJsonObject();
            if (!which.test(m)) continue;
            JsonObject row = m.deepCopy();
            if (here != null) row.addProperty("merchantDistance", distance(here, m));
            List<JsonObject> spus = spus(s -> s.get("merchantId").equals(m.get("id")));
            row.add("spuPos", tiles(spus.subList(0, Math.min(3, spus.size()))));
            rows.add(row);
        }
        if (!near) rows.sort(Comparator.comparingDouble(m -> -m.get("merchantGrade").getAsDouble()));
        else if (here != null) rows.sort(Comparator.comparingInt(m -> num(m, "merchantDistance", 0)));
        return Posts.page(q, rows);
    }

    private static int distance(double[] here, JsonObject m) {
        return (int) Math.round(Posts.metres(here[0], here[1], m.get("merchantLatitude").getAsDouble(), m.get("merchantLongitude").getAsDouble()));
    }

    /** Services as the store tiles show them: list price, and the lowest group and discount prices. */
    private JsonArray tiles(List<JsonObject> spus) {
        JsonArray tiles = new JsonArray();
        for (JsonObject s : spus) {
            JsonObject t = new JsonObject();
            for (String key : new String[]{"merchantId", "spuTitle", "spuSmallPic", "spuGroupFlag", "spuDiscountFlag"}) t.add(key, s.get(key));
            t.add("spuId", s.get("id"));
            t.addProperty("spuPrice", lowest(s, "skuPrice"));
            t.addProperty("skuGroupPrice", lowest(s, "skuGroupPrice"));
            t.addProperty("skuDiscountPrice", lowest(s, "skuDiscountPrice"));
            tiles.add(t);
        }
        return tiles;
    }

    /** The lowest non-zero price of that kind among the service's SKUs, 0 if none has one. */
    private int lowest(JsonObject spu, String price) {
        return all("skus", "spuId", spu.get("id").getAsInt()).stream().mapToInt(k -> num(k, price, 0)).filter(p -> p > 0).min().orElse(0);
    }

    /** What one pays at least: the discount price when the service is discounted, else the list price. */
    private int price(JsonObject spu) {
        return num(spu, "spuDiscountFlag", 0) == 1 && lowest(spu, "skuDiscountPrice") > 0 ? lowest(spu, "skuDiscountPrice") : lowest(spu, "skuPrice");
    }

    /** Services as the service lists show them, with the merchant's distance when the user's place is known. */
    private List<JsonObject> rows(List<JsonObject> spus, JsonObject q) {
        double[] here = here(q);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : spus) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"merchantId", "spuTitle", "spuSmallPic", "spuGrade", "spuSaleCount", "spuGroupFlag", "spuDiscountFlag", "spuCreateTime"}) row.add(key, s.get(key));
            row.add("spuId", s.get("id"));
            row.addProperty("price", price(s));
            if (here != null) row.addProperty("merchantDistance", distance(here, merchant(s.get("merchantId").getAsInt())));
            rows.add(row);
        }
        return rows;
    }

    private static boolean open(JsonObject g) {
        return g.getAsJsonArray("joinUserIds").size() + 1 < num(g, "totalCount", 0);
    }

    /** A group buy with its service, its starter, the faces of who joined, and how many groups of it were completed. */
    private JsonObject groupBuy(JsonObject g, JsonObject spu) {
        JsonObject user = server.accounts.byId(num(g, "userId", 0));
        JsonObject row = new JsonObject();
        row.add("groupId", g.get("groupId"));
        row.add("spuId", spu.get("id"));
        row.add("spuTitle", spu.get("spuTitle"));
        row.add("spuSmallPic", spu.get("spuSmallPic"));
        row.addProperty("price", lowest(spu, "skuGroupPrice"));
        row.add("userNickName", user.get("nickName"));
        row.add("userHeadPic", user.get("headPic"));
        JsonArray faces = new JsonArray();
        for (JsonElement id : g.getAsJsonArray("joinUserIds")) faces.add(server.accounts.byId(id.getAsInt()).get("headPic"));
        row.add("joinHeadPics", faces);
        row.addProperty("curCount", faces.size() + 1);
        row.add("totalCount", g.get("totalCount"));
        row.addProperty("finishCount", all("groupBuys", "spuId", spu.get("id").getAsInt()).stream().filter(x -> !open(x)).count());
        return row;
    }

    /**
     * A service with its merchant, specifications, SKUs, open group buys (the one asked for first) and reviews: the
     * latest, their count and the share of good ones (4 or 5).
     */
    private StubServer.Reply spuDetail(JsonObject q) {
        JsonObject spu = spu(num(q, "spuId", 0));
        if (spu == null) return fail(2, "该服务不存在");
        int id = spu.get("id").getAsInt();
        JsonObject data = new JsonObject();
        data.add("spu", spu);
        data.add("merchant", merchant(spu.get("merchantId").getAsInt()));
        JsonArray spe = new JsonArray();
        for (JsonObject s : all("specs", "spuId", id)) {
            JsonObject spec = s.deepCopy();
            JsonObject row = new JsonObject();
            row.add("values", spec.remove("values"));
            row.add("specification", spec);
            spe.add(row);
        }
        data.add("spe", spe);
        JsonArray sku = new JsonArray();
        all("skus", "spuId", id).forEach(sku::add);
        data.add("sku", sku);
        List<JsonObject> groups = new ArrayList<>();
        for (JsonObject g : all("groupBuys", "spuId", id)) {
            if (!open(g)) continue;
            JsonObject user = server.accounts.byId(num(g, "userId", 0)), row = new JsonObject();
            row.add("groupId", g.get("groupId"));
            row.add("userNickName", user.get("nickName"));
            row.add("userHeadPic", user.get("headPic"));
            groups.add(num(g, "groupId", 0) == num(q, "groupId", 0) ? 0 : groups.size(), row);
        }
        JsonArray groupBuy = new JsonArray();
        groups.forEach(groupBuy::add);
        data.add("groupBuy", groupBuy);
        List<JsonObject> comments = all("orderComments", "spuId", id);
        JsonObject comment = new JsonObject(), grade = new JsonObject();
        grade.addProperty("count", comments.size());
        grade.add("grade", spu.get("spuGrade"));
        grade.addProperty("spuPercent", comments.isEmpty() ? 0 : comments.stream().filter(c -> num(c, "spuGrade", 0) >= 4).count() / (double) comments.size());
        comment.add("gradeInfoPo", grade);
        JsonObject last = comments.stream().max(Comparator.comparingInt(c -> num(c, "commentId", 0))).map(JsonObject::deepCopy).orElse(null);
        if (last != null) {
            JsonObject user = server.accounts.byId(num(last, "userId", 0));
            last.add("nickName", user.get("nickName"));
            last.add("headPic", user.get("headPic"));
            last.addProperty("spuGrade", str(last, "spuGrade"));
        }
        comment.add("lastCommentShowPo", last);
        data.add("comment", comment);
        return ok(data);
    }
}
