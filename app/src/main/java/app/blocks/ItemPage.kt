/*
 * Collects a "vod" block's loaded items in order; every append counts as one page, even an empty
 * one.
 */
package app.blocks

import vod.VodItem

/**
 * The VOD items a "vod" block has loaded so far, page by page; pageCount is the number of pages
 * appended.
 */
class ItemPage(val pageSize: Int) {
    val items: MutableList<VodItem> = mutableListOf()

    var pageCount: Int = 0
        private set

    fun appendItems(newItems: List<VodItem>) {
        items.addAll(newItems)
        pageCount++
    }
}
