/*
 * Shows one product's comments in a paged, pull-to-refresh list, filtered by rating, and lets the
 * user open a comment, view its images and like or unlike it. onCreate wires the filter rows, the
 * refresh and load-more callbacks and the adapter listeners, which change the shared page and type
 * fields and then call getOrderCommentList. That method posts spuId, type and page, replaces or
 * extends commentList (the same list the adapter displays), and shows an empty-state view when
 * nothing is left. Like taps call likeComment or unLikeComment, which change the stored count and
 * its TextView only on a code 1 reply.
 */
package com.renvarix.blossom.ui.evaluationcenter.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.wanglu.photoviewerlibrary.PhotoViewer
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.ui.evaluationcenter.adapter.EvaluationCenterAdapter
import com.renvarix.blossom.ui.evaluationcenter.bean.CommentListBean
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.ToastUtil

import kotlinx.android.synthetic.main.activity_evaluationcenter.*

import me.jingbin.library.ByRecyclerView

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toParser

/** 评论中心 */
class EvaluationCenterActivity : BaseActivity() {

    /**
     * Created once in onCreate from commentList, and later accessed with !!, so it must stay
     * non-null after onCreate.
     */
    var evaluationCenterAdapter: EvaluationCenterAdapter? = null

    /**
     * Next page to request: reset to 1 on filter change, refresh and resume, and advanced only
     * after a code 1 reply, so load-more asks for the page after the last one received.
     */
    private var page = 1

    //kTypeAll 全部，kTypeFirst 好评，kTypeCenter 中评，kTypeLast 差评
    private var type = "kTypeAll"

    /**
     * Shared with the adapter, so it is cleared or appended in place and never reassigned.
     */
    var commentList: MutableList<CommentListBean.DataBean> = ArrayList()

    /**
     * If the spuId extra is absent, toString turns the null into the text "null", which is then
     * sent as the id.
     */
    var spuId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /**
             * 状态栏使用深色文字
             */
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setContentView(R.layout.activity_evaluationcenter)

