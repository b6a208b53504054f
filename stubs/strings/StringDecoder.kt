// Stand-in for the hidden-string decoder, which is outside code. It decodes nothing: every call hands back the
// text it is given, so no hidden string is replaced by plain text.
package strings

import android.os.Bundle
import androidx.core.os.bundleOf

object StringDecoder {
    @JvmStatic
    fun decode(text: String, key: String): String = text

    @JvmStatic
    fun e(text: String, key: String): String = text

    @JvmStatic
    fun getInstance(text: String, key: String): String = text

    @JvmStatic
    fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle = androidx.core.os.bundleOf(*pairs)
}
