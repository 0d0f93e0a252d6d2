/*
 * Robolectric tests drive the store screens, from the home store and group-buy tabs to a
 * merchant's home, the search screen and the full group-buy list. They check list contents, sort
 * orders, toasts and the intents each tap starts. Before each test StoreScreens grants both
 * location permissions, enables the GPS provider and registers an AMap location service binder,
 * but simulates no fix; located feeds satellites and a fix only until a wanted condition holds.
 * Tests that sort or route by distance therefore first check the no-location toast, then call
 * located and repeat the action, while offline swaps RxHttp's global client for one that fails a
 * single path.
 */
package com.renvarix.blossom.ui

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Paint
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.amap.api.location.APSService
import com.google.gson.Gson
import com.renvarix.blossom.AppTest
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.bluk.activity.BlukListActivity
import com.renvarix.blossom.ui.home.activity.HomeActivity
import com.renvarix.blossom.ui.home.fragment.BlukFragment
import com.renvarix.blossom.ui.home.fragment.HostFragment
import com.renvarix.blossom.ui.host.activity.HostActivity
import com.renvarix.blossom.ui.navigation.activity.NavigationActivity
import com.renvarix.blossom.ui.petinsurance.activity.PetInsuranceActivity
import com.renvarix.blossom.ui.search.activity.SearchActivity
import com.renvarix.blossom.ui.service.activity.ServiceActivity
import com.renvarix.blossom.ui.splash.bean.WechatLoginBean
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.TabLayoutView
import com.youth.banner.Banner
import me.jingbin.library.ByRecyclerView
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rxhttp.RxHttp
import java.io.IOException
import java.time.Duration

/** Screens that show the store; the device can be located the way Robolectric runs Android's location service. */
abstract class StoreScreens : AppTest() {
    private val gps get() = shadowOf(app.getSystemService(LocationManager::class.java))

    @Before
    fun locatable() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locationService()
    }

    /** A new AMap location service, as Android starts it for the next screen that binds to it. */
    fun locationService() {
        // Robolectric does not start a service on bindService by itself, so this creates
        // APSService, takes the binder from its onBind and registers it for that component. The
        // next bind to APSService then connects to it, and each call makes a new instance.
        val intent = Intent(app, APSService::class.java)
        val service = Robolectric.buildService(APSService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, APSService::class.java), service.onBind(intent))
    }

    /** Runs the app with the clock going while the GPS sees eight satellites and fixes 31.23N 121.47E, until done. */
    fun located(what: String, done: () -> Boolean) {
        // A wall-clock deadline of 20 seconds. With at least 20 ms slept per pass, it allows at
        // most about a thousand passes, each moving the looper clock one second.
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            crash?.let { throw AssertionError("the app crashed", it) }
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            // Runs every main-looper task due within the next simulated second, so delayed and
            // periodic work, such as repeated location requests, gets its turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val sky = GnssStatus.Builder()
            // Eight GPS satellites, each with ephemeris and almanac and used in the fix, with no
            // carrier frequency or baseband value; the status goes out before the fix on every
            // pass.
            for (i in 1..8) sky.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 40f, 45f, 90f, true, true, true, false, 0f, false, 0f)
            gps.simulateGnssStatus(sky.build())
            // Stamped with the current wall and elapsed-realtime clocks on every pass, so each fix
            // is as new as the looper time just advanced.
            gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 31.23; longitude = 121.47; accuracy = 5f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            Thread.sleep(20)
        }
    }

    fun login() = UserUtil.setUser(
        Gson().fromJson(server.accounts.byToken("tk-seed-lily-0000000000").toString(), WechatLoginBean.DataBean::class.java), app, true)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    fun text(activity: Activity, id: Int) = text(activity.window.decorView, id)

    /**
     * performClick returns true only when a click listener ran, so this fails on a view without
     * one.
     */
    fun click(view: View, id: Int) = assertTrue(view.findViewById<View>(id).performClick())

    fun click(activity: Activity, id: Int) = click(activity.window.decorView, id)

    /**
     * Scrolls and idles first so the RecyclerView lays out and binds that position. Positions
     * count any rows the list puts above its items, so item n is not always row n, and the !!
     * fails if nothing is bound.
     */
    fun row(rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        idle()
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The next screen the app started: its intent. */
    fun started(type: Class<out Activity>): Intent {
        var intent: Intent? = null
        waitFor("${type.simpleName} to start") {
            intent = shadowOf(app).nextStartedActivity
            intent?.component?.className == type.name
        }
        return intent!!
    }

    /** Picks an entry of the popup menu last shown. */
    fun pick(id: Int) = assertTrue(shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id).performClick())

    /** Runs the block while every request to that path fails as with no network. */
    fun offline(path: String, block: () -> Unit) {
        // Any request whose encoded path ends with the given path fails with IOException before
        // reaching the network, so /searchGroupBuy matches under any base path; other requests go
        // through.
        RxHttp.init(OkHttpClient.Builder().addInterceptor {
            if (it.request().url.encodedPath.endsWith(path)) throw IOException("网络不可用") else it.proceed(it.request())
        }.build(), false)
        // The finally installs a fresh default OkHttpClient even when the block fails, so later
        // steps reach the server again; a client set before the call is not restored.
        try {
            block()
        } finally {
            RxHttp.init(OkHttpClient(), false)
        }
    }

    /** Whether a screen's location client still holds the AMap location service. */
    fun locating() = shadowOf(app).boundServiceConnections.isNotEmpty()
}

