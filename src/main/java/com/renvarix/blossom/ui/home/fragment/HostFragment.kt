/*
 * Shows a merchant list that pages from the server, with a header holding an image carousel, a
 * sort menu and a search entry. On view creation the list is wired up and its first page
 * requested. GPS is then checked and, if the network is up, one high-accuracy AMap fix is stored
 * as latitude/longitude strings. Distance sorting is allowed only once both strings are non-empty,
 * because only that sort sends them. The fields page, sortType and storeHomeMerchantsList are
 * shared: refresh and sort changes reset page to 1 and replace the list, load-more appends, and
 * each successful response advances page.
 */
package com.renvarix.blossom.ui.home.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.bumptech.glide.Glide
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseFragment
import com.renvarix.blossom.ui.home.adapter.StoreHomeMerchantsAdapter
import com.renvarix.blossom.ui.home.bean.BannerBean
import com.renvarix.blossom.ui.home.bean.StoreHomeMerchantsBean
import com.renvarix.blossom.ui.host.activity.HostActivity
import com.renvarix.blossom.ui.petinsurance.activity.PetInsuranceActivity
import com.renvarix.blossom.ui.search.activity.SearchActivity
import com.renvarix.blossom.ui.service.activity.ServiceActivity
import com.renvarix.blossom.view.AlertDialog
import com.renvarix.blossom.view.ToastUtil
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader

import kotlinx.android.synthetic.main.fragment_host.*

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toClass

/**
 * Also serves as the click listener for the header's sort and search views, which onClick tells
 * apart by view id.
 */
class HostFragment : BaseFragment(), View.OnClickListener {

