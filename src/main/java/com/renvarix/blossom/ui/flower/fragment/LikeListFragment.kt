/*
 * Shows a paged list of users returned by the getLikeUser endpoint, with a button per row that
 * follows or unfollows that user and a tap that opens the user's home page. Loads start with page
 * reset to 1 from the visibility hint, onResume or pull-to-refresh, and replace userList.
 * Load-more appends the next page. userList is the same list the adapter holds, so every request
 * changes it in place and then hands it back through setNewData. Button taps check the row's
 * isLike to pick likeUser or unLikeUser. These update that row's flag and restyle the tapped
 * TextView only when the reply code is 1.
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
import com.renvarix.blossom.ui.flower.adapter.LikeUserAdapter
import com.renvarix.blossom.ui.flower.bean.LikeUserBean
import com.renvarix.blossom.ui.personalhome.activity.PersonalHomeActivity
import com.renvarix.blossom.view.ToastUtil
import kotlinx.android.synthetic.main.fragment_likelist.*
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toClass

class LikeListFragment : BaseFragment(){
    /**
     * Created in onViewCreated; the later non-null assertions rely on the view existing before any
     * request returns.
     */
    var likeUserAdapter: LikeUserAdapter? = null
    /**
     * Next page to request. A success increments it, e.g. a refresh that succeeds leaves 2, so the
     * following load-more asks for page 2.
     */
    var page = 1
    /**
     * This instance is passed to the adapter, so changes here must be followed by setNewData for
     * the rows to update.
     */
    var userList = mutableListOf<LikeUserBean.DataBean>()
    /**
     * Last visibility hint received; onResume reloads only while it is true.
     */
    private var isShow = false
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_likelist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(context)
        likeUserAdapter= LikeUserAdapter(userList)
        recyclerView.adapter = likeUserAdapter
        // The action depends on the row's current isLike, which likeUser and unLikeUser flip only
        // after a successful reply.
        likeUserAdapter!!.setOnLikeListener(object : LikeUserAdapter.OnLikeListener {
            override fun onLike(textView: TextView, position: Int) {
                if (userList[position].isLike){
                    unLikeUser(userList[position].userId,position,textView)
                }else{
                    likeUser(userList[position].userId,position,textView)
                }

            }
        })
        // Opens the tapped user's home page, passing their userId as the "postUserId" extra.
        recyclerView.setOnItemClickListener { view, position ->
            val data = userList[position]
            val intent = Intent(context, PersonalHomeActivity::class.java)
            intent.putExtra("postUserId",data.userId)
            startActivity(intent)
        }
        // Refresh restarts from page 1 with no progress dialog; the refresh spinner shows progress
        // instead.
        recyclerView.setOnRefreshListener {
            page = 1
            getLikeUser(false)
        }
        // Load-more does not reset page, so it requests the page after the last success.
        recyclerView.setOnLoadMoreListener {
            getLikeUser(true)
        }
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Before its first resume the page is loaded by onResume, not twice.
            if (isResumed) {
                showProgressDialog("请稍候")
                page = 1
                getLikeUser(false)
            }
            isShow = true
        } else {
            isShow = false
        }
    }

    /**
     * A visible fragment reloads page 1 each time it resumes, for example on returning from
     * PersonalHomeActivity.
     */
    override fun onResume() {
        super.onResume()
        if (isShow){
            showProgressDialog("请稍候")
            page = 1
            getLikeUser(false)
        }
    }
    /**
     * With isLoadMore, results are appended to userList. Otherwise they replace it.
     */
    private fun getLikeUser(isLoadMore: Boolean) {
        // Page and token are sent as a JSON body.
        val postRequest = HashMap<String, Any>()
        postRequest["page"] = page
        postRequest["token"] = User.getInstance().token
        rxLifeScope.launch({
            val getLikeUserBean = RxHttp.postJson("/app/user/getLikeUser")
                    .addAll(JSONObject(postRequest).toString())
                    .toClass<LikeUserBean>()
                    .await()
            // Any reply closes the dialog, whatever its code.
            hideProgressDialog()

            if (getLikeUserBean.code == 1) {
                    // Both modes advance page after a success.
                    page++
                    if (isLoadMore) {
                        if (getLikeUserBean.data != null)
                            userList.addAll(getLikeUserBean.data!!)
                        likeUserAdapter!!.setNewData(userList)
                    } else {
                    userList.clear()
                    if (getLikeUserBean.data != null)
                        userList.addAll(getLikeUserBean.data!!)
                    likeUserAdapter!!.setNewData(userList)
                    // Only the replacing branch stops the refresh spinner.
                    recyclerView.setRefreshing(false)
                }
            } else if (getLikeUserBean.code == 102) {
                // Code 102 ends load-more and leaves the list and page as they were.
                recyclerView.loadMoreEnd()
            }else if (getLikeUserBean.code==100){
                // Code 100 empties the list, which then brings up the empty view below.
                userList.clear()
                likeUserAdapter!!.setNewData(userList)
            } else {
                // Any other code shows the server message and stops refreshing without changing
                // the list.
                ToastUtil.showToast(context, getLikeUserBean.message)
                recyclerView.setRefreshing(false)
            }
            // This runs after every response that arrives, whatever its code, so the empty view
            // tracks userList even when the list was left unchanged.
            if (userList.size == 0) {
                recyclerView.setStateView(R.layout.view_empty)
                recyclerView.setStateViewEnabled(true)
            } else {
                recyclerView.setStateViewEnabled(false)
            }
        }, {
            // On failure the dialog closes and the refresh ends; the list and page stay unchanged.
            hideProgressDialog()
            recyclerView.setRefreshing(false)
        })

    }

    /**
     * Follows the given user. On code 1 the row's flag is set and the tapped TextView is restyled
     * directly, without notifying the adapter.
     */
    private fun likeUser(likeUserId: Int, position: Int, textView: TextView) {
        val postRequest = HashMap<String, Any>()
        postRequest["likeUserId"] = likeUserId
        postRequest["token"] = User.getInstance().token
        rxLifeScope.launch({
            val likeUser= RxHttp.postJson("/app/user/likeUser")
                    .addAll(JSONObject(postRequest).toString())
                    .toClass<com.renvarix.blossom.ui.personalhome.bean.LikeUserBean>()
                    .await()
            if (likeUser.code==1){
                    userList[position].isLike=true
                    textView.text="已关注"
                    textView.setBackgroundResource(R.drawable.button_login_shape_gray)
            }else if (likeUser.code==257){
                ToastUtil.showToast(context,"仅可关注其他用户")
            }else{
                ToastUtil.showToast(context,likeUser.message)
            }
        },{

        })
    }
    /**
     * Unfollows the given user. Code 1 clears the row's flag and restores the follow label and
     * shape; every other code shows the server message.
     */
    private fun unLikeUser(likeUserId: Int, position: Int, textView: TextView) {
        val postRequest = HashMap<String, Any>()
        postRequest["likeUserId"] = likeUserId
        postRequest["token"] = User.getInstance().token
        rxLifeScope.launch({
            val likeUser= RxHttp.postJson("/app/user/unLikeUser")
                    .addAll(JSONObject(postRequest).toString())
                    .toClass<com.renvarix.blossom.ui.personalhome.bean.LikeUserBean>()
                    .await()
            if (likeUser.code==1){
                userList[position].isLike=false
                textView.text="关注"
                textView.setBackgroundResource(R.drawable.button_circle_shape)
            }else{
                ToastUtil.showToast(context,likeUser.message)
            }
        },{

        })
    }

}
