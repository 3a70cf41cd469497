/*
 * Grid adapter for VodAdapterItem rows. Each holder's poster is sized once, at creation, from
 * screen width, column count and padding. bind then either loads the item's poster and sends taps
 * to selectedListener, or shows a waiting placeholder for a null item.
 */
package app.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.epg.ui.BaseListAdapter
import app.epg.ui.BaseViewHolder
import app.epg.ui.inflate
import app.util.isLandscape
import com.galbero.nat.obretro.data.entity.ObretroVodListItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import ru.nat.ektb4.R

class VodAdapter(
    list: List<VodAdapterItem>? = null,
    val selectedListener: (ObretroVodListItem) -> Unit = {}
) : BaseListAdapter<VodAdapterItem>(list) {

    // Width-to-height pair in pixels. getItemSize returns it when it is set instead of
    // recomputing.
    private var sizeCache: Pair<Int, Int>? = null

    // Poster size: the usable width split into equal columns, with a 3:4 aspect ratio
    private fun getItemSize(context: Context): Pair<Int, Int> =
        if (sizeCache == null) {
            context.run {
                val columnCount = resources.getInteger(R.integer.vod_column_count)
                // In landscape only 70% of the display width is used for the grid.
                val screenWidth =
                    resources.displayMetrics.widthPixels * if (context.isLandscape) 0.7 else 1.0
                val padding = resources.getDimensionPixelSize(R.dimen.padding_common)
                // Example: a 1080 px portrait display with 3 columns, padding_common 16 and
                // padding_common_small 8 gives (1080 - 8*2 - 16*2) / 3 = 344.
                val width =
                    (screenWidth.toInt() - resources.getDimensionPixelSize(R.dimen.padding_common_small) * (columnCount - 1) - padding * 2) / columnCount
                // Integer division runs before the multiply, so 344 / 3 = 114 and height is 456,
                // which can fall a few pixels short of exact 3:4.
                val height = (width / 3) * 4
                Pair(width, height)
            }
        } else {
            sizeCache!!
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<VodAdapterItem> {
        val view = parent.inflate(R.layout.adapter_vod_item)
        val size = getItemSize(parent.context)
        return VodViewHolder(view, size)
    }

    private inner class VodViewHolder(
        view: View,
        size: Pair<Int, Int>
    ) : BaseViewHolder<VodAdapterItem>(view) {

        private val posterView: ImageView = view.findViewById(R.id.vod_item_poster)

        init {
            (posterView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                width = size.first
                height = size.second
            }
        }

        override fun bind(item: VodAdapterItem) {
            val vodItem = item.item
            // A null item is drawn with the waiting drawable, starts no image request and opens nothing.
            if (vodItem == null) {
                // Cancels any request left from the item this recycled holder showed before, so
                // that image cannot land over the placeholder.
                Glide.with(posterView).clear(posterView)
                posterView.setImageResource(R.drawable.centered_time)
                itemView.setOnClickListener(null)
            } else {
                Glide.with(posterView)
                    .load(vodItem.listPoster)
                    .apply(RequestOptions().transform(CenterCrop()))
                    .placeholder(R.drawable.centered_time)
                    .error(R.drawable.centered_sad_smile)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(posterView)
                itemView.setOnClickListener { selectedListener(vodItem) }
            }
        }
    }
}
