/*
 * Shows a paged list of group-buy items fetched from the server and opens a details screen when an
 * item is tapped. Every load goes through searchGroupBuy, which posts the current page number. On
 * success it either replaces or extends blukLise, the list the adapter was built on, and then
 * advances page. A full reload resets page to 1 and runs when the fragment resumes while visible,
 * when it is shown again, or when the user pulls to refresh. Scrolling to the end asks for the
 * next page with the same counter. Tapping the search bar first asks for coarse location and opens
 * search only once it is granted.
 */
package com.renvarix.blossom.ui.home.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseFragment
import com.renvarix.blossom.ui.home.adapter.BlukAdapter
import com.renvarix.blossom.ui.home.bean.BlukBean
import com.renvarix.blossom.ui.search.activity.SearchActivity
import com.renvarix.blossom.ui.service.activity.ServiceActivity
import com.renvarix.blossom.view.ToastUtil

import me.jingbin.library.ByRecyclerView

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toClass

class BlukFragment : BaseFragment() {
    /**
     * The adapter is built on this list, and setNewData is always handed this same list, so
     * positions reported by the adapter index straight into it.
     */
    var blukLise: MutableList<BlukBean.DataBean> = ArrayList()
    var bulkAdapter: BlukAdapter? = null
    /**
     * Holds the next page to request. It starts at 1 and goes up after each response with code 1,
     * so after page 1 loads it holds 2 for the next load-more.
     */
    var page = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_bulk, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run here, once the view exists, because initAdapter calls requireView().
        initAdapter()

        requireView().findViewById<RelativeLayout>(R.id.rl_search).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                getPermission()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The isHidden check skips the reload while this fragment is hidden, and onHiddenChanged
        // reloads it when it is shown again.
        if (!isHidden) {
            page = 1
            showProgressDialog("请稍候")
            searchGroupBuy(false)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden == false) {
            page = 1
            showProgressDialog("请稍候")
            searchGroupBuy(false)
        }
    }

    fun initAdapter() {
        bulkAdapter = BlukAdapter(blukLise)
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).adapter =
            bulkAdapter
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setOnRefreshListener(object :
            ByRecyclerView.OnRefreshListener {
            override fun onRefresh() {
                // A pull-to-refresh restarts at page 1 with no progress dialog, because the list
                // shows its own refresh indicator.
                page = 1
                searchGroupBuy(false)
            }
        })
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setOnLoadMoreListener(object :
            ByRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                // A load-more keeps page as the last success left it, so it fetches the page after
                // the last one loaded.
                searchGroupBuy(true)
            }
        })
        bulkAdapter!!.setOnItemSelectListener(object : BlukAdapter.OnItemSelectListener {
            override fun onItemSelect(itemView: View, position: Int) {
                val intent = Intent(context, ServiceActivity::class.java)
                // The position indexes blukLise directly, which works because the adapter shares
                // that list. Both ids are sent as strings.
                intent.putExtra("spuId", blukLise.get(position).spuId.toString())
                intent.putExtra("groupId", blukLise.get(position).groupId.toString())
                intent.putExtra("from", "bluk")
                startActivity(intent)
            }
        })
    }

    private fun searchGroupBuy(isLoadMore: Boolean) {
        val map = HashMap<String, Any>()
        // Only the page number is sent, turned into the JSON body below.
        map["page"] = page
        // rxLifeScope ties the request to this fragment's lifecycle, and the second lambda handles
        // any exception the request throws.
        rxLifeScope.launch({
            val request = RxHttp.postJson("/app/merchantSpu/searchGroupBuy")
                .addAll(JSONObject(map).toString())
            val resultJson =
                request.toClass<BlukBean>().await()

            hideProgressDialog()
            // Code 1 means success. Codes 102 and 100 are handled separately below, and any other
            // code shows the server's message.
            if (resultJson.code == 1) {
                // page goes up before the list changes, so a reload that started at 1 leaves page
                // at 2.
                page++
                if (isLoadMore) {
                    // New items are added after the existing ones, and the refresh indicator is
                    // left alone here.
                    if (null != resultJson && null != resultJson.data) blukLise.addAll(resultJson.data!!)
                    bulkAdapter!!.setNewData(blukLise)
                } else {
                    blukLise.clear()
                    if (null != resultJson && null != resultJson.data) blukLise.addAll(resultJson.data!!)
                    bulkAdapter!!.setNewData(blukLise)
                    // A full reload stops the pull-to-refresh indicator, as do a refused and a
                    // failed one below.
                    requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
                }
            } else if (resultJson.code == 102) {
                // Code 102 marks the list as having no more pages, and the items and page stay as
                // they are.
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreEnd()
            } else if (resultJson.code == 100) {
                // Code 100 empties the list, so the empty state view below is switched on.
                blukLise.clear()
                bulkAdapter!!.setNewData(blukLise)
            } else {
                ToastUtil.showToast(context, resultJson.message)
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
            }
            // This runs for every response code. An empty list shows view_empty as the state view,
            // and any items hide it.
            if (blukLise.size == 0) {
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView)
                    .setStateView(R.layout.view_empty)
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView).isStateViewEnabled = true
            } else {
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView).isStateViewEnabled =
                    false
            }
        }, {
            // On a failed request the dialog and the refresh end; blukLise and page keep their values.
            hideProgressDialog()
            requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
        })
    }

    fun getPermission() {
        // context is cast to Activity for the permission request.
        XXPermissions.with(context as Activity?)
            .permission("android.permission.ACCESS_COARSE_LOCATION")
            .request(object : OnPermission {
                // Search opens whenever this callback runs, whatever isAll says. Coarse location
                // is the only permission asked for.
                override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                    startActivity(
                        Intent(context, SearchActivity::class.java)
                    )
                }

                override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                    // When quick is true the denial is permanent, so the user is sent to the app's
                    // permission settings instead.
                    if (quick) {
                        ToastUtil.showToast(context, "定位权限被永久拒绝授权，请手动授予定位权限")
                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                        XXPermissions.startPermissionActivity(context, denied)
                    } else {
                        ToastUtil.showToast(context, "获取定位权限失败,无法使用搜索功能")
                    }
                }
            })
    }
}
