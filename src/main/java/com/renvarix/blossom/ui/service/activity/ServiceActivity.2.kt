package com.renvarix.blossom.ui.service.activity

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.text.Html
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.wanglu.photoviewerlibrary.PhotoViewer
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.ui.bluk.activity.BlukListActivity
import com.renvarix.blossom.ui.evaluationcenter.activity.EvaluationCenterActivity
import com.renvarix.blossom.ui.navigation.activity.NavigationActivity
import com.renvarix.blossom.ui.service.adapter.DescriptionImageAdapter
import com.renvarix.blossom.ui.service.adapter.ImageAdapter
import com.renvarix.blossom.ui.service.bean.SpuDetailBean
import com.renvarix.blossom.utils.HtmlUtils.replace
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.NumberUtils.toChinese
import com.renvarix.blossom.view.ToastUtil
import com.youth.banner.loader.ImageLoader
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Collections
import kotlinx.android.synthetic.main.activity_service.*
import me.jingbin.library.ByRecyclerView
import org.json.JSONArray

/**
 * Shared no-op listener. Setting it replaces the earlier specification handler, so taps do
 * nothing.
 */
private object DisabledSpecificationClickListener : View.OnClickListener {
    override fun onClick(view: View) = Unit
}

private object ShareClickListener : View.OnClickListener {
    override fun onClick(view: View) = Unit
}

private object CallClickListener : View.OnClickListener {
    override fun onClick(view: View) = Unit
}

/**
 * Loads the URL as given, with no image-host prefix.
 */
private object ShowImageViewListener : PhotoViewer.ShowImageViewInterface {
    override fun show(iv: ImageView, url: String) {
        Glide.with(iv).load(url).into(iv)
    }
}

class ServiceActivity : BaseActivity() {
    /**
     * Must be non-null, with data, spu, sku, comment and merchant set, before setData runs, since
     * each is dereferenced with !!.
     */
    var spuDetail: SpuDetailBean? = null

