/*
 * Wraps an optional Epg, and with null EpgAdapter's holders skip binding.
 */
package app.epg.ui

import com.galbero.natbase.data.entity.Epg

class EpgItem(
    val epg: Epg? = null
)
