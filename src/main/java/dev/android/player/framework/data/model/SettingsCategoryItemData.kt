package dev.android.player.framework.data.model

/**
 * @param title 标题
 */
data class SettingsCategoryItemData(
    val title:String,
)
