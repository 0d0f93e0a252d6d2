/*
 * Drives a vertically paged feed of posts: pages from /app/post/homePost fill flowerList, which
 * the FlowerAdapter shares, and adapter callbacks turn taps into like, follow, open-detail and
 * new-post actions that change that same list once the server answers with code 1. While the
 * fragment is visible and today's date differs from the stored "flowerNowData", a one-second timer
 * counts seconds in SharedPreferences and, once the count reaches 59, reports a daily task through
 * finishWork. An EventBus subscriber, registered in onCreateView and unregistered in onDestroy,
 * keeps flowerList in line with follow, like, reply and removal events posted elsewhere. On resume
 * or show, a user-list dialog is requested only when 48 hours have passed since the stored
 * "dialogShowTime" and no other dialog is up.
 */
package com.renvarix.blossom.ui.home.fragment

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.lottie.LottieAnimationView
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseFragment
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.home.activity.HomeActivity
import com.renvarix.blossom.ui.home.adapter.FlowerAdapter
import com.renvarix.blossom.ui.home.bean.FlowerHomeBean
import com.renvarix.blossom.ui.home.bean.LikePostBean
import com.renvarix.blossom.ui.home.bean.UnLikeUserBean
import com.renvarix.blossom.ui.issueflower.activity.IssueFlowerActivity
import com.renvarix.blossom.ui.members.bean.MembersBean
import com.renvarix.blossom.ui.personalhome.activity.PersonalHomeActivity
import com.renvarix.blossom.ui.personalhome.activity.PlayListActivity
import com.renvarix.blossom.ui.personalhome.bean.EventBean
import com.renvarix.blossom.ui.personalhome.bean.LikeUserBean
import com.renvarix.blossom.ui.selfdiscipline.activity.SelfDisciplineActivity
import com.renvarix.blossom.utils.SharedPreferencesUtil
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.AlertDialog5
import com.renvarix.blossom.view.IconFontTextView
import com.renvarix.blossom.view.ToastUtil
import com.renvarix.blossom.widget.PagerLayoutManager
import me.jingbin.library.ByRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class FlowerFragment : BaseFragment() {

    /**
     * Created in onViewCreated over flowerList, so every callback below indexes the same items the
     * adapter was given; it is null before the view exists.
     */
    var flowerAdapter: FlowerAdapter? = null
    /**
     * Handle of the running daily-task timer, or null when none runs; each start cancels and
     * clears the previous one first, and onPause, hiding and the final tick cancel it, so this
     * field never holds more than one ticking task.
     */
    var schedule: ScheduledFuture<*>? = null
    /**
     * Index in flowerList of the post whose add button began a new post, or 0 for the top add
     * button; onActivityResult inserts the returned post next to it.
     */
    var selectPosition = 0
    /**
     * Backing list given to the adapter; it is changed in place (clear, addAll, add, removeAt) and
     * never reassigned, so the fragment and adapter keep working on one list object.
     */
    var flowerList: MutableList<FlowerHomeBean.DataBean> = ArrayList()
    /**
     * Next page to request: reset to 1 for a refresh and raised by one after each response with
     * code 1. Example: the first load sends 1 and leaves 2; a load-more then sends 2 and leaves 3.
     */
    var page = 1
    /**
     * Single background thread that runs the once-a-second task; the same executor is reused for
     * each new schedule.
     */
    var scheduleService: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_flower, container, false)
        // Paired with the unregister in onDestroy; from here on eventBeanEventBus receives
        // EventBean posts on the main thread.
        EventBus.getDefault().register(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).layoutManager = PagerLayoutManager(context, LinearLayoutManager.VERTICAL)
        flowerAdapter = FlowerAdapter(flowerList)
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).adapter = flowerAdapter
        // Pull-to-refresh restarts from page 1 and asks homePost to replace the list rather than
        // append to it.
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setOnRefreshListener(object : ByRecyclerView.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                homePost(false)
            }
        })
        // Load-more sends the current page and appends; it depends on page having been advanced by
        // the previous successful response.
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setOnLoadMoreListener(object : ByRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                homePost(true)
            }
        })
        // Image taps and item selection both open PlayListActivity with the same eleven extras
        // taken from the tapped post.
        flowerAdapter!!.setOnImageClickListener(object : FlowerAdapter.OnImageClickListener {
            override fun onImageClick(view: View, position: Int) {
                val dataBean: FlowerHomeBean.DataBean = flowerList.get(position)
                val intent: Intent = Intent(context, PlayListActivity::class.java).apply {
                    putExtra("userLikeFlag", dataBean.userLikeFlag)
                    putExtra("likeFlag", dataBean.likeFlag)

                    putExtra("postTitle", dataBean.postTitle)
                    putExtra("postContent", dataBean.postContent)
                    putExtra("postId", dataBean.postId)
                    putExtra("postTime", dataBean.postTime)
                    putExtra("postImages", dataBean.postImages)

                    putExtra("postUserHeadPic", dataBean.postUserHeadPic)
                    putExtra("postUserName", dataBean.postUserName)
                    putExtra("postUserId", dataBean.postUserId)
                    putExtra("replyNum", dataBean.replyNum)
                }
                startActivity(intent)
            }
        })
        flowerAdapter!!.setOnLikeListener(
            object : FlowerAdapter.OnLikeListener {
                // A post whose likeFlag is not 1 is liked; a liked post is unliked only when type
                // is not 0, so a type 0 tap on a liked post does nothing. Logged-out users get the
                // login tip instead.
                override fun onLike(tv_likecount: TextView, lottieAnimationView: LottieAnimationView, iconFontTextView: IconFontTextView, position: Int, type: Int) {
                    val dataBean: FlowerHomeBean.DataBean = flowerList.get(position)
                    if (UserUtil.isLogin()) {
                        if (dataBean.likeFlag != 1) {
                            likePost(dataBean.postId, tv_likecount, lottieAnimationView, iconFontTextView, position, type)
                        } else {
                            if (type != 0) {
                                cancelLikePost(dataBean.postId, tv_likecount, lottieAnimationView, iconFontTextView, position)
                            }
                        }
                    } else {
                        showLoginTip()
                    }
                }

            }
        )
        flowerAdapter!!.setOnFocusListener(object : FlowerAdapter.OnFocusListener {
            override fun onFocus(imageView: ImageView, position: Int) {
                if (UserUtil.isLogin()) {
                    val dataBean: FlowerHomeBean.DataBean = flowerList.get(position)
                    // userLikeFlag 1 means the author is followed, so the tap unfollows; any other
                    // value follows.
                    if (dataBean.userLikeFlag != 1) {
                        likeUser(position, dataBean.postUserId, imageView)
                    } else {
                        unLikeUser(position, dataBean.postUserId, imageView)
                    }
                } else {
                    showLoginTip()
                }
            }
        })
        flowerAdapter!!.setOnItemSelectListener(object : FlowerAdapter.OnItemSelectListener {
            override fun onItemSelect(view: View, i: Int) {
                val dataBean: FlowerHomeBean.DataBean = flowerList.get(i)
                val intent: Intent = Intent(context, PlayListActivity::class.java)
                intent.putExtra("userLikeFlag", dataBean.userLikeFlag)
                intent.putExtra("likeFlag", dataBean.likeFlag)
                intent.putExtra("postTitle", dataBean.postTitle)
                intent.putExtra("postContent", dataBean.postContent)
                intent.putExtra("postId", dataBean.postId)
                intent.putExtra("postTime", dataBean.postTime)
                intent.putExtra("postImages", dataBean.postImages)
                intent.putExtra("postUserHeadPic", dataBean.postUserHeadPic)
                intent.putExtra("postUserName", dataBean.postUserName)
                intent.putExtra("postUserId", dataBean.postUserId)
                intent.putExtra("replyNum", dataBean.replyNum)
                startActivity(intent)
            }
        })
        flowerAdapter!!.setOnShareListener(object : FlowerAdapter.OnShareListener {
            override fun onShare(view: View, position: Int) {

            }
        })
        flowerAdapter!!.setOnPersonIconListener(object : FlowerAdapter.OnPersonIconListener {
            override fun onPersonIcon(view: View, i: Int) {
                val dataBean: FlowerHomeBean.DataBean = flowerList.get(i)
                startActivity(Intent(context, PersonalHomeActivity::class.java).putExtra("postUserId", dataBean.postUserId))
            }
        })
        // While the "isRead" preference is false, the self-discipline screen opens first as
        // request 2; its OK result in onActivityResult then opens IssueFlowerActivity as request
        // 1.
        flowerAdapter!!.setOnAddClickListener(object : FlowerAdapter.OnAddClickListener {
            override fun onAddClick(view: View, position: Int) {
                if (UserUtil.isLogin()) {
                    selectPosition = position
                    if (!SharedPreferencesUtil.getBoolean(context, "isRead", false)!!) {
                        startActivityForResult(Intent(context, SelfDisciplineActivity::class.java), 2)

                    } else {
                        startActivityForResult(Intent(context, IssueFlowerActivity::class.java), 1)

                    }

                } else {
                    showLoginTip()
                }

            }
        })
        // Initial load of page 1, replacing whatever flowerList holds.
        homePost(false)
        // Follows the same login and "isRead" flow as an item's add button, but anchors the later
        // insert at index 0.
        requireView().findViewById<ImageView>(R.id.iv_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (UserUtil.isLogin()) {
                    selectPosition = 0
                    if (!SharedPreferencesUtil.getBoolean(context, "isRead", false)!!) {
                        startActivityForResult(Intent(context, SelfDisciplineActivity::class.java), 2)
                    } else {
                        startActivityForResult(Intent(context, IssueFlowerActivity::class.java), 1)
                    }

                } else {
                    showLoginTip()
                }

            }
        })

        // Built once here; showUnLikeDialog checks that it exists and is not showing before asking
        // for users.
        alertDialogs = AlertDialog5(context).builder()
    }

    override fun onResume() {
        super.onResume()
        // Redraws rows on return, since eventBeanEventBus changes follow, like and reply fields
        // for event types 1 to 3 without notifying the adapter.
        flowerAdapter?.notifyDataSetChanged()
        // Only a visible fragment runs the dialog check and the timer; show and hide switches go
        // through onHiddenChanged instead.
        if (!isHidden) {
            showUnLikeDialog()
            // The timer starts only when today's local date as yyyy-MM-dd differs from
            // "flowerNowData", which finishWork writes after the task succeeds, so after one
            // success no timer starts again that day.
            if (SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis())) != SharedPreferencesUtil.getString(context, "flowerNowData", "")) {
                // Cancelling the earlier future first keeps two tasks from adding to "flowerTime"
                // at the same time.
                if (schedule != null) {
                    schedule!!.cancel(true)
                    schedule = null
                }
                // First tick after 1 s, then every 1 s. The count lives in SharedPreferences, so
                // seconds counted before a pause are kept: a tick that reads 0..58 stores 1..59,
                // and the tick that reads 59 stops the timer and calls finishWork. From 0 that is
                // 60 ticks, about a minute. If finishWork does not succeed, "flowerTime" stays at
                // 59 and the next start reaches finishWork on its first tick.
                schedule = scheduleService.scheduleAtFixedRate(Runnable {
                    val count = SharedPreferencesUtil.getInt(context, "flowerTime", 0)
                    Log.e("schedule", count.toString())
                    if (count + 1 < 60) {
                        SharedPreferencesUtil.putInt(context, "flowerTime", count + 1)
                    } else {
                        if (schedule != null) {
                            schedule!!.cancel(true)
                            schedule = null
                        }
                        finishWork()
                    }
                }, 1000, 1000, TimeUnit.MILLISECONDS)
            }

        }
    }

    override fun onPause() {
        super.onPause()
        // Stops counting while paused; "flowerTime" keeps the seconds already counted.
        if (schedule != null) {
            schedule!!.cancel(true)
            schedule = null
        }
    }

    /**
     * Showing the fragment again reloads page 1 behind a progress dialog, restarts the same timer
     * as onResume and runs the dialog check; hiding it only stops the timer.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            page = 1
            showProgressDialog("请稍候")
            homePost(false)
            if (SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis())) != SharedPreferencesUtil.getString(context, "flowerNowData", "")) {
                if (schedule != null) {
                    schedule!!.cancel(true)
                    schedule = null
                }
                schedule = scheduleService.scheduleAtFixedRate(Runnable {
                    val count = SharedPreferencesUtil.getInt(context, "flowerTime", 0)
                    Log.e("schedule", count.toString())
                    if (count + 1 < 60) {
                        SharedPreferencesUtil.putInt(context, "flowerTime", count + 1)
                    } else {
                        if (schedule != null) {
                            schedule!!.cancel(true)
                            schedule = null
                        }
                        finishWork()
                    }
                }, 1000, 1000, TimeUnit.MILLISECONDS)
            }
            showUnLikeDialog()
        } else {
            if (schedule != null) {
                schedule!!.cancel(true)
                schedule = null
            }
        }
    }

    /**
     * Asks for the user list only when all of these hold: the host HomeActivity's myDialog exists
     * and is not showing, 48 h (172,800,000 ms) have passed since the stored "dialogShowTime",
     * alertDialogs exists and is not showing, and the user is logged in. With no stored time the
     * default 0 passes the time test. The cast requires the fragment to be hosted by a
     * HomeActivity.
     */
    fun showUnLikeDialog() {
        //每隔48小时最多请求一次用户列表并弹窗
        if ((context as HomeActivity?)!!.myDialog != null) {
            if (!(context as HomeActivity?)!!.myDialog!!.isShowing) {
                if ((SharedPreferencesUtil.getLong(context, "dialogShowTime", 0) + (48 * 60 * 60 * 1000)) <= System.currentTimeMillis()) {
                    if (alertDialogs != null && !alertDialogs!!.isShowing) {
                        if (UserUtil.isLogin()) {
                            getUnLikeBackUser()
                        }
                    }
                }
            }
        }
    }

    /**
     * 完成每日任务
     */
    fun finishWork() {
        // Without a login nothing is sent and "flowerTime" is left as it was. On code 1 it records
        // today's date, which stops further timers for the day, zeroes the second count and calls
        // HomeActivity.showTips; other codes and failed requests change nothing.
        if (!UserUtil.isLogin()) {
            return
        }
        val map: MutableMap<String, Any> = HashMap()
        map["token"] = User.getInstance().token
        map["workId"] = 4
        rxLifeScope.launch({
            val bean = RxHttp.postJson("/app/userDayWork/finishWork").addAll(JSONObject(map).toString()).toParser(object : SimpleParser<MembersBean>() {}).await()
            if (bean.code == 1) {
                val date = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
                SharedPreferencesUtil.putString(context, "flowerNowData", date)
                SharedPreferencesUtil.putInt(context, "flowerTime", 0)
                (activity as HomeActivity?)!!.showTips()
            }
        }, {
        })
    }

    /**
     * Dialog that lists the users returned by getUnLikeBackUser; null until onViewCreated builds
     * it.
     */
    var alertDialogs: AlertDialog5? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results act: request 1 brings back a new post from IssueFlowerActivity, while
        // request 2 means the self-discipline screen was accepted and moves on to
        // IssueFlowerActivity.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The new post is rebuilt field by field from the result extras, with 0 for any
                // missing int extra.
                var flowerJson: FlowerHomeBean.DataBean = FlowerHomeBean.DataBean()
                flowerJson.userLikeFlag = data!!.getIntExtra("userLikeFlag", 0)
                flowerJson.likeFlag = data.getIntExtra("likeFlag", 0)
                flowerJson.likeNum = data.getIntExtra("likeNum", 0)
                flowerJson.postContent = data.getStringExtra("postContent")
                flowerJson.postId = data.getIntExtra("postId", 0)
                flowerJson.postImages = data.getStringExtra("postImages")
                flowerJson.postTime = data.getStringExtra("postTime")
                flowerJson.postTitle = data.getStringExtra("postTitle")
                flowerJson.postUserHeadPic = data.getStringExtra("postUserHeadPic")
                flowerJson.postUserId = data.getIntExtra("postUserId", 0)
                flowerJson.postUserName = data.getStringExtra("postUserName")
                flowerJson.replyNum = data.getIntExtra("replyNum", 0)
                // The new post goes right after the item whose add button was tapped; the top add
                // button sets selectPosition to 0. Example: tapping add on item 3 inserts at index
                // 4, which is row 5 of the list, below its pull-to-refresh row.
                if (flowerList.size > 0) {
                    flowerList.add(selectPosition + 1, flowerJson)
                    flowerAdapter!!.notifyItemInserted(selectPosition + 2)
                    requireView().findViewById<ByRecyclerView>(R.id.recyclerView).scrollToPosition(selectPosition + 2)
                } else {
                    // An empty list takes the post at selectPosition itself, because index
                    // selectPosition + 1 would be past the end of the list; with selectPosition 0
                    // the post becomes the only item.
                    flowerList.add(selectPosition, flowerJson)
                    flowerAdapter!!.notifyItemInserted(selectPosition + 1)
                }
            } else if (requestCode == 2) {
                startActivityForResult(Intent(context, IssueFlowerActivity::class.java), 1)

            }

        }
    }

    /**
     * isPage true appends the response to flowerList; false clears the list first. The token is
     * sent only when logged in, so logged-out users still get a feed. Every response, whatever its
     * code, hides the progress dialog.
     */
    private fun homePost(isPage: Boolean) {
        val map: MutableMap<String, Any> = HashMap()
        if (UserUtil.isLogin()) {
            map["token"] = User.getInstance().token
        }
        map["page"] = page
        rxLifeScope.launch({
            val bean = RxHttp.postJson("/app/post/homePost"
            ).addAll(JSONObject(map).toString()).toParser(object : SimpleParser<FlowerHomeBean>() {}).await()
            hideProgressDialog()
            if (bean.code == 1) {
                // page advances only on code 1, so a page answered with any other code is
                // requested again next time.
                page++
                if (isPage) {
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
                    // Of the pages that arrive, only a refreshed one ends the pull-to-refresh
                    // spinner; an error code or a failed request ends it below.
                    requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
                }
            } else if (bean.code == 102) {
                // Code 102 is handled as the end of the feed: a toast, loadMoreEnd on the list,
                // and page left unchanged.
                ToastUtil.showToast(context, "暂无更多数据了哦")
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreEnd()
            } else if (bean.code == 100) {
                // Code 100 empties the feed and shows the same toast as code 102.
                flowerList.clear()
                flowerAdapter!!.setNewData(flowerList)
                ToastUtil.showToast(context, "暂无更多数据了哦")
            } else {
                // Any other code shows the server's message and stops the refresh spinner.
                ToastUtil.showToast(context, bean.message)
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
            }
        }, {
            // A failed request still hides the progress dialog and stops the refresh spinner.
            hideProgressDialog()
            requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
        })
    }

    /**
     * 发送点赞 收藏请求
     */
    private fun likePost(postId: Int, tv_likecount: TextView, lottieAnimationView: LottieAnimationView, iconFontTextView: IconFontTextView, position: Int, type: Int) {
        // Only reached for a post not yet liked. On code 1 the item is read again from flowerList;
        // type 0 only ever sets the like, while other types toggle from the current likeFlag,
        // which for an unliked post also sets it: the animation plays, the icon turns red and
        // likeNum rises by one. Example: likeNum 7 becomes 8 and the count text shows 8.
        val map: MutableMap<String, Any> = HashMap()
        map["postId"] = postId
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val bean = RxHttp.postJson("/app/post/likePost").addAll(JSONObject(map).toString()).toParser(object : SimpleParser<LikePostBean>() {}).await()
            if (bean.code == 1) {
                val likeJson = flowerList.get(position)
                if (type == 0) {
                    if (likeJson.likeFlag != 1) {
                        lottieAnimationView.visibility = View.VISIBLE
                        lottieAnimationView.playAnimation()
                        iconFontTextView.setTextColor(resources.getColor(R.color.color_FF0041))
                        likeJson.likeFlag = 1
                        likeJson.likeNum = likeJson.likeNum + 1
                    }
                } else {
                    if (likeJson.likeFlag != 1) {
                        lottieAnimationView.visibility = View.VISIBLE
                        lottieAnimationView.playAnimation()
                        iconFontTextView.setTextColor(resources.getColor(R.color.color_FF0041))
                    } else {
                        lottieAnimationView.visibility = View.INVISIBLE
                        iconFontTextView.setTextColor(resources.getColor(R.color.colorWhite))
                    }
                    if (likeJson.likeFlag == 1) {
                        likeJson.likeFlag = 0
                        likeJson.likeNum = likeJson.likeNum - 1
                    } else {
                        likeJson.likeFlag = 1
                        likeJson.likeNum = likeJson.likeNum + 1
                    }
                }
                tv_likecount.setText(likeJson.likeNum.toString())
            } else if (bean.code == 257) {
                // Code 257 shows a fixed toast instead of the server message and changes nothing.
                ToastUtil.showToast(context, "仅可收藏其他用户")
            } else {
                ToastUtil.showToast(context, bean.message)
            }
        }, {
        })

    }

    /**
     * 取消点赞 收藏请求
     */
    private fun cancelLikePost(postId: Int, tv_likecount: TextView, lottieAnimationView: LottieAnimationView, iconFontTextView: IconFontTextView, position: Int) {
        // Only reached for a liked post with type not 0. On code 1 it toggles from the current
        // likeFlag, so a liked post goes to 0, its animation is hidden, the icon turns white and
        // likeNum drops by one, e.g. 8 becomes 7.
        val map: MutableMap<String, Any> = HashMap()
        map["postId"] = postId
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val bean = RxHttp.postJson("/app/post/cancelLikePost").addAll(JSONObject(map).toString()).toParser(object : SimpleParser<LikePostBean>() {}).await()
            if (bean.code == 1) {
                val likeJson = flowerList.get(position)
                if (likeJson.likeFlag != 1) {
                    lottieAnimationView.visibility = View.VISIBLE
                    lottieAnimationView.playAnimation()
                    iconFontTextView.setTextColor(resources.getColor(R.color.color_FF0041))
                } else {
                    lottieAnimationView.visibility = View.INVISIBLE
                    iconFontTextView.setTextColor(resources.getColor(R.color.colorWhite))
                }
                if (likeJson.likeFlag == 1) {
                    likeJson.likeFlag = 0
                    likeJson.likeNum = likeJson.likeNum - 1
                } else {
                    likeJson.likeFlag = 1
                    likeJson.likeNum = likeJson.likeNum + 1
                }
                tv_likecount.setText(likeJson.likeNum.toString())
            } else {
                ToastUtil.showToast(context, bean.message)
            }
        }, {
        })
    }

    /**
     * 关注用户请求
     */
    private fun likeUser(position: Int, postUserId: Int, imageView: ImageView) {
        // On success every post in flowerList by that author is marked followed, not just the
        // tapped one; the tapped follow button is hidden and the whole list is redrawn. Code 257
        // gets a fixed toast.
        val map: MutableMap<String, Any> = HashMap()
        map["likeUserId"] = postUserId
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val bean = RxHttp.postJson("/app/user/likeUser").addAll(JSONObject(map).toString()).toParser(object : SimpleParser<LikeUserBean>() {}).await()
            if (bean.code == 1) {
                for (i in 0 until flowerList.size) {
                    if (flowerList.get(i).postUserId == postUserId) {
                        flowerList.get(i).userLikeFlag = 1
                    }
                }
                imageView.visibility = View.GONE
                flowerAdapter!!.notifyDataSetChanged()
            } else if (bean.code == 257) {
                ToastUtil.showToast(context, "仅可关注其他用户")
            } else {
                ToastUtil.showToast(context, bean.message)
            }
        }, {
        })
    }

    /**
     * 取消关注用户请求
     */
    private fun unLikeUser(position: Int, postUserId: Int, imageView: ImageView) {
        // Counterpart of likeUser: on success all posts by the author get userLikeFlag 0 and the
        // tapped follow button is shown again.
        val map: MutableMap<String, Any> = HashMap()
        map["likeUserId"] = postUserId
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val bean = RxHttp.postJson("/app/user/unLikeUser").addAll(JSONObject(map).toString()).toParser(object : SimpleParser<LikeUserBean>() {}).await()
            if (bean.code == 1) {
                for (i in 0 until flowerList.size) {
                    if (flowerList.get(i).postUserId == postUserId) {
                        flowerList.get(i).userLikeFlag = 0
                    }
                }
                imageView.visibility = View.VISIBLE
                flowerAdapter!!.notifyDataSetChanged()
            } else {
                ToastUtil.showToast(context, bean.message)
            }
        }, {
        })
    }

    /**
     * 请求用户列表并在弹窗中显示
     */
    private fun getUnLikeBackUser() {
        // Requests page 1 only. On code 1 the returned users are copied into a new list and shown
        // in alertDialogs with setCancelable(false); other codes and failed requests show nothing.
        val map: MutableMap<String, Any> = HashMap()
        map["page"] = 1
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val bean = RxHttp.postJson("/app/user/getUnLikeBackUser").addAll(JSONObject(map).toString()).toParser(object : SimpleParser<UnLikeUserBean>() {}).await()
            if (bean.code == 1) {
                val likeUserList: ArrayList<UnLikeUserBean.DataBean> = ArrayList()
                likeUserList.addAll(bean.data!!)
                alertDialogs!!.setCancelable(false).show(likeUserList)
            }
        }, {
        })
    }

    /**
     * Runs on the main thread. Type 1 sets the follow flag on all posts by postUserId; type 2 sets
     * likeFlag on posts with postId and moves likeNum by one; type 3 adds one reply; type 4
     * removes every post by postUserId. Only type 4 notifies the adapter here, and other types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBeanEventBus(eventBean: EventBean) {//事件回调接收

        if (eventBean.type == 1) {
            var postUserId = eventBean.postUserId
            var userLikeFlag = eventBean.userLikeFlag
            for (i in 0 until flowerList.size) {
                if (flowerList.get(i).postUserId == postUserId) {
                    flowerList.get(i).userLikeFlag = userLikeFlag
                }
            }
        } else if (eventBean.type == 2) {
            var postId = eventBean.postId
            var likeFlag = eventBean.likeFlag
            for (i in 0 until flowerList.size) {
                if (flowerList.get(i).postId == postId) {
                    flowerList.get(i).likeFlag = likeFlag
                    // Any likeFlag other than 0 counts as a like: likeNum 5 becomes 4 for 0 and 6
                    // for 1.
                    if (likeFlag == 0) {
                        flowerList.get(i).likeNum = flowerList.get(i).likeNum - 1
                    } else {
                        flowerList.get(i).likeNum = flowerList.get(i).likeNum + 1
                    }
                }
            }
        } else if (eventBean.type == 3) {
            var postId = eventBean.postId
            for (i in 0 until flowerList.size) {
                if (flowerList.get(i).postId == postId) {
                    flowerList.get(i).replyNum = flowerList.get(i).replyNum + 1
                }
            }
        } else if (eventBean.type == 4) {
            var postUserId = eventBean.postUserId
            // Walks backwards so removeAt never shifts items not yet checked; a forward walk would
            // skip the item right after each removal.
            for (i in flowerList.size - 1 downTo 0) {
                if (flowerList.get(i).postUserId == postUserId) {
                    flowerList.removeAt(i)
                }
            }
            flowerAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering in onDestroy rather than on view teardown lets events keep updating
        // flowerList while the view is gone.
        EventBus.getDefault().unregister(this)
    }
}
