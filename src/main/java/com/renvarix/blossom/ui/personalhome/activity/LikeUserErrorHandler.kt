/*
 * Singleton Function1 whose invoke takes a Throwable and discards it.
 */
package com.renvarix.blossom.ui.personalhome.activity

internal object LikeUserErrorHandler : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        // Errors are ignored.
    }
}
