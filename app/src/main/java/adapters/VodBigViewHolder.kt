/*
 * Holds one large VOD card. The poster view may be resized once at construction, and each bind
 * loads the item's posterUrl center-cropped, tags the row as vod_ plus the id and sends taps to
 * the listener.
 */
package adapters

import android.view.View
import android.widget.ImageView
import app.epg.ui.BaseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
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
     * A null size keeps the dimensions from the layout; otherwise the existing layout params are
     * changed in place before the view is laid out.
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
        Glide.with(posterView.context)
            .load(item.posterUrl)
            .apply(RequestOptions().transform(CenterCrop()))
            .placeholder(R.drawable.centered_time)
            .error(R.drawable.centered_sad_smile)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(posterView)
        itemView.tag = "vod_${item.id}"
        itemView.setOnClickListener { clickListener(item) }
    }
}
