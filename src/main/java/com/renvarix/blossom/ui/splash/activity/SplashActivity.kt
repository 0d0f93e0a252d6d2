/*
 * Shows the splash screen, starts a location fix and then routes the user to the home screen. On
 * first launch a consent dialog must be accepted before permissions are requested; consent is then
 * stored in shared preferences, so later launches request permissions directly. Permission results
 * lead to toHome, which waits two seconds and either goes straight home or, if a token is stored,
 * posts it with any location fields to the auto-login endpoint. The location listener fills the
 * fields that autoLogin reads, and every autoLogin outcome ends by opening HomeActivity and
 * finishing this activity.
 */
package com.renvarix.blossom.ui.splash.activity

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.lifecycle.rxLifeScope

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.google.gson.Gson
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.ui.home.activity.HomeActivity
import com.renvarix.blossom.ui.privacyagreement.activity.PrivacyAgreementActivity
import com.renvarix.blossom.ui.splash.bean.WechatLoginBean
import com.renvarix.blossom.ui.splash.bean.LoginResponseBean
import com.renvarix.blossom.utils.AesUtil
import com.renvarix.blossom.utils.SharedPreferencesUtil
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.AlertDialog1
import com.renvarix.blossom.view.AlertDialog2
import com.renvarix.blossom.view.ToastUtil