    /**
     * Created in initAdapter before any request is sent; getStoreHomeMerchants dereferences it
     * with !!, so no list request may run before initAdapter.
     */
    var storeHomeMerchantsAdapter: StoreHomeMerchantsAdapter? = null
    /**
     * Next page number to request. For example, the first load sends page 1 and success makes it
     * 2, so the next load-more asks for page 2.
     */
    var page = 1
    /**
     * The same list instance is handed to the adapter and to every setNewData call, and item
     * clicks index into it by position.
     */
    var storeHomeMerchantsList = mutableListOf<StoreHomeMerchantsBean.DataBean>()
    /**
     * Sent as "sortType" in every list request; only the value "kTypeShortDistance" makes the
     * request also carry the coordinates.
     */
    var sortType = "kTypeHighScore"//店铺排序类型 kTypeHighScore：高分数、kTypeShortDistance:地址近
    /**
     * Empty until a location callback succeeds, then holds the decimal text of the coordinate;
     * distance sorting is refused while either coordinate is empty.
     */
    var latitude = ""
    var longitude = ""
    /**
     * Tags the location-settings launch so onActivityResult knows to re-check GPS on return.
     */
    private val GPS_REQUEST_CODE = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_host, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list and carousel are set up before the GPS check, so they load with the default
        // score sort, which needs no coordinates, whatever happens with location.
        initAdapter()
        //判断定位权限
        openGPSSEtting()
    }

    fun initAdapter() {

        storeHomeMerchantsAdapter = StoreHomeMerchantsAdapter(storeHomeMerchantsList)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = storeHomeMerchantsAdapter
        //刷新
        recyclerView.setOnRefreshListener {
            // Refresh starts over at page 1 and passes false, so the response replaces the list
            // instead of appending.
            page = 1
            getStoreHomeMerchants(false)
        }
        //加载更多
        recyclerView.setOnLoadMoreListener {
            // Load-more leaves page as is, because the last successful response already advanced
            // it to the next page.
            getStoreHomeMerchants(true)
        }
        // 设置RecyclerView头布局
        val headView = LayoutInflater.from(context).inflate(R.layout.host_head_view, null)
        //按条件排序点击
        headView.findViewById<LinearLayout>(R.id.ll_sort).setOnClickListener(this)
        //按条件筛选点击
        headView.findViewById<RelativeLayout>(R.id.rl_search).setOnClickListener(this)
        // The header sits above the items in the list, and its clicks are routed to this
        // fragment's onClick.
        recyclerView.addHeaderView(headView)
        //Item点击listener事件
        recyclerView.setOnItemClickListener { _, i ->

            startActivity(Intent(context, HostActivity::class.java).putExtra(
                "merchantId",
                storeHomeMerchantsList[i].id.toString()
            ))

        }
        // fragment加载开始进度框
        showProgressDialog("请稍候")
        //第一次加载数据
        page = 1
        // The progress dialog shown just above is hidden by getStoreHomeMerchants on every
        // outcome, including failure.
        getStoreHomeMerchants(false)
        //开始轮播图
        startBanner(headView.findViewById(R.id.banner))

    }


    /**
     * Only forwards the header's banner view to the request that fills and starts it.
     */
    fun startBanner(banner: Banner) {
        //获取Banner数据
        getStoreHomeBanner(banner)

    }

    /**
     * 开启gps设置
     */
    private fun openGPSSEtting() {
        // If GPS is off, the positive button opens the system location settings. Returning from
        // them calls this method again via onActivityResult, so the dialog reappears until GPS is
        // on or the user cancels.
        if (checkGpsIsOpen()) {
            //定位开启，执行定位
            initLocation()
        } else {//定位未开启，提示开启定位
            // This AlertDialog is the app's own view class, not the androidx one used in
            // initLocation.
            val builder = AlertDialog(context).builder()
            builder!!.setGone().setTitle("开启GPS").setMsg("部分功能需要使用到gps定位，\n请设置为开启状态")
                .setTextColor()
                .setPositiveButton("开启", View.OnClickListener {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    // Launched from the fragment so the result comes back to this fragment's
                    // onActivityResult with GPS_REQUEST_CODE.
                    startActivityForResult(intent, GPS_REQUEST_CODE)
                }).setNegativeButton("取消", null)
            builder.show()
        }
    }

    /**
     * 判断gps是否开启
     */
    private fun checkGpsIsOpen(): Boolean {
        //取得系统定位服务
        val locationManager =
            requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        //通过GPS卫星定位
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }


    /**
     * 获取门店首页Banner数据
     */
    fun getStoreHomeBanner(banner: Banner) {

        // The map stays empty, so the request body is the JSON text {}.
        var map = HashMap<String, Any>()
        // The first block runs the request and builds the carousel; the second receives any thrown
        // error and shows its message as a toast.
        rxLifeScope.launch({

            //开启协程，调用接口
            val bannerBean = RxHttp.postJson("/app/merchantSpu/getStoreHomeBanner")
                .addAll(JSONObject(map).toString())
                .toClass<BannerBean>().await()

            //请求成功
            if (bannerBean.code == 1) {

                // The two local drawables always come first, followed by one entry per banner item
                // from the server. For example, three server items give five slides, with slides 2
                // to 4 mapping to data[0] to data[2].
                var images = mutableListOf<Any>()
                //假数据
                images.add(R.mipmap.banner2)
                images.add(R.mipmap.banner5)
                //真数据
                for (i in bannerBean.data!!.indices) {
                    // The !! operators assume the data list, each item and its banner path are all
                    // non-null.
                    images.add(bannerBean.data!![i]!!.banner!!)
                }
                banner.setBannerStyle(1)
                banner.setIndicatorGravity(6)
                // Resource ids are loaded directly, and any other path is treated as relative and
                // appended to a fixed base URL. Nothing is loaded once the fragment has no
                // activity or its activity is finishing.
                banner.setImageLoader(object : ImageLoader() {
                    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                        if (activity != null && !activity!!.isFinishing) {
                            // path is Any, so == compares the boxed value against the resource id.
                            if (path == R.mipmap.banner2) {
                                Glide.with(activity!!).load(path).into(imageView)
                            } else if (path == R.mipmap.banner5) {
                                Glide.with(activity!!).load(path).into(imageView)
                            } else {
                                Glide.with(activity!!)
                                    .load("https://images.example/" + path)
                                    .into(imageView)
                            }
                            // FIT_XY stretches the image to fill the slide, ignoring its aspect
                            // ratio.
                            imageView.scaleType = ImageView.ScaleType.FIT_XY
                        }
                    }
                })
                //设置点击监听事件
                banner.setOnBannerListener { position ->
                    if (position == 1) {
                        startActivity(Intent(context,
                            PetInsuranceActivity::class.java))
                    } else if (position == 0) {

                    } else {
                        // Subtracting 2 skips the two local slides; for example, position 2 opens
                        // data[0]'s spuId, position 1 opens pet insurance and position 0 does
                        // nothing.
                        startActivity(Intent(context,
                            ServiceActivity::class.java).putExtra("spuId",
                            bannerBean.data!![position - 2]!!.spuId.toString()))
                    }
                }
                banner.setImages(images)
                // Each slide is shown for 3000 ms before advancing.
                banner.setDelayTime(3000)
                // Started only after the images, loader and click listener are all set.
                banner.start()
            } else {
                //假数据
                var images = mutableListOf<Any>()
                //假数据
                images.add(R.mipmap.banner2)
                // When the response code is not 1, only the two local slides are shown, with the
                // same loader and click mapping.
                images.add(R.mipmap.banner5)
                banner.setBannerStyle(1)
                banner.setIndicatorGravity(6)
                banner.setImageLoader(object : ImageLoader() {
                    override fun displayImage(context: Context, path: Any, imageView: ImageView) {


                        if (activity != null && !activity!!.isFinishing) {

                            if (path == R.mipmap.banner2) {
                                Glide.with(activity!!).load(path).into(imageView)
                            } else if (path == R.mipmap.banner5) {
                                Glide.with(activity!!).load(path).into(imageView)
                            } else {
                                Glide.with(activity!!)
                                    .load("https://images.example/" + path)
                                    .into(imageView)
                            }
                            imageView.scaleType = ImageView.ScaleType.FIT_XY
                        }


                    }
                })
                //设置点击监听事件
                banner.setOnBannerListener { position ->
                    if (position == 1) {
                        startActivity(Intent(context,
                            PetInsuranceActivity::class.java))
                    } else if (position == 0) {

                    } else {
                        startActivity(Intent(context,
                            ServiceActivity::class.java).putExtra("spuId",
                            bannerBean.data!![position - 2]!!.spuId.toString()))
                    }
                }
                banner.setImages(images)
                banner.setDelayTime(3000)
                banner.start()
            }
        }, {
            // Network or parse failures leave the carousel unstarted.
            Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
        })


    }

    /**
     * 获取门店首页门店列表
     * @param isLoadMore 是否是加载更多，True： 加载更多  false：非加载更多
     */
    fun getStoreHomeMerchants(isLoadMore: Boolean) {
        // For example, page 2 under score sort sends {"sortType":"kTypeHighScore","page":2};
        // distance sort also adds the latitude and longitude strings.
        val map = HashMap<String, Any>()
        map["sortType"] = sortType
        map["page"] = page
        if (sortType == "kTypeShortDistance") {
            map["latitude"] = latitude
            map["longitude"] = longitude
        }

        rxLifeScope.launch({
            //开启协程，调用接口
            val storeHomeMerchantsBean =
                RxHttp.postJson("/app/merchantSpu/getStoreHomeMerchants")
                    .addAll(JSONObject(map).toString())
                    .toClass<StoreHomeMerchantsBean>().await()

            // Hidden before the code is examined, so the first-load dialog closes whatever the
            // server answers.
            hideProgressDialog()
            if (storeHomeMerchantsBean.code == 1) {
                // page advances only on code 1, so after any other code the next load-more asks
                // for the same page again.
                page++
                //判断是否是加载更多
                if (isLoadMore) {
                    if (storeHomeMerchantsBean.data != null) {
                        // Load-more appends the new items to the existing list and leaves earlier
                        // items in place.
                        storeHomeMerchantsList.addAll(storeHomeMerchantsBean.data!!)
                    }
                    storeHomeMerchantsAdapter!!.setNewData(storeHomeMerchantsList)
                } else {
                    // Clearing first makes refresh and sort changes replace the list; a null data
                    // field leaves it empty.
                    storeHomeMerchantsList.clear()
                    if (storeHomeMerchantsBean.data != null) {
                        storeHomeMerchantsList.addAll(storeHomeMerchantsBean.data!!)
                    }
                    storeHomeMerchantsAdapter!!.setNewData(storeHomeMerchantsList)
                   // Ends the pull-to-refresh spinner; only this branch of the success path does
                   // so.
                   recyclerView.setRefreshing(false)
                }

            } else if (storeHomeMerchantsBean.code == 102) {
                // Code 102 shows the no-more-data toast and marks loading-more as finished without
                // stopping the refresh spinner.
                ToastUtil.showToast(context, "暂无更多数据了哦")

                recyclerView.loadMoreEnd()
            } else if (storeHomeMerchantsBean.code == 100) {

                // Code 100 shows the same toast but also stops the refresh spinner.
                ToastUtil.showToast(context, "暂无更多数据了哦")
                recyclerView.setRefreshing(false)
                recyclerView.loadMoreEnd()
            } else {
                // Any other code shows the server's message and stops the refresh spinner.
                ToastUtil.showToast(context, storeHomeMerchantsBean.message)
                recyclerView.setRefreshing(false)
            }

        }, {
            // A failed request still hides the dialog and stops the refresh spinner, and shows the
            // exception message.
            hideProgressDialog()
            ToastUtil.showToast(context, it.message)
            recyclerView.setRefreshing(false)
        })

    }

    /**
     * 初始化定位
     */
    private fun initLocation() {
        // With no active or available network, a dialog is shown and no location is attempted;
        // nothing retries later.
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable) {
            val builder = androidx.appcompat.app.AlertDialog.Builder(context!!)
            builder.setMessage("当前网络不可用，请检查网络！")
                .setPositiveButton(
                    "确定"
                ) { dialog, _ -> dialog.dismiss() }
            builder.show()
        } else {
            // API 23 and above need runtime permission, so locating goes through getPermission;
            // below that, the fix is requested directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getPermission()
            } else {
                val mLocationClient =
                    AMapLocationClient(activity)// 声明AMapLocationClient类对象
                // On success the coordinates are stored and the client stopped. Failed fixes are
                // ignored silently here, unlike in getPermission.
                val mLocationListener =
                    AMapLocationListener { aMapLocation ->
                        if (aMapLocation != null) {
                            if (aMapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                                //可在其中解析amapLocation获取相应内容。
                                longitude = "${aMapLocation.longitude}"
                                latitude = "${aMapLocation.latitude}"
                                println(
                                    "latitude====" + aMapLocation.latitude + "," + aMapLocation.longitude
                                )
                                mLocationClient.stopLocation()

                            }
                        }
                    }
                // isOnceLocation asks for a single fix, and the listener also stops the client
                // after its first success.
                val mLocationOption = AMapLocationClientOption()
                //高精度定位
                mLocationOption.locationMode =
                    AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                //单次定位
                mLocationOption.isOnceLocation = true

                // The option and listener are set before startLocation so the first result uses
                // them and reaches the listener.
                mLocationClient.setLocationOption(mLocationOption)
                //设置定位监听
                mLocationClient.setLocationListener(mLocationListener)
                //启动定位
                mLocationClient.startLocation()
            }
        }
    }

    /**
     * 按条件排序弹出框
     */
    fun showPopupWindow(v: View?, tv_sort: TextView) {
        val view = LayoutInflater.from(context).inflate(R.layout.host_popuplayout, null)
        // The trailing true makes the popup focusable.
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        )

        // Score sort is always allowed: it resets to page 1, reloads and replaces the list, closes
        // the popup and relabels the sort view.
        view.findViewById<TextView>(R.id.popupwindow_score).setOnClickListener {
            sortType = "kTypeHighScore"
            page = 1
            getStoreHomeMerchants(false)
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
            tv_sort.text = "评分"


        }
        view.findViewById<TextView>(R.id.popupwindow_distance).setOnClickListener {
            // Distance sort is refused until both coordinates are non-empty; in that case sortType
            // is left unchanged and the popup stays open.
            if (longitude.isNullOrEmpty() || latitude.isNullOrEmpty()) {
                ToastUtil.showToast(context, "获取定位点失败，无法按照\n距离排序")
            } else {
                sortType = "kTypeShortDistance"
                page = 1
                getStoreHomeMerchants(false)
                if (popupWindow.isShowing) {
                    popupWindow.dismiss()
                }
                tv_sort.text = "距离"

            }

        }
        //设置可触摸
        popupWindow.isTouchable = true

        //显示在排序控件正下方
        view.let {
            // Anchors the popup just below the sort view passed in by onClick.
            popupWindow.showAsDropDown(v)
        }

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ll_sort -> {
                // Both views are found by searching the fragment's whole view tree, which includes
                // the header once it is attached to the list.
                val tv_sort = requireView().findViewById<TextView>(R.id.tv_sort)
                val sortll = requireView().findViewById<LinearLayout>(R.id.ll_sort)
                showPopupWindow(sortll, tv_sort)
            }
            R.id.rl_search -> {
                gotoSearch()
            }
        }
    }

    fun getPermission() {
        // Asks for external-storage management and the location group together; the fragment's
        // context is cast to an Activity for the request.
        XXPermissions.with(context as Activity?)
            .permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .permission(Permission.Group.LOCATION)
            .request(object : OnPermission {
                override fun hasPermission(granted: List<String?>, all: Boolean) {
                    // Sets up the same one-shot, high-accuracy location as initLocation's
                    // pre-API-23 path, but shows a toast when a fix fails.
                    val mLocationClient = AMapLocationClient(context)
                    val mLocationListener =
                        AMapLocationListener { aMapLocation ->
                            if (aMapLocation != null) {
                                if (aMapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                                    //可在其中解析amapLocation获取相应内容。
                                    longitude = "${aMapLocation.longitude}"
                                    latitude = "${aMapLocation.latitude}"
                                    println(
                                        "latitude====" + aMapLocation.latitude + "," + aMapLocation.longitude
                                    )
                                    mLocationClient.stopLocation()
                                } else {
                                    //定位失败
                                    ToastUtil.showToast(context, "定位失败，部分功能不可用")
                                }
                            }
                        }
                    val mLocationOption = AMapLocationClientOption()
                    //高精度定位
                    mLocationOption.locationMode =
                        AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                    //单次定位
                    mLocationOption.isOnceLocation = true

                    mLocationClient.setLocationOption(mLocationOption)
                    //设置定位监听
                    mLocationClient.setLocationListener(mLocationListener)
                    //启动定位
                    mLocationClient.startLocation()
                }

                override fun noPermission(denied: List<String>, quick: Boolean) {
                    // quick means the permission was denied permanently: the user is sent to the
                    // app's permission settings; otherwise only a toast is shown.
                    if (quick) {
                        ToastUtil.showToast(context, "定位权限被永久拒绝授权，\n请手动授予定位权限")

                        XXPermissions.startPermissionActivity(context, denied)
                    } else {
                        ToastUtil.showToast(context, "获取定位权限失败")
                    }
                }
            })
    }

    fun gotoSearch() {
        // Search opens only after the same storage and location permissions are granted; a denial
        // is handled as in getPermission.
        XXPermissions.with(context as Activity?)
            .permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .permission(Permission.Group.LOCATION)
            .request(object : OnPermission {
                override fun hasPermission(granted: List<String?>, all: Boolean) {
                    startActivity(Intent(context, SearchActivity::class.java))
                }

                override fun noPermission(denied: List<String>, quick: Boolean) {
                    if (quick) {
                        ToastUtil.showToast(context, "定位权限被永久拒绝授权，\n请手动授予定位权限")
                        XXPermissions.startPermissionActivity(context, denied)
                    } else {
                        ToastUtil.showToast(context, "获取定位权限失败,无法\n使用搜索功能")
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; the GPS state is read again instead, and the dialog returns
        // if GPS is still off.
        if (requestCode == GPS_REQUEST_CODE) {
            openGPSSEtting()
        }
    }

}
