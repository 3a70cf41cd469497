/*
 * Lists programs under sticky day headers. getHeaderId groups rows by the day of month of startAt,
 * and the header holder shows "today" or a "dd MMMM" date for its program. Row holders mark the
 * program airing now as selected and disable programs that have ended. Only the airing row passes
 * clicks to callback. findPlayingPosition returns the index of the airing program.
 */
package app.epg.ui

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galbero.natbase.data.entity.Epg
import app.epg.ui.ViewInflater.inflate
import app.ui.sticky.StickyHeaderAdapter
import ru.nat.ektb4.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class EpgHeaderAdapter(
    val callback: (Epg) -> Unit,
    items: MutableList<Epg>
) : BaseListAdapter<Epg>(items), StickyHeaderAdapter<EpgHeaderAdapter.HeaderViewHolder> {

    companion object {
        @SuppressLint("SimpleDateFormat")
        val format = SimpleDateFormat("HH:mm")
    }

    /**
     * Shared by getHeaderId and HeaderViewHolder.bind. Each call sets its time first, so no value is kept
     * between calls.
     */
    private val calendar: Calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault())
    @SuppressLint("SimpleDateFormat") private val dayFormat = SimpleDateFormat("dd MMMM")

    // Header id: items starting on the same day of month share one header.
    override fun getHeaderId(position: Int): Long {
        // A null list gives -1. startAt is read as milliseconds here, while row times use
        // startAtInSeconds.
        val epg = getItems()?.get(position) ?: return -1
        calendar.timeInMillis = epg.startAt
        // Only the day of month is kept, so programs with the same date number in different months
        // get the same id.
        return calendar.get(Calendar.DAY_OF_MONTH).toLong()
    }

    override fun onBindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        // The list is taken to be non-null here because of the !! operator.
        holder.bind(getItems()!![position])
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): HeaderViewHolder {
        return HeaderViewHolder(inflate(parent!!, R.layout.adapter_epg_header))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Epg> {
        return EpgViewHolder(inflate(parent, R.layout.adapter_epg))
    }

    inner class HeaderViewHolder(rootView: View) :
        BaseViewHolder<Epg>(rootView) {

        private val dayTitleView: TextView = rootView.findViewById(R.id.epg_header_title)

        override fun bind(item: Epg) {
            calendar.timeInMillis = item.startAt
            // A fresh Calendar gives today's day of year, while the shared calendar holds the
            // program's day. The two are compared to choose between "today" and a formatted date.
            val startDay = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault()).get(Calendar.DAY_OF_YEAR)
            val epgDay = calendar.get(Calendar.DAY_OF_YEAR)
            dayTitleView.text = if (startDay == epgDay) {
                dayTitleView.context.getString(R.string.today)
            } else {
                dayFormat.format(Date(item.startAt))
            }
        }
    }

    /**
     * Returns the index of the first item whose playedAt is true for now, or -1 when no item
     * matches or the list is null.
     */
    fun findPlayingPosition(): Int {
        val currentTime = System.currentTimeMillis()
        getItems()?.forEachIndexed { index, it ->
            if (it.playedAt(currentTime)) return index
        }

        return -1
    }

    inner class EpgViewHolder(view: View) : BaseViewHolder<Epg>(view) {

        private val titleView: TextView = view.findViewById(R.id.epg_title)
        private val timeView: TextView = view.findViewById(R.id.epg_time)

        private fun onItemClick(item: Epg, view: View) {
            callback(item)
        }

        override fun bind(item: Epg) {
            titleView.text = item.title
            timeView.text = format.format(Date(TimeUnit.SECONDS.toMillis(item.startAtInSeconds)))
            // Now is read once per bind, so playing and enabled are judged at the same instant.
            val currentTime = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault()).timeInMillis
            val playing = item.playedAt(currentTime)
            // Only a program that has ended is disabled, while programs that are airing or
            // upcoming stay enabled.
            val enabled = currentTime < item.endAt
            titleView.isSelected = playing
            timeView.isSelected = playing
            titleView.isEnabled = enabled
            timeView.isEnabled = enabled
            // Only the airing row gets a listener. The others are cleared so a recycled view does
            // not keep an earlier row's click.
            if (playing) {
                itemView.setOnClickListener { onItemClick(item, it) }
            } else {
                itemView.setOnClickListener(null)
            }
        }

    }
}
