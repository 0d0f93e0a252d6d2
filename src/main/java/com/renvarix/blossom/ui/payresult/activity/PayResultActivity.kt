/*
 * Shows a payment's result and reports a daily task to the server at most once per recorded day
 * after a success. onCreate moves the back icon and title down by a third of the status-bar height
 * and maps the status extra to a label. It then fills the order number and price from the PayInfo
 * singleton and shows an advertising dialog. finishWork posts the token and task id, and a reply
 * code of 1 stores today's date under buyNowData, which the success branch checks first.
 */
package com.renvarix.blossom.ui.payresult.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.PayInfo
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.members.bean.MembersBean
import com.renvarix.blossom.utils.SharedPreferencesUtil
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.view.AdvertisingDialog
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toClass

class PayResultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payresult)

        // 动态设置状态栏上移高度
        val statusH = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))
        // Integer division runs left to right: for statusH 75, 75/3*2 is 50, so newStatusH is 25,
        // one third of the height.
        val twoThirds = statusH / 3 * 2
        val newStatusH = statusH - twoThirds

        // 状态栏上移高度
        (findViewById<ImageView>(R.id.iv_back).layoutParams as RelativeLayout.LayoutParams).setMargins(0, newStatusH, 0, 0)
        (findViewById<TextView>(R.id.tv_title).layoutParams as RelativeLayout.LayoutParams).setMargins(0, newStatusH + 10, 0, 0)
        // 底部导航颜色一致
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#EDEFEF")
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // 支付状态
        val status = intent.getStringExtra("status")
        // Any other value, including a missing extra, leaves the label as the layout sets it.
        if (status == "successful") {
            // 显示-支付成功
            findViewById<TextView>(R.id.tv_pay_status).text = "支付成功"
            // 当天尚未完成任务时上报
            if (SharedPreferencesUtil.getString(this, "buyNowData", "") != SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))) {
                finishWork()
            }
        } else if (status == "error") {
            // 显示-支付错误
            findViewById<TextView>(R.id.tv_pay_status).text = "支付错误"
        } else if (status == "stop") {
            // 显示-取消支付
            findViewById<TextView>(R.id.tv_pay_status).text = "取消支付"
        }

        // 设置订单号
        findViewById<TextView>(R.id.tv_order_num).text = PayInfo.getInstance().orderNum
        // 设置支付金额
        findViewById<TextView>(R.id.tv_pay_price).text = "￥" + DecimalFormat("0.00").format(PayInfo.getInstance().price.toDouble() / 100).toString()

        findViewById<Button>(R.id.bt_back).setOnClickListener {
            finish()
        }


        // 弹出广告
        AdvertisingDialog(this)
                .builder()
                .setImage()
                .setCancelable(false)
                .show()
    }

    /**
     * 完成每日任务
     */
    fun finishWork() {
        val map = HashMap<String, Any>()
        map["token"] = User.getInstance().token
        map["workId"] = 2
        // rxLifeScope ties the coroutine to this activity's lifecycle, so the request stops when
        // the activity is destroyed.
        rxLifeScope.launch({
            // Sends the map as a JSON body and suspends until the reply is parsed into a
            // MembersBean.
            val membersBean = RxHttp.postJson("/app/userDayWork/finishWork")
                    .addAll(JSONObject(map).toString())
                    .toClass<MembersBean>()
                    .await()
            // A code other than 1, or a failed request, stores nothing, so the next successful
            // payment tries again.
            if (membersBean.code == 1) {
                val date = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
                SharedPreferencesUtil.putString(this@PayResultActivity, "buyNowData", date)
            }
        }, {

        })
    }
}
