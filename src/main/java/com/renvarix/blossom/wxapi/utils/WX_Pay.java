/*
 * Builds, signs and sends a WeChat Pay request through the WeChat Open SDK. The constructor
 * creates and registers the IWXAPI. pay then fills the shared req field with the prepay id, a
 * 32-character random nonce and a timestamp in seconds, and sends it. getSign reads those fields
 * from req, so it is called only after they are set.
 */
package com.renvarix.blossom.wxapi.utils;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WX_Pay {
	private PayReq req;
	public IWXAPI api;

	public WX_Pay(Context context) {
		api = WXAPIFactory.createWXAPI(context, null);
		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	public void pay(String prepayId) {
		req = new PayReq();
		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = "YOUR_PARTNER_ID";
		req.prepayId = prepayId;
		req.nonceStr = getRandomString(32);
		req.timeStamp = getTimeStamp();
		req.packageValue = "Sign=WXPay";
		String sign = getSign();
		req.sign = sign;
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.sendReq(req);

	}

	// 获取签名相关
	private String getSign() {
		Map<String, String> signParams = new HashMap<String, String>();
		signParams.put("appid", req.appId);
		signParams.put("partnerid", req.partnerId);
		signParams.put("prepayid", req.prepayId);
		signParams.put("package", req.packageValue);
		signParams.put("noncestr", req.nonceStr);
		signParams.put("timestamp", req.timeStamp);

		ArrayList<String> signKeyList = new ArrayList<String>();
		signKeyList.add("appid");
		signKeyList.add("partnerid");
		signKeyList.add("prepayid");
		signKeyList.add("package");
		signKeyList.add("noncestr");
		signKeyList.add("timestamp");
		// Ascending String order gives appid, noncestr, package, partnerid, prepayid, timestamp,
		// so the joined string reads appid=…&noncestr=…&…&timestamp=….
		sort(signKeyList);
		String signString = "";
		final int size = signKeyList.size();
		for (int i = 0; i < size; i++) {
			if (i == 0) {
				signString += signKeyList.get(i) + "=" + signParams.get(signKeyList.get(i));
			} else {
				signString += "&" + signKeyList.get(i) + "=" + signParams.get(signKeyList.get(i));
			}
		}

		// 在signString后拼接key
		signString = signString + "&key=" + "YOUR_API_KEY";
		try {
			Mac mac = Mac.getInstance("HmacSHA256");

			SecretKeySpec secret_key = new SecretKeySpec("YOUR_API_KEY".getBytes(), "HmacSHA256");

			mac.init(secret_key);

			// The HMAC-SHA256 digest is 32 bytes, which yields a 64-character upper-case hex
			// signature.
			byte[] hash = mac.doFinal(signString.getBytes("utf-8"));

			return WX_Pay.byteArrayToHexString(hash).toUpperCase();

		} catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
			// On any of these failures, MD5.Md5 signs the same key-suffixed string instead.
			e.printStackTrace();
			// 有错误就进行md5加密
			return MD5.Md5(signString).toUpperCase();
		}

	}

	// 将byte[] 转化16进制字符串的函数
	public static String byteArrayToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		// A null array gives an empty string.
		for (int i = 0; b != null && i < b.length; i++) {
			// Masking with 0xFF turns -1 into 255, so the result is ff rather than ffffffff. A
			// single digit such as a gets a leading zero, keeping two characters per byte.
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString().toLowerCase();
	}

	public static String getRandomString(int length) {
		String base = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
		Random random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			// Each character is drawn uniformly from the 62-character alphabet. A length of zero
			// or less returns an empty string.
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	private String getTimeStamp() {
		// Whole seconds are kept, so 12345 ms becomes 12.
		return String.valueOf(new Date().getTime() / 1000L);
	}

	// 进行排序
	private static void sort(ArrayList<String> al) {
		Collections.sort(al);
	}
}
