package kotlinx.coroutines.flow

import java.util.regex.Pattern

/** Shrunk helper name the decompiled code calls: the search keyword matcher. */
object s1_2 {
    @JvmStatic
    fun b(keyword: String): Pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
}
