/*
 * A disabled entry. It inherits its summary, description and enabled state from BaseItem and
 * supplies only its title and key.
 */
package settings

import android.content.Context
import strings.StringDecoder

class TertiaryItem : BaseItem() {

    override fun getTitle(context: Context): String {
        return context.getString(2131952227)
    }

    override fun getKey(): String {
        return StringDecoder.decode("", "")
    }
} // TertiaryItem
