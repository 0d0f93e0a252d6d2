/*
 * Shows the logged-in user's posts in a two-column staggered grid. Posts are fetched page by page
 * from /app/post/loginUserPost using the user's token. onViewCreated binds the adapter to the
 * shared flowerList and wires up item click, refresh, load-more and delete. Refresh, becoming
 * visible and resuming all reset page to 1 and replace the list, while load-more appends to it.
 * Deleting asks for confirmation, calls /app/post/removePost, and removes the item locally when
 * the call succeeds.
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
import com.renvarix.blossom.ui.flower.adapter.MyFlowerAdapter
import com.renvarix.blossom.ui.flower.bean.LoginUserPostBean
import com.renvarix.blossom.ui.home.bean.LikePostBean
import com.renvarix.blossom.ui.personalhome.activity.PlayListActivity
import com.renvarix.blossom.view.AlertDialog
import com.renvarix.blossom.view.ToastUtil
import kotlinx.android.synthetic.main.fragment_flowerlist.view.*
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toClass

class FlowerListFragment : BaseFragment() {
    var flowerAdapter: MyFlowerAdapter? = null
    /**
     * Holds the last visibility hint, so onResume reloads only while the fragment is visible to
     * the user.
     */
    private var isShow = false
    /**
     * The next page to request. It starts at 1 and is incremented only after a response with code
     * 1.
     */
    var page = 1
    /**
     * The same list instance the adapter was built with. Every load or delete changes it and then
     * passes it back through setNewData.
     */
    var flowerList: MutableList<LoginUserPostBean.DataBean> = mutableListOf()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_flowerlist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().recyclerView.run {
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            flowerAdapter = MyFlowerAdapter(flowerList)
            adapter = flowerAdapter
        }

        requireView().recyclerView.setOnItemClickListener { _, position ->
            val bean = flowerList[position]
            val intent = Intent(context, PlayListActivity::class.java)
            // Opens PlayListActivity with the post's fields as extras, with both like flags passed
            // as 0.
            intent.putExtra("userLikeFlag", 0)
            intent.putExtra("likeFlag", 0)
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
        requireView().recyclerView.setOnRefreshListener {
            // Refresh restarts from page 1, and loginUserPost(false) clears the list before adding
            // the results.
            page = 1
            loginUserPost(false)
        }
        requireView().recyclerView.setOnLoadMoreListener {
            // Load-more keeps the current page, which already points one past the last page
            // loaded.
            loginUserPost(true)
        }
        flowerAdapter!!.setOnDeleteClickListener(object : MyFlowerAdapter.OnDeleteClickListener {
            override fun onDeleteClick(position: Int) {
                // Only the positive button deletes; the negative button just dismisses the dialog.
                val dialog = AlertDialog(context).builder()!!
                dialog.setGone().setTitle("提示").setMsg("确认删除该作品？").setTextColor()
                    .setPositiveButton("确定") {
                        removePost(position)
                    }.setNegativeButton("取消", null)
                dialog.show()
            }
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Before its first resume the page is loaded by onResume, not twice.
            if (isResumed) {
                showProgressDialog("请稍候")
                page = 1
                loginUserPost(false)
            }
            isShow = true
        } else {
            isShow = false
        }
    }

    /**
     * Reloads the first page on each resume while the fragment is marked visible.
     */
    override fun onResume() {
        super.onResume()
        if (isShow) {
            showProgressDialog("请稍候")
            page = 1
            loginUserPost(false)
        }
    }

    /**
     * Posts a JSON body of page and token and branches on the result code. Code 1 advances page
     * and appends or replaces the list. Code 102 shows a no-more-data toast and ends load-more.
     * Code 100 empties the list. Any other code only stops refreshing. For example, the first load
     * requests page 1 and sets page to 2, a load-more then requests 2, appends it and sets 3.
     */
    private fun loginUserPost(isLoadMore: Boolean) {
        val map: MutableMap<String, Any> = HashMap()
        map["page"] = page
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val bean = RxHttp.postJson("/app/post/loginUserPost").addAll(JSONObject(map).toString())
                .toClass<LoginUserPostBean>().await()
            hideProgressDialog()
            if (bean.code == 1) {
                page++
                if (isLoadMore) {
                    if (bean.data != null) {
                        flowerList.addAll(bean.data!!)
                    }
                    flowerAdapter!!.setNewData(flowerList)
                } else {
                    flowerList.clear()
                    if (bean.data != null) {
                        flowerList.addAll(bean.data!!)
                    }
                    flowerAdapter!!.setNewData(flowerList)
                    // Of the pages that arrive, only a refreshed one stops the pull-to-refresh
                    // indicator (a load-more ends through loadMoreEnd or the next page); an error
                    // code or a failed request stops it below.
                    requireView().recyclerView.setRefreshing(false)
                }
            } else if (bean.code == 102) {
                ToastUtil.showToast(context, "暂无更多数据了哦")
                requireView().recyclerView.loadMoreEnd()
            } else if (bean.code == 100) {
                flowerList.clear()
                flowerAdapter!!.setNewData(flowerList)
            } else {
                requireView().recyclerView.setRefreshing(false)
            }
            // Shows the empty view whenever the list ends up empty, for instance after code 100 or
            // a first page with no data.
            if (flowerList.size == 0) {
                requireView().recyclerView.setStateView(R.layout.view_empty)
                requireView().recyclerView.isStateViewEnabled = true
            } else {
                requireView().recyclerView.isStateViewEnabled = false
            }
        }, {
            // On a failed request, the list and page are left unchanged and only the progress and
            // refresh indicators are stopped.
            hideProgressDialog()
            requireView().recyclerView.setRefreshing(false)
        })
    }

    /**
     * 删除帖子
     */
    fun removePost(position: Int) {
        val map: MutableMap<String, Any> = HashMap()
        // The position was captured when the dialog opened, and the same index is used for the
        // postId and for removeAt on success.
        map["postId"] = flowerList[position].postId
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val bean = RxHttp.postJson("/app/post/removePost").addAll(JSONObject(map).toString())
                .toClass<LikePostBean>().await()
            if (bean.code == 1) {
                flowerList.removeAt(position)
                flowerAdapter!!.setNewData(flowerList)
            } else {
                ToastUtil.showToast(context, bean.message)
            }
            // Only turns the empty view on. Nothing here turns it off.
            if (flowerList.size == 0) {
                requireView().recyclerView.setStateView(R.layout.view_empty)
                requireView().recyclerView.isStateViewEnabled = true
            }
        }, { })
    }
}
