/*
 * Shows one episode as a title and a poster, tags the row as episode_ plus the id, and passes the
 * bound episode to the listener on tap.
 */
package adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.epg.ui.BaseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import ru.nat.ektb4.R
import vod.VodEpisode

internal class SerialEpisodeViewHolder(
    view: View,
    val selectListener: (VodEpisode) -> Unit
) : BaseViewHolder<VodEpisode>(
    view
) {
    private val poster: ImageView = view.findViewById(R.id.img_episode_poster)
    private val title: TextView = view.findViewById(R.id.tv_episode_title)

    override fun bind(item: VodEpisode) {
        title.text = item.title
        // Loading into the view itself replaces any earlier request on a reused holder; the clock
        // drawable shows while loading and the sad face on failure.
        Glide.with(poster)
            .load(item.poster)
            .apply(RequestOptions().transform(CenterCrop()))
            .placeholder(R.drawable.centered_time)
            .error(R.drawable.centered_sad_smile)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(poster)

        itemView.tag = "episode_${item.id}"
        itemView.setOnClickListener { selectListener(item) }
    }
}
