/*
 * Shows one type of the user's orders as a paged, pull-to-refresh list and lets the user open,
 * delete, pay for or review an order. queryOrder posts the token, the type kept in the arguments
 * and the current page, then replaces or extends the shared orderList according to the reply code.
 * The adapter is built on that same list, and each click callback reads the order at its position
 * in it, so list order must match what is shown. deleteOrder and pay work on a single order and
 * share the progress dialog, which both hide whether the call succeeds or fails.
 */
package com.renvarix.blossom.ui.orderlist.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseFragment
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.evaluation.activity.EvaluationActivity
import com.renvarix.blossom.ui.orderlist.activity.OrderDetailActivity
import com.renvarix.blossom.ui.orderlist.adapter.OrderListAdapter
import com.renvarix.blossom.ui.orderlist.bean.DeleteOrderBean
import com.renvarix.blossom.ui.orderlist.bean.OrderListBean
import com.renvarix.blossom.ui.orderlist.bean.OrderPrepayIdBean
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.AlertDialog
import com.renvarix.blossom.view.ToastUtil
import com.renvarix.blossom.wxapi.utils.WX_Pay
import kotlinx.android.synthetic.main.item_viewpager.*
import me.jingbin.library.ByRecyclerView
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toClass

class OrderListFragment : BaseFragment() {

    /**
     * Next page to ask for: a refresh resets it to 1, and a successful reply sets it to the
     * answered page plus one (a reply for page 2 leaves 3).
     */
    var page = 1
    var orderListAdapter: OrderListAdapter? = null
    /**
     * The same list object is handed to the adapter and is only cleared and refilled, never
     * replaced, so the adapter and the position lookups always see the current contents.
     */
    var orderList: MutableList<OrderListBean.DataBean> = ArrayList()


    companion object{
        // The type is kept in the arguments, where queryOrder reads it back with toString, so a
        // fragment made without it sends "null".
        fun getInstance(queryOrderType: String):OrderListFragment{
            val fragment =OrderListFragment()
            val bundle = Bundle()
            bundle.putString("queryOrderType",queryOrderType)
            fragment.arguments =bundle
            return fragment

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.item_viewpager, container, false)
    }


    /**
     * 加载页面
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built on orderList itself, so every later setNewData call passes the same list back.
        orderListAdapter = OrderListAdapter(orderList)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = orderListAdapter
        // Position indexes orderList directly, which holds only while the adapter shows that list
        // in the same order.
        recyclerView.setOnItemClickListener(object : ByRecyclerView.OnItemClickListener {
            override fun onClick(view: View?, position: Int) {
                val intent = Intent(context, OrderDetailActivity::class.java)
                intent.putExtra("orderNumber", orderList[position].orderNumber)
                startActivity(intent)
            }

        })

        // A refresh starts again from page 1 and replaces the list rather than extending it.
        recyclerView.setOnRefreshListener {
            page = 1
            queryOrder(false)
        }

        // Load-more asks for the stored page and appends the reply to what is already shown.
        recyclerView.setOnLoadMoreListener {
            queryOrder(true)
        }
        // The order is looked up by position only when the user confirms, not when the dialog
        // opens.
        orderListAdapter!!.setOnDeleteListener(object : OrderListAdapter.OnDeleteListener {
            override fun onDelete(view: View?, position: Int) {
                val alertDialog =
                    AlertDialog(context).builder().setGone().setTitle("提示").setMsg("确认删除订单？")
                        .setTextColor().setPositiveButton("确定", {
                            deleteOrder(orderList[position])
                        }).setNegativeButton("取消", null)
                alertDialog.show()

            }

        })

        orderListAdapter!!.setOnPayListener(object : OrderListAdapter.OnPayListener {
            override fun onPay(view: View?, position: Int) {
                pay(orderList[position])
            }

        })
        // The review screen receives the order number and the display fields of the order, so it
        // can show them without loading the order again.
        orderListAdapter!!.setOnCommentListener(object : OrderListAdapter.OnCommentListener {
            override fun onComment(view: View?, position: Int) {
                val intent = Intent(context, EvaluationActivity::class.java)
                intent.putExtra("orderNumber", orderList[position].orderNumber)
                intent.putExtra("merchantName", orderList[position].merchantName)
                intent.putExtra("orderSpuCameraTitle", orderList[position].orderSpuCameraTitle)
                intent.putExtra("orderSkuCameraTitle", orderList[position].orderSkuCameraTitle)
                intent.putExtra(
                    "orderSpuCameraSmallPic",
                    orderList[position].orderSpuCameraSmallPic
                )
                startActivity(intent)
            }
        })
    }

    /**
     * 获取订单列表
     */
    fun queryOrder(isAppend: Boolean) {
        val params = HashMap<String, Any?>()
        params["token"] = User.getInstance().token
        params["queryOrderType"] = arguments?.get("queryOrderType").toString()
        params["page"] = page
        // The first block does the request and handles the reply; the second receives any
        // exception thrown by it.
        rxLifeScope.launch({
            val orderList = RxHttp.postJson("/app/order/queryOrder")
                .addAll(JSONObject(params).toString())
                .toClass<OrderListBean>().await()
            // Reply codes: 1 fills the list, 102 ends refreshing and load-more, 100 empties the
            // list, and any other code shows the server message.
            if (orderList.code == 1) {
                // Set only after a successful response, to the page after the one it answers, so
                // the next load-more asks for the following page even when a page was asked twice.
                page = params["page"] as Int + 1
                // Only this branch appends; refreshing is not switched off here, since it only
                // runs from load-more.
                if (isAppend) {
                    if (orderList.data != null) this@OrderListFragment.orderList.addAll(orderList.data!!)
                    orderListAdapter!!.setNewData(this@OrderListFragment.orderList)
                } else {
                    // Clearing in place keeps the adapter's list reference valid.
                    this@OrderListFragment.orderList.clear()
                    if (orderList.data != null) this@OrderListFragment.orderList.addAll(orderList.data!!)
                    orderListAdapter!!.setNewData(this@OrderListFragment.orderList)
                    recyclerView.isRefreshing = false
                }
            } else if (orderList.code == 102) {
                recyclerView.isRefreshing = false
                recyclerView.loadMoreEnd()
            } else if (orderList.code == 100) {
                this@OrderListFragment.orderList.clear()
                orderListAdapter!!.setNewData(this@OrderListFragment.orderList)
                recyclerView.isRefreshing = false
            } else {
                recyclerView.isRefreshing = false
                ToastUtil.showToast(context, orderList.message)
            }
            // Runs after every reply code, so a code 100 reply, or a successful first page with no
            // data, always ends on the empty view.
            if (this@OrderListFragment.orderList.size == 0) {
                recyclerView.setStateView(R.layout.view_empty)
                recyclerView.isStateViewEnabled = true
            } else {
                recyclerView.isStateViewEnabled = false
            }
        }, {
            // The activity asks as it opens, before this page has its list; a reply then fails
            // unseen and the ask on resume shows the list. Any later failure ends the refresh and
            // says why.
            if (view != null) {
                recyclerView.isRefreshing = false
                ToastUtil.showToast(context, it.message)
            }
        })
    }

