/*
 * Rebuilds its children on each setView call. It reduces every name to the first letter of its
 * pinyin, collects the distinct A-Z letters in a sorted TreeSet and notes whether any other
 * initial occurred. It then adds an arrow row followed by one row per letter, with "#" last, and
 * each row forwards taps to the listener set with setCharacterListener.
 */
package com.renvarix.blossom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarix.blossom.utils.PinYinUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Side index of a name list: an arrow (back to the top) over the initials A-Z of the names'
 * pinyin, and "#" for any other initial. A tap reports the arrow or the letter.
 */
public class LetterView extends LinearLayout {

    private CharacterClickListener mListener;

    public LetterView(Context context) {
        this(context, null);
    }

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setCharacterListener(CharacterClickListener listener) {
        mListener = listener;
    }

    /**
     * Builds the index from the names; the letters are the same headers the list shows.
     */
    public void setView(ArrayList<String> names) {
        // Clears earlier rows so repeated calls do not stack indexes.
        removeAllViews();
        // The TreeSet removes duplicates and sorts; for example, pinyins "wang", "li", "wu" give
        // L, W.
        TreeSet<String> letters = new TreeSet<>();
        boolean other = false;
        for (String name : names) {
            String pinyin = PinYinUtils.getPingYin(name);
            if (pinyin == null || pinyin.isEmpty()) {
                // Names without pinyin are skipped and do not add "#".
                continue;
            }
            // Uppercased with an English locale so the A-Z check below does not depend on the
            // device's case rules.
            String letter = pinyin.substring(0, 1).toUpperCase(Locale.ENGLISH);
            if (letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z') {
                letters.add(letter);
            } else {
                other = true;
            }
        }
        TextView arrow = item("↑");
        arrow.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.clickArrow();
            }
        });
        addView(arrow);
        ArrayList<String> index = new ArrayList<>(letters);
        if (other) {
            index.add("#");
        }
        // Each lambda captures its own letter, since the enhanced for gives a fresh variable per
        // loop.
        for (String letter : index) {
            TextView view = item(letter);
            view.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.clickCharacter(letter);
                }
            });
            addView(view);
        }
    }

    private TextView item(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.parseColor("#333333"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setGravity(Gravity.CENTER);
        // 2 dp converted to pixels, giving rows 6 dp of side padding and 2 dp above and below.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        view.setPadding(pad * 3, pad, pad * 3, pad);
        return view;
    }

    public interface CharacterClickListener {
        void clickCharacter(String character);

        void clickArrow();
    }
}
