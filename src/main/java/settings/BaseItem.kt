/*
 * Base for settings entries that share one summary and one description resource and always report
 * disabled. Subclasses supply only the title and the key.
 */
package settings

import android.content.Context

abstract class BaseItem : Item {

    /**
     * Marked final, so subclasses cannot replace the shared summary.
     */
    final override fun getSummary(context: Context): String {
        return context.getString(2131952235)
    }

    final override fun isEnabled(): Boolean {
        return false
    }

    final override fun getDescription(context: Context): String {
        return context.getString(2131952240)
    }
} // BaseItem
