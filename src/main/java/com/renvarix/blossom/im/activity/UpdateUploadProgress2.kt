package com.renvarix.blossom.im.activity

import rxhttp.wrapper.entity.Progress

/**
 * Same as updateUploadProgress1: only the matching row is refreshed.
 */
fun ImActivity.updateUploadProgress2(progress: Progress,cFp: String){
    val process = progress.progress //获取进度值
    val currentSize = progress.currentSize //获取当前已上传或下载的字节大小
    val totalSize = progress.totalSize

    var index = -1
    // If several messages share a cFp, the last one wins.
    messageList.forEachIndexed { i, message ->
        if (message.cFp==cFp){
            index=i
        }
    }
    if (index!=-1){
        messageList[index].process=process
        messageAdapter!!.notifyItemChanged(index)

    }
}
