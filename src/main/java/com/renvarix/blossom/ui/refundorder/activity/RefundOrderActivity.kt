/*
 * Shows one order's details from string intent extras and lets the user submit a refund request
 * for it. onCreate shifts the back icon and title below the status bar, fills the merchant,
 * product, SKU, price, status, payment type and order number views, loads the thumbnail with
 * Glide, and wires the back, copy and submit buttons. The extras skuPrice, orderProgress and
 * orderSpuCameraDownPaymentFlag must be present and numeric, or onCreate throws. Submitting posts
 * the token, order number, chosen spinner reason and typed text as JSON, parses the reply with
 * RefundOrderParser, and closes the screen only on code 1.
 */
package com.renvarix.blossom.ui.refundorder.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.lifecycle.rxLifeScope

import com.bumptech.glide.Glide
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.refundorder.bean.RefundOrderBean
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.view.ToastUtil

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toParser

class RefundOrderActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refundorder)
        val statusBarHeight: Int = SizeUtils.getStatusBarHeight(this@RefundOrderActivity)
        val dp: Int = SizeUtils.dp2px(statusBarHeight)
        // Integer arithmetic keeps roughly a third of dp: with dp = 72, 72 / 3 * 2 = 48 and top =
        // 24; with dp = 70, 70 / 3 = 23, so top = 70 - 46 = 24.
        val top = dp - dp / 3 * 2
        val backParams = findViewById<ImageView>(R.id.iv_back).layoutParams as RelativeLayout.LayoutParams
        backParams.setMargins(0, top, 0, 0) //4个参数按顺序分别是左上右下
        val titleParams = findViewById<TextView>(R.id.tv_title).layoutParams as RelativeLayout.LayoutParams
        // The title sits 10 px lower than the back icon, so both use the same base margin top.
        titleParams.setMargins(
            0,
            top + 10,
            0,
            0
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#EDEFEF")
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val tvName = findViewById<TextView>(R.id.tv_name)
        tvName.text =
            Html.fromHtml(HtmlUtils.replace(intent.getStringExtra("merchantName")));
        val tvTitle = findViewById<TextView>(R.id.tv_spu_name)
        tvTitle.text =
            Html.fromHtml(HtmlUtils.replace(intent.getStringExtra("orderSpuCameraTitle")));
        val ivIcon = findViewById<ImageView>(R.id.iv_service_icon)
        Glide.with(this@RefundOrderActivity)
            .load("https://media.example/" + intent.getStringExtra("orderSpuCameraSmallPic"))
            .into(ivIcon)
        val tvContent = findViewById<TextView>(R.id.tv_sku_name)
        tvContent.text = Html.fromHtml(HtmlUtils.replace(intent.getStringExtra("orderSkuCameraTitle")));
        val tvCount = findViewById<TextView>(R.id.tv_count)
        // skuPrice is read as an amount in hundredths and shown with two decimals, so "1999"
        // becomes 19.99; orderCount follows on a second line after an x.
        tvCount.text =
            "￥" + DecimalFormat("0.00").format(
                intent.getStringExtra("skuPrice")!!.toDouble()/100) + "\n" + "x" + intent.getStringExtra("orderCount")

        // Unknown progress codes leave the label untouched
        val orderProgress: String? = when (intent.getStringExtra("orderProgress")!!.toInt()) {
            0, 10 -> "待支付"
            20 -> "支付中"
            30, 32 -> "待发货"
            31, 51 -> "申请退款"
            40 -> "待确认"
            60 -> "退款中"
            61 -> "退款成功"
            70, 71 -> "待评价"
            90, 91 -> "订单已取消"
            // Codes 52 and 53 share the label of code 60, just as 31 and 51 share one label.
            52, 53 -> "退款中"
            80, 81, 82 -> "交易完成"
            else -> {
                null
            }
        }
        if (orderProgress != null) {
            findViewById<TextView>(R.id.tv_order_progress).text = orderProgress
        }

        val tvPayType = findViewById<TextView>(R.id.tv_paytype)
        // Only a flag of exactly 0 counts as full payment; any other integer shows the deposit
        // label.
        if (intent.getStringExtra("orderSpuCameraDownPaymentFlag")!!.toInt() == 0) {
            tvPayType.text = "支付方式：全款"
        } else {
            tvPayType.text = "支付方式：定金"
        }

        val tvOrderId = findViewById<TextView>(R.id.tv_orderid)
        tvOrderId.text = "订单编号：" + intent.getStringExtra("orderNumber")

        // These entries are the exact text sent as refundType in refundOrder, because the selected
        // item is sent through toString.
        val list: MutableList<String> = ArrayList()
        list.add("不想要了")
        list.add("描述不符")
        list.add("其他")
        val spinner = findViewById<Spinner>(R.id.spinner)
        //声明一个下拉列表的数组适配器
        val spinnerAdapter = ArrayAdapter(
            this@RefundOrderActivity,
            android.R.layout.simple_spinner_item,
            list
        )
        //设置下拉列表的风格
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        //将适配器添加到下拉列表上
        spinner.adapter = spinnerAdapter
        findViewById<Button>(R.id.bt_commit).setOnClickListener {
            refundOrder()
        }

        //获取剪贴板管理器：
        findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            // The copied text is the orderNumber extra, the same value shown in tv_orderid and
            // sent with the refund request.
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("Label", intent.getStringExtra("orderNumber"))
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            ToastUtil.showToast(this@RefundOrderActivity, "复制成功")
        }
    }

    /**
     * Reads the request fields at call time, so the spinner choice and typed reason are whatever
     * is on screen when submit is pressed.
     */
    private fun refundOrder() {
        showProgressDialog("请稍候")
        val requestMap: MutableMap<String, String?> = HashMap()
        // Throws if no User instance exists; a null token or orderNumber is still put into the
        // map.
        requestMap["token"] = User.getInstance()!!.token
        requestMap["orderNumber"] = intent.getStringExtra("orderNumber")
        val spinner = findViewById<Spinner>(R.id.spinner)
        requestMap["refundType"] = spinner.selectedItem.toString()
        val content = findViewById<EditText>(R.id.et_content)
        requestMap["refundReason"] = content.text.toString()
        // The first lambda runs the request in a coroutine tied to this activity's lifecycle; the
        // second runs on any exception, so the progress dialog is hidden on both paths.
        rxLifeScope.launch({
            val parser = RxHttp.postJson("/app/order/refundOrder")
                .addAll(JSONObject(requestMap).toString()).toParser(
                    RefundOrderParser()
                )
            val results: RefundOrderBean = parser.await()
            hideProgressDialog()
            // Only code 1 closes the screen; codes 100 and 102 show the same fixed message, and
            // any other code shows the server's message.
            if (results.code == 1) {
                ToastUtil.showToast(this@RefundOrderActivity,"提交成功")

                finish()
            } else if (results.code == 102) {
                ToastUtil.showToast(this@RefundOrderActivity,"暂无更多数据了哦")
            } else if (results.code == 100) {
                ToastUtil.showToast(this@RefundOrderActivity,"暂无更多数据了哦")
            } else {
                ToastUtil.showToast(this@RefundOrderActivity,results.message)
            }
        }, {
            //异常回调
            hideProgressDialog()
        })
    }

}
