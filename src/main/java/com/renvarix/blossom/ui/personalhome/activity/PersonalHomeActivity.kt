/*
 * Shows another user's profile: a header view with avatar, name, signature, counts and buttons for
 * message, share, block and follow, above a two-column staggered grid of that user's posts.
 * onCreate wires the header clicks and the list callbacks, then launches getPostUserInfo and the
 * first userPost; each request runs in rxLifeScope and updates views when it returns. The profile
 * response is kept in userInfoBean and read later by the message, share and follow handlers, while
 * the posts live in flowerList, which the adapter and the click handlers index by position. Every
 * user id sent comes from the "postUserId" intent extra, defaulting to 0, and follow, like and
 * block results are posted as EventBean objects on the default EventBus.
 */
package com.renvarix.blossom.ui.personalhome.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.home.bean.LikePostBean
import com.renvarix.blossom.ui.personalhome.adapter.WorkAdapter
import com.renvarix.blossom.ui.personalhome.bean.EventBean
import com.renvarix.blossom.ui.personalhome.bean.LikeUserBean
import com.renvarix.blossom.ui.personalhome.bean.UserFlowerBean
import com.renvarix.blossom.ui.personalhome.bean.UserInfoBean
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.NumUtils
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.IconFontTextView
import com.renvarix.blossom.view.ToastUtil
import com.renvarix.blossom.view.AlertDialog
import com.renvarix.blossom.view.ShareDialog
import com.renvarix.blossom.utils.AesUtil
import com.renvarix.blossom.wxapi.utils.WX_Share
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_personal_home.*
import me.jingbin.library.decoration.GridSpaceItemDecoration
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toClass

class PersonalHomeActivity : BaseActivity() {

