/*
 * Shows one post's detail screen: the post header and images, a paged list of top-level comments
 * under it, and a bottom sheet holding the replies to one chosen comment. onCreate fills the
 * header from Intent extras, builds both lists and starts the first comment fetch. Each network
 * call goes through rxLifeScope and RxHttp, then edits the shared lists replyList and subReplyList
 * and refreshes the matching adapter. One input dialog serves three kinds of reply, chosen by the
 * isReply flag and the position it carries. Changes to collecting, following, blocking and
 * replying are posted as EventBean messages on EventBus.
 */
package com.renvarix.blossom.ui.personalhome.activity

import android.app.Dialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.home.bean.LikePostBean
import com.renvarix.blossom.ui.personalhome.adapter.CommentListAdapter
import com.renvarix.blossom.ui.personalhome.adapter.CommentSubDialogAdapter
import com.renvarix.blossom.ui.personalhome.adapter.DescriptionImageAdapter
import com.renvarix.blossom.ui.personalhome.bean.AddReplyBean
import com.renvarix.blossom.ui.personalhome.bean.EventBean
import com.renvarix.blossom.ui.personalhome.bean.LikeUserBean
import com.renvarix.blossom.ui.personalhome.bean.ReplyListBean
import com.renvarix.blossom.ui.personalhome.bean.SubReplyBean
import com.renvarix.blossom.ui.report.activity.ReportActivity
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.RecyclerViewUtil
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.utils.WaterMarkHelper
import com.renvarix.blossom.view.CusDoubleDialog
import com.renvarix.blossom.view.InputTextMsgDialog
import com.renvarix.blossom.view.OnDlgCtrlOnclickListener
import com.renvarix.blossom.view.ToastUtil
import com.renvarix.blossom.widget.VerticalCommentLayout

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_play_list.*

import me.jingbin.library.ByRecyclerView
import me.jingbin.library.decoration.SpacesItemDecoration

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toClass

/**
 * Also acts as the VerticalCommentLayout.CommentItemClickListener, so onMoreClick, onItemClick and
 * onLikeClick are driven by comment row widgets.
 */
class PlayListActivity : BaseActivity(), VerticalCommentLayout.CommentItemClickListener {

    /**
     * Root of the reply bottom sheet layout; it is inflated once in initDialog and reused by every
     * onMoreClick, which only rebinds its child views.
     */
    var view:View?=null
    var moreDialog:BottomSheetDialog?=null
    /**
     * Last offset reported by the bottom sheet's onSlide; onStateChanged reads it to decide
     * whether a drag has gone far enough down to hide the sheet.
     */
    var slideOffset = 0f
    /**
     * Constant limit of 30 that is compared only inside onLoadMoreRequested.
     */
    val totalCount: Long = 30
    var mRecyclerViewUtil: RecyclerViewUtil? = null
    /**
     * Next page number for getPostReply; pull-to-refresh resets it to 1, and each successful
     * response increases it by one.
     */
    var page = 1
    /**
     * Next page number for getSubReply; it is reset to 1 each time the sheet opens for a comment
     * or is pulled to refresh.
     */
    var subPage = 1
    var inputTextMsgDialog: InputTextMsgDialog? = null
    /**
     * Top-level comments backing bottomSheetAdapter; replyList indices are passed around as
     * "position" by the like, reply and sheet code.
     */
    var replyList: ArrayList<ReplyListBean.DataBean> = ArrayList()
    /**
     * Replies to the comment at replyList[selectPosition], backing moreAdapter in the bottom
     * sheet.
     */
    var subReplyList: ArrayList<SubReplyBean.DataBean> = ArrayList()
    var tv_time: TextView? = null
    var tv_commentcount: TextView? = null
    var tv_content: TextView? = null
    var tv_title: TextView? = null
    var rl_collection: RelativeLayout? = null
    var tv_collection: TextView? = null
    var tv_focus: TextView? = null
    var iv_collection: ImageView? = null
    var recyclerView_images: ByRecyclerView? = null
    var bottomSheetAdapter: CommentListAdapter? = null
    var moreAdapter: CommentSubDialogAdapter? = null
    var rv_dialog_lists: ByRecyclerView? = null
    var tv_user_name: TextView? = null
    var iv_user_icon: ImageView? = null
    /**
     * Text in the sheet showing the reply count; it is set in initDialog, so initDialog must run
     * before onMoreClick or replyPost touch it.
     */
    var tv_reply_count_tips: TextView? = null
    //点赞数
    var tv_like_count: TextView? = null
    //评论数
    var tv_reply_count: TextView? = null
    var tv_shield: TextView? = null
    //点赞图标
    var iv_like: ImageView? = null
    /**
     * Collection state of the post: 1 means collected, anything else is treated as not collected;
     * the first value comes from the "likeFlag" extra and then follows likePost and
     * cancelLikePost.
     */
    var likeFlag = 0
    /**
     * Follow state of the post's author: 1 means followed; it selects whether the focus button
     * calls unLikeUser or likeUser.
     */
    var userLikeFlag = 0
    /**
     * Starts from the "replyNum" extra and rises by one on each successful replyPost.
     */
    var replyNum = 0
    /**
     * Index used by the replies dialog. onMoreClick sets it to a replyList index, and the dialog's
     * refresh, load-more and replies read it that way.
     */
    var selectPosition = 0
    /**
     * Vertical distance the comment list was scrolled to bring the tapped row up while the input
     * dialog is open; dismissing the dialog scrolls back by its negative.
     */
    var offsetY = 0

    private fun initListener() {
        // Hands the main comment list to RecyclerViewUtil; onDestroy later calls destroy on the
        // same instance.
        mRecyclerViewUtil?.initScrollListener(recyclerView)
    }

