/*
 * Drives the screen for composing a post with a title, body, selectable labels and a grid of
 * images. onCreate adjusts the top insets and builds the grid with a leading add-image
 * placeholder. It wires the click handlers and then fetches the labels. Each image's upload state
 * lives in imageList, where progress is 50 while sending and 100 when done, and its server file id
 * sits at the same index in selectImageList. Uploads, deletion and publishing run as OkHttp
 * callbacks or RxHttp coroutines that update these lists, and sendPost sends selectImageList with
 * any selected label ids.
 */
package com.renvarix.blossom.ui.issueflower.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.donkingliang.labels.LabelsView
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.constant.Api
import com.renvarix.blossom.ui.issueflower.adapter.ImageAdapter
import com.renvarix.blossom.ui.issueflower.bean.PostImageBean
import com.renvarix.blossom.ui.issueflower.bean.LabelBean
import com.renvarix.blossom.ui.issueflower.bean.UploadOneImageBean
import com.renvarix.blossom.ui.members.bean.MembersBean
import com.renvarix.blossom.utils.SharedPreferencesUtil
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.view.ToastUtil

import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.activity_issueflower.*

import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toClass

class IssueFlowerActivity : BaseActivity() {
    val maxImages = 10   // 最大图片数量
    /**
     * Grid data, where progress 100 counts as uploaded; index 0 starts as the add-image
     * placeholder.
     */
    var imageList: MutableList<PostImageBean> = arrayListOf()
    /**
     * Server file ids, indexed by the same adapter position as imageList.
     */
    var selectImageList: MutableList<String> = arrayListOf()
    /**
     * The delete response removes the deleted position from this list as well as the other two.
     */
    var imagesByteList: MutableList<ByteArray> = arrayListOf()  // 需要上传的图片
    var imageAdapter: ImageAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issueflower)
        val sH = SizeUtils.getStatusBarHeight(this)
        val statusBarHeight = SizeUtils.dp2px(sH)
        // Integer math keeps roughly a third of the height: 72 gives 72/3*2 = 48, so the margin is
        // 24, and the title sits 10 lower.
        val top = statusBarHeight - statusBarHeight / 3 * 2
        val iv_back: ImageView = findViewById(R.id.iv_back)
        val layoutParams = iv_back.getLayoutParams() as RelativeLayout.LayoutParams
        layoutParams.setMargins(0, top, 0, 0)
        val tv_title: TextView = findViewById(R.id.tv_title)
        val layoutParams2 = tv_title.getLayoutParams() as RelativeLayout.LayoutParams
        layoutParams2.setMargins(
            0,
            top + 10,
            0,
            0
        )
        // navigationBarColor only exists from API 21 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#EDEFEF")
        }
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        imageAdapter = ImageAdapter()
        recyclerView.layoutManager =  GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        recyclerView.adapter = imageAdapter
        // Its progress of 100 keeps the placeholder from making isUploadSuccess return false.
        imageList.add(0, PostImageBean("", "", 100))   // 添加一个添加图片的图标
        imageAdapter!!.setNewData(imageList)
        imageAdapter!!.setOnItemDeleteClickListener(object : ImageAdapter.OnItemDeleteClickListener{
            override fun onItemDeleteClick(view: View, position: Int) {
                // 删除图片
                deleteImage(selectImageList[position], position)
            }
        })
        imageAdapter!!.setOnImageClickListener(ImageClickHandler(this))
        imageAdapter!!.setOnAddItemClickListener(AddItemClickHandler(this))
        bt_publish.setOnClickListener(PublishClickHandler(this))
        // The labels arrive asynchronously, so label_view stays empty until the response succeeds.
        selectAllLabel()
    }

    /**
     * Returns true only if every entry, including the placeholder, reports 100; a slot left at 50
     * makes it false.
     */
    internal fun isUploadSuccess() : Boolean {
        for (image in imageList) {
            if (image.progress != 100)  // 进度达到100表示上传成功
                return false;
        }
        return true
    }
    /**
     * 事件分发
     *
     * **/
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only the first touch of a gesture is checked, and the event still goes to super so the
        // tapped view receives it.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isHideInput(v, ev)) {
                hideSoftInput(v!!.windowToken)
            }
        }
        return super.dispatchTouchEvent(ev)
    }
    /**
     * 判断点击位置是否在输入框之外
     *
     * **/
    private fun isHideInput(v: View?, ev: MotionEvent): Boolean {
        // Edges count as outside because the comparisons are strict; a focused view that is not an
        // EditText, or no focus, keeps the keyboard.
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left: Int = l[0]
            val top: Int = l[1]
            val bottom: Int = top + v.height
            val right: Int = left + v.width
            return !(ev.x > left && ev.x < right
                    && ev.y > top && ev.y < bottom)
        }
        return false
    }
    /**
     * 隐藏键盘
     * **/
    private fun hideSoftInput(token: IBinder?) {
        if (token != null) {
            // HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
            val manager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(token,
                InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    internal fun sendPost() {
        // 1.创建OkHttpClient对象
        val okHttpClient = OkHttpClient()
        val request: Request = Request.Builder()
            .url(Api.baseUrl + "/app/post/sendPost")
            .post(JSONObject(hashMapOf<String, Any?>("token" to User.getInstance().token,"postTitle" to et_theme.text.toString(),"postContent" to et_content.text.toString(), "images" to selectImageList).apply {
                val selectLabel = label_view.getSelectLabelDatas<LabelBean.DataBean>()
                // When nothing is selected the labels key is left out, rather than sent as an
                // empty list.
                if (selectLabel.size > 0) {
                    val labelsIds: ArrayList<Int> = arrayListOf()
                    for (label in  selectLabel) {
                        labelsIds.add(label.id)
                    }
                    put("labels",labelsIds)
                }
            }).toString().toRequestBody("application/json".toMediaType()))
            .addHeader("Content-Type", "application/json")
            .build()
        // enqueue runs the request off the main thread, and SendPostCallback gets this activity to
        // handle the reply.
        val call: Call = okHttpClient.newCall(request)
//加入队列 异步操作
        call.enqueue(SendPostCallback(this))
    }
    // 一张图片单独上传
    private fun uploadOneImage(path: String, byteArray: ByteArray, position: Int) {
        // 1.创建OkHttpClient对象
        val okHttpClient = OkHttpClient()
        val request: Request = Request.Builder()
            .url("https://api.example/service/app/image/uploadOneImage")
            .post(JSONObject(hashMapOf("token" to User.getInstance().token, "image" to byteArray)).toString().toRequestBody("application/json".toMediaType()))
            .addHeader("Content-Type", "application/json")
            .build()
        // 开始上传
        runOnUiThread {
            // Progress 50 replaces the slot at position, so isUploadSuccess stays false while it
            // remains there; runOnUiThread allows calls from a worker thread.
            val imageBean = PostImageBean(path, "", 50)
            imageList[position] = imageBean
            imageAdapter!!.notifyItemChanged(position)
        }
        val call: Call = okHttpClient.newCall(request)
//加入队列 异步操作
        call.enqueue(UploadOneImageCallback(this, position, path))
    }

    fun uploadOneFile( path: String, isPart: Boolean, position: Int) {
        // Captured before launch, so the timing in the toast includes the whole request.
        var start: Long = System.currentTimeMillis()

        // rxLifeScope ties the coroutine to the activity's lifecycle.
        rxLifeScope.launch(
            {
                // isPart 为 true 时以表单上传，否则以 JSON 上传
                val bean = if(isPart){
                    RxHttp.postForm("/app/image/uploadOneImage")
                        .add("token", User.getInstance().token)
                        .addFile("image", File(path))
                        .toClass<UploadOneImageBean>().await()
                }else{
                    RxHttp.postJson("/app/image/uploadOneImage")
                        .addAll(JSONObject(mapOf("token" to User.getInstance().token, "image" to File(path).readBytes())).toString())
                        .toClass<UploadOneImageBean>().await()
                }
                val end = System.currentTimeMillis()
                // Any other code leaves the slot and lists unchanged.
                if (bean.code == 1){
                    if (isPart) {
                        // The elapsed time in milliseconds is shown only for form uploads.
                        ToastUtil.showToast(this@IssueFlowerActivity, "图片上传成功  耗时：${end - start}")
                    }
                    val imageBean = PostImageBean(path, "", 100)
                    // Both lists must already hold an entry at position, because set replaces an
                    // entry and cannot append one.
                    imageList[position] = imageBean
                    selectImageList[position] = bean.data.fileId
                    imageAdapter?.setNewData(imageList)
                }
            },
            {
                // The error block only reads the message, so a failed upload leaves everything as
                // it was and shows nothing.
                it.message
            }
        )
    }

    private fun deleteImage(fileId: String , position: Int) {
        // 1.创建OkHttpClient对象
        val okHttpClient = OkHttpClient()
        val request: Request = Request.Builder()
            .url(Api.baseUrl + "/app/image/deleteImage")
            .post(JSONObject(hashMapOf("token" to User.getInstance().token, "fileId" to fileId)).toString().toRequestBody("application/json".toMediaType()))
            .addHeader("Content-Type", "application/json")
            .build()

        // DeleteImageCallback carries this activity and the position that DeleteImageResponseTask
        // removes from all three lists on success, or DeleteImageFailureTask reports on failure.
        val call: Call = okHttpClient.newCall(request)
//加入队列 异步操作
        call.enqueue(DeleteImageCallback(this, position))
    }

    fun finishWork() {
            // The token comes from the User singleton at call time.
            val map = hashMapOf<String, Any?>("token" to User.getInstance().token,"workId" to 3)
            rxLifeScope.launch(
                {
                    val bean = RxHttp.postJson("/app/userDayWork/finishWork")
                        .addAll(JSONObject(map).toString())
                        .toClass<MembersBean>().await()
                    // On success, today's date in yyyy-MM-dd form is stored under issueNowData in
                    // shared preferences.
                    if (bean.code == 1) {
                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                        val date = Date(System.currentTimeMillis())
                        SharedPreferencesUtil.putString(this@IssueFlowerActivity,"issueNowData",sdf.format(date))
                    }
                },
                {
                    it.message
                }
            )
    }

    fun selectAllLabel() {
        // This sends the same token and workId body as finishWork.
        val map = hashMapOf<String, Any?>("token" to User.getInstance().token,"workId" to 3)
        rxLifeScope.launch(
            {
                val bean = RxHttp.postJson("/app/post/selectAllLabel")
                    .addAll(JSONObject(map).toString())
                    .toClass<LabelBean>().await()
                if (bean.code==1) {
                    // Each label displays its DataBean text, and selected labels are read back as
                    // these beans by sendPost.
                    label_view.setLabels(bean.data, LabelsView.LabelTextProvider<LabelBean.DataBean?> { label: TextView?, position: Int, b: LabelBean.DataBean? -> b!!.text })
                }
            },
            {
                it.message
            }
        )
    }
    internal fun bitmap2Bytes(bm: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        // The first pass uses quality 80; if the result is 1024 KB or less it is returned as is.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, baos)
        var options = 80
        // Size is checked in whole KB, so for example 1,500,000 bytes is 1464 KB and triggers
        // another pass. Quality then steps down by 5, and after the pass at quality 5 options
        // reaches 0, so the result can still exceed the limit.
        while (baos.toByteArray().size / 1024 > 1024 && options > 0) {
            // reset clears the stream so each pass measures only its own output.
            baos.reset()
            bm.compress(Bitmap.CompressFormat.JPEG, options, baos)
            options -= 5
        }
        return baos.toByteArray()
    }
}
