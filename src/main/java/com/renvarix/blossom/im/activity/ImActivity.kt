/*
 * A one-to-one chat screen: it finds or creates the current user's local Session row for the
 * intent's "sessionId", loads that session's stored Message rows into a MessageAdapter, and lets
 * the user send text and emoji, pick an image or start a video call. Outgoing text is saved with
 * LitePal and shown at once before doSendMessage is called. EventBean type 5 events from EventBus
 * then replace or append the row that has the same cFp. The emoji and menu panels are sized to the
 * saved keyboard height so they can take the keyboard's place. Touch dispatch and a global layout
 * listener hide panels and pad the content while the keyboard is open.
 */
package com.renvarix.blossom.im.activity

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.leon.lfilepickerlibrary.LFilePicker
import com.wanglu.photoviewerlibrary.PhotoViewer
import com.ypx.imagepicker.bean.ImageItem
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.db.Message
import com.renvarix.blossom.db.Session
import com.renvarix.blossom.im.adapter.EmojiAdapter
import com.renvarix.blossom.im.adapter.MessageAdapter
import com.renvarix.blossom.im.view.KeyboardLayout
import com.renvarix.blossom.net.ApiClient
import com.renvarix.blossom.net.BaseResponse
import com.renvarix.blossom.net.UploadService
import com.renvarix.blossom.ui.personalhome.activity.PersonalHomeActivity
import com.renvarix.blossom.ui.personalhome.bean.EventBean
import com.renvarix.blossom.utils.FileUtil
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.SharedPreferencesUtil
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.utils.SoftKeyboardFixerForFullscreen
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.ToastUtil

import java.io.ByteArrayOutputStream
import java.io.File

import kotlinx.android.synthetic.main.activity_im.*

import me.jingbin.library.ByRecyclerView

import net.x52im.mobileimsdk.server.protocal.Protocal

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

import retrofit2.await

/**
 * 选择图片的请求码
 */
private const val REQUEST_CODE = 1000

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy. session and the adapter are
 * set in onCreate and later dereferenced with !!, so every handler assumes onCreate has finished.
 */
class ImActivity : BaseActivity() {

    var page: Int = 0

    /**
     * Set by dispatchTouchEvent when a touch lands outside the focused EditText. While it is true,
     * that method's own panel-closing branch is skipped, and only hideSoftInput closes panels.
     */
    var isShowInput: Boolean = false

    /**
     * The Session row whose userEid is the current user, so toId is always the peer. It is chosen
     * or created in onCreate before any listener can use it.
     */
    var session: Session? = null

    /**
     * Positions passed to its notify calls are computed from messageList, so the two must list the
     * same items in the same order.
     */
    var messageAdapter: MessageAdapter? = null

    /**
     * Filled by loadMessages and handed to the adapter. The send handler and eventBeanEventBus add
     * to it or replace items, then notify by index.
     */
    var messageList: MutableList<Message> = ArrayList()

    /**
     * Used for every jump to the newest message, as scrollToPositionWithOffset(itemCount - 1,
     * Int.MIN_VALUE). Int.MIN_VALUE is LinearLayoutManager's invalid offset, so the call acts like
     * a plain scrollToPosition.
     */
    var linearLayoutManager: LinearLayoutManager? = null

    /**

     * 软键盘的高度

     */

    private var mKeyboardHeight: Int = 820

    private var emojiAdapter: EmojiAdapter? = null

    /**
     * The grid shows these in array order, and the click listener appends emojiList[position]. The
     * adapter's data must therefore stay in this exact order.
     */
    private var emojiList = arrayOf(

        "😀",

        "😬",

        "😁",

        "😂",

        "😃",

        "😄",

        "😅",

        "😆",

        "😇",

        "😉",

        "😊",

        "☺️",

        "😋",

        "😌",

        "😍",

        "😘",

        "😗",

        "😙",

        "😚",

        "😜",

        "😝",

        "😛",

        "😎",

        "😏",

        "😶",

        "😐",

        "😑",

        "😒",

        "😳",

        "😞",

        "😟",

        "😠",

        "😡",

        "😔",

        "😕",

        "😣",

        "😖",

        "😫",

        "😩",

        "😤",

        "😮",

        "😱",

        "😨",

        "😰",

        "😯",

        "😧",

        "😥",

        "😪",

        "😓",

        "😭",

        "😵",

        "😲",

        "😷"
    )

