/*
 * Shows the user's service tickets for one of three tabs, paging through a JSON POST endpoint. The
 * tab key in progress and the next page number in page are read by every queryServiceTicket call.
 * Tab switches and pull-to-refresh reset page to 1 and replace the list, while load-more appends.
 * Each successful reply advances page. Tapping an item's next control opens the detail screen with
 * that ticket's number.
 */
package com.renvarix.blossom.ui.cardticketcenter.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.cardticketcenter.adapter.ServiceTicketAdapter
import com.renvarix.blossom.ui.cardticketcenter.bean.ServiceTicketBean
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.view.ToastUtil

import kotlinx.android.synthetic.main.activity_cardticketcenter.*

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toParser

class CardTicketCenterActivity : BaseActivity() {

    /**
     * The adapter is built over serviceTicketList itself, so list indexes match the adapter
     * positions used by the next-click handler.
     */
    var serviceTicketAdapter: ServiceTicketAdapter? = null
    /**
     * Next page to request; only a code 1 reply advances it, so a failed or empty load-more
     * retries the same page.
     */
    private var page: Int = 1
    /**
     * Current tab key, sent as the progress field; one of kTypeUnUse, kTypeUse or kTypeClose,
     * starting on the unused tab.
     */
    private var progress: String = "kTypeUnUse"
    var serviceTicketList: MutableList<ServiceTicketBean.DataBean> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setContentView(R.layout.activity_cardticketcenter)
        //状态栏高度
        var height = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))
        // Keeps roughly a third of the height: with 75 px, 75 / 3 * 2 = 50 is taken away, leaving
        // 25; integer division rounds the removed part down.
        height -= (height / 3) * 2
        var params = iv_back.layoutParams as RelativeLayout.LayoutParams
        params.setMargins(0, height, 0,0)

        params = tv_title.layoutParams as RelativeLayout.LayoutParams
        params.setMargins(0, height+10, 0,0)

        //底部导航栏颜色
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.navigationBarColor = Color.parseColor("#EDEFEF")
        }

        iv_back.setOnClickListener {
            finish()
        }

        // Each tab handler ignores taps on the tab already shown; otherwise it moves the
        // indicator, resets page to 1 and reloads as a replace, not an append.
        rl_unuse.setOnClickListener {
            if(progress != "kTypeUnUse"){
                progress = "kTypeUnUse"
                iv_unuse.visibility = View.VISIBLE
                iv_use.visibility = View.GONE
                iv_close.visibility = View.GONE
                page = 1
                queryServiceTicket(false)
            }
        }

        rl_use.setOnClickListener {
            if(progress != "kTypeUse"){
                progress = "kTypeUse"
                iv_unuse.visibility = View.GONE
                iv_use.visibility = View.VISIBLE
                iv_close.visibility = View.GONE
                page = 1
                queryServiceTicket(false)
            }
        }

        rl_close.setOnClickListener {
            if(progress != "kTypeClose"){
                progress = "kTypeClose"
                iv_unuse.visibility = View.GONE
                iv_use.visibility = View.GONE
                iv_close.visibility = View.VISIBLE
                page = 1
                queryServiceTicket(false)
            }
        }

        serviceTicketAdapter = ServiceTicketAdapter(serviceTicketList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = serviceTicketAdapter

        recyclerView.setOnItemClickListener { view, position ->
        }

        recyclerView.setOnRefreshListener {
            page = 1
            queryServiceTicket(false)
        }

        // Load-more sends page unchanged, since the previous successful reply already advanced it.
        recyclerView.setOnLoadMoreListener {
            queryServiceTicket(true)
        }

        serviceTicketAdapter!!.setOnNextClickeListener(object : ServiceTicketAdapter.OnNextClickListener{
            override fun onNextClick(view: View, position: Int) {
                val intent = Intent(this@CardTicketCenterActivity, CardTicketInfoActivity::class.java)
                intent.putExtra("ticketNumber",serviceTicketList[position].ticketNumber)
                startActivity(intent)
            }
        })

        //进行网络请求
        showProgressDialog("请稍候")
        // The dialog shown above is hidden in both outcomes of this first request.
        queryServiceTicket(false)
    }

    private fun queryServiceTicket(isLoadMore: Boolean) {
        // The map also records the tab the request was sent for, which the reply handler compares
        // against progress.
        val map : MutableMap<String, Any?> = HashMap()
        map["token"] = User.getInstance().token
        map["progress"] = progress
        map["page"] = page

        rxLifeScope.launch({
            val serviceTicketBean = RxHttp.postJson("/app/ticket/queryServiceTicket")
                    .addAll(JSONObject(map).toString())
                    .toParser(ServiceTicketParser())
                    .await()
            hideProgressDialog()
            // A reply for a tab the user has left since is dropped; the new tab's request answers.
            if (map["progress"] != progress) return@launch
            if (serviceTicketBean.code == 1) {
                page++
                for ((j,item) in serviceTicketBean.data!!.withIndex()){
                    // Each item is stamped with the tab it was loaded under.
                    serviceTicketBean.data!!.get(j).ticketProgress = progress
                }
                if (isLoadMore) {
                    if (serviceTicketBean.data != null)  serviceTicketList.addAll(serviceTicketBean.data!!)
                    serviceTicketAdapter!!.setNewData(serviceTicketList)
                } else {
                    // A reply that is not a load-more replaces the whole list, so switching tab or
                    // refreshing shows only the first page's items.
                    serviceTicketList.clear()
                    if (serviceTicketBean.data != null) serviceTicketList.addAll(serviceTicketBean.data!!)
                    serviceTicketAdapter!!.setNewData(serviceTicketList)
                    recyclerView.isRefreshing = false
                }
            } else if (serviceTicketBean.code == 102) {
                // Code 102 ends refresh and marks load-more finished, leaving list and page
                // untouched.
                recyclerView.isRefreshing = false
                recyclerView.loadMoreEnd()
            } else if (serviceTicketBean.code == 100) {
                // Code 100 empties the list, so the empty state view appears below.
                serviceTicketList.clear()
                serviceTicketAdapter!!.setNewData(serviceTicketList)
                recyclerView.isRefreshing = false
            } else {
                // Any other code keeps the list and shows the server's message.
                recyclerView.isRefreshing = false
                ToastUtil.showToast(this@CardTicketCenterActivity, serviceTicketBean.message)
            }
            // The empty view is toggled after every reply handled here, but not after a request
            // failure.
            if (serviceTicketList.size == 0) {
                recyclerView.setStateView(R.layout.view_empty)
                recyclerView.setStateViewEnabled(true)
            } else {
                recyclerView.setStateViewEnabled(false)
            }
        },{
            // On failure the dialog is hidden, the refresh ends and the error is shown; the list
            // and page stay as they were.
            hideProgressDialog()
            recyclerView.isRefreshing = false
            ToastUtil.showToast(this@CardTicketCenterActivity, it.message)
        })

    }
}
