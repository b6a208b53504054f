package locale

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

/** The language the user picked, kept in preferences and applied as the app's locale. */
object LocaleHelper {

    private const val PREFS = "locale_prefs"
    private const val KEY_LANGUAGE = "language"

    /** Language tags offered in the language list. */
    val languages = listOf("en", "es", "pt", "fr", "de", "it", "ru", "ar", "hi", "in", "ja", "ko", "tr", "vi", "zh")

    fun savedLanguage(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null)

    /** Applies the saved language, if any, before a screen is shown. */
    fun prepare(context: Context) {
        savedLanguage(context)?.let { AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(it)) }
    }

    fun apply(context: Context, language: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, language).apply()
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language))
    }
}
