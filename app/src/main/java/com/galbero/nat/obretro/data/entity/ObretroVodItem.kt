/*
 * Holds one catalogue video and steps through a serial's episodes. Seasons and episodes are
 * ordered by their nullable order numbers, and entries without one are left out of navigation.
 * Empty seasons are skipped, so stepping past the end of a season lands on the nearest non-empty
 * one.
 */
package com.galbero.nat.obretro.data.entity

/**
 * A catalogue video with its card details; a serial has seasons of episodes.
 */
data class ObretroVodItem(
    val id: String,
    val title: String,
    val description: String?,
    val kinopoiskRating: String?,
    val imdbRating: String?,
    val durationInMinutes: Int?,
    val ageLimit: Int?,
    val year: String?,
    val trailerId: String?,
    val isSerial: Boolean,
    val listPoster: String?,
    val seasons: List<ObretroVodSeason>?,
    val countries: List<String>,
    val genres: List<String>,
    val categories: List<String>
) {
    val hasTrailer: Boolean
        get() = !trailerId.isNullOrEmpty()

    val hasSeasons: Boolean
        get() = !seasons.isNullOrEmpty()

    /**
     * Recomputed on every access. The filter guarantees a non-null order, which the !! in the find
     * methods relies on.
     */
    private val orderedSeasons: List<ObretroVodSeason>
        get() = seasons.orEmpty().filter { it.order != null && !it.isEmpty }.sortedBy { it.order }

    fun getSeason(order: Int): ObretroVodSeason? = seasons?.find { it.order == order }

    fun getFirstSeason(): ObretroVodSeason? = orderedSeasons.firstOrNull()

    /**
     * The episode before this one with its season: the one before in the same season, else the
     * last of the season before. Null at the first episode.
     */
    fun findPreviousEpisodeWithSeason(season: ObretroVodSeason, episode: ObretroEpisode): Pair<ObretroVodSeason, ObretroEpisode>? {
        val episodes = season.episodes.orEmpty().filter { it.order != null }.sortedBy { it.order }
        // indexOf compares by data class equality, so an equal copy of the episode is found too.
        val index = episodes.indexOf(episode)
        if (index > 0) return season to episodes[index - 1]
        // A season without an order makes the whole call return null. Otherwise this picks the
        // highest-ordered non-empty season below it.
        val previous = orderedSeasons.lastOrNull { it.order!! < season.order ?: return null } ?: return null
        val last = previous.episodes.orEmpty().filter { it.order != null }.maxByOrNull { it.order!! } ?: return null
        return previous to last
    }

    /**
     * The episode after this one with its season: the next in the same season, else the first of
     * the next season. Null at the last episode.
     */
    fun findNextEpisodeWithSeason(season: ObretroVodSeason, episode: ObretroEpisode): Pair<ObretroVodSeason, ObretroEpisode>? {
        val episodes = season.episodes.orEmpty().filter { it.order != null }.sortedBy { it.order }
        val index = episodes.indexOf(episode)
        if (index >= 0 && index < episodes.size - 1) return season to episodes[index + 1]
        // Example: season 1 has episodes 1 and 2, season 2 is empty, season 3 has episode 1. After
        // season 1 episode 2, this skips season 2 and returns season 3 with episode 1.
        val next = orderedSeasons.firstOrNull { it.order!! > season.order ?: return null } ?: return null
        val first = next.episodes.orEmpty().filter { it.order != null }.minByOrNull { it.order!! } ?: return null
        return next to first
    }
}
