/*
 * Wraps a VOD list entry; null marks a placeholder slot.
 */
package app.ui.adapter

import com.galbero.nat.obretro.data.entity.ObretroVodListItem

class VodAdapterItem(val item: ObretroVodListItem? = null)
