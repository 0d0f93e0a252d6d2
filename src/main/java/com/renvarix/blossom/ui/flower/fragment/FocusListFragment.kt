/*
 * Shows the user's liked posts in a two-column staggered grid, loaded page by page from the
 * server, and lets the user like, unlike or open each post. Loading follows visibility:
 * setUserVisibleHint and onResume reset page to 1 and call getLikePost when the fragment is shown,
 * and pull-to-refresh and load-more call it as well. flowerList is the one list shared by the
 * adapter, the click handlers and the network callbacks, so it is changed in place and passed to
 * the adapter again after each load. Like and unlike requests change an item's likeFlag and its
 * icon colour only when the server answers with code 1. Each time the fragment becomes visible it
 * also calls clearRemovePost, until one of those calls succeeds.
 */
package com.renvarix.blossom.ui.flower.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseFragment
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.flower.adapter.LikePostAdapter
import com.renvarix.blossom.ui.flower.bean.LikePostBean
import com.renvarix.blossom.ui.personalhome.activity.PlayListActivity
import com.renvarix.blossom.view.AlertDialog
import com.renvarix.blossom.view.IconFontTextView
import com.renvarix.blossom.view.ToastUtil
import kotlinx.android.synthetic.main.fragment_focuslist.*
import me.jingbin.library.ByRecyclerView
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toClass

class FocusListFragment : BaseFragment() {
    /**
     * Created in onViewCreated; the later non-null assertions assume no callback runs before that.
     */
    var flowerAdapter: LikePostAdapter? = null
    /**
     * Set only by setUserVisibleHint, so onResume loads data only while the fragment is marked
     * visible.
     */
    private var isShow: Boolean = false
    /**
     * Next page to request: reset to 1 for a fresh load and increased after every code-1 response,
     * so after a refresh it is 2 and the next load-more asks for page 2.
     */
    var page: Int = 1
    /**
     * The adapter gets this same instance, so clearing or adding here changes what it shows once
     * setNewData is called.
     */
    var flowerList: MutableList<LikePostBean.DataBean> = ArrayList()
    /**
     * Stays true until clearRemovePost gets code 1, so a failed or rejected call is tried again on
     * the next visible call.
     */
    var isFristLoad = true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_focuslist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView!!.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        flowerAdapter = LikePostAdapter(flowerList)
        recyclerView!!.adapter = flowerAdapter
        flowerAdapter!!.setOnLikeListener(object : LikePostAdapter.OnLikeListener {
            override fun onLike(v: IconFontTextView, position: Int) {
                // The item's current likeFlag picks the request: 1 sends an unlike, any other
                // value sends a like.
                if (flowerList[position].likeFlag == 1) {
                    cancelLikePost(flowerList[position].postId, position, v)
                } else {
                    likePost(flowerList[position].postId, position, v)
                }

            }

        })
        // Copies the tapped item's fields into extras for PlayListActivity; replyNum is always
        // sent as 0.
        recyclerView!!.setOnItemClickListener(ByRecyclerView.OnItemClickListener { view, position ->
            val bean = flowerList[position]
            val intent = Intent(context, PlayListActivity::class.java)
            intent.putExtra("userLikeFlag", bean.userLikeFlag)
            intent.putExtra("likeFlag", bean.likeFlag)
            intent.putExtra("postTitle", bean.postTitle)
            intent.putExtra("postContent", bean.postContent)
            intent.putExtra("postId", bean.postId)
            intent.putExtra("postTime", bean.postTime)
            intent.putExtra("postImages", bean.postImages)
            intent.putExtra("postUserHeadPic", bean.postUserHeadPic)
            intent.putExtra("postUserName", bean.postUserNickName)
            intent.putExtra("postUserId", bean.postUserId)
            intent.putExtra("replyNum", 0)
            startActivity(intent)
        })
        recyclerView!!.setOnRefreshListener(ByRecyclerView.OnRefreshListener {
            // A refresh restarts at page 1 and replaces the list, while load-more keeps the page
            // left by the last successful load.
            page = 1
            getLikePost(false)
        })
        recyclerView!!.setOnLoadMoreListener(ByRecyclerView.OnLoadMoreListener {
            getLikePost(true)
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Before its first resume the page is loaded by onResume, not twice.
            if (isResumed) {
                showProgressDialog("请稍候")
                page = 1
                getLikePost(false)
            }
            isShow = true
            if (isFristLoad) {
                clearRemovePost()
            }
        } else {
            isShow = false
        }
    }

    override fun onResume() {
        super.onResume()
        if (isShow) {
            showProgressDialog("请稍候")
            page = 1
            getLikePost(false)
        }
    }

