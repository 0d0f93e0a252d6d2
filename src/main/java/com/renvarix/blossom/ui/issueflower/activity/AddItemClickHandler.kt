package com.renvarix.blossom.ui.issueflower.activity

import android.graphics.BitmapFactory
import android.view.View
import com.renvarix.blossom.ui.issueflower.adapter.ImageAdapter
import com.renvarix.blossom.ui.issueflower.bean.PostImageBean
import com.renvarix.blossom.utils.WeChatPresenter
import com.renvarix.blossom.view.ToastUtil
import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.MimeType
import com.ypx.imagepicker.bean.PickerError
import com.ypx.imagepicker.data.OnImagePickCompleteListener2

/**
 * Picks up to the remaining number of images and uploads each one. A picked image goes in just
 * before the add tile, at the same index in imageList, selectImageList and imagesByteList.
 */
class AddItemClickHandler(private val activity: IssueFlowerActivity) : ImageAdapter.OnAddItemClickListener {
    override fun onAddItemClick(v: View, position: Int) {
        // imageList always ends with the add tile.
        val left = activity.maxImages - (activity.imageList.size - 1)
        if (left <= 0) {
            ToastUtil.showToast(activity, "最多只能选择" + activity.maxImages + "张图片")
            return
        }
        ImagePicker
            .withMulti(WeChatPresenter())
            .setMaxCount(left)
            .setColumnCount(3)
            .mimeTypes(MimeType.ofImage())
            .filterMimeTypes(MimeType.GIF)
            .showCamera(true)
            .setPreview(false)
            .setPreviewVideo(false)
            .setSinglePickWithAutoComplete(false)
            .setOriginal(true)
            .setDefaultOriginal(false)
            .setSelectMode(0)
            .pick(activity, object : OnImagePickCompleteListener2 {
                override fun onImagePickComplete(items: ArrayList<ImageItem>) {
                    for (item in items) {
                        val path = item.path
                        val index = activity.imageList.size - 1
                        val bitmap = BitmapFactory.decodeFile(path)
                        activity.imageList.add(index, PostImageBean(path, "", 0))
                        // The file id is filled in when the upload succeeds.
                        activity.selectImageList.add(index, "")
                        activity.imagesByteList.add(index, if (bitmap != null) activity.bitmap2Bytes(bitmap) else ByteArray(0))
                        activity.imageAdapter!!.setNewData(activity.imageList)
                        activity.uploadOneFile(path, true, index)
                    }
                }

                override fun onPickFailed(error: PickerError) {
                }
            })
    }
}
