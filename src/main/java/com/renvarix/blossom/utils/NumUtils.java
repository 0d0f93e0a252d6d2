/*
 * Shortens a count for display using 万 (ten thousand) and 亿 (hundred million).
 */
package com.renvarix.blossom.utils;

import java.text.DecimalFormat;

/**
 * <p>
 * Description:将整数转化为 亿或者万
 */
public class NumUtils {

    /*
     * 将数据转化为万或者亿
     * */
    public static String numberFilter(int number) {
        String num = "0";
        // 12345 becomes "1.2万", and 10000 becomes "1万" because "##.#" drops a zero decimal.
        if (number > 9999 && number <= 999999) {
            float f = (float) number / 10000;
            DecimalFormat df = new DecimalFormat("##.#");
            num = df.format(f) + "万";
        } else if (number > 999999 && number <= 99999999) {
            // Integer division keeps whole 万 only: 1234567 becomes "123万".
            num = number / 10000 + "万";
        } else if (number > 99999999) {
            // 123456789 becomes "1.2亿".
            float f = (float) number / 100000000;
            DecimalFormat df = new DecimalFormat("##.#");
            num = df.format(f) + "亿";
        } else {
            // Values of 9999 and below, including zero and negatives, are returned unchanged.
            num = number + "";
        }
        return num;
    }

}
