/*
 * Shows a feedback form under a header set just below the status bar, and posts a topic and a body
 * to the server. The commit button checks that both fields are non-empty; addUserProblem then
 * sends them with the user's token as JSON in a lifecycle-bound coroutine while a progress dialog
 * shows. Response code 1 closes the screen, 0 reports an unrecognised emoji, other codes show the
 * server message, and a failed request shows a generic server error.
 */
package com.renvarix.blossom.ui.feedback.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.feedback.bean.FeedbackBean
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.view.ToastUtil
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toClass

class FeedbackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // Push the header down by a third of the status bar height
        val offset = SizeUtils.getStatusBarHeight(this@FeedbackActivity)
        var margin = SizeUtils.dp2px(offset)
        // Integer division leaves the remainder in the margin: 72 px loses 72 / 3 * 2 = 48 and
        // ends at 24, while 73 also loses 48 and ends at 25.
        margin -= margin / 3 * 2
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        val backParams = ivBack.layoutParams as RelativeLayout.LayoutParams
        backParams.setMargins(0, margin, 0, 0)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val titleParams = tvTitle.layoutParams as RelativeLayout.LayoutParams
        // The title sits 10 px lower than the back icon, because setMargins takes raw pixels.
        titleParams.setMargins(0, margin + 10, 0, 0)
        // The navigation bar color setter exists only from API 21, so older devices keep their
        // default bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#EDEFEF")
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<Button>(R.id.bt_commit).setOnClickListener {
            // Only the length is checked, so a topic of spaces passes; the topic is checked first,
            // and the first empty field ends the click.
            val cause = findViewById<EditText>(R.id.et_cause).text.toString().length
            if (cause == 0) {
                ToastUtil.showToast(this@FeedbackActivity, "请输入您要反馈的主题")
                return@setOnClickListener
            }
            val content = findViewById<EditText>(R.id.et_content).text.toString().length
            if (content == 0) {
                ToastUtil.showToast(this@FeedbackActivity, "请输入您要反馈的内容")
                return@setOnClickListener
            }
            addUserProblem(findViewById<EditText>(R.id.et_cause).text.toString(),
                    findViewById<EditText>(R.id.et_content).text.toString())
        }
    }

    private fun addUserProblem(cause: String, content: String) {
        showProgressDialog("请稍候")
        // The content goes under the key problem and the topic under title, with the signed-in
        // user's token from the User singleton.
        val map = HashMap<String, String>()
        map["problem"] = content
        map["title"] = cause
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val result = RxHttp.postJson("/app/problem/addUserProblem")
                    .addAll(JSONObject(map).toString())
                    .toClass<FeedbackBean>().await()
            // The dialog is dismissed before the branch, so no response code leaves it showing.
            hideProgressDialog()
            if (result.code == 1) {
                ToastUtil.showToast(this@FeedbackActivity, "反馈提交成功")
                finish()
            } else if (result.code == 0) {
                ToastUtil.showToast(this@FeedbackActivity, "无法识别此emoji图标，请更换。")
            } else ToastUtil.showToast(this@FeedbackActivity, result.message)
        }, {
            hideProgressDialog()
            ToastUtil.showToast(this@FeedbackActivity, "服务器发生异常")
        })
    }
}
