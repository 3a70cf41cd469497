/*
 * Navigation actions that the episode card forwards from its buttons.
 */
package app.episode

import base.Presenter

interface EpisodeCardPresenter : Presenter {
    fun nextEpisode()
    fun previousEpisode()
}
