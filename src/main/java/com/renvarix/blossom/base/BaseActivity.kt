/*
 * Serves as the shared base for the app's screens: it adds a progress dialog, a login prompt, a
 * font scale forced back to default, and the client side of the IM connection. onCreate builds the
 * dialogs and login helpers, then registers the activity with IMClientManager's three listeners.
 * Logging in runs doLogin, which checks the network and sets the server address, then doLoginImpl,
 * which starts OnLoginProgress's timeout, registers onLoginSucessObserver and sends the
 * credentials; either the observer or a failed send ends the progress. Incoming chat data lands in
 * showIMInfo_black, which writes Session and Message rows through LitePal, acknowledges with
 * sendCMD and posts an EventBean, while doSendMessage builds the outgoing envelope.
 */
package com.renvarix.blossom.base

import android.app.Activity
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.rxLifeScope

import com.google.gson.Gson
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.constant.Api
import com.renvarix.blossom.db.Message
import com.renvarix.blossom.db.Session
import com.renvarix.blossom.im.IMClientManager
import com.renvarix.blossom.im.activity.ImActivity
import com.renvarix.blossom.im.bean.MessageBean
import com.renvarix.blossom.im.bean.RecieveMessageBean
import com.renvarix.blossom.im.bean.SessionBean
import com.renvarix.blossom.im.service.GeniusService
import com.renvarix.blossom.im.utils.ImageSaveUtils
import com.renvarix.blossom.ui.login.activity.LoginActivity
import com.renvarix.blossom.ui.personalhome.bean.EventBean
import com.renvarix.blossom.utils.Aes128Util
import com.renvarix.blossom.utils.RandomsUtils
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.AlertDialog
import com.renvarix.blossom.view.ToastUtil

import java.io.File
import java.util.HashMap
import java.util.Observer

import net.x52im.mobileimsdk.android.conf.ConfigEntity
import net.x52im.mobileimsdk.android.core.LocalDataSender
import net.x52im.mobileimsdk.android.core.LocalSocketProvider

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.litepal.LitePal

import rxhttp.RxHttp
import rxhttp.toClass

open class BaseActivity : AppCompatActivity() {
    /**
     * Built once in initDialog during onCreate, so showLoginTip must not be called before onCreate
     * has run.
     */
    var loginTipDialog: com.renvarix.blossom.view.AlertDialog? = null

    /**
     * Shared by showProgressDialog and hideProgressDialog; created in initProgressDialog and
     * dismissed in onDestroy if still visible.
     */
    var progressDialog: ProgressDialog? = null

    /**
     * The order matters: the dialogs and OnLoginProgress are built before this activity is handed
     * to the IM listeners, so any callback that reaches back into the activity finds them already
     * set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置底部导航条颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // navigationBarColor exists only from Lollipop on, hence the version check above.
            window.navigationBarColor = Color.parseColor("#F5F5F5")
        }
        initProgressDialog()
        //dialog初始化
        initDialog()
        initForLogin()
        // Registers this activity with the transfer, event and QoS listeners of the shared
        // IMClientManager, obtained here with this activity as the argument.
        IMClientManager.getInstance(this@BaseActivity).transDataListener.setMainGUI(this)
        IMClientManager.getInstance(this@BaseActivity).baseEventListener.setMainGUI(this)
        IMClientManager.getInstance(this@BaseActivity).messageQoSListener.setMainGUI(this)
    }

    /**
     * 初始化进度条dialog
     */
    private fun initProgressDialog() {
        // Back press may cancel the dialog but a touch outside may not.
        progressDialog = ProgressDialog(this)
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.setCancelable(true)
    }

    /**
     * Appends six dots to the text, so "加载中" is shown as "加载中......". If the dialog is already
     * showing, the new message is ignored rather than replacing the old one, and nothing is shown
     * once the activity is finishing.
     */
    fun showProgressDialog(message: String) {
        if (progressDialog != null) {
            if (!progressDialog!!.isShowing && !isFinishing) {
                progressDialog!!.setMessage(message+"......")
                progressDialog!!.show()
            }
        }
    }

