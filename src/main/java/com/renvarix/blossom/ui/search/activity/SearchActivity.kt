/*
 * Runs a search screen that queries one of three server endpoints (merchants, service items, group
 * buys) and pages the results into three separate lists. The search button stores the trimmed
 * input in searchString, resets page and calls the search function chosen by selectType. The sort
 * tabs, service sort labels and second popup change sortType and re-query. Each search function
 * posts a JSON body built from the shared fields page, sortType, latitude and longitude, then
 * shows its own result panel, updates its list and toggles the empty view. The location client
 * fills latitude and longitude asynchronously, so a search made before the first fix sends empty
 * strings.
 */
package com.renvarix.blossom.ui.search.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.google.android.material.tabs.TabLayout
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.ui.host.activity.HostActivity
import com.renvarix.blossom.ui.search.adapter.SearchBulkAdapter
import com.renvarix.blossom.ui.search.adapter.SearchMerchantsAdapter
import com.renvarix.blossom.ui.search.adapter.SearchServiceAdapter
import com.renvarix.blossom.ui.search.bean.SearchBlukBean
import com.renvarix.blossom.ui.search.bean.SearchMerchantBean
import com.renvarix.blossom.ui.search.bean.SearchSpuBean
import com.renvarix.blossom.ui.service.activity.ServiceActivity
import com.renvarix.blossom.view.ToastUtil
import kotlinx.android.synthetic.main.activity_search.*
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toClass

class SearchActivity : BaseActivity() {

    /**
     * All three adapters are created in initAdapter and dereferenced with !! in the search
     * callbacks, so initAdapter must run before any request can complete.
     */
    var searchBlukAdapter: SearchBulkAdapter?=null
    var searchMerchantsAdapter: SearchMerchantsAdapter?=null
    var searchServiceAdapter: SearchServiceAdapter?=null
    /**
     * Changed only by the first popup; the button's when block matches exactly these three
     * strings, and any other value would start no search.
     */
    var selectType = "merchant"//搜索类型  商户  服务  团购  默认是商户

    /**
     * The last page loaded successfully, shared by all three search types; it only advances on a
     * code 1 reply, so a failed load-more asks for the same page again. Example: page is 2,
     * load-more requests 3, and page becomes 3 only if the reply has code 1.
     */
    var page = 1
    /**
     * Shared by the merchant and service searches; the values set here and in the handlers are
     * kTypeShortDistance, kTypeHighScore, kTypeMoreSaleCount, kTypeNew and kTypePrice, and the
     * group-buy search never sends it.
     */
    var sortType = "kTypeShortDistance"//排序方式
    /**
     * Stored as strings and left empty until the first successful location fix; searchMerchant
     * sends them only under distance sort, while searchSpu always sends them.
     */
    var latitude = ""
    var longitude = ""
    /**
     * The last non-empty query submitted by the button; refresh, load-more, tab and sort handlers
     * reuse it, so before any search they send an empty string.
     */
    var searchString = ""

    /**
     * These lists back the adapters and are cleared and refilled in place, never replaced; item
     * clicks index into them by position, so they must match what the adapter shows.
     */
    var searchMerchantList = mutableListOf<SearchMerchantBean.DataBean>()
    var searchServiceList = mutableListOf<SearchSpuBean.DataBean>()
    var searchBlukList = mutableListOf<SearchBlukBean.DataBean>()

    // Kept for onDestroy: a fix that never succeeds leaves it locating until then.
    private var locationClient: AMapLocationClient? = null


