package app.news.list

import base.Presenter as BaseView

/**
 * Implemented by NewsListPresenter; the fragment calls onRefresh on swipe.
 */
interface NewsListView : BaseView {
    fun onRefresh()
}
