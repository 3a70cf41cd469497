/*
 * Loads a VOD item by id, then the episodes of the first entry in its seasons list, and shows them
 * in the view. onResume calls refresh only while no season is stored; refresh resets the view and
 * then calls loadEpisodes. The title is set on the main thread when the item arrives, and again in
 * onStart once vodItem is kept.
 */
package app.vod.episodes

import app.rx.observers.ConsumerSingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import mvp.BasePresenter
import app.core.provideVodRepository
import vod.VodItem
import vod.VodSeason

class EpisodeListPresenter(private val view: EpisodeListView, private val vodId: String) :
    BasePresenter<EpisodeListView>(),
    EpisodeListContract {

    /**
     * Becomes true only after a successful load, so a failed load lets the next resume retry.
     */
    private val hasEpisodes
        get() = season != null

    private val hasVodItem: Boolean get() = vodItem != null

    private var vodItem: VodItem? = null
    private var season: VodSeason? = null

    private val vodRepository = provideVodRepository()

    override fun onStart() {
        super.onStart()
        if (hasVodItem) {
            view.setTitle(vodItem!!.title)
        }
    }

    override fun onResume() {
        super.onResume()

        if (!hasEpisodes) {
            refresh()
        }
    }

    private fun loadEpisodes() {
        if (hasEpisodes) return

        // Work hops to the main thread for the title, then to io for the mapping and the season
        // request.
        val single = vodRepository.getVodItemById(vodId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { item ->
                vodItem = item
                view.setTitle(item.title)
            }
            .observeOn(Schedulers.io())
            .map { vodItem -> vodItem.seasons }
            .map { seasonNumbers -> seasonNumbers!!.first() }
            .flatMap { seasonNumber -> vodRepository.getSeasonByVodId(vodId, seasonNumber) }

        subscribeSingle(
            single,
            ConsumerSingleObserver(
                { item ->
                    view.hideLoading()
                    season = item

                    val episodes = item.episodes
                    // An empty episode list still counts as loaded, because the season is stored
                    // before this check.
                    if (episodes.isEmpty()) {
                        view.showEmptyView()
                    } else {
                        view.showEpisodes(episodes)
                    }
                },
                { error ->
                    view.hideLoading()
                    view.showError()
                }
            )
        )
    }

    private fun refresh() {
        // Resets the screen before fetching: no old items, loading shown, empty and error views hidden.
        view.clearList()
        view.showLoading()
        view.hideEmptyView()
        view.hideError()

        loadEpisodes()
    }
}
