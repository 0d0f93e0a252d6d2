package com.renvarix.blossom.ui.personalhome.activity

/**
 * Error callback of PlayListActivity's requests: failures are ignored, like every *ErrorHandler
 * in this package.
 */
internal fun errorHandler(t: Throwable) = ReplyPostErrorHandler(t)

/**
 * Opens the WeChat share sheet for the post shown by this activity. ShareDialogClickListener reads
 * the same post from the intent extras.
 */
internal fun PlayListActivity.setShare(postId: Int, postTitle: String, postUserName: String, postUserHeadPic: String) =
    ShareDialogClickListener(this).onClick(null)
