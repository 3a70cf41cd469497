/*
 * The screen contract that the filter presenter drives: filter rows, the title, progress, empty
 * and error states, and an appendable list of catalog items.
 */
package app.peltavex

import mvp.BaseView
import com.galbero.nat.obretro.data.entity.ObretroVodListItem

interface FilterListView : BaseView {
    fun updateFilter(position: Int, filter: Filter? = null)

    fun setTitle(title: String?)

    override fun showLoading()

    fun showEmpty()

    fun appendItems(vodItems: List<ObretroVodListItem>)

    fun clearItems()

    fun setFilters(filters: List<Filter>)
}
