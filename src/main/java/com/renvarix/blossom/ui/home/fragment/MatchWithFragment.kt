/*
 * Shows a swipeable deck of nearby users fetched from the server for the device's location, and
 * sends a like when a card is swiped right. onViewCreated binds the card layout manager and
 * adapter to the shared selectLocationList, then starts one location request whose fix lands in
 * latitude and longitude. onResume, onHiddenChanged and the location callback each choose between
 * the login tip, the deck and the empty view. They call selectLocation only when the user is
 * logged in, the list is empty and a nonzero fix exists. selectLocation appends results to the
 * list the adapter and swipe callback hold, so the deck fills in place.
 */
package com.renvarix.blossom.ui.home.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.lin.cardlib.CardLayoutManager
import com.lin.cardlib.CardSetting
import com.lin.cardlib.CardTouchHelperCallback
import com.lin.cardlib.OnSwipeCardListener
import com.lin.cardlib.utils.ReItemTouchHelper
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseFragment
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.home.adapter.CardAdapter
import com.renvarix.blossom.ui.home.bean.SelectLocationBean
import com.renvarix.blossom.ui.login.activity.LoginActivity
import com.renvarix.blossom.ui.personalhome.bean.LikeUserBean
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.ToastUtil
import me.jingbin.library.ByRecyclerView
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toClass

