package com.galbero.nat.obretro.data.entity

/**
 * A video as listed in the catalogue and in search results.
 */
data class ObretroVodListItem(
    val id: String,
    val title: String?,
    val listPoster: String?
)
