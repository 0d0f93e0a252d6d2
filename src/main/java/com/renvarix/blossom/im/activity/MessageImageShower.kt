/*
 * Loads a message image into PhotoViewer's ImageView with Glide, using the view's own context.
 */
package com.renvarix.blossom.im.activity

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.wanglu.photoviewerlibrary.PhotoViewer

class MessageImageShower : PhotoViewer.ShowImageViewInterface {
    override fun show(iv: ImageView, url: String) {
        Glide.with(iv.context)
            .load(url)
            .into(iv)
    }
}
