package utils

import android.os.Handler
import kotlin.jvm.internal.Ref

/** Runs [action] with the last value it was given once [delayMs] passed without a newer one. */
class Debouncer(
    private val pending: Ref.ObjectRef<Runnable>,
    private val handler: Handler,
    private val delayMs: Long,
    private val action: (Boolean) -> Unit,
) {
    operator fun invoke(value: Boolean) {
        pending.element?.let { handler.removeCallbacks(it) }
        val runnable = Runnable { action(value) }
        pending.element = runnable
        handler.postDelayed(runnable, delayMs)
    }
}
