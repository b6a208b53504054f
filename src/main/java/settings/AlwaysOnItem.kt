/*
 * Describes the one settings entry that reports itself enabled. Its title, summary and description
 * are string resources read through the given context, and its key comes from the string decoder.
 */
package settings

import android.content.Context
import strings.StringDecoder

class AlwaysOnItem : Item {

    override fun getTitle(context: Context): String {
        return context.getString(2131952233)
    }

    override fun getSummary(context: Context): String {
        return context.getString(2131952238)
    }

    /**
     * Among the four entries that ItemListProvider returns, this is the only one that returns
     * true.
     */
    override fun isEnabled(): Boolean {
        return true
    }

    override fun getDescription(context: Context): String {
        return context.getString(2131952237)
    }

    override fun getKey(): String {
        return StringDecoder.decode("", "")
    }
} // AlwaysOnItem
