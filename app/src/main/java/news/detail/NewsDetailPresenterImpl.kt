/*
 * Loads one news item with its neighbours and drives the view's loading, content and error states.
 * loadNewsHolder shows loading, fetches the item by ID, pairs it with its previous and next items
 * in a NewsHolder and hands that to the view, or shows an error. loadedNews records that the view
 * holds content, so onResume reloads only when it is null. Sharing builds a short link and asks
 * the view to offer it, and failures are recorded.
 */
package news.detail

import android.content.Context
import app.base.BasePresenter
import app.core.NewsShareHelper
import app.data.ContentRepository
import app.rx.observers.ConsumerSingleObserver
import com.galbero.natbase.data.entity.News
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single
import com.google.firebase.dynamiclinks.ShortDynamicLink

class NewsDetailPresenterImpl(val view: NewsDetailView,
                              private val mediaRepository: ContentRepository,
                              private var newsId: String) : BasePresenter(), NewsDetailPresenter {

    private var loadedNews: News? = null

    private fun buildHolderSingle(): Single<NewsHolder> {
        // The neighbours are looked up only after the item arrives, inside the same Single, so any
        // failure there also ends in showError.
        return fetchNewsSingle().map { makeHolder(it) }
    }

    private fun makeHolder(news: News): NewsHolder {
        val previous = mediaRepository.getPreviousNews(news)
        val next = mediaRepository.getNextNews(news)
        return NewsHolder(news, previous, next)
    }

    // Falls back to searching the first page of news when the lookup by ID fails.
    private fun fetchNewsSingle(): Single<News> {
        return mediaRepository.getNewsById(newsId)
                .onErrorResumeNext(
                        mediaRepository.getNews(20)
                                .map { newsList -> newsList.first { it.id == newsId } }
                )
    }

    private fun loadNewsHolder() {
        view.showLoading()
        subscribeSingle(buildHolderSingle(), ConsumerSingleObserver(
                {
                    // Recording the shown item stops the next onResume from fetching it again.
                    loadedNews = it.current
                    view.showNews(it)
                },
                { view.showError() }
        ))
    }

    override fun openNews(newsToGo: News) {
        // When no view is attached now, the cleared loadedNews makes the next onResume load the
        // new ID.
        loadedNews = null
        newsId = newsToGo.id
        if (isViewAttached()) {
            loadNewsHolder()
        }
    }

    /**
     * A recreated view starts empty, so the item is loaded again for it.
     */
    override fun onViewDetached() {
        super.onViewDetached()
        loadedNews = null
    }

    override fun onResume() {
        super.onResume()

        // Reloads after creation, a detach or a deferred openNews, and keeps an item that is
        // already shown.
        if (loadedNews == null) {
            loadNewsHolder()
        }
    }

    override fun shareNews(context: Context, news: News) {
        NewsShareHelper.createShareLink(context, news)
                .addOnSuccessListener { result -> handleShare(result) }
                .addOnFailureListener { logError(it) }
    }

    private fun handleShare(result: ShortDynamicLink) {
        view.showShareChooser(result.shortLink)
    }

    private fun logError(e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}
