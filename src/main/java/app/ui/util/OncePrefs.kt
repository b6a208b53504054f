/*
 * Stores one boolean per key in the once_preferences file; markShown sets it to true, and keys
 * never marked read as false.
 */
package app.ui.util

import android.content.Context
import appcontext.AppContextHolder
import app.prefs.SharedPreferencesWrapper

val prefs = SharedPreferencesWrapper(AppContextHolder.context.getSharedPreferences("once_preferences", Context.MODE_PRIVATE))

fun wasShown(key: String): Boolean = prefs.getBoolean(key, false)

fun markShown(key: String) {
    val editor = prefs.edit()
    editor.putBoolean(key, true)
    editor.apply()
}
