/*
 * Presenter contract for the filtered list: loading the next page, applying a filter choice, and
 * finding a filter by id.
 */
package app.peltavex

import base.Presenter
import com.galbero.nat.obretro.data.entity.FilterItem

interface VodListPresenter : Presenter {

	fun loadNextPage()

	fun applyFilter(filter: Filter, item: FilterItem)

	fun findFilter(filterId: String): Filter?

}
