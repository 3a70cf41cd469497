/*
 * Displays paged news with sticky day headers and an optional trailing footer that renders a
 * source label as HTML. The footer exists only while showLink is true and newsSourceLabel is
 * non-blank. getItemCount, getItemViewType and getItem all use that test, so the footer takes the
 * last position and maps to a null item. Header ids and header texts both read one shared
 * Calendar, which each call resets to the news date first.
 */
package app.epg.ui

import android.annotation.SuppressLint
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.galbero.natbase.data.entity.News
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import app.ui.sticky.StickyHeaderAdapter
import ru.nat.ektb4.R

/**
 *
 * Адаптер списка новостей экрана новостей
 *
 */
class NewsListAdapter(
    val callback: (News) -> Unit,
    private val linkCallback: (String) -> Unit
) : PagedListAdapter<News, NewsListAdapter.NewsBaseViewHolder>(
    object : DiffUtil.ItemCallback<News>() {
        /**
         * Rows are matched by news id and redrawn only when the news objects are not equal.
         */
        override fun areItemsTheSame(old: News, new: News) = old.id == new.id
        override fun areContentsTheSame(old: News, new: News) = old == new
    }
), StickyHeaderAdapter<NewsListAdapter.DateHeaderViewHolder> {

    companion object {
        @SuppressLint("SimpleDateFormat")
        val timeFormat = SimpleDateFormat("HH:mm")
    }

    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("dd MMMM")

    // Reused by getHeaderId and DateHeaderViewHolder.bind, and each sets its time before reading
    // fields.
    private val calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault())

    var newsSourceLabel: String? = null

    var showLink = false
        set(value) {
            if (field != value) {
                field = value
                // After the field changes, itemCount already includes or excludes the footer.
                // Example: with 10 news the footer is inserted at 10 and removed from 10. Without a
                // source label there is no footer, so nothing is inserted or removed.
                if (!newsSourceLabel.isNullOrBlank()) {
                    if (value) notifyItemInserted(itemCount - 1) else notifyItemRemoved(itemCount)
                }
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsBaseViewHolder {
        // Type 0 is a news row and type 1 is the source footer, matching getItemViewType.
        return when (viewType) {
            0 -> NewsItemViewHolder(ViewInflater.inflate(parent, R.layout.adapter_news))
            1 -> LinkViewHolder(ViewInflater.inflate(parent, R.layout.adapter_news_link))
            else -> throw IllegalArgumentException("Incorrenct viewType = $viewType")
        }
    }

    // getItem yields null for the footer and for paged rows not yet loaded, so every holder must
    // accept null.
    override fun onBindViewHolder(holder: NewsBaseViewHolder, position: Int) = holder.bind(getItem(position))

    // Header id is the year and day of year of the news date
    override fun getHeaderId(position: Int): Long {
        // Day of year is at most 366, so year times 1000 plus that day keeps ids distinct across
        // years: day 45 of year Y gives Y*1000 + 45. Null items, such as the footer, get NO_ID.
        val news = getItem(position) ?: return RecyclerView.NO_ID
        calendar.timeInMillis = news.date.time
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): DateHeaderViewHolder {
        return DateHeaderViewHolder(ViewInflater.inflate(parent!!, R.layout.adapter_news_date))
    }

    override fun onBindHeaderViewHolder(viewHolder: DateHeaderViewHolder?, position: Int) {
        viewHolder?.bind(getItem(position))
    }

    // With 10 loaded news and a visible footer, the count is 11 and position 10 is the footer.
    override fun getItemCount() = super.getItemCount() + if (showFooter()) 1 else 0

    override fun getItemViewType(position: Int) = if (showFooter() && position == itemCount - 1) 1 else 0

    // Returning null at the footer position avoids asking the paged list for an index past its
    // end.
    override fun getItem(position: Int) = if (showFooter() && position == itemCount - 1) null else super.getItem(position)

    private fun showFooter() = showLink && !newsSourceLabel.isNullOrBlank()

    inner class NewsItemViewHolder(view: View) : NewsBaseViewHolder(view) {

        val textView: TextView = view.findViewById(R.id.news_text)
        val timeView: TextView = view.findViewById(R.id.news_time)

        override fun bind(news: News?) {
            news ?: return
            timeView.text = timeFormat.format(news.date)
            textView.text = news.name
            itemView.setOnClickListener { callback.invoke(news) }
        }

    }

    inner class LinkViewHolder(view: View) : NewsBaseViewHolder(view) {

        /**
         * LinkMovementMethod makes the links in the HTML label clickable in the text view.
         */
        @Suppress("DEPRECATION")
        private val linkView: TextView = view.findViewById<TextView>(R.id.text)
            .apply { movementMethod = LinkMovementMethod.getInstance() }

        override fun bind(news: News?) {
            // A blank label leaves the text unchanged. A non-blank label is parsed in legacy HTML
            // mode.
            if (!newsSourceLabel.isNullOrBlank()) {
                @Suppress("DEPRECATION")
                linkView.text =
                    HtmlCompat.fromHtml(newsSourceLabel!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }

    }

    inner class DateHeaderViewHolder(rootView: View) : BaseViewHolder<News?>(rootView) {

        val dateView: TextView = rootView.findViewById(R.id.epg_header_title)

        override fun bind(news: News?) {
            val date = news?.date ?: return
            calendar.timeInMillis = date.time
            // Now and the news date are compared as year and day-of-year pairs. News from today
            // shows the today string, and any other day shows the day and month name.
            val today = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault())
                .let { it.get(Calendar.YEAR) to it.get(Calendar.DAY_OF_YEAR) }
            dateView.text = when (today) {
                calendar.get(Calendar.YEAR) to calendar.get(Calendar.DAY_OF_YEAR) -> dateView.context.getString(R.string.today)
                else -> dateFormat.format(date)
            }
        }

    }

    abstract inner class NewsBaseViewHolder(view: View) : BaseViewHolder<News?>(view)

}
