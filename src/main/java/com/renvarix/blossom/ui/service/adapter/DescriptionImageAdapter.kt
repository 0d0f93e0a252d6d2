/*
 * Shows a list of image paths, each joined to a fixed base URL and loaded to fit the width of the
 * row's ImageView through ImageLoad. Rows are inflated from item_descriptionimage, and the inner
 * holder loads the path each time a row is bound. The class also holds a private routine that sets
 * up a SubsamplingScaleImageView for zooming and, once Glide has downloaded the file, picks a
 * scale mode from the picture's size and the screen's size.
 */
package com.renvarix.blossom.ui.service.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.renvarix.blossom.R
import com.renvarix.blossom.utils.ImageLoad
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder
import java.io.File

class DescriptionImageAdapter(data: List<String>) : BaseByRecyclerViewAdapter<String, BaseByViewHolder<String>>(data) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<String> {
        return MyHolder(parent, R.layout.item_descriptionimage)
    }

    inner class MyHolder(viewGroup: ViewGroup?, layoutId: Int) :
        BaseByViewHolder<String>(viewGroup, layoutId) {
        override fun onBaseBindView(holder: BaseByViewHolder<String>, bean: String, position: Int) {
            // The bound string is a path under the base URL, not a full URL; the context, the
            // icon_white resource and the target view are passed on to ImageLoad.
            ImageLoad.loadIntoUseFitWidth(
                holder.getView<ImageView>(R.id.iv_image).context,
                "https://images.example/" + bean,
                R.mipmap.icon_white,
                holder.getView<ImageView>(R.id.iv_image)
            )
        }
    }

    /**
     * Turns on zoom and quick scale up to 10x before loading, so the settings are already in place
     * when the image arrives.
     */
    private fun loadLargeImage(context: Context, res: String, imageView: SubsamplingScaleImageView) {
        //设置快速缩放
        imageView.isQuickScaleEnabled = true
        //设置缩放的最大比例
        imageView.maxScale = 10f
        //设置缩放功能可用
        imageView.isZoomEnabled = true
        //设置强制填充模式
        imageView.minimumScaleType = SubsamplingScaleImageView.SCALE_TYPE_CUSTOM
        // downloadOnly gives back the file on disk, so it can be measured by path and handed to
        // the view as a file Uri instead of as a bitmap.
        Glide.with(context)
            .load(res)
            .downloadOnly(object : SimpleTarget<File>() {
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    val picWidth = BitmapFactory.decodeFile(resource.absolutePath).width
                    val picHeight = BitmapFactory.decodeFile(resource.absolutePath).height
                    // Falls back to 0 when no WindowManager is found; with a screen height of 0,
                    // the height test below passes for any picture.
                    val screenWidth = ContextCompat.getSystemService(context, WindowManager::class.java)?.defaultDisplay?.width ?: 0
                    val screenHeight = ContextCompat.getSystemService(context, WindowManager::class.java)?.defaultDisplay?.height ?: 0
                    // Long-image test, using integer division: 1080x4000 gives 3 and passes, while
                    // 1080x3000 gives 2 and fails; the picture must also be at least as tall as
                    // the screen.
                    if (picHeight >= screenHeight && picHeight / picWidth >= 3) {
                        imageView.minimumScaleType = SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP
                        // Starts at scale 0.5, centred on the source point (0,0), with orientation
                        // 0, so a long picture opens at its top.
                        imageView.setImage(ImageSource.uri(Uri.fromFile(resource)), ImageViewState(0.5f, PointF(0f, 0f), 0))
                    } else {
                        // Other pictures go back to the custom minimum scale, and a double tap
                        // zooms straight onto the centre.
                        imageView.minimumScaleType = SubsamplingScaleImageView.SCALE_TYPE_CUSTOM
                        imageView.setImage(ImageSource.uri(Uri.fromFile(resource)))
                        imageView.doubleTapZoomStyle = SubsamplingScaleImageView.ZOOM_FOCUS_CENTER_IMMEDIATE
                    }
                }

                // A failure only calls the base class, so the view is left without an image.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                }
            })

    }
}
