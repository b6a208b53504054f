/*
 * Supplies the fixed list of settings entries. Each call creates new instances, always in the same
 * order.
 */
package settings

class ItemListProvider : ItemSource {

    override fun getItems(): List<Item> {
        return listOf<Item>(
            AlwaysOnItem(),
            QuaternaryItem(),
            OptionalItem(),
            TertiaryItem()
        )
    }
} // ItemListProvider
