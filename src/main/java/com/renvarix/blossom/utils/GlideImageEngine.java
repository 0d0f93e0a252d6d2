/*
 * Adapts Glide to the image browser library's ImageEngine interface, so the browser loads its
 * pictures through Glide. It prefixes a fixed base address to each image path and hides the
 * progress view once loading ends, whether it succeeds or fails.
 */
package com.renvarix.blossom.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.maning.imagebrowserlibrary.ImageEngine;

/**
 * GlideImageEngine
 */
public class GlideImageEngine implements ImageEngine {

    @Override
    public void loadImage(Context context, String imageUrl, ImageView imageView, View progressView, View errorView) {
        // imageUrl is appended to this base as is, so callers pass a path relative to it, and no
        // separator is added.
        String domain = "https://images.example/";
        Glide.with(context)
                .load(domain + imageUrl)
                .fitCenter()
                .listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        progressView.setVisibility(View.GONE);
                        // Returning false in both callbacks lets Glide go on to set the image, or
                        // handle the failure, on imageView as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        progressView.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
    }
}
