/*
 * Suspending call that sends the map as a JSON body to the report endpoint, then awaits a
 * LikeUserBean parsed by ReportViewPostParser.
 */
package com.renvarix.blossom.ui.personalhome.activity

import com.renvarix.blossom.ui.personalhome.bean.LikeUserBean

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toParser

/**
 * 举报帖子 异步请求
 */
internal suspend fun reportViewPostRequest(
    map: Map<*, *>
) {

    val bean: LikeUserBean = RxHttp.postJson("/app/post/reportViewPost")
        .addAll(JSONObject(map).toString())
        .toParser(ReportViewPostParser())
        .await()
    bean.code

}