    /**
     * Skipped while finishing; onDestroy dismisses any dialog still showing at that point.
     */
    fun hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing && !isFinishing) {
                progressDialog!!.dismiss()
            }
        }
    }

    private fun initDialog() {
        // The positive button opens LoginActivity; the negative button passes null, so it only
        // closes the dialog.
        loginTipDialog = com.renvarix.blossom.view.AlertDialog(this).builder()
        loginTipDialog!!
                .setGone()
                .setTitle("提示")
                .setMsg("使用此功能需要登录")
                .setTextColor()
                .setPositiveButton("去登录") {
                    startActivity(Intent(this@BaseActivity, LoginActivity::class.java))
                }
                .setNegativeButton("取消", null)
    }

    /**
     * 未登录提示
     */
    fun showLoginTip() {
        // Throws if initDialog has not yet run, since the field is dereferenced with !!.
        loginTipDialog!!.show()
    }

    /**
     * Null messages are passed on to ToastUtil unchanged.
     */
    fun showToast(msg: String?) = ToastUtil.showToast(this, msg)

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Reading resources here calls the getResources override below, which resets the scale
        // before the superclass handles the change.
        if (newConfig.fontScale != 1f) resources
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Keeps text at its designed size: whenever the system font scale differs from 1, for example
     * 1.3, the configuration is replaced by a default one, whose scale is 1. The update is made in
     * place on the shared Resources object before it is returned.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        if (res.configuration.fontScale != 1f) { //非默认值
            val newConfig = Configuration()
            newConfig.setToDefaults() //设置默认值
            res.updateConfiguration(newConfig, res.displayMetrics)
        }
        return res
    }

    /**
     * The logout request runs in doInBackground. code starts at -1, so an exception from
     * sendLoginout is reported as error -1. The IM client is released whether or not the send
     * succeeds, and onPostExecute shows a toast only for a non-zero code.
     */
    open fun doLogout() {
        object : AsyncTask<Any?, Void?, Int?>() {
            override fun onPostExecute(code: Int?) {
                if (code == 0) {
                    Log.d(TAG,"注销登陆请求已完成！")
                } else {
                    Toast.makeText(this@BaseActivity, "注销登陆请求发送失败。错误码是：$code！", Toast.LENGTH_SHORT).show()
                }
            }

            override fun doInBackground(vararg params: Any?): Int? {
                var code = -1
                try {
                    code = LocalDataSender.getInstance().sendLoginout()
                } catch (e: Exception) {
                    Log.w(TAG, e)
                }
                IMClientManager.getInstance(this@BaseActivity).release()
                return code
            }
        }.execute()
    }

    /**
     * Finishes this activity and then ends the whole process.
     */
    private fun doExit() {
        finish()
        System.exit(0)
    }

    /**
     * These open hooks do nothing here; subclasses override the ones they need.
     */
    open fun showIMInfo_blue(str: String?) {}
    open fun showIMInfo_green(str: String?) {}
    open fun showIMInfo_brightred(str: String?) {}
    open fun showIMInfo_red(str: String?) {}
    /**
     * s holds three layers of JSON: the outer RecieveMessageBean, its message string parsed as
     * MessageBean, and that bean's exc string parsed as DataBean with the sender's id, nickname,
     * avatar and image size. These are the same layers doSendMessage builds.
     */
    open fun showIMInfo_black(str: String?, s: String?) {
        val bean = Gson().fromJson(s, RecieveMessageBean::class.java)
        val beanContent = Gson().fromJson(bean.message, MessageBean::class.java)
        val beanContentExc = Gson().fromJson(beanContent.exc, MessageBean.DataBean::class.java)
        val sessionList = LitePal.where("sessionId = ?", bean.sessionId).find(Session::class.java)
        // A new conversation is stored as two rows with the same sessionId, one for each side. For
        // a message from A to B, the first row has toId A and userEid B, and the second has toId B
        // and userEid A. A msgType other than 1 or 2 leaves msgType unset.
        if (sessionList.size == 0) {
            val session = Session()
            session.sessionId = bean.sessionId
            if (bean.msgType == 1) {
                session.msgType = "C2C"
            } else if (bean.msgType == 2) {
                session.msgType = "GROUP"
            }
            session.toId = beanContent.from
            session.userEid = beanContent.to
            session.lastTime = bean.time
            session.save()
            val session2 = Session()
            session2.sessionId = bean.sessionId
            if (bean.msgType == 1) {
                session2.msgType = "C2C"
            } else if (bean.msgType == 2) {
                session2.msgType = "GROUP"
            }
            session2.toId = beanContent.to
            session2.userEid = beanContent.from
            session2.lastTime = bean.time
            session2.save()
        }
        // A row whose fp equals the incoming cFp is the copy of this message already stored, so a
        // non-empty result means update rather than insert.
        val messageList = LitePal.where("fp = ?", bean.cFp).find(Message::class.java)
        val message = Message()
        message.fp = bean.fp
        message.cFp = bean.cFp
        // Every message stored here gets sendFlag 3 and starts unread (readFlag 0). Only "text"
        // and "image" types are stored; any other type is parsed and then dropped.
        message.sendFlag = 3
        message.time = bean.time
        message.readFlag = 0
        message.sessionId = bean.sessionId
        if (beanContent.type == "text") {
            message.content = beanContent.data
            message.contentType = beanContent.type
            message.fromId = beanContent.from
            message.toId = beanContent.to
            message.fromUserId = beanContentExc.sendId
            message.fromNickName = beanContentExc.nickName
            message.fromHeadPic = beanContentExc.headPic
            if (messageList.size == 0) {
                message.save()
            } else {
                // Overwrites every row whose fp equals cFp; the new values include the server fp,
                // so later lookups by cFp no longer match those rows.
                message.updateAll("fp = ?", bean.cFp)
            }
            val list = LitePal.where("sessionId = ?", bean.sessionId).find(Session::class.java)
            if (list.size != 0) {
                val session = list[0]
                // The preview is only moved forward: when the first stored row for the session has
                // a lastTime later than this message, the session rows and the acknowledgement are
                // left alone.
                if (session.lastTime <= bean.time) {
                    //注意判断获取到的会话是否是自己和发送人的会话
                    val session1 = Session()
                    session1.fp = bean.fp
                    session1.lastTime = bean.time
                    session1.contentType = beanContent.type
                    if (beanContent.type == "text") {
                        session1.content = beanContent.data
                    } else if (beanContent.type == "image") {
                        session1.content = "[图片]"
                    }
                    // The sender's nickname and avatar go into the preview only when the message
                    // is addressed to the logged-in user; otherwise those fields are left as they
                    // were.
                    if (beanContent.to == User.getInstance().eid) {
                        session1.nickName = beanContentExc.nickName
                        session1.headPic = beanContentExc.headPic
                    }
                    // Applies to both rows of the session, because both share the sessionId.
                    session1.updateAll("sessionId = ?", bean.sessionId)
                    // Acknowledges the message to the server using the session id and the server
                    // fp; see sendCMD.
                    sendCMD(bean.sessionId!!, bean.fp!!)
                }
            }
            val eventBean = EventBean()
            // Type 5 with sessionId and cFp tells EventBus subscribers which message was just
            // stored.
            eventBean.type = 5
            eventBean.sessionId = bean.sessionId!!
            eventBean.fp = bean.cFp!!
            EventBus.getDefault().post(eventBean)
        } else if (beanContent.type == "image") {
            // The image is downloaded off the main thread. The database and event work then runs
            // on the UI thread, repeating the text branch with the local file path as content plus
            // the width and height. messageList was queried before the thread started, so the
            // choice between insert and update reflects that moment.
            Thread { //子线程
                // The file is named after the client fp, for example "abc.png", inside the
                // "/blossom/" folder; the URL is Api.imageUrl followed by the data field.
                val imagePath = ImageSaveUtils.getImageInputStream(
                        this@BaseActivity,
                        Api.imageUrl + beanContent.data,
                        "/blossom/",
                        File(bean.cFp + ".png").name)
                //UI线程
                runOnUiThread {
                    // The returned path must not be null here, because of the !!.
                    message.content = imagePath!!.path
                    message.contentType = beanContent.type
                    message.fromId = beanContent.from
                    message.toId = beanContent.to
                    message.fromUserId = beanContentExc.sendId
                    message.fromNickName = beanContentExc.nickName
                    message.fromHeadPic = beanContentExc.headPic
                    message.width = beanContentExc.w
                    message.height = beanContentExc.h
                    if (messageList.size == 0) {
                        message.save()
                    } else {
                        message.updateAll("fp = ?", bean.cFp)
                    }
                    val list = LitePal.where("sessionId = ?", bean.sessionId).find(Session::class.java)
                    if (list.size != 0) {
                        val session = list[0]
                        if (session.lastTime <= bean.time) {
                            //注意判断获取到的会话是否是自己和发送人的会话
                            val session1 = Session()
                            session1.fp = bean.fp
                            session1.lastTime = bean.time
                            session1.contentType = beanContent.type
                            if (beanContent.type == "text") {
                                session1.content = beanContent.data
                            } else if (beanContent.type == "image") {
                                session1.content = "[图片]"
                            }
                            if (beanContent.to == User.getInstance().eid) {
                                session1.nickName = beanContentExc.nickName
                                session1.headPic = beanContentExc.headPic
                            }
                            session1.updateAll("sessionId = ?", bean.sessionId)
                            sendCMD(bean.sessionId!!, bean.fp!!)
                        }
                    }
                    val eventBean = EventBean()
                    eventBean.type = 5
                    eventBean.sessionId = bean.sessionId!!
                    eventBean.fp = bean.cFp!!
                    EventBus.getDefault().post(eventBean)
                }
            }.start()
        }
    }

    /**
     * The binding is made on the application context, so it is not tied to this activity;
     * doUnbindService must use the same context to undo it.
     */
    protected open fun doBindService() {
        applicationContext.bindService(Intent(applicationContext, GeniusService::class.java), serviceConnection, BIND_AUTO_CREATE)
    }

    /**
     * Any exception, such as unbinding when nothing is bound, is caught and ignored.
     */
    protected open fun doUnbindService() {
        try {
            applicationContext.unbindService(serviceConnection)
        } catch (eee: Exception) {
        }
    }

    /**
     * Set only while the service is connected: filled from the LocalBinder in onServiceConnected
     * and cleared in onServiceDisconnected.
     */
    private var boundService: GeniusService? = null
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            boundService = (service as GeniusService.LocalBinder).service
        }

        override fun onServiceDisconnected(className: ComponentName) {
            boundService = null
        }
    }

    /**
     * A dialog left showing after destroy would keep a window attached to a dead activity, so it
     * is dismissed here without the isFinishing check used in hideProgressDialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    /**
     * Created in initForLogin during onCreate; the setter lets other code replace it.
     */
    @JvmField var onLoginProgress: OnLoginProgress? = null
    fun setOnLoginProgress(p: OnLoginProgress?) { onLoginProgress = p }

    /**
     * 登陆进度及超时提示.
     *
     * @param parentActivity the parent activity
     */
    inner class OnLoginProgress(parentActivity: BaseActivity? = this@BaseActivity) {
        /**
         * 本实例的父activity.
         */
        private var parentActivity: Activity? = null

        /**
         * The handler.
         */
        private var handler: Handler? = null

        /**
         * The progress dialog for pairing.
         */
        @JvmField
        var progressDialogForPairing: ProgressDialog? = null
        private var retryObsrver: Observer? = null

        /**
         * The runnable.
         */
        private var runnable: Runnable? = null
        /**
         * The Handler is bound to the thread that builds this object, which is the main thread
         * when it is built from initForLogin in onCreate. The runnable is the pending timeout that
         * showProgressing schedules and cancels.
         */
        private fun init() {
            progressDialogForPairing = ProgressDialog(parentActivity)
            progressDialogForPairing!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progressDialogForPairing!!.setTitle("登陆中")
            progressDialogForPairing!!.setMessage("正在登陆中，请稍候。。。")
            progressDialogForPairing!!.setCanceledOnTouchOutside(false) // 点击对话框外部不会关闭Dialog
            handler = Handler()
            runnable = object : Runnable {
                override fun run() {
                    onTimeout()
                }
            }
        }

        /**
         * On timeout.
         */
        fun onTimeout() {
            // Offers retry, which calls doLogin again, or cancel, which hides the progress dialog.
            // The timeout itself leaves the progress dialog showing.
            if (parentActivity != null && !parentActivity!!.isFinishing) {
                android.app.AlertDialog.Builder(parentActivity)
                        .setTitle("超时了")
                        .setMessage("登陆超时，可能是网络故障或服务器无法连接，是否重试？")
                        .setPositiveButton("重试！") { dialog, which -> doLogin() }
                        .setNegativeButton("取消") { dialog, which -> showProgressing(false) }
                        .show()
            }
        }

        /**
         * Show progressing.
         *
         * @param show the show
         */
        fun showProgressing(show: Boolean) {
            // Showing always cancels any pending timeout before posting a new one, so repeated
            // calls restart the 6000 ms window instead of stacking several timeouts. Hiding
            // cancels the timeout first, so a finished login never reaches onTimeout.
            if (show) {
                showLoginProgressGUI(true)
                handler!!.removeCallbacks(runnable!!)
                handler!!.postDelayed(runnable!!, RETRY_DELAY.toLong())
            } else {
                handler!!.removeCallbacks(runnable!!)
                showLoginProgressGUI(false)
            }
        }

        /**
         * 在UI线程中显示或隐藏登陆进度条
         *
         * @param show 是否显示
         */
        private fun showLoginProgressGUI(show: Boolean) {
            // Both branches run through runOnUiThread, so they can be called from the login
            // callbacks' threads. Nothing happens once the parent activity is finishing.
            if (show) {
                try {
                    if (parentActivity != null && !parentActivity!!.isFinishing) {
                        runOnUiThread { progressDialogForPairing!!.show() }
                    }
                } catch (e: WindowManager.BadTokenException) {
                    Log.e("LoginActivity", e.message, e)
                }
            } else {
                if (parentActivity != null && !parentActivity!!.isFinishing) {
                    runOnUiThread { progressDialogForPairing!!.dismiss() }
                }
            }
        }

        /**
         * This block must stay below the property declarations: Kotlin runs initializers in order,
         * so if it came earlier, the "= null" initializers would reset parentActivity and the
         * objects built by init().
         */
        init {
            this.parentActivity = parentActivity
            init()
        }
    }

    /**
     * 登陆超时的等待时长（ms）.
     */
    private val RETRY_DELAY = 6000
    /**
     * The on login sucess observer.
     */
    @JvmField var onLoginSucessObserver: Observer? = null
    fun setOnLoginSucessObserver(o: Observer?) { onLoginSucessObserver = o }
    /**
     * The observer always ends the progress display first. data is read as an Int result code: 0
     * means success and shows nothing, and any other code shows an alert with that code, unless
     * the activity is finishing.
     */
    private fun initForLogin() {
        onLoginProgress = OnLoginProgress(this@BaseActivity)
        onLoginSucessObserver = Observer { observable, data ->
            onLoginProgress!!.showProgressing(false)

            val code = data as Int
            if (code != 0) {
                if (!isFinishing) {
                    android.app.AlertDialog.Builder(this@BaseActivity)
                            .setTitle("友情提示")
                            .setMessage("Sorry，IM服务器连接失败，错误码=$code")
                            .setPositiveButton("知道了", null).show()
                }
            }
        }
    }

    /**
     * 执行登陆操作.
     */
    open fun doLogin() {

        // The SDK is initialised before the network check, so it runs even when login stops there.
        IMClientManager.getInstance(this@BaseActivity).initMobileIMSDK()

        if (!CheckNetworkState())
            return

        // Closes any existing socket so the login that follows opens a new connection to the
        // address set below.
        LocalSocketProvider.getInstance().closeLocalSocket()

        ConfigEntity.serverIP = Api.IMUrl.trim { it <= ' ' }
        try {
            // Whitespace and control characters are trimmed first, so " 8901 " parses as 8901. A
            // non-numeric value shows a toast and returns before any progress is shown.
            ConfigEntity.serverPort = Api.IMPort.trim { it <= ' ' }.toInt()
        } catch (e: Exception) {
            Toast.makeText(applicationContext, "请输入合法的端口号！", Toast.LENGTH_SHORT).show()
            return
        }

        doLoginImpl()
    }

    private fun doLoginImpl() {
        // Starts the 6000 ms timeout before anything is sent, then registers the observer that
        // receives the login result.
        onLoginProgress!!.showProgressing(true)
        IMClientManager.getInstance(this@BaseActivity).baseEventListener.setLoginOkForLaunchObserver(onLoginSucessObserver)

        val loginName: String = User.getInstance().eid
        // The password starts as the plain eid and stays that way if encryption fails. One such
        // case is a token shorter than 16 characters, because substring then throws and the
        // exception is only printed.
        var loginPsw: String = User.getInstance().eid
        try {
            // 用token的前16位和随机串加密登陆密码
            loginPsw = Aes128Util.getInstance().encrypt(
                    User.getInstance().eid, "utf-8",
                    User.getInstance().token.substring(0, 16),
                    RandomsUtils.getRandomString(16)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //进入登陆操作
        object : LocalDataSender.SendLoginDataAsync(loginName, loginPsw) {
            /**
             * A code of 0 only means the login data was sent. The progress display stays until
             * onLoginSucessObserver or the timeout ends it, while a failed send hides it at once.
             */
            override fun fireAfterSendLogin(code: Int) {
                if (code == 0) {
                    Log.d("LoginActivity", "登陆/连接信息已成功发出！")
                } else {
                    onLoginProgress!!.showProgressing(false)
                }
            }
        }.execute()
    }

    /**
     * Does nothing when no user is logged in. Result code 1 makes sure both local session rows
     * exist and then opens ImActivity with that session's id, nickname, avatar and eid. Code 6000
     * means the target is the user themself, and any other code shows the server's message.
     */
    open fun getSessionC2C(to: Int) { // 没有会话就创建一个C2C的会话
        val map: MutableMap<String, Any?> = HashMap()
        if (!UserUtil.isLogin()) return
        map["token"] = User.getInstance().token
        map["to"] = to
        rxLifeScope.launch({
            val result: SessionBean = RxHttp.postJson("/im/session/getSessionC2C")
                    .setDomainToBlossomGzhIfAbsent()
                    .addAll(JSONObject(map).toString())
                    .toClass<SessionBean>()
                    .await()
            if (result.code==1){
                val sessionData = result.data!!
                val sessionList = LitePal.where("sessionId = ?", sessionData.imSessionPoId).find(Session::class.java)
                // As in showIMInfo_black, two rows are stored with swapped toId and userEid: the
                // first carries the peer's profile and the second the current user's. Both are
                // timestamped with the current time.
                if (sessionList.size==0){ // 如果不存在会话就存入数据
                    val session = Session()
                    session.sessionId = sessionData.imSessionPoId
                    session.msgType="C2C"
                    session.nickName=sessionData.nickName
                    session.headPic=sessionData.headPic
                    session.toId=sessionData.eid!!
                    session.userEid=User.getInstance().eid
                    session.lastTime=System.currentTimeMillis()
                    session.save()
                    val session2 = Session()
                    session2.sessionId = sessionData.imSessionPoId
                    session2.msgType="C2C"
                    session2.nickName=User.getInstance().nickName
                    session2.headPic=User.getInstance().headPic
                    session2.toId=User.getInstance().eid
                    session2.userEid=sessionData.eid!!
                    session2.lastTime=System.currentTimeMillis()
                    session2.save()
                }
                startActivity(Intent(this@BaseActivity, ImActivity::class.java)
                        .putExtra("sessionId", sessionData.imSessionPoId)
                        .putExtra("nickName", sessionData.nickName)
                        .putExtra("headPic", sessionData.headPic)
                        .putExtra("toId", sessionData.eid!!)
                )
            } else if (result.code==6000){
                ToastUtil.showToast(this@BaseActivity,"无法对自己发起会话！")
            } else {
                ToastUtil.showToast(this@BaseActivity,result.message)
            }
        }, {
        })
    }

    /**
     * Builds three nested layers, each serialised to a string. exc holds the sender's profile,
     * plus w and h only for "image". content holds the routing fields with exc inside, and the
     * outer envelope holds content with sendType "cmd", msgType 0 and the client fp cFp. So
     * content and exc travel as JSON text inside JSON, and the receiver must parse them in turn,
     * as showIMInfo_black does.
     */
    fun doSendMessage(sessionId: String, toEid: String, data: String, type: String, cFp: String, width: Float, height: Float) {
        val dataMap: MutableMap<String, Any?> = HashMap()
        dataMap["nickName"] = User.getInstance().nickName
        dataMap["headPic"] = User.getInstance().headPic
        dataMap["sendId"] = User.getInstance().id
        if (type == "image") {
            dataMap["w"] = width
            dataMap["h"] = height
        }
        val exc = JSONObject(dataMap).toString()
        val map: MutableMap<String, Any?> = HashMap()
        map["sessionId"] = sessionId
        map["from"] = User.getInstance().eid
        map["to"] = toEid
        map["data"] = data
        map["exc"] = exc
        map["type"] = type
        val content = JSONObject(map).toString()
        val map2: MutableMap<String, Any?> = HashMap()
        map2["sendType"] = "cmd"
        map2["msgType"] = 0
        map2["content"] = content
        map2["cFp"] = cFp
        val WebSocketCMD_Data = JSONObject(map2).toString()
        Log.e("msg", WebSocketCMD_Data)
        // The code is only logged, so a failed send is not reported to the user.
        object : LocalDataSender.SendCommonDataAsync(WebSocketCMD_Data, "0", cFp, -1) {
            override fun onPostExecute(code: Int?) {
                if (code == 0) {
                    Log.d("send", "2数据已成功发出！")
                } else {
                    Log.d("send", "数据发送失败。错误码是：$code！")
                }
            }
        }.execute()
    }

    /**
     * Acknowledges a received message. The envelope uses msgType 1, which separates it from the
     * msgType 0 chat messages of doSendMessage, and its content names the session, the message's
     * server fp and the current user's eid. Unlike doSendMessage, no cFp is attached.
     */
    fun sendCMD(sessionId: String, fp: String) {
        val map: MutableMap<String, Any?> = HashMap()
        map["sessionId"] = sessionId
        map["fp"] = fp
        map["userEid"] = User.getInstance().eid
        val content = JSONObject(map).toString()
        val map2: MutableMap<String, Any?> = HashMap()
        map2["sendType"] = "cmd"
        map2["msgType"] = 1
        map2["content"] = content
        val WebSocketCMD_Data = JSONObject(map2).toString()
        Log.e("msg", WebSocketCMD_Data)
        object : LocalDataSender.SendCommonDataAsync(WebSocketCMD_Data, "0") {
            override fun onPostExecute(code: Int) {
                if (code == 0) {
                    Log.d("send", "CMD数据已成功发出！")
                } else {
                    Log.d("send", "数据发送失败。错误码是：$code！")
                }
            }
        }.execute()
    }

    /**
     * 检查网络，保证是连接的.
     *
     * @return true, if successful
     */
    private fun CheckNetworkState(): Boolean {
        // A missing active network counts as unavailable. When unavailable, a dialog offers to
        // open the Wi-Fi settings, and false makes doLogin stop.
        val flag: Boolean
        val manager = this
                .getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        flag = if (manager.activeNetworkInfo != null) {
            manager.activeNetworkInfo!!.isAvailable
        } else {
            false
        }
        if (!flag) {
            val builder = android.app.AlertDialog.Builder(
                    this)
            builder.setIcon(android.R.drawable.ic_dialog_alert)
            builder.setTitle("Network not avaliable")
            builder.setMessage("Current network is not avaliable, set it?")
            builder.setPositiveButton("Setting") { dialog, i -> startActivity(Intent("android.settings.WIFI_SETTINGS")) }
            builder.setNegativeButton("Cancel") { dialog, i -> dialog.cancel() }
            builder.create()
            builder.show()
        }
        return flag
    }

    /**
     * Set while the object is constructed, before onCreate, so doLogout can use it even though it
     * is declared last.
     */
    val TAG = "BaseActivity"
}
