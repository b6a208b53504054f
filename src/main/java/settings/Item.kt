/*
 * Contract for one settings entry: texts resolved through a context, an enabled flag, and a key.
 */
package settings

import android.content.Context

interface Item {

    fun getTitle(context: Context): String

    fun getSummary(context: Context): String

    fun isEnabled(): Boolean

    fun getDescription(context: Context): String

    fun getKey(): String
}
