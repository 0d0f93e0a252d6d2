package com.renvarix.blossom.ui.service.activity

import android.app.Dialog
import android.content.Intent
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.ui.reservation.activity.ReservationActivity
import com.renvarix.blossom.ui.service.adapter.SpecificationAdapter
import com.renvarix.blossom.ui.service.bean.SpuDetailBean
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.view.AmountView
import com.renvarix.blossom.view.ToastUtil
import java.text.DecimalFormat
import java.util.ArrayList
import me.jingbin.library.ByRecyclerView

class ServiceActivity : BaseActivity() {
    /**
     * -1 means no SKU has been chosen yet.
     */
    var skuId: Int = -1

    /**
     * Prices of the chosen SKU in integer cents, copied to the reservation extras on commit.
     */
    var skuPrice = 0
    var skuDiscountPrice = 0
    var skuGroupPrice = 0

    var spuDetail: SpuDetailBean? = null

    private var from: String = ""

    private fun showDialog(where: String) {
        //自定义dialog样式
        val cameraDialog = Dialog(this, R.style.BottomDialog)
        val root = LayoutInflater.from(this).inflate(R.layout.bottom_specifications_dialog, null) as RelativeLayout
        // A logo that is already an absolute https URL is loaded as is; anything else is treated
        // as a path on the image host.
        if (spuDetail!!.data!!.merchant?.merchantLogo!!.startsWith("https://")) {
            Glide.with(this).load(spuDetail!!.data!!.merchant?.merchantLogo)
                .into(root.findViewById<View>(R.id.iv1) as ImageView)
        } else {
            Glide.with(this).load("https://images.example/" + spuDetail!!.data!!.merchant?.merchantLogo)
                .into(root.findViewById<View>(R.id.iv1) as ImageView)
        }
        // With no specs to choose, the first SKU is selected at once, so sku must hold at least
        // one entry or sku[0] throws.
        if (spuDetail!!.data!!.spe!!.isEmpty()) {
            root.findViewById<TextView>(R.id.tv_spe).text = "请选择"
            if (where == "select") {
                // A discount price of 0 means no discount, so the base price is shown instead.
                // Prices are integer cents: 12345 is shown as "￥123.45".
                if (spuDetail!!.data!!.sku!![0].skuDiscountPrice == 0) {
                    (root.findViewById<View>(R.id.tv_price) as TextView).text =
                        "￥" + DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![0].skuPrice.toDouble() / 100)
                            .toString()
                } else {
                    (root.findViewById<View>(R.id.tv_price) as TextView).text =
                        "￥" + DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![0].skuDiscountPrice.toDouble() / 100)
                            .toString()
                }
            } else if (where == "group") {
                (root.findViewById<View>(R.id.tv_price) as TextView).text =
                    "￥" + DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![0].skuGroupPrice.toDouble() / 100)
                        .toString()
            } else if (where == "joinGroup") {
                (root.findViewById<View>(R.id.tv_price) as TextView).text =
                    "￥" + DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![0].skuGroupPrice.toDouble() / 100)
                        .toString()
            } else if (where == "order") {
                if (spuDetail!!.data!!.sku!![0].skuDiscountPrice == 0) {
                    (root.findViewById<View>(R.id.tv_price) as TextView).text =
                        "￥" + DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![0].skuPrice.toDouble() / 100)
                            .toString()
                } else {
                    (root.findViewById<View>(R.id.tv_price) as TextView).text =
                        "￥" + DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![0].skuDiscountPrice.toDouble() / 100)
                            .toString()
                }
            } else if (where == "onlypay") {
                if (spuDetail!!.data!!.sku!![0].skuDiscountPrice == 0) {
                    (root.findViewById<View>(R.id.tv_price) as TextView).text =
                        "￥" + DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![0].skuPrice.toDouble() / 100)
                            .toString()
                } else {
                    (root.findViewById<View>(R.id.tv_price) as TextView).text =
                        "￥" + DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![0].skuDiscountPrice.toDouble() / 100)
                            .toString()
                }
            }
            // Recording the first SKU here lets commit pass the skuId == -1 check without any
            // selection step.
            skuId = spuDetail!!.data!!.sku!![0].id
            skuPrice = spuDetail!!.data!!.sku!![0].skuPrice
            skuDiscountPrice = spuDetail!!.data!!.sku!![0].skuDiscountPrice
            skuGroupPrice = spuDetail!!.data!!.sku!![0].skuGroupPrice
        } else {
            //如果返回的集合为空，默认选择已选规格；不为空默认不选择，已选规格为空
            var str = ""
            // Names are joined with a full-width comma and none after the last: "Size", "Color"
            // give "请选择Size，Color".
            var i = 0
            spuDetail!!.data!!.spe!!.forEach {
                if (i == spuDetail!!.data!!.spe!!.size - 1) {
                    str += it.specification!!.specificationName
                } else {
                    str += (it.specification!!.specificationName + "，")
                }
                i++
            }
            root.findViewById<TextView>(R.id.tv_spe).text = "请选择" + str
        }
        val specs = spuDetail!!.data!!.spe!!
        val rv = root.findViewById<ByRecyclerView>(R.id.recyclerView)
        val adapter = SpecificationAdapter(specs)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        adapter.setOnItemSelectListener(object : SpecificationAdapter.OnItemSelectListener {
            override fun onItemSelect(view: View, position: Int) {
                val listDemo: MutableList<String> = ArrayList()
                // Every spec must have a non-null selectId here, so this listener assumes each
                // spec row already holds a selection when it fires.
                for (i in specs.indices) {
                    listDemo.add(specs[i].specification!!.selectId!!)
                }
                for (i2 in spuDetail!!.data!!.sku!!.indices) {
                    // A SKU's skuSpecification is a braced, comma-separated id list; with braces
                    // stripped, "{3,7}" becomes ["3", "7"] and is compared with the specs'
                    // selectId values collected in spec order.
                    val substring =
                        spuDetail!!.data!!.sku!![i2].skuSpecification!!.replace("{", "").replace("}", "")
                    val replace = substring.split(",")
                    val streamlist: MutableList<String> = ArrayList()
                    for (i3 in replace.indices) {
                        streamlist.add(replace[i3])
                    }
                    // 判断两个list的内容是否一致
                    if (isListEqual(listDemo, streamlist)) {
                        if (where == "select") {
                            if (spuDetail!!.data!!.sku!![i2].skuDiscountPrice == 0) {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i2].skuPrice.toDouble() / 100).toString()
                            } else {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i2].skuDiscountPrice.toDouble() / 100).toString()
                            }
                        } else if (where == "group") {
                            (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                    DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i2].skuGroupPrice.toDouble() / 100).toString()
                        } else if (where == "joinGroup") {
                            (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                    DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i2].skuGroupPrice.toDouble() / 100).toString()
                        } else if (where == "order") {
                            if (spuDetail!!.data!!.sku!![i2].skuDiscountPrice == 0) {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i2].skuPrice.toDouble() / 100).toString()
                            } else {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i2].skuDiscountPrice.toDouble() / 100).toString()
                            }
                        } else if (where == "onlypay") {
                            if (spuDetail!!.data!!.sku!![i2].skuDiscountPrice == 0) {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i2].skuPrice.toDouble() / 100).toString()
                            } else {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i2].skuDiscountPrice.toDouble() / 100).toString()
                            }
                        }
                        skuId = spuDetail!!.data!!.sku!![i2].id
                        skuPrice = spuDetail!!.data!!.sku!![i2].skuPrice
                        skuDiscountPrice = spuDetail!!.data!!.sku!![i2].skuDiscountPrice
                        skuGroupPrice = spuDetail!!.data!!.sku!![i2].skuGroupPrice
                        // These views have no root prefix, so they are the activity's own page
                        // views, not the dialog's. With no group and no discount price the base
                        // price goes into tv_group_price and tv_price is hidden so the same amount
                        // is not shown twice.
                        if (spuDetail!!.data!!.sku!![i2].skuGroupPrice == 0 && spuDetail!!.data!!.sku!![i2].skuDiscountPrice == 0) {
                            findViewById<TextView>(R.id.tv_group_price).text = "￥" +
                                    DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i2].skuPrice.toDouble() / 100).toString()
                            findViewById<TextView>(R.id.tv_price).visibility = View.GONE
                        } else if (spuDetail!!.data!!.sku!![i2].skuGroupPrice == 0 && spuDetail!!.data!!.sku!![i2].skuDiscountPrice != 0) {
                            findViewById<TextView>(R.id.tv_group_price).text = "￥" +
                                    DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i2].skuDiscountPrice.toDouble() / 100).toString()
                        } else if (spuDetail!!.data!!.sku!![i2].skuGroupPrice != 0 && spuDetail!!.data!!.sku!![i2].skuDiscountPrice == 0) {
                            findViewById<TextView>(R.id.tv_group_price).text = "￥" +
                                    DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i2].skuGroupPrice.toDouble() / 100).toString()
                        } else {
                            findViewById<TextView>(R.id.tv_group_price).text = "￥" +
                                    DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i2].skuGroupPrice.toDouble() / 100).toString()
                        }
                        findViewById<TextView>(R.id.tv_price).text = "￥" +
                                DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i2].skuPrice.toDouble() / 100).toString()
                        findViewById<TextView>(R.id.tv_specification).text = "已选规格：" +
                                Html.fromHtml(HtmlUtils.replace(spuDetail!!.data!!.sku!![i2].skuTitle))
                        val spuName =
                            if (spuDetail!!.data!!.spu!!.spuServiceAppointmentOpenFlag == 1) "预约下单" else "直接下单"
                        // resultA is the direct-order price: with no down payment it is the full
                        // base or discount price; otherwise it is the deposit share of that price.
                        val resultA =
                            if (spuDetail!!.data?.spu?.spuServiceDownPaymentFlag == 0) {
                                if (spuDetail!!.data?.spu?.spuDiscountFlag == 0) {
                                    "￥" + DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i2].skuPrice / 100.0)
                                        .toString()
                                } else {
                                    "￥" + DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i2].skuDiscountPrice / 100.0)
                                        .toString()
                                }
                            } else if (spuDetail!!.data?.spu?.spuDiscountFlag == 0) {
                                "￥" + DecimalFormat("0.00")
                                    .format(
                                        Math.ceil((spuDetail!!.data!!.sku!![i2].skuPrice.toDouble() * spuDetail?.data?.spu?.spuServiceDownPaymentPercent!!) / 100.0) / 100.0
                                    )
                                    .toString() + "（定金）"
                            } else {
                                "￥" + DecimalFormat("0.00")
                                    .format(
                                        Math.ceil((spuDetail!!.data!!.sku!![i2].skuDiscountPrice.toDouble() * spuDetail?.data?.spu?.spuServiceDownPaymentPercent!!) / 100.0) / 100.0
                                    )
                                    .toString() + "（定金）"
                            }
                        // resultB is the group price, or its deposit share when down payment is
                        // on.
                        val resultB =
                            if (spuDetail!!.data?.spu?.spuServiceDownPaymentFlag == 0) {
                                "￥" + DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i2].skuGroupPrice / 100.0)
                                    .toString()
                            } else {
                                "￥" + DecimalFormat("0.00")
                                    .format(
                                        Math.ceil((spuDetail!!.data!!.sku!![i2].skuGroupPrice.toDouble() * spuDetail?.data?.spu?.spuServiceDownPaymentPercent!!) / 100.0) / 100.0
                                    )
                                    .toString() + "（定金）"
                            }
                        // With group buying off only bt_bulk is labelled, carrying the
                        // direct-order price; with it on, bt_order takes the direct price and
                        // bt_bulk the group price.
                        if (spuDetail!!.data?.spu?.spuGroupFlag == 0) {
                            findViewById<Button>(R.id.bt_bulk).text =
                                "$resultA\n$spuName"
                        } else {
                            findViewById<Button>(R.id.bt_order).text = resultA + "\n" + spuName
                            findViewById<Button>(R.id.bt_bulk).text =
                                "$resultB\n发起拼团"
                        }
                    }
                }
            }
        })
        adapter.setOnLoadSucessListener(object : SpecificationAdapter.OnLoadSucessListener {
            override fun onLoadSucess(view: View, position: Int) {
                val listDemo: MutableList<String> = ArrayList()
                for (i in specs.indices) {
                    listDemo.add(specs[i].specification!!.selectId!!)

                }
                // Finding a SKU whose spec ids match the adapter's loaded selection records that
                // SKU, so skuId is no longer -1 and commit can proceed without a tap.
                for (i2 in spuDetail!!.data!!.sku!!.indices) {
                    val substring =
                        spuDetail!!.data!!.sku!![i2].skuSpecification!!.replace("{", "").replace("}", "")
                    val replace = substring.split(",")
                    val streamlist: MutableList<String> = ArrayList()
                    for (i3 in replace.indices) {
                        streamlist.add(replace[i3])
                    }
                    // 判断两个list的内容是否一致
                    if (isListEqual(listDemo, streamlist)) {
                        if (where == "select") {
                            if (spuDetail!!.data!!.sku!![0].skuDiscountPrice == 0) {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![0].skuPrice.toDouble() / 100).toString()
                            } else {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![0].skuDiscountPrice.toDouble() / 100).toString()
                            }
                        } else if (where == "group") {
                            (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                    DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i2].skuGroupPrice.toDouble() / 100).toString()
                        } else if (where == "joinGroup") {
                            (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                    DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i2].skuGroupPrice.toDouble() / 100).toString()
                        } else if (where == "order") {
                            if (spuDetail!!.data!!.sku!![0].skuDiscountPrice == 0) {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![0].skuPrice.toDouble() / 100).toString()
                            } else {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![0].skuDiscountPrice.toDouble() / 100).toString()
                            }
                        } else if (where == "onlypay") {
                            if (spuDetail!!.data!!.sku!![0].skuDiscountPrice == 0) {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![0].skuPrice.toDouble() / 100).toString()
                            } else {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![0].skuDiscountPrice.toDouble() / 100).toString()
                            }
                        }
                        skuId = spuDetail!!.data!!.sku!![i2].id
                        skuPrice = spuDetail!!.data!!.sku!![i2].skuPrice
                        skuDiscountPrice = spuDetail!!.data!!.sku!![i2].skuDiscountPrice
                        skuGroupPrice = spuDetail!!.data!!.sku!![i2].skuGroupPrice
                    }
                }
            }

        })

        val amountView = root.findViewById<AmountView>(R.id.amount_view)
        // A service that needs an appointment is limited to one unit; otherwise up to 50 can be
        // chosen.
        if (spuDetail!!.data!!.spu!!.spuServiceAppointmentOpenFlag == 1) {
            amountView.setGoods_storage(1)
        } else {
            amountView.setGoods_storage(50)
        }
        amountView.setOnAmountChangeListener(object : AmountView.OnAmountChangeListener {
            override fun onAmountChange(view: View?, amount: Int) {
                // Any amount other than 1 is pushed back to 1 while appointments are required,
                // backing up the storage limit set above.
                if (amount != 1) {
                    if (spuDetail!!.data!!.spu!!.spuServiceAppointmentOpenFlag == 1) {
                        ToastUtil.showToast(this@ServiceActivity, "服务需要预约的情况下数量不能大于1")
                        amountView.findViewById<EditText>(R.id.etAmount).setText("1")
                    }
                }
            }
        })
        root.findViewById<ImageView>(R.id.iv).setOnClickListener { cameraDialog.dismiss() }
        root.findViewById<Button>(R.id.bt_commit).setOnClickListener {
            buyCount = amountView.findViewById<EditText>(R.id.etAmount).text.toString().toInt()
            // skuId stays -1 until a SKU is matched or auto-selected; the dialog is still
            // dismissed below whether or not an order went ahead.
            if (skuId == -1) {
                ToastUtil.showToast(this, "请选择您需要的服务规格")
            } else {
                // Appointment services go to the reservation screen with everything as string
                // extras; other services create the order directly.
                if (spuDetail!!.data!!.spu!!.spuServiceAppointmentOpenFlag == 1) {
                    val intent = Intent(this, ReservationActivity::class.java)
                    intent.putExtra("spuId", spuId.toString())
                    intent.putExtra("merchantId", spuDetail!!.data!!.spu!!.merchantId.toString())
                    intent.putExtra("skuId", skuId.toString())
                    intent.putExtra("buyCount", buyCount.toString())
                    intent.putExtra("skuPrice", skuPrice.toString())
                    intent.putExtra("skuDiscountPrice", skuDiscountPrice.toString())
                    intent.putExtra("skuGroupPrice", skuGroupPrice.toString())
                    intent.putExtra("paytype", findViewById<TextView>(R.id.tv_paytype).text.toString())

                    // "type" carries the entry mode so the reservation screen knows which price
                    // was passed in "price".
                    intent.putExtra("type", where)
                    // "order" passes the discount price as stored, which is 0 when the SKU has no
                    // discount.
                    if (where == "order") {
                        intent.putExtra("price", skuDiscountPrice.toString())
                    } else if (where == "group") {
                        intent.putExtra("price", skuGroupPrice.toString())
                    } else if (where == "joinGroup") {
                        intent.putExtra("price", skuGroupPrice.toString())
                        // Only joining an existing group needs the group id.
                        intent.putExtra("groupId", groupId)
                    } else if (where == "onlypay") {
                        intent.putExtra("price", skuPrice.toString())
                    } else if (where == "select") {
                        intent.putExtra("price", skuPrice.toString())
                    }
                    intent.putExtra("spuName", spuDetail!!.data!!.spu!!.spuTitle)
                    intent.putExtra("spuSmallPic", spuDetail!!.data!!.spu!!.spuSmallPic.toString())
                    intent.putExtra("spuServiceDuration", 30.toString())
                    startActivity(intent)
                } else {
                    createOrder(where)
                }
            }
            if (cameraDialog != null && cameraDialog.isShowing) {
                cameraDialog.dismiss()
            }
        }
        // In "select" mode the dialog only chooses a spec, so there is no commit button; every
        // other mode can submit from here.
        if (where == "select") {
            root.findViewById<Button>(R.id.bt_commit).visibility = View.GONE
        } else if (where == "group") {
            root.findViewById<Button>(R.id.bt_commit).visibility = View.VISIBLE
        } else if (where == "joinGroup") {
            root.findViewById<Button>(R.id.bt_commit).visibility = View.VISIBLE
        } else if (where == "order") {
            root.findViewById<Button>(R.id.bt_commit).visibility = View.VISIBLE
        } else if (where == "onlypay") {
            root.findViewById<Button>(R.id.bt_commit).visibility = View.VISIBLE
        }

        cameraDialog.setContentView(root)
        val dialogWindow = cameraDialog.window
        // Pinned to the bottom edge at full screen width so it reads as a bottom sheet.
        dialogWindow!!.setGravity(Gravity.BOTTOM) //可以设置显示的位置
        val lp = dialogWindow.attributes //获取对话框当前的参数值
        lp.x = 0 //新位置X坐标
        lp.y = 0 //新位置Y坐标
        lp.width = resources.displayMetrics.widthPixels //宽度
        // Measuring with UNSPECIFIED gives the content's natural height, which then sizes the
        // window to fit it.
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        lp.height = root.measuredHeight
        lp.alpha = 9f // 透明度
        dialogWindow.attributes = lp
        cameraDialog.show()
    }

}
