/*
 * Screen callbacks for showing the programme list and opening a channel's player.
 */
package app.live.epg

import mvp.BaseView
import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.data.entity.Epg

interface EpgView : BaseView {
    fun showEpgs(epgs: List<Epg>)
    fun openPlayer(channel: Channel)
}
