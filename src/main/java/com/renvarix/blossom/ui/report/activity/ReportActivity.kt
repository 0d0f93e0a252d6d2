/*
 * Collects an email address and report text, checks them, and posts them with the post id from the
 * launching intent to a report endpoint. onCreate moves the back button and title below the status
 * bar and wires both buttons. The commit click calls addUserProblem only when every check passes.
 * addUserProblem shows a progress dialog, sends the fields as JSON through RxHttp inside
 * rxLifeScope, then hides the dialog and branches on the response code.
 */
package com.renvarix.blossom.ui.report.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.RelativeLayout

import androidx.lifecycle.rxLifeScope

import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.report.bean.ReportBean
import com.renvarix.blossom.utils.EMailCheck
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.view.ToastUtil

import kotlinx.android.synthetic.main.activity_report.*

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toClass

class ReportActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        val topHigh = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))
        // Integer division makes this about a third of the height, rounded up: 72 gives 72 - 24*2
        // = 24, and 70 gives 70 - 23*2 = 24.
        val top = (topHigh-(topHigh/3)*2)
        (iv_back.layoutParams as RelativeLayout.LayoutParams).setMargins(0,top,0,0)
        (tv_title.layoutParams as RelativeLayout.LayoutParams).setMargins(0,top+10,0,0)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#EDEFEF")
        }
        iv_back.setOnClickListener {
            finish()
        }
        bt_commit.setOnClickListener {
            Log.e("check",EMailCheck.isEmail(et_cause.text.toString()).toString())
            // The checks run in order (email empty, email format, content empty), and only the
            // first failing one shows a toast.
            if (et_cause.text.toString().length==0){
                ToastUtil.showToast(this,"请输入邮箱地址")
            }else{
                if (!EMailCheck.isEmail(et_cause.text.toString())){
                    ToastUtil.showToast(this,"请输入正确的邮箱地址")
                }else{
                    if (et_content.text.toString().length==0){
                        ToastUtil.showToast(this,"请输入举报内容")
                    }else{
                        addUserProblem(et_cause.text.toString(),et_content.text.toString())
                    }
                }
            }
        }
    }

    private fun addUserProblem(email: String,content:String) {
        showProgressDialog("请稍候")
        val map = HashMap<String, Any>()
        map["jbContent"] = content
        map["jbEmail"] = email
        // A missing extra is sent as post id 0.
        map["postId"] = intent.getIntExtra("postId",0)
        map["token"] = User.getInstance().token
        // The first lambda handles the parsed response and the second handles any failure, so the
        // dialog is hidden on both paths.
        rxLifeScope.launch({
            val bean: ReportBean = RxHttp.postJson("/app/report/addUserReport")
                .addAll(JSONObject(map).toString())
                .toClass<ReportBean>()
                .await()
            hideProgressDialog()
            // Code 1 closes the screen and code 0 shows a fixed message. Any other code shows the
            // server's message.
            if (bean.code == 1) {
                ToastUtil.showToast(this@ReportActivity, "举报成功")
                finish()
            } else if (bean.code == 0){
                ToastUtil.showToast(this@ReportActivity, "无法识别此emoji图标，请更换。")
            } else{
                ToastUtil.showToast(this@ReportActivity, bean.message)
            }
        }, {
            hideProgressDialog()
        })
    }
}
