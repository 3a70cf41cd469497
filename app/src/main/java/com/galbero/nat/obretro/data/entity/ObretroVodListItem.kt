package com.galbero.nat.obretro.data.entity

import com.google.gson.annotations.SerializedName

/**
 * A video as listed in the catalogue and in search results.
 */
data class ObretroVodListItem(
    val id: String,
    val title: String?,
    @SerializedName("list_poster")
    val listPoster: String?
)
