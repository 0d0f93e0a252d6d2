/*
 * Shows one order review at the top of a paged list of its replies, and lets a logged-in user post
 * a new reply. onCreate fills a header view from intent extras, attaches it to the list, and
 * fetches the first page. Pull-to-refresh and load-more both go through getOrderCommentList, which
 * replaces or extends commentList depending on isLoadMore. Tapping the comment box opens an
 * InputTextMsgDialog whose send callback calls replyOrderComment. That method appends the posted
 * reply to the adapter locally instead of reloading the list.
 */
package com.renvarix.blossom.ui.evaluationcenter.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.hyb.library.PreventKeyboardBlockUtil
import com.wanglu.photoviewerlibrary.PhotoViewer
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.evaluationcenter.adapter.EvaluationReplyAdapter
import com.renvarix.blossom.ui.evaluationcenter.bean.CommentReplyBean
import com.renvarix.blossom.ui.evaluationcenter.bean.ReplyOrderCommentBean
import com.renvarix.blossom.ui.service.adapter.ImageAdapter
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.InputTextMsgDialog
import com.renvarix.blossom.view.ToastUtil

import org.json.JSONArray
import org.json.JSONObject

import me.jingbin.library.ByRecyclerView

import rxhttp.RxHttp
import rxhttp.toClass

class EvaluationReplyActivity : BaseActivity() {