    /**
     * Order matters here: views are positioned, the session is resolved, listeners are wired, the
     * adapters are created, and only then does loadMessages run, because it needs session,
     * messageAdapter and linearLayoutManager to be non-null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_im)

        // Restores the keyboard height saved by the keyboard listener, and uses 820 before any has
        // been recorded.
        mKeyboardHeight = SharedPreferencesUtil.getInt(this, "mKeyboardHeight", 820)

        var statusHeight = SizeUtils.getStatusBarHeight(this)

        var dp2px = SizeUtils.dp2px(statusHeight)

        // Integer math leaves about one third of the value. For example, dp2px = 75 gives 75 / 3 *
        // 2 = 50, so top = 25.
        var top = dp2px - dp2px / 3 * 2

        var params = iv_back.layoutParams as RelativeLayout.LayoutParams

        params.setMargins(0, top, 0, 0)

        var tv_title_params = tv_title.layoutParams as RelativeLayout.LayoutParams

        // The title gets the same top offset as the back button plus 10 pixels.
        tv_title_params.setMargins(0, 0 + top + 10, 0, 0)

        // Needed for eventBeanEventBus to receive message updates.
        EventBus.getDefault().register(this)

        SoftKeyboardFixerForFullscreen.assistActivity(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.window.navigationBarColor = Color.parseColor("#F5F5F5")
        }

        // Each participant can own a row with the same sessionId, told apart by userEid. So zero,
        // one or two rows are expected.
        val find = LitePal.where("sessionId = ?", intent.getStringExtra("sessionId")).find(Session::class.java)
        if (find.size == 1) {
            // One row that the current user owns is used as is.
            if (find[0].userEid == User.getInstance().eid) {
                session = find[0]
            } else {
                // The only stored row has another owner, so this user's mirror of it (peer as toId)
                // is saved, and that new row becomes this screen's session.
                var session = Session()
                session.sessionId = intent.getStringExtra("sessionId")
                session.msgType = "C2C"
                session.nickName = intent.getStringExtra("nickName")
                session.headPic = intent.getStringExtra("headPic")
                session.toId = find[0].userEid
                session.userEid = User.getInstance().eid
                session.lastTime = System.currentTimeMillis()
                session.save()
                this.session = session
            }
        } else if (find.size == 2) {
            if (find[0].userEid == User.getInstance().eid) {
                session = find[0]
            } else {
                session = find[1]
            }
        } else {
            var session = Session()
            session.sessionId = intent.getStringExtra("sessionId")
            session.msgType = "C2C"
            session.nickName = intent.getStringExtra("nickName")
            session.headPic = intent.getStringExtra("headPic")
            session.toId = intent.getStringExtra("toId")
            session.userEid = User.getInstance().eid
            session.lastTime = System.currentTimeMillis()
            session.save()

            var session1 = Session()
            session1.sessionId = intent.getStringExtra("sessionId")
            session1.msgType = "C2C"
            session1.nickName = User.getInstance().nickName
            session1.headPic = User.getInstance().headPic
            session1.toId = User.getInstance().eid
            session1.userEid = intent.getStringExtra("toId")
            session1.lastTime = System.currentTimeMillis()
            session1.save()

            if (session.userEid == User.getInstance().eid) {
                this.session = session
            } else {
                this.session = session1
            }
        }

        // A null or empty nickname leaves the title as the layout defines it. Otherwise it is run
        // through HtmlUtils.replace and rendered as HTML.
        if (!this.session!!.nickName.isNullOrEmpty()) {
            tv_title.text = Html.fromHtml(HtmlUtils.replace(session!!.nickName))
        }

        et_comment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // An empty field shows ivAdd; any character, even a space, shows bt_send instead.
            // Blank text is rejected later by the send handler.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = et_comment.text.toString()
                if (text.isEmpty()) {
                    ivAdd.visibility = View.VISIBLE
                    bt_send.visibility = View.GONE
                } else {
                    ivAdd.visibility = View.GONE
                    bt_send.visibility = View.VISIBLE
                }
            }


        })

        // Each time the keyboard opens, a new height is saved and the panels are resized to it.
        // Both panels are then closed, because the keyboard now fills their space.
        keyboard_layout.setKeyboardListener(object : KeyboardLayout.KeyboardLayoutListener {
            override fun onKeyboardStateChanged(isOpen: Boolean, keyboardHeight: Int) {
                if (isOpen) {
                    if (mKeyboardHeight != keyboardHeight) {
                        mKeyboardHeight = keyboardHeight
                        SharedPreferencesUtil.putInt(this@ImActivity, "mKeyboardHeight", keyboardHeight)
                        initEmojiView()
                    }


                    if (ll_emoji.visibility == View.VISIBLE) {
                        ll_emoji.visibility = View.GONE
                        ivEmo.setImageResource(R.mipmap.ic_emoji)
                    }
                    if (ll_menu.visibility == View.VISIBLE) {
                        ll_menu.visibility = View.GONE
                    }
                }
            }
        })

        // Sizes the panels from the restored height before any keyboard event arrives.
        initEmojiView()

        iv_back.setOnClickListener {
            finish()
        }

        // Opens the menu and jumps to the newest message, and closes the emoji panel so only one
        // panel is visible.
        ivAdd.setOnClickListener {
            if (ll_menu.visibility != View.VISIBLE) {
                ll_menu.visibility = View.VISIBLE
                linearLayoutManager!!.scrollToPositionWithOffset(messageAdapter!!.itemCount - 1, Int.MIN_VALUE)
            }
            if (ll_emoji.visibility == View.VISIBLE) {
                ll_emoji.visibility = View.GONE
                ivEmo.setImageResource(R.mipmap.ic_emoji)
            }
        }


        // ivEmo's icon shows which input the next tap brings: the keyboard icon while the emoji
        // panel is open. The menu is closed in both branches.
        ivEmo.setOnClickListener {
            if (ll_emoji.visibility != View.VISIBLE) {
                //显示表情面板，软键盘弹出时不调整布局
                this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                ll_emoji.visibility = View.VISIBLE
                ivEmo.setImageResource(R.mipmap.ic_keyboard)
                linearLayoutManager!!.scrollToPositionWithOffset(messageAdapter!!.itemCount - 1, Int.MIN_VALUE)
            } else {
                //隐藏表情面板并弹出软键盘
                this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                ll_emoji.visibility = View.GONE
                ivEmo.setImageResource(R.mipmap.ic_emoji)
                showInput(et_comment)
            }
            if (ll_menu.visibility == View.VISIBLE) {
                ll_menu.visibility = View.GONE
            }
        }


        // Layout manager and adapter must exist before loadMessages and the ivAdd and ivEmo
        // handlers call them.
        linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.setNestedScrollingEnabled(false)
        recyclerView.setHasFixedSize(false)
        messageAdapter = MessageAdapter()
        recyclerView.adapter = messageAdapter

        // Eight columns; a cell's position is its index in emojiList.
        recyclerView_emoji.layoutManager = GridLayoutManager(this, 8, RecyclerView.VERTICAL, false)
        emojiAdapter = EmojiAdapter()
        recyclerView_emoji.adapter = emojiAdapter
        emojiAdapter!!.setNewData(emojiList.toMutableList())
        recyclerView_emoji.setOnItemClickListener(object : ByRecyclerView.OnItemClickListener {
            override fun onClick(view: View?, position: Int) {
                // Always appends at the end of the text, not at the cursor.
                et_comment.append(emojiList[position])
            }
        })

        // Text that is empty after trim only shows a toast. Otherwise the message is stored and
        // shown locally first, then sent.
        bt_send.setOnClickListener {
            var text_content = et_comment.text.toString()
            if (text_content.trim().isNullOrEmpty()) {
                ToastUtil.showToast(this@ImActivity, "请输入要发送的内容！")
            } else {
                var message = Message()
                // The same fingerprint is stored as fp and cFp. A later type 5 EventBean with that
                // fp finds this row in messageList and replaces it instead of adding a duplicate.
                var fp = Protocal.genFingerPrint()
                message.fp = fp
                message.setcFp(fp)
                message.sendFlag = 2
                message.time = System.currentTimeMillis()
                message.readFlag = 1
                message.sessionId = this.session!!.sessionId
                message.content = et_comment.text.toString()
                message.contentType = "text"
                message.fromId = User.getInstance().eid
                message.toId = this.session!!.toId
                message.fromUserId = User.getInstance().id
                message.fromNickName = User.getInstance().nickName
                message.fromHeadPic = User.getInstance().headPic
                // Saved before sending, so the row exists even if doSendMessage does nothing. The
                // field is not cleared here; eventBeanEventBus clears it when the echoed message
                // comes from the current user.
                message.save()
                messageList.add(message)
                messageAdapter!!.notifyItemInserted(messageList.size - 1)
                linearLayoutManager!!.scrollToPositionWithOffset(messageAdapter!!.itemCount - 1, Int.MIN_VALUE)
                doSendMessage(this.session!!.sessionId, this.session!!.toId, et_comment.text.toString(), "text", fp, 0f, 0f)
                if (ll_emoji.visibility == View.VISIBLE) {
                    ll_emoji.visibility = View.GONE
                    ivEmo.setImageResource(R.mipmap.ic_emoji)
                }
                if (ll_menu.visibility == View.VISIBLE) {
                    ll_menu.visibility = View.GONE
                }
            }
        }
        // A tapped avatar opens that user's PersonalHomeActivity, with the id passed as
        // "postUserId".
        messageAdapter!!.setOnImageClickListener(object : MessageAdapter.OnImageClick {
            override fun onImageClick(userId: Int) {
                startActivity(Intent(this@ImActivity, PersonalHomeActivity::class.java).putExtra("postUserId", userId))
            }
        })
        // Opens the tapped message image in PhotoViewer, and Glide loads the URL into the viewer's
        // ImageView.
        messageAdapter!!.setOnMessageImageClickListener(object : MessageAdapter.OnMessageImageClick {
            override fun onMessageImageClick(content: String, iv: ImageView) {
                PhotoViewer.setClickSingleImg(content, iv)
                    .setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                        override fun show(iv: ImageView, url: String) {
                            Glide.with(iv.context).load(url).into(iv)
                        }
                    })
                    .start(this@ImActivity)
            }
        })
        messageAdapter!!.setOnMessageItemLongClickListener(MessageLongClickHandler(this))

        // VideoActivity starts only when both camera and record-audio are granted ("all"). It gets
        // the peer's and the current user's names and pictures, with isSend true.
        rlVideo.setOnClickListener {
            XXPermissions.with(this)
                .permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .request(object : OnPermission {
                    override fun hasPermission(granted: MutableList<String>?, all: Boolean) {
                        if (all) {
                            startActivity(Intent(this@ImActivity, VideoActivity::class.java)
                                .putExtra("sessionId", this@ImActivity.session!!.sessionId)
                                .putExtra("toId", this@ImActivity.session!!.toId)
                                .putExtra("isSend", true)
                                .putExtra("toNickName", this@ImActivity.session!!.nickName)
                                .putExtra("toHeadPic", this@ImActivity.session!!.headPic)
                                .putExtra("fromNickName", User.getInstance().nickName)
                                .putExtra("fromHeadPic", User.getInstance().headPic)
                            )
                        }
                    }

                    // Both cases show the same toast. Only a permanent denial also opens the app's
                    // permission settings.
                    override fun noPermission(denied: MutableList<String>?, never: Boolean) {
                        if (never) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            showToast(resources.getString(R.string.permission_content_auto_text))
                            XXPermissions.startPermissionActivity(this@ImActivity, denied)
                        } else {
                            showToast(resources.getString(R.string.permission_content_auto_text))
                        }
                    }
                })
        }
        // The picker's result returns to onActivityResult under REQUEST_CODE. Only files ending in
        // the listed extensions, in either case, can be picked.
        rlPhoto.setOnClickListener {
            XXPermissions.with(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(object : OnPermission {
                    override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                        if (all) {
                            var selector = LFilePicker()
                                .withActivity(this@ImActivity)
                                .withRequestCode(REQUEST_CODE)
                                .withTitle("选择图片")
                                .withIsGreater(true)
                                .withFileFilter(
                                    arrayOf(
                                        ".jpg",
                                        ".JPG",
                                        ".gif",
                                        ".GIF",
                                        ".jpeg",
                                        ".JPEG",
                                        ".png",
                                        ".PNG"
                                    )
                                )//筛选文件类型
                                .withNotFoundBooks("至少选择一张试题图片")
                                .start()
                        }
                    }

                    // Both branches show the same toast, and no settings page is opened.
                    override fun noPermission(denied: MutableList<String>?, never: Boolean) {
                        if (never) {
                            showToast("请手动打开相册权限")
                        } else {
                            showToast("请手动打开相册权限")
                        }
                    }

                })
        }

        // Keyboard padding is wired last, after the list and adapter hold their data.
        loadMessages()

        initKeyboardListener()
    }

    /**
     * With isPart false the request carries no file part and no isArray field. The message type
     * comes from the intent's "contentType" extra ("image" without it), not from a parameter.
     */
    fun uploadOneFile(str: String, isPart: Boolean, cFp: String, width: Float, height: Float) {
        // rxLifeScope ties the coroutine to this activity's lifecycle. Any failure in the upload
        // or its await goes to the empty error lambda, so nothing is sent and nothing is shown.
        rxLifeScope.launch({
            var formBody = HashMap<String, RequestBody>()
            var listPart = ArrayList<MultipartBody.Part>()
            if (isPart) {
                var file = File(str)
                var requestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                var part = MultipartBody.Part.createFormData("file", file.name, requestBody)
                formBody.put("isArray", "0".toRequestBody("multipart/form-data".toMediaTypeOrNull()))
                listPart.add(part)
            }
            var list = ApiClient.service(UploadService::class.java).uploadOneFile(listPart, formBody).await()
            // Whatever BaseResponse.isSuccess returns is sent as the message content.
            var path = BaseResponse.isSuccess(list)
            doSendMessage(
                this@ImActivity.session!!.sessionId,
                this@ImActivity.session!!.toId,
                path,
                intent.getStringExtra("contentType") ?: "image",
                cFp,
                width,
                height
            )
        }, {

        })
    }

