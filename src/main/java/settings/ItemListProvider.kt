package settings

import androidx.lifecycle.u_2

class ItemListProvider : ItemSource {

    override fun getItems(): List<Item> {
        return u_2.j(arrayOf<Item>(
            AlwaysOnItem(),
            QuaternaryItem(),
            OptionalItem(),
            TertiaryItem()
        ))
    }
} // ItemListProvider