    private fun onLoadMoreRequested() {
        // replyList.size is an Int compared against the Long totalCount; Kotlin widens it, so a
        // list of 30 or more passes the check.
        if (replyList.size >= totalCount) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_list)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#FFFFFF")
        }
        // Created before initListener runs, so the scroll listener setup below has an instance to
        // call.
        mRecyclerViewUtil = RecyclerViewUtil()
        replyNum = intent.getIntExtra("replyNum",0)
        tv_comment.setOnClickListener {
            if(UserUtil.isLogin()){
                // Position -1 tells addComment to post a new top-level comment instead of a reply.
                initInputTextMsgDialog(null, false, "", -1)
            }else{
                showLoginTip()
            }
        }
        // The header is inflated with no parent and then added as a header view of the comment
        // list, so it scrolls with the comments.
        val headView = LayoutInflater.from(this).inflate(R.layout.head_play_list, null);
        headView.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        headView.findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            ShareDialogClickListener(this).onClick(it)
        }
        headView.findViewById<TextView>(R.id.tv_sendmessage).setOnClickListener {
            if(UserUtil.isLogin()){
                // The Int extra "postUserId" defaults to 0 when absent, and that 0 is what gets
                // passed here and in the other user actions.
                getSessionC2C(intent.getIntExtra("postUserId",0))
            }else{
                showLoginTip()
            }
        }
        tv_time = headView.findViewById(R.id.tv_time)
        tv_commentcount = headView.findViewById(R.id.tv_commentcount)
        tv_title = headView.findViewById(R.id.tv_title)
        tv_content = headView.findViewById(R.id.tv_content)
        rl_collection = headView.findViewById(R.id.rl_collection)
        iv_collection = headView.findViewById(R.id.iv_collection)
        tv_collection = headView.findViewById(R.id.tv_collection)
        recyclerView_images = headView.findViewById(R.id.recyclerView_images)
        tv_user_name = headView.findViewById(R.id.tv_user_name)
        tv_focus = headView.findViewById(R.id.tv_focus)
        iv_user_icon = headView.findViewById(R.id.iv_user_icon)
        tv_shield = headView.findViewById(R.id.tv_shield)
        tv_user_name!!.text = Html.fromHtml(HtmlUtils.replace(intent.getStringExtra("postUserName")))
        var url = intent.getStringExtra("postUserHeadPic").orEmpty()
        if (url.startsWith("https://")) {
            Glide.with(this).load(intent.getStringExtra("postUserHeadPic"))
                .apply(RequestOptions.circleCropTransform()).into(iv_user_icon!!);
        } else {
            Glide.with(this)
                .load("https://media.example/" + intent.getStringExtra("postUserHeadPic"))
                .apply(RequestOptions.circleCropTransform()).into(iv_user_icon!!);
        }
        iv_user_icon!!.setOnClickListener {
            startActivity(
                Intent(this@PlayListActivity, PersonalHomeActivity::class.java)
                    .putExtra("postUserId", intent.getIntExtra("postUserId",0))
            )
        }
        // The follow button's first look comes from the extra; after that, likeUser and unLikeUser
        // redraw it only when the server answers code 1.
        userLikeFlag = intent.getIntExtra("userLikeFlag",0)
        if(userLikeFlag == 1){
            tv_focus!!.text = "已关注"
            tv_focus!!.setTextColor(Color.parseColor("#9E9E9E"))
            tv_focus!!.setBackgroundResource(R.drawable.button_login_shape_gray1)
        }else{
            tv_focus!!.text = "关注"
            tv_focus!!.setTextColor(Color.parseColor("#FFFFFF"))
            tv_focus!!.setBackgroundResource(R.drawable.button_login_shape_yellow)
        }
        tv_focus!!.setOnClickListener {
            if(UserUtil.isLogin()){
                // The button toggles based on userLikeFlag, which changes only after a successful
                // response, so a tap while a call is still pending sends the same request again.
                if(userLikeFlag == 1){
                    unLikeUser()
                }else{
                    likeUser()
                }
            }else{
                showLoginTip()
            }
        }
        tv_shield!!.setOnClickListener {
            // Blocking only happens after the confirm button; lhUser runs first, then the dialog
            // is dismissed, so the request is already launched when the dialog closes.
            if(UserUtil.isLogin()){
                //弹出提醒框
                CusDoubleDialog.Builder(this@PlayListActivity)
                    .setTitle("屏蔽提示")
                    .setContent("确定要屏蔽该ID号"+intent.getIntExtra("postUserId",0)+"的用户吗？")
                    .setSubmitButton("确定屏蔽", object : OnDlgCtrlOnclickListener {
                        override fun callback(dialog: Dialog, which: Int) {
                            lhUser()
                            dialog.dismiss()
                        }
                    }).setCancelButton("我点错了", object : OnDlgCtrlOnclickListener {
                        override fun callback(dialog: Dialog, which: Int) {
                            dialog.dismiss()
                        }
                    }).show()
            }else{
                showLoginTip()
            }
        }
        headView.findViewById<TextView>(R.id.tv_report).setOnClickListener {
            if(UserUtil.isLogin()){
                startActivity(Intent(this@PlayListActivity, ReportActivity::class.java).putExtra("postId",intent.getIntExtra("postId",0)))
            }else{
                showLoginTip()
            }
        }
        tv_time!!.text = intent.getStringExtra("postTime")
        tv_title!!.text = Html.fromHtml(HtmlUtils.replace(intent.getStringExtra("postTitle")))
        tv_content!!.text = Html.fromHtml(HtmlUtils.replace(intent.getStringExtra("postContent")))
        likeFlag = intent.getIntExtra("likeFlag",0)
        rl_collection!!.setOnClickListener {
            if(UserUtil.isLogin()){
                // likeFlag 0 means not collected, so the tap collects; any other value cancels the
                // collection.
                if(likeFlag == 0){
                    likePost()
                }else{
                    cancelLikePost()
                }
            }else{
                showLoginTip()
            }
        }
        if(likeFlag == 1){
            iv_collection!!.setImageResource(R.mipmap.icon_collection_se)
            tv_collection!!.text = "已收藏"
            tv_collection!!.setTextColor(resources.getColor(R.color.color_like_se))
        }else{
            iv_collection!!.setImageResource(R.mipmap.icon_collection_un)
            tv_collection!!.text = "收藏"
            tv_collection!!.setTextColor(resources.getColor(R.color.color_bg_theme))
        }
        val images = ArrayList<String>()
        // postImages is expected to be a JSON array string; each element's toString is taken as an
        // image entry. A null or empty extra gives an empty list, and malformed JSON makes
        // JSONArray throw here in onCreate.
        var postImages = intent.getStringExtra("postImages")
        if (postImages != null && !postImages.isEmpty()) {
            val jsonImageArray = JSONArray(postImages)
            for (j in 0 until jsonImageArray.length()) {
                images.add(jsonImageArray.get(j).toString())
            }
        }
        recyclerView_images!!.layoutManager = LinearLayoutManager(this)
        val itemDecoration = SpacesItemDecoration(this, SpacesItemDecoration.VERTICAL)
            .setNoShowDivider(0, 1)
            .setParam(R.color.colorWhite, 10, 10f, 10f)
        recyclerView_images!!.addItemDecoration(itemDecoration)
        val imagesAdapter = DescriptionImageAdapter(images)
        recyclerView_images!!.adapter = imagesAdapter
        // The same images list is passed to the constructor, setNewData and the preview listener,
        // so all three refer to one list.
        imagesAdapter.setNewData(images)
        recyclerView_images!!.setOnItemClickListener(ImagePreviewClickListener(this, images))
        bottomSheetAdapter = CommentListAdapter(this)
        // The adapter is given replyList itself; later fetches mutate that list and call
        // setNewData or notify methods again to redraw.
        bottomSheetAdapter!!.setNewData(replyList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = bottomSheetAdapter
        // Because the head view sits above the comments, adapter rows are shifted from replyList
        // indices; the like code uses position + 2 for this.
        recyclerView.addHeaderView(headView)
        bottomSheetAdapter!!.setOnItemListener(object : CommentListAdapter.OnItemListener {
            override fun onItemListener(v: View, position: Int) {
                // Position here indexes replyList directly, so it must be a data index and not an
                // adapter row.
                val replyBean = replyList[position]
                if(replyBean == null){
                    return
                }
                if(v.id == R.id.ll_like){
                    if(UserUtil.isLogin()){
                        if(replyBean.likeFlag == 0){
                            // Type 0 marks a like from the main list, so the result updates
                            // replyList[position] and notifies adapter row position + 2.
                            likePostReply(replyBean.replyId,position,0)
                        }else{
                            unLikePostReply(replyBean.replyId,position,0)
                        }
                    }else{
                        showLoginTip()
                    }
                }else if(v.id == R.id.rl_group){

                }else if(v.id == R.id.ll_reply){
                    if(UserUtil.isLogin()){
                        // The row's parent view gives the vertical offset used to scroll the row
                        // into place while the keyboard dialog is up; isReply false with a
                        // position means a reply to replyList[position].
                        initInputTextMsgDialog(
                            v.parent as View,
                            false,
                            replyBean.userHeadPic.orEmpty(),
                            position
                        );
                    }else{
                        showLoginTip()
                    }
                }
            }
        })
        bottomSheetAdapter!!.setOnHeaderClickListener(object : CommentListAdapter.OnHeaderClickListener {
            override fun onHeaderClickListener(v: View, position: Int) {
                startActivity(Intent(this@PlayListActivity, PersonalHomeActivity::class.java)
                    .putExtra("postUserId", replyList[position].userId))
            }
        })
        //下拉刷新
        recyclerView.setOnRefreshListener {
            // Resetting page before fetching makes the refresh reload the first page; getPostReply
            // with false then replaces replyList.
            page = 1
            getPostReply(false)
        }
        //加载更多
        recyclerView.setOnLoadMoreListener {
            // Load more keeps the current page value, which is already one past the last page
            // fetched with success.
            getPostReply(true)
        }
        initListener()
        initDialog()
        // First fetch uses page 1 and replaces the list; it runs after initDialog so every view
        // used by callbacks already exists.
        getPostReply(false)
        if(UserUtil.isLogin()){
            // The view report is sent only for logged-in users, because it needs the session
            // token.
            reportViewPost()
        }
    }

    override fun onMoreClick(layout: View?, position: Int) {
        // Opening the sheet for a comment restarts its reply paging; getSubReply is given the
        // replyId directly, so it does not depend on selectPosition being set first.
        subPage = 1
        getSubReply(false,replyList[position].replyId)
        // From here on, the sheet's refresh, load-more and reply handlers read
        // replyList[selectPosition], so opening another comment redirects all of them.
        selectPosition = position
        //弹出更多弹窗
        val view_close = view!!.findViewById<ImageView>(R.id.dialog_bottomsheet_iv_close)
        val rl_comment = view!!.findViewById<RelativeLayout>(R.id.rl_comment)
        val iv_header = view!!.findViewById<ImageView>(R.id.iv_header)
        val tv_user_name = view!!.findViewById<TextView>(R.id.tv_user_name)
        val tv_content = view!!.findViewById<TextView>(R.id.tv_content)
        val tv_time = view!!.findViewById<TextView>(R.id.tv_time)
        // iv_like, tv_like_count and tv_reply_count are kept as fields so that like results of
        // type 2 can redraw the sheet header later.
        iv_like = view!!.findViewById<ImageView>(R.id.iv_like)
        tv_like_count = view!!.findViewById<TextView>(R.id.tv_like_count)
        tv_reply_count = view!!.findViewById<TextView>(R.id.tv_reply_count)
        tv_content.text = Html.fromHtml(HtmlUtils.replace(replyList[position].replyContent))
        tv_user_name.text = Html.fromHtml(HtmlUtils.replace(replyList[position].userNickName))
        tv_time.text = replyList[position].replyTime
        view!!.findViewById<LinearLayout>(R.id.ll_reply).setOnClickListener {
            if(UserUtil.isLogin()){
                // Replying from the sheet header's reply area targets replyList[position] with
                // isReply false, so the result becomes a reply under this comment.
                initInputTextMsgDialog(view, false, "", position)
            }else{
                showLoginTip()
            }
        }
        view!!.findViewById<LinearLayout>(R.id.ll_like).setOnClickListener {
            val replyBean = replyList[position]
            if(UserUtil.isLogin()){
                if(replyBean.likeFlag == 0){
                    // Type 2 marks a like on the comment shown at the top of the sheet; the result
                    // updates both replyList and the sheet header widgets.
                    likePostReply(replyBean.replyId,position,2)
                }else{
                    unLikePostReply(replyBean.replyId,position,2)
                }
            }else{
                showLoginTip()
            }
        }
        if(replyList[position].likeFlag == 0){
            iv_like!!.setImageResource(R.mipmap.icon_like_un)
            tv_like_count!!.setTextColor(tv_like_count!!.getContext().getResources().getColor(R.color.color_like_un))
        }else{
            iv_like!!.setImageResource(R.mipmap.icon_like_se)
            tv_like_count!!.setTextColor(tv_like_count!!.getContext().getResources().getColor(R.color.titleColor))
        }
        tv_like_count!!.text = "${replyList[position].likeCount}"
        tv_reply_count!!.text = "${replyList[position].replyCount}"
        // The tips text starts from the comment's replyCount; replyPost later rewrites it from
        // subReplyList.size.
        tv_reply_count_tips!!.text = "${replyList[position].replyCount}条回复评论"
        var url = replyList[position].userHeadPic.orEmpty()
        if (url.startsWith("https://")) {
            Glide.with(iv_header.context).load(replyList[position].userHeadPic)
                .apply(RequestOptions.circleCropTransform())
                .into(iv_header);
        } else {
            Glide.with(iv_header.context)
                .load("https://media.example/" + replyList[position].userHeadPic)
                .apply(RequestOptions.circleCropTransform())
                .into(iv_header);
        }
        iv_header.setOnClickListener {
            startActivity(
                Intent(this, PersonalHomeActivity::class.java)
                    .putExtra("postUserId", replyList[position].userId)
            )
        }
        val tv_comment_title = view!!.findViewById<TextView>(R.id.tv_title)
        tv_comment_title.text = "全部回复"
        view_close.setOnClickListener {
            moreDialog!!.dismiss()
        }
        // Tapping the sheet's comment bar also replies to replyList[position] without a row view,
        // so the list is not scrolled.
        rl_comment.setOnClickListener {
            if(UserUtil.isLogin()){
                initInputTextMsgDialog(null, false, "", position)
            }else{
                showLoginTip()
            }
        }
        // The dialog is shown at once, before getSubReply returns, so the list first shows
        // whatever subReplyList still held and is replaced when the response arrives.
        moreDialog!!.show()
    }

    /**
     * Builds the reply bottom sheet once; it must run before onMoreClick, which uses view,
     * moreDialog and tv_reply_count_tips through !!.
     */
    private fun initDialog() {
        moreDialog = BottomSheetDialog(this, R.style.dialog)
        view = View.inflate(this, R.layout.dialog_bottomsheet, null)
        tv_reply_count_tips = view!!.findViewById<TextView>(R.id.tv_reply_count_tips)
        moreAdapter = CommentSubDialogAdapter(this)
        // moreAdapter is bound to subReplyList itself, so getSubReply and replyPost change its
        // content by mutating that list.
        moreAdapter!!.setNewData(subReplyList)
        rv_dialog_lists = view!!.findViewById<ByRecyclerView>(R.id.dialog_bottomsheet_rv_lists)
        rv_dialog_lists!!.setHasFixedSize(true)
        rv_dialog_lists!!.layoutManager = LinearLayoutManager(this)
        rv_dialog_lists!!.itemAnimator = DefaultItemAnimator()
        rv_dialog_lists!!.adapter = moreAdapter
        moreAdapter!!.setOnItemListener(object : CommentSubDialogAdapter.OnItemListener {
            override fun onItemListener(v: View, position: Int) {
                val replyBean = subReplyList[position]
                if(v.id == R.id.ll_like){
                    if(UserUtil.isLogin()){
                        if(replyBean.likeFlag == 0){
                            // Type 1 marks a like on a reply inside the sheet, so position indexes
                            // subReplyList and the adapter row is position + 1.
                            likePostReply(replyBean.replyId,position,1)
                        }else{
                            unLikePostReply(replyBean.replyId,position,1)
                        }
                    }else{
                        showLoginTip()
                    }
                }else if(v.id == R.id.rl_group){
                    if(UserUtil.isLogin()){
                        // isReply true makes addComment send a "KtypeAddUserReply" aimed at
                        // subReplyList[position].replyId, while the reply count still goes to
                        // replyList[selectPosition]. Example: tapping reply 3 sends
                        // subReplyList[3].replyId with position selectPosition.
                        initInputTextMsgDialog(
                                v.parent as View,
                                true,
                                replyBean.userHeadPic.orEmpty(),
                                position
                        );
                    }else{
                        showLoginTip()
                    }
                }else if(v.id == R.id.ll_reply){
                    if(UserUtil.isLogin()){
                        // Here the sheet row's reply action passes selectPosition with isReply
                        // false, so the reply is attached to the top-level comment, not to the
                        // tapped sub-reply.
                        initInputTextMsgDialog(
                                v.parent as View,
                                false,
                                replyBean.userHeadPic.orEmpty(),
                                selectPosition
                        );
                    }else{
                        showLoginTip()
                    }
                }
            }
        })
        moreAdapter!!.setOnHeaderClickListener(object : CommentSubDialogAdapter.OnHeaderClickListener {
            override fun onHeaderClickListener(v: View, position: Int) {
                startActivity(Intent(this@PlayListActivity, PersonalHomeActivity::class.java)
                    .putExtra("postUserId", subReplyList[position].userId))
            }
        })
        //下拉刷新
        rv_dialog_lists!!.setOnRefreshListener {
            subPage = 1
            // Refresh and load-more use replyList[selectPosition], so they reload replies of
            // whichever comment the sheet was last opened for.
            getSubReply(false,replyList[selectPosition].replyId)
        }
        //加载更多
        rv_dialog_lists!!.setOnLoadMoreListener {
            getSubReply(true,replyList[selectPosition].replyId)
        }

        // setContentView must come before BottomSheetBehavior.from, because the behavior is read
        // from the parent container that the dialog gives the view.
        moreDialog!!.setContentView(view!!)
        moreDialog!!.setCanceledOnTouchOutside(true)
        val mDialogBehavior = BottomSheetBehavior.from(view!!.getParent() as View)
        // Peek height is two thirds of the screen height in pixels, divided first: a 2400 px
        // screen gives 2400 / 3 * 2 = 1600 px.
        mDialogBehavior.setPeekHeight(getWindowHeight() / 3 * 2)
        mDialogBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback(){
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                this@PlayListActivity.slideOffset = slideOffset
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    moreDialog!!.dismiss()
                }else if(newState == BottomSheetBehavior.STATE_SETTLING && slideOffset <= -0.28){
                    mDialogBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                }
            }
        })
    }

    /**
     * 点击弹出键盘
     */
    override fun onItemClick(view: View?, position: Int) {
        // Tapping a comment opens the input dialog as a reply to replyList[position] and scrolls
        // so the tapped view moves to the top.
        if(UserUtil.isLogin()){
            initInputTextMsgDialog(view, false, "", position)
        }else{
            showLoginTip()
        }
    }

    override fun onLikeClick(layout: View?, position: Int) {
    }

    /**
     * 添加评论
     */
    private fun addComment(isReply: Boolean, headImg: String, position: Int, msg: String) {
        // Position chooses the request type: -1 or less posts a top-level comment, 0 or more
        // replies. The resourceReplyId comes from subReplyList when isReply is true and from
        // replyList otherwise.
        if(position >= 0){
            if(isReply){
                //回复
                replyPost(msg,"KtypeAddUserReply",
                        subReplyList[position].replyId,selectPosition)
            }else{
                //回复对话
                replyPost(msg,"kTypeOnlyReply",
                        replyList[position].replyId,position)
            }
        }else{
            //添加评论
            replyPost(msg,"kTypeOnlyReplyPost",-1,position)
        }
    }

    /**
     * 弹出评论窗口
     */
    private fun initInputTextMsgDialog(view: View?, isReply: Boolean, headImg: String, position: Int) {
        if(UserUtil.isLogin()){
            //弹出评论窗
            dismissInputDialog()
            view?.let {
                // Scrolls the list by the tapped view's top so the row moves to the top of the
                // list; with a null view offsetY is left as it was and nothing scrolls here.
                this.offsetY = it.top
                scrollLocation(offsetY)
            }
            if (inputTextMsgDialog == null) {
                inputTextMsgDialog = InputTextMsgDialog(this, R.style.dialog_center)
                inputTextMsgDialog?.setmOnTextSendListener(object : InputTextMsgDialog.OnTextSendListener {
                    override fun onTextSend(msg: String) {
                        addComment(isReply, headImg, position, msg)
                    }

                    override fun dismiss() {
                        // Undoes the scroll done when the dialog opened by scrolling the same
                        // distance back up.
                        scrollLocation(-offsetY)
                    }

                })
            }
            showInputTextMsgDialog()
        }else{
            showLoginTip()
        }
    }

    /**
     * Closes the dialog if shown, cancels it and clears the field, so the null check in
     * initInputTextMsgDialog builds a fresh dialog every time.
     */
    private fun dismissInputDialog() {
        inputTextMsgDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            it.cancel()
            inputTextMsgDialog = null
        }
    }

    private fun showInputTextMsgDialog() {
        inputTextMsgDialog!!.show()
    }

    /**
     * 获取评论列表
     */
    private fun getPostReply(isLoadMore: Boolean) {
        // The request body is this map turned into JSON: postId from the extras, the token only
        // when logged in, and the current page.
        val map = HashMap<String, Any>()
        map["postId"] = intent.getIntExtra("postId", 0)
        if(UserUtil.isLogin()){
            map["token"] = User.getInstance().token
        }
        map["page"] = page
        rxLifeScope.launch({
            val replyListBean =
                RxHttp.postJson("/app/post/getPostReply").addAll(JSONObject(map).toString())
                    .toClass<ReplyListBean>().await()
            if (replyListBean.code == 1) {

                // page is raised before the list is merged, so after fetching page p it holds p +
                // 1, the next page to ask for.
                page++
                if (isLoadMore) {
                    //加载更多
                    if(replyListBean.data != null){
                        // After page 1 to 4 are fetched as load-more, new items are checked
                        // against replyList by replyId and appended while walking the response
                        // from last to first. Example: response [A, B, C] with B already present
                        // appends C and then A. From page 5 on, items are appended without the
                        // check.
                        if(page > 5){
                            replyList.addAll(replyListBean.data!!)
                        }else{
                            //去重
                            for (i in replyListBean.data!!.size - 1 downTo 0) {
                                if (!hasData(replyListBean.data!![i].replyId)) {
                                    replyList.add(replyListBean.data!![i])
                                }
                            }
                        }
                    }
                    bottomSheetAdapter!!.setNewData(replyList)
                } else {
                    replyList.clear()
                    if(replyListBean.data != null){
                        replyList.addAll(replyListBean.data!!)
                    }
                    bottomSheetAdapter!!.setNewData(replyList)
                    // The refresh spinner is stopped only in this non-load-more success branch.
                    recyclerView.setRefreshing(false)
                }
            } else if(replyListBean.code == 102){
                // Code 102 ends load-more for the list; page is not raised.
                recyclerView.loadMoreEnd()
            } else if (replyListBean.code == 100) {
                // Code 100 empties the list shown under the post.
                replyList.clear()
                bottomSheetAdapter!!.setNewData(replyList)
            } else {
                ToastUtil.showToast(this@PlayListActivity, replyListBean.message)
            }
        }, {
            GetPostReplyErrorHandler(it)
        })
    }

    /**
     * Linear scan of replyList by replyId, used by the load-more merge; the cost grows with the
     * list length for each item checked.
     */
    private fun hasData(replyId: Int): Boolean {
        for (i in replyList.size - 1 downTo 0) {
            if (replyList[i].replyId == replyId) {
                return true
            }
        }
        return false
    }

    /**
     * 获取二级评论列表
     */
    private fun getSubReply(isLoadMore: Boolean,replyId:Int) {
        val map = HashMap<String, Any>()
        map["replyId"] = replyId
        // subPage is the page to fetch; the map also holds the parent replyId and, when logged in,
        // the token.
        map["page"] = subPage
        if(UserUtil.isLogin()){
            map["token"] = User.getInstance().token
        }
        rxLifeScope.launch({
            val replyListBean =
                RxHttp.postJson("/app/post/getSubReply").addAll(JSONObject(map).toString())
                    .toClass<SubReplyBean>().await()
            if (replyListBean.code == 1) {
                // Same paging as getPostReply, except that load-more always appends without the
                // replyId check.
                subPage++
                if (isLoadMore) {
                    //加载更多
                    if(replyListBean.data != null){
                        subReplyList.addAll(replyListBean.data!!)
                    }
                    moreAdapter!!.setNewData(subReplyList)
                } else {
                    subReplyList.clear()
                    if(replyListBean.data != null){
                        subReplyList.addAll(replyListBean.data!!)
                    }
                    moreAdapter!!.setNewData(subReplyList)
                    // Only the refresh path stops the sheet list's refresh spinner.
                    rv_dialog_lists!!.setRefreshing(false)
                }
            } else if(replyListBean.code == 102){
                // Code 102 marks the end of replies so the sheet list stops asking for more.
                rv_dialog_lists!!.loadMoreEnd()
            } else if (replyListBean.code == 100) {
                subReplyList.clear()
                moreAdapter!!.setNewData(subReplyList)
            } else {
                ToastUtil.showToast(this@PlayListActivity, replyListBean.message)
            }
        }, {
            GetSubReplyErrorHandler(it)
        })
    }

    /**
     * 回复帖子
     */
    private fun replyPost(replyContent: String, type: String, resourceReplyId: Int, position: Int) {
        val map = HashMap<String, Any>()
        // The token is always sent here; every path into replyPost runs only after a login check.
        map["token"] = User.getInstance().token
        map["postId"] = intent.getIntExtra("postId", 0)
        map["replyContent"] = replyContent
        map["type"] = type
        // A top-level comment sends no resourceReplyId, so the -1 from addComment never reaches
        // the server.
        if(type != "kTypeOnlyReplyPost"){
            map["resourceReplyId"] = resourceReplyId
        }
        rxLifeScope.launch({
            val addReplyBean =
                RxHttp.postJson("/app/post/replyPost").addAll(JSONObject(map).toString())
                    .toClass<AddReplyBean>().await()
            if (addReplyBean.code == 1) {
                // A new top-level comment is built from the response plus the current user's
                // avatar and nickname, and put at index 0 so it appears first.
                if(type == "kTypeOnlyReplyPost"){
                    val replyBean = ReplyListBean.DataBean()
                    replyBean.likeCount = 0
                    replyBean.likeFlag = 0
                    replyBean.replyContent = addReplyBean.data!!.replyContent
                    replyBean.replyCount = 0
                    replyBean.replyId = addReplyBean.data!!.replyId
                    replyBean.replyTime = addReplyBean.data!!.replyTime
                    replyBean.userHeadPic = User.getInstance().headPic
                    replyBean.userId = addReplyBean.data!!.userId
                    replyBean.userNickName = User.getInstance().nickName
                    replyList.add(0,replyBean)
                    bottomSheetAdapter!!.notifyDataSetChanged()
                }else if(type == "kTypeOnlyReply" || type == "KtypeAddUserReply"){
                    // Replies of both types become sub-reply entries appended to the end of
                    // subReplyList; only "KtypeAddUserReply" also copies the nickname of the user
                    // being answered.
                    val replyBean = SubReplyBean.DataBean()
                    replyBean.likeCount = 0
                    replyBean.likeFlag = 0
                    replyBean.replyContent = addReplyBean.data!!.replyContent
                    replyBean.replyId = addReplyBean.data!!.replyId
                    replyBean.replyTime = addReplyBean.data!!.replyTime
                    replyBean.userHeadPic = User.getInstance().headPic
                    replyBean.userId = addReplyBean.data!!.userId
                    replyBean.userNickName = User.getInstance().nickName
                    if(type == "KtypeAddUserReply"){
                        replyBean.resourceUseNickName = addReplyBean.data!!.resourceUseNickName
                    }
                    subReplyList.add(replyBean)
                    moreAdapter!!.notifyDataSetChanged()
                    // position here is a replyList index, namely the comment that owns the sheet,
                    // and its row in the main adapter is position + 2.
                    replyList[position].replyCount = replyList[position].replyCount + 1
                    bottomSheetAdapter!!.notifyItemChanged(position+2)
                    // After a reply, the tips text counts the loaded replies in subReplyList, not
                    // the server's replyCount.
                    tv_reply_count_tips!!.text = "${subReplyList.size}条回复评论"
                }
                // Every successful comment or reply raises replyNum and posts EventBean type 3
                // with this postId.
                replyNum++
                val bean = EventBean()
                bean.type = 3
                bean.postId = intent.getIntExtra("postId", 0)
                EventBus.getDefault().post(bean)
            } else if(addReplyBean.code == 0){
                // Code 0 is answered with a fixed message about an unrecognised emoji.
                ToastUtil.showToast(this@PlayListActivity, "无法识别此emoji图标，请更换。")
            }else {
                ToastUtil.showToast(this@PlayListActivity, addReplyBean.message)
            }
        }, {
            ReplyPostErrorHandler(it)
        })
    }

    fun scrollLocation(offsetY:Int){
        try {
            // Scrolls the comment list by the given vertical pixels; exceptions are printed and
            // otherwise ignored, so a failed scroll never stops the input dialog from showing.
            recyclerView!!.smoothScrollBy(0,offsetY)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * 获取屏幕的高度
     */
    private fun getWindowHeight(): Int {
        // Height of the display in pixels, used for the sheet's peek height.
        val resources = this.resources
        val dm = resources.displayMetrics
        return dm.heightPixels
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the scroll helper and the adapter reference; network callbacks run inside
        // rxLifeScope, which follows the activity lifecycle.
        mRecyclerViewUtil?.let {
            it.destroy()
            mRecyclerViewUtil = null;
        }
        bottomSheetAdapter = null
    }

    //收藏帖子
    private fun likePost() {
        val map = HashMap<String, Any>()
        map["postId"] = intent.getIntExtra("postId", 0)
        // Collecting requires the token, so the click handler only calls this when logged in.
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val likePostBean =
                RxHttp.postJson("/app/post/likePost").addAll(JSONObject(map).toString())
                    .toClass<LikePostBean>().await()
            if (likePostBean.code == 1) {
                iv_collection!!.setImageResource(R.mipmap.icon_collection_se)
                tv_collection!!.text = "已收藏"
                tv_collection!!.setTextColor(resources.getColor(R.color.color_like_se))
                // Local state changes only after code 1; then EventBean type 2 with likeFlag 1 is
                // posted so other listeners can match the collect state.
                likeFlag = 1
                val bean = EventBean()
                bean.type = 2
                bean.likeFlag = 1
                bean.postId = intent.getIntExtra("postId", 0)
                EventBus.getDefault().post(bean)
            } else if (likePostBean.code == 257) {
                ToastUtil.showToast(this@PlayListActivity, "仅可收藏其他用户")
            } else {
                ToastUtil.showToast(this@PlayListActivity, likePostBean.message)
            }
        }, {
            LikePostErrorHandler(it)
        })
    }

    //取消收藏帖子
    private fun cancelLikePost() {
        val map = HashMap<String, Any>()
        map["postId"] = intent.getIntExtra("postId", 0)
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val cancelLikePostBean =
                RxHttp.postJson("/app/post/cancelLikePost").addAll(JSONObject(map).toString())
                    .toClass<LikePostBean>().await()
            if (cancelLikePostBean.code == 1) {
                iv_collection!!.setImageResource(R.mipmap.icon_collection_un)
                tv_collection!!.text = "收藏"
                tv_collection!!.setTextColor(resources.getColor(R.color.color_bg_theme))
                // Cancel mirrors likePost: state drops to 0 only on code 1, and EventBean type 2
                // with likeFlag 0 is posted.
                likeFlag = 0
                val bean = EventBean()
                bean.type = 2
                bean.likeFlag = 0
                bean.postId = intent.getIntExtra("postId", 0)
                EventBus.getDefault().post(bean)
            } else {
                ToastUtil.showToast(this@PlayListActivity, cancelLikePostBean.message)
            }
        }, {
            CancelLikePostErrorHandler(it)
        })
    }

    //关注用户
    private fun likeUser() {
        val map = HashMap<String, Any>()
        // The author id comes from the "postUserId" extra, the same id shown in the block dialog.
        map["likeUserId"] = intent.getIntExtra("postUserId",0)
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val likeUserBean =
                RxHttp.postJson("/app/user/likeUser").addAll(JSONObject(map).toString())
                    .toClass<LikeUserBean>().await()
            if (likeUserBean.code == 1) {
                //关注
                tv_focus!!.text = "已关注"
                tv_focus!!.setTextColor(Color.parseColor("#9E9E9E"))
                tv_focus!!.setBackgroundResource(R.drawable.button_login_shape_gray1)
                // After following, EventBean type 1 carries userLikeFlag 1 and the author id for
                // other screens.
                userLikeFlag = 1
                val bean = EventBean()
                bean.type = 1
                bean.userLikeFlag = 1
                bean.postUserId = intent.getIntExtra("postUserId",0)
                EventBus.getDefault().post(bean)
            } else {
                ToastUtil.showToast(this@PlayListActivity, likeUserBean.message)
            }
        }, {
            LikeUserErrorHandler(it)
        })
    }

    //取消关注用户
    private fun unLikeUser() {
        val map = HashMap<String, Any>()
        map["likeUserId"] = intent.getIntExtra("postUserId",0)
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val unLikeUserBean =
                RxHttp.postJson("/app/user/unLikeUser").addAll(JSONObject(map).toString())
                    .toClass<LikeUserBean>().await()
            if (unLikeUserBean.code == 1) {
                tv_focus!!.text = "关注"
                tv_focus!!.setTextColor(Color.parseColor("#FFFFFF"))
                tv_focus!!.setBackgroundResource(R.drawable.button_login_shape_yellow)
                // Unfollow posts EventBean type 1 with userLikeFlag 0.
                userLikeFlag = 0
                val bean = EventBean()
                bean.type = 1
                bean.userLikeFlag = 0
                bean.postUserId = intent.getIntExtra("postUserId",0)
                EventBus.getDefault().post(bean)
            } else {
                ToastUtil.showToast(this@PlayListActivity, unLikeUserBean.message)
            }
        }, {
            UnLikeUserErrorHandler(it)
        })
    }

    /**
     * 点赞评论
     * type: 0帖子评论 1二级评论
     */
    private fun likePostReply(replyId:Int,position:Int,type: Int) {
        // Body holds only replyId and token; the type argument only decides which local data and
        // views are updated when the server answers.
        val map = HashMap<String, Any>()
        map["replyId"] = replyId
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val likeUserBean =
                RxHttp.postJson("/app/post/likePostReply").addAll(JSONObject(map).toString())
                    .toClass<LikeUserBean>().await()
            if (likeUserBean.code == 1) {
                when(type){
                    0 -> {
                        replyList[position].likeFlag = 1
                        replyList[position].likeCount = replyList[position].likeCount + 1
                        // Adapter row is position + 2 because the rows above the comments,
                        // including the head view, come before replyList[0].
                        bottomSheetAdapter!!.notifyItemChanged(position + 2)
                    }
                    1 -> {
                        subReplyList[position].likeFlag = 1
                        subReplyList[position].likeCount = subReplyList[position].likeCount + 1
                        // Sheet rows are shifted by one, so subReplyList[position] sits at adapter
                        // row position + 1.
                        moreAdapter!!.notifyItemChanged(position + 1)
                    }
                    2 -> {
                        replyList[position].likeFlag = 1
                        replyList[position].likeCount = replyList[position].likeCount + 1
                        iv_like!!.setImageResource(R.mipmap.icon_like_se)
                        tv_like_count!!.setTextColor(resources.getColor(R.color.titleColor))
                        tv_like_count!!.text = "${replyList[position].likeCount}"
                        // Type 2 hides the tips text and then redraws the whole main list, since
                        // the liked comment's row index there is not recomputed.
                        tv_reply_count_tips?.visibility = View.GONE
                        bottomSheetAdapter!!.notifyDataSetChanged()
                    }
                }
            } else {
                ToastUtil.showToast(this@PlayListActivity, likeUserBean.message)
            }
        }, {
            LikePostReplyErrorHandler(it)
        })
    }

    /**
     * 取消点赞评论
     * type: 0帖子评论 1二级评论
     */
    private fun unLikePostReply(replyId:Int,position:Int,type: Int) {
        val map = HashMap<String, Any>()
        map["replyId"] = replyId
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val unLikeUserBean =
                RxHttp.postJson("/app/post/unLikePostReply").addAll(JSONObject(map).toString())
                    .toClass<LikeUserBean>().await()
            if (unLikeUserBean.code == 1) {
                when(type){
                    0 -> {
                        replyList[position].likeFlag = 0
                        // Unlike lowers likeCount by one with no floor, so the shown count depends
                        // on the server and local state agreeing.
                        replyList[position].likeCount = replyList[position].likeCount - 1
                        bottomSheetAdapter!!.notifyItemChanged(position + 2)
                    }
                    1 -> {
                        subReplyList[position].likeFlag = 0
                        subReplyList[position].likeCount = subReplyList[position].likeCount - 1
                        moreAdapter!!.notifyItemChanged(position + 1)
                    }
                    2 -> {
                        replyList[position].likeFlag = 0
                        replyList[position].likeCount = replyList[position].likeCount - 1
                        iv_like!!.setImageResource(R.mipmap.icon_like_un)
                        tv_like_count!!.setTextColor(resources.getColor(R.color.color_like_un))
                        tv_like_count!!.text = "${replyList[position].likeCount}"
                        // Same as like type 2: sheet header widgets are redrawn, the tips text is
                        // hidden and the whole main list refreshes.
                        tv_reply_count_tips?.visibility = View.GONE
                        bottomSheetAdapter!!.notifyDataSetChanged()
                    }
                }
            } else {
                ToastUtil.showToast(this@PlayListActivity, unLikeUserBean.message)
            }
        }, {
            UnLikePostReplyErrorHandler(it)
        })
    }

    //拉黑用户
    internal fun lhUser() {
        val map = HashMap<String, Any>()
        // Blocks the post's author by the "postUserId" extra.
        map["hmdUserId"] = intent.getIntExtra("postUserId",0)
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val likeUserBean =
                RxHttp.postJson("/app/user/lhUser").addAll(JSONObject(map).toString())
                    .toClass<LikeUserBean>().await()
            if (likeUserBean.code == 1) {
                //屏蔽
                tv_shield!!.text = "已屏蔽"
                val bean = EventBean()
                bean.type = 4
                bean.postUserId = intent.getIntExtra("postUserId",0)
                EventBus.getDefault().post(bean)
            } else {
                ToastUtil.showToast(this@PlayListActivity, likeUserBean.message)
            }
        }, {
            LhUserErrorHandler(it)
        })
    }

    /**
     * Sends a view report for the post; the response is read but not used, and only failures reach
     * the error handler.
     */
    private fun reportViewPost() {
        val map = HashMap<String, Any>()
        map["postId"] = intent.getIntExtra("postId", 0)
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            RxHttp.postJson("/app/post/reportViewPost").addAll(JSONObject(map).toString())
                .toClass<LikeUserBean>().await()
        }, {
            ReportViewPostErrorHandler(it)
        })
    }

    fun saveBitmap(mBitmap: Bitmap, bitName: String): Boolean {
        // Two specific Build.BRAND values save under DCIM/Camera, every other brand saves under
        // DCIM. The first check is case-sensitive, the second ignores case.
        val brand: String = Build.BRAND
        val fileName: String
        fileName = if (brand == "xiaomi") { // 小米手机
            Environment.getExternalStorageDirectory().path + "/DCIM/Camera/" + bitName
        } else if (brand.equals("Huawei", ignoreCase = true)) { // 华为手机
            Environment.getExternalStorageDirectory().path + "/DCIM/Camera/" + bitName
        } else { // 其它手机
            Environment.getExternalStorageDirectory().path + "/DCIM/" + bitName
        }
        // Watermark text is "@" plus the author name extra, " id:" and the author id; both are
        // passed to WaterMarkHelper with a fixed label.
        val watermark = "@"+intent.getStringExtra("postUserName") + " id:" + intent.getIntExtra("postUserId", 0)
        val bitmap = WaterMarkHelper.createWaterMaskBitmap(mBitmap, "花花", watermark)
        // On Android 10 and later the file path is not used; the bitmap goes through MediaStore in
        // saveSignImage and true is returned whatever happened there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveSignImage(bitName, bitmap)
            return true
        }
        Log.v("saveBitmap brand", "$brand")
        val file = File(fileName)
        // An existing file with the same name is deleted first so FileOutputStream writes a new
        // file.
        if (file.exists()) {
            file.delete()
        }
        try {
            val out = FileOutputStream(file)
            // JPEG quality 90; the MediaStore insert happens only when compress reports success.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.flush()
                out.close()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DATA, file.absolutePath)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    this.contentResolver.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values
                    )
                } else {
                    // Before Android 10, insertImage copies the saved file into the media store
                    // under bitName as its title.
                    MediaStore.Images.Media.insertImage(
                            this.contentResolver,
                            file.absolutePath,
                            bitName,
                            null
                    )
                }
            }
        } catch (e: FileNotFoundException) {
            // Every failure while writing or inserting returns false and skips the media scan
            // broadcast below.
            Log.e("FileNotFoundException", "FileNotFoundException:" + e.message)
            e.printStackTrace()
            return false
        } catch (e: IOException) {
            Log.e("IOException", "IOException:" + e.message)
            e.printStackTrace()
            return false
        } catch (e: Exception) {
            Log.e("IOException", "IOException:" + e.message)
            e.printStackTrace()
            return false
        }
        // 保存图片后发送广播通知更新数据库
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$fileName")))
        // Reached after the media scan broadcast for the file path, including when compress
        // returned false.
        return true
    }

    fun saveSignImage(fileName: String?, bmp: Bitmap) {
        try {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // android 10
                // On Android 10 and later the image is placed with RELATIVE_PATH "DCIM/"; older
                // versions set DATA to the public Pictures folder path.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/")
            } else {
                val file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                values.put(MediaStore.Images.Media.DATA, file.path)
            }
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG")
            //使用完整的uri地址（包括图像ID）
            val uri = this.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
            )
            // A null uri or null output stream skips writing; any exception is caught and dropped,
            // so callers get no result from this method.
            if (uri != null) {
                val out = contentResolver.openOutputStream(uri)
                if (out != null) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, out)
                    out.flush()
                    out.close()
                }
            }
        } catch (e: Exception) {
        }
    }

    /*
     * bitmap 转 byte[]
     */
    fun bitmap2Bytes(bm: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        // Quality 100 here, unlike the 90 used when saving to storage.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return baos.toByteArray()
    }
}