class StoreTest : StoreScreens() {

    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    @Test
    fun storeHomeListsMerchantsByScoreOrDistanceAndOpensThem() {
        val home = home()
        val host = home.supportFragmentManager.fragments.single { it is HostFragment } as HostFragment
        val rv = host.requireView().findViewById<ByRecyclerView>(R.id.recyclerView)
        fun names() = host.storeHomeMerchantsList.map { it.merchantName }
        // The first page holds three merchants in score order. One more page adds a fourth, and a
        // further one adds none and shows the no-more-data toast.
        waitFor("the best merchants") { names().size == 3 }
        assertEquals(listOf("喵喵宠物医院", "花花宠物店", "汪星人美容馆"), names())
        more(rv)
        waitFor("the second page") { names().size == 4 }
        more(rv)
        waitFor("the end of the list") { toast() == "暂无更多数据了哦" }

        rv.scrollToPosition(0)
        idle()
        click(host.requireView(), R.id.ll_sort)
        pick(R.id.popupwindow_distance)
        // The GPS provider is on, but no location has been simulated yet, so distance sorting is
        // refused.
        assertEquals("获取定位点失败，无法按照\n距离排序", toast())
        located("a fix") { host.latitude.isNotEmpty() }
        // Picked again from the same popup, without a new click on the sort bar, now that a
        // latitude exists.
        pick(R.id.popupwindow_distance)
        waitFor("the nearest merchants") { names() == listOf("花花宠物店", "小爪子寄养", "汪星人美容馆") }
        assertEquals("距离", text(host.requireView(), R.id.tv_sort))
        assertEquals("0.11km", text(row(rv, 2), R.id.tv_distance))   // below the pull-to-refresh row and the header

        // Row 2 is the first merchant; its nested service list is then tapped at row 1, which
        // opens that service's screen.
        row(rv, 2).performClick()
        assertEquals("1", started(HostActivity::class.java).getStringExtra("merchantId"))
        row(row(rv, 2).findViewById(R.id.recyclerView), 1).performClick()
        assertEquals("2", started(ServiceActivity::class.java).getStringExtra("spuId"))
        // The Banner's first child is its ViewPager. Pages are built straight from the adapter
        // without scrolling the banner: page 3 opens service 5 and page 1 opens the pet-insurance
        // screen.
        val banner = (row(rv, 1).findViewById<Banner>(R.id.banner).getChildAt(0) as ViewPager)
        assertEquals(4, banner.adapter!!.count)
        (banner.adapter!!.instantiateItem(banner, 3) as View).performClick()
        assertEquals("5", started(ServiceActivity::class.java).getStringExtra("spuId"))
        (banner.adapter!!.instantiateItem(banner, 1) as View).performClick()
        started(PetInsuranceActivity::class.java)
    }

