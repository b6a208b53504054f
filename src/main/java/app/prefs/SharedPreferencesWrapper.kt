package app.prefs

import android.content.SharedPreferences

/** Shared preferences as the app reads and writes them. */
class SharedPreferencesWrapper(private val preferences: SharedPreferences) {

    fun edit(): SharedPreferences.Editor = preferences.edit()

    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)
}
