/*
 * Presenter contract that adds the reaction to a programme entry being chosen.
 */
package app.live.epg

import base.Presenter
import com.galbero.natbase.data.entity.Epg

interface EpgPresenter : Presenter {
    fun selectEpg(epg: Epg)
}
