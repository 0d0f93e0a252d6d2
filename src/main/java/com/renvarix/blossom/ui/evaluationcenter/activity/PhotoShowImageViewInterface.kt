/*
 * Loads each image shown in the PhotoViewer gallery with Glide, always prefixing the given path
 * with the app's host.
 */
package com.renvarix.blossom.ui.evaluationcenter.activity

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.wanglu.photoviewerlibrary.PhotoViewer

  class PhotoShowImageViewInterface:PhotoViewer.ShowImageViewInterface {
    override fun show(iv: ImageView, url: String) {
      Glide.with(iv.context).load("https://blossom.example/${url}").into(iv)
    }
  }
