package app.vod

import base.Presenter
import com.galbero.natbase.data.entity.ServiceItem
import com.galbero.nat.obretro.data.entity.ObretroEpisode
import com.galbero.nat.obretro.data.entity.ObretroVodSeason
import base.BaseItem

/**
 * Actions the detail screen forwards from its buttons and episode taps.
 */
interface VodDetailPresenter : Presenter {

    fun onWatchRequested()

    fun onEpisodeRequested(season: ObretroVodSeason, episode: ObretroEpisode)

    fun onTrailerRequested()

    /**
     * Runs a command handed back after sign-in or a purchase; the service is the one just chosen.
     */
    fun executeCommand(command: BaseItem)

    fun onServiceItemChanged(service: ServiceItem)

}
