package settings


class ItemListProvider : ItemSource {

    override fun getItems(): List<Item> {
        return listOf(*arrayOf<Item>(
            AlwaysOnItem(),
            QuaternaryItem(),
            OptionalItem(),
            TertiaryItem()
        ))
    }
} // ItemListProvider
