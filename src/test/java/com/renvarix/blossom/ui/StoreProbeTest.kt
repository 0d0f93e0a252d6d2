package com.renvarix.blossom.ui

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.renvarix.blossom.AppTest
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StoreProbeTest : AppTest() {
    @Test
    fun probe() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val slm = shadowOf(lm)
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        slm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val loc = Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.23; longitude = 121.47; accuracy = 5f; time = System.currentTimeMillis(); elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos() }
        slm.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc)
        var got: AMapLocation? = null
        val client = AMapLocationClient(app)
        val opt = AMapLocationClientOption()
        opt.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        opt.isOnceLocation = true
        client.setLocationOption(opt)
        client.setLocationListener { got = it; println("PROBE got ${it.errorCode} ${it.errorInfo} ${it.latitude},${it.longitude} ${it.locationDetail}") }
        client.startLocation()
        val end = System.currentTimeMillis() + 15000
        var n = 0
        while (got == null && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            if (n++ % 10 == 0) slm.simulateLocation(Location(loc).apply { time = System.currentTimeMillis() })
            Thread.sleep(100)
        }
        println("PROBE final $got crash=$crash")
    }
}
