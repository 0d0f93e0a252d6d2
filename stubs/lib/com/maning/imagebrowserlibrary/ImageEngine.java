// Stand-in for MNImageBrowser's ImageEngine (library not served): the caller loads each URL into the page's view.
package com.maning.imagebrowserlibrary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public interface ImageEngine {

    void loadImage(Context context, String url, ImageView imageView, View progressView, View customView);
}