class MatchWithFragment : BaseFragment() {
    /**
     * The same list instance is handed to CardTouchHelperCallback and CardAdapter, so it must be
     * changed in place and never reassigned.
     */
    var selectLocationList: MutableList<SelectLocationBean.DataBean> = ArrayList()
    /**
     * 0.0 stands for no fix yet, because fetching requires both coordinates to be nonzero, so a
     * real fix at exactly latitude 0 or longitude 0 also blocks the fetch.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    /**
     * Null until initAdapter runs, yet selectLocation dereferences it with !!.
     */
    var cardAdapter: CardAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_matchwith, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initAdapter must run before initLocation, because the location callback may call
        // selectLocation, which needs cardAdapter and the bound list.
        initAdapter()
        initLocation()

    }

    override fun onResume() {
        super.onResume()
        // onResume also fires while the fragment is hidden, and showing it later is handled by
        // onHiddenChanged.
        if (!isHidden) {
            if (!UserUtil.isLogin()) {
                requireView().findViewById<LinearLayout>(R.id.ll_login_tip).visibility = View.VISIBLE
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rl_empty).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_login_tip).visibility = View.GONE
                // A non-empty list means cards are already loaded, so resuming neither refetches
                // nor duplicates them.
                if (selectLocationList.size == 0) {
                    // If the fix has not arrived yet, the empty view and the permission toast are
                    // shown. The fetch follows when the fix arrives, or on the next resume or show.
                    if (latitude != 0.0 && longitude != 0.0) {
                        selectLocation()
                    } else {
                        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.rl_empty).visibility = View.VISIBLE
                        ToastUtil.showToast(context,"请开启定位权限")
                    }
                } else {
                    requireView().findViewById<ByRecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.rl_empty).visibility = View.GONE
                }

            }
        }
    }

    /**
     * Repeats the onResume decision for show and hide switches, so the two must be kept in step.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (!UserUtil.isLogin()) {
                requireView().findViewById<LinearLayout>(R.id.ll_login_tip).visibility = View.VISIBLE
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rl_empty).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_login_tip).visibility = View.GONE
                if (selectLocationList.size == 0) {
                    if (latitude != 0.0 && longitude != 0.0) {
                        selectLocation()
                    } else {
                        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.rl_empty).visibility = View.VISIBLE
                        ToastUtil.showToast(context,"请开启定位权限")
                    }
                } else {
                    requireView().findViewById<ByRecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.rl_empty).visibility = View.GONE
                }

            }
        }
    }

    fun initLocation() {
        // The listener below is the only place that stops this client, and it does so only after a
        // successful fix.
        val mLocationClient = AMapLocationClient(context)
        mLocationClient.setLocationListener { amapLocation ->
            if (null != amapLocation) {
                val errCode = amapLocation.errorCode
                // Null locations and error codes are ignored, which leaves the coordinates at 0.0
                // and the empty view in place.
                if (errCode == AMapLocation.LOCATION_SUCCESS) {
                    //定位成功回调信息，设置相关消息
                    longitude = amapLocation.longitude
                    latitude = amapLocation.latitude
                    mLocationClient.stopLocation()
                    // A deck shown before the fix arrived is fetched now.
                    if (isResumed && !isHidden && UserUtil.isLogin() && selectLocationList.size == 0) {
                        selectLocation()
                    }
                }
            }
        }
        mLocationClient.startLocation()
    }

    fun initAdapter() {
        val setting = CardSetting()
        setting.setSwipeListener(object : OnSwipeCardListener<SelectLocationBean.DataBean> {
            override fun onSwiping(
                viewHolder: RecyclerView.ViewHolder,
                dx: Float,
                dy: Float,
                direction: Int
            ) {

            }

            // Only right swipes send a like, and a card swiped any other way is dropped without a
            // request.
            override fun onSwipedOut(
                viewHolder: RecyclerView.ViewHolder?,
                t: SelectLocationBean.DataBean?,
                direction: Int
            ) {
                // direction flag 8: swiped to the right
                if (direction == ItemTouchHelper.RIGHT){
                    //点赞
                    likeUser(t!!.userInfo!!.userId)
                }
            }

            // Runs when the last card leaves the deck, and the empty list then lets the next
            // resume or show with a fix fetch again.
            override fun onSwipedClear() {
                requireView().findViewById<RelativeLayout>(R.id.rl_empty).visibility = View.VISIBLE
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView).visibility = View.GONE
            }
        })
        // The callback gets the recycler view and the shared list, and the swiped item handed to
        // onSwipedOut comes from that list.
        val callback = CardTouchHelperCallback(
            requireView().findViewById<ByRecyclerView>(R.id.recyclerView),
            selectLocationList, setting
        )
        val helper = ReItemTouchHelper(callback)
        // The manager and the touch helper share one CardSetting, so the swipe listener set above
        // applies to the cards this manager lays out.
        val manager = CardLayoutManager(helper, setting)
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setLayoutManager(manager)
        cardAdapter = CardAdapter(context, selectLocationList)
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setAdapter(cardAdapter)
        requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(context, LoginActivity::class.java))
            }
        })
    }

    //根据经纬度查询人物
    private fun selectLocation() {
        // The request body is the token plus both coordinates as strings, serialized as one JSON
        // object.
        val map = HashMap<String, Any>()
        map["token"] = User.getInstance().token
        map["latitude"] = latitude.toString()
        map["longitude"] = longitude.toString()
        // The first lambda runs the request and handles the reply, and the second runs on any
        // thrown error.
        rxLifeScope.launch({
            val bean: SelectLocationBean = RxHttp.postJson("/app/user/selectLocation")
                .addAll(JSONObject(map).toString())
                .toClass<SelectLocationBean>()
                .await()
            // Runs on both the success and the error path.
            hideProgressDialog()
            // A code of 1 means success, and results are appended rather than replacing the list.
            // For example, starting empty, 5 returned users give 5 cards and the deck is shown. An
            // empty reply leaves the views as they were.
            if (bean.code == 1) {
                selectLocationList.addAll(bean.data!!)
                cardAdapter!!.notifyDataSetChanged()
                if (selectLocationList.size>0){
                    requireView().findViewById<RelativeLayout>(R.id.rl_empty).visibility = View.GONE
                    requireView().findViewById<ByRecyclerView>(R.id.recyclerView).visibility =
                        View.VISIBLE
                }
            }else{
                // For other codes the outcome depends only on cards already held, so a failed
                // refresh keeps an existing deck visible.
                if (selectLocationList.size>0){
                    requireView().findViewById<RelativeLayout>(R.id.rl_empty).visibility = View.GONE
                    requireView().findViewById<ByRecyclerView>(R.id.recyclerView).visibility =
                        View.VISIBLE
                }else{
                    requireView().findViewById<RelativeLayout>(R.id.rl_empty).visibility = View.VISIBLE
                    requireView().findViewById<ByRecyclerView>(R.id.recyclerView).visibility =
                        View.GONE
                }

            }
        }, {
            // On an error the visibility is left unchanged.
            hideProgressDialog()
        })
    }

    //点赞用户
    private fun likeUser(postUserId: Int) {
        val map = HashMap<String, Any>()
        map["likeUserId"] = postUserId
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            RxHttp.postJson("/app/user/likeUser")
                .addAll(JSONObject(map).toString())
                .toClass<LikeUserBean>()
                .await()
        }, {

        })
    }
}
