/*
 * Registers broadcast receivers that do not accept broadcasts sent by other apps.
 */
package compat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/** Registers a receiver for the app's own broadcasts. */
object ReceiverCompat {
    fun register(context: Context, receiver: BroadcastReceiver?, filter: IntentFilter) {
        // RECEIVER_NOT_EXPORTED keeps the receiver closed to other apps; ContextCompat picks the
        // registration call that suits the API level.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
