package app.blocks

import app.epg.ui.LivePagerItem

/**
 * The channels of a "multiple_channels_tv" block, each with its EPG, shown one per page.
 */
class SelectableItemList(val items: MutableList<LivePagerItem>)
