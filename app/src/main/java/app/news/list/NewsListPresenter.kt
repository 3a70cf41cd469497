/*
 * Presents a paged news list taken from the repository's news source and asks the repository for
 * more pages whenever that list reaches its end or comes up empty. On each resume, the footer text
 * is fetched from the descriptions once, and then the paged list is subscribed to. Boundary
 * callbacks call loadNextPage, which tracks loadedCount and allLoaded so that a short page or a
 * later error ends loading. A refresh resets both counters, disposes the current subscription,
 * clears the cache and subscribes again only while resumed.
 */
package app.news.list

import androidx.paging.PagedList
import androidx.paging.toObservable
import app.base.BasePresenter
import app.core.Maybe
import app.data.ContentRepository
import app.rx.observers.CallbackCompletableObserver
import app.rx.observers.CallbackObserver
import app.rx.observers.ConsumerSingleObserver
import com.galbero.natbase.data.entity.Description
import com.galbero.natbase.data.entity.News
import io.reactivex.disposables.Disposable

private const val PAGE_SIZE = 20

class NewsListPresenter(
    val view: NewsListView,
    private val mediaRepository: ContentRepository
) : BasePresenter(), NewsPresenter {

    private var loadedCount = 0
    private var allLoaded = false
    private var pagedListDisposable: Disposable? = null
    /**
     * Null until the descriptions request finishes; an error stores Maybe.none(), so hasFooter
     * turns true and onResume never fetches it again.
     */
    private var footer: Maybe<String>? = null

    private fun loadPagedListIfReady() {
        if (isResumed()) {
            observePagedList()
        }
    }

    private fun hasFooter() = footer != null

    private fun loadFooter() {
        val single = mediaRepository.getDescriptions()
            .map { findFooter(it) }
        subscribeSingle(single, ConsumerSingleObserver(onSuccess = {
            footer = it
            view.setFooterText(it.value)
            observePagedList()
        }, onError = {
            footer = Maybe.none()
            observePagedList()
        }))
    }

    private fun findFooter(list: List<Description>): Maybe<String> {
        // When no description has the name NewsFooter, null is passed to Maybe.of.
        val description = list.find { it.name == "NewsFooter" }
        return Maybe.of(description?.value)
    }

    private fun loadNextPage() {
        if (allLoaded) return

        // Offset is the count received so far: pages of 20, 20 and 7 use offsets 0, 20, 40, leave
        // loadedCount at 47 and end the list.
        // A page asked for again (its stored rows can ask before its answer arrives) is counted once.
        val offset = loadedCount
        val single = mediaRepository.getNews(PAGE_SIZE, offset)
        subscribeSingle(single, ConsumerSingleObserver(onSuccess = {
            val newsCount = it.size
            loadedCount = offset + newsCount
            if (newsCount < PAGE_SIZE) {
                // all loaded
                allLoaded = true
                view.setAllLoaded(true, true)
            }
            view.finishLoading()
        }, onError = {
            if (loadedCount <= 0) {
                view.showError()
            } else {
                // all loaded
                allLoaded = true
                view.setAllLoaded(true, true)
            }
            view.finishLoading()
        }))
    }

    private fun observePagedList() {
        val observable = mediaRepository.getNewsSource()
            .toObservable(PAGE_SIZE, boundaryCallback = NewsBoundaryCallback())
        // Stored so that onRefresh can dispose this subscription before subscribing again.
        pagedListDisposable = subscribeObservable(
            observable,
            CallbackObserver(onNext = {
                view.hideLoading()
                view.showContent()
                view.setPagedList(it)
            }, onError = {
                view.hideLoading()
                view.showError()
            })
        )
    }

    override fun onRefresh() {
        // Reset before the cache is cleared, so the new list's boundary callbacks start again at
        // offset 0.
        loadedCount = 0
        allLoaded = false
        view.setAllLoaded(false)
        pagedListDisposable?.dispose()

        val completable = mediaRepository.clearCache()
        // Both outcomes subscribe again, but only while resumed; otherwise the next onResume
        // subscribes because the footer is already set.
        subscribeCompletable(completable, CallbackCompletableObserver(onComplete = {
            loadPagedListIfReady()
        }, onError = {
            loadPagedListIfReady()
        }))
    }

    override fun onResume() {
        super.onResume()
        if (hasFooter()) {
            observePagedList()
        } else {
            loadFooter()
        }
    }

    /**
     * Both callbacks call loadNextPage, which does nothing once allLoaded is set.
     */
    private inner class NewsBoundaryCallback : PagedList.BoundaryCallback<News>() {
        override fun onItemAtEndLoaded(itemAtEnd: News) {
            loadNextPage()
        }

        override fun onZeroItemsLoaded() {
            loadNextPage()
        }
    }
}
