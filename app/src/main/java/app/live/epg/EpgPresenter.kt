package app.live.epg

import base.Presenter as BaseView
import com.galbero.natbase.data.entity.Epg

/**
 * Selecting any entry opens the channel's live player, not that entry.
 */
interface EpgPresenter : BaseView {
    fun selectEpg(epg: Epg)
}
