// Stand-in for MNImageBrowser's OnPageChangeListener (library not served): the page now shown.
package com.maning.imagebrowserlibrary.listeners;

public interface OnPageChangeListener {

    void onPageSelected(int position);
}
