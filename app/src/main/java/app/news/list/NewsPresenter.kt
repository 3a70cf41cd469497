/*
 * Adds a refresh request to the base screen presenter calls.
 */
package app.news.list

import base.Presenter

/**
 * Implemented by NewsListPresenter; the fragment calls onRefresh on swipe.
 */
interface NewsPresenter : Presenter {
    fun onRefresh()
}
