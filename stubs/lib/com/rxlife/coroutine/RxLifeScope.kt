// Stand-in for the rxlife-coroutine library (not served): a coroutine scope on the main thread, cancelled with its owner.
package com.rxlife.coroutine

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class RxLifeScope(owner: LifecycleOwner) {
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    init {
        // A lifecycle is watched from the main thread only; a scope first used elsewhere registers there.
        if (Looper.myLooper() == Looper.getMainLooper()) watch(owner) else Handler(Looper.getMainLooper()).post { watch(owner) }
    }

    private fun watch(owner: LifecycleOwner) {
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            coroutineScope.cancel()
        } else {
            lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.lifecycle.removeObserver(this)
                        coroutineScope.cancel()
                    }
                }
            })
        }
    }

    /**
     * Runs block; an exception goes to onError, or is printed when onError is null (a cancellation
     * is not an error). onStart runs first and onFinally last, whatever the outcome.
     */
    fun launch(
        block: suspend CoroutineScope.() -> Unit,
        onError: ((Throwable) -> Unit)? = null,
        onStart: (() -> Unit)? = null,
        onFinally: (() -> Unit)? = null
    ): Job = coroutineScope.launch {
        try {
            onStart?.invoke()
            block()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            if (onError != null) onError(e) else e.printStackTrace()
        } finally {
            onFinally?.invoke()
        }
    }
}
