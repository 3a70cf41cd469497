/*
 * Adapter for ObretroEpisode rows that builds an EpisodeViewHolder from the serial episode layout.
 * selectListener defaults to a no-op, so taps do nothing unless a callback is given.
 */
package app.ui.adapter

import android.view.ViewGroup
import app.epg.ui.BaseListAdapter
import app.epg.ui.BaseViewHolder
import app.epg.ui.inflate
import com.galbero.nat.obretro.data.entity.ObretroEpisode
import ru.nat.ektb4.R

class EpisodeAdapter(
    private val selectListener: (ObretroEpisode) -> Unit = {}
) : BaseListAdapter<ObretroEpisode>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ObretroEpisode> =
        EpisodeViewHolder(parent.inflate(R.layout.adapter_serial_episode), selectListener)
}
