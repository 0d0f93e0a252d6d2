/*
 * Drives a password-reset screen. Tapping send-code checks the phone field and posts it to the
 * SMS-code endpoint. Tapping commit checks phone, password and code, hashes the password with
 * HMAC-SHA256, and posts all three to the reset endpoint. Both requests run through rxLifeScope,
 * so they are bound to this activity's lifecycle, and each response counts as success only when
 * its code field equals 1. The eye icon flips eye_state, which alone decides whether the password
 * field shows plain text.
 */
package com.renvarix.blossom.ui.resetpassword.activity

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.rxLifeScope

import com.renvarix.blossom.R
import com.renvarix.blossom.ui.resetpassword.bean.CodeBean
import com.renvarix.blossom.ui.resetpassword.bean.ResetPasswordBean
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.utils.TextViewCountDownTimerUtils
import com.renvarix.blossom.view.ToastUtil
import com.renvarix.blossom.wxapi.utils.WX_Pay

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.io.UnsupportedEncodingException
import java.util.HashMap

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlin.text.Charsets

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class ResetPasswordActivity : AppCompatActivity() {
  /**
   * False means the password is masked; each eye tap inverts it first, and the icon and
   * transformation are then chosen from the new value.
   */
  var eye_state = false
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_resetpassword)
    val y: Int = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this@ResetPasswordActivity))
    // Integer division keeps about one third of the computed height as the back button's top
    // margin; for y = 76, 76 / 3 * 2 = 50, so the margin is 26.
    val y1: Int = y - y / 3 * 2 //保留1/3
    val imageView = findViewById<ImageView>(R.id.iv_back)
    val layoutParams = imageView.layoutParams as ConstraintLayout.LayoutParams
    layoutParams.setMargins(0, y1, 0, 0)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      this.window.navigationBarColor = Color.parseColor("#FFFFFF")
    }

    //返回
    findViewById<ImageView>(R.id.iv_back).setOnClickListener {
      finish()
    }
    //获取验证吗
    findViewById<TextView>(R.id.tv_sendCode).setOnClickListener {
      val phone = findViewById<EditText>(R.id.et_phone)
      val phoneStr: String = phone.text.toString()
      // Only a non-empty, 11-character string whose first character is '1' passes; the check looks
      // at the first character and the length only.
      if (!TextUtils.isEmpty(phoneStr) && phoneStr.startsWith('1') && phoneStr.length == 11) {
        //获取数据
        val hashMap: HashMap<String, String> = HashMap<String, String>()
        hashMap["telephone"] = phoneStr
        //集合传换成JSON数据
        val jsonData: String = JSONObject(hashMap).toString()
        sendCode(jsonData, this@ResetPasswordActivity)
      } else {
        ToastUtil.showToast(this, "请输入正确的手机号码")
      }
    }
    //提交
    findViewById<Button>(R.id.bt_commit).setOnClickListener {
      val phone = findViewById<EditText>(R.id.et_phone)
      val phoneStr: String = phone.text.toString()
      val password = findViewById<EditText>(R.id.et_password)
      val passwordStr: String = password.text.toString()
      val verifyCode = findViewById<EditText>(R.id.et_code)
      val verifyCodeStr: String = verifyCode.text.toString()

      // Checks run in order: phone, then a password length of 6 to 16 inclusive, then a non-empty
      // code. The first failure shows its own toast and nothing is sent.
      if (!TextUtils.isEmpty(phoneStr) && phoneStr.startsWith('1') && phoneStr.length == 11) {
        if (!TextUtils.isEmpty(passwordStr) && passwordStr.length >= 6 && passwordStr.length <= 16) {
          if (TextUtils.isEmpty(verifyCodeStr)) {
            ToastUtil.showToast(this, "请输入验证码")
          } else {
            //密码加密
            try {
              val sha256_HMAC =
                Mac.getInstance("HmacSHA256")
              sha256_HMAC.init(
                SecretKeySpec(
                  "HMAC_SECRET_KEY_PLACEHOLDER".toByteArray(Charsets.UTF_8),
                  "HmacSHA256"
                )
              )
              // The password's UTF-8 bytes are signed with a fixed UTF-8 key. The digest is turned
              // into hex by WX_Pay.byteArrayToHexString and uppercased on the next line, so the
              // request carries this hash in place of the typed password.
              val msg_Sign: String =
                WX_Pay.byteArrayToHexString(
                  sha256_HMAC.doFinal(passwordStr.toByteArray(charset("utf-8")))
                )
              val msgSign = msg_Sign.uppercase()
              val hashMap: HashMap<String, String> = HashMap<String, String>()
              hashMap["telephone"] = phoneStr
              hashMap["password"] = msgSign
              hashMap["code"] = verifyCodeStr
              //集合传换成JSON数据
              val jsonData: String = JSONObject(hashMap).toString()
              resetPassword(jsonData, this@ResetPasswordActivity)
            } catch (e: NoSuchAlgorithmException) {
              e.printStackTrace()
            } catch (e: InvalidKeyException) {
              e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
              e.printStackTrace()
            }
          }
        } else {
          ToastUtil.showToast(this, "请输入正确的密码")
        }
      } else {
        ToastUtil.showToast(this, "请输入正确的手机号码")
      }
    }

    findViewById<ImageView>(R.id.iv_eye).setOnClickListener {
      eye_state = !eye_state
      if (eye_state){
        findViewById<ImageView>(R.id.iv_eye).setImageResource(R.mipmap.icon_eye_open)
        findViewById<EditText>(R.id.et_password)
          .transformationMethod = HideReturnsTransformationMethod.getInstance()
        // Changing the transformation method can move the cursor, so both branches put it back at
        // the end of the current text.
        findViewById<EditText>(R.id.et_password)
          .setSelection(findViewById<EditText>(R.id.et_password).length())
      }else{
        findViewById<ImageView>(R.id.iv_eye).setImageResource(R.mipmap.icon_eye_close)
        findViewById<EditText>(R.id.et_password)
          .transformationMethod = PasswordTransformationMethod.getInstance()
        findViewById<EditText>(R.id.et_password)
          .setSelection(findViewById<EditText>(R.id.et_password).length())
      }
    }
  }

  /**
   * 发送验证码
   */
  fun sendCode(str: String, context: Context) {
    // launch takes a success block and an error block. Network or parse failures land in the
    // second block, which returns without showing anything.
    rxLifeScope.launch({
      RxHttp.postJson("/app/user/getModifyInfoSmsCode")
        .addAll(str).toParser<CodeBean>(object : SimpleParser<CodeBean>() {})
        .await().let {
          // Code 1 means the SMS was sent: the send-code label runs a 60000 ms countdown with 1000
          // ms ticks, which is 60 ticks, and a toast confirms it. Any other code shows the
          // server's message.
          if (it.code == 1) {  //验证码发送成功处理
            //倒计时
            TextViewCountDownTimerUtils(
              findViewById<TextView>(R.id.tv_sendCode), 60000, 1000
            ).start()
            ToastUtil.showToast(this@ResetPasswordActivity, "验证码发送成功");
            return@launch
          }
          ToastUtil.showToast(this@ResetPasswordActivity, it.message)
        }
    }, {
      //验证码发送失败
      return@launch
    })
  }

  /**
   * 忘记密码重置
   */
  fun resetPassword(str: String, context: Context) {
    rxLifeScope.launch({
      RxHttp.postJson("/app/user/resetPassword")
        .addAll(str).toParser<ResetPasswordBean>(object : SimpleParser<ResetPasswordBean>() {})
        .await().let {
          // On code 1 the same countdown starts on the send-code label, a success toast shows and
          // the activity finishes. Otherwise the server's message is shown and the screen stays
          // open.
          if (it.code == 1) {  //密码重置成功处理
            //倒计时
            TextViewCountDownTimerUtils(
              findViewById<TextView>(R.id.tv_sendCode), 60000, 1000
            ).start()
            ToastUtil.showToast(this@ResetPasswordActivity, "密码重置成功");
            finish()
            return@launch
          }
          ToastUtil.showToast(this@ResetPasswordActivity, it.message)
        }
    }, {
      //重置请求失败
      return@launch
    })
  }


}
