/*
 * Signs a user in by phone and password, or starts a WeChat authorization request instead. On
 * create it starts a one-shot location fix, lays out the screen, wires the buttons and asks for
 * storage and location permissions. The location listener writes six fields that the login click
 * later reads, so a login sent before a fix arrives carries no location. A valid login hashes the
 * password with HMAC-SHA256, posts JSON, decrypts the response data, saves the user and token, and
 * opens the home screen. The activity also closes itself when the user is already logged in on
 * resume, or when registration returns RESULT_OK.
 */
package com.renvarix.blossom.ui.login.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.rxLifeScope

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.google.gson.Gson
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.ui.home.activity.HomeActivity
import com.renvarix.blossom.ui.register.activity.RegisterActivity
import com.renvarix.blossom.ui.resetpassword.activity.ResetPasswordActivity
import com.renvarix.blossom.ui.splash.bean.WechatLoginBean
import com.renvarix.blossom.ui.splash.bean.LoginResponseBean
import com.renvarix.blossom.utils.AesUtil
import com.renvarix.blossom.utils.SharedPreferencesUtil
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.ToastUtil
import com.renvarix.blossom.wxapi.utils.WX_Pay

import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.io.UnsupportedEncodingException

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toParser

/**
 * Location fields start at their defaults, and the login click treats all-default values as "no
 * fix".
 */
class LoginActivity : BaseActivity() {
    /**
     * 眼睛状态变量
     */
    var eye_state = false

