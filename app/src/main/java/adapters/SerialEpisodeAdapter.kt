/*
 * Inflates adapter_serial_episode rows and hands them to SerialEpisodeViewHolder with the
 * selection listener, which does nothing unless the caller passes one.
 */
package adapters

import android.view.ViewGroup
import app.epg.ui.BaseListAdapter
import app.epg.ui.BaseViewHolder
import app.epg.ui.ViewInflater
import ru.nat.ektb4.R
import vod.VodEpisode

class SerialEpisodeAdapter(
    private val selectListener: (VodEpisode) -> Unit = {}
) : BaseListAdapter<VodEpisode>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<VodEpisode> {
        val view = ViewInflater.inflate(parent, R.layout.adapter_serial_episode)
        return SerialEpisodeViewHolder(view, selectListener)
    }
}
