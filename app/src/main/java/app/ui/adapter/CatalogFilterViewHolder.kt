/*
 * Binds one Filter to a row by showing its current title, and reports the whole Filter to the
 * listener on tap.
 */
package app.ui.adapter

import android.view.View
import android.widget.TextView
import app.epg.ui.BaseViewHolder
import app.peltavex.Filter
import ru.nat.ektb4.R

class CatalogFilterViewHolder(
    view: View,
    private val selectedListener: (Filter) -> Unit
) : BaseViewHolder<Filter>(view) {

    private val titleView: TextView = view.findViewById(R.id.title)

    override fun bind(item: Filter) {
        titleView.text = item.currentTitle
        // The listener is reset on every bind, so a recycled row reports its new item.
        itemView.setOnClickListener {
            selectedListener(item)
        }
    }
}
