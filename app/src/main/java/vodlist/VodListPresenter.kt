package vodlist

import base.BaseView

interface VodListPresenter : BaseView {


    /**
     * Requests the following page of items for the view.
     */
    fun loadNextPage()

}