    // Fills the service screen from spuDetail: title, prices, payment and validity text,
    // group buying, reviews, merchant details and the bottom buttons.
    fun setData() {
        // Circle crop is applied to avatars only; the merchant logo loads uncropped.
        val options = RequestOptions.circleCropTransform()
        tv_service_name.text = Html.fromHtml(replace(spuDetail!!.data?.spu?.spuTitle))
        tv_price.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        // This is computed up front but only shown when group buying is on, since bt_order is
        // hidden otherwise.
        val str = if (spuDetail!!.data!!.spu!!.spuServiceAppointmentOpenFlag == 1) {
            "预约下单"
        } else {
            "直接下单"
        }
        // With group buying off, bt_bulk acts as the direct-order button. Its handler below opens
        // "onlypay" for the same flag.
        if (spuDetail!!.data?.spu?.spuGroupFlag == 0) {
            bt_order.visibility = View.GONE
            bt_bulk.text = "直接下单"
        } else {
            bt_order.visibility = View.VISIBLE
            bt_order.text = str
            bt_bulk.text = "发起拼团"
        }
        iv_share.setOnClickListener(ShareClickListener)
        ll_call.setOnClickListener(CallClickListener)
        if (!spuDetail!!.data?.spu?.spuImageBanner.isNullOrEmpty()) {
            val bannerImages = ArrayList<String>()
            // JSONArray throws JSONException if the text is not a JSON array. An empty array gives
            // the range 0..-1, so the loop never runs.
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
            banner.setDelayTime(3000)
            banner.start()
        }
        tv_textdescription.text = Html.fromHtml(replace(spuDetail!!.data!!.spu!!.spuTextDescription))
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
        // Prices are integer cents, shown divided by 100 with two decimals, so 12990 becomes
        // "129.90". priceList holds every list price; arrayList and disArrayList hold each sku's
        // higher and lower of its discount and group price.
        val priceList = ArrayList<Int>()
        val arrayList = ArrayList<Int>()
        val disArrayList = ArrayList<Int>()
        for (sku in spuDetail!!.data?.sku!!) {
            priceList.add(sku.skuPrice)
            // A zero discount or group price counts as absent. A sku with both at zero adds to
            // neither list. Both lists are filled under the same conditions, so their sizes and
            // indexes stay aligned.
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
        // With no skus at all, tv_price keeps whatever text it already had.
        if (priceList.size == 1) {
            tv_price.text = "￥" + DecimalFormat("0.00").format(priceList[0].toDouble() / 100)
        } else if (priceList.size > 1) {
            val minPrice = Collections.min(priceList).toDouble()
            val maxPrice = Collections.max(priceList).toDouble()
            tv_price.text =
                "￥" + DecimalFormat("0.00").format(minPrice / 100) + "~" + DecimalFormat("0.00").format(maxPrice / 100)
        }
        // No sku has a discount or group price, so the struck-through list price is hidden and its
        // value moves into tv_group_price.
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
            if (arrayList.size == 1) {
                // disArrayList[0] is in bounds because disArrayList always has the same size as
                // arrayList. When both values match, as with discount 5000 and group 5000, a
                // single "￥50.00" is shown.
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
                // The range runs from the smallest per-sku higher value to the largest per-sku
                // lower value.
                tv_group_price.text =
                    "￥" + DecimalFormat("0.00").format((Collections.min(arrayList).toDouble()) / 100) + "~" + DecimalFormat(
                        "0.00"
                    ).format((Collections.max(disArrayList).toDouble()) / 100)
            }
        }
        // Only flags 0 and 1 are handled; any other value leaves tv_paytype unchanged.
        if (spuDetail!!.data?.spu?.spuServiceDownPaymentFlag == 0) {
            tv_paytype.text = "支付方式：全款"
        } else {
            if (1 == spuDetail!!.data?.spu?.spuServiceDownPaymentFlag) {
                tv_paytype.text = "支付方式：定金 比例（" + spuDetail!!.data?.spu?.spuServiceDownPaymentPercent + "%）"
            }
        }
        // -1 marks no expiry. Any other value is a month count spelled out by toChinese.
        if (spuDetail!!.data?.spu?.spuServiceExpireMonth == -1) {
            tv_use_period.text = "使用期限：永久有效"
        } else {
            tv_use_period.text =
                "使用期限：自成功购买产品后" + spuDetail!!.data?.spu?.let { toChinese(it.spuServiceExpireMonth) } + "个月"
        }
        if (spuDetail!!.data?.groupBuy.isNullOrEmpty()) {
            rl_bulk1.visibility = View.GONE
            rl_bulk2.visibility = View.GONE
            tv_bulk_count.text = "暂无可参与的团购"
        } else {
            // Only the first two group buys are shown; the count text below uses the full list
            // size.
            if (spuDetail!!.data?.groupBuy?.size == 1) {
                rl_bulk2.visibility = View.GONE
                // An absolute https avatar loads as-is; any other value is treated as a path on
                // the image host. A null userHeadPic throws here.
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
                tv_bulk_count.text = "${spuDetail!!.data!!.groupBuy?.size}人正在拼单，可直接参与"
            }
        }
        // A null lastCommentShowPo renders as "null" in the template, so this is the no-review
        // check.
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
            rationgbar.rating = spuDetail!!.data!!.comment!!.lastCommentShowPo!!.spuGrade!!.toFloat()
            // A whole grade such as "4" gets ".0" appended to read "4.0"; "4.5" is shown
            // unchanged. The toFloat above throws NumberFormatException on a non-numeric grade.
            if (spuDetail!!.data!!.comment!!.lastCommentShowPo!!.spuGrade!!.length == 1) {
                tv_ration.text = "${spuDetail!!.data!!.comment!!.lastCommentShowPo!!.spuGrade}.0"
            } else {
                tv_ration.text = spuDetail!!.data!!.comment!!.lastCommentShowPo!!.spuGrade
            }
            tv_user_evaluation.text =
                Html.fromHtml(replace(spuDetail!!.data!!.comment!!.lastCommentShowPo!!.commentContent))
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
                            .setShowImageViewInterface(ShowImageViewListener)
                            .start(this@ServiceActivity)
                    }
                })
            }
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
        // Same https rule as the avatars; a null merchantLogo throws here.
        if (spuDetail!!.data!!.merchant?.merchantLogo!!.startsWith("https://")) {
            Glide.with(this).load(spuDetail!!.data!!.merchant?.merchantLogo).into(iv_host)
        } else {
            Glide.with(this).load("https://images.example/${spuDetail!!.data!!.merchant?.merchantLogo}")
                .into(iv_host)
        }
        tv_host_name.text = Html.fromHtml(replace(spuDetail!!.data!!.merchant?.merchantName))
        rationgbar1.rating = spuDetail!!.data!!.merchant?.merchantGrade!!.toFloat()
        tv_ration1.text = spuDetail!!.data!!.merchant?.merchantGrade!!.toString()
        tv_host_favorable.text =
            "好评度：${(spuDetail!!.data!!.merchant?.merchantGrade!! * 20).toInt()}%"
        tv_host_address.text = spuDetail!!.data!!.merchant?.merchantAddress
        if (!spuDetail!!.data!!.spu!!.spuBuyNotes.isNullOrEmpty()) {
            tv_instructions.text = Html.fromHtml(replace(spuDetail!!.data!!.spu!!.spuBuyNotes))
        } else {
            tv_notice_use.visibility = View.GONE
            tv_instructions.visibility = View.GONE
        }

        tv_host_address.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // latitude and longitude are not declared here. Either one at exactly 0.0 is
                // treated as no location fix, and only the toast is shown. The intent carries the
                // merchant's coordinates, not these.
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

        // Handlers read spuDetail when tapped, not when set up, so replacing spuDetail later
        // changes what they act on.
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

        bt_bulk1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (UserUtil.isLogin()) {
                    // groupId is assigned before the dialog opens.
                    groupId = spuDetail!!.data!!.groupBuy!!.get(0).groupId.toString()
                    showDialog("joinGroup")
                } else {
                    showLoginTip()
                }
            }

        })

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

        // This runs last on purpose. For an off-shelf item it overrides the buttons, the group
        // price text and the specification listener set above. Moving it earlier would let those
        // later lines undo it.
        if (spuDetail!!.data?.spu != null && spuDetail!!.data?.spu!!.spuPutOnShelfFlag == 0) {
            bt_order.visibility = View.GONE
            bt_bulk.visibility = View.GONE
            bt_bulk1.visibility = View.GONE
            bt_bulk2.visibility = View.GONE
            tv_group_price.text = "该商品暂无报价"
            tv_specification.text = "已选规格：该商品暂无可选规格"
            tv_price.visibility = View.GONE
            tv_tips.visibility = View.VISIBLE
            ll_specification.setOnClickListener(DisabledSpecificationClickListener)
        } else {
            tv_tips.visibility = View.GONE
        }
    }

}
