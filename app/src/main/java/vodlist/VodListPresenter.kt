/*
 * Presenter contract that adds a request to load the next page.
 */
package vodlist

import base.Presenter

interface VodListPresenter : Presenter {


    fun loadNextPage()

}
