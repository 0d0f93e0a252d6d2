package com.renvarix.blossom.ui.issueflower.activity

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.donkingliang.imageselector.utils.UriUtils
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.issueflower.adapter.ImageAdapter
import com.wanglu.photoviewerlibrary.PhotoViewer

/**
 * Shows the picked images full screen, starting at the tapped one. The add tile is left out.
 */
class ImageClickHandler(private val activity: IssueFlowerActivity) : ImageAdapter.OnImageClickListener {
    override fun onImageClick(v: View, position: Int) {
        val paths = ArrayList<String>()
        for (image in activity.imageList) {
            if (!image.url.isNullOrEmpty()) paths.add(image.url!!)
        }
        if (position >= paths.size) return
        PhotoViewer.setData(paths).setCurrentPage(position)
            .setImgContainer(activity.findViewById<RecyclerView>(R.id.recyclerView))
            .setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                override fun show(iv: ImageView, url: String) {
                    // The paths are local files, loaded the same way as in the grid.
                    Glide.with(iv.context).load(UriUtils.getImageContentUri(iv.context, url)).into(iv)
                }
            }).start(activity)
    }
}
