package app.blocks

import vod.VodItem

/**
 * One poster of a VOD row (adapters.VodAdapter). A null item is drawn as a placeholder.
 */
class ItemWrapper(val item: VodItem? = null)
