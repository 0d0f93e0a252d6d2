/*
 * Lets the photo viewer load each image with Glide, putting a fixed image host in front of the
 * relative url it receives.
 */
package com.renvarix.blossom.ui.service.activity

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.wanglu.photoviewerlibrary.PhotoViewer

class ProductImageShower : PhotoViewer.ShowImageViewInterface {
    override fun show(iv: ImageView, url: String) {
        Glide.with(iv.context).load("https://images.example/" + url).into(iv);
    }
}
