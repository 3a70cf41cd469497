/*
 * Grid adapter for large 16:9 VOD cards. It derives a card size from the screen width and the
 * catalog column count and gives it, with the click listener, to each new VodBigViewHolder.
 */
package adapters

import android.content.Context
import android.view.ViewGroup
import app.epg.ui.BaseListAdapter
import app.epg.ui.BaseViewHolder
import app.epg.ui.ViewInflater
import ru.nat.ektb4.R
import vod.VodItem

class VodBigAdapter(
    private val clickListener: (VodItem) -> Unit
) : BaseListAdapter<VodItem>() {

    private var cachedSize: Pair<Int, Int>? = null

    /**
     * Gaps between columns and both outer edges all use padding_common. Example: 1080 px, 2
     * columns and padding 16 give (1080 - 16 - 32) / 2 = 516 wide and 516 / 16 * 9 = 288 high,
     * because the integer division truncates first.
     */
    private fun computeSize(context: Context): Pair<Int, Int> {
        val size = cachedSize
        if (size != null) {
            return size
        }

        val columnCount = context.resources.getInteger(R.integer.vod_catalog_column_count)
        val widthPixels = context.resources.displayMetrics.widthPixels
        val margin = context.resources.getDimensionPixelSize(R.dimen.padding_common) * (columnCount - 1)
        val padding = context.resources.getDimensionPixelSize(R.dimen.padding_common) * 2
        val width = (widthPixels - margin - padding) / columnCount
        val height = width / 16 * 9
        return width to height
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<VodItem> {
        val view = ViewInflater.inflate(parent, R.layout.adapter_vod_big_card)
        val size = computeSize(parent.context)
        return VodBigViewHolder(view, size, clickListener)
    }
}
