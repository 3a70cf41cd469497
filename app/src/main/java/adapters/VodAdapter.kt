/*
 * Lays out VOD posters in a grid whose cell size comes from the screen width and the column count,
 * and opens the wrapped item through the listener on tap. onCreateViewHolder computes the size and
 * passes it to each new holder, which sets the poster's layout width and height once. After that,
 * bind only loads the image or, for an empty wrapper, resets the row.
 */
package adapters

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import app.blocks.ItemWrapper
import app.epg.ui.BaseListAdapter
import app.epg.ui.BaseViewHolder
import app.epg.ui.ViewInflater
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import ru.nat.ektb4.R
import app.base.ScreenUtils
import vod.VodItem
import android.view.View

class VodAdapter(private val selectedListener: (VodItem) -> Unit) : BaseListAdapter<ItemWrapper>() {

    private var cachedSize: Pair<Int, Int>? = null

    /**
     * Splits the usable width into columnCount cells after subtracting small gaps between columns
     * and the common padding at both edges, with a 3:4 width to height shape. Example: a 1080 px
     * phone, 3 columns, gap 8 and padding 16 give margin 16 and padding 32, so width (1080 - 48) /
     * 3 = 344 and height 344 / 3 * 4 = 456.
     */
    private fun computeSize(context: Context): Pair<Int, Int> {
        val size = cachedSize
        if (size != null) {
            return size
        }

        val columnCount = context.resources.getInteger(R.integer.vod_column_count)
        val widthPixels = context.resources.displayMetrics.widthPixels
        // only part of the screen width is used on large screens
        val factor = if (ScreenUtils.isTablet(context)) 0.7 else 1.0
        // A 2000 px tablet gives 1400 px before margins; toInt drops any fraction.
        val actualWidth = (widthPixels * factor).toInt()
        val margin = context.resources.getDimensionPixelSize(R.dimen.padding_common_small) * (columnCount - 1)
        val padding = context.resources.getDimensionPixelSize(R.dimen.padding_common) * 2
        val width = (actualWidth - margin - padding) / columnCount
        val height = width / 3 * 4
        return width to height
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ItemWrapper> {
        val view = ViewInflater.inflate(parent, R.layout.adapter_vod_item)
        val size = computeSize(parent.context)
        return VodViewHolder(view, size)
    }

    private inner class VodViewHolder(
        view: View,
        size: Pair<Int, Int>
    ) : BaseViewHolder<ItemWrapper>(view) {
        private val posterView: ImageView = view.findViewById(R.id.vod_item_poster)

        init {
            val params = posterView.layoutParams as ViewGroup.MarginLayoutParams
            params.width = size.first
            params.height = size.second
        }

        override fun bind(wrapper: ItemWrapper) {
            val item = wrapper.item
            // A wrapper without an item shows a static drawable, opens nothing and returns early.
            if (item == null) {
                // Cancels any pending load for this view, so an earlier item's poster cannot
                // arrive after the placeholder is set.
                Glide.with(posterView).clear(posterView)
                posterView.setImageResource(R.drawable.centered_time)
                itemView.tag = null
                itemView.setOnClickListener(null)
                return
            }
            Glide.with(posterView)
                .load(item.cardPosterUrl())
                .apply(RequestOptions().transform(CenterCrop()))
                .placeholder(R.drawable.centered_time)
                .error(R.drawable.centered_sad_smile)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(posterView)
            itemView.tag = "vod_${item.id}"
            itemView.setOnClickListener { selectedListener(item) }
        }
    }
}
