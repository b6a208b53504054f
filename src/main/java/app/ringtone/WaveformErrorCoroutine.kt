/*
 * Reacts to a waveform error by passing a message string to `ToastCompat`, then finishing the
 * screen when the given context is an Activity. Other contexts are left as they are.
 */
package app.ringtone

import android.app.Activity
import android.content.Context
import android.widget.toast.ToastCompat
import appcontext.AppContextHolder

internal class WaveformErrorCoroutine(private val context: Context) {
    fun run() {
        // The application context is passed to `ToastCompat`, and the given context is used only
        // to read the message string.
        ToastCompat.c(AppContextHolder.application, false, context.getString(2131951760)).d()
        if (context is Activity) {
            context.finish()
        }
    }
}
