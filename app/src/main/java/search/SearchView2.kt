package search

import com.galbero.nat.obretro.data.entity.ObretroVodListItem
import mvp.BaseView as MvpView

interface SearchView2 : MvpView {

    fun clearResults()

    /**
     * Receives the first page of a new query.
     */
    fun appendResults(items: List<ObretroVodListItem>)

    /**
     * Receives pages fetched by loadMore.
     */
    fun showResults(items: List<ObretroVodListItem>)
    fun showEmpty()
}
