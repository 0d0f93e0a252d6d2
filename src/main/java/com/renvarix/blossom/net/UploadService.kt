package com.renvarix.blossom.net

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/**
 * Image upload; the reply's data is the stored path of the file.
 */
interface UploadService {
    @Multipart
    @POST("app/image/uploadOneFile")
    fun uploadOneFile(
        @Part parts: List<MultipartBody.Part>,
        @PartMap body: Map<String, @JvmSuppressWildcards RequestBody>
    ): Call<BaseResponse<Any>>
}
