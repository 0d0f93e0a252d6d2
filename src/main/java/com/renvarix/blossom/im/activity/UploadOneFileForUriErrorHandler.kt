/*
 * Error callback that takes any Throwable and does nothing with it.
 */
package com.renvarix.blossom.im.activity

private object UploadOneFileForUriErrorHandler : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
    }
}
