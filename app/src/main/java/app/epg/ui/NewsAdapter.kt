/*
 * Shows a fixed list of news items as rows of time and headline, and passes a row click to the
 * listener with that news.
 */
package app.epg.ui

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galbero.natbase.data.entity.News
import java.text.SimpleDateFormat
import ru.nat.ektb4.R

class NewsAdapter(
    items: List<NewsItem>,
    val selectedListener: (News) -> Unit
) : BaseListAdapter<NewsItem>(items) {

    companion object {
        /**
         * One formatter, shared by every holder, prints the hour and minute of a news date in
         * 24-hour form.
         */
        @SuppressLint("SimpleDateFormat")
        val dateFormat = SimpleDateFormat("HH:mm")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<NewsItem> =
        NewsViewHolder(ViewInflater.inflate(parent, R.layout.adapter_news))

    private inner class NewsViewHolder(view: View) : BaseViewHolder<NewsItem>(view) {

        val timeView: TextView = view.findViewById(R.id.news_time)
        val textView: TextView = view.findViewById(R.id.news_text)

        override fun bind(item: NewsItem) {
            // An item without news leaves the row as it was, and no click listener is set.
            val data = item.news ?: return
            timeView.text = dateFormat.format(data.date)
            textView.text = data.name
            itemView.setOnClickListener { selectedListener.invoke(data) }
        }
    }
}
