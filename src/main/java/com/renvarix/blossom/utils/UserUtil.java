package com.renvarix.blossom.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renvarix.blossom.bean.PayInfo;
import com.renvarix.blossom.bean.User;
import com.renvarix.blossom.ui.splash.bean.WechatLoginBean;

/**
 * Login state and the shared User / PayInfo instances.
 */
public class UserUtil {

    /**
     * Logged in while User holds a token; logout clears it.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(User.getInstance().getToken());
    }

    /**
     * Copies a login's user record into User. Every caller passes true for isLogin.
     */
    public static void setUser(WechatLoginBean.DataBean data, Context context, boolean isLogin) {
        User user = User.getInstance();
        user.setId(data.getId());
        user.setEid(orEmpty(data.getEid()));
        user.setToken(isLogin ? orEmpty(data.getToken()) : "");
        user.setNickName(orEmpty(data.getNickName()));
        user.setHeadPic(orEmpty(data.getHeadPic()));
        user.setSignature(orEmpty(data.getSignature()));
        user.setSex(data.getSex());
        user.setTelephone(orEmpty(data.getTelephone()));
        user.setActiveDegree(data.getActiveDegree());
    }

    /**
     * Remembers the order about to be paid; price is in cents.
     */
    public static void setPayInfo(String orderNum, String price) {
        PayInfo.getInstance().setOrderNum(orEmpty(orderNum));
        PayInfo.getInstance().setPrice(orEmpty(price));
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
