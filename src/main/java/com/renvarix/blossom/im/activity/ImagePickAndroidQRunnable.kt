package com.renvarix.blossom.im.activity

import com.ypx.imagepicker.bean.ImageItem

/**
 * Android Q branch of ImagePickClickListener: the picked image at index is read through its
 * content Uri by PickedImageTask.
 */
class ImagePickAndroidQRunnable(activity: ImActivity, items: ArrayList<ImageItem>, index: Int) :
    Runnable by PickedImageTask(ImagePickCompleteListener(ImagePickClickListener(activity)), items, index)
