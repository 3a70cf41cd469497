package com.galbero.nat.obretro.data.network.entity

import com.galbero.nat.obretro.data.entity.ObretroVodListItem
import com.google.gson.annotations.SerializedName

class VideoListResponseData(
    @SerializedName("videos")
    val videoList: List<ObretroVodListItem>
)
