/*
 * Encrypts strings with AES/CBC/PKCS5 to Base64 and decrypts them back, with the IV supplied
 * separately rather than stored in front of the ciphertext. The one-argument overloads use UTF-8
 * and the class's default key and IV. The four-argument overloads take these per call, and both
 * sides must use the same key, IV and encoding.
 */
package com.renvarix.blossom.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * aes加密解密工具类
 */
public class AesUtil {
    
    private static AesUtil instance;
    /**
     * Default key for the one-argument overloads; its byte count (16, 24 or 32) sets the AES key
     * size, and any other count makes init throw.
     */
    private static String sKey = "YOUR_AES_KEY_16B";
    /**
     * Default IV for the one-argument overloads; AES in CBC mode needs exactly 16 bytes here.
     */
    private static String ivParameter = "YOUR_AES_IV_16BY";

    private AesUtil() {
    }

    public static AesUtil getInstance() {
        if (instance == null) {
            instance = new AesUtil();
        }
        return instance;
    }

    public String encrypt(String sSrc) throws Exception {
        return encrypt(sSrc, "utf-8", sKey, ivParameter);
    }

    public String encrypt(String sSrc, String characterEncoding, String sKey, String ivParameter) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] raw = sKey.getBytes();
        SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
        //使用CBC模式，需要一个向量iv，可增加加密算法的强度
        IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
        byte[] encrypted = cipher.doFinal(sSrc.getBytes(characterEncoding));

        // Whitespace is not stripped, so the result may contain the line breaks Base64.DEFAULT
        // adds.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);//此处使用BASE64做转码，防止乱码
    }

    public String decrypt(String sSrc) {
        return decrypt(sSrc, "utf-8", sKey, ivParameter);
    }

    public String decrypt(String sSrc, String characterEncoding, String sKey, String ivParameter) {
        try {
            // Here the key is read as ASCII, but encrypt uses the platform charset, so the two
            // match only for ASCII keys.
            byte[] raw = sKey.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] original = cipher.doFinal(Base64.decode(sSrc, Base64.DEFAULT));
            return new String(original, characterEncoding);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
