/*
 * One episode; a null order keeps it out of the next/previous search.
 */
package com.galbero.nat.obretro.data.entity

data class ObretroEpisode(
    val id: String,
    val order: Int?,
    val title: String?,
    val listPoster: String?
)
