/*
 * Loads a block's video items page by page from the repository, tracking progress in a PagingState
 * and pushing results and states to the view. onResume starts a fresh load only while no page has
 * loaded yet. A new page is requested only when cannotLoadMore allows it.
 */
package vodlist

import app.base.BasePresenter
import com.galbero.natbase.data.entity.Block
import app.core.PagingState
import app.core.getVodRepository
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import app.rx.observers.isDisposed
import app.rx.observers.ConsumerSingleObserver

class VodListPresenterImpl(
    private val view: VodListView,
    private val block: Block
) : BasePresenter(), VodListPresenter {

    private val vodRepository = getVodRepository()

    private val loadHelper = PagingState(20)

    private var pageRequest: Disposable? = null

    private val cannotLoadMore: Boolean
        get() = loadHelper.isEndReached() || !pageRequest.isDisposed

    private val hasLoadedItems: Boolean
        get() = loadHelper.loadedPages > 0

    private fun showTitle() {
        view.setTitle(block.title)
    }

    private fun resetAndLoad() {
        loadHelper.reset()
        view.clearItems()
        view.showLoading()
        view.hideEmptyView()
        view.hideError()

        loadNextPage()
    }

    override fun loadNextPage() {
        // No request is made while loadHelper reports the end reached or a page is on its way.
        if (cannotLoadMore) {
            return
        }
        // getInfo runs when the request is subscribed, so the page size and page number reflect
        // the helper's state at that moment.
        val pager = Single.just(loadHelper)
            .map { it.getInfo() }
            .flatMap { info -> vodRepository.getVodItems(info.pageSize, info.pageNumber) }
        // Both callbacks clear pageRequest, so a finished request does not block the next
        // loadNextPage.
        pageRequest = subscribeSingle(pager, ConsumerSingleObserver(
            onSuccess = {
                pageRequest = null
                loadHelper.onPageLoaded(it)
                view.hideLoading()
                if (it.isEmpty() && loadHelper.loadedPages <= 1) {
                    // The empty view appears only when an empty result arrives with at most one
                    // page counted; later empty pages go to showItems instead.
                    view.showEmptyView()
                } else {
                    view.showItems(loadHelper.loadedPages, it, !loadHelper.isEndReached())
                }
            },
            onError = {
                pageRequest = null
                view.run {
                    hideLoading()
                    showErrorView()
                }
            }
        ))
    }

    override fun onResume() {
        super.onResume()
        showTitle()
        if (!hasLoadedItems) {
            resetAndLoad()
        }
    }
}
