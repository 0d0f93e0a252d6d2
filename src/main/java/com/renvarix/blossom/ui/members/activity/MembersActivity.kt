/*
 * Shows a member's level, points and daily task list, loaded from the server each time the screen
 * resumes. userWorkInfo posts the stored token, then fills the header views and progress bar. It
 * also refills the shared memberList that the adapter was built on. Tapping row 1 posts finishWork
 * with that position as workId, then reloads through userWorkInfo on success. Rows 2 to 5 return
 * the row position to the caller as the "id" extra and close the screen.
 */
package com.renvarix.blossom.ui.members.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.widget.RelativeLayout

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.members.adapter.MembersAdapter
import com.renvarix.blossom.ui.members.bean.MembersBean
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.view.ToastUtil

import kotlinx.android.synthetic.main.activity_members.*

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toClass

class MembersActivity :BaseActivity(){
    /**
     * Same list instance passed to MembersAdapter in onCreate; userWorkInfo clears and refills it
     * instead of replacing it.
     */
    var memberList: MutableList<MembersBean.DataBean.WorkListBean> = ArrayList()
    var membersAdapter: MembersAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_members)
        // The margin is v minus (v/3)*2 with integer division, where v is the converted status bar
        // height: v = 75 gives 75 - 50 = 25, and v = 76 gives 76 - 50 = 26, so roughly a third of
        // v.
        val topMargin = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))-SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))/3*2
        var layoutParams = iv_back.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(0,topMargin,0,0)
        var titleParams = tv_title.layoutParams as RelativeLayout.LayoutParams
        // The title sits 10 pixels lower than the back button.
        titleParams.setMargins(0,topMargin+10,0,0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) window.navigationBarColor = Color.parseColor("#EDEFEF")
        iv_back.setOnClickListener { finish() }

        recyclerView.layoutManager = LinearLayoutManager(this)
        membersAdapter = MembersAdapter(memberList)

        recyclerView.adapter = membersAdapter

        // Position is the row index from the adapter; positions outside 1 to 5 fall through the
        // when and do nothing.
        membersAdapter!!.setOnItemSelectListener(object : MembersAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                when (position) {
                    // The row position is sent as the workId, so row 1 always posts workId 1.
                    1 -> finishWork(position) //签到
                    // Rows 2 to 5 all hand back the same result: RESULT_OK with an "id" extra
                    // holding the row number, then the screen closes.
                    2 -> {
                        run {
                            val intent = Intent()
                            intent.putExtra("id", position)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                    3 -> {
                        run {
                            val intent = Intent()
                            intent.putExtra("id", position)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                    4 -> {
                        run {
                            run {
                                val intent = Intent()
                                intent.putExtra("id", position)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }
                        }
                    }
                    5 -> {
                        run {
                            val intent = Intent()
                            intent.putExtra("id", position)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                }

            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate and again on every return to this screen, so the shown data is
        // refreshed each time.
        userWorkInfo()
    }

    fun userWorkInfo(){
        showProgressDialog("请稍候")
        val params: MutableMap<String, Any> = HashMap()
        params["token"] = User.getInstance().token
        rxLifeScope.launch({
            // The body is the token map serialised as a JSON object; await suspends until the
            // response is parsed into MembersBean.
            val membersBean = RxHttp.postJson("/app/userDayWork/userWorkInfo")
                .addAll(JSONObject(params).toString())
                .toClass<MembersBean>()
                .await()
            // The dialog is hidden before the code check so it closes on both success and a
            // server-side failure.
            hideProgressDialog()
            // Only code 1 counts as success; a null or any other code shows the server message
            // instead.
            if (null != membersBean.code && membersBean.code == 1) {
                val requestOptions = RequestOptions.circleCropTransform()
                // A profile without a head picture keeps the default one.
                if(membersBean.data!!.headPic.isNullOrEmpty()){
                }else if(membersBean.data!!.headPic!!.startsWith("https://")){
                    Glide.with(this@MembersActivity)
                        .load(membersBean.data!!.headPic)
                        .apply(requestOptions)
                        .into(iv_icon)
                }else{
                    Glide.with(this@MembersActivity)
                        .load("https://media.example/"+membersBean.data!!.headPic)
                        .apply(requestOptions)
                        .into(iv_icon)
                }


                if(!TextUtils.isEmpty(membersBean.data!!.nickName)){
                    // The nickname goes through HtmlUtils.replace before Html.fromHtml renders it
                    // as styled text.
                    tv_name.text = Html.fromHtml(HtmlUtils.replace(membersBean.data!!.nickName))
                }

                tv_current_level.text = "当前等级：V"+membersBean.data!!.vipLevel
                tv_next_level.text = "下一等级：V"+membersBean.data!!.nextLevel
                tv_current_integral.text = "当前积分："+membersBean.data!!.activeDegree
                tv_next_integral.text = "升级："+membersBean.data!!.nextLevelActiveDegree

                tv_gold.text =membersBean.data!!.hb.toString()
                // The bar's max is the points needed for the next level and its progress is the
                // current points, so 300 of 500 fills three fifths.
                progress_bar.max = membersBean.data!!.nextLevelActiveDegree!!
                progress_bar.progress = membersBean.data!!.activeDegree!!

                // Clearing and refilling keeps the adapter's list the same object before
                // setNewData refreshes the rows.
                memberList.clear()
                memberList.addAll(membersBean.data!!.workList!!)
                membersAdapter!!.setNewData(memberList)
            }else{
                ToastUtil.showToast(this@MembersActivity,membersBean.message)
            }
        }, {
            // A failed request or a thrown error only closes the dialog; no message is shown.
            hideProgressDialog()
        })
    }

    /**
     * 签到任务
     */
    fun finishWork(workId: Int) {
        showProgressDialog("请稍候")
        val params: MutableMap<String, Any> = HashMap()
        params["token"] = User.getInstance().token
        // The server receives the token plus the row position as workId.
        params["workId"] = workId
        rxLifeScope.launch({
            val membersBean = RxHttp.postJson("/app/userDayWork/finishWork")
                .addAll(JSONObject(params).toString())
                .toClass<MembersBean>()
                .await()
            hideProgressDialog()
            if (null != membersBean.code && membersBean.code == 1) {
                ToastUtil.showToast(this@MembersActivity,"签到成功")
                // On success the header and list are reloaded, which opens the progress dialog
                // again.
                userWorkInfo()
            }else{
                ToastUtil.showToast(this@MembersActivity,membersBean.message)
            }
        }, {
            // As in userWorkInfo, an error only closes the dialog.
            hideProgressDialog()
        })
    }
}
