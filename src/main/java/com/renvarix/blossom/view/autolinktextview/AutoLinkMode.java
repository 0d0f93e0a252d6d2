package com.renvarix.blossom.view.autolinktextview;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Kinds of text that AutoLinkTextView turns into links.
 */
public enum AutoLinkMode {
    /** #topic */
    MODE_HASHTAG(Pattern.compile("#[^\\s#@]+")),
    /** @name */
    MODE_MENTION(Pattern.compile("@[^\\s#@]+")),
    MODE_URL(Patterns.WEB_URL);

    final Pattern pattern;

    AutoLinkMode(Pattern pattern) {
        this.pattern = pattern;
    }
}
