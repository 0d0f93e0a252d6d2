/*
 * Lets the user pick a day and a time slot for a service item, then creates an order for it.
 * onCreate reads the item's ids, count, prices and purchase mode from string extras, fills the
 * header and loads today's slots. Picking another day in the date picker reloads the slots through
 * getTimeChoose. Clicking a slot stores appointmentTime and a summary line, and the commit button
 * calls createOrder only once both date and time are set. A successful order reaches doNext, which
 * passes the server's order fields and a price chosen by purchase mode on to OrderInfoActivity.
 */
package com.renvarix.blossom.ui.reservation.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.rxLifeScope

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bumptech.glide.Glide
import com.donkingliang.labels.LabelsView
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.orderinfo.activity.OrderInfoActivity
import com.renvarix.blossom.ui.reservation.bean.TimeChooseBean
import com.renvarix.blossom.ui.service.bean.CreateOrderBean
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.view.ToastUtil

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toClass

class ReservationActivity : BaseActivity() {

    /**
     * The fields below are filled from intent extras in onCreate and are read later by createOrder
     * and doNext; the prices are whole numbers, and the displayed price is divided by 100.
     */
    var spuId = 0;
    var merchantId = 0;
    var skuId = 0;
    var buyCount = 1;
    var skuPrice = 0;
    var skuDiscountPrice = 0;
    var skuGroupPrice = 0;
    /**
     * paytype is passed through unchanged to the next screen, while type selects both the buyType
     * sent to the server and the price forwarded in doNext.
     */
    var paytype = "";
    var type = ""
    /**
     * appointmentDate starts as today in onCreate, so at first only a slot click is needed before
     * commit is accepted.
     */
    var appointmentDate = ""
    var appointmentTime = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reservation)
        var statusHeight = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))
        // Integer division keeps about a third of the height, for example 76 gives 76 - 25*2 = 26.
        statusHeight = statusHeight - statusHeight / 3 * 2
        val iv_back = findViewById<ImageView>(R.id.iv_back)
        val layoutParamsiv = iv_back.layoutParams as RelativeLayout.LayoutParams
        layoutParamsiv.setMargins(0, statusHeight, 0, 0)
        val tv_name = findViewById<TextView>(R.id.tv_name)
        val layoutParamstv_name = tv_name.layoutParams as RelativeLayout.LayoutParams
        layoutParamstv_name.setMargins(0, statusHeight + 10, 0, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#EDEFEF")
        }
        // Each of these extras must be present and hold a decimal integer, otherwise the !! or
        // toInt throws and onCreate fails.
        spuId = intent.getStringExtra("spuId")!!.toInt()
        merchantId = intent.getStringExtra("merchantId")!!.toInt()
        skuId = intent.getStringExtra("skuId")!!.toInt()
        buyCount = intent.getStringExtra("buyCount")!!.toInt()
        skuPrice = intent.getStringExtra("skuPrice")!!.toInt()
        skuDiscountPrice = intent.getStringExtra("skuDiscountPrice")!!.toInt()
        skuGroupPrice = intent.getStringExtra("skuGroupPrice")!!.toInt()
        paytype = intent.getStringExtra("paytype")!!
        type = intent.getStringExtra("type")!!

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_calendar).setOnClickListener {
//实例化SimpleDateFormat并指定Date的格式
            val format = SimpleDateFormat("yyyy-MM-dd")
// 创建设置Calendar实例对象，用于setDate()设置默认时间
            val selectedDate = Calendar.getInstance()
// 创建起始日期，月份从0开始计
            val startDate = Calendar.getInstance()
            // The indexed assignment calls Calendar.set(year, month, day), so with zero-based
            // months this is the first day of September 2020, the earliest day the picker allows.
            startDate[2020, 8] = 1
// 创建结束日期
            val endDate = Calendar.getInstance()
            endDate[2030, 12] = 31
// 将当前日期字符串转换为日期并设置给Calendar实例对象作为默认时间，解析错误时忽略
            try {
                // Formatting the current time and parsing it back drops the time of day, so the
                // picker opens on today at midnight; a parse failure leaves the current instant.
                selectedDate.time =
                    format.parse(SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()))
            } catch (e: Exception) {
            }
// \u7ed1\u5b9a\u76d1\u542c
            val pvTime = TimePickerBuilder(this@ReservationActivity, OnTimeSelectListener { date, v ->
//当选中某天后的逻辑处理,指定Date的格式，并转换成字符串
                val selectTime = format.format(date)
                // The same formatted day feeds the visible label, the stored date and the slot
                // query, so all three agree.
                findViewById<TextView>(R.id.tv_calendar).text = selectTime
                appointmentDate = selectTime
                // The new day's slots are loaded unselected, so a slot is chosen again and the
                // summary line waits for it.
                appointmentTime = ""
                findViewById<TextView>(R.id.tv_reservation_time).text = "预约时间："
                //\u9884\u7ea6\u65F6\u95F4\u6BB5\u9009\u62E9
                getTimeChoose(selectTime)
            })