    /**
     * Resolves the Uri to a file path and always attaches the file part with isArray "0". It then
     * sends like uploadOneFile, taking the type from the intent's "contentType" and falling back
     * to "image".
     */
    fun uploadOneFileForUri(uri: Uri, isPart: Boolean, cFp: String, width: Float, height: Float) {
        rxLifeScope.launch({
            var formBody =
                HashMap<String, RequestBody>()
            var listPart =
                ArrayList<MultipartBody.Part>()
            var file = File(FileUtil().getRealPathFromURI(this@ImActivity, uri))
            var requestBody =
                file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            var part =
                MultipartBody.Part.createFormData(
                    "file",
                    file.name,
                    requestBody
                )
            formBody.put(
                "isArray",
                "0".toRequestBody("multipart/form-data".toMediaTypeOrNull())
            )
            listPart.add(part)
            var list = ApiClient.service(UploadService::class.java)
                .uploadOneFile(listPart, formBody).await()

            var path = BaseResponse.isSuccess(list)
            doSendMessage(
                this@ImActivity.session!!.sessionId,
                this@ImActivity.session!!.toId,
                path,
                intent.getStringExtra("contentType") ?: "image",
                cFp,
                width,
                height
            )
        }, {

        })
    }

    /**
     * Does nothing when the user is not logged in, which leaves the list empty. Rows are read in
     * ascending time order, so the newest is last and the scroll lands on it.
     */
    private fun loadMessages() {

        if (!UserUtil.isLogin()) return

        // Rows are read before the update below, so the list keeps the readFlag values they had
        // when the screen opened.
        var findList = LitePal.where("sessionId = ?", this.session!!.sessionId).order("time asc").find(Message::class.java)
        var values = ContentValues()
        values.put("readFlag", 1)
        // Marks every stored message of this session as read.
        LitePal.updateAll(Message::class.java, values, "sessionId = ?", this.session!!.sessionId)

        messageList.addAll(findList)

        messageAdapter!!.setNewData(messageList)

        linearLayoutManager!!.scrollToPositionWithOffset(messageAdapter!!.itemCount - 1, Int.MIN_VALUE)

    }

