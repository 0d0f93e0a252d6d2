package com.renvarix.blossom

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.renvarix.blossom.bean.PayInfo
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.stub.StubServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import rxhttp.RxHttp
import java.io.IOException
import java.lang.reflect.Modifier
import java.util.concurrent.atomic.AtomicInteger

/** Tests run the app as Android would, against the stand-in server that the blossom.server setting names. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer
    val app: MyApplication get() = ApplicationProvider.getApplicationContext()

    /** A crash on any thread of the app; Bugly's handler would end the whole test JVM instead. */
    @Volatile var crash: Throwable? = null

    @Before
    fun startServer() {
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        server = StubServer.shared()
        server.reset()
        // A new process starts with nobody logged in; this JVM keeps the app's singletons from test to test.
        for (singleton in listOf(User.getInstance(), PayInfo.getInstance())) {
            val fresh = singleton.javaClass.getDeclaredConstructor().newInstance()
            for (field in singleton.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }) {
                field.isAccessible = true
                field.set(singleton, field.get(fresh))
            }
        }
    }

    /** Runs the main looper until the condition holds: the app's requests answer on other threads. */
    fun waitFor(what: String, timeoutMs: Long = 8000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            crash?.let { throw AssertionError("the app crashed", it) }
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** A JSON POST straight to the stand-in, as another client sends it, and its answer. */
    fun post(path: String, body: String): JSONObject = JSONObject(OkHttpClient().newCall(
        Request.Builder().url(server.url() + path).post(body.toRequestBody("application/json".toMediaType())).build()
    ).execute().body!!.string())

    /** A finger's drag on the view from one height to another. */
    fun drag(view: View, from: Float, to: Float) {
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 20f, y, 0))
        }
    }

    /** The list scrolled back to its top, then dragged down from there: pull-to-refresh. */
    fun pull(rv: RecyclerView) {
        rv.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        drag(rv, 5f, 300f)
    }

    /** The list scrolled to its end and dragged up once more, which asks for the next page. */
    fun more(rv: RecyclerView) {
        rv.scrollBy(0, 100_000)
        drag(rv, 300f, 5f)
    }

    /** The next activity the app started, built and resumed as Android would. */
    fun <T : Activity> next(type: Class<T>): ActivityController<T> {
        var intent: Intent? = null
        waitFor("${type.simpleName} to start") {
            intent = shadowOf(app).nextStartedActivity
            intent != null && intent!!.component?.className == type.name
        }
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Every text the view shows, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Requests the app sent after countRequests or networkDown. */
    val requests = AtomicInteger()

    /** The app's requests go on as before, counted. */
    fun countRequests() = RxHttp.init(OkHttpClient.Builder().addInterceptor { requests.incrementAndGet(); it.proceed(it.request()) }.build(), false)

    /** No network from here on: the app's requests fail as with the connection lost (the next test's app has it again). */
    fun networkDown() = RxHttp.init(OkHttpClient.Builder().addInterceptor { requests.incrementAndGet(); throw IOException("网络连接失败") }.build(), false)
}