    /**
     * Hides the history and hot-search blocks, wires every control, then creates the adapters and
     * starts locating. The tab listener is attached after both tabs are added, so adding them
     * triggers no search.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // navigationBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#E7E7E7")
        }
        tv_search_history.visibility = View.GONE
        labels_history.visibility = View.GONE
        tv_search_hot.visibility = View.GONE
        labels_hot.visibility = View.GONE
        ll_search_type.setOnClickListener {
            showPopupWindow(tv_search_type)
        }
        bt_search.setOnClickListener {
            // A blank or whitespace-only input only shows a toast; searchString and page keep
            // their previous values.
            val s = et_input.text.toString().trim()
            if (s.isEmpty()){
                ToastUtil.showToast(this,"请输入您要搜索的内容")
            }else{
                searchString = s
                page = 1
                // The progress dialog is shown only on this path; refresh, tab and sort re-queries
                // run without it, while every success and error path calls hideProgressDialog.
                when(selectType){
                    "merchant"->{
                        showProgressDialog("请稍候")
                        searchMerchant(false,searchString)
                    }
                    "bulk"->{
                        showProgressDialog("请稍候")
                        searchGroupBuy(false,searchString)
                    }
                    "service"->{
                        showProgressDialog("请稍候")
                        searchSpu(false,searchString)
                    }

                }
            }
        }
        iv_back.setOnClickListener { finish() }
        tabLayout.addTab("距离优先")
        tabLayout.addTab("评分优先")
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Position 0 selects distance sort and position 1 score sort; both re-run only the
                // merchant search, whatever selectType holds.
                when (tab.position) {
                    0 -> {
                        sortType = "kTypeShortDistance"
                        page = 1
                        // Distance sort needs both coordinates. Without them sortType and page
                        // still change, but no request is made.
                        if (latitude.isNotEmpty()&&longitude.isNotEmpty()){
                            searchMerchant(false,searchString)
                        }else{
                            ToastUtil.showToast(this@SearchActivity,"未能获取到您的当前位置，无法为您按照距离排序")
                        }
                    }
                    1 -> {
                        sortType = "kTypeHighScore"
                        page = 1
                        searchMerchant(false,searchString)
                    }
                }
            }

            // Tapping the already selected tab does not re-query.
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })
        initAdapter()
        initLocation()
        tv_service_moresale.setOnClickListener {
            resetColor()
            tv_service_moresale.setTextColor(Color.parseColor("#F76B65"))
            sortType = "kTypeMoreSaleCount"
            page = 1
            searchSpu(false,searchString)
        }
        tv_service_high.setOnClickListener {
            resetColor()
            tv_service_high.setTextColor(Color.parseColor("#F76B65"))
            sortType = "kTypeHighScore"
            page = 1
            searchSpu(false,searchString)
        }
        ll_service_sort.setOnClickListener {
            showPopupWindow1(ll_service_sort)
        }


    }

    /**
     * Refresh always calls with isLoadMore false, which fetches page 1, and load-more calls with
     * true, which fetches page + 1. Item clicks open a detail screen with the clicked entry's id
     * as a string extra.
     */
    private fun initAdapter() {
        searchMerchantsAdapter = SearchMerchantsAdapter(searchMerchantList)
        recyclerView_merchant.setLayoutManager(LinearLayoutManager(this))
        recyclerView_merchant.setAdapter(searchMerchantsAdapter)
        recyclerView_merchant.setOnRefreshListener { searchMerchant(false,searchString) }
        recyclerView_merchant.setOnLoadMoreListener { searchMerchant(true,searchString) }
        recyclerView_merchant.setOnItemClickListener { _, position ->
            startActivity(Intent(this, HostActivity::class.java).putExtra("merchantId",searchMerchantList[position].id.toString()))
        }




        searchServiceAdapter = SearchServiceAdapter(searchServiceList)
        // Service results use a two-column vertical grid, not reversed.
        recyclerView_service.setLayoutManager(
            GridLayoutManager(
                this,
                2,
                GridLayoutManager.VERTICAL,
                false
            )
        )
        recyclerView_service.setAdapter(searchServiceAdapter)
        recyclerView_service.setOnRefreshListener { searchSpu(false,searchString) }
        recyclerView_service.setOnLoadMoreListener { searchSpu(true,searchString) }
        // Services and group buys both open ServiceActivity under the same spuId extra; merchants
        // open HostActivity with merchantId.
        recyclerView_service.setOnItemClickListener { _, position ->
            startActivity(Intent(this, ServiceActivity::class.java).putExtra("spuId",searchServiceList[position].spuId.toString()))
        }


        searchBlukAdapter = SearchBulkAdapter(searchBlukList)
        recyclerView_bulk.setLayoutManager(LinearLayoutManager(this))
        recyclerView_bulk.setAdapter(searchBlukAdapter)
        recyclerView_bulk.setOnRefreshListener { searchGroupBuy(false,searchString) }
        recyclerView_bulk.setOnLoadMoreListener { searchGroupBuy(true,searchString) }
        recyclerView_bulk.setOnItemClickListener { _, position ->
            startActivity(Intent(this, ServiceActivity::class.java).putExtra("spuId",searchBlukList[position].spuId.toString()))
        }

    }