    var inputTextMsgDialog: InputTextMsgDialog? = null //评论回复Dialog
    /**
     * Holds the tapped row's top. The dialog's dismiss callback scrolls back by this same amount,
     * undoing the scroll made when the dialog opened.
     */
    var offsetY = 0 // 点击的位置，弹出键盘后内容滚动一定的高度
    var evaluationReplyAdapter:EvaluationReplyAdapter?=null
    var slideOffset = 0f
    /**
     * Next page to request. It starts at 1, is reset to 1 on refresh, and advances after each
     * response with code 1, so load-more asks for the page after the last one fetched.
     */
    private var page:Int=1
    /**
     * Backing list handed to the adapter through setNewData. A refresh clears it before adding the
     * new data; a load-more appends to it.
     */
    var commentList: MutableList<CommentReplyBean.DataBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluationreply)
        
        //按状态栏高度调整返回按钮和标题的位置
        val statusbarHeight = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))
        // Integer division truncates before multiplying. For example, a height of 75 gives 75 -
        // 75/3*2 = 75 - 50 = 25, so roughly a third of the height becomes the back button's top
        // margin.
        var topHeight = statusbarHeight - statusbarHeight / 3 * 2
        var ivBack = findViewById<ImageView>(R.id.iv_back) //返回按钮
        val layoutParamsIvBack = ivBack.layoutParams as RelativeLayout.LayoutParams
        layoutParamsIvBack.setMargins(0, topHeight, 0, 0)
        val tvTitle = findViewById<TextView>(R.id.tv_title) //标题
        val layoutParamsTvTitle = tvTitle.layoutParams as RelativeLayout.LayoutParams
        // The title's top margin is 10 pixels larger than the back button's.
        topHeight=topHeight+10
        layoutParamsTvTitle.setMargins(0, topHeight, 0, 0)
        // Window.navigationBarColor exists only from API 21 onward, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#EDEFEF")
        }

        //返回
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        //列表头部
        val headView =
            LayoutInflater.from(this).inflate(R.layout.evaluationreply_activity_head_view, null, false)

        val headPic = intent.getStringExtra("headPic")
        if (!headPic.isNullOrEmpty()) {
            val options = RequestOptions.circleCropTransform();//圆形裁剪
            // Paths starting with https are loaded as given; any other value is appended to the
            // app's host prefix.
            if (headPic.startsWith("https://")) {
                Glide.with(this)
                    .load(headPic)
                    .apply(options)
                    .into(headView.findViewById(R.id.iv_head) as ImageView)
            } else {
                Glide.with(this)
                    .load("https://blossom.example/" + headPic)
                    .apply(options)
                    .into(headView.findViewById(R.id.iv_head) as ImageView)
            }
        }
        // Each text extra goes through HtmlUtils.replace and is then rendered with Html.fromHtml,
        // so the TextViews show formatted text rather than raw markup.
        headView.findViewById<TextView>(R.id.tv_name).text =
            Html.fromHtml(HtmlUtils.replace(intent.getStringExtra("nickName"))) 
        headView.findViewById<TextView>(R.id.tv_sputitle).text =
            Html.fromHtml(HtmlUtils.replace(intent.getStringExtra("commentSkuCameraTitle")))
        // Plain string concatenation: if either extra is absent, Kotlin inserts the text "null" in
        // its place.
        headView.findViewById<TextView>(R.id.tv_time).text =
            intent.getStringExtra("commentCreateTime") + "  " + intent.getStringExtra("commentLikeNum")+ "人觉得很赞"
        headView.findViewById<TextView>(R.id.tv_commentContent).text =
            Html.fromHtml(HtmlUtils.replace(intent.getStringExtra("commentContent")))
        
        // This extra is required. The !! throws if it is missing, and toFloat throws
        // NumberFormatException on non-numeric text.
        val spuGrade = intent.getStringExtra("spuGrade")!!
        // Branches are tested in order. So 1.5 gives 极差, 2.0 gives 差评, 4.5 gives 好评, and exactly 5
        // gives 极好. Values below 1 or above 5 match no branch and leave the label as laid out.
        if (spuGrade.toFloat() >= 1 && spuGrade.toFloat() < 2) {
            headView.findViewById<TextView>(R.id.tv_spugrade).text = "极差"
        } else if (spuGrade.toFloat() > 1 && spuGrade.toFloat() <= 2) {
            headView.findViewById<TextView>(R.id.tv_spugrade).text = "差评"
        } else if (spuGrade.toFloat() > 2 && spuGrade.toFloat() <= 3) {
            headView.findViewById<TextView>(R.id.tv_spugrade).text = "中评"
        } else if (spuGrade.toFloat() > 3 && spuGrade.toFloat() < 5) {
            headView.findViewById<TextView>(R.id.tv_spugrade).text = "好评"
        } else if (spuGrade.toFloat() == (5f)) {
            headView.findViewById<TextView>(R.id.tv_spugrade).text = "极好"
        }

        // Expected to be a JSON array string. Each element is stored via toString, and malformed
        // text makes the JSONArray constructor throw JSONException.
        val commentImages = intent.getStringExtra("commentImages")
        if (!commentImages.isNullOrEmpty()) {
            var imageList: ArrayList<String> = ArrayList()
            val jsonArray = JSONArray(commentImages)
            for (i in 0 until jsonArray.length()) {
                imageList.add(jsonArray.get(i).toString())
            }
            // Images are laid out in a vertical grid of three columns inside the header.
            headView.findViewById<ByRecyclerView>(R.id.recyclerView_image)
                .layoutManager =
                GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
            var imageAdapter = ImageAdapter(imageList)
            headView.findViewById<ByRecyclerView>(R.id.recyclerView_image).adapter = imageAdapter
            // Opens the full-screen viewer at the tapped index over the same imageList.
            // PhotoShowImageViewInterface supplies the loader that actually fetches each page.
            headView.findViewById<ByRecyclerView>(R.id.recyclerView_image)
                .setOnItemClickListener { view, position ->
                    PhotoViewer.setData(imageList)//设置图片路径数据
                        .setCurrentPage(position)//设置从点击的那张开始看
                        .setImgContainer(headView.findViewById(R.id.recyclerView_image))//设置大图出来或消失的时候点击的起始项
                        .setShowImageViewInterface(PhotoShowImageViewInterface())//设置图片加载器
                        .start(this);
                    
                }
        }
        
        // The header is a list header, so it scrolls together with the reply rows beneath it.
        findViewById<ByRecyclerView>(R.id.recyclerView).addHeaderView(headView)
        evaluationReplyAdapter = EvaluationReplyAdapter(commentList)
        findViewById<ByRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<ByRecyclerView>(R.id.recyclerView).adapter = evaluationReplyAdapter
        findViewById<ByRecyclerView>(R.id.recyclerView).setOnRefreshListener(object :
            ByRecyclerView.OnRefreshListener {
            override fun onRefresh() {
                // Resetting before the fetch makes a refresh request the first page, and the
                // isLoadMore=false path then clears the list.
                page = 1
                getOrderCommentList(false)
            }
        })
        findViewById<ByRecyclerView>(R.id.recyclerView).setOnLoadMoreListener(object :
            ByRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                // No reset here: page was already advanced by the previous successful response.
                getOrderCommentList(true)
            }
        })
        findViewById<TextView>(R.id.tv_comment).setOnClickListener {
            // A null view means no scroll offset is applied when the dialog opens.
            initInputTextMsgDialog(null,false,"",-1)
        }
        // The progress dialog is hidden in both the result block and the error block of
        // getOrderCommentList.
        showProgressDialog("请稍候")
        getOrderCommentList(false)
        
    }


    //初始化评论回复对话框
    private fun initInputTextMsgDialog(
        view: View?, isReply: Boolean, headImg: String?, position: Int
    ) {
        // Users who are not logged in get only the login tip; no dialog is created.
        if (UserUtil.isLogin()) {
            // dismissInputDialog sets the field to null, so every call builds a new dialog and
            // registers a new listener below.
            dismissInputDialog()
            if (view != null) {
                // The row's top inside the list is used as the scroll distance. This lifts the
                // tapped row toward the top while the keyboard is up.
                offsetY = view.top
                scrollLocation(offsetY)
            }
            if (null == inputTextMsgDialog) {
                inputTextMsgDialog = InputTextMsgDialog(this, R.style.dialog_center)
                inputTextMsgDialog!!.setmOnTextSendListener(object :
                    InputTextMsgDialog.OnTextSendListener {
                    override fun onTextSend(msg: String) {
                        replyOrderComment(msg)
                    }

                    override fun dismiss() {
                        // A negative distance reverses the scroll made when the dialog opened.
                        scrollLocation(-offsetY)
                    }

                })
            }
            showInputTextMsgDialog()
        } else {
          showLoginTip()
        }
    }

    /**
     * 关闭评论输入对话框
     */
    private fun dismissInputDialog() {
        if (null != inputTextMsgDialog) {
            if (inputTextMsgDialog!!.isShowing()) {
                inputTextMsgDialog!!.dismiss()
            }
            // After dismissing, the dialog is also cancelled and the reference dropped, so the
            // next open starts from a fresh instance.
            inputTextMsgDialog!!.cancel()
            inputTextMsgDialog = null
        }
    }

    /**
     * 显示评论输入对话框
     */
    private fun showInputTextMsgDialog() {
        // The !! relies on initInputTextMsgDialog having just assigned the field.
        inputTextMsgDialog!!.show()
    }

    fun scrollLocation(offsetY: Int) {
        // Any exception from the scroll is printed and swallowed, so a failed scroll never
        // interrupts opening or closing the dialog.
        try {
            findViewById<ByRecyclerView>(R.id.recyclerView).smoothScrollBy(0, offsetY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /***
     * 获取订单评论列表
     * @params isLoadMore Boolean 加载更多
     */
    private fun getOrderCommentList(isLoadMore:Boolean) {
        var hashMap:HashMap<String,Any?> = HashMap()
        // The same commentId extra identifies the review both here and in replyOrderComment.
        hashMap["commentId"] = intent.getStringExtra("commentId")
        hashMap["page"] = page
        // The second lambda runs if the request or the result block throws. It hides the progress
        // dialog and stops the refresh spinner, just as the success path does.
        rxLifeScope.launch({
            val bean = RxHttp.postJson("/app/comment/getOrderCommentReplyList")
                .addAll(JSONObject(hashMap).toString())
                .toClass<CommentReplyBean>()
                   .await()
            hideProgressDialog()
            // 1 means data was returned, 100 empties the list, 102 means there are no more pages,
            // and any other code shows the server's message.
            when(bean.code) {
                1->{
                    // The page advances on every code 1 response, even when data is null.
                    page++
                    if (isLoadMore) {
                        if (bean.data != null) {
                            commentList.addAll(bean.data!!)
                        }
                        // The same list instance is passed again, so the adapter rebinds to the
                        // appended contents.
                        evaluationReplyAdapter!!.setNewData(commentList)
                    } else {
                        commentList.clear()
                        if (bean.data != null) {
                            commentList.addAll(bean.data!!)
                        }
                        evaluationReplyAdapter!!.setNewData(commentList)
                        findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
                    }
                    
                }
                // Code 100 shows an empty list under the header.
                100->{
                    commentList.clear()
                    evaluationReplyAdapter!!.setNewData(commentList)
                    findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
                }
                102->{
                    ToastUtil.showToast(
                        this@EvaluationReplyActivity,
                        "暂无更多数据了哦"
                    )
                    findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
                    // loadMoreEnd marks the list as finished, so the load-more listener stops
                    // requesting further pages.
                    findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreEnd()
                }
                else->{
                    findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
                    ToastUtil.showToast(
                        this@EvaluationReplyActivity,
                        bean.message
                    )
                }
            }
        }, {
            //请求出错
            hideProgressDialog()
            findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
            ToastUtil.showToast(this@EvaluationReplyActivity, it.message)
        })
        
    }

    /***
     * 回复订单评价
     * @params replyContent String 回复内容
     */
    private fun replyOrderComment(replyContent: String) {
        showProgressDialog("请稍候")
        var hashMap:HashMap<String,Any?> = HashMap()
        hashMap["commentId"] = intent.getStringExtra("commentId")
        // The reply is sent with the current user's token from the User singleton.
        hashMap["token"] = User.getInstance().token
        hashMap["replyContent"] = replyContent
        rxLifeScope.launch({
            val bean = RxHttp.postJson("/app/comment/replyOrderComment")
                .addAll(JSONObject(hashMap).toString())
                .toClass<ReplyOrderCommentBean>()
                .await()
            hideProgressDialog()
            when(bean.code) {
                1->{
                    // Builds a row locally from the response's content and time plus the current
                    // user's avatar and nickname. The new reply therefore appears without
                    // refetching the list.
                    var dataBean = CommentReplyBean.DataBean()
                    dataBean.replyContent = bean.data!!.replyContent
                    dataBean.replyTime = bean.data!!.replyCreateTime
                    dataBean.userHeadPic = User.getInstance().headPic
                    dataBean.userNickName = User.getInstance().nickName    
                    evaluationReplyAdapter!!.addData(dataBean)
                    // Clears the comment box once the reply succeeds.
                    findViewById<TextView>(R.id.tv_comment).text = ""
                }
                // Code 0 gets a fixed message about an unsupported emoji; other codes show the
                // server's own message.
                0->{
                    ToastUtil.showToast(this@EvaluationReplyActivity, "无法识别此emoji图标，请更换。")
                }
                else->{
                    ToastUtil.showToast(this@EvaluationReplyActivity, bean.message)
                }
            }
        }, {
            //上传错误
            hideProgressDialog()
        })

    }

    override fun onResume() {
        super.onResume()
        // Registering in onResume and unregistering in onPause limits the keyboard handling for
        // ll_send to while the screen is visible.
        PreventKeyboardBlockUtil.getInstance(this)
            .setBtnView(findViewById<LinearLayout>(R.id.ll_send)).register()
    }

    override fun onPause() {
        super.onPause()
        PreventKeyboardBlockUtil.getInstance(this)
            .unRegister()
    }

}
