/*
 * Builds a ToastCompat message from the cant_load_wave resource, reading the text through the
 * given context but passing AppContextHolder.context.
 */
package app.ringtone

import android.content.Context
import android.widget.toast.ToastCompat
import bravevel.mp3cutter.musiceditor.R
import appcontext.AppContextHolder

class WaveLoadFailToast(private val appContext: Context) {
    fun show() {
        val toast = ToastCompat.c(AppContextHolder.context, false, appContext.getString(R.string.cant_load_wave))
        toast.d()
    }
}
