package com.renvarix.blossom.net

import java.io.IOException

/**
 * Reply envelope of the Retrofit calls; code 1 means success.
 */
class BaseResponse<T> {
    var code = 0
    var message: String? = null
    var data: T? = null

    companion object {
        /**
         * Returns data as text (for an upload: the stored path) or throws with the server's
         * message when code is not 1.
         */
        @JvmStatic
        fun isSuccess(response: BaseResponse<*>): String {
            if (response.code != 1) throw IOException(response.message ?: "code ${response.code}")
            return response.data?.toString() ?: ""
        }
    }
}
