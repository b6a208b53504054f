package sorting

import dev.android.player.app.business.data.SortStatus

/** The list sort settings. */
object SortDefaults {
    /** Whether text fields compare ignoring case for this sort. */
    fun optionsFor(status: SortStatus): Boolean = true

    /** The output lists start newest first. */
    /** The pick lists start newest first. */
    fun defaultStatus(): SortStatus = SortStatus("dateAdded", -1)
    fun outputAllSortStatus(): SortStatus = SortStatus("dateAdded", -1)
    fun outputTrimmerSortStatus(): SortStatus = SortStatus("dateAdded", -1)
    fun outputMixerSortStatus(): SortStatus = SortStatus("dateAdded", -1)
    fun outputMergerSortStatus(): SortStatus = SortStatus("dateAdded", -1)
}

fun SortStatus.toSortArg(): Boolean = SortDefaults.optionsFor(this)
