/*
 * Callbacks the presenter uses to change the screen's result list and empty state.
 */
package search

import com.galbero.nat.obretro.data.entity.ObretroVodListItem
import mvp.BaseView

interface SearchView2 : BaseView {

    fun clearResults()

    fun showResults(items: List<ObretroVodListItem>)

    fun appendResults(items: List<ObretroVodListItem>)
    fun showEmpty()
}
