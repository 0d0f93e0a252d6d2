// Stand-in for the PhotoViewer library (not served): shows the images full screen in a dialog, loaded by ShowImageViewInterface.
package com.wanglu.photoviewerlibrary

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * The singleton holds one pending request: setData copies the list, and setClickSingleImg replaces
 * it with one URL at page 0. start opens a black full-screen dialog paging those URLs, each fit to
 * the screen and filled by the interface; a tap closes it.
 */
object PhotoViewer {

    interface ShowImageViewInterface {
        fun show(iv: ImageView, url: String)
    }

    private var data: List<String> = emptyList()
    private var currentPage = 0
    private var showImageView: ShowImageViewInterface? = null

    fun setData(data: ArrayList<String>): PhotoViewer {
        this.data = ArrayList(data)
        return this
    }

    fun setCurrentPage(page: Int): PhotoViewer {
        currentPage = page
        return this
    }

    /** The container only anchors the real library's zoom animation, which this stand-in leaves out. */
    fun setImgContainer(container: RecyclerView): PhotoViewer = this

    fun setShowImageViewInterface(showImageView: ShowImageViewInterface): PhotoViewer {
        this.showImageView = showImageView
        return this
    }

    /** Shows one image; the clicked view only anchors the real library's zoom animation. */
    fun setClickSingleImg(url: String, view: ImageView): PhotoViewer {
        data = listOf(url)
        currentPage = 0
        return this
    }

    fun start(activity: AppCompatActivity) = show(activity)

    fun start(fragment: Fragment) = show(fragment.requireContext())

    private fun show(context: Context) {
        val urls = data
        val loader = showImageView
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val pager = ViewPager(context)
        pager.setBackgroundColor(Color.BLACK)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = urls.size

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val iv = ImageView(container.context)
                iv.scaleType = ImageView.ScaleType.FIT_CENTER
                iv.setOnClickListener { dialog.dismiss() }
                container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                loader?.show(iv, urls[position])
                return iv
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        pager.currentItem = currentPage
        dialog.setContentView(pager)
        dialog.show()
    }
}
