/*
 * Loads one order by its order number, shows it, and offers the actions its progress code allows.
 * onCreate fits the title bar under the status bar, reads the "orderNumber" extra and requests the
 * details. onResume requests them again each time the screen returns. Every successful response
 * replaces orderDetail and reruns setData, which all click handlers then read. Payment runs pay,
 * then getOrderPrepayId, then wechatPay, and the visible label of bt_pay decides whether a tap
 * pays, opens the evaluation screen or opens the ticket screen.
 */
package com.renvarix.blossom.ui.orderlist.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.rxLifeScope
import com.bumptech.glide.Glide
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.cardticketcenter.activity.CardTicketInfoActivity
import com.renvarix.blossom.ui.evaluation.activity.EvaluationActivity
import com.renvarix.blossom.ui.orderlist.bean.DeleteOrderBean
import com.renvarix.blossom.ui.orderlist.bean.OrderDetailBean
import com.renvarix.blossom.ui.orderlist.bean.OrderPrepayIdBean
import com.renvarix.blossom.ui.refundorder.activity.RefundOrderActivity
import com.renvarix.blossom.ui.service.activity.ServiceActivity
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.ToastUtil
import com.renvarix.blossom.wxapi.utils.WX_Pay
import java.text.DecimalFormat
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_orderdetail.*
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toClass

/**
 * Screen for a single order. Its order number comes in the launch intent, and the order data comes
 * from the server.
 */
class OrderDetailActivity : BaseActivity() {

    /**
     * Set from the "orderNumber" extra and sent with all three requests. If the extra is missing,
     * Kotlin's toString on null stores the text "null".
     */
    var orderNumber: String = ""
    /**
     * Null until the first response with code 1 arrives. setData, wechatPay and every click
     * listener set in setData dereference it with !!, so they may only run after that response.
     */
    var orderDetail: OrderDetailBean.DataBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before the synthetic view lookups below. The title-bar
        // margin below is topH minus two thirds of topH in integer arithmetic. For example, 100
        // gives 100 - 33 * 2 = 34, and the title and tv_show sit 10 px lower than the back icon.
        setContentView(R.layout.activity_orderdetail)

