package androidx.appcompat.app

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

/** Shrunk helper name the decompiled code calls: a lifecycle owner's coroutine scope. */
object i0_2 {
    @JvmStatic
    fun l(owner: LifecycleOwner): LifecycleCoroutineScope = owner.lifecycleScope
}
