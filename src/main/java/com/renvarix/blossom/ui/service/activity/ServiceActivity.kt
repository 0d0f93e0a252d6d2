/*
 * Shows one service product's detail screen and takes the buyer from a chosen spec to an order.
 * onCreate reads the spuId and groupId extras, starts a one-shot location fix and calls spuDetail.
 * A successful reply is stored in spuDetail and drawn by setData, which also wires every button.
 * Those buttons open showDialog in one of five modes (select, group, joinGroup, order, onlypay),
 * and spec picks there copy the matching sku's id and prices into the activity's fields. The
 * sheet's commit button then either opens ReservationActivity for services that need an
 * appointment, or calls createOrder, whose reply doNext passes to OrderInfoActivity; all prices
 * are integer cents divided by 100 for display.
 */
package com.renvarix.blossom.ui.service.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.bluk.activity.BlukListActivity
import com.renvarix.blossom.ui.evaluationcenter.activity.EvaluationCenterActivity
import com.renvarix.blossom.ui.navigation.activity.NavigationActivity
import com.renvarix.blossom.ui.orderinfo.activity.OrderInfoActivity
import com.renvarix.blossom.ui.reservation.activity.ReservationActivity
import com.renvarix.blossom.ui.service.adapter.DescriptionImageAdapter
import com.renvarix.blossom.ui.service.adapter.ImageAdapter
import com.renvarix.blossom.ui.service.adapter.SpecificationAdapter
import com.renvarix.blossom.ui.service.bean.CreateOrderBean
import com.renvarix.blossom.ui.service.bean.SpuDetailBean
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.HtmlUtils.replace
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.AmountView
import com.renvarix.blossom.view.NumberUtils.toChinese
import com.renvarix.blossom.view.ToastUtil
import com.wanglu.photoviewerlibrary.PhotoViewer
import com.youth.banner.loader.ImageLoader
import java.io.ByteArrayOutputStream
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Collections
import kotlinx.android.synthetic.main.activity_service.*
import me.jingbin.library.ByRecyclerView
import org.json.JSONArray
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toClass

/**
 * The fields below are shared across steps: skuId, the three sku prices, buyCount and groupId are
 * written by earlier steps and read by later ones. So the order fetch, render, choose a spec, then
 * commit must hold.
 */
class ServiceActivity : BaseActivity() {

    /**
     * 服务信息
     */
    var spuId = ""

    /**
     * -1 means no sku has been chosen, and the commit button refuses to go on while it holds -1.
     * It is only set inside showDialog, either to the first sku when there are no specs or to the
     * sku matching the selected specs. It is never reset between dialogs.
     */
    var skuId=-1

    /**
     * Quantity to buy. It is read from the sheet's amount field when commit is pressed, then sent
     * to ReservationActivity, createOrder and doNext.
     */
    var buyCount:Int=1

    /**
     * Holds the "from" extra, or the text "null" when the extra is missing, because the string
     * template turns a null into that text.
     */
    var from = ""

    /**
     * Starts as the "groupId" extra, or "null" when absent, and is overwritten by the join buttons
     * with the tapped group's id. spuDetail sends it only when it is neither "null" nor empty, and
     * joinGroup orders send it as joinGroupId.
     */
    var groupId=""

    /**
     * Original price of the chosen sku in cents, e.g. 12345 shows as ￥123.45.
     */
    var skuPrice:Int=0

    /**
     * Discount price of the chosen sku in cents. 0 means the sku has no discount, and doNext then
     * falls back to skuPrice.
     */
    var skuDiscountPrice:Int=0

    /**
     * Group-buy price of the chosen sku in cents, used for the group and joinGroup modes.
     */
    var skuGroupPrice:Int=0

    /**
     * Must be non-null, with data, spu, sku, comment and merchant set, before setData runs, since
     * each is dereferenced with !!.
     * 详情数据
     */
    var spuDetail: SpuDetailBean?=null

    // 经度
    var longitude: Double= 0.0

    // 纬度
    var latitude: Double= 0.0

