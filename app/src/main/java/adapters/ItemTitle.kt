package adapters

import vod.VodItem

/**
 * This prefers verticalPosterUrl unless it is null or blank, otherwise it uses posterUrl.
 */
fun VodItem.getTitle() : String? {
    val titleToLoad = if (!verticalPosterUrl.isNullOrBlank()) {
        verticalPosterUrl
    } else {
        posterUrl
    }
    return titleToLoad
}
