/*
 * Screen operations for the episode list: episodes, title, empty view and list clearing.
 */
package app.vod.episodes

import mvp.BaseView
import vod.VodEpisode

interface EpisodeListView : BaseView {
    fun showEpisodes(items: List<VodEpisode>)
    fun setTitle(title: String?)

    fun hideEmptyView()
    fun showEmptyView()

    fun clearList()
}
