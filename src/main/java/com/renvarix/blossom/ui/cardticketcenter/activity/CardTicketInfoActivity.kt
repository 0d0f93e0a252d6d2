/*
 * Shows one service ticket: it fetches the ticket's details from the server by ticket number,
 * fills the screen with merchant, price, payment terms, validity and a QR code, and lets the user
 * open navigation to the merchant. onCreate positions the header below the status bar, then starts
 * the ticket request and a location request at the same time. A successful request stores
 * ticketInfo and calls initData, while the location listener fills latitude and longitude. The
 * address click needs both, so it opens NavigationActivity only once a nonzero fix has arrived.
 * onDestroy releases the location client.
 */
package com.renvarix.blossom.ui.cardticketcenter.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.rxLifeScope
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.bumptech.glide.Glide
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.cardticketcenter.bean.TicketInfoBean
import com.renvarix.blossom.ui.navigation.activity.NavigationActivity
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.view.ToastUtil
import kotlinx.android.synthetic.main.activity_cardticketinfo.*
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toClass
import java.text.DecimalFormat

class CardTicketInfoActivity : BaseActivity() {
    var ticketInfo: TicketInfoBean.DataBean? = null
    var ticketNumber = ""
    var longitude = 0.0
    var latitude = 0.0
    var locationClient: AMapLocationClient? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setContentView(R.layout.activity_cardticketinfo)
        val statusBarHeight = SizeUtils.getStatusBarHeight(this)
        val statusBarPx = SizeUtils.dp2px(statusBarHeight)
        // Integer division leaves about a third of the converted height, e.g. statusBarPx = 75
        // gives 75 - 25 * 2 = 25.
        val top = statusBarPx - statusBarPx / 3 * 2
        val iv_back_lp =
            iv_back.layoutParams as RelativeLayout.LayoutParams
        iv_back_lp.setMargins(0, top, 0, 0)
        val tv_title_lp =
            tv_title.layoutParams as RelativeLayout.LayoutParams
        // The title gets the same status-bar offset as the back icon, plus 10 more pixels.
        tv_title_lp.setMargins(0, top + 10, 0, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.window.navigationBarColor = Color.parseColor("#EDEFEF")
        }
        iv_back.setOnClickListener { finish() }
        // The string template turns a missing extra into the text "null", which is then sent as
        // the ticket number.
        ticketNumber = "${intent.getStringExtra("ticketNumber")}"
        queryTicketInfo()
        initLocation()
    }

    fun initLocation() {
        //初始化client
        val locationClient = AMapLocationClient(this)
        // Kept so that onDestroy ends it, with or without a fix.
        this.locationClient = locationClient

        //设置定位监听
        locationClient.setLocationListener(AMapLocationListener { location ->
            if (location != null) {
                // 定位成功回调信息，设置相关消息
                if (location.errorCode == AMapLocation.LOCATION_SUCCESS) {
                    // 定位成功
                    longitude = location.longitude
                    latitude = location.latitude
                    println("latitude====" + location.latitude + "," + location.longitude)
                    //停止定位
                    locationClient.stopLocation()
                }
            }
        })
        locationClient.startLocation()
    }

    private fun queryTicketInfo() {
        showProgressDialog("请稍候")
        val params = HashMap<String, String>()
        params["token"] = User.getInstance().token
        params["ticketNumber"] = ticketNumber
        // The first block handles the response and the second handles any failure. The failure
        // block only closes the dialog, so the user sees no message.
        rxLifeScope.launch({
            val bean = RxHttp.postJson("/app/ticket/queryTicketInfo")
                .addAll(JSONObject(params).toString())
                .toClass<TicketInfoBean>().await()
            hideProgressDialog()
            // Code 1 is the success case. Any other code shows the server's message and leaves the
            // screen unfilled.
            if (bean.code == 1) {
                ticketInfo = bean.data
                initData()
            } else {
                ToastUtil.showToast(this@CardTicketInfoActivity, bean.message)
            }
        }, {
            hideProgressDialog()
        })
    }

    fun initData() {
        // initData is called only from the success branch, after ticketInfo has been set. The
        // merchant name goes through HtmlUtils.replace and is then parsed as HTML.
        tv_name.text = Html.fromHtml(HtmlUtils.replace(ticketInfo!!.merchantName))
        tv_address.text = ticketInfo?.merchantAddress
        // Prices are in hundredths, so skuPrice 1990 is shown as "19.90".
        tv_service_name.text =
            "${DecimalFormat("0.00").format((ticketInfo?.skuPrice!! * 1.0 / 100))}" + "元店铺服务券（仅限 " +
                    "${Html.fromHtml(HtmlUtils.replace(ticketInfo!!.orderSpuCameraTitle))} 服务使用）"
        // With down-payment flag 1, the amount still owed is skuPrice minus ticketPrice. For
        // example, 5000 and 1000 give "40.00". With any other flag, the full skuPrice is shown as
        // the amount deducted in store.
        if (ticketInfo?.orderSpuCameraDownPaymentFlag == 1) {
            // 定金
            tv_paytype.text =
                "支付方式：定金（到店消费需补缴${DecimalFormat("0.00").format(((ticketInfo?.skuPrice!! - ticketInfo?.ticketPrice!!) / 100.0))}元）"
        } else {
            tv_paytype.text =
                "支付方式：全款（到店消费直接抵扣${DecimalFormat("0.00").format((ticketInfo?.skuPrice!! * 1.0 / 100))}元）"
        }
        tv_number.text = "服务券编号：${ticketInfo?.ticketNumber}"
        // An empty value, a null value, or the literal text "null" all count as no expiry, and the
        // ticket is shown as permanent.
        if (ticketInfo?.ticketExpreTime.isNullOrEmpty() || ticketInfo?.ticketExpreTime.equals(
                "null"
            )
        ) {
            tv_expreTime.text = "有效期：永久"
        } else {
            // Each time string keeps only the part before its first space, so a date-and-time
            // value shows just its date part.
            tv_expreTime.text =
                "有效期：${ticketInfo!!.ticketCreateTime!!.split(" ")[0]}~${ticketInfo!!.ticketExpreTime!!.split(
                    " "
                )[0]}"
        }
        // The ticket number is encoded into a QR bitmap 200 pixels wide, which Glide then loads
        // into iv_code.
        Glide.with(this)
            .load(QRCodeEncoder.syncEncodeQRCode(ticketInfo?.ticketNumber, 200))
            .into(iv_code)
        tv_address.setOnClickListener {
            // Both coordinates start at 0.0 and change only on a successful fix, so 0.0 here means
            // no position has arrived yet.
            if (latitude != 0.0 && longitude != 0.0) {
                val intent = Intent(this, NavigationActivity::class.java)
                intent.putExtra("venueLatitude", ticketInfo!!.merchantLatitude)
                intent.putExtra("venueLongitude", ticketInfo!!.merchantLongitude)
                intent.putExtra("merchantLogo", ticketInfo!!.merchantLogo)
                intent.putExtra("merchantName", ticketInfo!!.merchantName)
                intent.putExtra("merchantAddress", ticketInfo!!.merchantAddress)
                startActivity(intent)
            } else {
                ToastUtil.showToast(this@CardTicketInfoActivity, "未获取到您的位置信息，无法规划路线")
            }
        }
        // Empty or null purchase notes remove the instructions view from the layout.
        if (!ticketInfo?.spuBuyNotes.isNullOrEmpty()) {
            tv_instructions.text = ticketInfo?.spuBuyNotes
        } else {
            tv_instructions.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call skips release when no client was ever created.
        locationClient?.onDestroy()
    }
}
