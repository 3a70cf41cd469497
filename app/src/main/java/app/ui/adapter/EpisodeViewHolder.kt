/*
 * Binds an ObretroEpisode to a row that shows its title and list poster, and reports taps on the
 * row to the listener.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.epg.ui.BaseViewHolder
import com.galbero.nat.obretro.data.entity.ObretroEpisode
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import ru.nat.ektb4.R

internal class EpisodeViewHolder(
    view: View,
    val selectListener: (ObretroEpisode) -> Unit
) : BaseViewHolder<ObretroEpisode>(view) {

    private val poster: ImageView = view.findViewById(R.id.img_episode_poster)
    private val title: TextView = view.findViewById(R.id.tv_episode_title)

    override fun bind(item: ObretroEpisode) {
        title.text = item.title
        // Loads the poster center-cropped with a cross-fade. The waiting drawable shows while it
        // loads and the sad-smile drawable shows on failure. into() replaces any earlier request
        // on this view, so a recycled row does not keep the previous episode's poster.
        Glide.with(poster)
            .load(item.listPoster)
            .apply(RequestOptions().transform(CenterCrop()))
            .placeholder(R.drawable.centered_time)
            .error(R.drawable.centered_sad_smile)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(poster)

        itemView.setOnClickListener { selectListener(item) }
    }
}
