/*
 * Shows a paged list of users who liked the current user, with a like/unlike toggle on each row
 * and a tap-through to that user's home page. onViewCreated binds the ByRecyclerView to an adapter
 * built on the shared userList. Refresh, load-more, becoming visible and resuming all lead to
 * getBeLikeUser, which posts the page number and token and writes the result into userList. The
 * page field is shared state: it is reset to 1 before a fresh load and raised only after a
 * successful response. Row buttons go through likeUser or unLikeUser, which change hgFlag on the
 * same list entry and restyle the tapped TextView in place.
 */
package com.renvarix.blossom.ui.flower.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseFragment
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.flower.adapter.BeLikeUserAdapter
import com.renvarix.blossom.ui.flower.bean.LikeUserBean
import com.renvarix.blossom.ui.personalhome.activity.PersonalHomeActivity
import com.renvarix.blossom.view.ToastUtil
import me.jingbin.library.ByRecyclerView
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toParser

class LikeBackFragment:BaseFragment() {
    /**
     * The adapter is built on this one list instance, and every response changes it in place
     * before handing the same instance back through setNewData.
     */
    var userList:MutableList<LikeUserBean.DataBean>  = arrayListOf()
    /**
     * Number of the next page to request; 1 means the first page.
     */
    var page = 1
    var likeUserAdapter:BeLikeUserAdapter?=null
    /**
     * Holds the latest visibility hint, so onResume reloads only while this fragment is the page
     * the user sees.
     */
    private var isShow = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_likelist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)

        // The adapter is created only here, and the callbacks below and the request handlers
        // dereference it with !!, so they depend on onViewCreated having run.
        likeUserAdapter = BeLikeUserAdapter(userList)
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).adapter = likeUserAdapter
        likeUserAdapter!!.setOnLikeListener(object : BeLikeUserAdapter.OnLikeListener {
            override fun onLike(textView: TextView, position: Int) {
                // hgFlag 1 means this user is already liked back, so a tap unlikes; any other
                // value sends a like.
                if (userList[position].hgFlag == 1) {
                    unLikeUser(userList[position].userId, position,textView)
                } else {
                    likeUser(userList[position].userId, position,textView)
                }
            }

        })
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView)
            .setOnItemClickListener(object : ByRecyclerView.OnItemClickListener {
                override  fun onClick(view: View, position: Int) {
                    val dataBean:LikeUserBean.DataBean = userList[position]
                    val mIntent = Intent(context, PersonalHomeActivity::class.java)
                    mIntent.putExtra("postUserId", dataBean.userId)
                    startActivity(mIntent)
                }
            })
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView)
            .setOnRefreshListener(object : ByRecyclerView.OnRefreshListener {
                override fun onRefresh() {
                    // Refresh starts over from page 1 in replace mode, so the list is cleared
                    // before the new rows arrive.
                    page = 1
                    getBeLikeUser(false)
                }

            })
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView)
            .setOnLoadMoreListener(object : ByRecyclerView.OnLoadMoreListener {
                override fun onLoadMore() {
                    // Load-more keeps the current page; after the first page has loaded, page is
                    // already 2, so this asks for page 2 and appends.
                    getBeLikeUser(true)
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
                getBeLikeUser(false)
            }
            isShow = true
        } else {
            isShow = false
        }

    }

    override fun onResume() {
        super.onResume()
        // When the fragment was hinted visible before it resumed, this branch does the first load
        // that setUserVisibleHint skipped.
        if(isShow){
            showProgressDialog("请稍候")
            page = 1
            getBeLikeUser(false)
        }
    }

    private fun getBeLikeUser(isLoadMore: Boolean) {

        val map: MutableMap<String, Any> = HashMap()
        map["page"] = page
        map["token"] = User.getInstance().token
        // The request runs in the fragment's rxLifeScope; the second lambda handles a failed
        // request.
        rxLifeScope.launch(
            {
                val body = RxHttp.postJson("/app/user/getBeLikeUser")
                    .addAll(JSONObject(map).toString())
                    .toParser<LikeUserBean>()
                    .await()
                hideProgressDialog()
                if (body.code == 1) {
                    // Only a code of 1 advances the page: loading page 1 and then page 2 leaves
                    // page at 3, while codes 102 and 100 leave it unchanged.
                    page++
                    if (isLoadMore) {
                        if (body.data != null)
                            userList.addAll(body.data!!)
                        likeUserAdapter!!.setNewData(userList)
                    } else {
                        userList.clear()
                        if (body.data != null)
                            userList.addAll(body.data!!)
                        likeUserAdapter!!.setNewData(userList)
                        // Of the pages that arrive, only a first page ends the pull-to-refresh
                        // spinner; an unknown code or a failed request ends it below.
                        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
                    }
                } else if (body.code == 102) {
                    // Code 102 ends load-more and leaves the list as it is.
                    requireView().findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreEnd()
                } else if (body.code == 100) {
                    // Code 100 empties the list, whichever mode asked for it.
                    userList.clear()
                    likeUserAdapter!!.setNewData(userList)
                } else {
                    ToastUtil.showToast(context, body.message)
                    requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
                }

                // The empty view is chosen after every response the server answers, whatever its
                // code: for example, a 102 on an already empty list still shows view_empty.
                if (userList.size == 0) {
                    requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setStateView(R.layout.view_empty)
                    requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setStateViewEnabled(true)
                } else {
                    requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setStateViewEnabled(false)
                }
            },
            {
                // On a failed request the progress dialog is still dismissed and the refresh ends,
                // and the list stays unchanged.
                hideProgressDialog()
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
            })
    }

    /**
     * Sends a like for the row's user and restyles the button on success; failures of the request
     * itself are ignored.
     */
    private fun likeUser(userId: Int, position: Int,textView: TextView) {
        val map: MutableMap<String, Any> = HashMap()
        map["likeUserId"] = userId
        map["token"] = User.getInstance().token
        rxLifeScope.launch(
            {
                val body = RxHttp.postJson("/app/user/likeUser")
                    .addAll(JSONObject(map).toString())
                    .toParser<com.renvarix.blossom.ui.personalhome.bean.LikeUserBean>()
                    .await()

                if (body.code == 1) {
                    // Changes the list entry itself, so the next tap on this row goes to
                    // unLikeUser without any adapter rebind.
                    userList[position].hgFlag =1
                    textView.text = "互相关注"
                    textView.setBackgroundResource(R.drawable.button_login_shape_gray)

                } else if (body.code == 257) {
                    // Code 257 gets its own fixed message instead of the server's text.
                    ToastUtil.showToast(context, "仅可关注其他用户")
                } else {
                    ToastUtil.showToast(context, body.message)
                }
            },
            {

            })
    }
    /**
     * Undoes a like for the row's user; it mirrors likeUser but resets hgFlag to 0 and shows the
     * default button style.
     */
    private fun unLikeUser(userId: Int, position: Int,textView: TextView) {
        val map: MutableMap<String, Any> = HashMap()
        map["likeUserId"] = userId
        map["token"] = User.getInstance().token
        rxLifeScope.launch(
            {
                val body = RxHttp.postJson("/app/user/unLikeUser")
                    .addAll(JSONObject(map).toString())
                    .toParser<com.renvarix.blossom.ui.personalhome.bean.LikeUserBean>()
                    .await()
                if (body.code == 1) {
                    // With hgFlag now 0, the next tap on this row sends likeUser again.
                    userList[position].hgFlag =0
                    textView.setText("关注")
                    textView.setBackgroundResource(R.drawable.button_circle_shape)
                }  else {
                    ToastUtil.showToast(context, body.message)
                }
            },
            {

            })
    }
}
