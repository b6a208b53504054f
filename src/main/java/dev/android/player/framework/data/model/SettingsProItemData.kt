/*
 * Settings row data identified only by id, clickable by default.
 */
package dev.android.player.framework.data.model

data class SettingsProItemData(
    val id:Int,
    var clickable:Boolean=true
)
