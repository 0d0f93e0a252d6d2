package com.renvarix.blossom.ui.service.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.RelativeLayout
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.google.android.material.appbar.AppBarLayout
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.ui.service.bean.SpuDetailBean
import com.renvarix.blossom.utils.SizeUtils
import kotlinx.android.synthetic.main.activity_service.*

class ServiceActivity : BaseActivity() {

    var spuId = ""

    var skuId=-1

    var buyCount:Int=1

    var from = ""

    var groupId=""

    var skuPrice:Int=0

    var skuDiscountPrice:Int=0

    var skuGroupPrice:Int=0

    var spuDetail: SpuDetailBean?=null

    // 经度
    var longitude: Double= 0.0

    // 纬度
    var latitude: Double= 0.0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service)
        val y = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))
        // Integer division leaves about a third of y, rounded up: y = 72 gives 72 - 24*2 = 24, and
        // y = 73 gives 73 - 48 = 25.
        val ty = y.minus(y.div(3).times(2))

        val layoutParams = iv_back.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(0, ty, 0, 0); //4个参数按顺序分别是左上右下
        val layoutParams1 = iv_share.layoutParams as RelativeLayout.LayoutParams
        layoutParams1.setMargins(0, ty+10, 0, 0); //4个参数按顺序分别是左上右下
        if (Build.VERSION.SDK_INT >= 21) {
            window.navigationBarColor = Color.parseColor("#FFFFFF")
        }
        // A missing extra makes toString() return the text "null", not an empty string.
        spuId=intent.getStringExtra("spuId").toString()

        from=intent.getStringExtra("from").toString()

        groupId=intent.getStringExtra("groupId").toString()

        appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val totalScrollRange = appBarLayout!!.totalScrollRange
            val value = Math.abs(verticalOffset)
            // The toolbar fades in with the scroll: offset -50 of a range of 100 gives alpha 127.
            // At full collapse the drawable background replaces it.
            if (value < totalScrollRange) {
                //粘性toolbar
                fl_layout.setBackgroundColor(Color.argb(((value.toFloat()/totalScrollRange)*255).toInt(), 255, 255, 255));
            } else {
                fl_layout.setBackgroundResource(R.drawable.title_background_rad);

                fl_layout.setBackgroundResource(R.drawable.title_background_rad);
            }
        })


        initLocation()

        spuDetail()

    }

    private fun initLocation() {

        // 声明mLocationClient类实例
        var mLocationClient: AMapLocationClient? = null

        //初始化client
        mLocationClient =  AMapLocationClient(this)
        // 设置定位回调监听
        mLocationClient.setLocationListener(AMapLocationListener { aMapLocation ->
            if (aMapLocation != null) {
                if (aMapLocation != null
                    && aMapLocation!!.getErrorCode() == 0) {
                    //获取经纬度
                    longitude=aMapLocation.longitude
                    latitude=aMapLocation.latitude
                    println("latitude====" + aMapLocation.latitude+","+aMapLocation.longitude)
                    // Stops after the first fix with error code 0. Failed fixes leave both
                    // coordinates at 0.0 and keep locating.
                    mLocationClient!!.stopLocation()
                }
            }
        })

        // Results arrive later by callback, so the coordinates stay 0.0 until then.
        mLocationClient.startLocation()
    }




}
