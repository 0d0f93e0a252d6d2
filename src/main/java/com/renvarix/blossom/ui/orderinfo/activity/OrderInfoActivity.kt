/*
 * Shows one order's details, all read from string extras of the launching intent, and lets the
 * user copy the order number or start payment. Prices arrive as whole numbers of the smallest unit
 * and are divided by 100 and formatted to two decimals. The "where" extra decides whether the
 * specification row shows. Paying passes the prepay id to WX_Pay and then closes the screen.
 */
package com.renvarix.blossom.ui.orderinfo.activity

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.ToastUtil
import com.renvarix.blossom.wxapi.utils.WX_Pay
import kotlinx.android.synthetic.main.activity_orderinfo.*
import java.text.DecimalFormat

class OrderInfoActivity : BaseActivity() {
    var orderNumber: String = ""

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orderinfo)
        // Top margin for the back icon and title: dp2px of the status bar height, then reduced by
        // two thirds using integer division, e.g. 70 leaves 70 - 23 * 2 = 24.
        var statusHeight = SizeUtils.getStatusBarHeight(this)
        statusHeight = SizeUtils.dp2px(statusHeight.toFloat())
        statusHeight = statusHeight - statusHeight / 3 * 2
        (iv_back.layoutParams as RelativeLayout.LayoutParams).setMargins(0, statusHeight, 0, 0)
        (tv_title.layoutParams as RelativeLayout.LayoutParams).setMargins(0, statusHeight + 10, 0, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#EDEFEF")
        }
        iv_back.setOnClickListener { finish() }
        tv_name.text = Html.fromHtml(HtmlUtils.replace(intent.getStringExtra("merchantName")))
        tv_spu_name.text = Html.fromHtml(HtmlUtils.replace(intent.getStringExtra("spuTitle")))
        Glide.with(this)
            .load("https://media.example/" + intent.getStringExtra("spuSmallPic"))
            .into(iv_service_icon)
        tv_sku_name.text = Html.fromHtml(HtmlUtils.replace(intent.getStringExtra("skuTitle")))
        tv_paytype.text = intent.getStringExtra("paytype")
        // The "price" extra must be present and numeric or this line throws; "12345" with buyCount
        // "2" shows ￥123.45 and x2 on the next line.
        tv_count.text = "￥" + DecimalFormat("0.00").format((intent.getStringExtra("price")!!.toDouble() / 100.00)) + "\nx" + intent.getStringExtra("buyCount")
        tv_orderid.text = "订单编号：" + intent.getStringExtra("orderNumber")
        tv_creattime.text = "创建时间：" + intent.getStringExtra("createTime")
        // The unit price times the count, with two decimals: "12345" and "2" show 合计：￥246.90.
        tv_expect_price.text = "合计：￥" + DecimalFormat("0.00").format((intent.getStringExtra("price")!!.toDouble() / 100.00) * intent.getStringExtra("buyCount")!!.toInt())
        // Shows totalPrice as given rather than the computed total above, e.g. "24690" gives
        // 实付款：￥246.90.
        tv_actual_price.text = "实付款：￥" + DecimalFormat("0.00").format(intent.getStringExtra("totalPrice")!!.toDouble() / 100.00)
        // Matching is exact and case-sensitive; any other or missing "where" leaves the row's
        // layout visibility unchanged.
        if ("service".equals(intent.getStringExtra("where"), ignoreCase = false)) {
            ll_specification.visibility = View.GONE
        } else if ("specification".equals(intent.getStringExtra("where"), ignoreCase = false)) {
            ll_specification.visibility = View.VISIBLE
            tv_specification.text = intent.getStringExtra("reservationtime")

        }
        // prepayId is read at click time, and if it is absent the !! throws.
        bt_pay.setOnClickListener { wechatPay(intent.getStringExtra("prepayId")!!) }
        tv_copy.setOnClickListener {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("Label", intent.getStringExtra("orderNumber"))
            cm.setPrimaryClip(mClipData)
            ToastUtil.showToast(this, "复制成功")

        }


    }

    /**
     * Passes the order number and totalPrice to UserUtil.setPayInfo before starting payment, then
     * closes this screen as soon as pay returns.
     */
    fun wechatPay(prepayid: String) {
        UserUtil.setPayInfo(intent.getStringExtra("orderNumber"), intent.getStringExtra("totalPrice"))
        val wxPay = WX_Pay(this)
        wxPay.pay(prepayid)
        finish()
    }
}
