/*
 * Overrides setText so that, once modes are added, each match of each mode's pattern in the new
 * text gets a ClickableSpan reporting the mode and the matched string. Modes only affect text set
 * afterwards. The listener is read at tap time, so it can be set before or after the text.
 */
package com.renvarix.blossom.view.autolinktextview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * TextView that makes hashtags, mentions and URLs clickable, for the modes added before setText.
 */
public class AutoLinkTextView extends AppCompatTextView {

    /**
     * Null until the first addAutoLinkMode; kept free of duplicates.
     */
    private List<AutoLinkMode> modes;
    private AutoLinkOnClickListener listener;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        if (modes == null) {
            modes = new ArrayList<>();
        }
        for (AutoLinkMode mode : autoLinkModes) {
            if (!modes.contains(mode)) {
                modes.add(mode);
            }
        }
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // modes is still null while the super constructor sets the initial text
        if (modes == null || modes.isEmpty() || text == null) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        // Each mode scans the whole text on its own, so spans of different modes can overlap. With
        // the hashtag and mention modes, "#abc @bob" gets spans at 0-4 and 5-9.
        for (final AutoLinkMode mode : modes) {
            Matcher matcher = mode.pattern.matcher(text);
            while (matcher.find()) {
                // Captured per match so each span reports its own text.
                final String matched = matcher.group();
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onAutoLinkTextClick(mode, matched);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#4A90E2"));
                        ds.setUnderlineText(false);
                    }
                }, matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Spannable text first, so that setMovementMethod does not set the text again.
        super.setText(spannable, BufferType.SPANNABLE);
        // Needed for ClickableSpan taps to reach onClick.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
