/*
 * Settings row data that also holds the currently selected value as text.
 */
package dev.android.player.framework.data.model

data class SettingsSelectItemData(
    val id:Int,
    val icon:Int,
    val title:String,
    val desc:String,
    var selectedValue:String,
    var clickable:Boolean=true
)
