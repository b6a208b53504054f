/*
 * Holds the suspended state of RingtoneDeviceViewModel.filterAudiosByDirectory: the saved fields
 * and label carry its progress, and invokeSuspend stores the result and re-enters that function.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.ringtone

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Suspended state of RingtoneDeviceViewModel.filterAudiosByDirectory.
class FilterDirectoryContinuation(
    val viewModel: RingtoneDeviceViewModel,
    completion: Continuation<*>?
) : ContinuationImpl(completion as Continuation<Any?>?) {
    var savedViewModel: RingtoneDeviceViewModel? = null
    var songs: List<*>? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The set sign bit marks a resumption, so the function reuses this continuation rather
        // than creating a new one.
        label = label or Int.MIN_VALUE
        return RingtoneDeviceViewModel.filterAudiosByDirectory(viewModel, this)
    }
}
