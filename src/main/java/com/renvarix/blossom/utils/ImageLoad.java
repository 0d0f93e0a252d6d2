/*
 * Loads an image with Glide into an ImageView and, once the image is ready, sets the view's height
 * so the picture fills the view's current width at its own aspect ratio. The two overloads differ
 * only in the source. One takes a String such as a URL, and the other an int that Glide loads as a
 * drawable resource id. One resource id serves as both the placeholder and the error image.
 */
package com.renvarix.blossom.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoad {


    /**
     * 使图片能够原图铺满
     */
    public static void loadIntoUseFitWidth(final Context context, final String imageUrl, final int placeHolderImageId, final ImageView imageView) {
        // DiskCacheStrategy.RESOURCE keeps only the decoded result in the disk cache, not the
        // original download.
        Glide.with(context)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,DataSource dataSource, boolean isFirstResource) {
                        if (imageView == null) {
                            return false;
                        }
                        // FIT_XY stretches the drawable to the view's bounds; because the height
                        // is set below to match the image's aspect ratio, the stretch keeps its
                        // proportions.
                        if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                        // Example: a 1080 px wide view with no padding and a 540×300 image give a
                        // scale of 2.0 and a height of 600 px. If the view has not been laid out
                        // yet, its width is 0, so the height becomes just the vertical padding.
                        float scale = (float) vw / (float) resource.getIntrinsicWidth();
                        // The top and bottom padding are added back because params.height sets the
                        // view's outer height, not the content area.
                        int vh = Math.round(resource.getIntrinsicHeight() * scale) + imageView.getPaddingTop() + imageView.getPaddingBottom();
                        params.height = vh;
                        imageView.setLayoutParams(params);
                        // Returning false lets Glide still place the drawable in the view after
                        // this resize.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure the view's size is left alone, and the placeholder id set
                        // below is shown as the error image.
                        return false;
                    }
                })
                .placeholder(placeHolderImageId)
                .error(placeHolderImageId)
                .into(imageView);
    }


    /**
     * 使图片能够原图铺满
     */
    public static void loadIntoUseFitWidth(final Context context, final int imageUrl, final int placeHolderImageId, final ImageView imageView) {
        // The flow is the same as in the String overload, and the listener is a copy of it, so any
        // change to the resize rule has to be made in both.
        Glide.with(context)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,DataSource dataSource, boolean isFirstResource) {
                        if (imageView == null) {
                            return false;
                        }
                        if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                        float scale = (float) vw / (float) resource.getIntrinsicWidth();
                        int vh = Math.round(resource.getIntrinsicHeight() * scale) + imageView.getPaddingTop() + imageView.getPaddingBottom();
                        params.height = vh;
                        imageView.setLayoutParams(params);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .placeholder(placeHolderImageId)
                .error(placeHolderImageId)
                .into(imageView);
    }
}
