/*
 * Builds an order review in three stages. onCreate fills the order header from the extras and
 * wires the picture grid; onActivityResult copies each picked picture into cacheDir and starts its
 * upload; addOrderComment posts the grade, the text and the collected fileIds as JSON. imageList
 * and fileIdList stay index-aligned for every picture, with the add tile only in imageList. New
 * pictures are inserted before the tile, and removeImage restores the tile when there is room
 * again.
 */
package com.renvarix.blossom.ui.evaluation.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.donkingliang.imageselector.utils.UriUtils
import com.wanglu.photoviewerlibrary.PhotoViewer
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.evaluation.adapter.ImageAdapter
import com.renvarix.blossom.ui.evaluation.bean.AddOrderCommentBean
import com.renvarix.blossom.ui.issueflower.bean.ImageBean
import com.renvarix.blossom.ui.issueflower.bean.UploadOneImageBean
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.view.ToastUtil

import java.io.File

import kotlinx.android.synthetic.main.activity_evaluation.*

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toClass

/**
 * Writes a review of an order: star grade, text and up to maxImages pictures. Extras (Strings):
 * orderNumber, merchantName, orderSpuCameraTitle, orderSkuCameraTitle, orderSpuCameraSmallPic.
 * Each picked picture is copied to the cache, uploaded at once, and its fileId sent with the
 * review.
 */
