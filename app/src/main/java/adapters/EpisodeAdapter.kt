/*
 * Binds episodes to list rows that show a title and a publication date line, and passes a tapped
 * episode to the listener given to the constructor. Each row is tagged episode_ plus the episode
 * id, and each holder fails at once if either text view is missing from adapter_episode_item.
 */
package adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.epg.ui.BaseListAdapter
import app.epg.ui.BaseViewHolder
import app.epg.ui.ViewInflater
import java.text.SimpleDateFormat
import ru.nat.ektb4.R
import vod.VodEpisode

class EpisodeAdapter(
    private val selectedListener: (VodEpisode) -> Unit
) : BaseListAdapter<VodEpisode>() {

    companion object {
        @SuppressLint("SimpleDateFormat")
        private val dateFormat = SimpleDateFormat("dd.MM.yyyy")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<VodEpisode> {
        val view = ViewInflater.inflate(parent, R.layout.adapter_episode_item)
        return EpisodeViewHolder(view)
    }

    private inner class EpisodeViewHolder(view: View) : BaseViewHolder<VodEpisode>(view) {

        private val title = view.findViewById<TextView>(R.id.episode_title)!!
        private val date = view.findViewById<TextView>(R.id.episode_date)!!

        /**
         * Joins the prefix string, one space and the date as day.month.year; for a null
         * publicationDate the result is the prefix followed by a lone space.
         */
        private fun formatDate(context: Context, episode: VodEpisode): String {
            return context.getString(R.string.episode_date_prefix) + " " +
                    (episode.publicationDate?.let { dateFormat.format(it) } ?: "")
        }

        override fun bind(item: VodEpisode) {
            title.text = item.title
            date.text = formatDate(date.context, item)
            itemView.tag = "episode_${item.id}"
            itemView.setOnClickListener { selectedListener(item) }
        }
    }
}
