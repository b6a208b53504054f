package locale

import appcontext.AppContextHolder
import java.util.Locale

/** Names of the chosen app language and of the default one (English), each in its own language. */
object DeviceUtils {

    val currentLanguage: String?
        get() {
            val tag = LocaleHelper.savedLanguage(AppContextHolder.context) ?: return defaultLanguage
            val locale = Locale.forLanguageTag(tag)
            return locale.getDisplayName(locale)
        }

    val defaultLanguage: String?
        get() = Locale.ENGLISH.getDisplayName(Locale.ENGLISH)
}
