/*
 * Shows a paged list of group-buy items fetched from the server, with pull-to-refresh, load-more
 * and a tap that opens ServiceActivity for the chosen item. onCreate lays out the title bar, then
 * initAdapter wires the list and starts the first load. The refresh listener, the load-more
 * listener and the first load all go through searchGroupBuy, which posts the current page and
 * advances it only when the reply code is 1. The same blukLise is handed to the adapter at
 * construction and again on every setNewData call.
 */
package com.renvarix.blossom.ui.bluk.activity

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
import com.renvarix.blossom.ui.home.adapter.BlukAdapter
import com.renvarix.blossom.ui.home.bean.BlukBean
import com.renvarix.blossom.ui.service.activity.ServiceActivity
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.view.ToastUtil

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_bulklist.*

import me.jingbin.library.ByRecyclerView

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toClass

class BlukListActivity : BaseActivity(){

    var bulkAdapter: BlukAdapter? = null

    /**
     * Next page to request; starts at 1, is reset to 1 on refresh and is incremented only after a
     * reply with code 1.
     */
    var page:Int = 1
    /**
     * Backing data for the adapter and the source of the ids read when an item is tapped, so its
     * positions must match what the adapter shows.
     */
    var blukLise: MutableList<BlukBean.DataBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bulklist)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#EDEFEF")
        }

        //根据状态栏高度设置标题栏边距
        var top = SizeUtils.dp2px(
            SizeUtils.getStatusBarHeight(
                this
            )
        )

        // Keeps about a third, with integer division done first: 70 gives 70 - 23*2 = 24, and 72
        // gives 72 - 48 = 24.
        top -= top/3*2

        (iv_back.layoutParams as RelativeLayout.LayoutParams).setMargins(0,top,0,0)

        // The title's top margin is the back button's margin plus 10 pixels.
        var titleHeight = top
        titleHeight += 10
        (tv_title.layoutParams as RelativeLayout.LayoutParams).setMargins(0,titleHeight,0,0)

        iv_back.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        initAdapter()
    }

    fun initAdapter() {
        bulkAdapter = BlukAdapter(blukLise)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.setAdapter(bulkAdapter)

        recyclerView.setOnRefreshListener(object : ByRecyclerView.OnRefreshListener{
            override fun onRefresh() {
                // Refresh restarts from page 1 and replaces the list rather than appending to it.
                page = 1
                searchGroupBuy(false)
            }

        })

        recyclerView.setOnLoadMoreListener(object : ByRecyclerView.OnLoadMoreListener{
            override fun onLoadMore() {
                // Load more keeps page as advanced by the last successful reply, so it asks for
                // the next page not yet shown.
                searchGroupBuy(true)
            }

        })

        bulkAdapter!!.setOnItemSelectListener(object : BlukAdapter.OnItemSelectListener{
            override fun onItemSelect(view: View, position: Int) {
                val intent = Intent(this@BlukListActivity, ServiceActivity::class.java)
                // Ids are sent as strings, and position indexes blukLise directly.
                intent.putExtra("spuId",blukLise.get(position).spuId.toString())
                intent.putExtra("groupId",blukLise.get(position).groupId.toString())
                intent.putExtra("from","bluk")
                startActivity(intent)
            }

        })

        // The dialog is hidden by both the success and the error path of searchGroupBuy.
        showProgressDialog("请稍候")
        searchGroupBuy(false)
    }


    /**
     * 分页加载团购列表
     */
    private fun searchGroupBuy(isLoadMore: Boolean) {
        // The body is a JSON object holding only the page number, e.g. {"page":2}.
        val map = HashMap<String, Any>()
        map["page"] = page
        rxLifeScope.launch({
            //await异常捕获后，不会执行下一行代码，遵守协程异常处理机制
            RxHttp.postJson("/app/merchantSpu/searchGroupBuy")
                .addAll(JSONObject(map).toString())
                .toClass<BlukBean>()
                .await()
                .run {
                    hideProgressDialog()
                    // Code 1 is success: page advances, then data is appended on load-more or
                    // replaces the list on refresh; null data appends nothing, so a refresh with
                    // null data leaves the list empty.
                    if(code==1){
                        page+=1
                        if (isLoadMore){
                            data?.let {blukLise.addAll(it)}
                            bulkAdapter!!.setNewData(blukLise)
                        }else{
                            blukLise.clear()
                            data?.let {blukLise.addAll(it)}
                            bulkAdapter!!.setNewData(blukLise)
                            recyclerView.setRefreshing(false)
                        }
                    }else if(code==102){
                        // Code 102 marks that there are no more pages; the list and page stay
                        // unchanged.
                        recyclerView.loadMoreEnd()
                    }else if (code==100){
                        // Code 100 empties the list, which then triggers the empty state view
                        // below.
                        blukLise.clear()
                        bulkAdapter!!.setNewData(blukLise)
                    } else {
                        // Any other code shows the server's message and stops the refresh spinner.
                        ToastUtil.showToast(this@BlukListActivity, message)
                        recyclerView.setRefreshing(false)
                    }
                    // Checked after every reply, so an empty list from any branch switches to
                    // view_empty.
                    if(blukLise.size==0){
                        recyclerView.setStateView(R.layout.view_empty)
                        recyclerView.isStateViewEnabled = true
                    }else{
                        recyclerView.isStateViewEnabled = false
                    }
                }
        }, {
            //异常回调
            hideProgressDialog()
            // A failed request or parse ends here; the list and page are left unchanged, so the
            // next load asks for the same page again.
            ToastUtil.showToast(this@BlukListActivity, it.message)
            recyclerView.setRefreshing(false)
        })
    }


}
