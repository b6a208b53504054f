/*
 * Settings row data that holds only a version string.
 */
package dev.android.player.framework.data.model

data class SettingsVersionItemData(
    val version:String
)
