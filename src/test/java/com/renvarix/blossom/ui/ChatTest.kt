/*
 * Exercises the app's chat against the StubServer and its IM socket, with Lily as the app's user
 * and Tom played by Peer, a plain socket client that logs in over the server's newline-delimited
 * JSON lines, sends messages and reads what the server delivers to him. A test usually logs Lily
 * in, builds Home and waits for its IM login, then drives PersonalHomeActivity, ImActivity or the
 * message tab. Results are checked three ways: the lines Tom's socket receives, the Message and
 * Session rows LitePal stored, and the texts on screen. A Peer's reader thread fills a queue that
 * next drains while waitFor pumps the app's main looper, and every Peer's socket is collected in
 * peers and closed after the test.
 */
package com.renvarix.blossom.ui

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.renvarix.blossom.AppTest
import com.renvarix.blossom.R
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.db.Message
import com.renvarix.blossom.db.Session
import com.renvarix.blossom.im.activity.ImActivity
import com.renvarix.blossom.im.activity.VideoActivity
import com.renvarix.blossom.ui.home.activity.HomeActivity
import com.renvarix.blossom.ui.home.fragment.MessageFragment
import com.renvarix.blossom.ui.personalhome.activity.PersonalHomeActivity
import com.renvarix.blossom.ui.splash.bean.WechatLoginBean
import com.renvarix.blossom.utils.Aes128Util
import com.renvarix.blossom.utils.AesUtil
import com.renvarix.blossom.utils.SharedPreferencesUtil
import com.renvarix.blossom.utils.UserUtil
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.Socket
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

class ChatTest : AppTest() {
    /**
     * IM ids of the two users; on the HTTP side and in sendId the same users appear as numeric ids
     * 1 and 2.
     */
    private val lily = "e1000001"
    private val tom = "e1000002"
    private val peers = mutableListOf<Socket>()

    @After
    fun hangUp() = peers.forEach { it.close() }

    /** Lily logged in, as a login leaves the app. */
    private fun loggedInAsLily() {
        // As a login leaves it: User filled from the server's seeded record and the token saved
        // under "token".
        val record = server.accounts.byToken("tk-seed-lily-0000000000")!!
        UserUtil.setUser(Gson().fromJson(record, WechatLoginBean.DataBean::class.java), app, true)
        SharedPreferencesUtil.putString(app, "token", record.get("token").asString)
    }

