/*
 * View contract the presenter drives: item pages, empty and error states, the title and clearing
 * the list.
 */
package vodlist

import mvp.BaseView
import vod.VodItem

interface VodListView : BaseView {

    fun showItems(page: Int, items: List<VodItem>, hasMore: Boolean)

    fun showError(error: String?)

    fun setTitle(title: String?)

    fun hideEmptyView()

    fun showEmptyView()

    fun clearItems()
}