import java.util.HashMap
import java.util.Observable
import java.util.Observer
import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class SplashActivity : BaseActivity() {
    /**
     * These stay at 0.0 and null until the first successful fix, and autoLogin treats that
     * all-default state as having no location.
     */
    var longitude: Double = 0.0
    var latitude: Double = 0.0
    var city: String? = null
    var cityCode: String? = null
    var district:String? = null
    var adCode:String? = null
    /**
     * Kept so onDestroy can release the client.
     */
    var locationClient: AMapLocationClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // When the launcher icon is tapped while this task already has other activities on top,
        // finishing here shows the existing task instead of a second splash.
        if (!isTaskRoot){
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)){
                if (action != null && action == Intent.ACTION_MAIN){
                    finish()
                }
            }
        }
        // super.onCreate still runs before the early return because the framework requires it; the
        // isFinishing check then skips layout and all setup.
        super.onCreate(savedInstanceState)
        if (isFinishing) return
        setContentView(R.layout.activity_splash)

        // 开始定位
        initLocation()
        // 已同意协议则直接申请权限，否则先弹出协议对话框
        if (SharedPreferencesUtil.getBoolean(this,"consentAgreement",false)){
            getPermission()
        }else{
            showDialog()
        }
        initForLogin()

    }

    fun initForLogin() {
        onLoginProgress = OnLoginProgress(this)
        setOnLoginSucessObserver( object : Observer{
            override fun update(o: Observable?, arg: Any?) {
                onLoginProgress!!.showProgressing(false)
                // The observer argument is cast to Int: 0 goes home at once, and any other value
                // is shown as an error code with a choice to continue home or quit.
                val flag = arg as Int
                if (flag == 0) {
                    startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                    finish()
                } else {
                    val alertDialog = AlertDialog2(this@SplashActivity).builder()
                    alertDialog.setGone().setTitle("友情提示").setMsg("Sorry，IM服务器连接失败，错误码=$flag")
                        .setCancelable(false).setTextColor().setPositiveButton(
                            "继续使用"
                        ) {
                            startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                            finish()
                        }
                    alertDialog.setNegativeButton("退出应用") { finish() }
                    alertDialog.show()
                }
            }

        })
    }

    fun initLocation(){
        // Held in a local value so the listener can stop this same client after a fix.
        val mLocationClient = AMapLocationClient(this)
        locationClient = mLocationClient
        val mLocationListener: AMapLocationListener = object : AMapLocationListener {
            override fun onLocationChanged(amapLocation: AMapLocation?) {
                if (amapLocation != null) {
                    if (amapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {//定位成功回调信息，设置相关消息
                        longitude = amapLocation.longitude//获取经度
                        latitude = amapLocation.latitude//获取纬度
                        city = amapLocation.city//城市信息
                        cityCode = amapLocation.cityCode
                        district = amapLocation.district
                        adCode = amapLocation.adCode
                        // Location stops after the first successful fix. Failed fixes leave it
                        // running until onDestroy releases it.
                        mLocationClient.stopLocation()
                    }
                }
            }
        }
        mLocationClient.setLocationListener(mLocationListener)
        mLocationClient.startLocation()
    }

    fun getPermission() {
        XXPermissions.with(this)
            .permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .permission(Permission.Group.LOCATION)
            .request(object : OnPermission {
                // isAll is ignored, so a partial grant also proceeds to toHome.
                override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                    toHome()
                }

                override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                    // The code treats quick as a permanent refusal, as its toast says: it opens
                    // home and the permission settings page, then finishes instead of waiting for
                    // auto-login.
                    if (quick) {
                        startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                        ToastUtil.showToast(this@SplashActivity, "被永久拒绝授权，请手动授予存储权限")
                        XXPermissions.startPermissionActivity(this@SplashActivity, denied)
                        finish()
                    } else {
                        toHome()
                    }
                }
            })
    }
    private fun showDialog(){
        // Span offsets index this string: 13 to 19, with the end exclusive, covers 《使用协议》, and 20
        // to 26 covers 《隐私协议》, so editing the text before them means updating these numbers.
        var builder =
            SpannableStringBuilder("欢迎您使用花花!我们将通过《使用协议》和《隐私协议》帮助您了解我们收集、使用、存储和共享个人信息的情况，了解您的相关权利。为了帮您保存设置的个人信息及识别设备、安全风险，我们需要申请设备权限和设备信息。\n如您同意，请点击确定按钮以接受我们的服务")
        // 《使用协议》和《隐私协议》两段文字可点击
        builder.setSpan(UseAgreementSpan(),13,19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(PrivacyAgreementSpan(),20,26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        AlertDialog1(this).builder().setGone().setTitle("个人信息保护指引").setTextBuilder(builder).setTextColor()
            .setPositiveButton("确定") {
                // Consent is saved before requesting permissions, so the next launch skips this
                // dialog even if the user leaves during the permission prompt.
                SharedPreferencesUtil.putBoolean(this, "consentAgreement", true)
                getPermission()
            }.setNegativeButton("取消") { finish() }.setCancelable(false).show()
    }

    inner class UseAgreementSpan : ClickableSpan(){
        override fun updateDrawState(ds: TextPaint) {
            // Drawn in the title color without an underline so the link reads as styled text.
            ds.color = resources.getColor(R.color.titleColor)
            ds.isUnderlineText = false
        }
        override fun onClick(widget: View) {
            startActivity(Intent(this@SplashActivity, PrivacyAgreementActivity::class.java))
        }
    }
    inner class PrivacyAgreementSpan : ClickableSpan(){
        override fun updateDrawState(ds: TextPaint) {
            ds.color = resources.getColor(R.color.titleColor)
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            startActivity(Intent(this@SplashActivity, PrivacyAgreementActivity::class.java))
        }
    }
    fun toHome() {
        // The task runs once after 2000 ms on the Timer's own thread, and each branch cancels the
        // timer so that thread ends.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                val token = SharedPreferencesUtil.getString(this@SplashActivity, "token", "")
                // The empty-string default means no token was ever saved, so the user goes home
                // without a login request.
                if (token.isNotEmpty()) {
                    autoLogin(token)
                    timer.cancel()
                } else {
                    startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                    finish()
                    timer.cancel()
                }
            }
        },2000)
    }
    private fun autoLogin(token: String) {
        var map = HashMap<String,Any?>()
        map["token"] = token
        // 定位信息全部为空时不上传
        if (!(longitude == 0.0 && latitude == 0.0 && city.isNullOrEmpty() && cityCode.isNullOrEmpty() && district.isNullOrEmpty() && adCode.isNullOrEmpty())){
            map["latitude"] = latitude
            map["longitude"] = longitude
            map.set("city",city)
            map.set("cityCode",cityCode)
            map.set("district",district)
            map.set("adCode",adCode)
        }
        // The first block handles the response; the second runs on any exception from the request,
        // decryption or parsing and still goes home.
        rxLifeScope.launch({
            val wechatLoginBean = RxHttp.postJson("/app/user/autoLogin_v104")
                .addAll(JSONObject(map).toString())
                .toParser<LoginResponseBean>(object : SimpleParser<LoginResponseBean>() {})
                .await()
            // Only code 1 is treated as success; any other code skips the user update and goes
            // home with the old token left in storage.
            if (wechatLoginBean.code == 1) {
                // The data field arrives encrypted and must be decrypted before Gson can parse it
                // as a DataBean.
                val dataString = AesUtil.getInstance().decrypt(wechatLoginBean.data)
                val data =
                    Gson().fromJson(dataString, WechatLoginBean.DataBean::class.java)
                UserUtil.setUser(data, this@SplashActivity, true)
                // 保存新的token
                SharedPreferencesUtil.putString(this@SplashActivity, "token", data.token)
                startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                finish()
            } else {
                startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                finish()
            }
        },{
            startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
            finish()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the location client, which may still be running if no fix ever succeeded.
        locationClient?.onDestroy()
    }

}