    /**
     * Header view for the list. Every header widget lookup, including those in request callbacks,
     * goes through it, so it is inflated before any request is launched.
     */
    var item: View? = null
    var flowerAdapter: WorkAdapter? = null
    /**
     * Last profile response, null until getPostUserInfo returns. likeUser and unLikeUser write its
     * likeFlag so the follow toggle picks the opposite call on the next tap.
     */
    var userInfoBean: UserInfoBean? = null
    /**
     * Next page to request. It starts at 1, is reset to 1 on pull-to-refresh and is incremented
     * after each userPost response with code 1. For example, the first load fetches page 1 and
     * leaves 2, so a load-more then fetches page 2.
     */
    var page = 1
    /**
     * Backing list handed to WorkAdapter and passed again on every setNewData. Item and like
     * clicks index into it by position, so it must match what the adapter shows.
     */
    var flowerList: MutableList<UserFlowerBean.DataBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_home)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#FFFFFF")
        }
        // Inflated with a null parent and attachToRoot false because the recycler view attaches it
        // as its header below.
        item = LayoutInflater.from(this).inflate(R.layout.headview_personal_home, null, false)
        item!!.findViewById<ImageView>(R.id.img_back).setOnClickListener { this@PersonalHomeActivity.finish() }
        item!!.findViewById<TextView>(R.id.tv_sendmessage).setOnClickListener {
            if (UserUtil.isLogin()) {
                // The user id is read from the profile response, so the tap does nothing until it
                // has arrived with data.
                getSessionC2C(userInfoBean?.data?.userId ?: return@setOnClickListener)
            } else {
                showLoginTip()
            }
        }
        item!!.findViewById<ImageView>(R.id.img_share).setOnClickListener {
            // The shared texts come from the profile, so the tap does nothing until it has arrived.
            if (userInfoBean?.data == null) return@setOnClickListener
            val builder = ShareDialog(this).builder()
            builder.setCancelable(true)
            builder.setCenterButton(null)
            builder.shareToHY(View.OnClickListener {
                // The share link is the JSON of this ordered map, encrypted with AesUtil. For
                // example, id 42 gives {"type":"user","userId":42} before encryption.
                val urlParams = mapOf("type" to "user", "userId" to intent.getIntExtra("postUserId", 0))
                val findParams = Gson().toJson(urlParams).toString()
                val url = AesUtil.getInstance().encrypt(findParams)
//                        模式	WXSceneSession	聊天界面;WXSceneTimeline	朋友圈;WXSceneFavorite	收藏
                WX_Share.share(this@PersonalHomeActivity, "我向你分享了" + Html.fromHtml(HtmlUtils.replace(userInfoBean!!.data!!.userNickName)).toString()+"的宠物日常，快来看看吧～", Html.fromHtml(HtmlUtils.replace(userInfoBean!!.data!!.signature)).toString(), userInfoBean!!.data!!.userHeadPic.orEmpty(), url, "WXSceneSession")
            })
            builder.shareToPYQ(View.OnClickListener {
                val urlParams = mapOf("type" to "user", "userId" to intent.getIntExtra("postUserId", 0))
                val findParams = Gson().toJson(urlParams).toString()
                val url = AesUtil.getInstance().encrypt(findParams)
//                        模式	WXSceneSession	聊天界面;WXSceneTimeline	朋友圈;WXSceneFavorite	收藏
                WX_Share.share(this@PersonalHomeActivity, "我向你分享了" + Html.fromHtml(HtmlUtils.replace(userInfoBean!!.data!!.userNickName)).toString()+"的宠物日常，快来看看吧～", Html.fromHtml(HtmlUtils.replace(userInfoBean!!.data!!.signature)).toString(), userInfoBean!!.data!!.userHeadPic.orEmpty(), url, "WXSceneTimeline")
            })
            builder.show()
        }
        item!!.findViewById<TextView>(R.id.tv_shield).setOnClickListener {
            if (UserUtil.isLogin()) {
                val dialog = AlertDialog(this@PersonalHomeActivity).builder()
                // Only the positive button does anything: it calls lhUser. The negative button has
                // no listener.
                dialog.setGone().setTitle("提示").setMsg("此操作将永久屏蔽此用户信息，请确认操作？").setTextColor()
                    .setPositiveButton("确认", View.OnClickListener {
                        lhUser()
                    }).setNegativeButton("取消", null)
                dialog.show()
            } else {
                showLoginTip()
            }
        }
        item!!.findViewById<TextView>(R.id.tv_addfocus).setOnClickListener {
            if (UserUtil.isLogin()) {
                // A likeFlag of 1 means the user is already followed, so each tap toggles to the
                // opposite call. Before the profile has arrived with data the tap does nothing.
                if ((userInfoBean?.data ?: return@setOnClickListener).likeFlag != 1) {
                    likeUser()
                } else {
                    unLikeUser()
                }
            } else {
                showLoginTip()
            }
        }
        // Two columns, laid out vertically.
        recyclerView.setLayoutManager(StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL))
        flowerAdapter = WorkAdapter(flowerList)
        recyclerView.setAdapter(flowerAdapter)
        recyclerView.addHeaderView(item)
        recyclerView.addItemDecoration(GridSpaceItemDecoration(20, true).setNoShowSpace(1, 1))
        // Sends the tapped post's fields to PlayListActivity, together with the follow state of
        // this profile's user, which is 0 while the profile has not loaded.
        recyclerView.setOnItemClickListener { view, position ->
            val bean = flowerList[position]
            val intent = Intent(this@PersonalHomeActivity, PlayListActivity::class.java)
            intent.putExtra("userLikeFlag", userInfoBean?.data?.likeFlag ?: 0)
            intent.putExtra("likeFlag", bean.likeFlag)
            intent.putExtra("postTitle", bean.postTitle)
            intent.putExtra("postContent", bean.postContent)
            intent.putExtra("postId", bean.postId)
            intent.putExtra("postTime", bean.postTime)
            intent.putExtra("postImages", bean.postImages)
            intent.putExtra("postUserHeadPic", bean.postUserHeadPic)
            intent.putExtra("postUserName", bean.postUserName)
            intent.putExtra("postUserId", bean.postUserId)
            intent.putExtra("replyNum", bean.replyNum)
            startActivity(intent)

        }
        // Per-post like toggle: a likeFlag of 1 means liked, so the tap cancels, and any other
        // value likes. The icon view is passed on so the request callback can recolor it.
        flowerAdapter!!.setOnLikeListener(object : WorkAdapter.OnLikeListener {
            override fun onLike(iconFontTextView: IconFontTextView, position: Int) {
                if (UserUtil.isLogin()) {
                    val bean = flowerList[position]
                    if (bean.likeFlag != 1) {
                        likePost(bean.postId, iconFontTextView, position)
                    } else {
                        cancelLikePost(bean.postId, iconFontTextView, position)
                    }
                } else {
                    showLoginTip()
                }
            }

        })

        // Refresh resets page to 1 and calls userPost(false), which clears flowerList before
        // adding the first page and then stops the refresh spinner.
        recyclerView.setOnRefreshListener {
            page = 1
            userPost(false)
        }
        // Load-more appends the page that page currently points to.
        recyclerView.setOnLoadMoreListener {
            userPost(true)
        }
        // The profile and first-page requests run concurrently with no ordering, so the grid may
        // fill before the header does.
        getPostUserInfo()

        // The first load uses the append path. flowerList is still empty, so appending gives the
        // same result as replacing.
        userPost(true)
    }

    /**
     * Posts the viewed user's id, adding the token only when logged in. Failures are dropped by
     * the empty error lambda, leaving the header as inflated and the buttons inert.
     */
    private fun getPostUserInfo() {
        val urlParams = HashMap<String, Any>()
        urlParams["postUserId"] = intent.getIntExtra("postUserId", 0)
        if (UserUtil.isLogin()) {
            urlParams["token"] = User.getInstance().token
        }
        rxLifeScope.launch({
            RxHttp.postJson("/app/user/getPostUserInfo")
                .addAll(JSONObject(urlParams).toString())
                .toClass<UserInfoBean>().await().let { infoBean ->
                    userInfoBean = infoBean
                    // The profile bean is stored before its code is checked. The header click
                    // handlers read userInfoBean?.data and do nothing while it is missing.
                    if (infoBean.code == 1) {
                        if (infoBean.data!!.userHeadPic.orEmpty().startsWith("https://")) {
                            Glide.with(this@PersonalHomeActivity).load(infoBean.data!!.userHeadPic)
                                .apply(RequestOptions.circleCropTransform())
                                .into(item!!.findViewById<ImageView>(R.id.img_head))
                        } else {
                            Glide.with(this@PersonalHomeActivity)
                                .load("https://app-host.example/" + infoBean.data!!.userHeadPic)
                                .apply(RequestOptions.circleCropTransform())
                                .into(item!!.findViewById<ImageView>(R.id.img_head))
                        }
                        item!!.findViewById<TextView>(R.id.tv_name).text =
                            Html.fromHtml(HtmlUtils.replace(infoBean.data!!.userNickName))
                        // The signature is set only when non-empty, so otherwise the layout's own
                        // text stays.
                        if (!infoBean.data!!.signature.isNullOrEmpty()) {
                            item!!.findViewById<TextView>(R.id.tv_signature).text =
                                Html.fromHtml(HtmlUtils.replace(infoBean.data!!.signature))
                        }
                        // Both totals pass through NumUtils.numberFilter before being joined into
                        // one label.
                        item!!.findViewById<TextView>(R.id.tv_focus).text =
                            NumUtils.numberFilter(userInfoBean!!.data!!.totalPostLikeNum) + " 获赞 | " + NumUtils.numberFilter(
                                userInfoBean!!.data!!.totalUserLikeNum
                            ) + " 关注"
                        // The follow button style follows likeFlag. likeUser and unLikeUser apply
                        // the same two styles after a successful call.
                        if (userInfoBean!!.data!!.likeFlag == 1) {
                            item!!.findViewById<TextView>(R.id.tv_addfocus).text = "已关注"
                            item!!.findViewById<TextView>(R.id.tv_addfocus)
                                .setTextColor(Color.parseColor("#9E9E9E"))
                            item!!.findViewById<TextView>(R.id.tv_addfocus)
                                .setBackgroundResource(R.drawable.button_login_shape_gray1)
                        } else {
                            item!!.findViewById<TextView>(R.id.tv_addfocus).text = "关注"
                            item!!.findViewById<TextView>(R.id.tv_addfocus)
                                .setTextColor(Color.parseColor("#FFFFFF"))
                            item!!.findViewById<TextView>(R.id.tv_addfocus)
                                .setBackgroundResource(R.drawable.button_login_shape_yellow)
                        }
                    }
                }
            /**
             * 不处理异常
             */
        },{})
    }

    /**
     * Loads one page of the user's posts. A progress dialog is shown first and hidden on both
     * success and error. The response code decides the action: 1 stores data, 102 ends load-more,
     * 100 empties the list, and any other code shows the server message.
     */
    private fun userPost(isLoadMore: Boolean) {
        showProgressDialog("请稍候")
        val urlParams = HashMap<String, Any>()
        urlParams["page"] = page
        urlParams["postUserId"] = intent.getIntExtra("postUserId", 0)
        if (UserUtil.isLogin()) {
            urlParams["token"] = User.getInstance().token
        }
        rxLifeScope.launch({
            val bean = RxHttp.postJson("/app/post/userPost")
                .addAll(JSONObject(urlParams).toString())
                .toClass<UserFlowerBean>().await()

            hideProgressDialog()
            if (bean.code == 1) {
                // page advances only on code 1, so a fetch with any other code asks for the same
                // page next time. A code-1 response with null data still advances it, for example
                // from 2 to 3, and leaves the list unchanged.
                page++
                if (isLoadMore) {
                    if (bean.data != null) {
                        flowerList.addAll(bean.data!!)
                    }
                    // The same flowerList instance is passed each time, so the adapter keeps
                    // working on this shared list.
                    flowerAdapter!!.setNewData(flowerList)
                } else {
                    flowerList.clear()
                    if (bean.data != null) {
                        flowerList.addAll(bean.data!!)
                    }
                    flowerAdapter!!.setNewData(flowerList)
                    // Only the refresh branch stops the refresh spinner.
                    recyclerView.setRefreshing(false)
                }
            } else if (bean.code == 102) {
                // Code 102 only marks loading as ended and leaves the list and page as they are.
                recyclerView.loadMoreEnd()
            } else if (bean.code == 100) {
                flowerList.clear()
                flowerAdapter!!.setNewData(flowerList)
            } else {
                ToastUtil.showToast(this@PersonalHomeActivity, bean.message)
            }
            // The empty-state view is chosen after every response that parses, whatever its code.
            // A request that throws goes to the error lambda, which only hides the dialog.
            if (flowerList.size == 0) {
                recyclerView.setStateView(R.layout.view_empty1)
                recyclerView.setStateViewEnabled(true)
            } else {
                recyclerView.setStateViewEnabled(false)
            }
        },{
            hideProgressDialog()
        })
    }

    /**
     * Likes one post. On code 1 it recolors the icon, sets likeFlag to 1 on flowerList[position]
     * so the next tap cancels, and posts a type 2 EventBean carrying the postId and flag 1.
     * Request failures are dropped silently.
     */
    private fun likePost(postId: Int, iconFontTextView: IconFontTextView, position: Int) {
        val urlParams = HashMap<String, Any>()
        urlParams["postId"] = postId
        urlParams["token"] = User.getInstance().token
        rxLifeScope.launch({
            RxHttp.postJson("/app/post/likePost")
                .addAll(JSONObject(urlParams).toString())
                .toClass<LikePostBean>().await().let { infoBean ->
                    if (infoBean.code == 1) {
                        iconFontTextView.setTextColor(resources.getColor(R.color.color_FF0041))
                        flowerList[position].likeFlag = 1
                        val bean = EventBean()
                        bean.type = 2
                        bean.likeFlag = 1
                        bean.postId = postId
                        EventBus.getDefault().post(bean)
                    } else if (infoBean.code == 257) {
                        ToastUtil.showToast(this@PersonalHomeActivity, "仅可收藏其他用户")
                    } else {
                        ToastUtil.showToast(this@PersonalHomeActivity, infoBean.message)
                    }
                }
        },{})
    }

    /**
     * Mirror of likePost: on code 1 it restores the white icon color, sets likeFlag to 0 and posts
     * a type 2 event with flag 0. Every other code shows the server message.
     */
    private fun cancelLikePost(postId: Int, iconFontTextView: IconFontTextView, position: Int) {
        val urlParams = HashMap<String, Any>()
        urlParams["postId"] = postId
        urlParams["token"] = User.getInstance().token
        rxLifeScope.launch({
            RxHttp.postJson("/app/post/cancelLikePost")
                .addAll(JSONObject(urlParams).toString())
                .toClass<LikePostBean>().await().let { infoBean ->
                    if (infoBean.code == 1) {
                        iconFontTextView.setTextColor(resources.getColor(R.color.colorWhite))
                        flowerList[position].likeFlag = 0
                        val bean = EventBean()
                        bean.type = 2
                        bean.likeFlag = 0
                        bean.postId = postId
                        EventBus.getDefault().post(bean)
                    } else {
                        ToastUtil.showToast(this@PersonalHomeActivity, infoBean.message)
                    }
                }
        },{})
    }

    /**
     * Follows the user from the intent. On code 1 it switches the button to the followed style and
     * sets userInfoBean's likeFlag to 1 so the next tap unfollows. It then posts a type 1
     * EventBean with userLikeFlag 1 and the postUserId. It is only called from the follow tap
     * after that tap has checked userInfoBean?.data, which the !! below relies on.
     */
    private fun likeUser() {
        val urlParams = HashMap<String, Any>()
        urlParams["likeUserId"] = intent.getIntExtra("postUserId", 0)
        urlParams["token"] = User.getInstance().token
        rxLifeScope.launch({
            RxHttp.postJson("/app/user/likeUser")
                .addAll(JSONObject(urlParams).toString())
                .toClass<LikeUserBean>().await().let { infoBean ->
                    if (infoBean.code == 1) {
                        item!!.findViewById<TextView>(R.id.tv_addfocus).text = "已关注"
                        item!!.findViewById<TextView>(R.id.tv_addfocus)
                            .setTextColor(Color.parseColor("#9E9E9E"))
                        item!!.findViewById<TextView>(R.id.tv_addfocus)
                            .setBackgroundResource(R.drawable.button_login_shape_gray1)
                        userInfoBean!!.data!!.likeFlag = 1
                        val bean = EventBean()
                        bean.type = 1
                        bean.userLikeFlag = 1
                        bean.postUserId = intent.getIntExtra("postUserId", 0)
                        EventBus.getDefault().post(bean)
                    } else if (infoBean.code == 257) {
                        // Code 257 gets a fixed message instead of the server's.
                        ToastUtil.showToast(this@PersonalHomeActivity, "仅可关注其他用户")
                    } else {
                        ToastUtil.showToast(this@PersonalHomeActivity, infoBean.message)
                    }
                }
        },{})
    }

    /**
     * Mirror of likeUser: on code 1 it restores the unfollowed style and sets likeFlag to 0, then
     * posts a type 1 event with userLikeFlag 0. It is reached the same way, so userInfoBean data
     * is present.
     */
    private fun unLikeUser() {
        val urlParams = HashMap<String, Any>()
        urlParams["likeUserId"] = intent.getIntExtra("postUserId", 0)
        urlParams["token"] = User.getInstance().token
        rxLifeScope.launch({
            RxHttp.postJson("/app/user/unLikeUser")
                .addAll(JSONObject(urlParams).toString())
                .toClass<LikeUserBean>().await().let { infoBean ->
                    if (infoBean.code == 1) {
                        item!!.findViewById<TextView>(R.id.tv_addfocus).text = "关注"
                        item!!.findViewById<TextView>(R.id.tv_addfocus)
                            .setTextColor(Color.parseColor("#FFFFFF"))
                        item!!.findViewById<TextView>(R.id.tv_addfocus)
                            .setBackgroundResource(R.drawable.button_login_shape_yellow)
                        userInfoBean!!.data!!.likeFlag = 0
                        val bean = EventBean()
                        bean.type = 1
                        bean.userLikeFlag = 0
                        bean.postUserId = intent.getIntExtra("postUserId", 0)
                        EventBus.getDefault().post(bean)
                    } else {
                        ToastUtil.showToast(this@PersonalHomeActivity, infoBean.message)
                    }
                }
        },{})
    }

    /**
     * Called only from the block confirmation. It sends the intent's user id under the key
     * hmdUserId. On code 1 it changes the tv_shield label and posts a type 4 EventBean with the
     * postUserId. Any other code shows the server message, and request failures are dropped.
     */
    internal fun lhUser() {
        val urlParams = HashMap<String, Any>()
        urlParams["hmdUserId"] = intent.getIntExtra("postUserId", 0)
        urlParams["token"] = User.getInstance().token
        rxLifeScope.launch({
            RxHttp.postJson("/app/user/lhUser")
                .addAll(JSONObject(urlParams).toString())
                .toClass<LikeUserBean>().await().let { infoBean ->
                    if (infoBean.code == 1) {
                        item!!.findViewById<TextView>(R.id.tv_shield).text = "已屏蔽"
                        val bean = EventBean()
                        bean.type = 4
                        bean.postUserId = intent.getIntExtra("postUserId", 0)
                        EventBus.getDefault().post(bean)
                    } else {
                        ToastUtil.showToast(this@PersonalHomeActivity, infoBean.message)
                    }
                }
         },{})
    }
}
