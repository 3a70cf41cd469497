package app.news.list

import app.base.BaseView

/**
 * Implemented by NewsListPresenter; the fragment calls onRefresh on swipe.
 */
interface NewsListView : BaseView {
    fun onRefresh()
}
