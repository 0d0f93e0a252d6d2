/*
 * Sets up process-wide libraries when the app starts and keeps a static reference to the
 * application for code that has no Context. It also watches the whole process's lifecycle through
 * ProcessLifecycleOwner. On start it records the current time in useTime. On stop, if a user is
 * logged in, it posts the elapsed seconds and the user's token to the server.
 */
package com.renvarix.blossom

import android.app.Application
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.tencent.bugly.crashreport.CrashReport
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.constant.RxHttpManager
import com.renvarix.blossom.im.IMClientManager
import com.renvarix.blossom.ui.splash.bean.LoginResponseBean
import com.renvarix.blossom.utils.UserUtil
import org.json.JSONObject
import org.litepal.LitePal
import rxhttp.RxHttp
import java.util.HashMap

class MyApplication : Application(), LifecycleObserver {

    /**
     * Wall-clock milliseconds of the last ON_START. It is reset to 0 only after the server accepts
     * a report.
     */
    var useTime = 0L

    companion object {
        var mApplication: Application? = null

        @JvmStatic
        fun getApplication(): Context {
            // Throws NullPointerException if called before onCreate has assigned mApplication.
            return mApplication!!
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the initializers below, so getApplication() already works while they
        // run.
        mApplication = this
        RxHttpManager.init(this)
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true)
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true)
                .build())
        IMClientManager.getInstance(this).initMobileIMSDK()
        LitePal.initialize(this)
        // Process-wide events arrive here: ON_START when the first activity starts, and ON_STOP
        // after the last one stops.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so MultiDex is installed before any of the
        // startup code above runs.
        MultiDex.install(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        useTime=System.currentTimeMillis()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        if (UserUtil.isLogin()) {
            // Integer division truncates. For example, a start at 1,000,000 ms and a stop at
            // 1,095,500 ms gives 95 seconds.
            reportUseTime(((System.currentTimeMillis() - useTime) / 1000).toInt())
        }
    }


    private fun reportUseTime(time: Int) {
        val map = HashMap<String, Any?>()
        map["token"] = User.getInstance().token
        map["useTime"] = time
        // The JSON body holds the token and useTime. A reply code of 1 means success. Any error is
        // swallowed, so useTime keeps the start value until the next ON_START overwrites it.
        RxHttp.postJson("/app/time/reportUseTime")
                .addAll(JSONObject(map).toString())
                .asClass(LoginResponseBean::class.java)
                .subscribe({ loginBean ->
                    if (loginBean.code == 1) {
                        useTime=0
                    }
                }) { throwable -> }


    }
}
