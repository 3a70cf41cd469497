/*
 * Loads season 1 of a vod, sorts its episodes by number and keeps an index into that list for the
 * card to step through. onResume calls loadSeason only while no episodes are cached. onStart shows
 * the cached current episode again. nextEpisode and previousEpisode move the index, staying within
 * the list bounds.
 */
package app.episode

import app.core.getVodRepository
import app.rx.observers.ConsumerSingleObserver
import app.vod.repository.VodRepository
import app.base.BasePresenter
import vod.VodEpisode
import vod.VodSeason

class EpisodeCardPresenterImpl(
    private val view: EpisodeCardView,
    private val vodId: String?,
    private val episodeId: String?
) : BasePresenter(), EpisodeCardPresenter {

    private val vodRepository: VodRepository = getVodRepository()
    /**
     * Stays -1 until the first episode is shown; onStart checks it before showing anything again.
     */
    private var currentIndex: Int = -1
    private var episodes: List<VodEpisode>? = null

    private fun hasEpisodes(): Boolean {
        return !episodes.isNullOrEmpty()
    }

    private fun loadSeason() {
        if (vodId.isNullOrBlank() || episodeId.isNullOrBlank()) {
            view.showError()
            return
        }

        // Hides the error and shows loading before the request; both callbacks then hide loading
        // first.
        view.showContentHideError()
        view.showLoading()

        // Always asks for season number 1, whatever season the episode id belongs to.
        val single = vodRepository.getSeasonByVodId(vodId, 1)
            .map(::getEpisodesOf)
            .map(::sortEpisodes)
        subscribeSingle(single, ConsumerSingleObserver(
            { episodes ->
                view.showContentHideLoading()
                this.episodes = episodes
                // An id that is not found gives -1, which leads to the error view.
                val idx = episodes.indexOfFirst { episode -> episode.id == episodeId }
                if (idx < 0 || idx >= episodes.size) {
                    view.showError()
                } else {
                    showEpisodeAt(idx)
                }
            },
            { throwable ->
                view.showContentHideLoading()
                view.showError()
            }
        ))
    }

    private fun getEpisodesOf(season: VodSeason): List<VodEpisode> = season.episodes

    private fun sortEpisodes(episodes: List<VodEpisode>): List<VodEpisode> = episodes.sortedBy { episode ->
        episode.number
    }

    private fun showEpisodeAt(index: Int) {
        if (!hasEpisodes()) {
            return
        }
        val episode = episodes!![index]
        currentIndex = index
        // For example, with 5 episodes at index 4, hasPrev is true and hasNext is false.
        view.showEpisode(episode, hasPrev = index > 0, hasNext = index < episodes!!.size - 1)
    }

    override fun onStart() {
        super.onStart()
        if (hasEpisodes() && currentIndex >= 0) {
            showEpisodeAt(currentIndex)
        }
    }

    override fun nextEpisode() {
        if (!hasEpisodes()) {
            return
        }
        val nextIndex = currentIndex + 1
        if (nextIndex < episodes!!.size) {
            showEpisodeAt(nextIndex)
        }
    }

    override fun previousEpisode() {
        if (!hasEpisodes()) {
            return
        }
        val prevIndex = currentIndex - 1
        if (prevIndex >= 0) {
            showEpisodeAt(prevIndex)
        }
    }

    override fun onResume() {
        super.onResume()
        // A loaded but empty season also counts as having no episodes, so every resume requests it
        // again.
        if (!hasEpisodes()) {
            loadSeason()
        }
    }
}
