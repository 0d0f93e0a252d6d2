/*
 * Shows one merchant's page: a header with the merchant's name, logo, description, address,
 * counts, featured services and ratings, above a two-column grid of its service items that loads
 * page by page. onCreate reads merchantId from the intent, then initView builds the grid and
 * header and sends both requests, and initLocation starts a location fix. merchantHome fills the
 * header and stores merchantHomeBean, which the address click reads later. merchantSpuList shares
 * page and serviceList with the refresh and load-more listeners. Tapping the address opens
 * navigation only once both a location fix and the merchant data have arrived.
 */
package com.renvarix.blossom.ui.host.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.GridLayoutManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.bumptech.glide.Glide
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.ui.host.adapter.MerchantSpuAdapter
import com.renvarix.blossom.ui.host.adapter.ServiceAdapter
import com.renvarix.blossom.ui.host.bean.MerchantHomeBean
import com.renvarix.blossom.ui.host.bean.MerchantSpuListBean
import com.renvarix.blossom.ui.navigation.activity.NavigationActivity
import com.renvarix.blossom.ui.service.activity.ServiceActivity
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.view.ToastUtil
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap
import me.jingbin.library.ByRecyclerView
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toClass

class HostActivity : BaseActivity() {
    /**
     * Both stay 0.0 until a successful fix; the address click treats 0.0 in either as no location
     * yet.
     */
    var latitude = 0.0
    var longitude = 0.0

    /**
     * Replaced by every merchantHome response, whatever its code.
     */
    var merchantHomeBean: MerchantHomeBean? = null
    var serviceAdapter: MerchantSpuAdapter? = null
    /**
     * Next page to request: reset to 1 on pull-to-refresh and incremented after each successful
     * list response.
     */
    var page = 1
    var merchantId = ""
    /**
     * The one list the grid adapter shows; it is changed in place and handed back through
     * setNewData.
     */
    var serviceList: MutableList<MerchantSpuListBean.DataBean> = ArrayList()

