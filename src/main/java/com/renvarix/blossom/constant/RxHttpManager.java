/*
 * Sets up the app-wide HTTP stack: init gives RxHttp one OkHttpClient with a file-backed cookie
 * store and 10-second timeouts, then turns on a response cache and a hook that adds a JSON
 * Content-Type header to each assembled request.
 */
package com.renvarix.blossom.constant;

import android.app.Application;

import com.renvarix.blossom.BuildConfig;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rxhttp.RxHttp;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.Method;

/**
 * RxHttp工具类
 */
public class RxHttpManager {

    public static void init(final Application application) {
        // Cookies and cached responses both sit under the app's external cache directory, each in
        // its own subfolder.
        File cookieDir = new File(application.getExternalCacheDir(), "RxHttpCookie");
        // 使用系统默认的证书校验与域名校验
        RxHttp.init(new OkHttpClient.Builder()
                .cookieJar(new CookieStore(cookieDir))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build(), BuildConfig.DEBUG);
        File cacheDir = new File(application.getExternalCacheDir(), "RxHttpCache");
        // In this mode a request goes to the network first and falls back to the cached copy only
        // when the network call fails.
        RxHttpPlugins.setCache(cacheDir, 100000, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        //设置缓存时需要忽略的参数
        RxHttpPlugins.setExcludeCacheKeys("time");

        RxHttp.setOnParamAssembly(p -> {
            Method method = p.getMethod();
            if (method.isGet()) {

            } else if (method.isPost()) {

            }
            // The header is added whatever the method, so GET requests carry it too.
            return p.addHeader("Content-Type", "application/json;charset=UTF-8");
        });
    }

    // 全局单例 OkHttpClient
    public static OkHttpClient simpleClient = new OkHttpClient.Builder()
            .build();
}
