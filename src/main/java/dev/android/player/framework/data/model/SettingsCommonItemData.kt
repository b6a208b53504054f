/*
 * Settings row data: icon, title, description, and clickable, true by default.
 */
package dev.android.player.framework.data.model

data class SettingsCommonItemData(
    val id:Int,
    val icon:Int,
    val title:String,
    val desc:String,
    var clickable:Boolean=true
)