    /**
     * Only type 5 events for this screen's sessionId are handled. The stored rows whose cFp equals
     * the event's fp are looked up; nothing happens when none exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBeanEventBus(eventBean: EventBean) {
        if (eventBean.type == 5) {
            if (!eventBean.sessionId.isNullOrEmpty() && eventBean.sessionId == this.session!!.sessionId) {
                var list = LitePal.where("cFp = ?", eventBean.fp).find(Message::class.java)
                if (list.size > 0) {
                    var index = -1
                    // If several items share the fp, the last index wins, because the loop keeps
                    // overwriting index.
                    messageList.forEachIndexed { i, message ->
                        if (message.getcFp() == eventBean.fp) {
                            index = i
                        }
                    }
                    if (index != -1) {
                        // A known fp replaces the locally added copy with the stored row; an
                        // unknown one is appended at the end.
                        messageList.set(index, list[0])
                        messageAdapter!!.notifyItemChanged(index)
                    } else {
                        messageList.addAll(list)
                        messageAdapter!!.notifyItemInserted(messageList.size - 1)
                    }

                    var values = ContentValues()
                    values.put("readFlag", 1)
                    // Incoming messages count as read while this screen is open.
                    LitePal.updateAll(Message::class.java, values, "sessionId = ?", this.session!!.sessionId)

                    // Clears the input only once the current user's own message comes back.
                    if (list[0].fromId == User.getInstance().eid) et_comment.setText("")
                    linearLayoutManager!!.scrollToPositionWithOffset(messageAdapter!!.itemCount - 1, Int.MIN_VALUE)
                }
            }
        }
    }

    /**
     * The listener goes on the decor view, so it runs after every layout pass of the window.
     */
    private fun initKeyboardListener() {
        var decorView = window.decorView
        var contentView = findViewById<View>(android.R.id.content)
        decorView.viewTreeObserver.addOnGlobalLayoutListener(getGlobalLayoutListener(decorView, contentView))
    }

