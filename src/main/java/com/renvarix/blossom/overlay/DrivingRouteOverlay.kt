package com.renvarix.blossom.overlay

import android.content.Context
import android.graphics.Color
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.LatLngBounds
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.Polyline
import com.amap.api.maps2d.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath

/**
 * Draws a driving route on the AMap 2D map: one line through the points of every step of the path,
 * a green start and a red end marker. Pass points and node icons are not drawn: the caller passes
 * none and turns the icons off.
 */
class DrivingRouteOverlay(
    private val context: Context,
    private val aMap: AMap?,
    private val drivePath: DrivePath?,
    private val start: LatLonPoint,
    private val end: LatLonPoint,
    throughPoints: List<LatLonPoint>?
) {
    private var routeWidth = 18f
    private var polyline: Polyline? = null
    private val markers = ArrayList<Marker>()

    fun setNodeIconVisibility(visible: Boolean) {
    }

    fun setRouteWidth(width: Float) {
        routeWidth = width
    }

    fun addToMap() {
        val map = aMap ?: return
        val points = routePoints()
        polyline = map.addPolyline(PolylineOptions().addAll(points).width(routeWidth).color(ROUTE_COLOR))
        addMarker(map, MarkerOptions().position(latLng(start)).title("起点")
            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)))
        addMarker(map, MarkerOptions().position(latLng(end)).title("终点")
            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)))
    }

    fun removeFromMap() {
        polyline?.remove()
        polyline = null
        markers.forEach { it.remove() }
        markers.clear()
    }

    /**
     * Moves the camera so that the whole route fits, with a 50 dp margin.
     */
    fun zoomToSpan() {
        val map = aMap ?: return
        val builder = LatLngBounds.builder()
        routePoints().forEach { builder.include(it) }
        val padding = (50 * context.resources.displayMetrics.density).toInt()
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding))
    }

    private fun routePoints(): List<LatLng> {
        val points = ArrayList<LatLng>()
        points.add(latLng(start))
        drivePath?.steps?.forEach { step -> step.polyline?.forEach { points.add(latLng(it)) } }
        points.add(latLng(end))
        return points
    }

    private fun addMarker(map: AMap, options: MarkerOptions) {
        map.addMarker(options)?.let { markers.add(it) }
    }

    private fun latLng(point: LatLonPoint) = LatLng(point.latitude, point.longitude)

    private companion object {
        val ROUTE_COLOR = Color.parseColor("#3A7BF0")
    }
}
