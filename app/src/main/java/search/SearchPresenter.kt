/*
 * Contract the search screen uses to send queries and page requests.
 */
package search

import base.Presenter

interface SearchPresenter : Presenter {

    val query: String?

    fun search(query: String?, force: Boolean)
    fun loadMore()
}
