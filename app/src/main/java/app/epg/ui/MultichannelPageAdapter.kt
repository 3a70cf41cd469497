/*
 * Supplies the pages of a multichannel block. Each page is bound by a channel view holder that
 * receives the block, the select callback and a card size derived from the screen width.
 */
package app.epg.ui

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import com.galbero.natbase.data.entity.Block
import com.galbero.natbase.data.entity.Channel
import ru.nat.ektb4.R

class MultichannelPageAdapter(
    private val block: Block,
    private val selectListener: (Channel) -> Unit
) : BaseListAdapter<LivePagerPage>() {

    private var cachedSize: Pair<Int, Int>? = null

    /**
     * Width is the screen width less small padding on both sides, scaled by the coefficient, and
     * height keeps a 160:77 ratio. For example, 1080 px, padding 16 and coef 0.5 give 524 by 252.
     */
    private fun computeCardSize(context: Context): Pair<Int, Int> {
        return cachedSize ?: run {
            val typedValue = TypedValue()
            context.resources.getValue(R.dimen.live_block_size_coef, typedValue, true)
            val coef = typedValue.float
            val width = ((context.resources.displayMetrics.widthPixels - context.resources
                .getDimensionPixelSize(R.dimen.padding_common_small) * 2) * coef).toInt()
            val height = width.toDouble() / 160 * 77
            width to height.toInt()
        }
    }

    /**
     * Both accessors fall back to an empty string when the item or any link on the way to its
     * channel is null.
     */
    fun getImageUrl(position: Int) = getItem(position)?.item?.channel?.imageUrl ?: ""
    fun getTitle(position: Int) = getItem(position)?.item?.channel?.title ?: ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<LivePagerPage> {
        return LiveChannelViewHolder(
            ViewInflater.inflate(parent, R.layout.adapter_block_multichannel_page),
            computeCardSize(parent.context),
            block,
            selectListener
        )
    }
}