    @Test
    fun merchantHomeShowsTheMerchantPagesItsServicesAndNavigates() {
        val host = Robolectric.buildActivity(HostActivity::class.java, Intent().putExtra("merchantId", "1")).setup().get()
        waitFor("the merchant") { host.serviceList.size == 3 && host.merchantHomeBean != null }
        assertEquals(listOf("花花宠物店", "服务人次：100", "服务数量：4", "4.8", "服务态度：96% 好评", "服务环境：90% 好评"),
            listOf(R.id.tv_title, R.id.tv_person, R.id.tv_count, R.id.tv_ration, R.id.tv_service_attitude, R.id.tv_environment).map { text(host, it) })
        val top = host.findViewById<RecyclerView>(R.id.recyclerviewService)
        row(top, 0).performClick()
        assertEquals("2", started(ServiceActivity::class.java).getStringExtra("spuId"))

        // Without a fix the address tap only toasts. After located it opens navigation with the
        // merchant's coordinates, 31.229 and 121.475, not the simulated device fix of 31.23 and
        // 121.47.
        click(host, R.id.tv_address)
        assertEquals("未获取到您的位置信息，无法规划路线", toast())
        located("a fix") { host.latitude != 0.0 }
        click(host, R.id.tv_address)
        val nav = started(NavigationActivity::class.java)
        assertEquals(listOf(31.229, 121.475), listOf(nav.getDoubleExtra("venueLatitude", 0.0), nav.getDoubleExtra("venueLongitude", 0.0)))
        assertEquals("花花宠物店", nav.getStringExtra("merchantName"))

        val rv = host.findViewById<ByRecyclerView>(R.id.recyclerView_service)
        // After one more page, the fourth service is index 3 of the list but adapter position 5,
        // two rows further down.
        more(rv)
        waitFor("the second page") { host.serviceList.size == 4 }
        assertEquals("驱虫套餐", host.serviceList[3].spuTitle)
        row(rv, 5).performClick()
        assertEquals("4", started(ServiceActivity::class.java).getStringExtra("spuId"))
    }

    @Test
    fun searchFindsMerchantsOnlyForAKeywordAndSortsThem() {
        val home = home()
        // Robolectric records started activities without launching them, so the search screen is
        // built from the captured intent, with a fresh location service binder registered just
        // before.
        click(home.supportFragmentManager.fragments.single { it is HostFragment }.requireView(), R.id.rl_search)
        val intent = started(SearchActivity::class.java)
        locationService()
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        click(search, R.id.bt_search)
        assertEquals("请输入您要搜索的内容", toast())

        fun names() = search.searchMerchantList.map { it.merchantName }
        search.findViewById<EditText>(R.id.et_input).setText(" 宠物 ")
        click(search, R.id.bt_search)
        waitFor("the merchants") { names() == listOf("花花宠物店", "喵喵宠物医院") }
        val tabs = search.findViewById<TabLayoutView>(R.id.tabLayout).tabLayout
        // Tab 1 orders by score. Going back to tab 0, the distance order, without a fix only
        // toasts, so located runs and the search is repeated.
        tabs.getTabAt(1)!!.select()
        waitFor("the best first") { names() == listOf("喵喵宠物医院", "花花宠物店") }
        tabs.getTabAt(0)!!.select()
        assertEquals("未能获取到您的当前位置，无法为您按照距离排序", toast())
        located("a fix") { search.latitude.isNotEmpty() }
        click(search, R.id.bt_search)
        waitFor("the nearest first") { names() == listOf("花花宠物店", "喵喵宠物医院") }
        // Here the first merchant is row 1 and merchant 3 is row 2, one position higher than on
        // the store home list.
        assertEquals("0.11km", text(row(search.findViewById(R.id.recyclerView_merchant), 1), R.id.tv_distance))
        row(search.findViewById(R.id.recyclerView_merchant), 2).performClick()
        assertEquals("3", started(HostActivity::class.java).getStringExtra("merchantId"))

        search.findViewById<EditText>(R.id.et_input).setText("没有这家")
        click(search, R.id.bt_search)
        waitFor("no merchant") { search.searchMerchantList.isEmpty() }
        assertTrue(search.findViewById<ByRecyclerView>(R.id.recyclerView_merchant).isStateViewEnabled)
    }

