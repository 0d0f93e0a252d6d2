package com.renvarix.blossom.utils;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;

/**
 * Pinyin of Chinese text, lower case without tones or spaces ("金毛" gives "jinmao"), through the
 * platform's ICU transliterator (Android 10+; older systems get the text back unchanged). Other
 * characters stay as they are.
 */
public class PinYinUtils {

    private static Transliterator transliterator;

    public static String getPingYin(String text) {
        if (text == null || text.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text;
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        String pinyin = transliterator.transliterate(text).replace(" ", "").toLowerCase(Locale.ENGLISH);
        return pinyin.isEmpty() ? text : pinyin;
    }
}
