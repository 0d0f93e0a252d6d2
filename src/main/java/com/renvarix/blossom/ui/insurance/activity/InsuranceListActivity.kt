/*
 * Shows a paged list of insurance records fetched from the server, with pull-to-refresh and
 * load-more. onCreate pushes the header views below the status bar, wires the back, add and item
 * clicks, then loads the first page. cwxList posts the page number and user token, then replaces
 * or extends insuranceList according to the result code. The adapter shows that same list. After
 * each successful load, page moves forward and the refresh and load-more listeners are attached.
 */
package com.renvarix.blossom.ui.insurance.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.insurance.adapter.InsuranceAdapter
import com.renvarix.blossom.ui.insurance.bean.InsuranceBean
import com.renvarix.blossom.ui.petinsurance.activity.PetInsuranceActivity
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.view.ToastUtil
import me.jingbin.library.ByRecyclerView
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toClass

class InsuranceListActivity : BaseActivity() {
    /**
     * This list instance is given to the adapter and passed back to it on every update, so it must
     * be changed in place and never reassigned.
     */
    var insuranceList: MutableList<InsuranceBean.DataBean> = arrayListOf()
    var insuranceAdapter: InsuranceAdapter? = null
    /**
     * Holds the next page to request. It starts at 1, goes up after each successful load, and a
     * pull-to-refresh sets it back to 1.
     */
    var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insurancelist)
        val statusBarHeight1 = SizeUtils.getStatusBarHeight(this)
        val dp: Int = SizeUtils.dp2px(statusBarHeight1)
        // With integer division this leaves about a third of dp. For example, dp 72 gives 72 -
        // 24*2 = 24, and dp 70 gives 70 - 23*2 = 24.
        var height: Int = dp - dp / 3 * 2
        val iv_back: ImageView = findViewById(R.id.iv_back)
        val params = iv_back.layoutParams as RelativeLayout.LayoutParams
        params.setMargins(0, height, 0, 0)
        val tv_title: TextView = findViewById(R.id.tv_title)
        val params1 = tv_title.layoutParams as RelativeLayout.LayoutParams
        // The title and add icon sit 10 px lower than the back icon, so 34 in the example above.
        height += 10
        params1.setMargins(0, height, 0, 0)
        val iv_add: ImageView = findViewById(R.id.iv_add)
        val params2 = iv_add.layoutParams as RelativeLayout.LayoutParams
        params2.setMargins(0, height, 0, 0)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#FAFAFA")
        }
        findViewById<ImageView>(R.id.iv_add).setOnClickListener {
            startActivity(Intent(this, PetInsuranceActivity::class.java))
        }

        findViewById<ByRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        insuranceAdapter = InsuranceAdapter(insuranceList)
        findViewById<ByRecyclerView>(R.id.recyclerView).adapter = insuranceAdapter
        // The position is used directly as an index into insuranceList to get the bdh value passed
        // to the detail screen.
        findViewById<ByRecyclerView>(R.id.recyclerView).setOnItemClickListener { view, position ->
            startActivity(Intent(this,InsuranceWebviewActivity::class.java).putExtra("bdh",insuranceList.get(position).bdh))
        }
        showProgressDialog("请稍候")
        cwxList(false)
    }

    /**
     * When isLoadMore is true, the results are appended to insuranceList. When it is false, they
     * replace it.
     */
    fun cwxList(isLoadMore : Boolean) {
        val map = HashMap<String,Any?>()
        map["page"] = page
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            var useBean = RxHttp.postJson("/app/bx/cwxList")
                .addAll(JSONObject(map).toString())
                .toClass<InsuranceBean>().await()
            hideProgressDialog()
            // Every answer ends a running pull-to-refresh.
            findViewById<ByRecyclerView>(R.id.recyclerView).isRefreshing = false
            // Pull-to-refresh and load-more are attached only here, so neither works until one
            // request has succeeded. Each later success attaches them again.
            if(useBean.code == 1){
                findViewById<ByRecyclerView>(R.id.recyclerView).setOnRefreshListener {
                    page = 1
                    cwxList(false)
                }
                findViewById<ByRecyclerView>(R.id.recyclerView).setOnLoadMoreListener {
                    cwxList(true)
                }
                // After each success, page points at the following page. For example, the first
                // load asks for 1 and sets page to 2, and the next load-more then asks for 2.
                page ++
                //成功
                if(isLoadMore){
                    useBean.data?.let {
                        insuranceList.addAll(
                            it
                        )
                    }
                    insuranceAdapter!!.setNewData(insuranceList)
                }else{
                    insuranceList.clear()
                    useBean.data?.let {
                        insuranceList.addAll(
                            it
                        )
                    }
                    insuranceAdapter!!.setNewData(insuranceList)
                    findViewById<ByRecyclerView>(R.id.recyclerView).isRefreshing = false
                }
            }else if(useBean.code == 102){
                findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreEnd()
            }else if(useBean.code == 100){
                insuranceList.clear()
                insuranceAdapter!!.setNewData(insuranceList)
            }else{
                ToastUtil.showToast(this@InsuranceListActivity,useBean.message)
            }
            // This runs after every response, whatever the code, so an empty list always shows the
            // empty-state view.
            if(insuranceList.size == 0){
                findViewById<ByRecyclerView>(R.id.recyclerView).setStateView(R.layout.view_empty)
                findViewById<ByRecyclerView>(R.id.recyclerView).setStateViewEnabled(true)
            }else{
                findViewById<ByRecyclerView>(R.id.recyclerView).setStateViewEnabled(false)
            }
        }, {
            // On failure the list and page stay as they were; the refresh spinner stops.
            hideProgressDialog()
            findViewById<ByRecyclerView>(R.id.recyclerView).isRefreshing = false
        })
    }
}