    /** Home as a logged-in user reaches it, once its IM login has been answered. */
    private fun home(): ActivityController<HomeActivity> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Home shows a pairing progress dialog while its IM login runs; when it is no longer
        // showing the login was answered. Both must exist after setup, or the !! fails the test at
        // once.
        waitFor("the IM login") { home.get().onLoginProgress!!.progressDialogForPairing!!.isShowing.not() }
        return home
    }

    private fun messages(home: HomeActivity): View {
        home.findViewById<View>(R.id.tv_message).performClick()
        // Idling runs the tab's fragment commit; before it, single finds no MessageFragment and
        // throws.
        shadowOf(Looper.getMainLooper()).idle()
        return home.supportFragmentManager.fragments.single { it is MessageFragment }.requireView()
    }

    private fun rows(list: View): RecyclerView = list.findViewById(R.id.recyclerView)

    /** Tom's phone: his WeChat login, then a plain IM client speaking the stand-in's line protocol. */
    private inner class Peer {
        // Property initializers run in order, so the token exists before init logs in with it; the
        // login answer's data field is encrypted and AesUtil turns it back into JSON.
        val token = JSONObject(AesUtil.getInstance().decrypt(
            post("/blossomApp/app/user/wechatLogin_v104", """{"code":"wx-code-tom"}""").getString("data"))).getString("token")
        // blossom.im holds host and port; only the part after the colon is used, so "host:9000"
        // connects to port 9000 on the loopback address.
        private val socket = Socket("127.0.0.1", System.getProperty("blossom.im")!!.substringAfter(':').toInt()).also { peers.add(it) }
        private val lines = LinkedBlockingQueue<JSONObject>()

        init {
            // A daemon thread, so a reader still blocked on the socket cannot keep the JVM alive;
            // each line must be one JSON object or that line ends the reading.
            thread(isDaemon = true) { runCatching { socket.getInputStream().bufferedReader().forEachLine { lines.add(JSONObject(it)) } } }
            // The IM token is Tom's id encrypted with the first 16 characters of the HTTP token; a
            // shorter token would make substring throw.
            send("login", "userId" to tom, "token" to Aes128Util.getInstance().encrypt(tom, "utf-8", token.substring(0, 16), "0123456789abcdef"))
            // A code of 0 in the answer means the server accepted the login; any other code fails
            // the test here.
            assertEquals(0, next("login").getInt("code"))
        }

        fun send(type: String, vararg fields: Pair<String, Any>) =
            socket.getOutputStream().write("${JSONObject(mapOf("type" to type, *fields))}\n".toByteArray())

        /** The next line of the type, the others dropped. */
        fun next(type: String): JSONObject {
            var line: JSONObject? = null
            // poll does not block and returns null on an empty queue; lines of any other type are
            // thrown away, so a later call cannot see them.
            waitFor("a $type line to Tom") { line = lines.poll(); line?.getString("type") == type }
            return line!!
        }

        /** Tom's session with Lily, from the server as his app would ask for it. */
        fun session(): String = post("/blossomGzh/im/session/getSessionC2C", """{"token":"$token","to":1}""")
            .getJSONObject("data").getString("imSessionPoId")

        /** Sends a text (or an image's server path) as the app does; returns the server's fp of it, from Tom's own copy. */
        fun say(sessionId: String, text: String, type: String = "text"): String {
            // exc carries the sender's profile that the receiving app shows, with sendId as Tom's
            // numeric id.
            val exc = JSONObject(mapOf("nickName" to "Tom", "headPic" to "head/tom.png", "sendId" to 2)).toString()
            val content = JSONObject(mapOf("sessionId" to sessionId, "from" to tom, "to" to lily, "data" to text, "exc" to exc, "type" to type))
            // Each level is serialized to a string and placed in the next: exc inside content,
            // content inside the cmd, the cmd inside the line's dataContent.
            val cmd = JSONObject(mapOf("sendType" to "cmd", "msgType" to 0, "content" to content.toString(), "cFp" to UUID.randomUUID().toString()))
            send("data", "to" to "0", "from" to tom, "dataContent" to cmd.toString(), "fp" to UUID.randomUUID().toString(), "typeu" to -1)
            // The answer is the first data line Tom receives after sending; if an earlier data
            // line to him is still queued, that line is read instead.
            return JSONObject(next("data").getString("dataContent")).getString("fp")
        }
    }

    /** What the IM server delivered to Tom: the envelope and the message it carries. */
    private fun delivered(line: JSONObject): Pair<JSONObject, JSONObject> {
        // The envelope's message field is itself a JSON string and is parsed a second time.
        val bean = JSONObject(line.getString("dataContent"))
        return bean to JSONObject(bean.getString("message"))
    }

    @Test
    fun chatStartsFromAProfileAndTheTextReachesThePeer() {
        loggedInAsLily()
        // Tom connects before Home is built, so he is online when Lily's message goes out.
        val tomsPhone = Peer()
        home()
        // postUserId 2 is Tom's numeric id; the profile loads from the server.
        val profile = Robolectric.buildActivity(PersonalHomeActivity::class.java, Intent().putExtra("postUserId", 2)).setup().get()
        waitFor("Tom's profile") { profile.userInfoBean != null }
        profile.findViewById<View>(R.id.tv_sendmessage).performClick()

        val im = next(ImActivity::class.java).get()
        assertEquals("Tom", im.findViewById<TextView>(R.id.tv_title).text.toString())
        im.findViewById<EditText>(R.id.et_comment).setText("Hello Tom ")
        im.findViewById<View>(R.id.ivEmo).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The first emoji in the panel is appended after the typed text, giving the text checked
        // below.
        im.findViewById<RecyclerView>(R.id.recyclerView_emoji).getChildAt(0).performClick()
        im.findViewById<View>(R.id.bt_send).performClick()

        // The first data line Tom receives is Lily's message.
        val (bean, message) = delivered(tomsPhone.next("data"))
        assertEquals(im.session!!.sessionId, bean.getString("sessionId"))
        assertEquals(listOf(lily, tom, "text", "Hello Tom 😀"), listOf("from", "to", "type", "data").map { message.getString(it) })
        assertEquals("Lily", JSONObject(message.getString("exc")).getString("nickName"))
        // Lily's own copy comes back with the server's fp and clears the input box.
        waitFor("Lily's copy") { LitePal.where("fp = ?", bean.getString("fp")).find(Message::class.java).singleOrNull()?.sendFlag == 3 }
        assertEquals("", im.findViewById<EditText>(R.id.et_comment).text.toString())
        assertEquals(1, im.messageList.size)
    }

    @Test
    fun pickedImageIsUploadedSentAndFetchedBack() {
        loggedInAsLily()
        val tomsPhone = Peer()
        home()
        val im = chatWithTom(tomsPhone.session())
        val photo = File(app.cacheDir, "cat.png")
        // A real 40 by 30 PNG, so the app can decode it and the bytes can be compared after the
        // round trip.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        pick(im, photo)

        val (bean, message) = delivered(tomsPhone.next("data"))
        assertEquals("image", message.getString("type"))
        // The message's data is a path on the server; fetching it must return the exact bytes
        // picked, so the upload changed nothing.
        val served = OkHttpClient().newCall(Request.Builder().url(server.url() + "/" + message.getString("data")).build()).execute().body!!.bytes()
        assertArrayEquals(photo.readBytes(), served)
        // Lily's own copy comes back: the image is fetched from the server and replaces the uploading row.
        assertArrayEquals(photo.readBytes(), File(ownCopy(bean).content).readBytes())
        // One row, of type image: the uploading row was replaced, not joined by a second one.
        assertEquals(listOf("image"), im.messageList.map { it.contentType })
    }

    @Test
    fun anImageThatCannotBeFetchedIsKeptWithoutItsFile() {
        loggedInAsLily()
        val tomsPhone = Peer()
        home()
        // Tom sends an image path that the server does not serve.
        val fp = tomsPhone.say(tomsPhone.session(), "upload/missing.png", "image")
        var stored: Message? = null
        waitFor("the image message") { stored = LitePal.where("fp = ?", fp).find(Message::class.java).singleOrNull(); stored != null }
        assertEquals("image", stored!!.contentType)
        // The message is stored as an image, but no file exists at its content path.
        assertFalse(File(stored!!.content).exists())
    }

    @Test
    fun chatWithYourselfAndEmptyTextAreRefused() {
        loggedInAsLily()
        // postUserId 1 is Lily herself, so starting a chat from this profile is refused.
        val profile = Robolectric.buildActivity(PersonalHomeActivity::class.java, Intent().putExtra("postUserId", 1)).setup().get()
        waitFor("Lily's profile") { profile.userInfoBean != null }
        profile.findViewById<View>(R.id.tv_sendmessage).performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "无法对自己发起会话！" }

        val tomsPhone = Peer()
        val im = chatWithTom(tomsPhone.session())
        // Text of only spaces is refused just like an empty box.
        im.findViewById<EditText>(R.id.et_comment).setText("   ")
        im.findViewById<View>(R.id.bt_send).performClick()
        assertEquals("请输入要发送的内容！", ShadowToast.getTextOfLatestToast())
        // The refusal stores nothing for the session.
        assertEquals(0, LitePal.where("sessionId = ?", im.session!!.sessionId).count(Message::class.java))
    }

    @Test
    fun messageFromAnotherUserIsListedUnreadAndAcknowledged() {
        loggedInAsLily()
        val tomsPhone = Peer()
        // The message tab is open before Tom writes, so the row has to appear on a list already
        // shown.
        val list = messages(home().get())
        val fp = tomsPhone.say(tomsPhone.session(), "Hi Lily")

        waitFor("Tom's row") { texts(rows(list)).contains("Hi Lily") }
        // filter keeps layout order: the sender's name, then the preview, then the unread count of
        // 1.
        assertEquals(listOf("Tom", "Hi Lily", "1"), texts(rows(list)).filter { it in setOf("Tom", "Hi Lily", "1") })
        // The app acknowledges Tom's message with the same fp the server gave it.
        assertEquals(fp, tomsPhone.next("ack").getString("fp"))
        val stored = LitePal.where("fp = ?", fp).find(Message::class.java).single()
        // The stored message is still unread, with readFlag 0.
        assertEquals(listOf(tom, "Hi Lily", 0), listOf(stored.fromId, stored.content, stored.readFlag))
    }

    @Test
    fun sessionOpensReadAndIsDeleted() {
        loggedInAsLily()
        val tomsPhone = Peer()
        val home = home()
        val list = messages(home.get())
        val sessionId = tomsPhone.session()
        tomsPhone.say(sessionId, "First")
        tomsPhone.say(sessionId, "Second")
        // The unread badge reads 2 once both messages have arrived.
        waitFor("two unread") { texts(rows(list)).contains("2") }

        // The only row is Tom's session; tapping its content opens the chat.
        rows(list).getChildAt(0).findViewById<View>(R.id.ll_content).performClick()
        val im = next(ImActivity::class.java).get()
        // The chat lists both messages in the order they were sent.
        assertEquals(listOf("First", "Second"), im.messageList.map { it.content })
        // Resuming Home reloads the list, which now has no badge and previews the last message.
        home.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(rows(list)).toString(), texts(rows(list)).containsAll(listOf("Tom", "Second")) && "2" !in texts(rows(list)))

        rows(list).getChildAt(0).findViewById<View>(R.id.tv_delete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), texts(rows(list)))
        // Deleting the row removes the session and every message in it from the database.
        assertEquals(0, LitePal.where("sessionId = ?", sessionId).count(Session::class.java) + LitePal.where("sessionId = ?", sessionId).count(Message::class.java))
    }

    @Test
    fun longPressDeletesAMessage() {
        loggedInAsLily()
        val tomsPhone = Peer()
        // Here the session is fetched before Home is built, unlike the other tests.
        val sessionId = tomsPhone.session()
        home()
        val fp = tomsPhone.say(sessionId, "Delete me")
        // The message must be stored before the chat opens, since the chat lists it from the
        // database.
        waitFor("the message") { LitePal.where("fp = ?", fp).count(Message::class.java) == 1 }
        val im = Robolectric.buildActivity(ImActivity::class.java, Intent().putExtra("sessionId", sessionId)).setup().get()
        val rows = im.findViewById<RecyclerView>(R.id.recyclerView)
        shadowOf(Looper.getMainLooper()).idle()

        rows.getChildAt(0).findViewById<View>(R.id.ll_content).performLongClick()
        // A long press opens a popup window rather than a dialog; its delete item removes the
        // message.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_delete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The sum is 0 only if the in-memory list, the shown rows and the stored rows are all
        // empty.
        assertEquals(0, im.messageList.size + rows.childCount + LitePal.where("fp = ?", fp).count(Message::class.java))
    }

    @Test
    fun videoEntryOpensTheCallScreenWhichHangsUp() {
        loggedInAsLily()
        // Camera and microphone are granted beforehand, so the call screen opens without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val tomsPhone = Peer()
        val im = Robolectric.buildActivity(ImActivity::class.java, Intent().putExtra("sessionId", tomsPhone.session())
            .putExtra("nickName", "Tom").putExtra("headPic", "head/tom.png").putExtra("toId", tom)).setup().get()
        // ivAdd opens the extra panel that holds the video entry.
        im.findViewById<View>(R.id.ivAdd).performClick()
        im.findViewById<View>(R.id.rlVideo).performClick()

        val call = next(VideoActivity::class.java).get()
        assertEquals("Tom", call.findViewById<TextView>(R.id.tv_nickname).text.toString())
        call.findViewById<View>(R.id.bt_hangup).performClick()
        assertTrue(call.isFinishing)
    }

    @Test
    fun imLoginWithATokenTheServerDoesNotKnowShowsTheError() {
        loggedInAsLily()
        // A token the server never issued; the IM login fails, and the pairing dialog still
        // closes, so home() returns.
        User.getInstance().token = "tk-stale-00000000000000"
        home()
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // The dialog shows the error code the IM server returned.
        assertEquals("Sorry，IM服务器连接失败，错误码=2", shadowOf(dialog).message.toString())
    }

    @Test
    fun olderMessageKeepsTheNewerPreview() {
        loggedInAsLily()
        val tomsPhone = Peer()
        val sessionId = tomsPhone.session()
        val home = home().get()
        tomsPhone.say(sessionId, "Newer")
        // The newer message is stored first, so the older one arrives after it.
        waitFor("the newer message") { LitePal.where("sessionId = ?", sessionId).count(Message::class.java) == 1 }
        val old = mapOf("sessionId" to sessionId, "from" to tom, "to" to lily, "data" to "Older", "type" to "text",
            "exc" to """{"nickName":"Tom","sendId":2}""")
        // The older message, with time 1000, is handed straight to Home's delivery handler as if
        // the IM server had sent it.
        home.showIMInfo_black("fp-old", JSONObject(mapOf("cFp" to "c-old", "fp" to "fp-old", "msgType" to 1, "sessionId" to sessionId,
            "time" to 1000L, "message" to JSONObject(old).toString())).toString())

        // Both messages are stored, but neither session row takes the older text as its preview.
        assertEquals(2, LitePal.where("sessionId = ?", sessionId).count(Message::class.java))
        val rows = LitePal.where("sessionId = ?", sessionId).find(Session::class.java)
        assertEquals(listOf("Newer", "Newer"), rows.map { it.content })
        // There is one session row for each side, keyed by userEid.
        assertEquals(setOf(lily, tom), rows.map { it.userEid }.toSet())
        assertEquals(listOf("Tom", "Tom"), rows.map { it.nickName })
    }

    @Test
    fun chatOverThePeersOnlySessionRowGoesToThePeer() {
        loggedInAsLily()
        val tomsPhone = Peer()
        home()
        val sessionId = tomsPhone.session()
        // A row for the same session as seen from Tom's side is saved first; opening the chat must
        // still address Tom.
        Session().apply { this.sessionId = sessionId; msgType = "C2C"; toId = lily; userEid = tom; nickName = "Lily" }.save()
        val im = chatWithTom(sessionId)
        // The chat's session is the one from Lily's side: she owns it, it points at Tom, and it
        // shows his name.
        assertEquals(listOf(lily, tom, "Tom"), listOf(im.session!!.userEid, im.session!!.toId, im.session!!.nickName))
        im.findViewById<EditText>(R.id.et_comment).setText("Hi Tom")
        im.findViewById<View>(R.id.bt_send).performClick()
        val (_, message) = delivered(tomsPhone.next("data"))
        assertEquals(listOf(lily, tom, "Hi Tom"), listOf("from", "to", "data").map { message.getString(it) })
    }

    @Test
    fun aPickedFileThatIsNoImageIsNotSent() {
        loggedInAsLily()
        val tomsPhone = Peer()
        home()
        val im = chatWithTom(tomsPhone.session())
        ShadowBitmapFactory.setAllowInvalidImageData(false)   // as the platform decoder: no bitmap from a file that holds none
        val broken = File(app.cacheDir, "broken.png").apply { writeText("not an image") }
        val photo = File(app.cacheDir, "dog.png")
        photo.outputStream().use { Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The broken file goes first, so the one data line Tom receives must come from the photo.
        for (picked in listOf(broken, photo)) pick(im, picked)

        val (bean, message) = delivered(tomsPhone.next("data"))
        assertEquals("image", message.getString("type"))
        ownCopy(bean)   // fetched within this test, not during the next one's start
        // Only the photo became a message; the broken file left no row.
        assertEquals(1, im.messageList.size)
    }

    /** A file picked from the gallery through the chat's photo button. */
    private fun pick(im: ImActivity, file: File) {
        im.findViewById<View>(R.id.ivAdd).performClick()
        im.findViewById<View>(R.id.rlPhoto).performClick()
        // The gallery request is answered directly with the file's URI; had the app started no
        // activity for a result, nextStartedActivityForResult would be null and the test fails.
        shadowOf(im).receiveResult(shadowOf(im).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** Lily's own stored copy of a message she sent, once it has come back and been fetched. */
    private fun ownCopy(bean: JSONObject): Message {
        var mine: Message? = null
        // The row is matched by the client's cFp, as the envelope carries it, and counts only once
        // sendFlag reaches 3.
        waitFor("Lily's copy") { mine = LitePal.where("cFp = ?", bean.getString("cFp")).find(Message::class.java).singleOrNull(); mine?.sendFlag == 3 }
        return mine!!
    }

    /** The chat screen with Tom, opened on the given session as his profile opens it. */
    private fun chatWithTom(sessionId: String) = Robolectric.buildActivity(ImActivity::class.java, Intent()
        .putExtra("sessionId", sessionId).putExtra("nickName", "Tom").putExtra("toId", tom)).setup().get()
}

