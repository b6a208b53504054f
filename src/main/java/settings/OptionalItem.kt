/*
 * A settings entry that defines all of its own texts instead of inheriting them from a base class.
 * It always reports disabled, and its key comes from the string decoder.
 */
package settings

import android.content.Context
import strings.StringDecoder

class OptionalItem : Item {

    override fun getTitle(context: Context): String {
        return context.getString(2131951846)
    }

    override fun getSummary(context: Context): String {
        return context.getString(2131952236)
    }

    override fun isEnabled(): Boolean {
        return false
    }

    override fun getDescription(context: Context): String {
        return context.getString(2131952239)
    }

    override fun getKey(): String {
        return StringDecoder.decode("", "")
    }
} // OptionalItem
