package com.renvarix.blossom.im.activity

/**
 * Ties a picked-image task to the click listener (and so the ImActivity) that opened the picker.
 */
class ImagePickCompleteListener(val owner: ImagePickClickListener)
