/*
 * Declares getting and setting a string indexer value by a nullable key.
 */
package dev.android.player.framework.data.model

interface IndexOperator {
    fun getIndexer(key: String?): String?

    fun setIndexer(key: String?, value: String?)
}
