/*
 * Binds one T into a row, and a payload bind falls back to a full bind unless a subclass overrides
 * it.
 */
package app.epg.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    abstract fun bind(item: T)

    open fun bindPayloads(item: T, payloads: List<Any>) {
        bind(item)
    }
}