    /**
     * Registers a listener that stores the first successful fix and then stops locating. The
     * client is also kept in locationClient so onDestroy can release it.
     */
    fun initLocation(){
        //初始化定位
        val mLocationClient = AMapLocationClient(this)
        locationClient = mLocationClient
        //设置定位回调监听
        mLocationClient.setLocationListener { location ->
            if (location != null) {
                // Only a fix with error code 0 is stored. Other fixes are ignored, and locating
                // keeps running until one succeeds or the screen is destroyed.
                if (location.errorCode == AMapLocation.LOCATION_SUCCESS) {
                    val longitude = location.longitude//获取经度
                    val latitude = location.latitude//获取纬度
                    // The local vals above shadow the fields, so this. is needed to write to the
                    // activity; values are stored as Double.toString output, e.g. 30.5 becomes
                    // "30.5".
                    this.longitude = location.longitude.toString()
                    this.latitude = location.latitude.toString()
                    println("latitude====" + latitude + "," + longitude)
                    // Locating stops after the first success, so the coordinates are not refreshed
                    // while the screen stays open.
                    mLocationClient.stopLocation()
                }
            }
        }
        mLocationClient.startLocation()//启动定位
    }

    override fun onDestroy() {
        super.onDestroy()
        // Null-safe, since initLocation may not have created a client.
        locationClient?.onDestroy()
    }

