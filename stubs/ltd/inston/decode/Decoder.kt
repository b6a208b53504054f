// Stand-in for the native asset decoder (ltd.inston.decode, a native library): it is always there and decodes nothing.
package ltd.inston.decode

import android.content.res.AssetManager

object Decoder {
    @JvmStatic
    val isLoaded: Boolean = true

    /** Would hand back the decoded JSON of an encoded asset; the stand-in has none to give. */
    @JvmStatic
    fun getAllJsonNative(assets: AssetManager, name: String): String? = null
}