    private fun getLikePost(isLoadMore: Boolean) {
        // Sends page and token as one JSON body.
        val map: MutableMap<String, Any> = HashMap()
        map["page"] = page
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val data = RxHttp.postJson("/app/post/getLikePost")
                    .addAll(JSONObject(map).toString())
                    .toClass<LikePostBean>().await()
            hideProgressDialog()
            if (data.code == 1) {
                // Increased on every success, even if data.data is null, so an empty page still
                // moves the counter on.
                page++
                if (isLoadMore) {
                    if (data.data != null) {
                        flowerList.addAll(data.data!!)
                    }
                    // The same list instance is passed back after the append, so the adapter shows
                    // old and new items together.
                    flowerAdapter!!.setNewData(flowerList)
                } else {
                    flowerList.clear()
                    if (data.data != null) {
                        flowerList.addAll(data.data!!)
                    }
                    flowerAdapter!!.setNewData(flowerList)
                    // Of the pages that arrive, only a refreshed one stops the refresh indicator;
                    // an unknown code or a failed request stops it below.
                    recyclerView!!.setRefreshing(false)
                }
            } else if (data.code == 102) {
                // Only ends load-more. The list, the page and the refresh indicator stay as they
                // were.
                recyclerView!!.loadMoreEnd()
            } else if (data.code == 100) {
                // Empties the list, so the empty state view below is shown.
                flowerList.clear();
                flowerAdapter!!.setNewData(flowerList)
            } else {
                ToastUtil.showToast(context, data.message)
                recyclerView!!.setRefreshing(false)
            }
            // This runs after every response that arrives, including code 102 and unknown codes. A
            // failed request only hides the dialog and stops the refresh indicator.
            if (flowerList.size == 0) {
                recyclerView!!.setStateView(R.layout.view_empty)
                recyclerView!!.setStateViewEnabled(true)
            } else {
                recyclerView!!.setStateViewEnabled(false)
            }
        }, {
            // On failure the list and page stay unchanged.
            hideProgressDialog()
            recyclerView!!.setRefreshing(false)
        })
    }

    /**
     * Sends postId and token. position is the index captured when the icon was tapped, and it is
     * used to update flowerList after the reply.
     */
    private fun likePost(postId: Int, position: Int, v: IconFontTextView) {
        val map: MutableMap<String, Any> = HashMap()
        map["postId"] = postId
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val data = RxHttp.postJson("/app/post/likePost")
                    .addAll(JSONObject(map).toString())
                    .toClass<com.renvarix.blossom.ui.home.bean.LikePostBean>().await()
            if (data.code == 1) {
                flowerList[position].likeFlag = 1;
                // The flag and the colour are changed together, so the next tap on this icon sends
                // an unlike.
                v.setTextColor(resources.getColor(R.color.color_FF0041))
            } else if (data.code == 257) {
                // Code 257 gets a fixed message instead of the server's message.
                ToastUtil.showToast(context, "仅可收藏其他用户")
            } else {
                ToastUtil.showToast(context, data.message)
            }
        }, {
            // errors are ignored
        })
    }

    /**
     * Mirrors likePost: on code 1 it sets likeFlag to 0 and turns the icon white, so the next tap
     * sends a like again.
     */
    private fun cancelLikePost(postId: Int, position: Int, v: IconFontTextView) {
        val map: MutableMap<String, Any> = HashMap()
        map["postId"] = postId
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val data = RxHttp.postJson("/app/post/cancelLikePost")
                    .addAll(JSONObject(map).toString())
                    .toClass<com.renvarix.blossom.ui.home.bean.LikePostBean>().await()
            if (data.code == 1) {
                flowerList[position].likeFlag = 0;
                v.setTextColor(resources.getColor(R.color.colorWhite))
            } else {
                ToastUtil.showToast(context, data.message)
            }
        }, {
            // errors are ignored
        })
    }

    // Removes favourites whose posts no longer exist and reports how many were cleared
    private fun clearRemovePost() {
        val map: MutableMap<String, Any> = HashMap()
        map["token"] = User.getInstance().token
        // Sends only the token. The reply is parsed with the same bean type that the like calls
        // use.
        rxLifeScope.launch({
            val data = RxHttp.postJson("/app/post/clearRemovePost")
                    .addAll(JSONObject(map).toString())
                    .toClass<com.renvarix.blossom.ui.home.bean.LikePostBean>().await()
            if (data.code == 1) {
                // Cleared only on success, so setUserVisibleHint stops calling this method.
                isFristLoad = false
                // The count is read by turning data.data into text, parsing it as a double and
                // cutting it to an int, so a value of 3.0 shows as 3. Both buttons only close the
                // dialog.
                AlertDialog(context).builder()!!
                        .setGone()
                        .setTitle("提示")
                        .setMsg("已为您清除已删除收藏记录" + data.data.toString().toDouble().toInt() + "条")
                        .setTextColor()
                        .setPositiveButton("确定", null)
                        .setNegativeButton("取消", null)
                        .show()
            }
        }, {
            // errors are ignored
        })
    }
}
