/*
 * Runs searches for the screen. search() filters the input and pushes queries into a subject that
 * is debounced by one second, trimmed, and turned into a first-page repository request. loadMore()
 * asks for the next page at the offset held by PagingState. Each result goes to a SearchObserver,
 * which drops it if the query changed meanwhile, then updates the paging state and chooses a view
 * callback. onResume creates and subscribes the subject; until then, or after reset(), pushed
 * queries go nowhere.
 */
package search

import androidx.annotation.CheckResult
import androidx.annotation.UiThread
import app.base.BasePresenter
import com.galbero.nat.obretro.data.entity.ObretroVodListItem
import io.reactivex.Observable
import io.reactivex.Single
import app.rx.observers.CallbackObserver
import app.rx.observers.CrashReportingSingleObserver
import app.rx.observers.isDisposed
import app.core.PagingState
import app.core.getObretroRepository
import app.obretro.ObretroRepository
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit

internal class SearchPresenterImpl(private val view: SearchView2) : BasePresenter(), SearchPresenter {

    private val repository: ObretroRepository = getObretroRepository()
    /**
     * Tracks the pages loaded, the item count used as the next offset, and whether the end has
     * been reached.
     */
    private val loadHelper = PagingState(20)

    /**
     * This holds the first-page request, which disposeSubscription cancels on each new query.
     * Next-page requests live in moreDisposable and are not cancelled that way; their stale
     * results are dropped by SearchObserver.
     */
    private var disposable: Disposable? = null

    private var moreDisposable: Disposable? = null

    private var searchSubject: Subject<String>? = null

    // Set on resume so that the first query callback afterwards is ignored
    private var skipNextSearch = false

    override var query: String? = null

    override fun reset() {
        super.reset()
        searchSubject = null
        disposable = null
    }

    @CheckResult
    private fun getSearchSingle(query: String, offset: Int): Single<List<ObretroVodListItem>> {
        return repository.search(query, offset)
    }

    @UiThread
    private fun subscribeToQueries() {
        if (!this.isAttached) return
        subscribeObservable(buildSearchObservable(),
                CallbackObserver<String>({ query ->
                    disposeSubscription()
                    // A debounced value that no longer matches is dropped. For example, typing
                    // "star" and then deleting back to "st" pushes only "star", and after the
                    // pause "star" no longer equals "st", so no request is made.
                    if (query == this.query?.trim()) {
                        view.showLoading()
                        // Resetting here makes the paging offsets start again from zero for the
                        // new query.
                        loadHelper.reset()
                        disposable = subscribeSingle(getSearchSingle(query, 0), SearchObserver(query, false))
                    }
                })
        )
    }

    @CheckResult
    private fun buildSearchObservable(): Observable<String> {
        val subject = searchSubject
        return if (subject == null) {
            // Without a subject, the observer receives this error instead of query values.
            Observable.error(NullPointerException("mSubject is null"))
        } else {
            subject
                    .debounce(1, TimeUnit.SECONDS)
                    .map(String::trim)
        }
    }

    override fun onResume() {
        super.onResume()
        this.skipNextSearch = true
        searchSubject = PublishSubject.create()
        subscribeToQueries()
    }

    @UiThread
    private fun disposeSubscription() {
        if (!this.disposable.isDisposed) {
            disposable!!.dispose()
            this.disposable = null
        }
    }

    override fun search(query: String?, force: Boolean) {
        if (skipNextSearch) {
            skipNextSearch = false
            return
        }
        if (query == this.query) return
        this.query = query
        disposeSubscription()
        val isEmpty = query.isNullOrEmpty()
        // Length is measured before trimming, so "ab" clears the results while "ab " passes, is
        // trimmed to "ab", and is searched.
        val isQueryTooShort = isEmpty || query!!.length <= 2
        // With force set, any non-empty query is searched regardless of length. An empty query is
        // always cleared.
        val requestedSearchWithQueryLessThanMinimal = force && !isEmpty
        if (isQueryTooShort && !requestedSearchWithQueryLessThanMinimal) {
            loadHelper.reset()
            view.clearResults()
            view.hideLoading()
        } else {
            view.showLoading()
            searchSubject?.onNext(query!!)
        }
    }

    override fun loadMore() {
        val query = this.query
        // Nothing is fetched once the end is reached, before a first page has loaded, without a
        // query, or while moreDisposable is not yet disposed.
        if (isEndReached || !hasLoadedItems() || query.isNullOrBlank() || !moreDisposable.isDisposed) {
            return
        }
        // The offset is the item count already loaded, read when this line runs. For example, if
        // itemCount is 40, the request starts at offset 40.
        val single = Single.just(loadHelper.getInfo()).flatMap { getSearchSingle(query, it.itemCount) }
        moreDisposable = subscribeSingle(single, SearchObserver(query, true))
    }

    private fun hasLoadedItems(): Boolean {
        return loadHelper.loadedPages > 0
    }

    private val isEndReached: Boolean
        get() = loadHelper.isEndReached()

    private inner class SearchObserver(private val query: String, private val isLoadMore: Boolean)
        : CrashReportingSingleObserver<List<ObretroVodListItem>>() {

        override fun onError(e: Throwable) {
            super.onError(e)
            dispose()
            // A failed next-page request keeps the shown list, while a failed first page shows the
            // empty state.
            if (this@SearchObserver.query != this@SearchPresenterImpl.query?.trim()) return
            view.hideLoading()
            if (!isLoadMore) {
                view.showEmpty()
            }
        }

        override fun onSuccess(items: List<ObretroVodListItem>) {
            dispose()
            if (this@SearchObserver.query != this@SearchPresenterImpl.query?.trim()) return
            view.hideLoading()
            // Both first and later pages are recorded here, so the next loadMore offset advances
            // past them.
            loadHelper.onPageLoaded(items)
            if (isLoadMore) {
                view.appendResults(items)
            } else if (items.isEmpty()) {
                view.showEmpty()
            } else {
                view.showResults(items)
            }
        }
    }
}