    /**
     * 删除订单
     */
    fun deleteOrder(orderBean: OrderListBean.DataBean) {
        // The dialog is hidden again in both the success and the failure block.
        showProgressDialog("请稍候")
        val params = HashMap<String, Any?>()
        params["token"] = User.getInstance().token
        params["orderNumber"] = orderBean.orderNumber
        rxLifeScope.launch({
            val deleteBean = RxHttp.postJson("/app/order/deleteOrder")
                .addAll(JSONObject(params).toString())
                .toClass<DeleteOrderBean>().await()
            hideProgressDialog()
            if (deleteBean.code == 1) {
                // Removes by object equality, not by position, so the right order goes even if
                // positions changed while the request ran.
                orderList.remove(orderBean)
                orderListAdapter!!.setNewData(orderList)
                ToastUtil.showToast(context, "删除成功")
            } else if (deleteBean.code == 102) {

            } else if (deleteBean.code == 100) {

            } else {
                ToastUtil.showToast(context, deleteBean.message)
            }
            // Deleting the last order switches the list to the empty view.
            if (orderList.size == 0) {
                recyclerView.setStateView(R.layout.view_empty)
                recyclerView.isStateViewEnabled = true
            } else {
                recyclerView.isStateViewEnabled = false
            }
        }, {
            hideProgressDialog()
        })
    }

    fun wechatPay(orderBean: OrderListBean.DataBean, prepayid: String) {
        // Order number and total price are saved before the payment starts, so they are already
        // stored when the pay call begins.
        UserUtil.setPayInfo(orderBean.orderNumber, orderBean.orderTotalPrice.toString())
        val pay = WX_Pay(context)
        pay.pay(prepayid)
    }


    fun pay(orderBean: OrderListBean.DataBean) {
        showProgressDialog("请稍候")
        val params = HashMap<String, Any?>()
        params["token"] = User.getInstance().token
        params["orderNumber"] = orderBean.orderNumber
        rxLifeScope.launch({
            // The server returns a prepay id for the order; nothing is paid until wechatPay hands
            // it to WX_Pay.
            val result = RxHttp.postJson("/app/order/getOrderPrepayId")
                .addAll(JSONObject(params).toString())
                .toClass<OrderPrepayIdBean>().await()
            hideProgressDialog()
            if (result.code == 1) {
                // On code 1 the reply data is taken as the prepay id and must be present.
                wechatPay(orderBean, result.data!!)
            } else if (result.code == 102) {
                // Codes 102 and 100 show the same message and start no payment.
                ToastUtil.showToast(context, "暂无更多数据了哦")
            } else if (result.code == 100) {
                ToastUtil.showToast(context, "暂无更多数据了哦")
            } else {
                ToastUtil.showToast(context, result.message)
            }
        }, {
            // A failed request only hides the dialog and shows no message.
            hideProgressDialog()
        })
    }

}
