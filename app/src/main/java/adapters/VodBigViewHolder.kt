package adapters

import android.view.View
import android.widget.ImageView
import app.epg.ui.BaseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.i
import ru.nat.ektb4.R
import vod.VodItem

class VodBigViewHolder(
    view: View,
    size: Pair<Int, Int>?,
    private val clickListener: (VodItem) -> Unit
) : BaseViewHolder<VodItem>(
    view
) {
    private val posterView: ImageView = view.findViewById(R.id.image)

    /**
     * A null size keeps the poster dimensions from the layout.
     */
    init {
        size?.let {
            with(posterView) {
                layoutParams.width = size.first
                layoutParams.height = size.second
            }
        }
    }

    override fun bind(item: VodItem) {
        // Glide.with gets the view's context, so the load is tied to that context rather than to
        // the view.
        Glide.with(posterView.context)
            .r(item.posterUrl)
            .a(h2.f_2().q0(i()))
            .e0(R.drawable.centered_time)
            .m(R.drawable.centered_sad_smile)
            .L0(a2.c_2.m())
            .E0(posterView)
        // The tag is "vod_" plus the item id, e.g. "vod_7".
        itemView.tag = "vod_${item.id}"
        itemView.setOnClickListener { clickListener(item) }
    }
}
