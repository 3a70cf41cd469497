package app.epg.ui

import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.data.entity.Epg

/**
 * epgs is a var defaulting to null, so it can be set after construction. It also takes part in
 * equals.
 */
data class LivePagerItem(
    val channel: Channel,
    var epgs: List<Epg>? = null
)
