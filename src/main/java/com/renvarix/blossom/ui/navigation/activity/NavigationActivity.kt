/*
 * Shows a map with a marker for a merchant venue and a driving route to it from the device's
 * current position, then hands the trip to an external map app the user picks. Venue coordinates
 * and merchant details arrive as intent extras in onCreate, which also sets up the map and starts
 * a location client. The first successful fix stores the current position, renders the merchant
 * marker through Glide and starts an asynchronous drive-route search, whose result
 * onDriveRouteSearched draws. Tapping the marker opens SelectMapActivity for a result;
 * onActivityResult maps the returned code to one of three launchers that build app-specific route
 * URIs from the stored coordinates.
 */
package com.renvarix.blossom.ui.navigation.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.overlay.DrivingRouteOverlay
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.view.ToastUtil

import java.net.URISyntaxException

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class NavigationActivity : BaseActivity(), RouteSearch.OnRouteSearchListener {

    private var myLocationStyle: MyLocationStyle? = null
    /**
     * Stays 0.0 until the first successful fix in initLocation; the route search and all three
     * launchers read it as is.
     */
    var latitude = 0.0 //当前位置 纬度
    var longitude = 0.0  //当前位置 经度
    /**
     * Filled from intent extras in onCreate; a missing extra leaves 0.0, so the marker and route
     * target that point.
     */
    var venueLatitude = 0.0 //目标位置 纬度
    var venueLongitude = 0.0//目标位置 经度
    /**
     * These three come from getStringExtra and become null when the extra is absent, despite the
     * "" initial values.
     */
    var merchantLogo: String? = ""//logo图标
    var merchantName: String? = ""//商家名称
    var merchantAddress: String? = ""//商家详细地址
    /**
     * Set once in onCreate and dereferenced with !! in the location and route callbacks, which run
     * only after that.
     */
    var agMap: AMap? = null
    // Kept for onDestroy: a fix that never succeeds leaves it locating until then.
    private var locationClient: AMapLocationClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)
        var statusBarHeight = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this@NavigationActivity)
                .toFloat())
        // Keeps roughly a third of the converted status bar height as top margin, e.g. 75 gives 75
        // - 50 = 25.
        var mTopPadding = statusBarHeight - statusBarHeight / 3 * 2
        var iv_back = findViewById<ImageView>(R.id.iv_back)
        var layoutParams = iv_back.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(0, mTopPadding, 0, 0)
        var tv_title = findViewById<TextView>(R.id.tv_title)
        var layoutParams1 = tv_title.layoutParams as RelativeLayout.LayoutParams
        // The title sits 10 px lower than the back button so the two line up under the status bar.
        layoutParams1.setMargins(0, mTopPadding + 10, 0, 0)
        val intent = intent
        venueLatitude = intent.getDoubleExtra("venueLatitude",0.0)
        venueLongitude = intent.getDoubleExtra("venueLongitude",0.0)
        merchantLogo = intent!!.getStringExtra("merchantLogo")
        merchantName = intent!!.getStringExtra("merchantName")
        merchantAddress = intent!!.getStringExtra("merchantAddress")

        // MapView needs its own onCreate with the saved state before its map is used; the other
        // lifecycle overrides forward the matching calls.
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        if (agMap == null) {
            agMap = findViewById<MapView>(R.id.mapView).map
            myLocationStyle = MyLocationStyle()
            // Interval is in milliseconds; the style and the blue dot are independent of the
            // separate AMapLocationClient started by initLocation.
            myLocationStyle!!.interval(2000)
            myLocationStyle!!.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
            agMap!!.setMyLocationStyle(myLocationStyle)//设置定位蓝点的Style
            agMap!!.isMyLocationEnabled = true// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。


        }

        /**
         * 点击返回键销毁此页面
         */
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        // Runs after the map is set up, because the location callback adds a marker and an overlay
        // to agMap.
        initLocation()
    }

    /**
     * 初始化定位
     */
    private fun initLocation() {
        // The local shadows the field so the callback can stop it; the field copy exists only so
        // onDestroy can release it.
        val locationClient = AMapLocationClient(this@NavigationActivity)
        this.locationClient = locationClient
        locationClient.setLocationListener (object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                // A null location or a non-success error code is ignored, so the client keeps
                // locating and nothing is drawn until a fix succeeds.
                if (location != null) {
                    if (location.errorCode == AMapLocation.LOCATION_SUCCESS) {
                        longitude = location.longitude
                        latitude = location.latitude

                        // The marker layout is inflated but never attached to a window; it is only
                        // measured and rendered to a bitmap.
                        val view = View.inflate(this@NavigationActivity, R.layout.map_marker, null)
                        val tvName = view.findViewById<TextView>(R.id.tv_name)
                        // The name goes through HtmlUtils.replace and is rendered as HTML, while
                        // the address is shown as plain text.
                        tvName.setText(Html.fromHtml(HtmlUtils.replace(merchantName)))
                        val tvAddress = view.findViewById<TextView>(R.id.tv_address)
                        tvAddress.setText(merchantAddress)

                        // The logo loads asynchronously; both callbacks draw the same layout into
                        // a marker, the failure path with the fallback icon and the default
                        // anchor, the success path with the loaded drawable and anchor(0.5f,
                        // 1.5f). Returning false lets Glide go on with its own handling of the
                        // target.
                        Glide.with(this@NavigationActivity)
                                .load("https://app.example/" + merchantLogo)
                                .listener(object : RequestListener<Drawable> {
                                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                        view.findViewById<ImageView>(R.id.iv_image).setImageResource(R.mipmap.icon_logo)
                                        val bitmap = convertViewToBitmap(view)

                                        agMap!!.addMarker(MarkerOptions().position(LatLng(venueLatitude, venueLongitude)).icon(BitmapDescriptorFactory.fromBitmap(bitmap)))
                                        // Request code 1 is what onActivityResult checks;
                                        // returning true consumes the tap so the map does not
                                        // apply its default marker-click behavior.
                                        agMap!!.setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
                                            override fun onMarkerClick(p0: Marker?): Boolean {
                                                startActivityForResult(Intent(this@NavigationActivity,SelectMapActivity::class.java),1)
                                                return true
                                            }
                                        })
                                        bitmap!!.recycle()
                                        return false
                                    }

                                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                        view.findViewById<ImageView>(R.id.iv_image).setImageDrawable(resource)
                                        val bitmap = convertViewToBitmap(view)

                                        agMap!!.addMarker(MarkerOptions().position(LatLng(venueLatitude, venueLongitude)).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f,1.5f))
                                        agMap!!.setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
                                            override fun onMarkerClick(p0: Marker?): Boolean {
                                                startActivityForResult(Intent(this@NavigationActivity,SelectMapActivity::class.java),1)
                                                return true
                                            }
                                        })
                                        bitmap!!.recycle()
                                        return false
                                    }

                                })
                                .into(view.findViewById<ImageView>(R.id.iv_image))

                        // Started as soon as the position is known, so the route search runs
                        // alongside the logo load.
                        searchDriveRouteSearched()

                        // Stopping after the first fix keeps marker, listener and route to a
                        // single set; without it every later successful fix would add another
                        // marker and route overlay.
                        locationClient.stopLocation()
                    }
                }
            }
        })
        locationClient.startLocation();
    }

    //视图转换为Bitmap
    fun convertViewToBitmap(view: View):Bitmap?{
        // UNSPECIFIED specs let the layout take its natural content size, and layout places it at
        // that size so buildDrawingCache has bounds to draw. The cache bitmap is returned as
        // nullable, which the callers force with !!.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED))
        view.layout(0,0,view.measuredWidth,view.measuredHeight)
        view.buildDrawingCache()
        return view.drawingCache
    }
    /**
     * 检查手机上是否安装了指定的软件
     * @param packageName：应用包名
     */
    fun isAvilible(context: Context, packageName: String?): Boolean {
        // Builds a list of every installed package name and checks membership; a null packageName
        // can never match, so it yields false.
        var packageManager = context.getPackageManager();
        //获取手机安装的应用包名列表
        var pinfo = packageManager.getInstalledPackages(0);
        var packageList = mutableListOf<String>();

        if (pinfo != null) {
            for (i in 0 until pinfo.size) {
                var pn = pinfo.get(i).packageName;
                packageList.add(pn);
            }
        }
        //判断packageList中是否有目标程序的包名
        return packageList.contains(packageName);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result for request 1 with RESULT_OK is handled; the data, its extras and the
        // "code" string must all be present or the !! chain throws. Codes other than "0", "1" and
        // "2" do nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            var code=data!!.extras!!.getString("code")!!.trim()
            when(code){
                "0" -> {//打开百度地图

                    openBaiduMap()
                }
                "1" -> {//打开高德地图

                    openGaoDeMap()
                }
                "2" -> {//打开腾讯地图

                    openTencentMap()
                }
            }
        }
    }

    private fun openBaiduMap(){
        if(isAvilible(this@NavigationActivity,"com.baidu.BaiduMap")){
            try {
                //高德和百度地图存在坐标系的差异，目前高德使用的坐标系为gcj02,百度为bd09ll,所以需要进行坐标系转换（gcj02->bd09ll）
                val origin = gaoDeToBaidu(longitude,latitude)
                val destination = gaoDeToBaidu(venueLongitude,venueLatitude)
                // Intent.getIntent parses the intent: URI, which is why only URISyntaxException is
                // caught in this branch.
                val intent = Intent.getIntent("intent://map/direction?" +
                        "origin=latlng:"+ origin!![1] +","+ origin[0] +"|name:我的起点&"+   //起点
                        "destination=latlng:"+destination!![1] +","+
                        destination[0]+"|name:我的目的地"+        //终点
                        "&mode=driving&" +          //导航路线方式
                        "src=demo#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end")
                startActivity(intent); //启动调用
            } catch (e: URISyntaxException) {
                Log.e("intent", e.message!!)
            }
        }else{
            ToastUtil.showToast(this@NavigationActivity,"您尚未安装百度地图")
        }
    }
    private fun openGaoDeMap(){
        // The package check comes first; an app missing from the list gets a toast instead of a
        // launch.
        if(isAvilible(this@NavigationActivity,"com.autonavi.minimap")){
            try {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.addCategory("android.intent.category.DEFAULT")
                // Start is the stored current position and destination the venue, both written
                // with Kotlin's Double toString.
                val uri = Uri.parse(
                        "androidamap://route?sourceApplication=amap&slat="+ latitude +"&slon="+ longitude +"&sname=我的起点" +
                        "&dlat="+ venueLatitude +"&dlon="+ venueLongitude +"&dname=我的目的地" +
                        "&dev=0&m=0&t=0")

                intent.data = uri
                startActivity(intent)

            } catch (e: Exception) {
                Log.e("intent", e.message!!)
            }
        }else{
            ToastUtil.showToast(this@NavigationActivity,"您尚未安装高德地图")
        }

    }
    private fun openTencentMap(){
        if(isAvilible(this@NavigationActivity,"com.tencent.map")){
            try {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.addCategory("android.intent.category.DEFAULT")
                // fromcoord and tocoord take latitude before longitude, matching the order in
                // which the values are joined here.
                val uri = Uri.parse("qqmap://map/routeplan?type=drive&" +
                        "from=我的起点&fromcoord="+ latitude +","+ longitude +"&to=我的目的地" +
                        "&tocoord="+ venueLatitude +","+ venueLongitude +"")
                intent.data = uri
                startActivity(intent)
            } catch (e: Exception) {
                Log.e("intent", e.message!!)
            }
        }else{
            ToastUtil.showToast(this@NavigationActivity,"您尚未安装腾讯地图")
        }
    }

    /**
     * Treats the pair as a point in the plane, nudges its radius and angle by small sine and
     * cosine terms, converts back and adds fixed offsets. Trace for (0, 0): z = 0, theta =
     * atan2(0, 0) + 0.000003 = 0.000003, so the result is [0.0065, 0.006].
     */
    private fun gaoDeToBaidu(gd_lon: Double, gd_lat: Double): DoubleArray? {
        val bd_lat: Double
        val bd_lon: Double
        val bd_encrpt = DoubleArray(2)
        val x_pi = Math.PI * 3000.0 / 180.0
        val x: Double = gd_lon
        val y: Double = gd_lat
        val z: Double = sqrt(x * x + y * y) + 0.00002 * sin(y * x_pi)
        val theta: Double = atan2(y, x) + 0.000003 * cos(x * x_pi)
        bd_lon = z * cos(theta) + 0.0065
        bd_lat = z * sin(theta) + 0.006
        // Index 0 holds longitude and index 1 latitude; the array is always returned, never null,
        // despite the nullable type.
        bd_encrpt[0] = bd_lon
        bd_encrpt[1] = bd_lat
        return bd_encrpt
    }
    /**
     * Lets the MapView keep its own state across recreation; onCreate passes the bundle back to
     * it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    /**
     * The location client is released here because a fix that never succeeds never reaches
     * stopLocation.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
        locationClient?.onDestroy()
    }
    /**
     * 开始搜索路径规划方案
     */
    fun searchDriveRouteSearched() {
        // Uses the stored current position, which is valid because this is called only from the
        // successful-fix branch.
        val fromAndTo = RouteSearch.FromAndTo(
                LatLonPoint(latitude, longitude), LatLonPoint(venueLatitude,venueLongitude))
        val routeSearch = RouteSearch(this@NavigationActivity)
        // The activity receives the result in onDriveRouteSearched on completion of the async
        // query.
        routeSearch.setRouteSearchListener(this)
        // Uses the fastest-and-shortest multi-strategy mode with no pass-by points, no avoid areas
        // and an empty avoid road.
        val query = RouteSearch.DriveRouteQuery(fromAndTo,RouteSearch.DRIVING_MULTI_STRATEGY_FASTEST_SHORTEST, null,
                null, "")
        routeSearch.calculateDriveRouteAsyn(query)
    }

    override fun onDriveRouteSearched(p0: DriveRouteResult?, p1: Int) {
        // Only the first path of a successful result is drawn; a failed search (no route, no
        // network) leaves the map with the marker alone.
        if (p1 != AMapException.CODE_AMAP_SUCCESS || p0 == null || p0.paths.isNullOrEmpty()) return
        val drivePath = p0.paths[0]
        val drivingColorfulRouteOverlay = DrivingRouteOverlay(
                this@NavigationActivity, agMap, drivePath,
                p0.startPos,
                p0.targetPos, null)
        // Node icons hidden and a 20 px line width keep just the route line on the map next to the
        // merchant marker.
        drivingColorfulRouteOverlay.setNodeIconVisibility(false)
        drivingColorfulRouteOverlay.setRouteWidth(20f)
        drivingColorfulRouteOverlay.removeFromMap()
        drivingColorfulRouteOverlay.addToMap()
        // Moves the camera so the whole route fits on screen, overriding the view the location
        // style set.
        drivingColorfulRouteOverlay.zoomToSpan()
    }

    /**
     * Only drive queries are issued in this class, so these callbacks are never given results to
     * handle.
     */
    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
    }



    override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
    }

    override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {
    }

}
