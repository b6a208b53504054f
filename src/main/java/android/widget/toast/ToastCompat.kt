/*
 * Builds a toast on the application context and shows it when d is called.
 */
package android.widget.toast

import android.content.Context
import android.widget.Toast

/** A toast made on the application context. */
class ToastCompat private constructor(private val toast: Toast) {

    fun d() {
        toast.show()
    }

    companion object {
        @JvmStatic
        fun c(context: Context, long: Boolean, text: CharSequence?): ToastCompat =
            ToastCompat(Toast.makeText(context.applicationContext, text, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT))

        @JvmStatic
        fun a(context: Context, text: CharSequence?): ToastCompat = c(context, false, text)
    }
}
