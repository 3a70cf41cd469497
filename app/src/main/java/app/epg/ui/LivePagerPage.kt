/*
 * A pager page holding an optional LivePagerItem, where createPages builds empty placeholder
 * pages.
 */
package app.epg.ui

class LivePagerPage(
    val item: LivePagerItem? = null
) {

    companion object Factory {
        fun wrapItems(items: List<LivePagerItem>): List<LivePagerPage> {
            return items.map(::LivePagerPage).toMutableList()
        }

        fun createPages(count: Int): MutableList<LivePagerPage> {
            val items = mutableListOf<LivePagerPage>()
            // When count is 0 or less the range is empty and no pages are made.
            for (i in 1..count) {
                items.add(LivePagerPage())
            }
            return items
        }
    }

}
