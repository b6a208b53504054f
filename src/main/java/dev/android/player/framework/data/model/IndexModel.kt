/*
 * Keeps a string-to-string map behind IndexOperator's get and set calls; a null key reads as null
 * and is ignored on write.
 */
package dev.android.player.framework.data.model

import java.util.HashMap

abstract class IndexModel : IndexOperator {
    private val mIndexerMapping: MutableMap<String, String?> = HashMap()
    override fun getIndexer(key: String?): String? {
        return if (key == null) null else mIndexerMapping[key]
    }

    override fun setIndexer(
        key: String?,
        value: String?,
    ) {
        if (key != null) {
            mIndexerMapping[key] = value
        }
    }
}
