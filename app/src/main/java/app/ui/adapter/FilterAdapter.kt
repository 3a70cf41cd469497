/*
 * Single-choice list of FilterItem rows. applyFilter loads a Filter's items and marks its current
 * item, taps move the mark, and selectedItem reads it back. The mark lives in selectedPosition and
 * is shown through each row's isSelected state.
 */
package app.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.epg.ui.BaseListAdapter
import app.epg.ui.BaseViewHolder
import app.epg.ui.inflate
import app.peltavex.Filter
import com.galbero.nat.obretro.data.entity.FilterItem
import ru.nat.ektb4.R

class FilterAdapter : BaseListAdapter<FilterItem>() {

    private var selectedPosition: Int = 0

    private fun updateSelection(position: Int) {
        val previous = selectedPosition
        selectedPosition = position
        // Both the old and new rows are rebound, so the old one loses its highlight and the new
        // one gains it.
        notifyItemChanged(previous, Unit)
        notifyItemChanged(position, Unit)
    }

    val selectedItem: FilterItem? get() = getItems()?.get(selectedPosition)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<FilterItem> =
        FilterItemViewHolder(parent.inflate(R.layout.adapter_filter_item))

    fun applyFilter(filter: Filter) {
        setItems(filter.items.toList())
        // For example, items with ids a, b, c and currentItem b select position 1. With no match,
        // indexOfFirst gives -1.
        updateSelection(getItems()?.indexOfFirst { it.id == filter.currentItem.id } ?: -1)
    }

    inner class FilterItemViewHolder(view: View) : BaseViewHolder<FilterItem>(view) {

        private val titleView: TextView = view.findViewById(R.id.row_value)

        override fun bind(item: FilterItem) {
            titleView.text = item.title
            itemView.isSelected = adapterPosition == selectedPosition
            itemView.setOnClickListener {
                updateSelection(adapterPosition)
            }
        }
    }
}