    /**
     * Builds a new focusable popup on every call from the shared search_popuplayout and relabels
     * its three slots as search types. A choice only changes selectType, the label and the input
     * hint; nothing is searched until the button is pressed.
     */
    private fun showPopupWindow(v: View) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.search_popuplayout, null)
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val popupwindow_score = contentView.findViewById<TextView>(R.id.popupwindow_score)
        popupwindow_score.text = "商户"
        popupwindow_score.setOnClickListener {
            if (popupWindow.isShowing)popupWindow.dismiss()
            tv_search_type.text = "商户"
            selectType = "merchant"
            et_input.hint = "请输入商户名称"
        }
        val popupwindow_distance = contentView.findViewById<TextView>(R.id.popupwindow_distance)
        popupwindow_distance.text = "服务"
        popupwindow_distance.setOnClickListener {
            if (popupWindow.isShowing)popupWindow.dismiss()
            tv_search_type.text = "服务"
            selectType = "service"
            et_input.hint = "请输入服务名称"
        }
        // The third slot and its divider are made visible here before it is labelled and wired.
        val line_bulk = contentView.findViewById<View>(R.id.line_bulk)
        line_bulk.visibility = View.VISIBLE
        val popupwindow_bulk = contentView.findViewById<TextView>(R.id.popupwindow_bulk)
        popupwindow_bulk.visibility = View.VISIBLE
        popupwindow_bulk.text = "团购"
        contentView.findViewById<TextView>(R.id.popupwindow_bulk)
                .setOnClickListener {
                    if (popupWindow.isShowing)popupWindow.dismiss()
                    tv_search_type.text = "团购"
                    selectType = "bulk"
                    et_input.hint = "请输入团购名称"
                }
        popupWindow.isTouchable = true
        popupWindow.showAsDropDown(v)
    }
    /**
     * Reuses the same popup layout to offer service sort orders. Each choice sets sortType, resets
     * page and re-runs the service search at once; only the first option calls resetColor and
     * highlights the sort label.
     */
    private fun showPopupWindow1(v: View) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.search_popuplayout, null)
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val popupwindow_score = contentView.findViewById<TextView>(R.id.popupwindow_score)
        popupwindow_score.text = "新品"
        popupwindow_score.setOnClickListener {
            if (popupWindow.isShowing)popupWindow.dismiss()
            resetColor()
            tv_sort_service.setTextColor(Color.parseColor("#F76B65"))
            iv_sort_service.setImageResource(R.mipmap.icon_search_jt_rad)
            tv_sort_service.text = "新品"
            sortType = "kTypeNew"
            page = 1
            searchSpu(false,searchString)
        }
        val popupwindow_distance = contentView.findViewById<TextView>(R.id.popupwindow_distance)
        popupwindow_distance.text = "价格"
        popupwindow_distance.setOnClickListener {
            if (popupWindow.isShowing)popupWindow.dismiss()
            tv_sort_service.text = "价格"
            sortType = "kTypePrice"
            page = 1
            searchSpu(false,searchString)
        }
        val line_bulk = contentView.findViewById<View>(R.id.line_bulk)
        line_bulk.visibility = View.VISIBLE
        val popupwindow_bulk = contentView.findViewById<TextView>(R.id.popupwindow_bulk)
        popupwindow_bulk.visibility = View.VISIBLE
        popupwindow_bulk.text = "距离"
        contentView.findViewById<TextView>(R.id.popupwindow_bulk)
                .setOnClickListener {
                    if (popupWindow.isShowing)popupWindow.dismiss()
                    tv_sort_service.text = "距离"
                    sortType = "kTypeShortDistance"
                    page = 1
                    searchSpu(false,searchString)
                }
        popupWindow.isTouchable = true
        popupWindow.showAsDropDown(v)
    }

    /**
     * p is the page to request: 1 for a refresh, page + 1 for load-more. The map becomes a JSON
     * body through JSONObject, and coordinates are added only under distance sort.
     */
    private fun searchMerchant(isLoadMore:Boolean,str: String){
        val p = if (isLoadMore) page + 1 else 1
        val map = HashMap<String, Any>()
        map["sortType"] = sortType
        map["page"] = p
        map["merchantName"] = str
        if (sortType=="kTypeShortDistance"){
            map["latitude"] = latitude
            map["longitude"] = longitude
        }
        // launch takes a success block that runs the request and the UI updates, and an error
        // block that runs if the request throws.
        rxLifeScope.launch({
            val searchMerchant = RxHttp.postJson("/app/merchantSpu/searchMerchant")
                    .addAll(JSONObject(map).toString())
                    .toClass<SearchMerchantBean>()
                    .await()
            hideProgressDialog()
            // The first reply after another type was shown hides the history and every other
            // panel, then shows the merchant panel.
            if (ll_search_merchant.visibility == View.GONE) {
                resetShow()
                ll_search_merchant.visibility = View.VISIBLE
            }
            // Code 1 commits p to page; load-more appends the data and a refresh clears the list
            // first. Code 102 ends load-more and leaves the list as is, code 100 empties it, and
            // any other code shows the server message.
            if (searchMerchant.code == 1) {
                page = p
                if (isLoadMore) {
                    if (searchMerchant.data != null)
                        searchMerchantList.addAll(searchMerchant.data!!)
                    // The same list instance is passed to the adapter every time.
                    searchMerchantsAdapter!!.setNewData(searchMerchantList)
                } else {//刷新
                    searchMerchantList.clear()
                    if (searchMerchant.data != null)
                        searchMerchantList.addAll(searchMerchant.data!!)
                    searchMerchantsAdapter!!.setNewData(searchMerchantList)
                    recyclerView_merchant.setRefreshing(false)                    //刷新完成
                }
            } else if (searchMerchant.code == 102) {                   //没有更多数据
                recyclerView_merchant.loadMoreEnd()
            } else if (searchMerchant.code == 100) {
                searchMerchantList.clear()
                searchMerchantsAdapter!!.setNewData(searchMerchantList)
            } else {
                ToastUtil.showToast(this@SearchActivity, searchMerchant.message)
                recyclerView_merchant.setRefreshing(false)
            }
            // The empty view is decided from the final list size after every reply that did not
            // throw, so a code 100 reply or a refresh with no data shows the empty layout.
            if (searchMerchantList.size == 0) {                    //显示空布局
                recyclerView_merchant.setStateView(R.layout.view_empty)
                recyclerView_merchant.setStateViewEnabled(true)
            } else {
                recyclerView_merchant.setStateViewEnabled(false)
            }
        }, {
            // On a thrown error only the indicators are stopped and a toast is shown; page and the
            // list stay unchanged.
            hideProgressDialog()
            ToastUtil.showToast(this, it.message)
            recyclerView_merchant.setRefreshing(false)
        })
    }

    /**
     * Same flow as searchMerchant, but the title goes under spuTitle, spuTypeId is fixed at 100,
     * and latitude and longitude are sent for every sort type.
     */
    private fun searchSpu(isLoadMore:Boolean,str: String){
        val p = if (isLoadMore) page + 1 else 1
        val map = HashMap<String, Any>()
        map["sortType"] = sortType
        map["page"] = p
        map["spuTitle"] = str
        map["spuTypeId"] = 100
        map["latitude"] = latitude
        map["longitude"] = longitude
        rxLifeScope.launch({
            val searchSpu = RxHttp.postJson("/app/merchantSpu/searchSpu")
                    .addAll(JSONObject(map).toString())
                    .toClass<SearchSpuBean>()
                    .await()
            hideProgressDialog()
            if (ll_search_service.visibility == View.GONE) {
                resetShow()
                ll_search_service.visibility = View.VISIBLE
            }
            // Reply codes are handled as in searchMerchant: only code 1 commits p to page, and
            // load-more appends while a refresh replaces the list.
            if (searchSpu.code == 1) {
                page = p
                if (isLoadMore) {
                    if (searchSpu.data != null)
                        searchServiceList.addAll(searchSpu.data!!)
                    searchServiceAdapter!!.setNewData(searchServiceList)
                } else {//刷新
                    searchServiceList.clear()
                    if (searchSpu.data != null)
                        searchServiceList.addAll(searchSpu.data!!)
                    searchServiceAdapter!!.setNewData(searchServiceList)
                    recyclerView_service.setRefreshing(false)                    //刷新完成
                }
            } else if (searchSpu.code == 102) {                   //没有更多数据
                recyclerView_service.loadMoreEnd()
            } else if (searchSpu.code == 100) {
                searchServiceList.clear()
                searchServiceAdapter!!.setNewData(searchServiceList)
            } else {
                ToastUtil.showToast(this@SearchActivity, searchSpu.message)
                recyclerView_service.setRefreshing(false)
            }
            if (searchServiceList.size == 0) {                    //显示空布局
                recyclerView_service.setStateView(R.layout.view_empty)
                recyclerView_service.setStateViewEnabled(true)
            } else {
                recyclerView_service.setStateViewEnabled(false)
            }
        }, {
            hideProgressDialog()
            ToastUtil.showToast(this, it.message)
            recyclerView_service.setRefreshing(false)
        })
    }

    /**
     * Sends only page and spuTitle, so the sort tabs, the sort labels and the coordinates have no
     * effect on group-buy results.
     */
    private fun searchGroupBuy(isLoadMore:Boolean,str: String){
        val p = if (isLoadMore) page + 1 else 1
        val map = HashMap<String, Any>()
        map["page"] = p
        map["spuTitle"] = str
        rxLifeScope.launch({
            val searchGroupBuy = RxHttp.postJson("/app/merchantSpu/searchGroupBuy")
                .addAll(JSONObject(map).toString())
                .toClass<SearchBlukBean>()
                .await()
            hideProgressDialog()
            if (ll_search_bulk.visibility == View.GONE) {
                resetShow()
                ll_search_bulk.visibility = View.VISIBLE
            }
            // Reply codes are handled as in the other two searches, with the results kept in
            // searchBlukList.
            if (searchGroupBuy.code == 1) {
                page = p
                if (isLoadMore) {
                    if (searchGroupBuy.data != null)
                        searchBlukList.addAll(searchGroupBuy.data!!)
                    searchBlukAdapter!!.setNewData(searchBlukList)
                } else {//刷新
                    searchBlukList.clear()
                    if (searchGroupBuy.data != null)
                        searchBlukList.addAll(searchGroupBuy.data!!)
                    searchBlukAdapter!!.setNewData(searchBlukList)
                    recyclerView_bulk.setRefreshing(false)                    //刷新完成
                }
            } else if (searchGroupBuy.code == 102) {                   //没有更多数据
                recyclerView_bulk.loadMoreEnd()
            } else if (searchGroupBuy.code == 100) {
                searchBlukList.clear()
                searchBlukAdapter!!.setNewData(searchBlukList)
            } else {
                ToastUtil.showToast(this@SearchActivity, searchGroupBuy.message)
                recyclerView_bulk.setRefreshing(false)
            }
            if (searchBlukList.size == 0) {                    //显示空布局
                recyclerView_bulk.setStateView(R.layout.view_empty)
                recyclerView_bulk.setStateViewEnabled(true)
            } else {
                recyclerView_bulk.setStateViewEnabled(false)
            }
        }, {
            hideProgressDialog()
            ToastUtil.showToast(this, it.message)
            recyclerView_bulk.setRefreshing(false)
        })
    }

    /**
     * Hides the history block and all three result panels; each search then shows only its own
     * panel.
     */
    fun resetShow(){
        ll_search_history.visibility = View.GONE
        ll_search_merchant.visibility = View.GONE
        ll_search_service.visibility = View.GONE
        ll_search_bulk.visibility = View.GONE
    }

    /**
     * Returns the three service sort controls to the unselected colour and arrow icon; handlers
     * call it before highlighting their own control.
     */
    fun resetColor(){
        tv_sort_service.setTextColor(Color.parseColor("#404346"))
        iv_sort_service.setImageResource(R.mipmap.icon_search_jt)
        tv_service_moresale.setTextColor(Color.parseColor("#404346"))
        tv_service_high.setTextColor(Color.parseColor("#404346"))
    }

}
