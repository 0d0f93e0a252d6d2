/*
 * Singleton function object taking a Throwable; invoking it takes no action.
 */
package com.renvarix.blossom.ui.personalhome.activity

/**
 * 举报帖子失败处理
 */
internal object ReportViewPostErrorHandler : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
    }

}
