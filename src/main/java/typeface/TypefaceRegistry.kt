package typeface

import android.graphics.Typeface

/** Typefaces the app ships, by name; a name not loaded gives the default typeface (null). */
object TypefaceRegistry {
    val typefaces: MutableMap<String, Typeface?> = HashMap()
}