        // 标题栏适配
        SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this).toFloat())
            .let { topH ->
                topH - topH / 3 * 2
            }.let { topPading ->
                (iv_back.layoutParams as RelativeLayout.LayoutParams).setMargins(0, topPading, 0, 0)
                (tv_title.layoutParams as RelativeLayout.LayoutParams).setMargins(0, topPading+10, 0, 0)
                (tv_show.layoutParams as RelativeLayout.LayoutParams).setMargins(0, topPading+10, 0, 0)
            }

        // navigationBarColor exists only from API 21, so older devices keep their default bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.navigationBarColor = Color.parseColor("#EDEFEF")

        iv_back.setOnClickListener {
            finish()
        }

        // getStringExtra returns null when the extra is absent, and toString turns that into
        // "null".
        orderNumber = intent.getStringExtra("orderNumber").toString()
        // A new screen also gets onResume right after onCreate, which calls orderDetailInfo again.
        orderDetailInfo()
    }

    /**
     * Binds orderDetail to the views and sets all click listeners. It runs after every successful
     * fetch, and each setOnClickListener call replaces the previous listener.
     */
    fun setData() {
        tv_name.text = Html.fromHtml(HtmlUtils.replace(orderDetail!!.merchantName))
        // The picture path from the order is appended to a fixed host to build the image URL.
        Glide.with(this).load("https://app-server.example/" + orderDetail!!.orderSpuCameraSmallPic).into(iv_service_icon)
        tv_spu_name.text = Html.fromHtml(HtmlUtils.replace(orderDetail!!.orderSpuCameraTitle))
        tv_sku_name.text = Html.fromHtml(HtmlUtils.replace(orderDetail!!.orderSkuCameraTitle))
        // skuPrice is divided by 100 and shown with two decimals, then the count on the next line.
        // For example, 12345 and count 2 give "￥123.45" and "x2".
        tv_count.text = "￥" + DecimalFormat("0.00").format(orderDetail!!.skuPrice / 100.0) + "\n" + "x" + orderDetail!!
            .orderCount

        // A flag of 0 shows full payment. Any other value shows a deposit.
        if (orderDetail!!.orderSpuCameraDownPaymentFlag == 0) {
            tv_paytype.text = "支付方式：全款"
        } else {
            tv_paytype.text = "支付方式：定金"
        }

        // The specification row is hidden for every order.
        ll_specification.visibility = View.GONE

        tv_orderid.text = "订单编号：${orderDetail!!.orderNumber}"
        tv_creattime.text = "创建时间：${orderDetail!!.orderCreateTime}"
        // The total uses the same rule: orderTotalPrice 5000 shows "总计：￥50.00".
        tv_pay_price.text = "总计：￥${DecimalFormat("0.00").format(orderDetail!!.orderTotalPrice / 100.0)}"

        // 复制订单编号点击事件
        tv_copy.setOnClickListener() {
            // Puts the order number on the clipboard as plain text and confirms with a toast.
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("Label", orderDetail!!.orderNumber)
            cm.setPrimaryClip(mClipData)
            ToastUtil.showToast(this, "复制成功")
        }

        // Maps the progress code to a status label and to the visibility and text of the three
        // buttons. The texts written here are the values the listeners below compare, so changing
        // a label changes what a tap does. A code not listed leaves the views as the layout or the
        // previous call left them.
        when (orderDetail!!.orderProgress) {
            // Codes 0 and 10 are handled the same way: pending payment, with delete and pay shown.
            0 -> {
                tv_order_progress.text = "待支付"
                bt_delete.visibility = View.VISIBLE
                bt_delete.text = "删除订单"
                bt_refundorder.visibility = View.GONE
                bt_refundorder.text = "申请退款"
                bt_pay.visibility = View.VISIBLE
                bt_pay.text = "支付"
            }
            10 -> {
                tv_order_progress.text = "待支付"
                bt_delete.visibility = View.VISIBLE
                bt_delete.text = "删除订单"
                bt_refundorder.visibility = View.GONE
                bt_refundorder.text = "申请退款"
                bt_pay.visibility = View.VISIBLE
                bt_pay.text = "支付"
            }
            20 -> {
                tv_order_progress.text = "支付中"
                bt_delete.visibility = View.VISIBLE
                bt_delete.text = "删除订单"
                bt_refundorder.visibility = View.GONE
                bt_refundorder.text = "申请退款"
                bt_pay.visibility = View.GONE
                bt_pay.text = "支付"
            }
            // Code 30 is the first state that shows the refund button.
            30 -> {
                tv_order_progress.text = "待发货"
                bt_delete.visibility = View.GONE
                bt_delete.text = "删除订单"
                bt_refundorder.visibility = View.VISIBLE
                bt_refundorder.text = "申请退款"
                bt_pay.visibility = View.GONE
                bt_pay.text = ""
            }
            31 -> {
                tv_order_progress.text = "申请退款"
                bt_delete.visibility = View.GONE
                bt_delete.text = "删除订单"
                bt_refundorder.visibility = View.GONE
                bt_refundorder.text = "申请退款"
                bt_pay.visibility = View.GONE
                bt_pay.text = ""
            }
            32 -> {
                tv_order_progress.text = "待发货"
                bt_delete.visibility = View.GONE
                bt_delete.text = "删除订单"
                bt_refundorder.visibility = View.GONE
                bt_refundorder.text = "申请退款"
                bt_pay.visibility = View.GONE
                bt_pay.text = ""
            }
            // Code 40 shows the refund button and sets bt_pay to "确认". The bt_pay listener has no
            // branch for that label.
            40 -> {
                tv_order_progress.text = "待确认"
                bt_delete.visibility = View.GONE
                bt_delete.text = "删除订单"
                bt_refundorder.visibility = View.VISIBLE
                bt_refundorder.text = "申请退款"
                bt_pay.visibility = View.VISIBLE
                bt_pay.text = "确认"
            }
            51 -> {
                tv_order_progress.text = "申请退款"
                bt_delete.visibility = View.GONE
                bt_delete.text = "删除订单"
                bt_refundorder.visibility = View.GONE
                bt_refundorder.text = "申请退款"
                bt_pay.visibility = View.GONE
                bt_pay.text = ""
            }
            52, 53 -> {
                tv_order_progress.text = "退款中"
                bt_delete.visibility = View.GONE
                bt_delete.text = "删除订单"
                bt_refundorder.visibility = View.GONE
                bt_refundorder.text = "申请退款"
                bt_pay.visibility = View.GONE
                bt_pay.text = ""
            }
            60 -> {
                tv_order_progress.text = "退款中"
                bt_delete.visibility = View.GONE
                bt_delete.text = "删除订单"
                bt_refundorder.visibility = View.GONE
                bt_refundorder.text = "申请退款"
                bt_pay.visibility = View.GONE
                bt_pay.text = ""
            }
            61 -> {
                tv_order_progress.text = "退款成功"
                bt_delete.visibility = View.GONE
                bt_delete.text = "删除订单"
                bt_refundorder.visibility = View.GONE
                bt_refundorder.text = "申请退款"
                bt_pay.visibility = View.GONE
                bt_pay.text = ""
            }
            // From code 70 on, tv_show is made visible. No branch here hides it again, so it stays
            // visible after a later refetch.
            70 -> {
                tv_order_progress.text = "待评价"
                bt_delete.visibility = View.GONE
                bt_delete.text = "删除订单"
                bt_refundorder.visibility = View.VISIBLE
                bt_refundorder.text = "申请退款"
                bt_pay.visibility = View.VISIBLE
                bt_pay.text = "评价"
                tv_show.visibility = View.VISIBLE
            }
            71 -> {
                tv_order_progress.text = "待评价"
                bt_delete.visibility = View.GONE
                bt_delete.text = "删除订单"
                bt_refundorder.visibility = View.GONE
                bt_refundorder.text = "申请退款"
                bt_pay.visibility = View.VISIBLE
                bt_pay.text = "评价"
                tv_show.visibility = View.VISIBLE
            }
            // bt_pay is hidden but still gets "查看". The ticket remains reachable through tv_show.
            80 -> {
                tv_order_progress.text = "交易完成"
                bt_delete.visibility = View.VISIBLE
                bt_delete.text = "删除订单"
                bt_refundorder.visibility = View.VISIBLE
                bt_refundorder.text = "申请退款"
                bt_pay.visibility = View.GONE
                bt_pay.text = "查看"
                tv_show.visibility = View.VISIBLE
            }
            81 -> {
                tv_order_progress.text = "交易完成"
                bt_delete.visibility = View.VISIBLE
                bt_delete.text = "删除订单"
                bt_refundorder.visibility = View.GONE
                bt_refundorder.text = "申请退款"
                bt_pay.visibility = View.GONE
                bt_pay.text = "查看"
                tv_show.visibility = View.VISIBLE
            }
            // Only code 82 relabels bt_delete. The same DeleteClickListener stays attached.
            82 -> {
                tv_order_progress.text = "交易完成"
                bt_delete.visibility = View.VISIBLE
                bt_delete.text = "投诉维权"
                bt_refundorder.visibility = View.GONE
                bt_refundorder.text = "申请退款"
                bt_pay.visibility = View.GONE
                bt_pay.text = "查看"
                tv_show.visibility = View.VISIBLE
            }
            90, 91 -> {
                tv_order_progress.text = "订单已取消"
                bt_delete.visibility = View.VISIBLE
                bt_delete.text = "删除订单"
                bt_refundorder.visibility = View.GONE
                bt_refundorder.text = "申请退款"
                bt_pay.visibility = View.GONE
                bt_pay.text = ""
            }
        }

        // 删除订单点击事件
        bt_delete.setOnClickListener(DeleteClickListener(this))
        // 申请退款
        bt_refundorder.setOnClickListener() {
                // Every branch above writes "申请退款" to this button, so the check passes whenever
                // the button is visible. The refund screen gets the order fields as strings, with
                // numbers converted by toString.
                if ("申请退款" == bt_refundorder.text.toString()){
                    // 退款
                    val intent = Intent(this, RefundOrderActivity::class.java)
                    intent.putExtra("orderNumber",orderDetail!!.orderNumber)
                    intent.putExtra("merchantName",orderDetail!!.merchantName)
                    intent.putExtra("orderSpuCameraTitle",orderDetail!!.orderSpuCameraTitle)
                    intent.putExtra("orderSkuCameraTitle",orderDetail!!.orderSkuCameraTitle)
                    intent.putExtra("skuPrice",orderDetail!!.skuPrice.toString())
                    intent.putExtra("orderCount",orderDetail!!.orderCount.toString())
                    intent.putExtra("orderProgress",orderDetail!!.orderProgress.toString())
                    intent.putExtra("orderSpuCameraSmallPic",orderDetail!!.orderSpuCameraSmallPic)
                    intent.putExtra("orderSpuCameraDownPaymentFlag",orderDetail!!.orderSpuCameraDownPaymentFlag.toString())
                    startActivity(intent)
                }
            }
        // 支付订单
        bt_pay.setOnClickListener() {
            // The label decides the action: "支付" starts payment, "评价" opens evaluation, and "查看"
            // opens the ticket. Any other label does nothing.
            if ("支付" == bt_pay.text.toString()){
                pay()
            }else if ("评价" == bt_pay.text.toString()){
                val intent = Intent(this, EvaluationActivity::class.java)
                intent.putExtra("orderNumber",orderDetail!!.orderNumber)
                intent.putExtra("merchantName",orderDetail!!.merchantName)
                intent.putExtra("orderSpuCameraTitle",orderDetail!!.orderSpuCameraTitle)
                intent.putExtra("orderSkuCameraTitle",orderDetail!!.orderSkuCameraTitle)
                intent.putExtra("orderSpuCameraSmallPic",orderDetail!!.orderSpuCameraSmallPic)
                startActivity(intent)
            }else if ("查看" == bt_pay.text.toString()){
                val intent = Intent(this, CardTicketInfoActivity::class.java)
                // serviceTicketNumber is passed through toString, so a null value arrives as the
                // text "null".
                intent.putExtra("ticketNumber",orderDetail!!.serviceTicketNumber.toString())
                startActivity(intent)
            }
        }
        // 查看卡券详情
        tv_show.setOnClickListener(){
            // Opens the same ticket screen as the "查看" branch, whatever the progress code is.
            val intent = Intent(this, CardTicketInfoActivity::class.java)
            intent.putExtra("ticketNumber",orderDetail!!.serviceTicketNumber.toString())
            startActivity(intent)
        }
        // 关联服务
        ll_serviceinfo.setOnClickListener {
            // Opens the related service by spuId, passed as a string.
            startActivity(Intent(this,ServiceActivity::class.java).putExtra("spuId",orderDetail!!.spuId.toString()))
        }
    }

    /**
     * Fetches the order again each time the screen becomes visible, so changes made on the refund
     * or evaluation screens show up on return.
     */
    override fun onResume() {
        super.onResume()
        orderDetailInfo()
    }

    /**
     * Posts the token and order number as a JSON body, then hands the result to setData. The
     * request runs in rxLifeScope, so it is bound to this activity's lifecycle.
     */
    private fun orderDetailInfo() {
        // The dialog is hidden on both the success path and the error path.
        showProgressDialog("请稍候")
        val params: MutableMap<String, String> = HashMap()
        // The token comes from the shared User instance at call time.
        params["token"] = User.getInstance().token
        params["orderNumber"] = orderNumber
        rxLifeScope.launch({
            val orderDetailBean = RxHttp.postJson("/app/order/orderDetailInfo")
                .addAll(JSONObject(params).toString())
                .toClass<OrderDetailBean>()
                .await()
            hideProgressDialog()
            // Only code 1 replaces orderDetail. Any other code shows the server message and keeps
            // the old data on screen.
            if (orderDetailBean.code == 1) {
                orderDetail = orderDetailBean.data
                setData()
            } else {
                ToastUtil.showToast(this@OrderDetailActivity, orderDetailBean.message)
            }
        }, {
            // A failed request only hides the dialog and shows no message.
            hideProgressDialog()
        })
    }

    /**
     * Sends the same token and order-number body to the delete endpoint.
     */
    fun deleteOrder() {
        showProgressDialog("请稍候")
        val params: MutableMap<String, String> = HashMap()
        params["token"] = User.getInstance().token
        params["orderNumber"] = orderNumber
        rxLifeScope.launch({
            val deleteOrderBean = RxHttp.postJson("/app/order/deleteOrder")
                .addAll(JSONObject(params).toString())
                .toClass<DeleteOrderBean>()
                .await()
            hideProgressDialog()
            // On code 1 the screen shows a toast and closes. Codes 102 and 100 share one fixed
            // toast, and other codes show the server message.
            if (deleteOrderBean.code == 1) {
                ToastUtil.showToast(this@OrderDetailActivity, "删除成功")
                // finish is called only after the server reports success.
                finish()
            } else if (deleteOrderBean.code == 102) {
                ToastUtil.showToast(this@OrderDetailActivity, "暂无更多数据了哦")
            } else if (deleteOrderBean.code == 100) {
                ToastUtil.showToast(this@OrderDetailActivity, "暂无更多数据了哦")
            } else {
                ToastUtil.showToast(this@OrderDetailActivity, deleteOrderBean.message)
            }
        }, {
            // A failed request only closes the dialog.
            hideProgressDialog()
        })

    }

    /**
     * Asks the server for a prepay id for this order. The order number comes from the field, not
     * from orderDetail.
     */
    fun pay() {
        showProgressDialog("请稍候")
        val params: MutableMap<String, String> = HashMap()
        params["token"] = User.getInstance().token
        params["orderNumber"] = orderNumber
        rxLifeScope.launch({
            val orderPrepayIdBean = RxHttp.postJson("/app/order/getOrderPrepayId")
                .addAll(JSONObject(params).toString())
                .toClass<OrderPrepayIdBean>()
                .await()
            hideProgressDialog()
            // On code 1, data is dereferenced with !! and passed to wechatPay. Codes 102 and 100
            // share one toast, and other codes show the server message.
            if (orderPrepayIdBean.code == 1) {
                wechatPay(orderPrepayIdBean.data!!)
            } else if (orderPrepayIdBean.code == 102) {
                ToastUtil.showToast(this@OrderDetailActivity, "暂无更多数据了哦")
            } else if (orderPrepayIdBean.code == 100) {
                ToastUtil.showToast(this@OrderDetailActivity, "暂无更多数据了哦")
            } else {
                ToastUtil.showToast(this@OrderDetailActivity, orderPrepayIdBean.message)
            }
        }, {
            hideProgressDialog()
        })

    }

    /**
     * Stores the order number and the raw orderTotalPrice, not the divided display value, through
     * UserUtil before the payment call starts. It needs orderDetail to be loaded.
     */
    fun wechatPay(prepayid: String) {
        UserUtil.setPayInfo(orderNumber,orderDetail!!.orderTotalPrice.toString())
        // Starts payment with the prepay id, using this activity as the context.
        WX_Pay(this).pay(prepayid)
    }

}
