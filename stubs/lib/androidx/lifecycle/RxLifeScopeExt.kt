// Stand-in for the rxlife-coroutine library (not served): one RxLifeScope per LifecycleOwner.
package androidx.lifecycle

import com.rxlife.coroutine.RxLifeScope
import java.util.WeakHashMap

private val scopes = WeakHashMap<LifecycleOwner, RxLifeScope>()

/** The owner's scope, made on first use and cancelled at its ON_DESTROY. */
val LifecycleOwner.rxLifeScope: RxLifeScope
    get() = synchronized(scopes) { scopes.getOrPut(this) { RxLifeScope(this) } }
