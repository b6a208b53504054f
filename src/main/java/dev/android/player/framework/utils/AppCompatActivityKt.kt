/*
 * Runs action each time the activity's window gains focus, passing every focus state through a
 * main-looper Handler instead of calling action inside the listener. The current hasWindowFocus()
 * value is posted once at setup, and each later change reported by the decor view's
 * ViewTreeObserver is posted the same way. On destroy, a lifecycle observer drops queued messages,
 * clears the handler and detaches the listener.
 */
package dev.android.player.framework.utils

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.Locale

fun AppCompatActivity.bindWindowFocusFix(flag: Boolean, action: (() -> Unit)?) {
    var handler: Handler? = null
    // Manufacturer checks are case-insensitive substring matches, and an empty manufacturer gives
    // false.
    val oppo = !TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.lowercase(Locale.getDefault())
        .let {
            it.contains("oppo") || it.contains("oneplus") || it.contains(
                "realme"
            )
        }
    val vivo = !TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.lowercase(Locale.getDefault()).let {
        it.contains("vivo") || it.contains("bbk") || it.contains(
            "iqoo"
        ) || it.contains("vsmart")
    }
    val needFix = oppo || vivo
    val android10_13 = Build.VERSION.SDK_INT in 29..32
    val onWindowFocusChangeListener = ViewTreeObserver.OnWindowFocusChangeListener {
        // Removing the undelivered message first keeps only the newest state: a gain quickly
        // followed by a loss delivers just false, so action does not run.
        handler?.removeMessages(1)
        val obtain = Message.obtain()
        obtain.what = 1
        obtain.obj = it
        handler?.sendMessage(obtain)
    }
    val callback2 = Handler.Callback { p0 ->
        if (p0.what == 1) {
            val obj = p0.obj as? Boolean
            if (obj == true) {
                action?.invoke()
            }
        }
        return@Callback false
    }
    handler = Handler(Looper.getMainLooper(), callback2)
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
            handler?.removeCallbacksAndMessages(null)
            handler = null
            window.decorView.viewTreeObserver.removeOnWindowFocusChangeListener(
                onWindowFocusChangeListener
            )
        }
    })
    val message = Message.obtain()
    message.what = 1
    message.obj = hasWindowFocus()
    handler?.sendMessage(message)
    window.decorView.viewTreeObserver.addOnWindowFocusChangeListener(onWindowFocusChangeListener)
}
