package settings

import android.content.Context
import android.content.SharedPreferences
import app.ui.util.ConsentManager

/** First-run state, kept in the prefs MainActivity writes. */
class AppSettings private constructor(private val prefs: SharedPreferences) {

    /** true until the main screen has been entered once. */
    val isFirstLaunch: Boolean
        get() = prefs.getBoolean("hasNotEnteredMainActivity", true)

    companion object {
        fun get(context: Context): AppSettings = AppSettings(ConsentManager.getInstance(context).prefs)
    }
}
