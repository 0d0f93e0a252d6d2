package com.renvarix.blossom.ui.home.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseFragment
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.db.Message
import com.renvarix.blossom.db.Session
import com.renvarix.blossom.im.activity.ImActivity
import com.renvarix.blossom.ui.flower.activity.LikeActivity
import com.renvarix.blossom.ui.home.adapter.SessionAdapter
import com.renvarix.blossom.ui.home.bean.SessionBean
import com.renvarix.blossom.ui.login.activity.LoginActivity
import com.renvarix.blossom.ui.personalhome.bean.EventBean
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.LoadDialog

import me.jingbin.library.ByRecyclerView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

class MessageFragment : BaseFragment() {

    var sessionAdapter: SessionAdapter? = null
    var sessionList = mutableListOf<SessionBean>()
    var loadDialog: LoadDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_message, container, false)
        EventBus.getDefault().register(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //适配刘海屏
        var statusBarHeight = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(activity))
        statusBarHeight -= statusBarHeight / 3 * 2
        (requireView().findViewById<TextView>(R.id.tv_title).layoutParams as RelativeLayout.LayoutParams)
            .setMargins(0, statusBarHeight + 10, 0, 0)
        (requireView().findViewById<ImageView>(R.id.iv_friend).layoutParams as RelativeLayout.LayoutParams)
            .setMargins(0, statusBarHeight + 10, 0, 0)
        requireView().findViewById<ImageView>(R.id.iv_friend).setOnClickListener {
            if (UserUtil.isLogin())
                startActivity(Intent(context, LikeActivity::class.java))
            else showLoginTip()
        }
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        sessionAdapter =
            SessionAdapter()
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).adapter =
            sessionAdapter
        sessionAdapter!!.setOnDeleteClick(object : SessionAdapter.OnDeleteClick {
            override fun onDeleteClick(sessionId: String, position: Int) {
                LitePal.deleteAll(Session::class.java, "sessionId = ?", sessionId)
                LitePal.deleteAll(Message::class.java, "sessionId = ?", sessionId)
                sessionList.removeAt(position)
                sessionAdapter!!.notifyDataSetChanged()
            }
        })
        sessionAdapter!!.setOnItemClicked(object : SessionAdapter.OnItemClicked {
            override fun onItemClicked(session: SessionBean, position: Int) {
                startActivity(
                    Intent(context, ImActivity::class.java)
                        .putExtra("sessionId", session.getSessionId())
                )
            }
        })
        requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener {
            startActivity(Intent(context, LoginActivity::class.java))
        }
        loadDialog = LoadDialog(context).builder()
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) {
            if (UserUtil.isLogin()) {
                requireView().findViewById<LinearLayout>(R.id.ll_login_tip).visibility = View.GONE
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView).visibility =
                    View.VISIBLE
                loadSessions()
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_login_tip).visibility =
                    View.VISIBLE
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView).visibility =
                    View.GONE
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (UserUtil.isLogin()) {
                requireView().findViewById<LinearLayout>(R.id.ll_login_tip).visibility = View.GONE
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView).visibility =
                    View.VISIBLE
                loadSessions()
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_login_tip).visibility =
                    View.VISIBLE
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView).visibility =
                    View.GONE
            }
        }
    }

    fun loadSessions() {
        if (!UserUtil.isLogin())
            return
        Log.e("eid", User.getInstance().eid)
        val findSession = LitePal.where("userEid = ?", User.getInstance().eid)
            .order("lastTime desc")
            .find(Session::class.java)
        if (findSession.size > 0) {
            sessionList.clear()
            findSession.forEach {
                val count =
                    LitePal.where(
                        "sessionId = ? and readFlag = ?",
                        it.sessionId,
                        "0"
                    ).count(Message::class.java)

                val sessionBean = SessionBean()
                sessionBean.setSessionId(it.getSessionId())
                sessionBean.setMsgType(it.getMsgType())
                sessionBean.setUserEid(it.getUserEid())
                sessionBean.setLastTime(it.getLastTime())
                sessionBean.setContent(it.getContent())
                sessionBean.setContentType(it.getContentType())
                sessionBean.setNickName(it.getNickName())
                sessionBean.setHeadPic(it.getHeadPic())
                sessionBean.setFp(it.getFp())
                sessionBean.setCount(count)
                sessionList.add(sessionBean)
            }
            sessionAdapter!!.setNewData(sessionList) //等数据加载完毕再一次性设置数据
        } else {
            sessionList.clear()
            // The adapter shows sessionList from now on, so sessions that arrive later are listed.
            sessionAdapter!!.setNewData(sessionList)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBeanEventBus(eventBean: EventBean) {
        if (eventBean.type == 5) {
            if (!eventBean.sessionId.isNullOrEmpty()) {
                val sessionData =
                    LitePal.where("sessionId = ?", eventBean.sessionId).find(Session::class.java)
                var index = -1
                sessionList.forEachIndexed { i, sessionBean ->
                    if (sessionBean.sessionId == eventBean.sessionId)
                        index = i
                }
                sessionData[0].let {
                    val count =
                        LitePal.where(
                            "sessionId = ? and readFlag = ?",
                            it.sessionId,
                            "0"
                        )
                            .count(Message::class.java)

                    val sessionBean = SessionBean()
                    sessionBean.setSessionId(it.getSessionId())
                    sessionBean.setMsgType(it.getMsgType())
                    sessionBean.setUserEid(it.getUserEid())
                    sessionBean.setLastTime(it.getLastTime())
                    sessionBean.setContent(it.getContent())
                    sessionBean.setContentType(it.getContentType())
                    sessionBean.setNickName(it.getNickName())
                    sessionBean.setHeadPic(it.getHeadPic())
                    sessionBean.setFp(it.getFp())
                    sessionBean.setCount(count)
                    if (index == -1)
                        sessionList.add(0, sessionBean)
                    else {
                        sessionList.removeAt(index)
                        sessionList.add(0, sessionBean)
                    }
                }
            }
            if (isVisible) {
                sessionAdapter!!.notifyDataSetChanged()
            }
        } else if (eventBean.type == 6) {
            val count = eventBean.count
            val page = eventBean.page
            Log.e("count", count.toString())
            Log.e("page", page.toString())
            if (!isHidden) {
                if (UserUtil.isLogin()) {
                    if (page < count) {
                        if (!loadDialog!!.isShowing) {
                            loadDialog!!.setCancelable(false).show()
                        }
                        loadDialog!!.setProgressChange(count, page)
                    } else {
                        if (loadDialog!!.isShowing) {
                            loadDialog!!.dismiss()
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