    // Kept for onDestroy: a fix that never succeeds leaves it locating until then.
    private var locationClient: AMapLocationClient? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service)
        // The status bar height goes through dp2px, and the back button is pushed down by y minus
        // two thirds of y using integer division. E.g. y = 76 gives 76 / 3 = 25, times 2 = 50, so
        // ty = 26; the share button sits 10 pixels lower.
        val y = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))
        val ty = y.minus(y.div(3).times(2))

        val layoutParams = iv_back.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(0, ty, 0, 0); //4个参数按顺序分别是左上右下
        val layoutParams1 = iv_share.layoutParams as RelativeLayout.LayoutParams
        layoutParams1.setMargins(0, ty+10, 0, 0); //4个参数按顺序分别是左上右下
        // navigationBarColor exists only from API 21, hence the version check before painting the
        // bar white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#FFFFFF")
        }
        // A missing extra becomes the text "null" here, and spuId is sent to the server unchanged.
        spuId=intent.getStringExtra("spuId").toString()

        from="${intent.getStringExtra("from")}"

        groupId="${intent.getStringExtra("groupId")}"

        // Fades the toolbar from clear to white as the app bar collapses. Alpha is the scrolled
        // share of totalScrollRange times 255, e.g. offset -150 of a 300 range gives 127. Once
        // fully collapsed, the drawable background replaces the colour.
        appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val totalScrollRange = appBarLayout!!.totalScrollRange
            val value = Math.abs(verticalOffset)
            if (value < totalScrollRange) {
                //粘性toolbar
                fl_layout.setBackgroundColor(Color.argb(((value.toFloat()/totalScrollRange)*255).toInt(), 255, 255, 255));
            } else {
                fl_layout.setBackgroundResource(R.drawable.title_background_rad);

                fl_layout.setBackgroundResource(R.drawable.title_background_rad);
            }
        })


        // The location fix and the detail request run side by side. The address click handler
        // reads latitude and longitude only when tapped, so a fix arriving after setData still
        // counts.
        initLocation()

        spuDetail()

    }

    /**
     * Creates the location client, stores it for onDestroy and starts locating. The listener
     * copies the first successful fix into longitude and latitude and then stops the client, so
     * later fixes never overwrite them. Failed callbacks are ignored and leave both at 0.0.
     */
    private fun initLocation() {

        // 声明mLocationClient类实例
        var mLocationClient: AMapLocationClient? = null

        //初始化client
        mLocationClient =  AMapLocationClient(this)
        locationClient = mLocationClient
        // 设置定位回调监听
        mLocationClient.setLocationListener(AMapLocationListener { aMapLocation ->
            if (aMapLocation != null) {
                if (aMapLocation != null
                    && aMapLocation!!.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    //获取经纬度
                    longitude=aMapLocation.longitude
                    latitude=aMapLocation.latitude
                    println("latitude====" + aMapLocation.latitude+","+aMapLocation.longitude)
                    // Stopping here means only one position is taken per screen.
                    mLocationClient!!.stopLocation()
                }
            }
        })

        mLocationClient.startLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        locationClient?.onDestroy()
    }

    // Fills the service screen from spuDetail: title, prices, payment and validity text,
    // group buying, reviews, merchant details and the bottom buttons.
    fun setData() {
        // Circle-crop options reused for every avatar below, the group starters and the latest
        // reviewer. The merchant logo is loaded without them.
        val options = RequestOptions.circleCropTransform()
        tv_service_name.text = Html.fromHtml(replace(spuDetail!!.data?.spu?.spuTitle))
        // The original price is struck through because it is shown beside the lower discount or
        // group price.
        tv_price.paintFlags = tv_price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        // Label for the direct-buy button: appointment services (flag 1) get "预约下单", all others
        // "直接下单".
        val str = if (spuDetail!!.data!!.spu!!.spuServiceAppointmentOpenFlag == 1) {
            "预约下单"
        } else {
            "直接下单"
        }
        // With group buying off (flag 0), only bt_bulk stays visible and it acts as the direct-buy
        // button. Otherwise bt_order buys directly and bt_bulk starts a group.
        if (spuDetail!!.data?.spu?.spuGroupFlag == 0) {
            bt_order.visibility = View.GONE
            bt_bulk.text = "直接下单"
        } else {
            bt_order.visibility = View.VISIBLE
            bt_order.text = str
            bt_bulk.text = "发起拼团"
        }
        iv_share.setOnClickListener(ShowShareDialogListener(this))
        ll_call.setOnClickListener(CallMerchantClickListener(this))
        // spuImageBanner holds a JSON array string of image paths. The loader below adds the image
        // host prefix to every element, so each entry is treated as a path on that host.
        if (!spuDetail!!.data?.spu?.spuImageBanner.isNullOrEmpty()) {
            val bannerImages = ArrayList<String>()
            val imageData = JSONArray(spuDetail!!.data!!.spu?.spuImageBanner)
            for (i in 0..imageData.length() - 1) {
                bannerImages.add(imageData.get(i).toString())
            }
            banner.setBannerStyle(1)
            banner.setIndicatorGravity(6)
            banner.setImageLoader(object : ImageLoader() {
                override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                    Glide.with(this@ServiceActivity).load("https://images.example/${path}").into(imageView)
                }
            })
            banner.setImages(bannerImages)
            // The banner moves to the next image every 3000 ms.
            banner.setDelayTime(3000)
            banner.start()
        }
        tv_textdescription.text = Html.fromHtml(replace(spuDetail!!.data!!.spu!!.spuTextDescription))
        // Description images come from another JSON array string and go to DescriptionImageAdapter
        // unchanged. An empty or null string leaves the list without an adapter.
        if (!spuDetail!!.data!!.spu!!.spuImageDescription.isNullOrEmpty()) {
            val data = ArrayList<String>()
            val image = JSONArray(spuDetail!!.data!!.spu!!.spuImageDescription)
            for (i in 0..image.length() - 1) {
                data.add(image.get(i).toString())
            }
            recyclerView_image.layoutManager = LinearLayoutManager(this)
            val adapter = DescriptionImageAdapter(data)
            recyclerView_image.adapter = adapter
        }
        // Three lists are built per sku. priceList takes every original price, arrayList takes the
        // larger of the nonzero discount and group prices, and disArrayList takes the smaller. A
        // sku with both at 0 adds to neither, so arrayList and disArrayList always stay the same
        // length and in step by index.
        val priceList = ArrayList<Int>()
        val arrayList = ArrayList<Int>()
        val disArrayList = ArrayList<Int>()
        // The sku list is dereferenced with !!, so the reply must carry one, even if empty.
        for (sku in spuDetail!!.data?.sku!!) {
            priceList.add(sku.skuPrice)
            // E.g. discount 8000 and group 6000 add 8000 to arrayList and, further down, 6000 to
            // disArrayList. Discount 0 and group 6000 add 6000 to both.
            if (sku.skuDiscountPrice != 0 && sku.skuGroupPrice != 0) {
                if (sku.skuDiscountPrice > sku.skuGroupPrice) {
                    arrayList.add(sku.skuDiscountPrice)
                } else if (sku.skuDiscountPrice == sku.skuGroupPrice) {
                    arrayList.add(sku.skuGroupPrice)
                } else {
                    arrayList.add(sku.skuGroupPrice)
                }
            } else if (sku.skuDiscountPrice == 0 && sku.skuGroupPrice != 0) {
                arrayList.add(sku.skuGroupPrice)
            } else if (sku.skuGroupPrice == 0 && sku.skuDiscountPrice != 0) {
                arrayList.add(sku.skuDiscountPrice)
            }
            if (sku.skuDiscountPrice != 0 && sku.skuGroupPrice != 0) {
                if (sku.skuDiscountPrice < sku.skuGroupPrice) {
                    disArrayList.add(sku.skuDiscountPrice)
                } else if (sku.skuDiscountPrice == sku.skuGroupPrice) {
                    disArrayList.add(sku.skuDiscountPrice)
                } else {
                    disArrayList.add(sku.skuGroupPrice)
                }
            } else if (sku.skuDiscountPrice == 0 && sku.skuGroupPrice != 0) {
                disArrayList.add(sku.skuGroupPrice)
            } else if (sku.skuGroupPrice == 0 && sku.skuDiscountPrice != 0) {
                disArrayList.add(sku.skuDiscountPrice)
            }
        }
        // The struck-through price shows one value for a single sku, or min~max over all skus,
        // e.g. 9900 and 15000 give ￥99.00~150.00. An empty sku list leaves the text untouched.
        if (priceList.size == 1) {
            tv_price.text = "￥" + DecimalFormat("0.00").format(priceList[0].toDouble() / 100)
        } else if (priceList.size > 1) {
            val minPrice = Collections.min(priceList).toDouble()
            val maxPrice = Collections.max(priceList).toDouble()
            tv_price.text =
                "￥" + DecimalFormat("0.00").format(minPrice / 100) + "~" + DecimalFormat("0.00").format(maxPrice / 100)
        }
        // No sku has a discount or group price, so the struck-through price is hidden and the
        // original price, or its range, becomes the main price.
        if (arrayList.size == 0) {
            tv_price.visibility = View.GONE
            if (priceList.size == 1) {
                tv_group_price.text = "￥" + DecimalFormat("0.00").format(priceList[0].toDouble() / 100)
            } else if (priceList.size > 1) {
                val minPrice = Collections.min(priceList).toDouble()
                val maxPrice = Collections.max(priceList).toDouble()
                tv_group_price.text =
                    "￥" + DecimalFormat("0.00").format(minPrice / 100) + "~" + DecimalFormat("0.00").format(maxPrice / 100)
            }
        } else {
            // One priced sku: if its larger and smaller special prices match, a single price is
            // shown; otherwise both are joined with ~. E.g. 8000 and 6000 give ￥80.00~60.00, since
            // the first part comes from arrayList.
            if (arrayList.size == 1) {
                if (arrayList[0] == disArrayList[0]) {
                    tv_group_price.text =
                        "￥" + DecimalFormat("0.00").format((Collections.min(arrayList).toDouble()) / 100)
                } else {
                    tv_group_price.text =
                        "￥" + DecimalFormat("0.00").format((Collections.min(arrayList).toDouble()) / 100) + "~" + DecimalFormat(
                            "0.00"
                        ).format((Collections.max(disArrayList).toDouble()) / 100)
                }
            } else {
                // Several priced skus: the lowest of the larger special prices is joined to the
                // highest of the smaller ones.
                tv_group_price.text =
                    "￥" + DecimalFormat("0.00").format((Collections.min(arrayList).toDouble()) / 100) + "~" + DecimalFormat(
                        "0.00"
                    ).format((Collections.max(disArrayList).toDouble()) / 100)
            }
        }
        // Flag 0 means full payment and 1 means a deposit, with the percentage shown. Any other
        // value keeps the layout's text, which later goes to ReservationActivity and
        // OrderInfoActivity as "paytype".
        if (spuDetail!!.data?.spu?.spuServiceDownPaymentFlag == 0) {
            tv_paytype.text = "支付方式：全款"
        } else {
            if (1 == spuDetail!!.data?.spu?.spuServiceDownPaymentFlag) {
                tv_paytype.text = "支付方式：定金 比例（" + spuDetail!!.data?.spu?.spuServiceDownPaymentPercent + "%）"
            }
        }
        // -1 months means valid forever; any other count is shown through toChinese.
        if (spuDetail!!.data?.spu?.spuServiceExpireMonth == -1) {
            tv_use_period.text = "使用期限：永久有效"
        } else {
            tv_use_period.text =
                "使用期限：自成功购买产品后" + spuDetail!!.data?.spu?.let { toChinese(it.spuServiceExpireMonth) } + "个月"
        }
        // Up to two group buys are shown, in the fixed rows rl_bulk1 and rl_bulk2. A null or empty
        // list hides both.
        if (spuDetail!!.data?.groupBuy.isNullOrEmpty()) {
            rl_bulk1.visibility = View.GONE
            rl_bulk2.visibility = View.GONE
            tv_bulk_count.text = "暂无可参与的团购"
        } else {
            // Exactly one group buy: only the first row is filled and the second is hidden.
            if (spuDetail!!.data?.groupBuy?.size == 1) {
                rl_bulk2.visibility = View.GONE
                if (spuDetail!!.data!!.groupBuy?.get(0)?.userHeadPic!!.startsWith("https://")) {
                    Glide.with(this).load(spuDetail!!.data!!.groupBuy?.get(0)?.userHeadPic).apply(options)
                        .into(iv_bilk_icon1)
                } else {
                    Glide.with(this).load("https://images.example/${spuDetail!!.data!!.groupBuy?.get(0)?.userHeadPic}")
                        .apply(options)
                        .into(iv_bilk_icon1)
                }
                tv_name1.text = Html.fromHtml(
                    replace(spuDetail!!.data!!.groupBuy?.get(0)?.userNickName) + "发起拼团"
                )
                tv_bulk_count.text = "团购进行中，点击去拼单参与"
            } else {
                if (spuDetail!!.data!!.groupBuy?.get(0)?.userHeadPic!!.startsWith("https://")) {
                    Glide.with(this).load(spuDetail!!.data!!.groupBuy?.get(0)?.userHeadPic).apply(options)
                        .into(iv_bilk_icon1)
                } else {
                    Glide.with(this).load("https://images.example/${spuDetail!!.data!!.groupBuy?.get(0)?.userHeadPic}")
                        .apply(options)
                        .into(iv_bilk_icon1)
                }
                if (spuDetail!!.data!!.groupBuy?.get(1)?.userHeadPic!!.startsWith("https://")) {
                    Glide.with(this).load(spuDetail!!.data!!.groupBuy?.get(1)?.userHeadPic).apply(options)
                        .into(iv_bilk_icon2)
                } else {
                    Glide.with(this).load("https://images.example/${spuDetail!!.data!!.groupBuy?.get(1)?.userHeadPic}")
                        .apply(options)
                        .into(iv_bilk_icon2)
                }
                tv_name1.text = Html.fromHtml(
                    replace(spuDetail!!.data!!.groupBuy?.get(0)?.userNickName) + "发起拼团"
                )
                tv_name2.text = Html.fromHtml(
                    replace(spuDetail!!.data!!.groupBuy?.get(1)?.userNickName) + "发起拼团"
                )
                // With two or more groups, only the first two get rows, but the count text uses
                // the full list size.
                tv_bulk_count.text = "${spuDetail!!.data!!.groupBuy?.size}人正在拼单，可直接参与"
            }
        }
        // The string template turns a null lastCommentShowPo into "null", so this branch means
        // there is no latest review. comment itself, and gradeInfoPo in the other branch, must be
        // non-null.
        if ("${spuDetail!!.data!!.comment!!.lastCommentShowPo}" == "null") {
            tv_evaluation_count.text = "0条"
            ll_comment_item.visibility = View.GONE
        } else {
            ll_comment_item.visibility = View.VISIBLE
            tv_evaluation_count.text = "${spuDetail!!.data!!.comment!!.gradeInfoPo!!.count}条"
            tv_evaluation_rating.text =
                "好评度：${(spuDetail!!.data!!.comment!!.gradeInfoPo!!.spuPercent * 100).toInt()}%"
            if ("${spuDetail!!.data!!.comment!!.lastCommentShowPo!!.headPic}".startsWith("https://")) {
                Glide.with(this).load(spuDetail!!.data!!.comment!!.lastCommentShowPo!!.headPic).apply(options)
                    .into(iv_user_pic)
            } else {
                Glide.with(this).load("https://images.example/${spuDetail!!.data!!.comment!!.lastCommentShowPo!!.headPic}")
                    .apply(options).into(iv_user_pic)
            }
            tv_user_nickname.text =
                Html.fromHtml(replace(spuDetail!!.data!!.comment!!.lastCommentShowPo!!.nickName))
            // spuGrade is a numeric string, and toFloat throws if it is not. A one-character grade
            // such as "5" is padded to "5.0" below.
            rationgbar.rating = spuDetail!!.data!!.comment!!.lastCommentShowPo!!.spuGrade!!.toFloat()
            if (spuDetail!!.data!!.comment!!.lastCommentShowPo!!.spuGrade!!.length == 1) {
                tv_ration.text = "${spuDetail!!.data!!.comment!!.lastCommentShowPo!!.spuGrade}.0"
            } else {
                tv_ration.text = spuDetail!!.data!!.comment!!.lastCommentShowPo!!.spuGrade
            }
            tv_user_evaluation.text =
                Html.fromHtml(replace(spuDetail!!.data!!.comment!!.lastCommentShowPo!!.commentContent))
            // Review images are a JSON array string shown in a three-column grid. Tapping one
            // opens PhotoViewer at that index over the same list.
            if (!spuDetail!!.data!!.comment!!.lastCommentShowPo!!.commentImages.isNullOrEmpty()) {
                val list = ArrayList<String>()
                val imageData = JSONArray(spuDetail!!.data!!.comment!!.lastCommentShowPo!!.commentImages)
                for (i in 0..imageData.length() - 1) {
                    list.add(imageData.get(i).toString())
                }
                val adapterImage = ImageAdapter(list)
                recyclerView.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
                recyclerView.adapter = adapterImage
                recyclerView.setOnItemClickListener(object : ByRecyclerView.OnItemClickListener {
                    override fun onClick(view: View?, position: Int) {
                        PhotoViewer.setData(list).setCurrentPage(position)
                            .setImgContainer(recyclerView)
                            .setShowImageViewInterface(ProductImageShower())
                            .start(this@ServiceActivity)
                    }
                })
            }
            // Both the all-reviews row and the single review open EvaluationCenterActivity for
            // this spu's id. Neither listener is set when there is no review.
            ll_comment_all.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startActivity(
                        Intent(
                            this@ServiceActivity,
                            EvaluationCenterActivity::class.java
                        ).putExtra("spuId", "${spuDetail!!.data!!.spu!!.id}")
                    )
                }

            })
            ll_comment_item.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startActivity(
                        Intent(
                            this@ServiceActivity,
                            EvaluationCenterActivity::class.java
                        ).putExtra("spuId", "${spuDetail!!.data!!.spu!!.id}")
                    )
                }

            })
        }
        // Same absolute-or-relative rule as the avatars; merchantLogo must be non-null.
        if (spuDetail!!.data!!.merchant?.merchantLogo!!.startsWith("https://")) {
            Glide.with(this).load(spuDetail!!.data!!.merchant?.merchantLogo).into(iv_host)
        } else {
            Glide.with(this).load("https://images.example/${spuDetail!!.data!!.merchant?.merchantLogo}")
                .into(iv_host)
        }
        tv_host_name.text = Html.fromHtml(replace(spuDetail!!.data!!.merchant?.merchantName))
        rationgbar1.rating = spuDetail!!.data!!.merchant?.merchantGrade!!.toFloat()
        tv_ration1.text = spuDetail!!.data!!.merchant?.merchantGrade!!.toString()
        // merchantGrade is scaled by 20 into a percentage with the fraction dropped, e.g. 4.5
        // gives 90%.
        tv_host_favorable.text =
            "好评度：${(spuDetail!!.data!!.merchant?.merchantGrade!! * 20).toInt()}%"
        tv_host_address.text = spuDetail!!.data!!.merchant?.merchantAddress
        // With no buy notes, both the heading and the body are hidden.
        if (!spuDetail!!.data!!.spu!!.spuBuyNotes.isNullOrEmpty()) {
            tv_instructions.text = Html.fromHtml(replace(spuDetail!!.data!!.spu!!.spuBuyNotes))
        } else {
            tv_notice_use.visibility = View.GONE
            tv_instructions.visibility = View.GONE
        }

        tv_host_address.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Either latitude or longitude at exactly 0.0 is treated as no location fix, and
                // only the toast is shown. The intent carries the merchant's coordinates, not these.
                if (latitude != 0.0 && longitude != 0.0) {
                    val intent = Intent(this@ServiceActivity, NavigationActivity::class.java)
                    intent.putExtra("venueLatitude", spuDetail!!.data!!.merchant!!.merchantLatitude)
                    intent.putExtra("venueLongitude", spuDetail!!.data!!.merchant!!.merchantLongitude)
                    intent.putExtra("merchantLogo", spuDetail!!.data!!.merchant!!.merchantLogo)
                    intent.putExtra("merchantName", spuDetail!!.data!!.merchant!!.merchantName)
                    intent.putExtra("merchantAddress", spuDetail!!.data!!.merchant!!.merchantAddress)
                    startActivity(intent)
                } else {
                    ToastUtil.showToast(this@ServiceActivity, "未获取到您的位置信息，无法规划路线")
                }
            }
        })

        // Select mode only previews spec prices, because the commit button is hidden in that mode.
        ll_specification.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                showDialog("select")
            }

        })

        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Every buy button needs login. bt_bulk opens onlypay when group buying is off and group
        // otherwise, matching the label set above.
        bt_bulk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (UserUtil.isLogin()) {
                    if (spuDetail!!.data?.spu != null && spuDetail!!.data?.spu!!.spuGroupFlag == 0) {
                        showDialog("onlypay")
                    } else {
                        showDialog("group")
                    }
                } else {
                    showLoginTip()
                }
            }

        })

        // Copies the first listed group's id into groupId before opening the join sheet, so
        // createOrder and ReservationActivity send that group. This row is only visible when at
        // least one group buy exists.
        bt_bulk1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (UserUtil.isLogin()) {
                    groupId = spuDetail!!.data!!.groupBuy!!.get(0).groupId.toString()
                    showDialog("joinGroup")
                } else {
                    showLoginTip()
                }
            }

        })

        // Same for the second group; its row is visible only when at least two exist.
        bt_bulk2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (UserUtil.isLogin()) {
                    groupId = spuDetail!!.data!!.groupBuy!!.get(1).groupId.toString()
                    showDialog("joinGroup")
                } else {
                    showLoginTip()
                }
            }

        })

        bt_order.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (UserUtil.isLogin()) {
                    // bt_order opens onlypay when the spu has no discount (spuDiscountFlag 0), and
                    // order otherwise.
                    if (spuDetail!!.data?.spu != null && spuDetail!!.data?.spu!!.spuDiscountFlag == 0) {
                        showDialog("onlypay")
                    } else {
                        showDialog("order")
                    }
                } else {
                    showLoginTip()
                }
            }

        })

        tv_all_bluk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(this@ServiceActivity, BlukListActivity::class.java))
            }
        })

        // Runs last, so for an spu that is off the shelf (flag 0) it overrides the labels, prices
        // and visibility set above. It also replaces the spec row's listener set earlier, so the
        // row no longer opens the sheet.
        if (spuDetail!!.data?.spu != null && spuDetail!!.data?.spu!!.spuPutOnShelfFlag == 0) {
            bt_order.visibility = View.GONE
            bt_bulk.visibility = View.GONE
            bt_bulk1.visibility = View.GONE
            bt_bulk2.visibility = View.GONE
            tv_group_price.text = "该商品暂无报价"
            tv_specification.text = "已选规格：该商品暂无可选规格"
            tv_price.visibility = View.GONE
            tv_tips.visibility = View.VISIBLE
            ll_specification.setOnClickListener(NoOpClickListener)
        } else {
            tv_tips.visibility = View.GONE
        }
    }

    /**
     * Builds and shows the bottom spec sheet for one mode. The mode decides which sku price the
     * sheet shows, whether the commit button appears, and what price and buy type are passed on at
     * commit. The sku choice is written to the activity's skuId and price fields, which
     * createOrder and doNext read later.
     */
    private fun showDialog(where: String) {
        //自定义dialog样式
        val cameraDialog = Dialog(this, R.style.BottomDialog)
        val root = LayoutInflater.from(this).inflate(R.layout.bottom_specifications_dialog, null) as RelativeLayout
        if (spuDetail!!.data!!.merchant?.merchantLogo!!.startsWith("https://")) {
            Glide.with(this).load(spuDetail!!.data!!.merchant?.merchantLogo)
                .into(root.findViewById<View>(R.id.iv1) as ImageView)
        } else {
            Glide.with(this).load("https://images.example/" + spuDetail!!.data!!.merchant?.merchantLogo)
                .into(root.findViewById<View>(R.id.iv1) as ImageView)
        }
        // With no specs to pick, the first sku is chosen at once, so sku must then hold at least
        // one entry. Group and joinGroup show its group price; the other modes show its discount
        // price, or its original price when the discount is 0.
        if (spuDetail!!.data!!.spe!!.isEmpty()) {
            root.findViewById<TextView>(R.id.tv_spe).text = "请选择"
            if (where == "select") {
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
            // Records the auto-chosen sku, so commit can go on without a pick.
            skuId = spuDetail!!.data!!.sku!![0].id
            skuPrice = spuDetail!!.data!!.sku!![0].skuPrice
            skuDiscountPrice = spuDetail!!.data!!.sku!![0].skuDiscountPrice
            skuGroupPrice = spuDetail!!.data!!.sku!![0].skuGroupPrice
        } else {
            //如果返回的集合为空，默认选择已选规格；不为空默认不选择，已选规格为空
            var str = ""
            // Joins spec names with a full-width comma after each but the last, e.g. names A, B, C
            // give "请选择A，B，C". skuId is not touched here, so it keeps its value from any earlier
            // sheet, or -1.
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
        // The adapter gets the live spec list, and its selectId values are read back in both
        // callbacks below.
        val specs = spuDetail!!.data!!.spe!!
        val rv = root.findViewById<ByRecyclerView>(R.id.recyclerView)
        val adapter = SpecificationAdapter(specs)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        // On each pick, every spec's selectId is gathered (each must be non-null by then) and
        // compared with every sku's skuSpecification. Only an exact set match updates anything, so
        // a partial pick matches nothing.
        adapter.setOnItemSelectListener(object : SpecificationAdapter.OnItemSelectListener {
            override fun onItemSelect(view: View?, position: Int) {
                val listDemo: MutableList<String> = ArrayList()
                for (i in specs.indices) {
                    listDemo.add(specs[i].specification!!.selectId!!)
                }
                for (i in spuDetail!!.data!!.sku!!.indices) {
                    // A skuSpecification such as "{12,34}" loses its braces and splits on commas
                    // into ["12","34"]. No spaces are trimmed, so "{12, 34}" gives " 34", which
                    // would not match "34".
                    val substring =
                        spuDetail!!.data!!.sku!![i].skuSpecification!!.replace("{", "").replace("}", "")
                    val replace = substring.split(",")
                    val streamlist: MutableList<String> = ArrayList()
                    for (j in replace.indices) {
                        streamlist.add(replace[j])
                    }
                    // 判断两个list的内容是否一致
                    if (isListEqual(listDemo, streamlist)) {
                        // The sheet's price follows the same mode rules as the no-spec case, now
                        // for the matched sku.
                        if (where == "select") {
                            if (spuDetail!!.data!!.sku!![i].skuDiscountPrice == 0) {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuPrice.toDouble() / 100).toString()
                            } else {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuDiscountPrice.toDouble() / 100).toString()
                            }
                        } else if (where == "group") {
                            (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                    DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuGroupPrice.toDouble() / 100).toString()
                        } else if (where == "joinGroup") {
                            (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                    DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuGroupPrice.toDouble() / 100).toString()
                        } else if (where == "order") {
                            if (spuDetail!!.data!!.sku!![i].skuDiscountPrice == 0) {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuPrice.toDouble() / 100).toString()
                            } else {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuDiscountPrice.toDouble() / 100).toString()
                            }
                        } else if (where == "onlypay") {
                            if (spuDetail!!.data!!.sku!![i].skuDiscountPrice == 0) {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuPrice.toDouble() / 100).toString()
                            } else {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuDiscountPrice.toDouble() / 100).toString()
                            }
                        }
                        // The matched sku becomes the one commit will order.
                        skuId = spuDetail!!.data!!.sku!![i].id
                        skuPrice = spuDetail!!.data!!.sku!![i].skuPrice
                        skuDiscountPrice = spuDetail!!.data!!.sku!![i].skuDiscountPrice
                        skuGroupPrice = spuDetail!!.data!!.sku!![i].skuGroupPrice
                        // Updates the main screen for the matched sku. With both special prices at
                        // 0, it shows the original price and hides the struck one; otherwise the
                        // group price wins when nonzero, else the discount price.
                        if (spuDetail!!.data!!.sku!![i].skuGroupPrice == 0 && spuDetail!!.data!!.sku!![i].skuDiscountPrice == 0) {
                            findViewById<TextView>(R.id.tv_group_price).text = "￥" +
                                    DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuPrice.toDouble() / 100).toString()
                            findViewById<TextView>(R.id.tv_price).visibility = View.GONE
                        } else if (spuDetail!!.data!!.sku!![i].skuGroupPrice == 0 && spuDetail!!.data!!.sku!![i].skuDiscountPrice != 0) {
                            findViewById<TextView>(R.id.tv_group_price).text = "￥" +
                                    DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuDiscountPrice.toDouble() / 100).toString()
                        } else if (spuDetail!!.data!!.sku!![i].skuGroupPrice != 0 && spuDetail!!.data!!.sku!![i].skuDiscountPrice == 0) {
                            findViewById<TextView>(R.id.tv_group_price).text = "￥" +
                                    DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuGroupPrice.toDouble() / 100).toString()
                        } else {
                            findViewById<TextView>(R.id.tv_group_price).text = "￥" +
                                    DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuGroupPrice.toDouble() / 100).toString()
                        }
                        // The struck price always gets the sku's original price, even when it was
                        // hidden just above.
                        findViewById<TextView>(R.id.tv_price).text = "￥" +
                                DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuPrice.toDouble() / 100).toString()
                        findViewById<TextView>(R.id.tv_specification).text = "已选规格：" +
                                Html.fromHtml(HtmlUtils.replace(spuDetail!!.data!!.sku!![i].skuTitle))
                        val spuName =
                            if (spuDetail!!.data!!.spu!!.spuServiceAppointmentOpenFlag == 1) "预约下单" else "直接下单"
                        // resultA is what a direct buy costs now. With no deposit it is the full
                        // original or discount price, chosen by spuDiscountFlag; otherwise it is
                        // the deposit, rounded up to a whole cent. E.g. price 9999 at 30% gives
                        // 9999 × 30 / 100 = 2999.7, ceil 3000, shown as ￥30.00（定金）.
                        val resultA =
                            if (spuDetail!!.data?.spu?.spuServiceDownPaymentFlag == 0) {
                                if (spuDetail!!.data?.spu?.spuDiscountFlag == 0) {
                                    "￥" + DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuPrice / 100.0)
                                        .toString()
                                } else {
                                    "￥" + DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuDiscountPrice / 100.0)
                                        .toString()
                                }
                            } else if (spuDetail!!.data?.spu?.spuDiscountFlag == 0) {
                                "￥" + DecimalFormat("0.00")
                                    .format(
                                        Math.ceil((spuDetail!!.data!!.sku!![i].skuPrice.toDouble() * spuDetail?.data?.spu?.spuServiceDownPaymentPercent!!) / 100.0) / 100.0
                                    )
                                    .toString() + "（定金）"
                            } else {
                                "￥" + DecimalFormat("0.00")
                                    .format(
                                        Math.ceil((spuDetail!!.data!!.sku!![i].skuDiscountPrice.toDouble() * spuDetail?.data?.spu?.spuServiceDownPaymentPercent!!) / 100.0) / 100.0
                                    )
                                    .toString() + "（定金）"
                            }
                        // resultB is the same for the group price, without the discount-flag
                        // choice.
                        val resultB =
                            if (spuDetail!!.data?.spu?.spuServiceDownPaymentFlag == 0) {
                                "￥" + DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuGroupPrice / 100.0)
                                    .toString()
                            } else {
                                "￥" + DecimalFormat("0.00")
                                    .format(
                                        Math.ceil((spuDetail!!.data!!.sku!![i].skuGroupPrice.toDouble() * spuDetail?.data?.spu?.spuServiceDownPaymentPercent!!) / 100.0) / 100.0
                                    )
                                    .toString() + "（定金）"
                            }
                        // Button labels follow the layout chosen in setData: one button when group
                        // buying is off, otherwise direct buy on bt_order and group on bt_bulk.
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
        // Runs the same match when the adapter reports it has loaded. It only updates the sheet
        // price and the chosen sku fields, leaving the main screen and button labels alone.
        adapter.setOnLoadSucessListener(object : SpecificationAdapter.OnLoadSucessListener {
            override fun onLoadSucess(view: View?, position: Int) {
                val listDemo: MutableList<String> = ArrayList()
                for (i in specs.indices) {
                    listDemo.add(specs[i].specification!!.selectId!!)

                }
                for (i in spuDetail!!.data!!.sku!!.indices) {
                    val substring =
                        spuDetail!!.data!!.sku!![i].skuSpecification!!.replace("{", "").replace("}", "")
                    val replace = substring.split(",")
                    val streamlist: MutableList<String> = ArrayList()
                    for (j in replace.indices) {
                        streamlist.add(replace[j])
                    }
                    // 判断两个list的内容是否一致
                    if (isListEqual(listDemo, streamlist)) {
                        if (where == "select") {
                            if (spuDetail!!.data!!.sku!![i].skuDiscountPrice == 0) {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuPrice.toDouble() / 100).toString()
                            } else {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuDiscountPrice.toDouble() / 100).toString()
                            }
                        } else if (where == "group") {
                            (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                    DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuGroupPrice.toDouble() / 100).toString()
                        } else if (where == "joinGroup") {
                            (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                    DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuGroupPrice.toDouble() / 100).toString()
                        } else if (where == "order") {
                            if (spuDetail!!.data!!.sku!![i].skuDiscountPrice == 0) {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuPrice.toDouble() / 100).toString()
                            } else {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuDiscountPrice.toDouble() / 100).toString()
                            }
                        } else if (where == "onlypay") {
                            if (spuDetail!!.data!!.sku!![i].skuDiscountPrice == 0) {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuPrice.toDouble() / 100).toString()
                            } else {
                                (root.findViewById<View>(R.id.tv_price) as TextView).text = "￥" +
                                        DecimalFormat("0.00").format(spuDetail!!.data!!.sku!![i].skuDiscountPrice.toDouble() / 100).toString()
                            }
                        }
                        skuId = spuDetail!!.data!!.sku!![i].id
                        skuPrice = spuDetail!!.data!!.sku!![i].skuPrice
                        skuDiscountPrice = spuDetail!!.data!!.sku!![i].skuDiscountPrice
                        skuGroupPrice = spuDetail!!.data!!.sku!![i].skuGroupPrice
                    }
                }
            }

        })

        // Appointment services cap the amount at 1, others at 50. The listener below also resets
        // any other amount to 1 for appointment services, with a toast.
        val amountView = root.findViewById<AmountView>(R.id.amount_view)
        if (spuDetail!!.data!!.spu!!.spuServiceAppointmentOpenFlag == 1) {
            amountView.setGoods_storage(1)
        } else {
            amountView.setGoods_storage(50)
        }
        amountView.setOnAmountChangeListener(object : AmountView.OnAmountChangeListener {
            override fun onAmountChange(view: View?, amount: Int) {
                if (amount != 1) {
                    if (spuDetail!!.data!!.spu!!.spuServiceAppointmentOpenFlag == 1) {
                        ToastUtil.showToast(this@ServiceActivity, "服务需要预约的情况下数量不能大于1")
                        amountView.findViewById<EditText>(R.id.etAmount).setText("1")
                    }
                }
            }
        })
        root.findViewById<ImageView>(R.id.iv).setOnClickListener(DismissDialogClickListener(cameraDialog))
        root.findViewById<Button>(R.id.bt_commit).setOnClickListener {
            // The amount field is parsed with toInt, so it must hold a whole number when commit is
            // pressed.
            buyCount = amountView.findViewById<EditText>(R.id.etAmount).text.toString().toInt()
            // With no sku chosen yet, only the toast is shown, but the dismiss below still runs,
            // so the sheet closes.
            if (skuId == -1) {
                ToastUtil.showToast(this, "请选择您需要的服务规格")
            } else {
                // Appointment services go to ReservationActivity with every value as a string. The
                // price extra follows the mode: order sends skuDiscountPrice even when it is 0,
                // while select and onlypay send skuPrice.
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

                    intent.putExtra("type", where)
                    if (where == "order") {
                        intent.putExtra("price", skuDiscountPrice.toString())
                    } else if (where == "group") {
                        intent.putExtra("price", skuGroupPrice.toString())
                    } else if (where == "joinGroup") {
                        intent.putExtra("price", skuGroupPrice.toString())
                        intent.putExtra("groupId", groupId)
                    } else if (where == "onlypay") {
                        intent.putExtra("price", skuPrice.toString())
                    } else if (where == "select") {
                        intent.putExtra("price", skuPrice.toString())
                    }
                    intent.putExtra("spuName", spuDetail!!.data!!.spu!!.spuTitle)
                    intent.putExtra("spuSmallPic", spuDetail!!.data!!.spu!!.spuSmallPic.toString())
                    // The service duration is always sent as 30.
                    intent.putExtra("spuServiceDuration", 30.toString())
                    startActivity(intent)
                } else {
                    // Services without an appointment create the order directly, with the same
                    // mode.
                    createOrder(where)
                }
            }
            // Dismisses after either path, including the no-sku toast.
            if (cameraDialog != null && cameraDialog.isShowing) {
                cameraDialog.dismiss()
            }
        }
        // The commit button is hidden only in select mode, so that mode never reaches createOrder;
        // the other four modes show it.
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

        // Pins the sheet to the bottom at full screen width, and sets its height to the root
        // measured with no limits, so the height follows the inflated content.
        cameraDialog.setContentView(root)
        val dialogWindow = cameraDialog.window
        dialogWindow!!.setGravity(Gravity.BOTTOM) //可以设置显示的位置
        val lp = dialogWindow.attributes //获取对话框当前的参数值
        lp.x = 0 //新位置X坐标
        lp.y = 0 //新位置Y坐标
        lp.width = resources.displayMetrics.widthPixels //宽度
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        lp.height = root.measuredHeight
        lp.alpha = 9f // 透明度
        dialogWindow.attributes = lp
        cameraDialog.show()
    }

    /**
     * Posts spuId as JSON, plus groupId when it holds a real value. A reply with code 1 is stored
     * in spuDetail before setData draws it. Any other code, or a request error, hides the progress
     * dialog and shows the message.
     */
    private fun spuDetail(){
        showProgressDialog("请稍候")

        var map: HashMap<String,Any> = HashMap<String, Any>()
        map["spuId"] = spuId

        // A missing extra produced the text "null" in onCreate, so that text is left out as well
        // as the empty string.
        if (groupId != "null" && groupId.isNotEmpty()) {
            map["groupId"] = groupId
        }

        rxLifeScope.launch({
            val result = RxHttp.postJson("/app/merchantSpu/spuDetail")
                .addAll(JSONObject(map).toString())
                .toClass<SpuDetailBean>().await()
            // Hidden before the code check, so both outcomes close the progress dialog.
            hideProgressDialog()
            if (result.code == 1) {
                // setData reads spuDetail throughout, so it must be assigned first.
                spuDetail = result
                setData()
            } else {
                ToastUtil.showToast(this@ServiceActivity, result.message)
            }
        },{
            hideProgressDialog()
            ToastUtil.showToast(this@ServiceActivity, it.message)
        })
    }

    /**
     * Sends token, spuId, skuId, buyCount and a buyType for the mode. order and onlypay both map
     * to kTypeOnlyPay, and joinGroup adds joinGroupId from groupId; a mode outside these four
     * sends no buyType. Code 1 goes on to doNext with the same mode; anything else shows the
     * server message.
     */
    fun createOrder(type: String){
        showProgressDialog("请稍候")
        var map: HashMap<String,Any> = HashMap<String, Any>()
        var user = User.getInstance()
        map["token"] = user.token
        map["spuId"] = spuId
        map["skuId"] = skuId
        map["buyCount"] = buyCount
        if (type == "order") {
            map["buyType"] = "kTypeOnlyPay"
        } else if (type == "group") {
            map["buyType"] = "kTypeCreateGroupBuy"
        } else if (type == "joinGroup") {
            map["buyType"] = "kTypeJoinGroupBuy"
            map["joinGroupId"] = groupId
        } else if (type == "onlypay") {
            map["buyType"] = "kTypeOnlyPay"
        }
        rxLifeScope.launch({
            val result = RxHttp.postJson("/app/order/createOrder")
                .addAll(JSONObject(map).toString())
                .toClass<CreateOrderBean>().await()
            hideProgressDialog()
            if (result.code == 1) {
                doNext(type, result)
            } else {
                ToastUtil.showToast(this@ServiceActivity, result.message)
            }
        },{
            hideProgressDialog()
            ToastUtil.showToast(this@ServiceActivity, it.message)
        })
    }

    /**
     * Opens OrderInfoActivity with the created order's fields as strings; a null field becomes
     * "null" through the template. It adds buyCount, the paytype text from the main screen and
     * "service" as the origin. For price, order and onlypay send the discount price (or the
     * original when the discount is 0), while group and joinGroup send the group price.
     */
    fun doNext(type: String, createOrderBean: CreateOrderBean){
        var intent: Intent = Intent(this, OrderInfoActivity::class.java)
        intent.putExtra("createTime", "${createOrderBean.data!!.createTime}")
        intent.putExtra("merchantName", "${createOrderBean.data!!.merchantName}")
        intent.putExtra("orderNumber", "${createOrderBean.data!!.orderNumber}")
        intent.putExtra("prepayId", "${createOrderBean.data!!.prepayId}")
        intent.putExtra("skuTitle", "${createOrderBean.data!!.skuTitle}")
        intent.putExtra("spuSmallPic", "${createOrderBean.data!!.spuSmallPic}")
        intent.putExtra("spuTitle", "${createOrderBean.data!!.spuTitle}")
        intent.putExtra("totalPrice", "${createOrderBean.data!!.totalPrice}")
        intent.putExtra("buyCount", "$buyCount")
        if (type == "order") {
            if (skuDiscountPrice == 0) {
                intent.putExtra("price", "$skuPrice")
            } else {
                intent.putExtra("price", "$skuDiscountPrice")
            }
        } else if (type == "group") {
            intent.putExtra("price", "$skuGroupPrice")
        } else if (type == "joinGroup") {
            intent.putExtra("price", "$skuGroupPrice")
        } else if (type == "onlypay") {
            if (skuDiscountPrice == 0) {
                intent.putExtra("price", "$skuPrice")
            } else {
                intent.putExtra("price", "$skuDiscountPrice")
            }
        }
        // The paytype text comes from the main screen view set by setData, not from the reply.
        var tv_paytype: TextView = findViewById(R.id.tv_paytype)
        intent.putExtra("paytype", tv_paytype.text.toString())
        intent.putExtra("where", "service")
        startActivity(intent)
    }

    /**
     * Compares two lists as unordered sets with a size check. The same reference or both null
     * gives true, one null gives false, and otherwise each element must appear in the other.
     * Duplicates are not counted, so ["a","a","b"] and ["a","b","b"] compare equal.
     */
    fun isListEqual(l0: List<String?>?, l1: List<String?>?): Boolean {
        if (l0 === l1) {
            return true
        }
        if (l0 == null && l1 == null) {
            return true
        }
        if (l0 != null && l1 != null) {
            if (l0.size != l1.size) {
                return false
            }
            for (str in l0) {
                if (!l1.contains(str)) {
                    return false
                }
            }
            for (str in l1) {
                if (!l0.contains(str)) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and returns the bytes written to a new stream.
     */
    fun Bitmap2Bytes(bm: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return baos.toByteArray()
    }

}
