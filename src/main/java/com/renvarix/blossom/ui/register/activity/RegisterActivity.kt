/*
 * Drives phone-number registration: it validates the form, asks the server for an SMS code, signs
 * the password with HMAC-SHA256 and posts the registration together with any location the AMap
 * client has found. onCreate starts location first, so the location fields may be filled by the
 * time the register button is tapped. A successful register call stores the decrypted user and
 * token, opens HomeActivity and returns RESULT_OK to the caller. initForLogin also hooks a login
 * observer from BaseActivity that routes to HomeActivity or to an error dialog depending on the
 * state code it receives.
 */
package com.renvarix.blossom.ui.register.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.rxLifeScope

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.google.gson.Gson
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.ui.home.activity.HomeActivity
import com.renvarix.blossom.ui.login.activity.LoginActivity
import com.renvarix.blossom.ui.register.bean.CodeBean
import com.renvarix.blossom.ui.splash.bean.WechatLoginBean
import com.renvarix.blossom.ui.splash.bean.LoginResponseBean
import com.renvarix.blossom.utils.AesUtil
import com.renvarix.blossom.utils.SharedPreferencesUtil
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.utils.TextViewCountDownTimerUtils
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.AlertDialog2
import com.renvarix.blossom.view.ToastUtil
import com.renvarix.blossom.wxapi.utils.WX_Pay

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.HashMap
import java.util.Observable
import java.util.Observer

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class RegisterActivity : BaseActivity() {
    /**
     * Agreement checkbox state; both iv_check and tv_tips flip it, and registration is refused
     * while it is false.
     */
    var isSelect: Boolean = false
    /**
     * True while the password is shown in plain text; starts hidden to match
     * PasswordTransformationMethod.
     */
    var eye_state = false
    var cityCode: String? = null
    var city: String? = null
    /**
     * Location fields stay 0.0/null until the first successful AMap fix writes them, which the
     * register click uses to decide whether to send location.
     */
    var latitude = 0.0
    var longitude = 0.0
    var district: String? = null
    var adCode: String? = null
    var locationClient: AMapLocationClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initLocation()
        val statusBarHeight1 = SizeUtils.getStatusBarHeight(this)
        val statusBarHeight = SizeUtils.dp2px(statusBarHeight1)
        // Integer arithmetic divides before multiplying, so viewBarSize is about two thirds of the
        // height; e.g. 90 gives 90/3*2 = 60, leaving a top margin of 30 on the back button.
        val viewBarSize = statusBarHeight/3*2
        val iv_back = findViewById<ImageView>(R.id.iv_back)
       val layoutParams = iv_back.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(0,statusBarHeight-viewBarSize,0,0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = getWindow()
            window.setNavigationBarColor(Color.parseColor("#FFFFFF"))
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_sendCode).setOnClickListener {
            val phone: String = findViewById<EditText>(R.id.et_phone).text.toString()
            // Only emptiness, the leading "1" and an exact length of 11 characters are checked
            // here and in the register click.
            if (!TextUtils.isEmpty(phone) && phone.startsWith("1") && phone.length == 11) {
                val map_s: MutableMap<String, Any?> = HashMap()
                map_s["telephone"] = phone
                // The JSON body holds only the telephone field; the context argument is passed
                // along with it.
                sendCode(JSONObject(map_s).toString(),this)
            } else {
                ToastUtil.showToast(this, "请输入正确的手机号码")
            }
        }
        findViewById<ImageView>(R.id.iv_eye).setOnClickListener {
            // Each tap inverts the state, so the icon and the transformation method always change
            // together.
            eye_state = !eye_state
            if (eye_state) {
                findViewById<ImageView>(R.id.iv_eye).setImageResource(R.mipmap.icon_eye_open)
                findViewById<EditText>(R.id.et_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
                // Swapping the transformation method re-renders the text, and this moves the
                // cursor back to the end so typing continues after the last character.
                findViewById<EditText>(R.id.et_password).setSelection(findViewById<EditText>(R.id.et_password).length())
            } else {
                findViewById<ImageView>(R.id.iv_eye).setImageResource(R.mipmap.icon_eye_close)
                findViewById<EditText>(R.id.et_password).transformationMethod = PasswordTransformationMethod.getInstance()
                findViewById<EditText>(R.id.et_password).setSelection(findViewById<EditText>(R.id.et_password).length())
            }
        }
        findViewById<ImageView>(R.id.iv_check).setOnClickListener {
            isSelect = !isSelect
            if (isSelect) {
                findViewById<ImageView>(R.id.iv_check).setImageResource(R.mipmap.icon_agreement_selected)
            } else {
                findViewById<ImageView>(R.id.iv_check).setImageResource(R.mipmap.icon_agreement_unselect)
            }
        }
        // The tips text toggles the same flag and icon as the checkbox, giving the agreement a
        // larger tap target.
        findViewById<TextView>(R.id.tv_tips).setOnClickListener {
            isSelect = !isSelect
            if (isSelect) {
                findViewById<ImageView>(R.id.iv_check).setImageResource(R.mipmap.icon_agreement_selected)
            } else {
                findViewById<ImageView>(R.id.iv_check).setImageResource(R.mipmap.icon_agreement_unselect)
            }
        }

        findViewById<Button>(R.id.bt_register).setOnClickListener {
            val phone: String = findViewById<EditText>(R.id.et_phone).text.toString()
            val password = findViewById<EditText>(R.id.et_password).text.toString()
            val code = findViewById<EditText>(R.id.et_code).text.toString()
            // Checks run in a fixed order: phone, then password, then code, then agreement. The
            // first failure shows its toast and nothing is sent.
            if (!TextUtils.isEmpty(phone) && phone.length == 11 && phone.startsWith("1")) {
                // Password must be 6 to 16 characters inclusive; e.g. length 5 or 17 falls to the
                // "请输入正确的密码" toast.
                if (!TextUtils.isEmpty(password) && (password.length >= 6) and (password.length <= 16)) {
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.showToast(this, "请输入验证码")
                        return@setOnClickListener
                    }
                    if (!isSelect) {
                        ToastUtil.showToast(this, "请先阅读并同意《使用协议》和《隐私协议》")
                        return@setOnClickListener
                    }
                    try {
                        // Only the HMAC-SHA256 of the password under a fixed key is sent, never
                        // the raw password, so the server must compute the same MAC to compare.
                        val mac: Mac = Mac.getInstance("HmacSHA256")
                        val private_key = "HMAC_SECRET_KEY_PLACEHOLDER"
                        mac.init(SecretKeySpec(private_key.toByteArray(), "HmacSHA256"))
                        val bytes: ByteArray = mac.doFinal(password.toByteArray(Charset.forName("utf-8")))
                        // The 32-byte MAC is turned into text by WX_Pay.byteArrayToHexString and
                        // upper-cased before it goes into the body.
                        val sign: String = WX_Pay.byteArrayToHexString(bytes).toUpperCase()
                        val map_s: MutableMap<String, Any?> = HashMap()
                        map_s["telephone"] = phone
                        map_s["password"] = sign
                        map_s["code"] = code
                        // Location is only sent when at least part of it has been obtained
                        if (!(latitude == 0.0 && longitude == 0.0 && (city.isNullOrEmpty() and cityCode.isNullOrEmpty() and district.isNullOrEmpty() and adCode.isNullOrEmpty()))) {
                            map_s["latitude"] = latitude
                            map_s["longitude"] = longitude
                            map_s["city"] = city
                            map_s["cityCode"] = cityCode
                            map_s["district"] = district
                            map_s["adCode"] = adCode
                        }
                        register(JSONObject(map_s).toString())
                    } catch (e: NoSuchAlgorithmException) {
                        e.printStackTrace()
                    } catch (e: InvalidKeyException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                } else {
                    ToastUtil.showToast(this, "请输入正确的密码")
                }
            } else {
                ToastUtil.showToast(this, "请输入正确的手机号码")
            }
        }

        initForLogin()
    }

    /**
     * Only the first successful fix (errorCode 0) is kept, because the client stops right after
     * it. Failed callbacks leave the client running, until onDestroy releases it, and the fields
     * at 0.0/null. A register tap before a fix arrives therefore sends no location.
     */
    fun initLocation() {
        val mlocationClient = AMapLocationClient(this)
        locationClient = mlocationClient
        mlocationClient.setLocationListener(object : AMapLocationListener {
            // Callbacks with a null location or a non-success errorCode are ignored, leaving the
            // fields untouched.
            override fun onLocationChanged(amapLocation: AMapLocation?) {
                if (amapLocation != null) {
                    if (amapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                        longitude = amapLocation.longitude// 获取经度
                        latitude = amapLocation.latitude// 获取纬度
                        city = amapLocation.city// 城市信息
                        cityCode = amapLocation.cityCode// 城市编码
                        district = amapLocation.district// 地区信息
                        adCode = amapLocation.adCode//地区编码
                        // Stopping here makes the first good fix final; later positions are never
                        // recorded.
                        mlocationClient.stopLocation()
                    }
                }
            }
        })
        mlocationClient.startLocation()
    }




    fun initForLogin() {
        // Registers a progress handler with BaseActivity; the observer below relies on
        // onLoginProgress being set, since its !! throws otherwise.
        setOnLoginProgress(RegisterActivity@ this.OnLoginProgress())
        setOnLoginSucessObserver(object : Observer {
            // Hides progress first on every outcome, then branches on the login state.
            override fun update(o: Observable?, arg: Any?) {
                this@RegisterActivity.onLoginProgress!!.showProgressing(false)
                // arg must be an Int, because any other type makes this cast throw. 0 means
                // success, and every other value is shown to the user as an error code.
                val loginState = arg as Int
                if (loginState == 0) {
                    startActivity(
                        Intent(
                            this@RegisterActivity,
                            HomeActivity::class.java
                        )
                    )
                    // RESULT_OK is set before finish so the LoginActivity that started this screen
                    // receives it and can close too.
                    setResult(Activity.RESULT_OK, Intent(this@RegisterActivity, LoginActivity::class.java))
                    finish()
                } else {
                    var dialog: AlertDialog2 = AlertDialog2(this@RegisterActivity).builder()
                    // The dialog cannot be cancelled, so the user must pick one of the two buttons
                    // below.
                    dialog.setGone().setTitle("友情提示").setMsg("Sorry，IM服务器连接失败，错误码=" + loginState)
                        .setCancelable(false).setTextColor().setPositiveButton(
                        "继续使用", object : View.OnClickListener {
                            // Continuing opens HomeActivity but leaves this activity and its
                            // result unchanged.
                            override fun onClick(p0: View?) {
                                startActivity(
                                    Intent(
                                        this@RegisterActivity,
                                        HomeActivity::class.java
                                    )
                                )
                            }

                        })
                    dialog.setNegativeButton(
                        "退出应用", object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                // Exiting only finishes this activity; no result is set, so the
                                // caller sees the default result.
                                finish()
                            }

                        }
                    )
                    dialog.show()
                }
            }

        })
    }
    fun sendCode(string: String, context: Context) {
        // The coroutine is tied to this activity's lifecycle through rxLifeScope. Network, parse
        // and runtime errors inside block all end in onError's toast.
        rxLifeScope.launch(
            block = {
                val param = RxHttp.postJson("/app/user/getRegisterSmsCode")
                val bean = param.addAll(string).toParser(object : SimpleParser<CodeBean>() {}).await()
                if (bean.code==1){
                    // Counts down 60000 ms in 1000 ms ticks on the send-code view itself, e.g. 60
                    // updates before it is usable again.
                    var mTextViewCountDownTimerUtils: TextViewCountDownTimerUtils = TextViewCountDownTimerUtils(findViewById<TextView>(R.id.tv_sendCode), 60000, 1000)
                    mTextViewCountDownTimerUtils.start()
                    ToastUtil.showToast(this@RegisterActivity,"验证码发送成功")
                }else{
                    ToastUtil.showToast(this@RegisterActivity, bean.message)
                }
            },
            onError = {
                ToastUtil.showToast(this@RegisterActivity, it.message)
            })
    }
    fun register(string: String) {
        // Any exception in block, including decryption or Gson failures on bad data, is caught by
        // onError and shown as a toast, with nothing stored.
        rxLifeScope.launch(
            block = {
                val param = RxHttp.postJson("/app/user/userRegister_v104")
                val bean = param.addAll(string).toParser(object : SimpleParser<LoginResponseBean>() {}).await()
                if (bean.code == 1) {
                    // bean.data arrives AES-encrypted; only after AesUtil decrypts it can Gson map
                    // it to the user bean.
                    val json = AesUtil.getInstance().decrypt(bean.data)
                    val user =
                        Gson().fromJson(json, WechatLoginBean.DataBean::class.java)
                    // The user is saved before the token and before navigation, so HomeActivity
                    // starts with the stored session already available.
                    UserUtil.setUser(user, this@RegisterActivity, true)
                    SharedPreferencesUtil.putString(
                        this@RegisterActivity,
                        "token",
                        user.token
                    )
                    ToastUtil.showToast(this@RegisterActivity, "注册成功")
                    startActivity(
                        Intent(
                            this@RegisterActivity,
                            HomeActivity::class.java
                        )
                    )
                    // As in the login observer, the result is set before finish so the calling
                    // LoginActivity gets RESULT_OK.
                    setResult(
                        Activity.RESULT_OK,
                        Intent(
                            this@RegisterActivity,
                            LoginActivity::class.java
                        )
                    )
                    finish()
                } else {
                    // Server-side rejections, such as a wrong code, show the server's message and
                    // keep the form for another try.
                    ToastUtil.showToast(this@RegisterActivity, bean.message)
                }
            },
            onError = {
                ToastUtil.showToast(this@RegisterActivity, it.message)
            })


    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the AMap client; this also ends updates still running when no successful fix
        // ever stopped them.
        locationClient?.onDestroy()
    }

}
