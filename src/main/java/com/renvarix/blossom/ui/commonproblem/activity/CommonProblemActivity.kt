/*
 * Lists common questions fetched from the server and opens AnswerActivity with the tapped item's
 * question and answer. onCreate offsets the header below the status bar, wires the back and
 * feedback buttons, and binds the shared problemList to the adapter. It then calls
 * getCommonProblem, which fills that list and switches between the list and an empty-state view.
 */
package com.renvarix.blossom.ui.commonproblem.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.Toast

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.ui.commonproblem.adapter.CommonProblemAdapter
import com.renvarix.blossom.ui.commonproblem.bean.CommonProblemBean
import com.renvarix.blossom.ui.feedback.activity.FeedbackActivity
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.ToastUtil

import android.widget.RelativeLayout

import kotlinx.android.synthetic.main.activity_common_problems.*

import rxhttp.RxHttp
import rxhttp.toParser

/**
 * 常见问题
 */
class CommonProblemActivity :BaseActivity(){

    /**
     * Backing list shared by the adapter and the click handler; getCommonProblem appends to it.
     */
    var problemList: MutableList<CommonProblemBean.DataBean> = ArrayList()
    /**
     * Created in onCreate before getCommonProblem runs, which relies on it being non-null.
     */
    var commonProblemAdapter:CommonProblemAdapter?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_problems)

        val dp2px: Int = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))
        // Same offset as in AnswerActivity, about a third of dp2px: 90 gives 30.
        val statusBarHeight = dp2px - dp2px / 3 * 2

        (iv_back.layoutParams as RelativeLayout.LayoutParams).setMargins(0, statusBarHeight, 0, 0)
        (tv_title.layoutParams as RelativeLayout.LayoutParams).setMargins(0, statusBarHeight + 10, 0, 0)
        (tv_feedback.layoutParams as RelativeLayout.LayoutParams).setMargins(0, statusBarHeight + 10, 0, 0)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#EDEFEF")
        }
        iv_back.setOnClickListener { this.finish() }
        tv_feedback.setOnClickListener {
            // Without a login, showLoginTip is called instead of opening FeedbackActivity.
            if (UserUtil.isLogin()){
                startActivity(Intent(this,FeedbackActivity::class.java))
            }else{
                showLoginTip()
            }
        }


        commonProblemAdapter= CommonProblemAdapter(problemList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = commonProblemAdapter

        // The position indexes problemList directly, so the list must stay in adapter order.
        recyclerView.setOnItemClickListener { _, position ->
            startActivity(Intent(this, AnswerActivity::class.java)
                    .putExtra("problem",problemList[position].getProblem())
                    .putExtra("answer",problemList[position].getAnswer())
            )
        }

        getCommonProblem()
    }

    fun getCommonProblem(){
        // The dialog is hidden on both the success and the failure path below.
        showProgressDialog("请稍候")
        // The second lambda receives any exception thrown by the request or by parsing.
        rxLifeScope.launch({
            // Posts an empty JSON object as the body and awaits the parsed CommonProblemBean.
            val bean =RxHttp.postJson("/app/problem/queryCommonProblem")
                    .addAll("{}")
                    .toParser(CommonProblemParser()).await()
            hideProgressDialog()
            // A code of 1 marks success; any other code shows the server's message.
            if (bean.code==1){
                // Null data leaves the list as it is; otherwise new entries are appended after any
                // earlier ones.
                if (bean.data!=null)
                    problemList.addAll(bean.data!!)
                commonProblemAdapter!!.setNewData(problemList)
            }else{
                ToastUtil.showToast(this@CommonProblemActivity,bean.message)
            }
            
            // Checked after either branch, so a failed code with no earlier items also shows the
            // empty view.
            if (problemList.size==0){
                recyclerView.setStateView(R.layout.view_empty)
                recyclerView.setStateViewEnabled(true)
            }else{
                recyclerView.setStateViewEnabled(false)
            }
            
        },{
            // On an exception the state view keeps whatever setting it already had.
            hideProgressDialog()
            Toast.makeText(this,it.message,Toast.LENGTH_SHORT).show()
        })
    }
}
