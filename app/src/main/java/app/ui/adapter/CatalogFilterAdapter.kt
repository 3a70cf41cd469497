/*
 * Adapter that shows Filter entries in rows built from the catalog filter layout, passing every
 * holder the listener called when a row is tapped.
 */
package app.ui.adapter

import android.view.ViewGroup
import app.epg.ui.BaseListAdapter
import app.epg.ui.BaseViewHolder
import app.epg.ui.inflate
import app.peltavex.Filter
import ru.nat.ektb4.R

class CatalogFilterAdapter(private val selectedListener: (Filter) -> Unit) :
    BaseListAdapter<Filter>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Filter> =
        CatalogFilterViewHolder(parent.inflate(R.layout.adapter_catalog_filter), selectedListener)
}
