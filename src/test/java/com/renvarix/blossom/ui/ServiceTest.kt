/*
 * Drives the service detail, navigation and map-picker pages through Robolectric against the fake
 * store server inherited from StoreScreens, asserting on the texts and intents the pages produce.
 * Most tests open a page with service(), open one of its dialogs with dialog(), and then read view
 * text or the next started activity. Prices are checked twice: as yuan text in the views, and as
 * cent strings in order extras. Navigation is driven by calling its route callback directly and by
 * real touch events on the map, so the marker and picker behaviour run through the same code a
 * user tap reaches.
 */
package com.renvarix.blossom.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.DriveStep
import com.donkingliang.labels.LabelsView
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.bluk.activity.BlukListActivity
import com.renvarix.blossom.ui.evaluationcenter.activity.EvaluationCenterActivity
import com.renvarix.blossom.ui.navigation.activity.NavigationActivity
import com.renvarix.blossom.ui.navigation.activity.SelectMapActivity
import com.renvarix.blossom.ui.orderinfo.activity.OrderInfoActivity
import com.renvarix.blossom.ui.reservation.activity.ReservationActivity
import com.renvarix.blossom.ui.service.activity.ServiceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class ServiceTest : StoreScreens() {

    /** The service page as the app opens it, once its details are shown. */
    private fun service(spuId: String, groupId: String? = null): ServiceActivity {
        // The page reads the service id from the "spuId" extra. The other extras are only added
        // for the group-buy path.
        val intent = Intent().putExtra("spuId", spuId)
        // A group id always comes with "from" = "bluk". This is the combination the test for spu 2
        // with group 3 uses to get the group-buy header texts.
        if (groupId != null) intent.putExtra("groupId", groupId).putExtra("from", "bluk")
        // setup() takes the activity through create, start and resume, so any detail request sent
        // during those steps has already been issued.
        val page = Robolectric.buildActivity(ServiceActivity::class.java, intent).setup().get()
        // Returns only once spuDetail is set, so later view-text assertions do not race the detail
        // response. The extra idle then flushes the view updates that the response posts.
        waitFor("the service") { page.spuDetail != null }
        idle()
        return page
    }

    /** The dialog the button opens, laid out. */
    private fun dialog(page: Activity, button: Int): Dialog {
        click(page, button)
        idle()
        // ShadowDialog returns the most recently shown dialog. This is why each click must
        // actually open a new one, or the previous dialog comes back.
        return ShadowDialog.getLatestDialog()
    }

    /** Taps a label of a specification row of the specification dialog. */
    private fun choose(dialog: Dialog, row: Int, label: Int) =
        labels(dialog, row).getChildAt(label).performClick()

    /**
     * The row index selects an item of the dialog's RecyclerView, and within it the LabelsView
     * whose child index is the label position used by choose().
     */
    private fun labels(dialog: Dialog, row: Int): LabelsView =
        row(dialog.findViewById<RecyclerView>(R.id.recyclerView), row).findViewById(R.id.labels)

    /**
     * The price is read as displayed text, for example "￥119.00", not as a number.
     */
    private fun price(dialog: Dialog) = dialog.findViewById<TextView>(R.id.tv_price).text.toString()

    @Test
    fun serviceShowsItsPricesMerchantAndReviews() {
        val page = service("1")
        // Spu 1 shows a price range "￥88.00~128.00" before any sku is picked. With no open group
        // buy, the group button reads "直接下单".
        assertEquals(listOf("猫咪洗护", "￥88.00~128.00", "支付方式：全款", "使用期限：自成功购买产品后六个月", "暂无可参与的团购", "直接下单"),
            listOf(R.id.tv_service_name, R.id.tv_group_price, R.id.tv_paytype, R.id.tv_use_period, R.id.tv_bulk_count, R.id.bt_bulk).map { text(page, it) })
        assertEquals(listOf("3条", "好评度：33%", "Tom", "1.0"),
            listOf(R.id.tv_evaluation_count, R.id.tv_evaluation_rating, R.id.tv_user_nickname, R.id.tv_ration).map { text(page, it) })
        assertEquals(listOf("花花宠物店", "4.8", "好评度：96%"), listOf(R.id.tv_host_name, R.id.tv_ration1, R.id.tv_host_favorable).map { text(page, it) })

        // Opening all reviews must pass the same spuId ("1") on to the review centre.
        click(page, R.id.ll_comment_all)
        assertEquals("1", started(EvaluationCenterActivity::class.java).getStringExtra("spuId"))
        click(page, R.id.tv_all_bluk)
        // The group-buy list is built from the intent the service page started, so its query comes
        // from the page's extras. Three group buys are expected for spu 1.
        val all = Robolectric.buildActivity(BlukListActivity::class.java, started(BlukListActivity::class.java)).setup().get()
        waitFor("the group buys") { all.blukLise.size == 3 }
    }

    @Test
    fun specificationDialogPricesTheChosenSkuAndBoundsTheAmount() {
        login()
        // Spu 2 opened with group 3 shows two initiators and a deposit pay type at 30%. Logging in
        // first allows the order buttons to open dialogs.
        val page = service("2", "3")
        assertEquals(listOf("Lily发起拼团", "Tom发起拼团", "2人正在拼单，可直接参与", "支付方式：定金 比例（30%）"),
            listOf(R.id.tv_name1, R.id.tv_name2, R.id.tv_bulk_count, R.id.tv_paytype).map { text(page, it) })
        val select = dialog(page, R.id.ll_specification)
        assertEquals("请选择体型，时长", select.findViewById<TextView>(R.id.tv_spe).text.toString())
        // Before any label is chosen, the dialog shows a single starting price of ￥89.00.
        assertEquals("￥89.00", price(select))
        choose(select, 0, 1)
        // Picking label 1 of row 0 switches the price to that sku's ￥119.00.
        assertEquals("￥119.00", price(select))
        // The order buttons show the 30% deposit. For example, 119.00 × 0.3 = 35.70 for a direct
        // order, and 99.00 × 0.3 = 29.70 for starting a group. So the group price of this sku is
        // 20 yuan lower.
        assertEquals(listOf("已选规格：大型犬 60分钟", "￥35.70（定金）\n直接下单", "￥29.70（定金）\n发起拼团"),
            listOf(R.id.tv_specification, R.id.bt_order, R.id.bt_bulk).map { text(page, it) })
        choose(select, 1, 1)
        // Picking label 1 of row 1 as well selects the full sku at ￥179.00.
        assertEquals("￥179.00", price(select))
        select.findViewById<android.view.View>(R.id.iv).performClick()
        assertTrue(!select.isShowing)

        // The group dialog carries over both selections and shows the group price ￥159.00, 20
        // below the ￥179.00 direct price.
        val group = dialog(page, R.id.bt_bulk)
        assertEquals("￥159.00", price(group))
        assertTrue(labels(group, 0).getChildAt(1).isSelected && labels(group, 1).getChildAt(1).isSelected)
        group.findViewById<EditText>(R.id.etAmount).setText("60")
        // Typing 60 is clamped down to 50, the largest amount the dialog accepts here.
        assertEquals("50", group.findViewById<EditText>(R.id.etAmount).text.toString())
        click(group.window!!.decorView, R.id.bt_commit)
        val order = started(OrderInfoActivity::class.java)
        // The order page receives the price in cents as a string (159.00 → "15900") and the
        // clamped count "50".
        assertEquals(listOf("15900", "50"), listOf("price", "buyCount").map { order.getStringExtra(it) })
    }

    @Test
    fun aServiceWithoutSpecificationsTakesItsSkuAndOneToBookTakesOne() {
        login()
        val spa = service("3")
        val plain = dialog(spa, R.id.bt_order)
        // Spu 3 has no specification rows, so the prompt stays "请选择" and its one sku's ￥68.00 is
        // used directly.
        assertEquals(listOf("请选择", "￥68.00"), listOf(R.id.tv_spe, R.id.tv_price).map { text(plain.window!!.decorView, it) })
        click(plain.window!!.decorView, R.id.bt_commit)
        // 68.00 yuan is passed on as "6800" cents.
        assertEquals("6800", started(OrderInfoActivity::class.java).getStringExtra("price"))

        val wash = service("1")
        val booking = dialog(wash, R.id.bt_bulk)
        // For spu 1, label 1 of row 0 is the ￥128.00 sku, the top of the range shown on the page.
        choose(booking, 0, 1)
        assertEquals("￥128.00", price(booking))
        booking.findViewById<EditText>(R.id.etAmount).setText("3")
        // Booking allows only one: typing 3 is reset to "1".
        assertEquals("1", booking.findViewById<EditText>(R.id.etAmount).text.toString())
        click(booking.window!!.decorView, R.id.bt_commit)
        val reservation = started(ReservationActivity::class.java)
        // Booking goes to the reservation page instead of the order page, with sku 2, 12800 cents,
        // type "onlypay" and count 1.
        assertEquals(listOf("2", "12800", "onlypay", "1"), listOf("skuId", "price", "type", "buyCount").map { reservation.getStringExtra(it) })
    }

    @Test
    fun serviceHandsOffToWeChatTheDialerAndNavigation() {
        val page = service("1")
        click(dialog(page, R.id.iv_share).window!!.decorView, R.id.ll_share_hy)
        // With no WeChat client present, sharing to a friend shows a toast instead of sharing.
        assertEquals("请先安装微信客户端", toast())
        val confirm = dialog(page, R.id.ll_call)
        assertEquals("确认拨打该号码", text(confirm.window!!.decorView, R.id.txt_msg))
        // Confirming the call dialog starts ACTION_DIAL with the merchant's number, not
        // ACTION_CALL.
        click(confirm.window!!.decorView, R.id.btn_pos)
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:021-55550001"), listOf(dial.action, dial.dataString))

        click(page, R.id.tv_host_address)
        // Before a location fix the page's latitude is still 0.0, so route planning is refused
        // with a toast.
        assertEquals("未获取到您的位置信息，无法规划路线", toast())
        // Waits until the page has a non-zero latitude, which lets the second tap through.
        located("a fix") { page.latitude != 0.0 }
        click(page, R.id.tv_host_address)
        val nav = started(NavigationActivity::class.java)
        // The navigation page gets the merchant's coordinates as double extras.
        assertEquals(listOf(31.229, 121.475), listOf(nav.getDoubleExtra("venueLatitude", 0.0), nav.getDoubleExtra("venueLongitude", 0.0)))

        // Spu 5 has no merchant phone, so tapping call only shows a toast.
        click(service("5"), R.id.ll_call)
        assertEquals("商户号码缺失", toast())
    }

    @Test
    fun navigationMarksTheMerchantSurvivesAFailedRouteAndHandsOffToMapApps() {
        val intent = Intent().putExtra("venueLatitude", 31.229).putExtra("venueLongitude", 121.475)
            .putExtra("merchantLogo", "merchant/huahua.png").putExtra("merchantName", "花花宠物店").putExtra("merchantAddress", "南京东路100号")
        val nav = Robolectric.buildActivity(NavigationActivity::class.java, intent).setup().get()
        // The merchant marker is placed at the venue coordinates taken from the intent.
        located("the merchant's marker") { nav.agMap!!.mapScreenMarkers.any { it.position == LatLng(31.229, 121.475) } }
        // A route failure code must leave only the untitled merchant marker: no start or end
        // markers are added.
        nav.onDriveRouteSearched(null, AMapException.CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION)
        assertEquals(setOf(null), nav.agMap!!.mapScreenMarkers.map { it.title }.toSet())

        /** Taps the merchant's marker, then the map app's row of the picker that it opens: what the app starts. */
        fun mapApp(row: Int): Intent? {
            // Converts the marker's map position to screen pixels. This is where the touch events
            // below are aimed.
            val at = nav.agMap!!.projection.toScreenLocation(LatLng(31.229, 121.475))
            val down = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                // Both events use the same down time so they form one tap. The y coordinate is 20
                // px above the anchor point so it lands on the marker icon drawn above its
                // position.
                nav.findViewById<MapView>(R.id.mapView).dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at.x.toFloat(), at.y - 20f, 0))
                // Idling 300 ms after each event lets the map's posted gesture handling run before
                // the next event.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            }
            val ask = shadowOf(nav).nextStartedActivityForResult
            // The marker tap opens the map picker for a result with request code 1.
            assertEquals(listOf(SelectMapActivity::class.java.name, 1), listOf(ask.intent.component!!.className, ask.requestCode))
            // Discards the picker's own start from the application's queue. The value returned
            // below is then only what the chosen row led to.
            shadowOf(app).nextStartedActivity
            val select = Robolectric.buildActivity(SelectMapActivity::class.java, ask.intent).setup().get()
            click(select, row)
            assertTrue(select.isFinishing)
            // Feeds the picker's result back into the navigation page, as the framework would when
            // the picker finishes.
            shadowOf(nav).receiveResult(ask.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
            return shadowOf(app).nextStartedActivity
        }
        // With no map apps installed, choosing the AMap row starts nothing and shows a toast.
        assertEquals(null, mapApp(R.id.rl_gd))
        assertEquals("您尚未安装高德地图", toast())
        for (pkg in listOf("com.autonavi.minimap", "com.baidu.BaiduMap")) {
            // Registering these package names makes the app treat AMap and Baidu Maps as
            // installed.
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
        }
        val amap = mapApp(R.id.rl_gd)!!.data!!
        // The AMap URI takes its start from the navigation page's own location, labelled "我的起点",
        // and its destination from the venue extras.
        assertEquals(listOf("${nav.latitude}", "${nav.longitude}", "我的起点", "31.229", "121.475"),
            listOf("slat", "slon", "sname", "dlat", "dlon").map { amap.getQueryParameter(it) })
        val baidu = mapApp(R.id.rl_bd)!!
        // The Baidu intent is aimed at the Baidu package and uses the "bdapp" scheme.
        assertEquals(listOf("com.baidu.BaiduMap", "bdapp"), listOf(baidu.`package`, baidu.data!!.scheme))

        // A one-step drive path whose polyline runs from the start point to the venue.
        val step = DriveStep().apply { polyline = listOf(LatLonPoint(31.2281, 121.4745), LatLonPoint(31.2285, 121.4748), LatLonPoint(31.229, 121.475)) }
        val route = DriveRouteResult().apply {
            startPos = LatLonPoint(31.2281, 121.4745); targetPos = LatLonPoint(31.229, 121.475)
            paths = listOf(DrivePath().apply { steps = listOf(step) })
        }
        nav.onDriveRouteSearched(route, AMapException.CODE_AMAP_SUCCESS)
        // A successful route adds the titled start and end markers next to the untitled merchant
        // marker.
        assertEquals(setOf(null, "起点", "终点"), nav.agMap!!.mapScreenMarkers.map { it.title }.toSet())
    }

    @Test
    fun aServiceWithoutAPictureClosesItsShareDialogAndKeepsItsPriceSmooth() {
        // Spu 1's small picture is removed from the fake store before the page loads, so sharing
        // runs without an image.
        server.store.spu(1)!!.remove("spuSmallPic")
        val page = service("1")
        for (button in listOf(R.id.ll_share_hy, R.id.ll_share_pyq)) {
            val share = dialog(page, R.id.iv_share)
            click(share.window!!.decorView, button)
            // Each share target still closes the dialog even without a picture.
            assertTrue(!share.isShowing)
        }
        val flags = page.findViewById<TextView>(R.id.tv_price).paintFlags
        // Only the strike-through and anti-alias bits are masked, so other paint flags do not
        // affect the check. Both bits must be set.
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG, flags and (Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG))
    }

    @Test
    fun serviceAndNavigationLetGoOfLocationWhenClosedBeforeAFix() {
        val page = Robolectric.buildActivity(ServiceActivity::class.java, Intent().putExtra("spuId", "1")).setup()
        waitFor("the service") { page.get().spuDetail != null }
        // Location is already running once the service details are loaded.
        assertTrue(locating())
        page.destroy()
        // Destroying the page before any fix must still stop location.
        waitFor("the location service to be let go") { !locating() }

        locationService()
        val nav = Robolectric.buildActivity(NavigationActivity::class.java, Intent().putExtra("venueLatitude", 31.229).putExtra("venueLongitude", 121.475)).setup()
        // The navigation page starts location too, and must release it when destroyed before a
        // fix.
        waitFor("the location service") { locating() }
        nav.destroy()
        waitFor("the location service to be let go") { !locating() }
    }
}
