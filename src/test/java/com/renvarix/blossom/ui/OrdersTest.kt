/*
 * Exercises the app's reservation, ordering, payment, order list, refund, review, voucher and
 * member screens under Robolectric against the server inherited from AppTest. Each test checks
 * both what the screens show and what the server's JSON lists hold afterwards. Private helpers
 * reach each screen the way a user does and chain into one another: me opens the home's me tab,
 * and orderList and detail go on from it. Likewise service, specifications, reservation and
 * reserved lead from a service page to a new order's confirmation. Every test logs in, directly or
 * through me, because the screens send the stored user's token.
 */
package com.renvarix.blossom.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.labels.LabelsView
import com.google.gson.Gson
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.renvarix.blossom.AppTest
import com.renvarix.blossom.R
import com.renvarix.blossom.bean.PayInfo
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.cardticketcenter.activity.CardTicketCenterActivity
import com.renvarix.blossom.ui.cardticketcenter.activity.CardTicketInfoActivity
import com.renvarix.blossom.ui.evaluation.activity.EvaluationActivity
import com.renvarix.blossom.ui.evaluationcenter.activity.EvaluationCenterActivity
import com.renvarix.blossom.ui.evaluationcenter.activity.EvaluationReplyActivity
import com.renvarix.blossom.ui.home.activity.HomeActivity
import com.renvarix.blossom.ui.home.fragment.MeFragment
import com.renvarix.blossom.ui.members.activity.MembersActivity
import com.renvarix.blossom.ui.orderinfo.activity.OrderInfoActivity
import com.renvarix.blossom.ui.orderlist.activity.OrderDetailActivity
import com.renvarix.blossom.ui.orderlist.activity.OrderListActivity
import com.renvarix.blossom.ui.payresult.activity.PayResultActivity
import com.renvarix.blossom.ui.refundorder.activity.RefundOrderActivity
import com.renvarix.blossom.ui.reservation.activity.ReservationActivity
import com.renvarix.blossom.ui.service.activity.ServiceActivity
import com.renvarix.blossom.ui.splash.bean.WechatLoginBean
import com.renvarix.blossom.utils.SharedPreferencesUtil
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.TabLayoutView
import com.renvarix.blossom.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import me.jingbin.library.ByRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate

/**
 * Inherits server, app and the helpers next, waitFor, pull, more, texts and post from AppTest; a
 * test that changes one of the server's lists changes what the screens it opens later will load.
 */
class OrdersTest : AppTest() {
    /**
     * Seed order numbers. detail(0) opens the unpaid one, which shows a pay button, and detail(1)
     * the paid one awaiting dispatch, so these tests depend on the server listing them first and
     * second.
     */
    private val unpaid = "202407051400000005"
    private val paid = "202406041300000004"
    /**
     * ISO yyyy-MM-dd text, the form in which the reservation line, the stored appointmentDate and
     * the buyNowData preference are all compared.
     */
    private val today = LocalDate.now().toString()

    /**
     * Turns the server's seed account record into the app's login bean through Gson and stores it
     * as the current user, so later requests carry that account's token; calling it again restores
     * the token after a test has replaced it.
     */
    private fun login() = UserUtil.setUser(
        Gson().fromJson(server.accounts.byToken("tk-seed-lily-0000000000").toString(), WechatLoginBean.DataBean::class.java), app, true)

    /**
     * Text of the most recent toast, or null if none has shown; tests check it directly when the
     * toast needs no server answer and inside waitFor otherwise.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Runs every task queued on the main looper, needed after clicks whose effects are posted,
     * such as fragment switches and RecyclerView layout passes.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Fails the test unless the view had a click listener, since performClick returns true only
     * when one was called.
     */
    private fun click(view: View, id: Int) = assertTrue(view.findViewById<View>(id).performClick())

    /**
     * Searches the activity's own window, so views inside a dialog must be clicked through that
     * dialog's decor view instead.
     */
    private fun click(activity: Activity, id: Int) = click(activity.window.decorView, id)

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun text(activity: Activity, id: Int) = text(activity.window.decorView, id)

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Every list screen here keeps its list under R.id.recyclerView; findViewById returns the
     * first match in the subtree, so calling this on a row reaches that row's nested image list.
     */
    private fun rows(view: View): RecyclerView = view.findViewById(R.id.recyclerView)

    private fun rows(activity: Activity) = rows(activity.window.decorView)