    // Kept for onDestroy: a fix that never succeeds leaves it locating until then.
    private var locationClient: AMapLocationClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host)
        // The top margin below is height minus two thirds of it with integer division, so a height
        // of 100 gives 100 - 66 = 34, about a third rounded up.
        val height = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))

        // Top margin for the header views, derived from the status bar height (integer arithmetic)
        val top = height - height / 3 * 2

        (findViewById<ImageView>(R.id.iv_back).layoutParams as RelativeLayout.LayoutParams).setMargins(0, top, 0, 0)
        (findViewById<TextView>(R.id.tv_title).layoutParams as RelativeLayout.LayoutParams).setMargins(0, top + 10, 0, 0)


        // navigationBarColor needs API 21 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#EFEFEF")
        }
        // A missing extra becomes the text "null" through toString, so merchantId is never a null
        // reference.
        merchantId = intent.getStringExtra("merchantId").toString()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        initView()
        initLocation()
    }

    fun initView() {

        serviceAdapter = MerchantSpuAdapter(serviceList)
        // Two columns of service items.
        findViewById<ByRecyclerView>(R.id.recyclerView_service).layoutManager = GridLayoutManager(this, 2)
        findViewById<ByRecyclerView>(R.id.recyclerView_service).adapter = serviceAdapter

        // Refresh sets page back to 1 and loads with isLoadMore false, which replaces the list
        // instead of appending.
        findViewById<ByRecyclerView>(R.id.recyclerView_service).setOnRefreshListener {
            page = 1
            merchantSpuList(false)
        }
        findViewById<ByRecyclerView>(R.id.recyclerView_service).setOnLoadMoreListener {
            merchantSpuList(true)
        }

        // The position indexes serviceList, the same list the adapter shows.
        findViewById<ByRecyclerView>(R.id.recyclerView_service).setOnItemClickListener { view, position ->
            startActivity(
                Intent(this@HostActivity, ServiceActivity::class.java)
                    .putExtra("spuId", serviceList[position].spuId.toString())
            )
        }

        // Inflated with no parent and added as the grid's header; the same view is passed to
        // merchantHome so it can fill in its children.
        val headView = LayoutInflater.from(this).inflate(R.layout.host_activity_head_view, null)
        findViewById<ByRecyclerView>(R.id.recyclerView_service).addHeaderView(headView)

        headView.findViewById<TextView>(R.id.tv_address).setOnClickListener {
            // A fix is needed first, and then the loaded merchant, before navigation can start.
            if (latitude != 0.0 && longitude != 0.0) {
                // Nothing to navigate to while the merchant has not loaded.
                if (merchantHomeBean?.data?.merchant == null) return@setOnClickListener
                val intent = Intent(this@HostActivity, NavigationActivity::class.java)
                // The merchant's stored coordinates and details go to NavigationActivity as
                // extras.
                intent.putExtra("venueLatitude", merchantHomeBean!!.data!!.merchant!!.merchantLatitude)
                intent.putExtra("venueLongitude", merchantHomeBean!!.data!!.merchant!!.merchantLongitude)
                intent.putExtra("merchantLogo", merchantHomeBean!!.data!!.merchant!!.merchantLogo)
                intent.putExtra("merchantName", merchantHomeBean!!.data!!.merchant!!.merchantName)
                intent.putExtra("merchantAddress", merchantHomeBean!!.data!!.merchant!!.merchantAddress)
                startActivity(intent)
            } else {
                ToastUtil.showToast(this@HostActivity, "未获取到您的位置信息，无法规划路线")
            }
        }

        // Both requests call hideProgressDialog on success and on failure, so the dialog closes
        // when the first one finishes.
        showProgressDialog("请稍候")
        merchantHome(headView)
        merchantSpuList(false)
    }

    fun initLocation() {
        // Kept in a field as well so onDestroy can release it.
        val locationClient = AMapLocationClient(this)
        this.locationClient = locationClient
        locationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(amapLocation: AMapLocation?) {
                if (amapLocation != null) {
                    // Only a successful fix updates the coordinates; other results are ignored and
                    // locating goes on.
                    if (amapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                        longitude = amapLocation.longitude
                        latitude = amapLocation.latitude
                        println("latitude====" + amapLocation.latitude + "," + amapLocation.longitude)
                        // Stops after the first successful fix. Fixes with a nonzero errorCode
                        // leave the client running until one succeeds or the screen is destroyed.
                        locationClient.stopLocation()
                    }
                }
            }
        })
        locationClient.startLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the location client, which may still be running if no fix succeeded.
        locationClient?.onDestroy()
    }

    /**
     * Posts merchantId as JSON and fills the header children inside inflate from the response.
     */
    fun merchantHome(inflate: View) {
        val params: MutableMap<String, Any> = HashMap()
        params["merchantId"] = merchantId

        rxLifeScope.launch({
            RxHttp.postJson("/app/merchantSpu/merchantHome")
                .addAll(JSONObject(params).toString())
                .toClass<MerchantHomeBean>().await().run {
                    merchantHomeBean = this
                    hideProgressDialog()
                    // Code 1 fills the header; every other code only shows the server message,
                    // with 102 handled the same as the rest.
                    if (merchantHomeBean!!.code == 1) {
                        findViewById<TextView>(R.id.tv_title).text = Html.fromHtml(HtmlUtils.replace(merchantHomeBean!!.data!!.merchant!!.merchantName))

                        // The logo address is a fixed host prefix joined to merchantLogo.
                        Glide.with(this@HostActivity).load("https://media.example/" + merchantHomeBean!!.data!!.merchant!!.merchantLogo).into(inflate.findViewById<ImageView>(R.id.iv_logo))
                        inflate.findViewById<TextView>(R.id.tv_name).text = Html.fromHtml(HtmlUtils.replace(merchantHomeBean!!.data!!.merchant!!.merchantName))
                        inflate.findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(HtmlUtils.replace(merchantHomeBean!!.data!!.merchant!!.merchantDescription))
                        inflate.findViewById<TextView>(R.id.tv_address).text = merchantHomeBean!!.data!!.merchant!!.merchantAddress

                        inflate.findViewById<TextView>(R.id.tv_person).text = "服务人次：" + merchantHomeBean!!.data!!.merchant!!.buyCount
                        inflate.findViewById<TextView>(R.id.tv_count).text = "服务数量：" + merchantHomeBean!!.data!!.merchant!!.spuCount

                        // The featured grid, three columns wide, is only set up when proSpu has
                        // entries, and its clicks open the tapped item's spuId.
                        if (merchantHomeBean!!.data!!.proSpu!!.isNotEmpty()) {

                            inflate.findViewById<ByRecyclerView>(R.id.recyclerviewService).layoutManager = GridLayoutManager(this@HostActivity, 3, GridLayoutManager.VERTICAL, false)
                            inflate.findViewById<ByRecyclerView>(R.id.recyclerviewService).adapter = ServiceAdapter(merchantHomeBean!!.data!!.proSpu!!)
                            inflate.findViewById<ByRecyclerView>(R.id.recyclerviewService).setOnItemClickListener { view, position ->
                                startActivity(
                                    Intent(this@HostActivity, ServiceActivity::class.java)
                                        .putExtra("spuId", merchantHomeBean!!.data!!.proSpu!![position].spuId.toString())
                                )
                            }
                        }


                        // The grade is shown with one decimal, so 4.26 displays as 4.3, and the
                        // rating bar gets that same rounded value parsed back to a float.
                        inflate.findViewById<TextView>(R.id.tv_ration).text = DecimalFormat("0.0").format(merchantHomeBean!!.data!!.gradeInfo!!.grade.toFloat()).toString()
                        inflate.findViewById<SimpleRatingBar>(R.id.rationgbar).rating = DecimalFormat("0.0").format(merchantHomeBean!!.data!!.gradeInfo!!.grade.toFloat()).toFloat()
                        // Percentages are scaled and truncated, so 0.956 gives 95.6, then 95,
                        // shown as 95% 好评.
                        inflate.findViewById<TextView>(R.id.tv_service_attitude).text = "服务态度：" + (merchantHomeBean!!.data!!.gradeInfo!!.servicePercent * 100).toInt().toString() + "% 好评"
                        inflate.findViewById<TextView>(R.id.tv_environment).text = "服务环境：" + (merchantHomeBean!!.data!!.gradeInfo!!.environmentPercent * 100).toInt().toString() + "% 好评"


                    } else if (merchantHomeBean!!.code == 102) {
                        ToastUtil.showToast(this@HostActivity, merchantHomeBean!!.message)
                    } else {
                        ToastUtil.showToast(this@HostActivity, merchantHomeBean!!.message)
                    }
                }
        }) {
            // Runs when the request fails, so the dialog does not stay open.
            hideProgressDialog()
        }
    }

    /**
     * Posts merchantId and the current page; isLoadMore chooses whether the results are appended
     * or replace the list.
     */
    fun merchantSpuList(isLoadMore: Boolean) {
        val params: MutableMap<String, Any> = HashMap()
        params["merchantId"] = merchantId
        params["page"] = page

        rxLifeScope.launch({
            RxHttp.postJson("/app/merchantSpu/merchantSpuList")
                .addAll(JSONObject(params).toString())
                .toClass<MerchantSpuListBean>().await().run {
                    hideProgressDialog()
                    if (this.code == 1) {
                        // Incremented only on success, so after a refresh that requested page 1
                        // the next load-more asks for page 2.
                        page++
                        if (isLoadMore) {
                            this.data?.let {
                                // Load-more appends the new page to what is already shown.
                                serviceList.addAll(it.toMutableList())
                            }
                            serviceAdapter!!.setNewData(serviceList)
                        } else {
                            // A refresh or the first load clears the list before adding the page,
                            // and then ends the refresh spinner.
                            serviceList.clear()
                            this.data?.let {
                                serviceList.addAll(it.toMutableList())
                            }
                            serviceAdapter!!.setNewData(serviceList)
                            findViewById<ByRecyclerView>(R.id.recyclerView_service).setRefreshing(false)
                        }

                    } else if (this.code == 102) {
                        // Code 102 is taken to mean no more pages, so load-more is closed off.
                        ToastUtil.showToast(this@HostActivity, "暂无更多数据了哦")
                        findViewById<ByRecyclerView>(R.id.recyclerView_service).loadMoreEnd()
                    } else if (this.code == 100) {
                        // Code 100 empties the grid.
                        serviceList.clear()
                        serviceAdapter!!.setNewData(serviceList)
                    } else {
                        ToastUtil.showToast(this@HostActivity, this.message)
                        findViewById<ByRecyclerView>(R.id.recyclerView_service).setRefreshing(false)
                    }
                }
        }) {
            hideProgressDialog()
            // On failure the spinner is stopped as well as the dialog.
            findViewById<ByRecyclerView>(R.id.recyclerView_service).setRefreshing(false)
        }
    }
}
