/*
 * Shows non-empty text in an AutoLinkTextView with hashtags, mentions and URLs detected as links,
 * and attaches a click handler that logs taps on hashtags and mentions.
 */
package com.renvarix.blossom.utils;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.renvarix.blossom.view.autolinktextview.AutoLinkMode;
import com.renvarix.blossom.view.autolinktextview.AutoLinkTextView;

public class AutoLinkHerfManager {

    /**
     * 修改自动检测标签文字
     * 设置标签点击事件
     */
    public static void setContent(String content, AutoLinkTextView autoLinkTextView) {
        // Null or empty content returns before anything is set, so the view's visibility and text
        // stay as they were.
        if (TextUtils.isEmpty(content)) return;
        autoLinkTextView.setVisibility(View.VISIBLE);
        autoLinkTextView.addAutoLinkMode(AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_MENTION, AutoLinkMode.MODE_URL);
        autoLinkTextView.setText(content);
        autoLinkTextView.setAutoLinkOnClickListener((autoLinkMode, matchedText) -> {
            switch (autoLinkMode) {
                case MODE_HASHTAG:
                    Log.i("minfo", "话题 " + matchedText);
                    break;
                case MODE_MENTION:
                    Log.i("minfo", "at " + matchedText);
                    break;
                // URL taps reach this branch and do nothing.
                default:
                    break;
            }
        });
    }
}
