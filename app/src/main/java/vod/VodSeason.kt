/*
 * Groups one season's episodes as parsed by Gson, and isEmpty reports a season that has no
 * episodes.
 */
package vod

import com.google.gson.annotations.SerializedName

data class VodSeason(
    @SerializedName("Number")
    var number: Int,
    @SerializedName("Title")
    var title: String,
    @SerializedName("Contents")
    var episodes: List<VodEpisode>
) {
    val isEmpty: Boolean
        get() = episodes.isEmpty()
}
