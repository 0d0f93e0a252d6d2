/*
 * Starts the app the way the launcher does and checks what follows: the consent dialog, the token
 * login against the fake server's accounts, home tab switching, opening a shared post link,
 * foreground-time reporting, and the splash page's location client. Launches go through
 * launching(), which grants location permissions and uses the package's launcher intent.
 * Preferences such as "consentAgreement" and "token" are seeded before a launch to choose the path
 * the splash page takes. next() is then used to follow the activities each step starts.
 */
package com.renvarix.blossom.ui

import android.Manifest
import android.app.Dialog
import android.widget.TextView
import com.renvarix.blossom.AppTest
import com.renvarix.blossom.R
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.home.activity.HomeActivity
import com.renvarix.blossom.ui.splash.activity.SplashActivity
import com.renvarix.blossom.utils.SharedPreferencesUtil
import com.renvarix.blossom.utils.UserUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.renvarix.blossom.ui.home.fragment.FlowerFragment
import com.renvarix.blossom.ui.home.fragment.HostFragment
import com.renvarix.blossom.ui.home.fragment.MeFragment
import com.renvarix.blossom.ui.personalhome.activity.PlayListActivity
import com.renvarix.blossom.utils.AesUtil
import com.renvarix.blossom.wxapi.WXEntryActivity
import java.time.Duration
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertNull

class StartTest : AppTest() {

    /**
     * Returns the already set-up splash activity. Use launching() when the test must later drive
     * its lifecycle.
     */
    private fun launch(): SplashActivity = launching().get()

    private fun launching(): ActivityController<SplashActivity> {
        // Location permissions are granted beforehand, so no permission request interrupts the
        // splash flow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Uses the real launcher intent from the package manager. The !! fails the test if the app
        // declares no launcher activity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(SplashActivity::class.java, launcher).setup()
    }

    @Test
    fun firstLaunchAsksConsentThenOpensHome() {
        val splash = launch()
        // On a first launch, with no stored consent, the latest dialog is the consent dialog.
        val consent: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("个人信息保护指引", consent.findViewById<TextView>(R.id.txt_title).text.toString())
        consent.findViewById<TextView>(R.id.btn_pos).performClick()

        // Agreeing persists "consentAgreement" as true. Later launches read this flag.
        assertTrue(SharedPreferencesUtil.getBoolean(splash, "consentAgreement", false))
        val home = next(HomeActivity::class.java).get()
        assertTrue(splash.isFinishing)
        assertFalse(UserUtil.isLogin())
        val shown = texts(home.findViewById(android.R.id.content))
        // The shown texts are passed as the failure message so a missing tab title is easy to
        // diagnose.
        assertTrue(shown.toString(), shown.containsAll(listOf("首页", "动态", "我的")))
    }

    @Test
    fun declinedConsentClosesTheApp() {
        val splash = launch()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_neg).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(SharedPreferencesUtil.getBoolean(splash, "consentAgreement", false))
    }

    @Test
    fun savedTokenAcceptedByTheServerLogsTheUserIn() {
        SharedPreferencesUtil.putBoolean(app, "consentAgreement", true)
        // Consent is preset so no dialog appears, and the stored token is one the fake server's
        // accounts know.
        SharedPreferencesUtil.putString(app, "token", "tk-seed-lily-0000000000")
        launch()
        next(HomeActivity::class.java)

        assertTrue(UserUtil.isLogin())
        assertEquals("Lily", User.getInstance().nickName)
        val renewed = SharedPreferencesUtil.getString(app, "token", "")
        assertEquals(renewed, User.getInstance().token)
        // Whatever token is stored after launch must match the user's token and resolve to Lily on
        // the server.
        assertEquals(server.accounts.byToken(renewed)!!.get("nickName").asString, "Lily")
    }

    @Test
    fun rejectedTokenStillOpensHomeLoggedOut() {
        SharedPreferencesUtil.putBoolean(app, "consentAgreement", true)
        // A token the server does not accept still leads to home, just logged out.
        SharedPreferencesUtil.putString(app, "token", "tk-expired")
        launch()
        next(HomeActivity::class.java)
        assertFalse(UserUtil.isLogin())
    }

    @Test
    fun tabsSwitchByTheBarAndByMemberTasks() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // single throws unless exactly one fragment is visible, which also catches overlapping
        // tabs.
        fun shown() = home.supportFragmentManager.fragments.single { it.isVisible }

        assertTrue(shown() is HostFragment)
        home.findViewById<TextView>(R.id.tv_me).performClick()
        // Idling lets the fragment transaction from the tab click commit before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown() is MeFragment)
        // Index 3 switches to the FlowerFragment, the same tab switch the bar makes, but called
        // directly.
        home.setCallBack(3)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown() is FlowerFragment)
    }

    @Test
    fun sharedPostLinkOpensThePost() {
        val link = "https://app-host.example/app/share.html?data=" +
                AesUtil.getInstance().encrypt("""{"type":"post","postId":1}""")
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        // The entry activity only routes: it finishes, then home and the post page are started in
        // that order.
        assertTrue(entry.isFinishing)
        next(HomeActivity::class.java)

        val post = next(PlayListActivity::class.java).get()
        // Title, author name and author id come from post 1 in the fake server.
        assertEquals("Morning walk", post.intent.getStringExtra("postTitle"))
        assertEquals("Tom", post.intent.getStringExtra("postUserName"))
        assertEquals(2, post.intent.getIntExtra("postUserId", 0))
    }

    @Test
    fun foregroundTimeIsReportedWhenTheAppGoesToTheBackground() {
        // Registers ProcessLifecycleOwner so app-wide foreground and background events fire in the
        // test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        SharedPreferencesUtil.putBoolean(app, "consentAgreement", true)
        SharedPreferencesUtil.putString(app, "token", "tk-seed-lily-0000000000")
        val splash = launching()
        val home = next(HomeActivity::class.java)
        // The splash is fully closed so that home is the only started activity.
        splash.pause().stop().destroy()
        // Real time passes while home is in the foreground, so there is foreground time to report.
        Thread.sleep(1100)
        home.pause().stop()
        // ProcessLifecycleOwner delays its stop event by about 700 ms, so one idle second lets the
        // background report go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val lily = server.accounts.byToken(User.getInstance().token)!!
        // The server-side account must record a useTime of at least 3.
        waitFor("the use time report") { lily.get("useTime").asInt >= 3 }
    }

    @Test
    fun launcherRelaunchOverTheRunningAppOnlyCloses() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val again = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
        // Marked as not the task root before setup, so onCreate sees a launch over a running task.
        shadowOf(again.get()).setIsTaskRoot(false)
        again.setup()
        assertTrue(again.get().isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
        // This path finishes before any consent dialog is shown or a location client is created.
        assertNull(again.get().locationClient)
    }

    @Test
    fun splashReleasesItsLocationClientWhenItCloses() {
        val splash = launching()
        val location = splash.get().locationClient!!
        waitFor("the location to start") { location.isStarted }
        splash.pause().stop().destroy()
        // Destroying the splash must stop the client it started.
        waitFor("the location client released") { !location.isStarted }
    }

    @Test
    fun imagePipelineKeepsTheAppsDownsamplingAndResizing() {
        val config = Fresco.getImagePipeline().config
        // Both downsampling and network resize-and-rotate must stay enabled in the image pipeline
        // config.
        assertTrue(config.isDownsampleEnabled && config.isResizeAndRotateEnabledForNetwork)
    }
}
