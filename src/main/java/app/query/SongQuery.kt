/*
 * Bundles an optional song list with optional sort, filter, tag, paging, time, duration, year and
 * flag settings into one value object.
 */
package app.query

import dev.android.player.framework.data.model.Song

/**
 * Every property defaults to null, so callers set only what they need. Only songs is var, and
 * reassigning it changes this instance's data-class equals and hashCode.
 */
data class SongQuery(
    var songs : List<Song>? = null,

    val sortOrder: SortOrder? = null,
    val filter: FilterOptions? = null,

    val tags : List<Any>? = null,

    val ascending: Boolean? = null,
    val limit: Int? = null,
    val offset: Boolean? = null,
    val shuffle: Boolean? = null,
    val favoritesOnly: Boolean? = null,
    val downloadedOnly: Boolean? = null,
    val explicitOnly: Long? = null,
    val startTime: Long? = null,
    val endTime: Int? = null,
    val page: Int? = null,
    val minDuration: Long? = null,
    val maxDuration: Long? = null,
    val liked: Boolean? = null,
    val played: Boolean? = null,
    val hidden: Boolean? = null,
    val minYear: Int? = null,
    val maxYear: Int? = null,
    val explicit: Boolean? = null,
    val local: Boolean? = null,
    val recent: Boolean? = null,
    val pinned: Boolean? = null
)
