package vodlist

import base.Presenter as BaseView

interface VodListPresenter : BaseView {


    /**
     * Requests the following page of items for the view.
     */
    fun loadNextPage()

}
