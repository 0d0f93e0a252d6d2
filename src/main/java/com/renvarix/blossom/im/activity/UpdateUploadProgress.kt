/*
 * Copies an upload progress value onto the chat row whose cFp matches and redraws only that row.
 */
package com.renvarix.blossom.im.activity

import rxhttp.wrapper.entity.Progress

fun ImActivity.updateUploadProgress(progress: Progress,cFp: String){
    val process = progress.progress //获取进度值
    val currentSize = progress.currentSize //获取当前已上传或下载的字节大小
    val totalSize = progress.totalSize

    var index = -1
    // The scan does not stop early, so duplicate cFp values update the last match; no match leaves
    // -1 and nothing changes.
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
