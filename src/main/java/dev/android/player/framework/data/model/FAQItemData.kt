/*
 * Holds one FAQ entry: its position, an icon id and question text.
 */
package dev.android.player.framework.data.model

data class FAQItemData(
    val position:Int,
    val iconId:Int,
    val question:String
)
