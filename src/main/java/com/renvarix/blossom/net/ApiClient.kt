/*
 * Lazily builds one Retrofit instance on first use and creates service interfaces from it. All
 * services share one OkHttp client and Gson conversion.
 */
package com.renvarix.blossom.net

import com.renvarix.blossom.constant.Api
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit services against the app server (Api.baseUrl).
 */
object ApiClient {

    /**
     * Trailing slashes are trimmed and one is added back, so a base URL ending in "//" or in no
     * slash both end in exactly one.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(Api.baseUrl.trimEnd('/') + "/")
            .client(
                OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build()
            )
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @JvmStatic
    fun <T> service(service: Class<T>): T = retrofit.create(service)
}