        // Both headers are pushed down by the status bar height minus two thirds of it, using
        // integer division: for 72 px, 72 - 24 * 2 = 24; for 73 px, 73 - 48 = 25. The title gets a
        // further 10.
        val statusBarHeight = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))

        (iv_back.getLayoutParams() as RelativeLayout.LayoutParams).setMargins(
            0,
            statusBarHeight - statusBarHeight / 3 * 2,
            0,
            0
        )

        (tv_title.getLayoutParams() as RelativeLayout.LayoutParams).setMargins(
            0,
            statusBarHeight - statusBarHeight / 3 * 2 + 10,
            0,
            0
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#EDEFEF") //设置导航栏颜色
        }

        spuId = intent.getStringExtra("spuId").toString()

        iv_back.setOnClickListener { finish() }

        // Each of the four filter rows ignores taps on the filter already chosen, shows only its
        // own indicator, and reloads from page 1 as a replace, not an append.
        rl_all.setOnClickListener {
            if (type != "kTypeAll") {
                type = "kTypeAll"
                iv_all.visibility = View.VISIBLE
                iv_praise.visibility = View.GONE
                iv_mediumreview.visibility = View.GONE
                iv_badreview.visibility = View.GONE
                page = 1
                getOrderCommentList(false)
            }
        }

        rl_praise.setOnClickListener {
            if (type != "kTypeFirst") {
                type = "kTypeFirst"
                iv_all.visibility = View.GONE
                iv_praise.visibility = View.VISIBLE
                iv_mediumreview.visibility = View.GONE
                iv_badreview.visibility = View.GONE
                page = 1
                getOrderCommentList(false)
            }
        }

        rl_mediumreview.setOnClickListener {
            if (type != "kTypeCenter") {
                type = "kTypeCenter"
                iv_all.visibility = View.GONE
                iv_praise.visibility = View.GONE
                iv_mediumreview.visibility = View.VISIBLE
                iv_badreview.visibility = View.GONE
                page = 1
                getOrderCommentList(false)
            }
        }

        rl_badreview.setOnClickListener {
            if (type != "kTypeLast") {
                type = "kTypeLast"
                iv_all.visibility = View.GONE
                iv_praise.visibility = View.GONE
                iv_mediumreview.visibility = View.GONE
                iv_badreview.visibility = View.VISIBLE
                page = 1
                getOrderCommentList(false)
            }
        }

        // The adapter is built over commentList itself, so later setNewData calls pass the same
        // list instance back to it.
        evaluationCenterAdapter = EvaluationCenterAdapter(commentList)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setAdapter(evaluationCenterAdapter)

        // Row taps do nothing here; opening a comment goes through the adapter's own select
        // listener below.
        recyclerView.setOnItemClickListener(object : ByRecyclerView.OnItemClickListener {
            override fun onClick(view: View, position: Int) {
            }
        })

        //下拉刷新
        recyclerView.setOnRefreshListener(object : ByRecyclerView.OnRefreshListener {
            // Refresh restarts at page 1 and replaces the list.
            override fun onRefresh() {
                page = 1
                getOrderCommentList(false)
            }
        })
        //加载更多
        recyclerView.setOnLoadMoreListener(object : ByRecyclerView.OnLoadMoreListener {
            // Load-more keeps page as it is, because page was already advanced after the previous
            // successful load.
            override fun onLoadMore() {
                getOrderCommentList(true)
            }
        })

        evaluationCenterAdapter!!.setOnItemSelectListener(object :
            EvaluationCenterAdapter.OnItemSelectListener {
            override fun onItemSelect(view: View, position: Int) {
                // Only logged-in users can open the reply screen. Numeric fields such as id and
                // like count are sent as strings, and the others are passed as the bean holds
                // them.
                if (UserUtil.isLogin()) {
                    var intent = Intent(this@EvaluationCenterActivity, EvaluationReplyActivity::class.java)
                    intent.putExtra("commentContent", commentList[position].commentContent)
                    intent.putExtra("commentCreateTime", commentList[position].commentCreateTime)
                    intent.putExtra("commentId", commentList[position].commentId.toString())
                    intent.putExtra("commentImages", commentList[position].commentImages)
                    intent.putExtra("commentLikeNum", commentList[position].commentLikeNum.toString())
                    intent.putExtra("commentSkuCameraTitle", commentList[position].commentSkuCameraTitle.toString())
                    intent.putExtra("headPic", commentList[position].headPic)
                    intent.putExtra("nickName", commentList[position].nickName)
                    intent.putExtra("replyCount", commentList[position].replyCount)
                    intent.putExtra("spuGrade", commentList[position].spuGrade)
                    startActivity(intent)
                } else {
                    showLoginTip()
                }
            }
        })

        evaluationCenterAdapter!!.setOnImageClickListener(object :
            EvaluationCenterAdapter.OnImageClickListener {
            override fun onImageClick(
                view: View, position: Int,
                recyclerView: ByRecyclerView,
                imageList: ArrayList<String>
            ) {
                // position here is the tapped image's index within imageList and becomes the
                // viewer's starting page. Each url is loaded by Glide after a fixed base address
                // is put in front of it.
                PhotoViewer.setData(imageList).setCurrentPage(position)
                    .setImgContainer(recyclerView)
                    .setShowImageViewInterface(object :
                        PhotoViewer.ShowImageViewInterface {
                        override fun show(iv: ImageView, url: String) {
                            Glide.with(iv.context).load("https://cdn.example/" + url).into(iv)
                        }

                    }).start(this@EvaluationCenterActivity)
            }
        })

        evaluationCenterAdapter!!.setOnlikeClickListener(object :
            EvaluationCenterAdapter.OnlikeClickListener {
            override fun onlikeClick(
                view: View, position: Int,
                textView: TextView
            ) {
                // The branch reads isLike before it is flipped, so a liked comment sends the
                // unlike request.
                if (commentList[position].isLike) {
                    unLikeComment(commentList[position].commentId, position, textView)
                } else {
                    likeComment(commentList[position].commentId, position, textView)
                }
                // The flag flips at once, without waiting for the request, while the count changes
                // only if the server replies with code 1.
                commentList[position].isLike = !commentList[position].isLike
            }
        })

        // The dialog is hidden by the reply, or the error, of the first load, which onResume
        // starts right after onCreate.
        showProgressDialog("请稍候")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, including the first show, so the list reloads from
        // page 1 and replaces what was loaded before.
        page = 1
        getOrderCommentList(false)
    }

    private fun getOrderCommentList(isLoadMore: Boolean) {
        var map = HashMap<String, Any>()
        map["spuId"] = spuId
        map["type"] = type
        map["page"] = page

        // The first lambda runs the request in the activity's lifecycle scope, and the second
        // handles a failed request. That error path hides the dialog and stops refreshing but
        // leaves the list and the empty view unchanged.
        rxLifeScope.launch({
            val bean = RxHttp.postJson("/app/comment/getOrderCommentList")
                .addAll(JSONObject(map).toString()).toParser<CommentListBean>().await()
            hideProgressDialog()
            if (bean.code == 1) {
                // On success page moves past the page just received, for both a refresh and a
                // load-more.
                page++
                if (isLoadMore) {
                    if (bean.data != null) {
                        commentList.addAll(bean.data!!)
                    }
                    // A load-more appends, but a refresh first clears, so a refresh on page 1
                    // gives only that page's items.
                    evaluationCenterAdapter!!.setNewData(commentList)
                } else {
                    commentList.clear()
                    if (bean.data != null) {
                        commentList.addAll(bean.data!!)
                    }
                    evaluationCenterAdapter!!.setNewData(commentList)
                    recyclerView.setRefreshing(false)
                }
            } else if (bean.code == 102) {
                // Code 102 ends the refresh and tells the list that no more pages remain.
                recyclerView.setRefreshing(false)
                recyclerView.loadMoreEnd()
            } else if (bean.code == 100) {
                // Code 100 empties the list, so the empty-state view below is shown.
                commentList.clear()
                evaluationCenterAdapter!!.setNewData(commentList)
                recyclerView.setRefreshing(false)
            } else {
                // Any other code keeps the current items and shows the server's message.
                recyclerView.setRefreshing(false)
                ToastUtil.showToast(this@EvaluationCenterActivity, bean.message)
            }

            // Checked after every reply, so the empty view follows the list's size whichever code
            // came back.
            if (commentList.size == 0) {
                recyclerView.setStateView(R.layout.view_empty)
                recyclerView.setStateViewEnabled(true)
            } else {
                recyclerView.setStateViewEnabled(false)
            }
        }, {
            hideProgressDialog()
            recyclerView.setRefreshing(false)
            ToastUtil.showToast(this@EvaluationCenterActivity, it.message)
        })
    }

    /**
     * Reuses CommentListBean only to read the reply code, and adds one to the stored count, then
     * shows it in the given TextView.
     */
    private fun likeComment(commentId: Int, position: Int, textView: TextView) {
        var map = HashMap<String, Any>()
        map["commentId"] = commentId

        rxLifeScope.launch({
            val bean = RxHttp.postJson("/app/comment/likeComment")
                .addAll(JSONObject(map).toString()).toParser<CommentListBean>().await()
            hideProgressDialog()
            if (bean.code == 1) {
                commentList[position].commentLikeNum = commentList[position].commentLikeNum + 1
                textView.setText(commentList[position].commentLikeNum.toString())
            }
        }, {
            hideProgressDialog()
        })
    }

    /**
     * Mirrors likeComment but subtracts one, so liking and then unliking returns the count to
     * where it began.
     */
    private fun unLikeComment(commentId: Int, position: Int, textView: TextView) {
        var map = HashMap<String, Any>()
        map["commentId"] = commentId

        rxLifeScope.launch({
            val bean = RxHttp.postJson("/app/comment/unLikeComment")
                .addAll(JSONObject(map).toString()).toParser<CommentListBean>().await()
            hideProgressDialog()
            if (bean.code == 1) {
                commentList[position].commentLikeNum = commentList[position].commentLikeNum - 1
                textView.setText(commentList[position].commentLikeNum.toString())
            }
        }, {
            hideProgressDialog()
        })
    }
}
