package m0

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** Shrunk helper name the decompiled code calls: HTML text to a Spanned. */
object o_2 {
    @JvmStatic
    fun b(source: String): Spanned = HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
