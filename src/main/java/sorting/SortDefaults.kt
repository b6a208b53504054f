package sorting

import dev.android.player.app.business.data.SortStatus

/** The list sort settings. */
object SortDefaults {
    /** Whether text fields compare ignoring case for this sort. */
    fun optionsFor(status: SortStatus): Boolean = true
}

fun SortStatus.toSortArg(): Boolean = SortDefaults.optionsFor(this)
