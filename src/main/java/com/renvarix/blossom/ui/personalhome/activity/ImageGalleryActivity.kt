package com.renvarix.blossom.ui.personalhome.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity

/**
 * Full-screen pager over a post's images. Extras: imgMap, the relative image paths, and index, the
 * page to open. The counter shows "page/total"; a tap on an image closes the gallery.
 */
class ImageGalleryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_gallery)
        window.navigationBarColor = Color.BLACK
        val images = intent.getStringArrayListExtra("imgMap") ?: ArrayList()
        val tvNumber = findViewById<TextView>(R.id.tv_number_indicator)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = images.size

            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(container.context)
                Glide.with(imageView.context).load("https://files.example/" + images[position]).into(imageView)
                imageView.setOnClickListener { finish() }
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tvNumber.text = "${position + 1}/${images.size}"
            }
        })
        val index = intent.getIntExtra("index", 0)
        viewPager.currentItem = index
        tvNumber.text = "${index + 1}/${images.size}"
    }
}
