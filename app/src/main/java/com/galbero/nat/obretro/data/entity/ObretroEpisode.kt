package com.galbero.nat.obretro.data.entity

import com.google.gson.annotations.SerializedName

data class ObretroEpisode(
    val id: String,
    val order: Int?,
    val title: String?,
    @SerializedName("list_poster")
    val listPoster: String?
)
