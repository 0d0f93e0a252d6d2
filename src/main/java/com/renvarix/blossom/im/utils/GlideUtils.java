/*
 * Loads an in-memory Bitmap into an ImageView through Glide, with the request bound to the
 * lifecycle of the given Context.
 */
package com.renvarix.blossom.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Glide shortcuts for chat images.
 */
public class GlideUtils {

    public static void load(Context context, Bitmap bitmap, ImageView imageView) {
        Glide.with(context).load(bitmap).into(imageView);
    }
}
