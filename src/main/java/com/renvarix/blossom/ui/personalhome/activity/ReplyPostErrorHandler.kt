/*
 * Singleton function object taking a Throwable; invoking it takes no action.
 */
package com.renvarix.blossom.ui.personalhome.activity

/**
 * 回复失败处理
 */
internal object ReplyPostErrorHandler : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
    }

}
