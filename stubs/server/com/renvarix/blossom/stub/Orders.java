// Stand-in for the app's backend: orders, payments, reviews, vouchers and member tasks.
package com.renvarix.blossom.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import static com.renvarix.blossom.stub.StubServer.fail;
import static com.renvarix.blossom.stub.StubServer.num;
import static com.renvarix.blossom.stub.StubServer.ok;
import static com.renvarix.blossom.stub.StubServer.str;

/**
 * Orders keep a snapshot of the service they bought (the "Camera" fields) and move through orderProgress:
 * 0 unpaid, 30 paid (a voucher is issued), 31/51 refund asked, 70 to review, 80 done, 90 cancelled.
 * WeChat's payment notice does not come here: a test's call to {@link #pay} stands for it.
 */
public class Orders {
    private static final StubServer.Reply LOGIN = fail(2, "请先登录");
    /** The progress values each order-list tab shows; kTypeAll shows every order. */
    private static final Map<String, List<Integer>> TABS = Map.of("kTypeAll", List.of(),
            "kTypeWaitPay", List.of(0, 10), "kTypeWaitSendGoods", List.of(30, 32), "kTypeWaitReciveGoods", List.of(40),
            "kTypeWaitComment", List.of(70, 71), "kTypeBack", List.of(31, 51, 52, 53, 60, 61));
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<Integer> DELETABLE = List.of(0, 10, 20, 80, 81, 90, 91);
    /** Orders whose slot no longer counts as taken. */
    private static final List<Integer> GONE = List.of(61, 90, 91);
    private final StubServer server;
    private int serial;

