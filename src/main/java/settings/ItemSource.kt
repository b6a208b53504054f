/*
 * Source of settings entries, returned as an ordered list.
 */
package settings

interface ItemSource {

    fun getItems(): List<Item>
}
