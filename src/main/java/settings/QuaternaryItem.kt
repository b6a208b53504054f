/*
 * A disabled option entry. It inherits its summary, description and enabled state from
 * BaseOptionItem and supplies only its title and key.
 */
package settings

import android.content.Context
import strings.StringDecoder

class QuaternaryItem : BaseOptionItem() {

    override fun getTitle(context: Context): String {
        return context.getString(2131951763)
    }

    override fun getKey(): String {
        return StringDecoder.decode("", "")
    }
} // QuaternaryItem