//设置默认日期
                .setDate(selectedDate) //设置可选日期的范围
                .setRangDate(startDate, endDate) //设置界面上选择的的类型
                .setType(booleanArrayOf(true, true, true, false, false, false)) //设置每个文字后面跟的说明文字
                .setLabel("\u5e74", "\u6708", "\u65e5", "\u65f6", "\u5206", "\u79d2").isCenterLabel(false)
                .setDividerColor(-0xDB5263)

                .isCyclic(false)
                .build()
            pvTime.show()
        }

        findViewById<Button>(R.id.bt_commit).setOnClickListener {
            // Both values are needed: the date is set at startup or by the picker, and the time
            // only by a slot click after the latest day change.
            if (appointmentDate.isNotEmpty() && appointmentTime.isNotEmpty()) {
                createOrder()
            } else {
                ToastUtil.showToast(this@ReservationActivity, "请设置预约时间")
            }
        }
        findViewById<TextView>(R.id.tv_name).text =
            Html.fromHtml(HtmlUtils.replace(intent.getStringExtra("spuName")))
        // The price extra is parsed as a double and divided by 100, so "12345" is shown as 123.45
        // after the currency sign; a missing extra throws.
        findViewById<TextView>(R.id.tv_price).text = "\uFFE5" + DecimalFormat("0.00").format(
            intent.getStringExtra("price")!!
                .toDouble() / 100
        )
        Glide.with(this)//上下文
            .load("https://app-server.example/" + intent.getStringExtra("spuSmallPic"))
            .into(findViewById<ImageView>(R.id.iv_icon))

        // The duration extra is inserted as it is, so a missing value shows as the text null.
        findViewById<TextView>(R.id.tv_need_time).text =
            "所需时长：" + intent.getStringExtra("spuServiceDuration") + "分钟"
        //设置默认时间
        val time = SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis())
        //预约时间段选择
        getTimeChoose(time)
        //设置默认时间
        findViewById<TextView>(R.id.tv_calendar).text = time
        // This is set after the request is launched; the request itself uses the local time value,
        // so the order does not matter.
        appointmentDate = time

    }

    /*
    * 预约时间段选择*/
    fun getTimeChoose(queryDate: String) {
        // The dialog is hidden on both the success path and the error path of the launched block.
        showProgressDialog("请稍候")
        val maps = HashMap<String, Any>()
        maps["token"] = User.getInstance().token
        maps["merchantId"] = merchantId
        maps["queryDate"] = queryDate
        // rxLifeScope ties the request to this activity's lifecycle; the second lambda receives
        // any thrown error, including a failed await.
        rxLifeScope.launch({
            val timeChooseBean = RxHttp.postJson("/app/appointment/getTimeChoose")
                .addAll(JSONObject(maps).toString())
                .toClass<TimeChooseBean>()
                .await()
            hideProgressDialog()
            if (timeChooseBean.code == 1) {
                val morningLabelList = ArrayList<String>()
                val afternoonLabelList = ArrayList<String>()
                // Items whose period equals the first literal go to the morning list and those
                // equal to the second go to the afternoon list; any other period is dropped, and a
                // null data list throws into the error handler.
                for (index in timeChooseBean.data!!.indices) {
                    if ("上午".equals(timeChooseBean.data!![index]!!.period)) {
                        morningLabelList.add(timeChooseBean.data!![index]!!.timeChoose.toString() + "")
                    } else if ("下午".equals(timeChooseBean.data!![index]!!.period)) {
                        afternoonLabelList.add(timeChooseBean.data!![index]!!.timeChoose.toString() + "")
                    }
                }
                // setLabels replaces the previous day's slots, and the click listeners below are
                // reassigned on each load.
                findViewById<LabelsView>(R.id.labels_morning).setLabels(morningLabelList)
                findViewById<LabelsView>(R.id.labels_afternoon).setLabels(afternoonLabelList)

                // A click in one list clears the other list, so only one slot is selected across
                // morning and afternoon; appointmentTime keeps just the label text, and the date
                // stays in appointmentDate.
                findViewById<LabelsView>(R.id.labels_morning).setOnLabelClickListener { label, data, position ->
                    findViewById<LabelsView>(R.id.labels_afternoon).clearAllSelect()
                    findViewById<LabelsView>(R.id.labels_morning).setSelects(position)
                    // The summary reads the date from tv_calendar at click time; doNext forwards
                    // this text as reservationtime.
                    findViewById<TextView>(R.id.tv_reservation_time).text =
                        "预约时间：" + findViewById<TextView>(R.id.tv_calendar).text.toString() + " " + label.text
                    appointmentTime = label.text.toString()
                }
                findViewById<LabelsView>(R.id.labels_afternoon).setOnLabelClickListener { label, data, position ->
                    findViewById<LabelsView>(R.id.labels_morning).clearAllSelect()
                    findViewById<LabelsView>(R.id.labels_afternoon).setSelects(position)
                    findViewById<TextView>(R.id.tv_reservation_time).text =
                        "预约时间：" + findViewById<TextView>(R.id.tv_calendar).text.toString() + " " + label.text
                    appointmentTime = label.text.toString();
                }
            } else {
                ToastUtil.showToast(this@ReservationActivity, timeChooseBean.message)
            }
        }, { throwable ->
            hideProgressDialog()
            ToastUtil.showToast(this@ReservationActivity, throwable.message)
        })
    }


    /**
     * \u521B\u5EFA\u8BA2\u5355
     */
    fun createOrder() {
        showProgressDialog("请稍候")
        // The token, ids, count and chosen date and time are sent as one JSON object.
        val maps = HashMap<String, Any>()
        maps["token"] = User.getInstance().token
        maps["spuId"] = spuId
        maps["skuId"] = skuId
        maps["buyCount"] = buyCount
        // order and onlypay send the same buyType; joinGroup also sends the group id extra as a
        // string. Any other type sends no buyType key.
        if (type == "order") {
            maps["buyType"] = "kTypeOnlyPay"
        } else if (type == "group") {
            maps["buyType"] = "kTypeCreateGroupBuy"
        } else if (type == "joinGroup") {
            maps["buyType"] = "kTypeJoinGroupBuy"
            maps["joinGroupId"] = intent.getStringExtra("groupId").toString() + ""
        } else if (type == "onlypay") {
            maps["buyType"] = "kTypeOnlyPay"
        }
        maps["appointmentDate"] = appointmentDate
        maps["appointmentTime"] = appointmentTime
        rxLifeScope.launch({
            val createOrderBean = RxHttp.postJson("/app/order/createOrder")
                .addAll(JSONObject(maps).toString())
                .toClass<CreateOrderBean>()
                .await()
            hideProgressDialog()
            // A code of 1 is treated as success; any other code shows the server message and stays
            // on this screen.
            if (createOrderBean.code == 1) {
                doNext(createOrderBean)
            } else {
                ToastUtil.showToast(this@ReservationActivity, createOrderBean.message)
            }
        }, { throwable ->
            hideProgressDialog()
            ToastUtil.showToast(this@ReservationActivity, throwable.message)
        })
    }

    /**
     * \u521B\u5EFA\u8BA2\u5355\u6210\u529F\u540E\u8D70\u7684\u65B9\u6CD5
     */
    fun doNext(createOrderBean: CreateOrderBean) {
        // Each server field is converted with toString, so a null value arrives as the text null,
        // while a null data object throws here.
        val intent = Intent(this, OrderInfoActivity::class.java)
        intent.putExtra("createTime", createOrderBean.data!!.createTime.toString() + "")
        intent.putExtra("merchantName", createOrderBean.data!!.merchantName.toString() + "")
        intent.putExtra("orderNumber", createOrderBean.data!!.orderNumber.toString() + "")
        intent.putExtra("prepayId", createOrderBean.data!!.prepayId.toString() + "")
        intent.putExtra("skuTitle", createOrderBean.data!!.skuTitle.toString() + "")
        intent.putExtra("spuSmallPic", createOrderBean.data!!.spuSmallPic.toString() + "")
        intent.putExtra("spuTitle", createOrderBean.data!!.spuTitle.toString() + "")
        intent.putExtra("totalPrice", createOrderBean.data!!.totalPrice.toString() + "")
        intent.putExtra("buyCount", buyCount.toString() + "")

        // For order and onlypay the discount price is used unless it is 0, when the regular price
        // is used instead; group and joinGroup use the group price. Any other type puts no price
        // extra.
        if (type == "order") {
            if (skuDiscountPrice == 0) {
                intent.putExtra("price", skuPrice.toString() + "")
            } else {
                intent.putExtra("price", skuDiscountPrice.toString() + "")
            }
        } else if (type == "group") {
            intent.putExtra("price", skuGroupPrice.toString() + "")
        } else if (type == "joinGroup") {
            intent.putExtra("price", skuGroupPrice.toString() + "")
        } else if (type == "onlypay") {
            if (skuDiscountPrice == 0) {
                intent.putExtra("price", skuPrice.toString() + "")
            } else {
                intent.putExtra("price", skuDiscountPrice.toString() + "")
            }
        }
        intent.putExtra("paytype", paytype)
        intent.putExtra(
            "reservationtime",
            findViewById<TextView>(R.id.tv_reservation_time).text.toString()
        )
        // This marks for the next screen which flow it was opened from.
        intent.putExtra("where", "specification")
        startActivity(intent)
    }
}
