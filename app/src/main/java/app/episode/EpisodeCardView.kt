/*
 * Callback through which the presenter gives the card an episode and its neighbour flags.
 */
package app.episode

import mvp.BaseView
import vod.VodEpisode

interface EpisodeCardView : BaseView {
    fun showEpisode(
        episode: VodEpisode,
        hasPrev: Boolean,
        hasNext: Boolean
    )
}
