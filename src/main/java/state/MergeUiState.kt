package state

import dev.android.player.framework.data.model.Song

/** The merge screen's state; a null field is left as it was. */
data class MergeUiState(
    val merging: Boolean? = null,
    val restart: Boolean? = null,
    val canMerge: Boolean? = null,
    val selectionMode: Boolean? = null,
    val songs: List<Song>? = null,
    val selected: Int? = null,
    val isFull: Boolean? = null,
    val hasMore: Boolean? = null,
    val removePreview: Boolean? = null,
    val isPlaying: Boolean? = null,
    val playProgress: Long? = null,
    val secondProgress: Long? = null,
    val playDuration: Long? = null,
    val bufferedDuration: Long? = null,
    val playIndex: Int? = null,
    val mergeProgress: Int? = null
)