    /**
     * The hidden height is the screen height minus the visible frame's height and top. For
     * example, 2000 − 1140 − 60 = 800, so the content gets 800 px of bottom padding. The padding
     * check stops the layout pass caused by setPadding from setting it again.
     */
    private fun getGlobalLayoutListener(decorView: View, contentView: View): ViewTreeObserver.OnGlobalLayoutListener {
        return ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            decorView.getWindowVisibleDisplayFrame(r)
            var mainInvisibleHeight = decorView.context.resources.displayMetrics.heightPixels - r.height() - r.top
            if (mainInvisibleHeight > 0) {//键盘打开了,把contentView推上去
                if (contentView.paddingBottom != mainInvisibleHeight) {
                    recyclerView.scrollToPosition((messageAdapter!!.itemCount - 1))
                    contentView.setPadding(0, 0, 0, mainInvisibleHeight)
                }
            } else {
                if (contentView.paddingBottom != 0) {
                    contentView.setPadding(0, 0, 0, 0)
                }
            }
        }
    }

    /**
     * Reacts only to ACTION_DOWN and always passes the event to super, so the touched views still
     * get their clicks.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            var v = this.currentFocus
            // A touch outside the focused EditText hides the keyboard, and hideSoftInput decides
            // whether the panels close.
            if (isHideInput(v, ev)) {
                isShowInput = true
                hideSoftInput(v!!.windowToken, ev)
            }
            if (!isShowInput) {
                // Touches inside either panel keep it open.
                if (!isTouchPointInView(ll_menu, ev.rawX.toInt(), ev.rawY.toInt()) &&
                    !isTouchPointInView(ll_emoji, ev.rawX.toInt(), ev.rawY.toInt())
                ) {
                    if (ll_emoji.visibility == View.VISIBLE) {
                        ll_emoji.visibility = View.GONE
                        ivEmo.setImageResource(R.mipmap.ic_emoji)
                    }
                    if (ll_menu.visibility == View.VISIBLE) {
                        ll_menu.visibility = View.GONE
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 判断点击点是不是在这个View里面
     */
    private fun isTouchPointInView(view: View, x: Int, y: Int): Boolean {
        val leftTop = IntArray(2)
        view.getLocationOnScreen(leftTop)
        val left = leftTop[0]

        val top = leftTop[1]
        val bottom = top + view.measuredHeight
        val right = left + view.measuredWidth
        return y in top..bottom && x in left..right
    }

    /**
     * True only when the focused view is an EditText and the touch is outside it. The bounds are
     * strict, so a touch exactly on an edge counts as outside. ev.x and ev.y are compared with
     * window coordinates.
     */
    private fun isHideInput(v: View?, ev: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return !(ev.x > left && ev.x < right
                && ev.y > top && ev.y < bottom)
        }
        // 如果焦点不是EditText则忽略
        return false
    }

    /**
     * 显示软键盘
     *
     * @param et 输入框
     */
    fun showInput(et: EditText) {
        // The EditText must hold focus for showSoftInput to attach to it.
        et.requestFocus()
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Does nothing with a null token. Touches on ivEmo or ivAdd leave the panels alone so their
     * own click handlers can toggle them, and touches inside a panel keep it open.
     */
    private fun hideSoftInput(token: IBinder?, ev: MotionEvent) {
        if (token != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)

            if (!isTouchPointInView(ivEmo, ev.rawX.toInt(), ev.rawY.toInt()) && !isTouchPointInView(
                    ivAdd,
                    ev.rawX.toInt(),
                    ev.rawY.toInt()
                )
            ) {
                if (!isTouchPointInView(ll_menu, ev.rawX.toInt(), ev.rawY.toInt()) &&
                    !isTouchPointInView(ll_emoji, ev.rawX.toInt(), ev.rawY.toInt())
                ) {
                    if (ll_emoji.visibility == View.VISIBLE) {
                        ll_emoji.visibility = View.GONE
                        ivEmo.setImageResource(R.mipmap.ic_emoji)
                    }
                    if (ll_menu.visibility == View.VISIBLE) {
                        ll_menu.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * 初始化表情布局
     */
    private fun initEmojiView() {
        val emojiParams = ll_emoji.layoutParams

        emojiParams.height = mKeyboardHeight
        ll_emoji.layoutParams = emojiParams

        val menuParams = ll_menu.layoutParams
        menuParams.height = mKeyboardHeight
        ll_menu.layoutParams = menuParams
    }

    /**
     * Re-encodes as JPEG while the size in whole KB is above 1000. The first loop pass repeats
     * quality 80, then 75, 70 and so on, ending after quality 5 at most. Because of integer
     * division, 1,025,023 bytes counts as 1000 KB and passes.
     */
    fun bitmap2Bytes(bm: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 80, baos)
        // 循环判断如果压缩后图片是否大于1000kb,大于继续压缩
        var options = 80
        while (baos.toByteArray().size / 1024 > 1000 && options > 0) {
            // 重置baos即让下一次的写入覆盖之前的内容
            baos.reset()
            // 这里压缩options%，把压缩后的数据存放到baos中
            bm.compress(Bitmap.CompressFormat.JPEG, options, baos)
            // 每次都减少5
            options -= 5
        }
        val byteArray = baos.toByteArray()
        return byteArray
    }

    /**
     * The image chosen by rlPhoto's picker is stored, shown and sent as an image message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Needs the picker's code, RESULT_OK and a non-null Uri. The path is resolved on the main
        // thread, and the rest runs on a new thread in ImagePickAndroidQRunnable with index 0.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && uri != null) {
            Thread(ImagePickAndroidQRunnable(this, arrayListOf(ImageItem(FileUtil().getRealPathFromURI(this, uri))), 0)).start()
        }
    }

    /**
     * Unregisters from EventBus so no more EventBean events reach this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