    var longitude = 0.0
    var latitude = 0.0
    var city: String? = null
    var cityCode: String? = null
    var district: String? = null
    var adCode: String? = null
    /**
     * Kept so that onDestroy can release the client; it is null until initLocation runs.
     */
    var locationClient: AMapLocationClient? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Location starts before getPermission asks for the location permission group at the end
        // of onCreate.
        initLocation();
        val statusBarHeight = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))
        // Integer arithmetic: a height of 72 gives 72 - 24*2 = 24, and 70 gives 70 - 23*2 = 24, so
        // the margin is about a third of the height.
        val topMargin = statusBarHeight - statusBarHeight / 3 * 2
        (iv_back.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, topMargin, 0, 0)

        // 5.0以上系统导航栏设为白色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // navigationBarColor exists only from API 21, hence the version check.
            window.navigationBarColor = Color.parseColor("#FFFFFF")
        }
        iv_back.setOnClickListener {

            finish()
        }
        tv_resetpassword.setOnClickListener {
            startActivity(Intent(this, ResetPasswordActivity::class.java))
        }
        tv_register.setOnClickListener {
            // Request code 1 is the one onActivityResult checks before closing this screen.
            startActivityForResult(Intent(this, RegisterActivity::class.java), 1)
        }
        iv_eye.setOnClickListener {
            eye_state = !eye_state
            if (eye_state) {
                // 显示密码
                iv_eye.setImageResource(R.mipmap.icon_eye_open)
                et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                // Keeps the cursor at the end of the text after the transformation method is
                // swapped.
                et_password.setSelection(et_password.length())
            } else {
                //隐藏密码
                iv_eye.setImageResource(R.mipmap.icon_eye_close)
                et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                et_password.setSelection(et_password.length())
            }
        }

        /*登录按钮*/
        bt_login.setOnClickListener {
            val phoneNum: String = et_phone.text.toString()
            val password: String = et_password.text.toString()
            // The number must start with "1" and have exactly 11 characters, so "13800000000"
            // passes and "23800000000" fails; other characters are not checked.
            if (TextUtils.isEmpty(phoneNum) || !phoneNum.startsWith("1") || phoneNum.length != 11) {
                ToastUtil.showToast(this, "请输入正确的手机号码")
                return@setOnClickListener
            }
            // Length 6 through 16 inclusive; for example, 5 or 17 characters are rejected.
            if (TextUtils.isEmpty(password) || password.length < 6 || password.length > 16) {
                ToastUtil.showToast(this, "请输入正确的密码")
                return@setOnClickListener
            }
            try { //创建一个提供HmacSHA256算法的Mac实例
                // The password is never sent as typed: it is replaced by the HMAC-SHA256 digest
                // under a fixed key, hex encoded and upper-cased.
                val mac = Mac.getInstance("HmacSHA256")
                //创建一个HmacSHA256 的秘钥
                val secretKeySpec = SecretKeySpec("HMAC_SECRET_KEY_PLACEHOLDER".toByteArray(charset("UTF-8")), "HmacSHA256")
                //使用秘钥初始化一个Mac实例
                mac.init(secretKeySpec)
                //将待加密的数据转成utf-8 格式
                val bytes = password.toByteArray(Charset.forName("utf-8"))
                //返回结果执行HMAC 摘要操作
                val doFinal = mac.doFinal(bytes)
                //摘要结果做hex 编码转换成字符串返回。
                val cipherStr = WX_Pay.byteArrayToHexString(doFinal)
                val toUpperCase = cipherStr.toUpperCase()
                val map =
                    HashMap<String, Any?>()
                map["telephone"] = phoneNum
                map["password"] = toUpperCase
                // Location goes into the request if any one field differs from its default, so a
                // fix with a null city still sends the coordinates.
                if (!(longitude == 0.0 && latitude == 0.0 && city.isNullOrEmpty() && cityCode.isNullOrEmpty() && district.isNullOrEmpty() && adCode.isNullOrEmpty())) { //不为空就传
                    map["latitude"] = latitude
                    map["longitude"] = longitude
                    map["city"] = city
                    map["cityCode"] = cityCode
                    map["district"] = district
                    map["adCode"] = adCode
                }
                val jsonstr = JSONObject(map).toString()
                // The JSON text becomes the request body through addAll in login.
                login(jsonstr)

            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            } catch (e: InvalidKeyException) {
                e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }


        }
        ll_wxlogin.setOnClickListener {
            setWXLogin()
        }
        getPermission()
    }



    /**
     * Only a successful result is stored and stops the client; error results are ignored, so the
     * client keeps locating until one succeeds or onDestroy runs.
     */
    fun initLocation(){
        //初始化客户端
        val locationClient = AMapLocationClient(this);
        this.locationClient = locationClient

        locationClient.setLocationListener(AMapLocationListener { amapLocation: AMapLocation? ->
            if (amapLocation != null && amapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {  //可在其中解析amapLocation获取相应内容。
                // Overwritten on success; the login click reads whatever values are present when
                // it is tapped.
                longitude = amapLocation.longitude // 获取经度
                latitude = amapLocation.latitude // 获取纬度
                city = amapLocation.city
                cityCode = amapLocation.cityCode
                district = amapLocation.district
                adCode = amapLocation.adCode
                // 拿到一次结果后停止定位
                locationClient.stopLocation()
            }
        })
        //启动定位
        locationClient.startLocation();
    };




    /**
     * 登录
     *
     * @param str 登录参数的JSON字符串
     */
    fun login(str: String) {
        // Runs in the activity's lifecycle scope; a network or parse exception goes to onError and
        // shows its message as a toast.
        rxLifeScope.launch({
            // LoginParser turns the response into LoginResponseBean before the code check.
            val wechatLoginBean: LoginResponseBean = RxHttp.postJson("/app/user/passwordLogin_v104")
                .addAll(str)
                .toParser(LoginParser())
                .await()

            // Only code 1 counts as success; the data field holds an encrypted string that must be
            // decrypted before JSON parsing.
            if (wechatLoginBean.code == 1) { //登陆成功
                // data解密
                val decrypt = AesUtil.getInstance().decrypt(wechatLoginBean.data)
                val gson = Gson()
                // The decrypted data is read as WechatLoginBean.DataBean.
                val dataBean = gson.fromJson<WechatLoginBean.DataBean>(decrypt, WechatLoginBean.DataBean::class.java)

                UserUtil.setUser(dataBean, this@LoginActivity, true)
                // The token is also written under the key "token", in addition to the user saved
                // above.
                SharedPreferencesUtil.putString(this@LoginActivity, "token", dataBean.token)

                ToastUtil.showToast(this@LoginActivity, "登录成功")
                startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                // Finishing removes the login screen so that Back from home does not return to it.
                finish()
            } else { //登陆失败
                // Any other code shows the server's message.
                ToastUtil.showToast(this@LoginActivity, wechatLoginBean.message)
            }
        }, onError = {    ToastUtil.showToast(this@LoginActivity, it.message)
        })
    }


    private fun setWXLogin() {
        val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Holds whether the WeChat app is installed; without it, no request is sent and a toast
        // asks the user to install the app.
        var isPaySupported: Boolean = api.isWXAppInstalled();
        if (isPaySupported) {
            var req= SendAuth.Req();
            req.scope = "snsapi_userinfo"
            // The state value is returned with the authorization response so it can be matched to
            // this request.
            req.state = "skit_wx_login"
            api.sendReq(req);
        } else {
            ToastUtil.showToast(this, "请先安装微信客户端")
        }
    }

    /**
     * Storage management and the location group are requested together; granting needs no action
     * here.
     */
    fun getPermission() {

        XXPermissions.with(this)
                .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .permission(Permission.Group.LOCATION)
                .request(object : OnPermission {
            override fun hasPermission(granted: List<String>, all: Boolean) {}
            override fun noPermission(denied: List<String>, quick: Boolean) {
                // quick is true when a permission was permanently denied, so the settings page for
                // the denied permissions is opened; the toasts mention storage even when location
                // was the one denied.
                if (quick) {
                    ToastUtil.showToast(this@LoginActivity, "被永久拒绝授权，请手动授予存储权限")
                    XXPermissions.startPermissionActivity(this@LoginActivity, denied)
                } else {
                    ToastUtil.showToast(this@LoginActivity, "获取存储权限失败")
                }
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Closes this screen if a login finished while it was in the background.
        if (UserUtil.isLogin()) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from RegisterActivity, request code 1, closes the login screen.
        if (resultCode == RESULT_OK && requestCode == 1) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops and frees the location client, which may still be running if no fix ever
        // succeeded.
        locationClient?.onDestroy()
    }
}
