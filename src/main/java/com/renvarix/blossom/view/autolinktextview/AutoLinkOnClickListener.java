package com.renvarix.blossom.view.autolinktextview;

/**
 * Receives taps on the links of an AutoLinkTextView.
 */
public interface AutoLinkOnClickListener {
    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
