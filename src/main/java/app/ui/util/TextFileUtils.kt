/*
 * Adds color spans to quoted text and to <b> sections, and handles path strings through
 * java.io.File: it splits them into name and extension and picks an output name from a conversion
 * map. It also hashes strings to MD5 hex. Most helpers print the exception and return a fallback,
 * and TextFileUtils forwards to the String extensions.
 */
package app.ui.util

import android.app.Application
import android.content.Context
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import bravevel.mp3cutter.musiceditor.R
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.regex.Pattern

fun colorQuotedText(application: Application, string: String): SpannableString {
    val ss = SpannableString(string)
    try {
        // Each match includes both quote marks, so they are colored too, and a final unpaired
        // quote gets no color.
        val pattern = Pattern.compile("\"([^\"]*)\"")
        val matcher = pattern.matcher(string)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            ss.setSpan(ForegroundColorSpan(ContextCompat.getColor(application, R.color.color_ee294d)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ss
}

/**
 * Cuts at the first dot and gives an empty string when there is none, so a.b.mp3 gives a.
 */
fun String.substringBeforeDot() = indexOf(".").let {
    if(it == -1) "" else substring(0,it)
}


/**
 * Takes everything after the first slash, so a/b/c gives b/c, and a string with no slash gives an
 * empty string.
 */
fun String.substringAfterSlash() = indexOf("/").let {
    if(it == -1) "" else substring(it+1)
}


fun String.buildConvertedFileName(
    formatConversionMap: Map<String, String>,
    supportAudioFileExtensions: List<String>
): String {
    return try {
        val file = File(this)
        val nameOnly = file.nameWithoutExtension
        val extensionDot = file.extension.lowercase()
        // A mapped extension becomes its map value, any other unsupported one becomes mp3, and a
        // supported unmapped one is kept in lowercase. Example: song.WAV with wav mapped to mp3
        // gives song.mp3.
        val extensionEnd = if (
            supportAudioFileExtensions.firstOrNull { it == extensionDot } == null ||
            formatConversionMap.containsKey(extensionDot)
        ) {
            //Not supported or need to be converted
            if (formatConversionMap.containsKey(extensionDot)) {
                formatConversionMap[extensionDot] ?: "mp3"
            } else {
                //MP3 is output by default
                "mp3"
            }
        } else {
            //Supported and doesn't need to be converted
            extensionDot
        }
        "$nameOnly.$extensionEnd"
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun String.getFileExtension(): String {
    return try {
        File(this).extension
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}


fun String.getFileNameWithoutExtension(): String {
    return try {
        File(this).nameWithoutExtension
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun String.md5Hex(): String {
    return try {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(this.toByteArray())
        val messageDigest = digest.digest()
        val hexString = java.lang.StringBuilder()
        for (b in messageDigest) {
            // Masking with 0xFF turns negative bytes into 0..255, and zero-padding keeps each byte
            // at two hex characters, so 0x0A gives 0a.
            val h = StringBuilder(Integer.toHexString(0xFF and b.toInt()))
            while (h.length < 2)
                h.insert(0, "0")
            hexString.append(h)
        }
        hexString.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        this
    }

}

/**
 * Colors the text inside <b>…</b> with the accent color and turns line breaks into <br> before parsing as HTML.
 */
fun String.fromHtmlHighlight(context: Context): Spanned {
    val regex = Regex("<b>(.*?)</b>")
    // The color is masked to its RGB part, so %08X gives #00RRGGBB with a leading 00.
    val color = String.format("#%08X", ContextCompat.getColor(context, com.didichuxing.doraemonkit.R.color.colorAccent) and 0x00FFFFFF)
    // The group is non-greedy, so each <b> pairs with its nearest </b>. The dot does not match
    // newlines, and newlines become <br> only after this step.
    val str = replace(regex) {
        "<b><font color=\"$color\">${it.groupValues[1]}</font></b>"
    }.replace("\n", "<br>")
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        HtmlCompat.fromHtml(str, HtmlCompat.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(str)
    }!!
}

/** The object-call form the callers use. */
object TextFileUtils {
    /**
     * This returns the same as getFileExtension, with the extension in its original case.
     */
    fun getFileType(path: String): String = path.getFileExtension()
    fun getFileExtension(path: String): String = path.getFileExtension()
    fun getFileNameWithoutExtension(path: String): String = path.getFileNameWithoutExtension()
    /**
     * The path is the last argument here, while the extension function is called on the path.
     */
    fun buildConvertedFileName(map: Map<String, String>, extensions: List<String>, path: String): String =
        path.buildConvertedFileName(map, extensions)
    fun fromHtmlHighlight(context: Context, text: String): Spanned = text.fromHtmlHighlight(context)
}
