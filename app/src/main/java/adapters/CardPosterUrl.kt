/*
 * Chooses the image URL for a VOD card; it returns null only when it falls back and posterUrl is
 * null, and a blank posterUrl is returned as it is.
 */
package adapters

import vod.VodItem

/**
 * This prefers verticalPosterUrl unless it is null or blank, otherwise it uses posterUrl.
 */
fun VodItem.cardPosterUrl(): String? {
    return if (!verticalPosterUrl.isNullOrBlank()) {
        verticalPosterUrl
    } else {
        posterUrl
    }
}
