package com.renvarix.blossom.ui.home.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.rxLifeScope
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.home.fragment.BlukFragment
import com.renvarix.blossom.ui.home.fragment.FlowerFragment
import com.renvarix.blossom.ui.home.fragment.HostFragment
import com.renvarix.blossom.ui.home.fragment.MatchWithFragment
import com.renvarix.blossom.ui.home.fragment.MeFragment
import com.renvarix.blossom.ui.home.fragment.MessageFragment
import com.renvarix.blossom.ui.personalhome.activity.PersonalHomeActivity
import com.renvarix.blossom.ui.personalhome.activity.PlayListActivity
import com.renvarix.blossom.ui.personalhome.bean.PostByIdBean
import com.renvarix.blossom.ui.service.activity.ServiceActivity
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.ToastUtil
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toClass

/**
 * Main screen: six tabs in one container. Each fragment is added the first time its tab is chosen
 * and then only shown or hidden, so it reloads in onHiddenChanged.
 */
class HomeActivity : BaseActivity(), MeFragment.CallBackListener {
    /**
     * The daily-task tip. FlowerFragment waits while it is showing before it offers the
     * follow-back dialog.
     */
    var myDialog: AlertDialog? = null
    private val tabIds = intArrayOf(R.id.tv_host, R.id.tv_flower, R.id.tv_match, R.id.tv_bulk, R.id.tv_message, R.id.tv_me)
    private var current = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        myDialog = AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("恭喜您完成今日任务，活跃度已增加")
            .setPositiveButton("知道了", null)
            .create()
        for (i in tabIds.indices) {
            findViewById<TextView>(tabIds[i]).setOnClickListener { selectTab(i) }
        }
        selectTab(savedInstanceState?.getInt("current", 0) ?: 0)
        // Each login, auto-login and registration lands here: the user then joins the IM server.
        if (UserUtil.isLogin()) doLogin()
        // A recreated screen has already opened its target.
        if (savedInstanceState == null) {
            route(intent)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("current", current)
    }

    private fun newFragment(index: Int): Fragment {
        return when (index) {
            0 -> HostFragment()
            1 -> FlowerFragment()
            2 -> MatchWithFragment()
            3 -> BlukFragment()
            4 -> MessageFragment()
            else -> MeFragment()
        }
    }

    fun selectTab(index: Int) {
        if (index == current) return
        val transaction = supportFragmentManager.beginTransaction()
        for (i in tabIds.indices) {
            val fragment = supportFragmentManager.findFragmentByTag("tab$i")
            if (fragment != null && i != index) transaction.hide(fragment)
        }
        val fragment = supportFragmentManager.findFragmentByTag("tab$index")
        if (fragment == null) {
            transaction.add(R.id.fl_content, newFragment(index), "tab$index")
        } else {
            transaction.show(fragment)
        }
        transaction.commit()
        current = index
        for (i in tabIds.indices) {
            findViewById<TextView>(tabIds[i]).setTextColor(Color.parseColor(if (i == index) "#F76B65" else "#404346"))
        }
    }

    /**
     * A member task row (MembersActivity, through MeFragment) opens the tab where the task is
     * done: 2 buying in the store, 3 posting and 4 reading the feed, 5 matching.
     */
    override fun setCallBack(id: Int) {
        when (id) {
            2 -> selectTab(0)
            3, 4 -> selectTab(1)
            5 -> selectTab(2)
        }
    }

    /**
     * Tells the user that a daily task is done.
     */
    fun showTips() {
        if (!isFinishing && !myDialog!!.isShowing) {
            myDialog!!.show()
        }
    }

    /**
     * Opens the target of a shared link (WXEntryActivity): a service, a user's page or a post.
     */
    private fun route(intent: Intent) {
        when (intent.getStringExtra("where")) {
            "service" -> startActivity(Intent(this, ServiceActivity::class.java)
                .putExtra("spuId", intent.getStringExtra("spuId")))
            // A link carries the user as "postUserId", a WeChat message as "userId".
            "postUser" -> startActivity(Intent(this, PersonalHomeActivity::class.java)
                .putExtra("postUserId", intent.getIntExtra("postUserId", intent.getIntExtra("userId", 0))))
            "post" -> getPostById(intent.getIntExtra("postId", 0))
        }
    }

    /**
     * PlayListActivity shows the post from its extras, so the post is fetched first.
     */
    private fun getPostById(postId: Int) {
        val map = HashMap<String, Any>()
        map["postId"] = postId
        if (UserUtil.isLogin()) {
            map["token"] = User.getInstance().token
        }
        rxLifeScope.launch({
            val bean = RxHttp.postJson("/app/post/getPostById")
                .addAll(JSONObject(map).toString())
                .toClass<PostByIdBean>()
                .await()
            val post = bean.data
            if (bean.code == 1 && post != null) {
                startActivity(Intent(this@HomeActivity, PlayListActivity::class.java)
                    .putExtra("userLikeFlag", post.userLikeFlag)
                    .putExtra("likeFlag", post.likeFlag)
                    .putExtra("postTitle", post.postTitle)
                    .putExtra("postContent", post.postContent)
                    .putExtra("postId", post.postId)
                    .putExtra("postTime", post.postTime)
                    .putExtra("postImages", post.postImages)
                    .putExtra("postUserHeadPic", post.postUserHeadPic)
                    .putExtra("postUserName", post.postUserName)
                    .putExtra("postUserId", post.postUserId)
                    .putExtra("replyNum", post.replyNum))
            } else {
                ToastUtil.showToast(this@HomeActivity, bean.message)
            }
        }, {
            ToastUtil.showToast(this@HomeActivity, it.message)
        })
    }
}