    /**
     * Scrolls first so the holder at that adapter position gets laid out, then idles so the layout
     * runs; the !! fails the test if nothing is bound there. In refreshable lists the refresh row
     * is position 0, so the first item is row 1.
     */
    private fun row(rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        idle()
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Linear search of a server list for the first object whose key, read as a string, equals
     * value, so numeric fields match text such as "61". Returns null when none match and throws if
     * a scanned object lacks the key.
     */
    private fun record(list: String, key: String, value: String): JsonObject? =
        server.orders.array(list).map { it.asJsonObject }.firstOrNull { it[key].asString == value }

    /**
     * Progress values these tests check: 0 unpaid, 31 after a refund request, 61 refunded, 80
     * after a review.
     */
    private fun progress(number: String) = record("orders", "orderNumber", number)!!["orderProgress"].asInt

    /** Home's "me" tab as a logged-in user sees it. */
    private fun me(): Pair<HomeActivity, View> {
        login()
        // setup() runs create, start, post-create, resume and makes the window visible, so the
        // home screen is laid out and clickable.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        click(home, R.id.tv_me)
        // The tab switch commits its fragment through the posted queue, so idle before looking it
        // up.
        idle()
        // single throws unless exactly one MeFragment is attached, which catches a failed tab
        // switch as well as a duplicate fragment.
        return home to home.supportFragmentManager.fragments.single { it is MeFragment }.requireView()
    }

    /** The order list that the "me" entry opens, once its tab shows its first page. */
    private fun orderList(entry: Int): Pair<OrderListActivity, RecyclerView> {
        click(me().second, entry)
        // The selected tab's position indexes the activity's fragments list, so the fragment taken
        // is the one for the tab that the entry chose.
        val list = next(OrderListActivity::class.java).get()
        val fragment = list.fragments[list.findViewById<TabLayoutView>(R.id.tabLayout_order).tabLayout.selectedTabPosition]
        // The first page comes from the server asynchronously, so the rows would be empty without
        // this wait.
        waitFor("the orders") { fragment.orderList.isNotEmpty() }
        return list to rows(fragment.requireView())
    }

    /** An order's detail, opened from its row in the whole order list (below the pull-to-refresh row). */
    private fun detail(index: Int): ActivityController<OrderDetailActivity> {
        val rv = orderList(R.id.tv_all_order).second
        // index + 1 skips the refresh row at position 0.
        row(rv, index + 1).performClick()
        val detail = next(OrderDetailActivity::class.java)
        // Waits until the activity holds the loaded order, so its views can be checked.
        waitFor("the order") { detail.get().orderDetail != null }
        return detail
    }

    /** A service page as the app opens it, its details shown. */
    private fun service(spuId: String): ServiceActivity {
        // The page reads its service from the spuId extra; waiting for spuDetail means its buttons
        // act on loaded data.
        val page = Robolectric.buildActivity(ServiceActivity::class.java, Intent().putExtra("spuId", spuId)).setup().get()
        waitFor("the service") { page.spuDetail != null }
        return page
    }

    /** The specification dialog that a button of the service page opens (an earlier screen's dialog may show after it). */
    private fun specifications(page: Activity, button: Int): View {
        click(page, button)
        var sheet: View? = null
        waitFor("the specifications") {
            // Dialogs shown on earlier screens stay in Robolectric's list, so the sheet is the
            // last showing dialog with a bt_commit button; lastOrNull keeps the wait going while
            // none qualifies.
            sheet = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.bt_commit) != null }?.window?.decorView
            sheet != null
        }
        // The wait ends only once sheet is set, so the !! holds.
        return sheet!!
    }

    /** The reservation screen that booking the first service opens for its first SKU, its slots shown. */
    private fun reservation(): ReservationActivity {
        // Confirming without touching the sheet takes whichever SKU it has preselected.
        click(specifications(service("1"), R.id.bt_bulk), R.id.bt_commit)
        val reservation = next(ReservationActivity::class.java).get()
        // One afternoon label is the sign that the day's slots have arrived; the morning labels
        // then hold the two slots that the first test checks.
        waitFor("the slots") { reservation.findViewById<LabelsView>(R.id.labels_afternoon).childCount == 1 }
        return reservation
    }

    /**
     * getChildAt returns null past the last label, which makes this throw, so position must name a
     * loaded slot.
     */
    private fun slot(reservation: Activity, position: Int) =
        reservation.findViewById<LabelsView>(R.id.labels_morning).getChildAt(position).performClick()

    /** Today's first morning slot reserved: the confirmation screen of the new order. */
    private fun reserved(): OrderInfoActivity {
        val reservation = reservation()
        // Slot 0 is the first morning slot on today, the date the screen starts on.
        slot(reservation, 0)
        click(reservation, R.id.bt_commit)
        return next(OrderInfoActivity::class.java).get()
    }

    private fun pickDate(activity: Activity, date: LocalDate) {
        click(activity, R.id.tv_calendar)
        // Assumes the calendar click made the date picker the latest dialog; the cast fails
        // otherwise.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months count from 0, so the ISO month is lowered by one: month 7 is
        // passed as 6.
        picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        // Pressing the positive button hands the date to the screen's listener, as a user
        // confirming would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** WeChat's answer to a payment, delivered to the app's entry as the SDK hands it on. */
    private fun weChatAnswers(code: Int): WXPayEntryActivity {
        // WeChat SDK answer codes: 0 success, -1 error, -2 cancelled by the user; the payment test
        // also sends -3, which leads to no result screen.
        val resp = PayResp().apply { errCode = code }
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java,
            Intent(app, WXPayEntryActivity::class.java).putExtras(Bundle().also { resp.toBundle(it) })).setup().get()
        // If handling the extras already finished the entry, onResp is not delivered a second
        // time.
        if (!entry.isFinishing) entry.onResp(resp)
        return entry
    }

    /**
     * Commit is refused until a slot is picked. Picking the second morning slot shows it with
     * today's date, and the new order's server record and confirmation screen both carry that slot
     * and the SKU's price for one unit.
     */
    @Test
    fun aReservedSlotBecomesAnUnpaidOrder() {
        login()
        val reservation = reservation()
        assertEquals(listOf("09:00-10:00", "10:00-11:00"), texts(reservation.findViewById(R.id.labels_morning)))
        click(reservation, R.id.bt_commit)
        assertEquals("请设置预约时间", toast())
        slot(reservation, 1)
        assertEquals("预约时间：$today 10:00-11:00", text(reservation, R.id.tv_reservation_time))
        click(reservation, R.id.bt_commit)

        val info = next(OrderInfoActivity::class.java).get()
        // The order number is taken from the confirmation screen with its label prefix stripped,
        // then looked up on the server.
        val order = record("orders", "orderNumber", text(info, R.id.tv_orderid).removePrefix("订单编号："))!!
        // All four fields are compared as strings, so numeric progress 0 and userId 1 match their
        // text.
        assertEquals(listOf("0", today, "10:00-11:00", "1"),
            listOf("orderProgress", "appointmentDate", "appointmentTime", "userId").map { order[it].asString })
        assertEquals("预约时间：$today 10:00-11:00", text(info, R.id.tv_specification))
        // Prices are in cents: a skuPrice of 9900 must show as ￥99.00 after dividing by 100 and
        // formatting to two decimals.
        val price = server.store.sku(1, 1)!!["skuPrice"].asInt
        assertEquals(price, order["orderTotalPrice"].asInt)
        assertEquals("实付款：￥%.2f".format(price / 100.0), text(info, R.id.tv_actual_price))
    }

    /**
     * reserved takes today's first morning slot, so a second order for that slot is refused.
     * Changing the date clears the chosen slot, and a past date is refused and leaves the time
     * line empty.
     */
    @Test
    fun aFullSlotAnotherDayAndAPastDayAreRefused() {
        login()
        reserved()
        val second = reservation()
        slot(second, 0)
        click(second, R.id.bt_commit)
        // The refusal arrives with the server's answer, hence the wait rather than an immediate
        // check.
        waitFor("the refusal") { toast() == "该时段已约满，请选择其他时段" }

        pickDate(second, LocalDate.now().plusDays(1))
        // An empty selection shows that the screen reloaded for tomorrow and dropped today's
        // chosen slot; commit then asks for a time again.
        waitFor("tomorrow's slots") { second.findViewById<LabelsView>(R.id.labels_morning).getSelectLabelDatas<String>().isEmpty() }
        click(second, R.id.bt_commit)
        assertEquals("请设置预约时间", toast())
        pickDate(second, LocalDate.now().minusDays(1))
        waitFor("the past day refused") { toast() == "请选择今天或以后的日期" }
        // The time line keeps only its label, so no slot of any day stays chosen after the refused
        // date.
        assertEquals("预约时间：", text(second, R.id.tv_reservation_time))
    }

    /**
     * After pay, the confirmation closes and PayInfo holds the order number and its total in cents
     * as text. Each WeChat answer then finishes the entry and opens a result screen with its own
     * status, the number and the formatted total, with a dialog on top.
     */
    @Test
    fun payingHandsTheOrderToWeChatAndEachAnswerShowsItsResult() {
        login()
        val info = reserved()
        val number = text(info, R.id.tv_orderid).removePrefix("订单编号：")
        click(info, R.id.bt_pay)
        // bt_pay leaves the confirmation at once; what WeChat needs stays in the PayInfo
        // singleton.
        assertTrue(info.isFinishing)
        val total = record("orders", "orderNumber", number)!!["orderTotalPrice"].asString
        assertEquals(listOf(number, total), listOf(PayInfo.getInstance().orderNum, PayInfo.getInstance().price))

        // Each pair is a WeChat code and the status text its result screen must show.
        for ((code, status) in listOf(-2 to "取消支付", -1 to "支付错误", 0 to "支付成功")) {
            assertTrue(weChatAnswers(code).isFinishing)
            val result = next(PayResultActivity::class.java).get()
            assertEquals(listOf(status, number, "￥%.2f".format(total.toInt() / 100.0)),
                listOf(text(result, R.id.tv_pay_status), text(result, R.id.tv_order_num), text(result, R.id.tv_pay_price)))
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
        }
        // Once the answers are in, the day's purchase task is recorded both locally under
        // buyNowData with today's date and on the server as done work 2.
        waitFor("the day's purchase task") { SharedPreferencesUtil.getString(app, "buyNowData", "") == today }
        assertNotNull(record("workDone", "workId", "2"))
        assertTrue(weChatAnswers(-3).isFinishing)
        // Code -3 finishes the entry without starting any screen.
        assertNull(shadowOf(app).nextStartedActivity)
        // Only the payment notice, which does not come here, marks the order paid.
        assertEquals(0, progress(number))
    }

    /**
     * The all-orders tab shows three orders and loads two more on more(). The refund tab holds the
     * one refunded order; pulling it after the server drops and regains that order shows an empty
     * list, then the order again.
     */
    @Test
    fun orderTabsPageThroughTheUsersOrders() {
        val (list, rv) = orderList(R.id.tv_all_order)
        val all = list.fragments[0]
        // Rows 1 to 3 are the first page below the refresh row.
        assertEquals(listOf("待支付", "支付成功", "待评价"), (1..3).map { text(row(rv, it), R.id.tv_status) })
        more(rv)
        waitFor("the second page") { all.orderList.size == 5 }
        assertEquals(listOf("退款成功", "交易完成"), (4..5).map { text(row(rv, it), R.id.tv_status) })

        // Selecting tab 5 must also move the pager to page 5 and load only orders with progress
        // 61.
        list.findViewById<TabLayoutView>(R.id.tabLayout_order).tabLayout.getTabAt(5)!!.select()
        waitFor("the refunds") { list.fragments[5].orderList.size == 1 }
        assertEquals(listOf(5, 61), listOf(list.viewpager().currentItem, list.fragments[5].orderList[0].orderProgress))

        // A pull that finds no orders ends its refresh, so the next pull shows an order the server has gained since.
        val refunds = rows(list.fragments[5].requireView())
        val refund = record("orders", "orderProgress", "61")!!
        // JsonArray.remove drops the first element equal to this object and add puts it back at
        // the end, so the list is the same apart from order.
        server.orders.array("orders").remove(refund)
        pull(refunds)
        waitFor("no refunds") { list.fragments[5].orderList.isEmpty() }
        server.orders.array("orders").add(refund)
        pull(refunds)
        waitFor("the refund again") { list.fragments[5].orderList.size == 1 }
        assertEquals("退款成功", text(row(refunds, 1), R.id.tv_status))
    }

    /**
     * Pay on an unpaid order's detail fills PayInfo with its number and total. Delete first asks
     * in a dialog, and the server's record stays until that dialog's positive button is pressed,
     * after which the detail closes.
     */
    @Test
    fun detailPaysThenDeletesOnlyAfterItsConfirm() {
        login()
        val detail = detail(0).get()
        assertEquals(listOf("待支付", "支付"), listOf(text(detail, R.id.tv_order_progress), text(detail, R.id.bt_pay)))
        click(detail, R.id.bt_pay)
        waitFor("the pay hand-off") { PayInfo.getInstance().orderNum == unpaid }
        assertEquals(record("orders", "orderNumber", unpaid)!!["orderTotalPrice"].asString, PayInfo.getInstance().price)

        click(detail, R.id.bt_delete)
        val confirm = ShadowDialog.getLatestDialog()
        // The dialog's views live in its own window, so they are searched from its decor view.
        assertEquals("确认删除订单？", text(confirm.window!!.decorView, R.id.txt_msg))
        assertNotNull(record("orders", "orderNumber", unpaid))
        click(confirm.window!!.decorView, R.id.btn_pos)
        waitFor("the deletion") { detail.isFinishing }
        assertEquals("删除成功", toast())
        assertNull(record("orders", "orderNumber", unpaid))
    }

    /**
     * A refund asked from the paid order's detail is stored with its reason type and text, moves
     * the order to 31 and closes its voucher. Once paused and resumed, the detail shows the refund
     * state and hides the refund button.
     */
    @Test
    fun aRefundAskedFromTheDetailShowsOnTheOrder() {
        login()
        val controller = detail(1)
        val detail = controller.get()
        assertEquals("待发货", text(detail, R.id.tv_order_progress))
        click(detail, R.id.bt_refundorder)
        val refund = next(RefundOrderActivity::class.java).get()
        // Spinner position 1 is the reason the server must store as refundType.
        refund.findViewById<Spinner>(R.id.spinner).setSelection(1)
        refund.findViewById<EditText>(R.id.et_content).setText("尺寸不对")
        click(refund, R.id.bt_commit)
        waitFor("the refund") { refund.isFinishing }
        assertEquals("提交成功", toast())
        val order = record("orders", "orderNumber", paid)!!
        assertEquals(listOf("31", "描述不符", "尺寸不对"), listOf("orderProgress", "refundType", "refundReason").map { order[it].asString })
        // The voucher record keyed by the same order number is closed by the refund.
        assertEquals("kTypeClose", record("tickets", "orderNumber", paid)!!["progress"].asString)

        controller.pause().resume()
        waitFor("the refund shown") { text(detail, R.id.tv_order_progress) == "申请退款" }
        assertTrue(!shown(detail, R.id.bt_refundorder))
    }

    /**
     * The review entry opens the order list on tab 4. Reviewing its first order checks content and
     * rating first, uploads a picked photo and sets the order to 80; the service's review list
     * then shows this review first with its one image.
     */
    @Test
    fun aReviewWithAPhotoIsWrittenAndShowsInTheReviews() {
        val (list, rv) = orderList(R.id.ll_evaluation)
        assertEquals(4, list.viewpager().currentItem)
        click(row(rv, 1), R.id.bt_pay)
        val form = next(EvaluationActivity::class.java).get()
        assertEquals("猫咪洗护", text(form, R.id.tv_sputitle))
        click(form, R.id.bt_commit)
        assertEquals("请输入评价内容", toast())
        form.findViewById<EditText>(R.id.et_content).setText("剪得很整齐")
        // Rating 0 with text already entered tests the rating check apart from the content check.
        form.findViewById<RatingBar>(R.id.ratingBar).rating = 0f
        click(form, R.id.bt_commit)
        assertEquals("请为服务评分", toast())
        form.findViewById<RatingBar>(R.id.ratingBar).rating = 4f

        val photo = File(app.cacheDir, "cat.png")
        // A 4x4 PNG in the cache directory gives the picker result a real file to upload.
        photo.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        click(row(form.findViewById(R.id.recyclerView), 0), R.id.ll_selectimage)
        // The result answers the exact intent the form started, so its request code matches what
        // the form waits for; the returned URI points at the photo file.
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // A single non-empty file id means the upload came back before commit.
        waitFor("the upload") { form.fileIdList.singleOrNull()?.isNotEmpty() == true }
        click(form, R.id.bt_commit)
        waitFor("the review") { form.isFinishing }
        assertEquals("评价成功", toast())
        assertEquals(80, progress("202405031200000003"))

        val center = Robolectric.buildActivity(EvaluationCenterActivity::class.java, Intent().putExtra("spuId", "1")).setup().get()
        waitFor("the reviews") { center.commentList.firstOrNull()?.commentContent == "剪得很整齐" }
        val mine = row(rows(center), 1)
        assertEquals(listOf("Lily", "剪得很整齐", "好评"), listOf(R.id.tv_user, R.id.tv_evaluation, R.id.tv_commentContent).map { text(mine, it) })
        // The review's nested image list holds one entry, the uploaded photo.
        assertEquals(1, rows(mine).adapter!!.itemCount)
    }

    /**
     * The service's three reviews filter down to one bad and one good. Liking toggles the count
     * from 2 to 3 and back, leaving the server at 2; of two replies sent at once, the one with an
     * emoji is refused and the other is added.
     */
    @Test
    fun reviewsFilterByGradeAndTakeLikesAndReplies() {
        login()
        val center = Robolectric.buildActivity(EvaluationCenterActivity::class.java, Intent().putExtra("spuId", "1")).setup().get()
        waitFor("the reviews") { center.commentList.size == 3 }
        click(center, R.id.rl_badreview)
        waitFor("the bad ones") { center.commentList.size == 1 }
        assertEquals("没有按预约时间服务", center.commentList[0].commentContent)
        click(center, R.id.rl_praise)
        waitFor("the good ones") { center.commentList.size == 1 && center.commentList[0].commentId == 1 }

        val liked = row(rows(center), 1)
        click(liked, R.id.ll_like)
        // The count changes only when the like's answer returns, so the second click must wait for
        // the first result.
        waitFor("the like") { text(liked, R.id.tv_like) == "3" }
        click(liked, R.id.ll_like)
        waitFor("the unlike") { text(liked, R.id.tv_like) == "2" }
        assertEquals(2, record("orderComments", "commentId", "1")!!["commentLikeNum"].asInt)

        click(liked, R.id.ll_reply)
        val replies = next(EvaluationReplyActivity::class.java).get()
        waitFor("the replies") { replies.commentList.size == 1 }
        // The first reply ends in an emoji written as a surrogate pair; the second is plain text.
        for (reply in listOf("谢谢分享\uD83D\uDE00", "谢谢分享")) {
            click(replies, R.id.tv_comment)
            val input = ShadowDialog.getLatestDialog()
            input.findViewById<EditText>(R.id.et_input_message).setText(reply)
            click(input.window!!.decorView, R.id.bt_send)
        }
        // The two replies are sent together, so either answer may come first.
        waitFor("the reply and the emoji's refusal") {
            replies.commentList.size == 2 && ShadowToast.showedToast("无法识别此emoji图标，请更换。")
        }
        // Index 1 is the new reply, after the one already there, written under the logged-in
        // user's nickname.
        assertEquals(listOf("谢谢分享", "Lily"), replies.commentList[1].let { listOf(it.replyContent, it.userNickName) })
        assertNotNull(record("commentReplies", "replyContent", "谢谢分享"))
    }

    /**
     * The unused tab lists one voucher whose page shows its number, a permanent term and a QR
     * image, and refuses route planning without a location. Deleting a done order from its detail
     * then leaves two vouchers under the used tab.
     */
    @Test
    fun vouchersListByStateAndShowTheirQrCode() {
        click(me().second, R.id.iv_voucher)
        val center = next(CardTicketCenterActivity::class.java).get()
        waitFor("the unused vouchers") { center.serviceTicketList.size == 1 }
        val voucher = row(rows(center), 1)
        assertEquals("去使用", text(voucher, R.id.bt_next))
        click(voucher, R.id.bt_next)
        val info = next(CardTicketInfoActivity::class.java).get()
        // The voucher number is T followed by the number of the order it came from.
        waitFor("the voucher") { text(info, R.id.tv_number) == "服务券编号：T$paid" }
        assertEquals("有效期：永久", text(info, R.id.tv_expreTime))
        // A drawable on iv_code shows that the QR image was produced.
        assertNotNull(info.findViewById<ImageView>(R.id.iv_code).drawable)
        click(info, R.id.tv_address)
        assertEquals("未获取到您的位置信息，无法规划路线", toast())

        // A done order deleted from its detail leaves its used voucher listed.
        val done = Robolectric.buildActivity(OrderDetailActivity::class.java, Intent().putExtra("orderNumber", "202403011000000001")).setup().get()
        // The done order's detail is opened straight from its orderNumber extra and, once loaded,
        // deleted through its confirm dialog.
        waitFor("the done order") { done.orderDetail != null }
        click(done, R.id.bt_delete)
        click(ShadowDialog.getLatestDialog().window!!.decorView, R.id.btn_pos)
        waitFor("the deletion") { done.isFinishing }
        // Switching to the used tab while the center stays open loads that tab, now with two
        // vouchers.
        click(center, R.id.rl_use)
        waitFor("the used vouchers") { center.serviceTicketList.size == 2 }
        assertEquals("查看详情", text(row(rows(center), 1), R.id.bt_next))
    }

    /**
     * The member page lists four tasks at level V1 with 12 points, and signing in adds 2 points
     * and marks the task done. Row 2's task closes the page with a result that makes home show
     * tab1.
     */
    @Test
    fun memberSignsInAndAnotherTaskOpensItsTab() {
        val (home, me) = me()
        click(me, R.id.iv_members)
        val controller = next(MembersActivity::class.java)
        val members = controller.get()
        waitFor("the tasks") { members.memberList.size == 4 }
        assertEquals(listOf("当前等级：V1", "当前积分：12"), listOf(text(members, R.id.tv_current_level), text(members, R.id.tv_current_integral)))
        // Row 0 is the sign-in task; this list has no refresh row, so positions start at the first
        // task.
        click(row(rows(members), 0), R.id.bt_next)
        waitFor("the sign-in") { text(members, R.id.tv_current_integral) == "当前积分：14" }
        assertEquals("签到成功", toast())
        assertEquals("已完成", text(row(rows(members), 0), R.id.bt_next))

        click(row(rows(members), 2), R.id.bt_next)
        assertTrue(members.isFinishing)
        // The result is handed to home with the intent that started the member page, so it matches
        // home's pending request.
        shadowOf(home).receiveResult(controller.intent, shadowOf(members).resultCode, shadowOf(members).resultIntent)
        idle()
        assertTrue(home.supportFragmentManager.findFragmentByTag("tab1")!!.isVisible)
    }

    /**
     * Once the server marks the unpaid order paid, its detail shows dispatch pending with only the
     * refund button, and an unused voucher exists for it.
     */
    @Test
    fun aPaidOrderShowsItsVoucher() {
        login()
        // The order is marked paid on the server before the detail loads it, without going through
        // WeChat.
        server.orders.pay(unpaid)
        val detail = detail(0).get()
        assertEquals(listOf("待发货", true, false, false), listOf(text(detail, R.id.tv_order_progress),
            shown(detail, R.id.bt_refundorder), shown(detail, R.id.bt_pay), shown(detail, R.id.bt_delete)))
        assertEquals("kTypeUnUse", record("tickets", "orderNumber", unpaid)!!["progress"].asString)
    }

    /**
     * Each case opens the sheet, sets the amount and confirms; the confirmation shows the total
     * and the amount to pay now.
     */
    @Test
    fun orderTotalsAreTheDiscountOrGroupPriceTimesTheAmountOrItsDeposit() {
        login()
        // Service 2: discounted, with group buys and a 30% deposit; its biggest SKU costs 199.00, 179.00 discounted, 159.00 in a group.
        // Service 4: discounted to 25.00, paid in full.
        for ((spuId, button, totals) in listOf(Triple("2", R.id.bt_order, "合计：￥358.00 实付款：￥107.40"),
                Triple("2", R.id.bt_bulk, "合计：￥318.00 实付款：￥95.40"), Triple("4", R.id.bt_bulk, "合计：￥75.00 实付款：￥75.00"))) {
            val dialog = specifications(service(spuId), button)
            // For service 2, label 1 is picked in both specification rows; this sheet's list has
            // no refresh row, so its rows start at 0.
            if (spuId == "2") for (spec in 0..1) row(dialog.findViewById(R.id.recyclerView), spec).findViewById<LabelsView>(R.id.labels).getChildAt(1).performClick()
            dialog.findViewById<EditText>(R.id.etAmount).setText(if (spuId == "2") "2" else "3")
            click(dialog, R.id.bt_commit)
            val info = next(OrderInfoActivity::class.java).get()
            // bt_order uses the discount price and bt_bulk the group price: 2 × 179.00 = 358.00
            // with 30% = 107.40 due now, 2 × 159.00 = 318.00 with 95.40 due. Service 4 gives 3 ×
            // 25.00 = 75.00, paid in full.
            assertEquals(totals, text(info, R.id.tv_expect_price) + " " + text(info, R.id.tv_actual_price))
        }
    }

    /**
     * A pull that puts two new unpaid orders ahead must rebind row 3 from the order awaiting
     * review to the unpaid one, including its button's action.
     */
    @Test
    fun aRowThatNowShowsAnUnpaidOrderPays() {
        val (list, rv) = orderList(R.id.tv_all_order)
        // Before the pull, row 3 shows the order awaiting review.
        assertEquals("评价", text(row(rv, 3), R.id.bt_pay))
        // Two new unpaid orders push the unpaid one into the row that showed the order to review.
        for (n in 1..2) server.orders.array("orders").add(record("orders", "orderNumber", unpaid)!!.deepCopy().apply { addProperty("orderNumber", "2099010100000000$n") })
        pull(rv)
        // The last loaded order being the unpaid one means the refresh has been bound with the two
        // copies before it.
        waitFor("the new orders") { list.fragments[0].orderList.map { it.orderNumber }.last() == unpaid }
        assertEquals("支付", text(row(rv, 3), R.id.bt_pay))
        // The click must hand off the order the row now shows, not the one bound before the pull.
        click(row(rv, 3), R.id.bt_pay)
        waitFor("the pay hand-off") { PayInfo.getInstance().orderNum == unpaid }
    }

    /**
     * A pull sent with a token the server does not know ends with its login prompt. After login,
     * an unreadable merchantName ends the pull with Gson's error.
     */
    @Test
    fun aRefusedOrUnreadablePullOfOrdersEndsAndSaysWhy() {
        val rv = orderList(R.id.tv_all_order).second
        // Only the in-memory user's token changes; login() below sets it back.
        User.getInstance().token = "tk-signed-out-elsewhere"
        pullFails(rv, "请先登录")
        login()
        garble("orders", "orderNumber", unpaid, "merchantName")
        // Gson names the JSON token it met, BEGIN_OBJECT, in its error, and the toast must carry
        // that text.
        pullFails(rv, "BEGIN_OBJECT")
    }

    /**
     * The bad review's row, bound after the good review was liked, must show the default head, no
     * images and the unliked look. An unreadable comment then fails the pull.
     */
    @Test
    fun aRecycledReviewRowShowsItsOwnAuthorImagesAndLike() {
        login()
        // Tom's bad review comes without his head picture or any image list.
        record("users", "nickName", "Tom")!!.add("headPic", JsonNull.INSTANCE)
        // Explicit JSON nulls, not missing keys, are what the screen must cope with here.
        record("orderComments", "commentId", "3")!!.add("commentImages", JsonNull.INSTANCE)
        val center = Robolectric.buildActivity(EvaluationCenterActivity::class.java, Intent().putExtra("spuId", "1")).setup().get()
        waitFor("the reviews") { center.commentList.size == 3 }
        click(center, R.id.rl_praise)
        waitFor("the good one") { center.commentList.singleOrNull()?.commentId == 1 }
        val good = row(rows(center), 1)
        click(good, R.id.ll_like)
        waitFor("the like") { text(good, R.id.tv_like) == "3" }

        click(center, R.id.rl_badreview)
        waitFor("the bad one") { center.commentList.singleOrNull()?.commentId == 3 }
        val bad = row(rows(center), 1)
        // The row may reuse the holder that showed the liked review, so each of these must be
        // reset: the default head resource, zero image rows, the unliked icon and the unliked
        // count colour.
        assertEquals(listOf(R.mipmap.icon_head, 0, R.mipmap.icon_like_un, Color.parseColor("#A9B0B5")), listOf(drawn(bad.findViewById(R.id.iv_icon)),
            rows(bad).adapter?.itemCount ?: 0, drawn(bad.findViewById(R.id.iv_like)), bad.findViewById<TextView>(R.id.tv_like).currentTextColor))

        garble("orderComments", "commentId", "3", "commentContent")
        pullFails(rows(center), "BEGIN_OBJECT")
    }

    /**
     * A reply reloaded after its author's head picture is removed shows the default head; an
     * unreadable reply then fails the pull.
     */
    @Test
    fun repliesRefreshedShowTheDefaultHeadOrWhyTheyFailed() {
        login()
        val center = Robolectric.buildActivity(EvaluationCenterActivity::class.java, Intent().putExtra("spuId", "1")).setup().get()
        waitFor("the reviews") { center.commentList.size == 3 }
        // Row 3 is the third review, the one that already has a reply.
        click(row(rows(center), 3), R.id.ll_reply)
        val replies = next(EvaluationReplyActivity::class.java).get()
        waitFor("the replies") { replies.commentList.size == 1 }
        val rv = rows(replies) as ByRecyclerView
        // Removed after the first load, so the refresh must replace the head bound earlier.
        record("users", "nickName", "Tom")!!.add("headPic", JsonNull.INSTANCE)
        pull(rv)
        waitFor("the reply again") { replies.commentList.singleOrNull()?.userHeadPic == null }
        // rowsAboveItems skips the rows above the replies, giving the first reply's row.
        assertEquals(R.mipmap.icon_head, drawn(row(rv, rv.rowsAboveItems).findViewById(R.id.iv_icon)))

        garble("commentReplies", "commentId", "1", "replyContent")
        pullFails(rv, "BEGIN_OBJECT")
    }

    @Test
    fun aVoucherTabShowsOnlyItsOwnAnswerAndAFailedPullSaysWhy() {
        login()
        // The server, busy, answers the unused tab only once the screen shows; the user picks the
        // used tab after that answer came, before it is shown, and before the server answers the new tab.
        val center = synchronized(server) { Robolectric.buildActivity(CardTicketCenterActivity::class.java).setup().get() }
        val end = System.currentTimeMillis() + 8000
        // Spins for at most 8 seconds until the main looper has work queued, which is the unused
        // tab's answer waiting to be shown.
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < end) Thread.sleep(10)
        // With the lock held again, the used tab is picked and the queued answer runs; the list
        // must stay empty because that answer was for the other tab.
        synchronized(server) {
            click(center, R.id.rl_use)
            idle()
            assertTrue(center.serviceTicketList.isEmpty())
        }
        // With the lock released, the server answers the used tab with its two vouchers.
        waitFor("the used vouchers") { center.serviceTicketList.size == 2 }
        assertEquals(listOf("查看详情", "查看详情"), (1..2).map { text(row(rows(center), it), R.id.bt_next) })

        User.getInstance().token = "tk-signed-out-elsewhere"
        pullFails(rows(center), "请先登录")
        login()
        // An object in ticketCreateTime makes the voucher list unreadable.
        garble("tickets", "ticketNumber", "T202405031200000003", "ticketCreateTime")
        pullFails(rows(center), "BEGIN_OBJECT")
    }

    /**
     * A user without a head picture who signed in through the server's API sees that task done and
     * 14 points. Once the server drops the done record, resuming shows sign-in offered again.
     */
    @Test
    fun membersWithoutAHeadPictureSeeTheirTasksWhichOpenAgainNextDay() {
        login()
        record("users", "nickName", "Lily")!!.add("headPic", JsonNull.INSTANCE)
        // Finishing work 1 straight through the API marks sign-in done before the page opens.
        post("/blossomApp/app/userDayWork/finishWork", """{"token":"${User.getInstance().token}","workId":1}""")
        val controller = Robolectric.buildActivity(MembersActivity::class.java).setup()
        val members = controller.get()
        waitFor("the tasks") { members.memberList.size == 4 }
        assertEquals(listOf("已完成", "当前积分：14"), listOf(text(row(rows(members), 0), R.id.bt_next), text(members, R.id.tv_current_integral)))

        // Removing the first done-work record makes sign-in undone on the server, as on a new day;
        // resuming reloads the tasks.
        server.orders.array("workDone").remove(0)
        controller.pause().resume()
        waitFor("the new day") { text(row(rows(members), 0), R.id.bt_next) == "签到" }
        // An open sign-in task uses the yellow button background; Robolectric's shadow records the
        // resource it came from.
        assertEquals(R.drawable.button_login_shape_yellow, shadowOf(row(rows(members), 0).findViewById<View>(R.id.bt_next).background).createdFromResId)
    }

    /** A value the app cannot read (an object where it expects text or a number) in a record the server lists. */
    private fun garble(list: String, key: String, value: String, field: String) = record(list, key, value)!!.add(field, JsonObject())

    /** A pull whose answer is refused or unreadable ends its refresh and shows why. */
    private fun pullFails(rv: RecyclerView, why: String) {
        // Passes only when the refresh indicator has stopped and the latest toast contains why;
        // the cast means rv must be a ByRecyclerView.
        pull(rv)
        waitFor("the refresh ended by \"$why\"") { !(rv as ByRecyclerView).isRefreshing && toast()?.contains(why) == true }
    }

    /** The resource that the view's drawable was made from. */
    private fun drawn(image: ImageView) = image.drawable?.let { shadowOf(it).createdFromResId }

    /**
     * The pager's current item follows the selected tab index, which the order list tests check.
     */
    private fun OrderListActivity.viewpager() = findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager)
}
