/*
 * Drives the app's account screens under Robolectric against the StubServer: password login,
 * registration and password reset with SMS codes read back from the server's log, WeChat login by
 * handing an auth response to the entry activity, logout, settings, the profile page and the
 * release of location clients. Screens are reached the way a user reaches them: meTab opens Home's
 * me tab, loginScreen clicks through to LoginActivity, and next waits for the activity the app
 * started. toastOf is the common check: it runs an action, pumps the main looper until a new toast
 * appears and returns that toast's text. loggedInAsLily skips the login screen by filling User
 * from the server's seeded record and saving its token.
 */
package com.renvarix.blossom.ui

import android.app.Activity
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.renvarix.blossom.AppTest
import com.renvarix.blossom.R
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.commonproblem.activity.CommonProblemActivity
import com.renvarix.blossom.ui.contactus.activity.ConstactusActivity
import com.renvarix.blossom.ui.home.activity.HomeActivity
import com.renvarix.blossom.ui.home.fragment.MeFragment
import com.renvarix.blossom.ui.login.activity.LoginActivity
import com.renvarix.blossom.ui.privacyagreement.activity.PrivacyAgreementActivity
import com.renvarix.blossom.ui.register.activity.RegisterActivity
import com.renvarix.blossom.ui.resetpassword.activity.ResetPasswordActivity
import com.renvarix.blossom.ui.settting.activity.SettingActivity
import com.renvarix.blossom.ui.splash.bean.WechatLoginBean
import com.renvarix.blossom.ui.useagreement.activity.UseAgreementActivity
import com.renvarix.blossom.ui.userinfo.activity.UserInfoActivity
import com.renvarix.blossom.utils.CacheUtil
import com.renvarix.blossom.utils.SharedPreferencesUtil
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import net.x52im.mobileimsdk.android.ClientCoreSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class AccountsTest : AppTest() {

    /** The "me" tab of a new Home screen. */
    private fun meTab(): View {
        // setup() runs create, start and resume, so the views exist and are laid out before the
        // tab is clicked.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.tv_me).performClick()
        // The tab click commits the fragment through the main looper; without idling, fragments
        // holds no MeFragment yet and single throws, as it also would for two.
        shadowOf(Looper.getMainLooper()).idle()
        return home.supportFragmentManager.fragments.single { it is MeFragment }.requireView()
    }

    private fun loginScreen(): ActivityController<LoginActivity> {
        // The Home built by meTab stays open under the login screen, and next waits until an
        // intent naming LoginActivity has been started.
        meTab().findViewById<View>(R.id.tv_login).performClick()
        return next(LoginActivity::class.java)
    }

    /** Logged in as the app leaves it after a login: User filled from the server's record, token saved. */
    private fun loggedInAsLily() {
        // byToken gives null for a token the server does not hold, and the !! then fails the test
        // at once; the record's fields map onto the same bean a WeChat login answer is parsed
        // into.
        val record = server.accounts.byToken("tk-seed-lily-0000000000")!!
        UserUtil.setUser(Gson().fromJson(record, WechatLoginBean.DataBean::class.java), app, true)
        // The token is also saved under the "token" key, where the login tests read it back after
        // a real login.
        SharedPreferencesUtil.putString(app, "token", record.get("token").asString)
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The text of the toast that the action leads to. */
    private fun toastOf(action: () -> Unit): String {
        // The count is taken before the action, so a toast shown earlier cannot satisfy the wait:
        // with 3 shown, the wait ends at 4.
        val shown = ShadowToast.shownToastCount()
        action()
        // Server answers arrive on other threads and are handed to the main looper, which waitFor
        // keeps idling; after 8 seconds with no new toast the test fails.
        waitFor("a toast") { ShadowToast.shownToastCount() > shown }
        // If the action leads to two toasts, the text of the later one is returned.
        return ShadowToast.getTextOfLatestToast()
    }

    private fun Activity.logIn(phone: String, password: String) = toastOf {
        type(R.id.et_phone, phone)
        type(R.id.et_password, password)
        findViewById<View>(R.id.bt_login).performClick()
    }

    /** Location off, so a WeChat login goes out without waiting for a fix. */
    private fun locationOff() {
        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) location.setProviderEnabled(provider, false)
    }

    /** The code that the stand-in "sent by SMS" to the telephone. */
    private fun smsCode(telephone: String) = Regex("SMS $telephone \\w+ code (\\d+)").findAll(server.log.joinToString("\n")).last().groupValues[1]

    @Test
    fun passwordLoginStoresTheUserAndOpensHome() {
        val login = loginScreen().get()
        assertEquals("登录成功", login.logIn("13800000001", "lily123456"))
        // next waits for the Home intent, which the app starts only once the login answer has been
        // handled.
        next(HomeActivity::class.java)
        assertTrue(login.isFinishing)
        val user = User.getInstance()
        assertEquals(listOf(1, "Lily", "13800000001"), listOf(user.id, user.nickName, user.telephone))
        assertEquals(user.token, SharedPreferencesUtil.getString(app, "token", ""))
        // Looking the saved token up on the server and finding Lily shows the app stored the
        // server's token, not one of its own.
        assertEquals("Lily", server.accounts.byToken(user.token)!!.get("nickName").asString)
    }

    @Test
    fun loginChecksPhoneAndPasswordAndShowsTheServersRefusal() {
        val login = loginScreen().get()
        // A number starting with 2 and a number of ten digits both get the phone toast; then a
        // five-character password and a wrong password of normal length each get their own toast.
        assertEquals("请输入正确的手机号码", login.logIn("23800000001", "lily123456"))
        assertEquals("请输入正确的手机号码", login.logIn("1380000000", "lily123456"))
        assertEquals("请输入正确的密码", login.logIn("13800000001", "lily1"))
        assertEquals("密码错误", login.logIn("13800000001", "lily654321"))
        // None of the four attempts logs in or closes the login screen.
        assertFalse(UserUtil.isLogin())
        assertFalse(login.isFinishing)
    }

    @Test
    fun registerWithTheSmsCodeThenLogIn() {
        val login = loginScreen().get()
        login.findViewById<View>(R.id.tv_register).performClick()
        val register = next(RegisterActivity::class.java).get()
        register.type(R.id.et_phone, "13900000009")
        val send = register.findViewById<TextView>(R.id.tv_sendCode)
        assertEquals("验证码发送成功", toastOf { send.performClick() })
        // After a sent code the button shows a countdown and stops taking clicks.
        assertTrue(send.text.endsWith("s后重新获取") && !send.isClickable)

        register.type(R.id.et_password, "rose2024")
        // The code is read only after the success toast, by which time the server has logged it.
        register.type(R.id.et_code, smsCode("13900000009"))
        // iv_check ticks the agreement box; without it registration is refused, as
        // registerNeedsTheAgreement shows.
        register.findViewById<View>(R.id.iv_check).performClick()
        assertEquals("注册成功", toastOf { register.findViewById<View>(R.id.bt_register).performClick() })
        next(HomeActivity::class.java)
        assertTrue(register.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(register).resultCode)
        val id = User.getInstance().id
        assertEquals("13900000009", User.getInstance().telephone)

        // After the token is cleared, a login with the new password lands on the same id, so
        // registration created a server account with that password.
        User.getInstance().token = ""
        assertEquals("登录成功", login.logIn("13900000009", "rose2024"))
        assertEquals(id, User.getInstance().id)
    }

    @Test
    fun resetPasswordThenLogInWithTheNewOne() {
        val login = loginScreen().get()
        login.findViewById<View>(R.id.tv_resetpassword).performClick()
        val reset = next(ResetPasswordActivity::class.java).get()
        reset.type(R.id.et_phone, "13800000002")
        assertEquals("验证码发送成功", toastOf { reset.findViewById<View>(R.id.tv_sendCode).performClick() })
        reset.type(R.id.et_password, "tomNew2024")
        reset.type(R.id.et_code, smsCode("13800000002"))
        assertEquals("密码重置成功", toastOf { reset.findViewById<View>(R.id.bt_commit).performClick() })
        assertTrue(reset.isFinishing)

        // The old password is now refused and the new one accepted, and the nickname shows the
        // account kept its profile.
        assertEquals("密码错误", login.logIn("13800000002", "tom123456"))
        assertEquals("登录成功", login.logIn("13800000002", "tomNew2024"))
        assertEquals("Tom", User.getInstance().nickName)
    }

    @Test
    fun smsCodesGoToKnownOrNewPhonesOnlyAndAreCheckedOnce() {
        // RegisterActivity is built directly here, with no login screen beneath it.
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val sendRegister = register.findViewById<View>(R.id.tv_sendCode)
        register.type(R.id.et_phone, "1390000000")
        assertEquals("请输入正确的手机号码", toastOf { sendRegister.performClick() })
        register.type(R.id.et_phone, "13800000001")
        // A phone that already has an account gets no code for registration.
        assertEquals("该手机号已注册", toastOf { sendRegister.performClick() })
        register.type(R.id.et_password, "rose2024")
        // With no code typed, registration stops at the code check.
        assertEquals("请输入验证码", toastOf { register.findViewById<View>(R.id.bt_register).performClick() })

        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java).setup().get()
        val sendReset = reset.findViewById<View>(R.id.tv_sendCode)
        val commit = reset.findViewById<View>(R.id.bt_commit)
        reset.type(R.id.et_phone, "13900000000")
        // For a reset the rule is reversed: only a phone that has an account gets a code.
        assertEquals("该手机号未注册", toastOf { sendReset.performClick() })
        reset.type(R.id.et_phone, "13800000002")
        assertEquals("验证码发送成功", toastOf { sendReset.performClick() })
        reset.type(R.id.et_password, "tomNew2024")
        // A wrong code is refused first; then the code the server really sent is refused as well,
        // so one failed check uses it up.
        reset.type(R.id.et_code, "000000")
        assertEquals("验证码错误", toastOf { commit.performClick() })
        reset.type(R.id.et_code, smsCode("13800000002"))
        assertEquals("验证码错误", toastOf { commit.performClick() })
        assertFalse(reset.isFinishing)
    }

    @Test
    fun weChatIsMissingButItsAuthResponseLogsIn() {
        val login = loginScreen()
        // No WeChat app is installed under Robolectric, so the button only shows the install
        // toast.
        assertEquals("请先安装微信客户端", toastOf { login.get().findViewById<View>(R.id.ll_wxlogin).performClick() })

        // The SDK takes an intent only from the WeChat app, so the response is handed on as the SDK would.
        locationOff()
        // errCode 0 marks a granted authorisation; the server maps this code to Tom's account,
        // which the nickname check below confirms.
        val resp = SendAuth.Resp().apply { code = "wx-code-tom"; errCode = 0 }
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java,
            Intent(app, WXEntryActivity::class.java).putExtras(Bundle().also { resp.toBundle(it) })).setup().get()
        entry.onResp(resp)
        // The entry screen finishes once the login answer has been handled, so the user can be
        // checked after that.
        waitFor("the WeChat login") { entry.isFinishing }
        assertEquals("Tom", User.getInstance().nickName)
        assertEquals(User.getInstance().token, SharedPreferencesUtil.getString(app, "token", ""))
        // Pausing and resuming lets the login screen notice the completed login and finish itself.
        login.pause().resume()
        assertTrue(login.get().isFinishing)
    }

    @Test
    fun refusedWeChatCodeShowsTheServersMessage() {
        locationOff()
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // An empty code is sent and refused by the server, and the toast carries the server's
        // message.
        assertEquals("微信授权失败", toastOf { entry.onResp(SendAuth.Resp().apply { code = ""; errCode = 0 }) })
        assertFalse(UserUtil.isLogin())
    }

    @Test
    fun logoutClearsTheUserAndLogsOutOfIm() {
        loggedInAsLily()
        // A stored flowerNowData value lets the test check that logout clears it too.
        SharedPreferencesUtil.putString(app, "flowerNowData", "2024-05-01")
        val me = meTab()
        assertEquals("Lily", me.findViewById<TextView>(R.id.tv_name).text.toString())
        val im = ClientCoreSDK.getInstance()
        // Home logs into IM with Lily's IM id; waiting for it means logout has an IM session to
        // end.
        waitFor("the IM login") { im.currentLoginUserId == "e1000001" }
        me.findViewById<View>(R.id.tv_loginout).performClick()
        // The logout button only asks; the dialog's positive button carries it out.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick()

        waitFor("the IM logout") { im.currentLoginUserId == null }
        assertFalse(UserUtil.isLogin())
        assertEquals("", User.getInstance().nickName)
        assertEquals("", SharedPreferencesUtil.getString(app, "token", "x"))
        assertEquals("", SharedPreferencesUtil.getString(app, "flowerNowData", "x"))
        assertEquals(View.VISIBLE, me.findViewById<View>(R.id.tv_login).visibility)
    }

    @Test
    fun settingsClearTheCacheAndOpenHelpAndAgreements() {
        meTab().findViewById<View>(R.id.iv_setting).performClick()
        val settings = next(SettingActivity::class.java).get()
        // A 4096-byte file in the cache dir makes the reported size something other than the empty
        // reading "0K".
        val cached = File(app.cacheDir, "picture.bin").apply { writeBytes(ByteArray(4096)) }
        val size = CacheUtil.getTotalCacheSize(app)
        assertNotEquals("0K", size)
        settings.findViewById<View>(R.id.ll_clean).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's message embeds the size read before the click, so both readings must agree.
        assertEquals("检测到${size}缓存可清理,是否清理", dialog.findViewById<TextView>(R.id.txt_msg).text.toString())
        assertEquals("清理成功", toastOf { dialog.findViewById<View>(R.id.btn_pos).performClick() })
        assertFalse(cached.exists())
        assertEquals("0K", CacheUtil.getTotalCacheSize(app))

        // opened reads only the started intent without building the activity, so these two screens
        // are checked by class name alone.
        fun opened(row: Int): String {
            settings.findViewById<View>(row).performClick()
            return shadowOf(app).nextStartedActivity.component!!.className
        }
        assertEquals(ConstactusActivity::class.java.name, opened(R.id.ll_contactus))
        assertEquals(CommonProblemActivity::class.java.name, opened(R.id.ll_feedback))
        settings.findViewById<View>(R.id.ll_useagreement).performClick()
        // The agreement screens are built and must show text beginning with their heading.
        assertTrue(texts(next(UseAgreementActivity::class.java).get().window.decorView).any { it.startsWith("使用协议") })
        settings.findViewById<View>(R.id.ll_privacyagreement).performClick()
        assertTrue(texts(next(PrivacyAgreementActivity::class.java).get().window.decorView).any { it.startsWith("隐私协议") })
    }

    @Test
    fun profilePageShowsTheLoggedInUser() {
        loggedInAsLily()
        meTab().findViewById<View>(R.id.ll_userset).performClick()
        val shown = texts(next(UserInfoActivity::class.java).get().window.decorView)
        // The list of shown texts is the failure message, so a miss shows what the page did
        // display.
        assertTrue(shown.toString(), shown.containsAll(listOf("Lily", "Cats and roses", "13800000001")))
    }

    @Test
    fun registerNeedsTheAgreementAndReportsALostConnection() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val send = register.findViewById<View>(R.id.tv_sendCode)
        val commit = register.findViewById<View>(R.id.bt_register)
        register.type(R.id.et_phone, "13900000009")
        assertEquals("验证码发送成功", toastOf { send.performClick() })
        register.type(R.id.et_password, "rose2024")
        register.type(R.id.et_code, smsCode("13900000009"))
        // With a valid code but the agreement not ticked, registration is refused before any
        // account is made.
        assertEquals("请先阅读并同意《使用协议》和《隐私协议》", toastOf { commit.performClick() })

        // After the tv_tips click the agreement check passes, so the next refusal can only come
        // from the network.
        register.findViewById<View>(R.id.tv_tips).performClick()
        // networkDown swaps RxHttp's client for one whose every request throws, so the toast shows
        // that exception's message.
        networkDown()
        assertEquals("网络连接失败", toastOf { commit.performClick() })
        assertEquals("网络连接失败", toastOf { send.performClick() })
        assertFalse(UserUtil.isLogin() || register.isFinishing)
    }

    @Test
    fun loginAndRegisterReleaseTheirLocationClientsWhenClosed() {
        // Location stays off, yet both screens must still start their clients.
        locationOff()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup()
        // Both screens expose the client they created in setup; a null here fails the test before
        // any wait.
        val clients = listOf(login.get().locationClient!!, register.get().locationClient!!)
        waitFor("the location to start") { clients.all { it.isStarted } }
        // Each screen is taken down to destroy, after which neither client may still report being
        // started.
        login.pause().stop().destroy()
        register.pause().stop().destroy()
        waitFor("the location clients released") { clients.none { it.isStarted } }
    }
}
