package app.vod

import base.Presenter as PresenterView
import com.galbero.nat.obretro.data.entity.ObretroEpisode
import com.galbero.nat.obretro.data.entity.ObretroVodSeason

/**
 * Actions the detail screen forwards from its buttons and episode taps.
 */
interface VodDetailPresenter : PresenterView {

    fun onWatchRequested()

    fun onEpisodeRequested(season: ObretroVodSeason, episode: ObretroEpisode)

    fun onTrailerRequested()

}