    @Test
    fun searchFindsServicesInEachOrderAndGroupBuys() {
        val home = home()
        click(home, R.id.tv_bulk)
        idle()
        click(home.supportFragmentManager.fragments.single { it is BlukFragment }.requireView(), R.id.rl_search)
        val search = Robolectric.buildActivity(SearchActivity::class.java, started(SearchActivity::class.java)).setup().get()
        click(search, R.id.ll_search_type)
        // In the search-type popup, the entry with this id selects services, as the type label
        // then shows.
        pick(R.id.popupwindow_distance)
        assertEquals("服务", text(search, R.id.tv_search_type))
        search.findViewById<EditText>(R.id.et_input).setText("狗狗")
        click(search, R.id.bt_search)
        fun titles() = search.searchServiceList.map { it.spuTitle }
        waitFor("the services") { titles().size == 2 }
        // Each order differs from the one before it, so each answer shows.
        click(search, R.id.ll_service_sort)
        pick(R.id.popupwindow_distance)
        // Each wait also checks sortType, since some orders give the same titles, so a list left
        // from the previous order cannot pass on its titles alone.
        waitFor("the cheapest first") { search.sortType == "kTypePrice" && titles() == listOf("狗狗洗澡", "狗狗美容") }
        click(search, R.id.tv_service_moresale)
        waitFor("the best sellers first") { search.sortType == "kTypeMoreSaleCount" && titles() == listOf("狗狗美容", "狗狗洗澡") }
        click(search, R.id.ll_service_sort)
        pick(R.id.popupwindow_score)
        waitFor("the newest first") { search.sortType == "kTypeNew" && titles() == listOf("狗狗洗澡", "狗狗美容") }
        click(search, R.id.tv_service_high)
        waitFor("the best graded first") { search.sortType == "kTypeHighScore" && titles() == listOf("狗狗美容", "狗狗洗澡") }
        row(search.findViewById(R.id.recyclerView_service), 2).performClick()
        assertEquals("5", started(ServiceActivity::class.java).getStringExtra("spuId"))

        click(search, R.id.ll_search_type)
        // Changing the type to group buys needs a new search; three group buys match, ids 5, 3 and
        // 1, and their section shows.
        pick(R.id.popupwindow_bulk)
        click(search, R.id.bt_search)
        waitFor("the group buys") { search.searchBlukList.size == 3 }
        assertEquals(listOf(5, 3, 1), search.searchBlukList.map { it.groupId })
        assertTrue(search.findViewById<View>(R.id.ll_search_bulk).visibility == View.VISIBLE)
        row(search.findViewById(R.id.recyclerView_bulk), 1).performClick()
        assertEquals("5", started(ServiceActivity::class.java).getStringExtra("spuId"))
    }

    @Test
    fun groupBuysPageAndOpenTheirService() {
        val home = home()
        click(home, R.id.tv_bulk)
        idle()
        val bulk = home.supportFragmentManager.fragments.single { it is BlukFragment } as BlukFragment
        val rv = bulk.requireView().findViewById<ByRecyclerView>(R.id.recyclerView)
        waitFor("the group buys") { bulk.blukLise.size == 3 }
        assertEquals(listOf(5, 4, 3), bulk.blukLise.map { it.groupId })
        assertEquals(listOf("狗狗洗澡", "￥40.00", "发起拼团 进度（1/2）"), listOf(R.id.tv_title, R.id.tv_money, R.id.tv_progress).map { text(row(rv, 1), it) })
        assertEquals("发起拼团 进度（2/3）", text(row(rv, 2), R.id.tv_progress))
        more(rv)
        waitFor("the second page") { bulk.blukLise.size == 4 }
        assertEquals("已拼：1", text(row(rv, 4), R.id.tv_sales))

        // The join button inside the row, not the row itself, opens the service screen with the
        // service id, the group id and a from extra of bluk.
        click(row(rv, 4), R.id.bt_next)
        val open = started(ServiceActivity::class.java)
        assertEquals(listOf("2", "1", "bluk"), listOf("spuId", "groupId", "from").map { open.getStringExtra(it) })
    }

