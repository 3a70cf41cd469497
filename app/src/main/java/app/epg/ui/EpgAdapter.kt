/*
 * Shows a program list where row 0 uses a layout with a progress bar for elapsed time and every
 * later row uses a layout with its start time. Both holders extend EpgItemViewHolder, which sets
 * the title and a click listener that passes the Epg to selectedListener. Subclasses call super
 * first and then fill their own view. An EpgItem without an Epg leaves the row's views as the
 * recycled view last had them.
 */
package app.epg.ui

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.CallSuper
import app.epg.ui.ViewInflater.inflate
import com.galbero.natbase.data.entity.Epg
import ru.nat.ektb4.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class EpgAdapter(
    items: MutableList<EpgItem>,
    val selectedListener: (Epg) -> Unit
) : BaseListAdapter<EpgItem>(items) {

    companion object {
        @SuppressLint("SimpleDateFormat")
        val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm")
    }

    // The first item shows a progress bar, the others their start time.
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<EpgItem> {
        return when (viewType) {
            0 -> {
                ProgressViewHolder(inflate(parent, R.layout.adapter_block_epg_item_first))
            }
            1 -> {
                TimeViewHolder(inflate(parent, R.layout.adapter_block_epg_item))
            }
            else -> throw IllegalArgumentException("Invalid viewType")
        }
    }

    abstract inner class EpgItemViewHolder(view: View) :
        BaseViewHolder<EpgItem>(view) {

        private fun onItemClick(epg: Epg, view: View) {
            selectedListener(epg)
        }

        val titleView: TextView = view.findViewById(R.id.epg_title)

        @CallSuper
        override fun bind(item: EpgItem) {
            // Returning early keeps the text and listener from whichever item this recycled view
            // showed before.
            val epg = item.epg ?: return
            titleView.text = epg.title
            itemView.setOnClickListener { onItemClick(epg, it) }
        }
    }

    inner class TimeViewHolder(view: View) : EpgItemViewHolder(view) {

        val timeView: TextView = view.findViewById(R.id.epg_time)

        override fun bind(item: EpgItem) {
            super.bind(item)
            val epg = item.epg ?: return
            // startAtInSeconds holds seconds, so it is turned into milliseconds for Date and
            // formatted in the default time zone.
            timeView.text = timeFormat.format(Date(TimeUnit.SECONDS.toMillis(epg.startAtInSeconds)))
        }
    }

    inner class ProgressViewHolder(view: View) :
        EpgItemViewHolder(view) {

        val progressBar: ProgressBar = view.findViewById(R.id.epg_progress)

        private fun updateProgress(bar: ProgressBar, epg: Epg) {
            // max and progress are both in seconds. For a program from 1000 to 4600 bound at 2800,
            // max is 3600 and progress is 1800, so the bar shows half. The value is computed only
            // at bind time, so the bar changes only when the row is rebound.
            val max = (epg.endAtInSeconds - epg.startAtInSeconds).toInt()
            val progress = (System.currentTimeMillis() / 1000 - epg.startAtInSeconds).toInt()
            bar.max = max
            bar.progress = progress
        }

        override fun bind(item: EpgItem) {
            super.bind(item)
            val epg = item.epg ?: return
            updateProgress(progressBar, epg)
        }
    }
}