class EvaluationActivity : BaseActivity() {
    val maxImages = 9
    val requestPickImage = 1
    /** Pictures first, the add tile (url "") last while there is room. */
    var imageList: MutableList<ImageBean> = arrayListOf(ImageBean("", 100))
    /** fileId of each picture, index-aligned with imageList; "" while uploading. */
    var fileIdList: MutableList<String> = arrayListOf()
    var imageAdapter: ImageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluation)
        // top keeps what is left after subtracting two thirds of dp, rounded down; for example, 72
        // gives 72 - 48 = 24 and 73 gives 73 - 48 = 25.
        val dp = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))
        val top = dp - dp / 3 * 2
        (iv_back.layoutParams as RelativeLayout.LayoutParams).setMargins(0, top, 0, 0)
        (tv_title.layoutParams as RelativeLayout.LayoutParams).setMargins(0, top + 10, 0, 0)
        // Window.navigationBarColor exists only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#EDEFEF")
        }
        iv_back.setOnClickListener { finish() }

        Glide.with(this).load("https://images.example/" + intent.getStringExtra("orderSpuCameraSmallPic")).into(iv_pic)
        tv_merchantname.text = Html.fromHtml(HtmlUtils.replace(intent.getStringExtra("merchantName")))
        tv_sputitle.text = Html.fromHtml(HtmlUtils.replace(intent.getStringExtra("orderSpuCameraTitle")))
        tv_skutitle.text = Html.fromHtml(HtmlUtils.replace(intent.getStringExtra("orderSkuCameraTitle")))

        // The adapter receives imageList itself, and each later change passes the same list to
        // setNewData.
        imageAdapter = ImageAdapter(imageList)
        recyclerView.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        recyclerView.adapter = imageAdapter
        imageAdapter!!.setOnAddItemClickListener(object : ImageAdapter.OnAddItemClickListener {
            override fun onAddItemClick(view: View, position: Int) {
                // With EXTRA_ALLOW_MULTIPLE the picker may return several pictures in clipData or
                // a single one in data; onActivityResult reads both.
                val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(intent, requestPickImage)
            }
        })
        imageAdapter!!.setOnItemDeleteClickListener(object : ImageAdapter.OnItemDeleteClickListener {
            override fun onItemDeleteClick(view: View, position: Int) {
                removeImage(position)
            }
        })
        imageAdapter!!.setOnImageClickListener(object : ImageAdapter.OnImageClickListener {
            override fun onImageClick(view: View, position: Int) {
                // Only picture tiles reach the viewer: fileIdList has one entry per picture, so
                // its indices stop before the add tile. The local paths are shown through a
                // content Uri.
                val paths = ArrayList(fileIdList.indices.map { imageList[it].url!! })
                PhotoViewer.setData(paths).setCurrentPage(position).setImgContainer(recyclerView)
                    .setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                        override fun show(iv: ImageView, url: String) {
                            Glide.with(iv.context).load(UriUtils.getImageContentUri(iv.context, url)).into(iv)
                        }
                    }).start(this@EvaluationActivity)
            }
        })
        bt_commit.setOnClickListener { addOrderComment() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other request codes, a cancelled picker and an empty result.
        if (requestCode != requestPickImage || resultCode != RESULT_OK || data == null) return
        val uris = ArrayList<Uri>()
        val clipData = data.clipData
        // Several pictures arrive in clipData and a single one in data; when both are set,
        // clipData wins.
        if (clipData != null) {
            for (i in 0 until clipData.itemCount) uris.add(clipData.getItemAt(i).uri)
        } else if (data.data != null) {
            uris.add(data.data!!)
        }
        for (uri in uris) {
            // Stops at maxImages; for example, with 7 pictures already chosen and 5 more picked,
            // only the first 2 are added and the rest are dropped without notice.
            if (fileIdList.size >= maxImages) break
            // The name combines the time and the current count, so files copied within the same
            // millisecond still differ.
            val file = File(cacheDir, "evaluation_" + System.currentTimeMillis() + "_" + fileIdList.size + ".jpg")
            // A null stream skips the Uri before anything is added, so the two lists stay aligned.
            val input = contentResolver.openInputStream(uri) ?: continue
            input.use { src -> file.outputStream().use { src.copyTo(it) } }
            // position equals the picture count, which is the index of the add tile, so the new
            // picture goes just before the tile and its "" placeholder lands at the same index in
            // fileIdList.
            val position = fileIdList.size
            imageList.add(position, ImageBean(file.path, 0))
            fileIdList.add("")
            uploadImage(file.path, position)
        }
        // Once the ninth picture is in, the add tile is dropped so the grid offers no more.
        if (fileIdList.size >= maxImages && imageList.last().url == "") imageList.removeAt(imageList.size - 1)
        imageAdapter!!.setNewData(imageList)
    }

    private fun removeImage(position: Int) {
        imageList.removeAt(position)
        fileIdList.removeAt(position)
        // Re-adds the add tile when none is left at the end, for example after deleting one of 9
        // pictures; if the tile is already last, nothing is added.
        if (imageList.isEmpty() || imageList.last().url != "") imageList.add(ImageBean("", 100))
        imageAdapter!!.setNewData(imageList)
    }

    /** Uploads one picture like IssueFlowerActivity does; a failure drops the picture. */
    private fun uploadImage(path: String, position: Int) {
        rxLifeScope.launch({
            // Sends the user's token and the file as the form field "image"; await suspends inside
            // rxLifeScope, which ties the request to the activity's lifecycle.
            val bean = RxHttp.postForm("/app/image/uploadOneImage")
                .add("token", User.getInstance().token)
                .addFile("image", File(path))
                .toClass<UploadOneImageBean>().await()
            // Looked up by path, not by position, because deletions during the upload shift
            // indices; if the picture was deleted in the meantime, the reply is ignored.
            val index = imageList.indexOfFirst { it.url == path }
            if (index < 0) return@launch
            // Success stores the fileId in the aligned slot and marks the tile done; any other
            // code shows the server message and drops the picture together with its placeholder.
            if (bean.code == 1) {
                imageList[index].progress = 100
                fileIdList[index] = bean.data.fileId
                imageAdapter!!.setNewData(imageList)
            } else {
                ToastUtil.showToast(this@EvaluationActivity, bean.message)
                removeImage(index)
            }
        }, {
            // Network or parsing failures take the same path as a rejected upload.
            val index = imageList.indexOfFirst { image -> image.url == path }
            ToastUtil.showToast(this@EvaluationActivity, "图片上传失败")
            if (index >= 0) removeImage(index)
        })
    }

    private fun addOrderComment() {
        val content = et_content.text.toString()
        // Checks run in the order text, grade, pending uploads, and the first failure stops the
        // submit with a toast.
        if (content.isEmpty()) {
            ToastUtil.showToast(this, "请输入评价内容")
            return
        }
        if (ratingBar.rating < 1) {
            ToastUtil.showToast(this, "请为服务评分")
            return
        }
        // An empty fileId marks an upload still running; failed uploads have already been removed,
        // so this waits only on uploads in flight.
        if (fileIdList.contains("")) {
            ToastUtil.showToast(this, "图片上传中，请稍候")
            return
        }
        showProgressDialog("请稍候")
        val map = HashMap<String, Any?>()
        map["token"] = User.getInstance().token
        map["orderNumber"] = intent.getStringExtra("orderNumber")
        // The grade is truncated to an int; for example, 3.5 stars is sent as 3.
        map["spuGrade"] = ratingBar.rating.toInt()
        map["commentContent"] = content
        // JSONObject turns the list into a JSON array of fileId strings.
        map["commentImages"] = fileIdList
        rxLifeScope.launch({
            val bean = RxHttp.postJson("/app/comment/addOrderComment")
                .addAll(JSONObject(map).toString())
                .toClass<AddOrderCommentBean>().await()
            hideProgressDialog()
            if (bean.code == 1) {
                ToastUtil.showToast(this@EvaluationActivity, "评价成功")
                finish()
            } else if (bean.code == 0) {
                ToastUtil.showToast(this@EvaluationActivity, "无法识别此emoji图标，请更换。")
            } else {
                ToastUtil.showToast(this@EvaluationActivity, bean.message)
            }
        }, {
            // When the request fails, the dialog closes and the screen stays open for another try,
            // with no toast.
            hideProgressDialog()
        })
    }
}
