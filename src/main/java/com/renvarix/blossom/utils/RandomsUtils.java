/*
 * getRandomString picks each character independently and uniformly from the 62 letters and digits
 * with SecureRandom; length 0 gives an empty string, and a negative length throws from the
 * StringBuilder constructor.
 */
package com.renvarix.blossom.utils;

import java.security.SecureRandom;

/**
 * Random strings of letters and digits.
 */
public class RandomsUtils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
