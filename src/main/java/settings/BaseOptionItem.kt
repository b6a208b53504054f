/*
 * Base for option entries that share a summary and a description resource, which differ from those
 * in BaseItem, and always report disabled.
 */
package settings

import android.content.Context

abstract class BaseOptionItem : Item {

    final override fun getSummary(context: Context): String {
        return context.getString(2131952241)
    }

    final override fun isEnabled(): Boolean {
        return false
    }

    final override fun getDescription(context: Context): String {
        return context.getString(2131952234)
    }
} // BaseOptionItem
