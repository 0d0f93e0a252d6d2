/*
 * On an item click, builds an overlay holding a page counter and a download button, then opens
 * MNImageBrowser full screen at the clicked position with that overlay as its shade view. The
 * download button starts a background thread that fetches the current image, decodes it into a
 * bitmap and hands it to activity.saveBitmap, then posts a success or failure toast back to the UI
 * thread. Each page change rewires the button to the newly selected index and refreshes the
 * counter, so both follow whichever page is showing.
 */
package com.renvarix.blossom.ui.personalhome.activity

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.listeners.OnPageChangeListener
import com.renvarix.blossom.R
import com.renvarix.blossom.utils.GlideImageEngine
import com.renvarix.blossom.view.ToastUtil

import java.io.IOException
import java.net.URL

import me.jingbin.library.ByRecyclerView

/**
 * Opens a full-screen browser over imageList, the relative paths of the post's images.
 */
class ImagePreviewClickListener(private val activity: PlayListActivity, private val imageList: ArrayList<String>) : ByRecyclerView.OnItemClickListener {
    override fun onClick(view: View?, position: Int) {
        // Inflated with no parent because it is given to the browser through setCustomShadeView
        // rather than attached here.
        val bannerView: View = LayoutInflater.from(activity).inflate(R.layout.layout_custom_view, null)
        val tvNumberIndicator: TextView = bannerView.findViewById(R.id.tv_number_indicator)
        // The counter is 1-based: clicking position 2 in a list of 5 images shows "3/5".
        tvNumberIndicator.text = (position + 1).toString() + "/" + imageList.size
        val downloadIndicator: ImageView = bannerView.findViewById(R.id.iv_download)
        // This listener only serves the page opened first; onPageSelected replaces it once the
        // user swipes.
        downloadIndicator.setOnClickListener {
            Thread(Runnable {
                // Each list entry is a path appended to a fixed host prefix. A failed fetch counts
                // as a failed download.
                var result = false
                try {
                    val remote_image_local_url = URL("https://blossom.example/" + imageList.get(position))
                    val bitmap = BitmapFactory.decodeStream(
                        remote_image_local_url.openStream()
                    )
                    result = activity.saveBitmap(bitmap, "huahua")
                } catch (e: IOException) {
                }
                // Toasts are shown from the UI thread, so the result computed on the worker thread
                // is posted back through runOnUiThread.
                activity.runOnUiThread(Runnable {
                    // result stays false when the fetch throws an IOException, so a network
                    // failure ends in the failure toast.
                    if (result == true) {
                        ToastUtil.showToast(activity, "下载成功")
                    } else {
                        ToastUtil.showToast(activity, "下载失败")
                    }
                })
            }).start()
        }

        // The browser starts at the clicked position and pages through the same imageList that the
        // download paths are built from.
        MNImageBrowser.with(activity).setCurrentPosition(position)
            .setImageEngine(GlideImageEngine())
            .setCustomProgressViewLayoutID(R.layout.layout_custom_progress_view)
            .setCustomShadeView(bannerView)
            .setImageList(imageList)
            .setFullScreenMode(true)
            .setOpenPullDownGestureEffect(true)
            .setOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageSelected(index: Int) {
                    tvNumberIndicator.text =
                        (index + 1).toString() + "/" + MNImageBrowser.getImageList().size
                    // Setting a new listener replaces the previous one, so a tap downloads only
                    // the image at index, the page now showing.
                    downloadIndicator.setOnClickListener {
                        Thread(Runnable {
                            var result = false
                            try {
                                val remote_image_local_url =
                                    URL("https://blossom.example/" + imageList.get(index))
                                val bitmap = BitmapFactory.decodeStream(
                                    remote_image_local_url.openStream()
                                )
                                result = activity.saveBitmap(bitmap, "huahua")
                            } catch (e: IOException) {
                            }
                            activity.runOnUiThread(Runnable {
                                if (result == true) {
                                    ToastUtil.showToast(activity, "下载成功")
                                } else {
                                    ToastUtil.showToast(activity, "下载失败")
                                }
                            })
                        }).start()
                    }
                }
            }).show(view)
    }
}