    Orders(StubServer server) throws IOException {
        this.server = server;
        server.seed("orders");
        server.route("/app/appointment/getTimeChoose", this::timeChoose);
        server.route("/app/order/createOrder", this::createOrder);
        server.route("/app/order/queryOrder", q -> {
            JsonObject me = me(q);
            List<Integer> tab = TABS.get(str(q, "queryOrderType"));
            if (me == null) return LOGIN;
            if (tab == null) return fail(2, "订单类型有误");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : rows("orders", "userId", id(me))) {
                if (tab.isEmpty() || tab.contains(progress(o))) rows.add(o);
            }
            rows.sort(Comparator.comparing((JsonObject o) -> str(o, "orderNumber")).reversed());
            return Posts.page(q, rows);
        });
        server.route("/app/order/orderDetailInfo", q -> mine(q, StubServer::ok));
        server.route("/app/order/deleteOrder", q -> mine(q, o -> {
            if (!DELETABLE.contains(progress(o))) return fail(2, "该订单不能删除");
            array("orders").remove(o);
            // Its voucher stays and keeps what the order bought.
            JsonObject ticket = ticket(str(o, "serviceTicketNumber"));
            if (ticket != null) ticket.add("order", o);
            return ok(null);
        }));
        server.route("/app/order/getOrderPrepayId", q -> mine(q, o -> {
            if (progress(o) != 0 && progress(o) != 10) return fail(2, "该订单无需支付");
            o.addProperty("prepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
            return ok(o.get("prepayId"));
        }));
        // A refund asked before the service is 31, after it 51; the order's voucher is closed.
        server.route("/app/order/refundOrder", q -> mine(q, o -> {
            int progress = progress(o);
            if (progress != 30 && progress != 40 && progress != 70 && progress != 80) return fail(2, "该订单不能申请退款");
            o.addProperty("orderProgress", progress == 30 ? 31 : 51);
            o.addProperty("refundType", str(q, "refundType"));
            o.addProperty("refundReason", str(q, "refundReason"));
            JsonObject ticket = ticket(str(o, "serviceTicketNumber"));
            if (ticket != null) ticket.addProperty("progress", "kTypeClose");
            return ok(null);
        }));
        server.route("/app/comment/addOrderComment", this::addComment);
        server.route("/app/comment/getOrderCommentList", q -> {
            String type = str(q, "type");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : rows("orderComments", "spuId", num(q, "spuId", 0))) {
                int grade = c.get("spuGrade").getAsInt();
                if (type.equals("kTypeAll") || type.equals("kTypeFirst") && grade >= 4
                        || type.equals("kTypeCenter") && grade == 3 || type.equals("kTypeLast") && grade <= 2) {
                    rows.add(comment(c));
                }
            }
            rows.sort(Comparator.comparingInt((JsonObject c) -> c.get("commentId").getAsInt()).reversed());
            return Posts.page(q, rows);
        });
        server.route("/app/comment/likeComment", q -> like(q, 1));
        server.route("/app/comment/unLikeComment", q -> like(q, -1));
        server.route("/app/comment/getOrderCommentReplyList", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : rows("commentReplies", "commentId", num(q, "commentId", 0))) {
                JsonObject user = server.accounts.byId(r.get("userId").getAsInt());
                JsonObject row = r.deepCopy();
                row.add("userNickName", user.get("nickName"));
                row.add("userHeadPic", user.get("headPic"));
                rows.add(row);
            }
            return Posts.page(q, rows);
        });
        server.route("/app/comment/replyOrderComment", q -> {
            JsonObject me = me(q);
            String content = str(q, "replyContent").trim();
            if (me == null) return LOGIN;
            if (rows("orderComments", "commentId", num(q, "commentId", 0)).isEmpty()) return fail(2, "评价不存在");
            if (content.isEmpty()) return fail(2, "请输入回复内容");
            if (Posts.emoji(content)) return fail(0, "含有无法识别的字符");
            JsonObject reply = new JsonObject();
            reply.addProperty("commentId", num(q, "commentId", 0));
            reply.add("userId", me.get("id"));
            reply.addProperty("replyContent", content);
            reply.addProperty("replyTime", Posts.now());
            array("commentReplies").add(reply);
            JsonObject data = new JsonObject();
            data.addProperty("replyContent", content);
            data.add("replyCreateTime", reply.get("replyTime"));
            return ok(data);
        });
        server.route("/app/ticket/queryServiceTicket", q -> {
            JsonObject me = me(q);
            if (me == null) return LOGIN;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : rows("tickets", "userId", id(me))) {
                if (str(t, "progress").equals(str(q, "progress"))) rows.add(voucher(t));
            }
            rows.sort(Comparator.comparing((JsonObject t) -> str(t, "ticketNumber")).reversed());
            return Posts.page(q, rows);
        });
        server.route("/app/ticket/queryTicketInfo", q -> {
            JsonObject me = me(q);
            JsonObject ticket = ticket(str(q, "ticketNumber"));
            if (me == null) return LOGIN;
            return ticket == null || ticket.get("userId").getAsInt() != id(me) ? fail(2, "服务券不存在") : ok(voucher(ticket));
        });
        server.route("/app/userDayWork/userWorkInfo", q -> {
            JsonObject me = me(q);
            return me == null ? LOGIN : ok(members(me));
        });
        server.route("/app/userDayWork/finishWork", q -> {
            JsonObject me = me(q);
            if (me == null) return LOGIN;
            JsonObject work = rows("dayWorks", "id", num(q, "workId", 0)).stream().findFirst().orElse(null);
            if (work == null) return fail(2, "任务不存在");
            if (done(me, work)) return fail(2, "今日已完成该任务");
            JsonObject record = new JsonObject();
            record.add("userId", me.get("id"));
            record.add("workId", work.get("id"));
            record.addProperty("date", LocalDate.now().toString());
            array("workDone").add(record);
            me.addProperty("activeDegree", num(me, "activeDegree", 0) + work.get("active").getAsInt());
            me.addProperty("hb", num(me, "hb", 0) + work.get("hb").getAsInt());
            return ok(members(me));
        });
    }

    /** What WeChat Pay's notice would do to an unpaid order: it is paid and its service voucher issued. */
    public void pay(String orderNumber) {
        synchronized (server) {
            JsonObject order = order(orderNumber);
            JsonObject spu = server.store.spu(order.get("spuId").getAsInt());
            LocalDateTime now = LocalDateTime.now();
            int months = num(spu, "spuServiceExpireMonth", -1);
            JsonObject ticket = new JsonObject();
            ticket.addProperty("ticketNumber", "T" + orderNumber);
            ticket.add("orderNumber", order.get("orderNumber"));
            ticket.add("userId", order.get("userId"));
            ticket.addProperty("progress", "kTypeUnUse");
            ticket.addProperty("ticketCreateTime", now.format(TIME));
            ticket.addProperty("ticketExpreTime", months < 0 ? "" : now.plusMonths(months).format(TIME));
            array("tickets").add(ticket);
            order.addProperty("orderProgress", 30);
            order.add("serviceTicketNumber", ticket.get("ticketNumber"));
        }
    }

    /** The day's slots with how many places are left; a past day has none. */
    private StubServer.Reply timeChoose(JsonObject q) {
        LocalDate day;
        try {
            day = LocalDate.parse(str(q, "queryDate"));
        } catch (DateTimeParseException e) {
            return fail(2, "日期格式有误");
        }
        if (day.isBefore(LocalDate.now())) return fail(2, "请选择今天或以后的日期");
        JsonArray slots = new JsonArray();
        for (JsonElement e : array("timeSlots")) {
            JsonObject slot = e.getAsJsonObject().deepCopy();
            int left = slot.get("count").getAsInt() - booked(num(q, "merchantId", 0), day.toString(), str(slot, "timeChoose"));
            slot.addProperty("count", left);
            slot.addProperty("openFlag", left > 0 ? 1 : 0);
            slots.add(slot);
        }
        return ok(slots);
    }

    private int booked(int merchantId, String date, String time) {
        int n = 0;
        for (JsonObject o : rows("orders", "merchantId", merchantId)) {
            if (str(o, "appointmentDate").equals(date) && str(o, "appointmentTime").equals(time) && !GONE.contains(progress(o))) n++;
        }
        return n;
    }

    /**
     * A new unpaid order. Its unit price is the SKU's group price for a group buy, else its discount price when the
     * service is discounted, else its price; the total is unit times amount, or the deposit share of that.
     */
    private StubServer.Reply createOrder(JsonObject q) {
        JsonObject me = me(q);
        if (me == null) return LOGIN;
        int spuId = num(q, "spuId", 0), count = num(q, "buyCount", 0);
        JsonObject spu = server.store.spu(spuId), sku = server.store.sku(spuId, num(q, "skuId", 0));
        if (spu == null || sku == null) return fail(2, "该服务规格不存在");
        if (num(spu, "spuPutOnShelfFlag", 1) == 0) return fail(2, "该服务已下架");
        String buyType = str(q, "buyType");
        boolean group = buyType.equals("kTypeCreateGroupBuy") || buyType.equals("kTypeJoinGroupBuy");
        if (!group && !buyType.equals("kTypeOnlyPay")) return fail(2, "购买方式有误");
        if (group && num(spu, "spuGroupFlag", 0) == 0) return fail(2, "该服务不支持拼团");
        if (buyType.equals("kTypeJoinGroupBuy") && !openGroup(spuId, num(q, "joinGroupId", 0))) return fail(2, "该拼团已结束");
        int unit = group ? num(sku, "skuGroupPrice", 0)
                : num(spu, "spuDiscountFlag", 0) == 1 && num(sku, "skuDiscountPrice", 0) > 0 ? num(sku, "skuDiscountPrice", 0)
                : num(sku, "skuPrice", 0);
        String date = str(q, "appointmentDate"), time = str(q, "appointmentTime");
        if (num(spu, "spuServiceAppointmentOpenFlag", 0) == 1) {
            if (count != 1) return fail(2, "服务需要预约的情况下数量不能大于1");
            if (date.isEmpty() || time.isEmpty()) return fail(2, "请设置预约时间");
            JsonObject slot = null;
            for (JsonElement e : array("timeSlots")) {
                if (str(e.getAsJsonObject(), "timeChoose").equals(time)) slot = e.getAsJsonObject();
            }
            if (slot == null) return fail(2, "该时段不可预约");
            if (booked(spu.get("merchantId").getAsInt(), date, time) >= slot.get("count").getAsInt()) return fail(2, "该时段已约满，请选择其他时段");
        }
        if (count < 1 || count > 50) return fail(2, "购买数量有误");
        int total = unit * count;
        if (num(spu, "spuServiceDownPaymentFlag", 0) == 1) total = (int) Math.ceil(total * num(spu, "spuServiceDownPaymentPercent", 100) / 100.0);
        JsonObject merchant = server.store.merchant(spu.get("merchantId").getAsInt());
        LocalDateTime now = LocalDateTime.now();
        JsonObject o = new JsonObject();
        o.addProperty("orderNumber", now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", ++serial % 10000));
        o.add("userId", me.get("id"));
        o.addProperty("spuId", spuId);
        o.add("skuId", sku.get("id"));
        o.add("merchantId", spu.get("merchantId"));
        o.add("merchantName", merchant.get("merchantName"));
        o.add("orderSpuCameraTitle", spu.get("spuTitle"));
        o.add("orderSkuCameraTitle", sku.get("skuTitle"));
        o.add("orderSpuCameraSmallPic", spu.get("spuSmallPic"));
        o.addProperty("orderSpuCameraDownPaymentFlag", num(spu, "spuServiceDownPaymentFlag", 0));
        o.addProperty("buyType", buyType);
        o.addProperty("groupBuyId", buyType.equals("kTypeJoinGroupBuy") ? num(q, "joinGroupId", 0) : 0);
        o.addProperty("orderCount", count);
        o.addProperty("skuPrice", unit);
        o.addProperty("orderPrice", unit);
        o.addProperty("skuTotalPrice", unit * count);
        o.addProperty("orderTotalPrice", total);
        o.addProperty("orderProgress", 0);
        o.addProperty("orderCreateTime", now.format(TIME));
        o.addProperty("appointmentDate", date);
        o.addProperty("appointmentTime", time);
        o.addProperty("prepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
        array("orders").add(o);
        JsonObject data = new JsonObject();
        for (String[] key : new String[][]{{"appointmentDate"}, {"appointmentTime"}, {"orderNumber"}, {"prepayId"}, {"merchantName"},
                {"orderProgress"}, {"spuSmallPic", "orderSpuCameraSmallPic"}, {"spuTitle", "orderSpuCameraTitle"},
                {"skuTitle", "orderSkuCameraTitle"}, {"totalPrice", "orderTotalPrice"}, {"createTime", "orderCreateTime"}}) {
            data.add(key[0], o.get(key[key.length - 1]));
        }
        return ok(data);
    }

    /** Whether that group buy of the service still has room. */
    private boolean openGroup(int spuId, int groupId) {
        for (JsonObject g : rows("groupBuys", "groupId", groupId)) {
            if (num(g, "spuId", 0) == spuId && g.getAsJsonArray("joinUserIds").size() + 1 < num(g, "totalCount", 0)) return true;
        }
        return false;
    }

    /** A review of one's own order awaiting one; the order is then done. */
    private StubServer.Reply addComment(JsonObject q) {
        return mine(q, o -> {
            String content = str(q, "commentContent").trim();
            int grade = num(q, "spuGrade", 0);
            if (progress(o) != 70 && progress(o) != 71) return fail(2, "该订单不能评价");
            if (content.isEmpty()) return fail(2, "请输入评价内容");
            if (grade < 1 || grade > 5) return fail(2, "请为服务评分");
            if (Posts.emoji(content)) return fail(0, "含有无法识别的字符");
            JsonArray images = new JsonArray();
            for (JsonElement fileId : q.has("commentImages") ? q.getAsJsonArray("commentImages") : new JsonArray()) {
                JsonObject image = rows("images", "userId", o.get("userId").getAsInt()).stream()
                        .filter(i -> str(i, "fileId").equals(fileId.getAsString())).findFirst().orElse(null);
                if (image == null) return fail(2, "图片不存在");
                images.add(image.get("path"));
            }
            int id = 0;
            for (JsonElement c : array("orderComments")) id = Math.max(id, c.getAsJsonObject().get("commentId").getAsInt());
            JsonObject comment = new JsonObject();
            comment.addProperty("commentId", id + 1);
            comment.add("spuId", o.get("spuId"));
            comment.add("orderNumber", o.get("orderNumber"));
            comment.add("userId", o.get("userId"));
            comment.addProperty("spuGrade", grade);
            comment.addProperty("commentContent", content);
            comment.addProperty("commentImages", images.toString());
            comment.add("commentSkuCameraTitle", o.get("orderSkuCameraTitle"));
            comment.addProperty("commentCreateTime", Posts.now());
            comment.addProperty("commentLikeNum", 0);
            array("orderComments").add(comment);
            o.addProperty("orderProgress", progress(o) + 10);
            return ok(null);
        });
    }

    /** A review as the lists show it: its author, its reply count and its grade as text. */
    private JsonObject comment(JsonObject c) {
        JsonObject user = server.accounts.byId(c.get("userId").getAsInt());
        JsonObject row = c.deepCopy();
        row.add("nickName", user.get("nickName"));
        row.add("headPic", user.get("headPic"));
        row.addProperty("spuGrade", str(c, "spuGrade"));
        row.addProperty("replyCount", rows("commentReplies", "commentId", c.get("commentId").getAsInt()).size());
        row.addProperty("isLike", false);
        return row;
    }

    /** Likes come without a user, so a like only moves the count. */
    private StubServer.Reply like(JsonObject q, int step) {
        for (JsonObject c : rows("orderComments", "commentId", num(q, "commentId", 0))) {
            c.addProperty("commentLikeNum", Math.max(0, c.get("commentLikeNum").getAsInt() + step));
            return ok(null);
        }
        return fail(2, "评价不存在");
    }

    /** A voucher with what its order bought and where the merchant is. */
    private JsonObject voucher(JsonObject t) {
        JsonObject o = t.has("order") ? t.getAsJsonObject("order") : order(str(t, "orderNumber"));
        JsonObject merchant = server.store.merchant(o.get("merchantId").getAsInt());
        JsonObject spu = server.store.spu(o.get("spuId").getAsInt());
        JsonObject v = t.deepCopy();
        v.remove("order");
        for (String key : new String[]{"merchantId", "merchantName", "orderSpuCameraTitle", "orderSpuCameraDownPaymentFlag"}) v.add(key, o.get(key));
        for (String key : new String[]{"merchantAddress", "merchantLatitude", "merchantLongitude", "merchantLogo"}) v.add(key, merchant.get(key));
        v.add("spuBuyNotes", spu.get("spuBuyNotes"));
        v.addProperty("skuPrice", o.get("skuTotalPrice").getAsInt());
        v.add("ticketPrice", o.get("orderTotalPrice"));
        return v;
    }

    /** Level, points, coins and today's tasks of the user; a level's threshold is in vipLevels. */
    private JsonObject members(JsonObject me) {
        JsonArray levels = array("vipLevels");
        int degree = num(me, "activeDegree", 0), level = 0;
        while (level + 1 < levels.size() && degree >= levels.get(level + 1).getAsInt()) level++;
        JsonObject data = new JsonObject();
        data.add("headPic", me.get("headPic"));
        data.add("nickName", me.get("nickName"));
        data.addProperty("vipLevel", level);
        data.addProperty("nextLevel", Math.min(level + 1, levels.size() - 1));
        data.addProperty("activeDegree", degree);
        data.add("nextLevelActiveDegree", levels.get(Math.min(level + 1, levels.size() - 1)));
        data.addProperty("hb", num(me, "hb", 0));
        JsonArray works = new JsonArray();
        for (JsonElement w : array("dayWorks")) {
            JsonObject work = w.getAsJsonObject().deepCopy();
            work.addProperty("todayFinishFlag", done(me, work) ? 1 : 0);
            works.add(work);
        }
        data.add("workList", works);
        return data;
    }

    private boolean done(JsonObject me, JsonObject work) {
        for (JsonObject d : rows("workDone", "userId", id(me))) {
            if (d.get("workId").equals(work.get("id")) && str(d, "date").equals(LocalDate.now().toString())) return true;
        }
        return false;
    }

    /** Runs the action on the caller's own order named in the request. */
    private StubServer.Reply mine(JsonObject q, Function<JsonObject, StubServer.Reply> action) {
        JsonObject me = me(q);
        JsonObject order = order(str(q, "orderNumber"));
        if (me == null) return LOGIN;
        return order == null || order.get("userId").getAsInt() != id(me) ? fail(2, "订单不存在") : action.apply(order);
    }

    private JsonObject order(String number) {
        for (JsonElement o : array("orders")) {
            if (str(o.getAsJsonObject(), "orderNumber").equals(number)) return o.getAsJsonObject();
        }
        return null;
    }

    private JsonObject ticket(String number) {
        for (JsonElement t : array("tickets")) {
            if (str(t.getAsJsonObject(), "ticketNumber").equals(number)) return t.getAsJsonObject();
        }
        return null;
    }

    public JsonArray array(String name) {
        return server.data.getAsJsonArray(name);
    }

    private List<JsonObject> rows(String list, String key, int value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : array(list)) {
            if (num(e.getAsJsonObject(), key, 0) == value) rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    private JsonObject me(JsonObject q) {
        return server.accounts.byToken(str(q, "token"));
    }

    private static int id(JsonObject user) {
        return user.get("id").getAsInt();
    }

    private static int progress(JsonObject order) {
        return order.get("orderProgress").getAsInt();
    }
}