    @Test
    fun storeListsEndAFailedPull() {
        val home = home()
        val host = home.supportFragmentManager.fragments.single { it is HostFragment } as HostFragment
        val merchants = host.requireView().findViewById<ByRecyclerView>(R.id.recyclerView)
        waitFor("the merchants") { host.storeHomeMerchantsList.size == 3 }
        // Only the merchant request fails; after its error toast, the pulled list must have left
        // its refreshing state.
        offline("/getStoreHomeMerchants") {
            pull(merchants)
            waitFor("the failure") { toast() == "网络不可用" }
        }
        assertTrue(!merchants.isRefreshing)

        click(home, R.id.tv_bulk)
        idle()
        val bulk = home.supportFragmentManager.fragments.single { it is BlukFragment } as BlukFragment
        val groups = bulk.requireView().findViewById<ByRecyclerView>(R.id.recyclerView)
        waitFor("the group buys") { bulk.blukLise.size == 3 }
        offline("/searchGroupBuy") {
            pull(groups)
            waitFor("the refresh to end") { !groups.isRefreshing }
        }

        val all = Robolectric.buildActivity(BlukListActivity::class.java).setup().get()
        val list = all.findViewById<ByRecyclerView>(R.id.recyclerView)
        waitFor("all group buys") { all.blukLise.size == 3 }
        // The latest toast can still carry the same failure text from an earlier step, so it is
        // cleared; otherwise the next wait could pass at once.
        ShadowToast.reset()
        offline("/searchGroupBuy") {
            pull(list)
            waitFor("the failure") { toast() == "网络不可用" }
        }
        assertTrue(!list.isRefreshing)
    }

    @Test
    fun merchantHomeStrikesOnlySpecialPricesEndsAFailedPullAndLetsGoOfLocation() {
        val screen = Robolectric.buildActivity(HostActivity::class.java, Intent().putExtra("merchantId", "1")).setup()
        val host = screen.get()
        waitFor("the merchant") { host.serviceList.size == 3 && host.merchantHomeBean != null }
        val top = host.findViewById<RecyclerView>(R.id.recyclerviewService)
        // Keeps only the strike-through and anti-alias bits of the original price's paint flags,
        // so other flags do not matter.
        fun flags(row: RecyclerView.ViewHolder) =
            row.itemView.findViewById<TextView>(R.id.tv_service_original_price).paintFlags and (Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
        val struck = top.findViewHolderForAdapterPosition(0)!!   // 狗狗美容, a group buy
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG, flags(struck))
        top.adapter!!.bindViewHolder(struck, 1)   // the row reused for 猫咪洗护, with neither a group nor a discount price
        // Rebinding the same holder for a plain-priced service must clear the strike-through left
        // by the group-buy row but keep anti-aliasing.
        assertEquals(Paint.ANTI_ALIAS_FLAG, flags(struck))

        val rv = host.findViewById<ByRecyclerView>(R.id.recyclerView_service)
        offline("/merchantSpuList") {
            pull(rv)
            waitFor("the refresh to end") { !rv.isRefreshing }
        }
        // While the screen lives, its location client keeps the service bound; destroying the
        // screen must release that binding, which the wait polls for.
        assertTrue(locating())
        screen.destroy()
        waitFor("the location service to be let go") { !locating() }
    }

    @Test
    fun merchantHomeOfAClosedMerchantDoesNotNavigate() {
        val host = Robolectric.buildActivity(HostActivity::class.java, Intent().putExtra("merchantId", "9")).setup().get()
        // Merchant 9 is answered with a not-found toast. Even once a fix arrives, tapping the
        // address starts no screen, so the started queue stays empty.
        waitFor("the answer") { toast() == "商户不存在" }
        located("a fix") { host.latitude != 0.0 }
        click(host, R.id.tv_address)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun searchHidesABlankDistanceEndsAFailedPullAndLetsGoOfLocation() {
        server.store.merchant(1)!!.addProperty("merchantDistance", " ")   // as a server that cannot measure it may send it
        val screen = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val search = screen.get()
        search.findViewById<EditText>(R.id.et_input).setText("宠物")
        click(search, R.id.bt_search)
        waitFor("the merchants") { search.searchMerchantList.size == 2 }
        val rv = search.findViewById<ByRecyclerView>(R.id.recyclerView_merchant)
        // A distance of only a space hides that row's distance view instead of showing blank text.
        assertEquals(View.GONE, row(rv, 1).findViewById<View>(R.id.tv_distance).visibility)
        offline("/searchMerchant") {
            pull(rv)
            waitFor("the failure") { toast() == "网络不可用" }
        }
        assertTrue(!rv.isRefreshing)
        assertTrue(locating())
        screen.destroy()
        waitFor("the location service to be let go") { !locating() }
    }
}
