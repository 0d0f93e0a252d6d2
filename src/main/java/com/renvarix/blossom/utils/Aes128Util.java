/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the IV inside
 * the output. encrypt returns Base64 of the IV bytes followed by the ciphertext, and decrypt reads
 * the first 16 decoded bytes back as the IV. The key is passed on each call; the singleton holds
 * no state.
 */
package com.renvarix.blossom.utils;

import android.util.Base64;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES128加密工具类
 */
public class Aes128Util {
    /**
     * Created lazily on the first getInstance call; it holds no fields, so it only serves as an
     * access point.
     */
    private static Aes128Util instance;

    private Aes128Util() {
    }

    public static Aes128Util getInstance() {
        if (instance == null) {
            instance = new Aes128Util();
        }
        return instance;
    }

    public String encrypt(String message, String characterEncoding, String key, String ivParameter) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key string's bytes become the AES key, so there must be 16, 24 or 32 of them or init
        // throws; decrypt reads the key as ASCII, so a key meant to round-trip should stay within
        // ASCII.
        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] encrypted = cipher.doFinal(message.getBytes(characterEncoding));
        // Example: a 16-byte IV and a 5-byte message, which padding fills to one 16-byte block,
        // give 32 bytes, and Base64 turns those into 44 characters.
        byte[] resultByte = new byte[ivParameter.getBytes().length + encrypted.length];
        System.arraycopy(ivParameter.getBytes(), 0, resultByte, 0, ivParameter.getBytes().length);
        System.arraycopy(encrypted, 0, resultByte, ivParameter.getBytes().length, encrypted.length);
        // Base64.DEFAULT inserts line breaks, and replaceBlank removes them along with any other
        // whitespace, so the result is one line.
        return replaceBlank(Base64.encodeToString(resultByte, Base64.DEFAULT));
    }

    public String decrypt(String source, String characterEncoding, String key) {
        try {
            byte[] parme = Base64.decode(source, Base64.DEFAULT);
            byte[] biv = new byte[16];
            // Input that decodes to fewer than 16 bytes makes this length negative; that exception
            // is caught below and null is returned, just as for a wrong key or bad padding.
            byte[] bytest = new byte[parme.length - 16];
            System.arraycopy(parme, 0, biv, 0, 16);
            System.arraycopy(parme, 16, bytest, 0, parme.length - 16);
            byte[] raw = key.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(biv);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] original = cipher.doFinal(bytest);
            return new String(original, characterEncoding);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String replaceBlank(String str) {
        if (str != null) {
            // Every whitespace character is removed; a null input gives an empty string.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            return m.replaceAll("");
        }
        return "";
    }
}
