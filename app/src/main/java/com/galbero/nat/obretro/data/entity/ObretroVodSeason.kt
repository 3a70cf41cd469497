/*
 * isEmpty covers both a null and an empty episode list; getEpisode finds only episodes with that
 * exact order.
 */
package com.galbero.nat.obretro.data.entity

data class ObretroVodSeason(
    val order: Int?,
    val episodes: List<ObretroEpisode>?
) {
    val isEmpty: Boolean
        get() = episodes.isNullOrEmpty()

    /**
     * The episode with this order number, or null.
     */
    fun getEpisode(order: Int): ObretroEpisode? = episodes?.find { it.order == order }
}
