/*
 * Plays one episode of a VOD season and tracks its neighbours for next, previous and back
 * navigation. loadPlayUrl first fetches the VOD item, then the season for info.seasonNumber. It
 * then finds info.episodeId among the season's episodes and records the season and the current,
 * previous and next episodes before yielding the episode's play URL. The observeOn switches keep
 * view updates on the main thread and repository calls on the io scheduler. The neighbour fields
 * then drive the controls settings, navigation and the season view shown on detach.
 */
package app.vod.playback

import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import app.core.provideResourceProvider
import app.core.provideVodRepository
import app.data.ResourceProvider
import app.vod.repository.VodRepository
import com.galbero.natbase.App
import com.galbero.natbase.ui.activity.player.PlayerItem
import com.galbero.natbase.ui.activity.player.PlayerPresenter
import com.galbero.natbase.ui.view.LiveCommonHintView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import liveplayer.NewsPlayerView
import liveplayer.PlayerLayout
import liveplayer.PlayerSettings
import ru.nat.ektb4.R
import vod.VodEpisode
import vod.VodItem
import vod.VodSeason

class VodPlaybackPresenter(presenter: PlayerPresenter, private val item: PlayerItem)
    : BasePlaybackPresenter(presenter, item) {
    /**
     * These are filled only by loadPlayUrl. Until it succeeds they are null, so the has* checks
     * are false and navigation does nothing.
     */
    private var vodItem: VodItem? = null
    private var season: VodSeason? = null
    private var currentEpisode: VodEpisode? = null
    private var previousEpisode: VodEpisode? = null
    private var nextEpisode: VodEpisode? = null
    private val view: NewsPlayerView = presenter.view
    private val vodRepository: VodRepository = provideVodRepository()
    private val config: ResourceProvider = provideResourceProvider()

    private fun hasNextEpisode() = nextEpisode != null

    private fun hasPreviousEpisode() = previousEpisode != null

    private fun hasSeason() = season != null

    override fun loadPlayUrl(): Single<String> {
        return vodRepository.getVodItemById(info.id)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { item ->
                vodItem = item
                // A null title becomes empty. The description stays cleared until the episode is
                // known.
                view.setTitle(item.title ?: "")
                view.setDescription("")
            }
            .observeOn(Schedulers.io())
            .flatMap { item ->
                vodRepository.getSeasonByVodId(info.id, info.seasonNumber!!)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .map { season ->
                this.season = season
                val episodes = season.episodes
                // The !! throws when info.episodeId is null.
                val currentPosition = episodes.indexOfFirst { it.id == info.episodeId!! }
                // For example, with five episodes and a match at index 4, next is null and
                // previous is episodes[3]. With a match at index 0, previous is null.
                nextEpisode = if (currentPosition < episodes.size - 1) episodes[currentPosition + 1] else null
                previousEpisode = if (currentPosition > 0) episodes[currentPosition - 1] else null
                episodes[currentPosition]
            }
            .doOnSuccess { episode ->
                currentEpisode = episode
                // Settings are rebuilt here because the neighbour fields have just been set.
                view.setDescription(episode.title)
                view.applySettings(buildControlsSettings())
            }
            .observeOn(Schedulers.io())
            .map(VodEpisode::playUrl)
    }

    override fun playPrevious() {
        // This does nothing when there is no previous episode.
        if (hasPreviousEpisode()) presenter.switchTo(info, previousEpisode!!)
    }

    override fun playNext() {
        if (hasNextEpisode()) presenter.switchTo(info, nextEpisode!!)
    }

    override fun getItem() = item

    override fun handleBack() {
        if (hasSeason() && info.episodeId != null) {
            // Back goes to the next episode if there is one. It closes the view if there is no
            // next episode, no season loaded or no episode id.
            if (hasNextEpisode()) presenter.switchTo(info, nextEpisode!!) else view.close()
        } else {
            view.close()
        }
    }

    override fun buildControlsSettings() = PlayerSettings().apply {
        pipEnabled = true
        hintStyle = LiveCommonHintView.RecommendedType.SERIAL
        // Values are view visibilities
        layout = PlayerLayout().apply {
            switcherVisibility = View.VISIBLE
            // The next and previous buttons follow whether such an episode exists, so both are
            // GONE when an episode has no neighbours.
            nextVisibility = if (hasNextEpisode()) View.VISIBLE else View.GONE
            previousVisibility = if (hasPreviousEpisode()) View.VISIBLE else View.GONE
        }
        setTimeBar(false)
        setSubtitles(false)
        fullscreen = true
        controlsVisible = false
        // System PiP needs API 26 or later, the device feature and the pip_enabled resource flag.
        hasSystemPip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && App.instance!!.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
                && config.getBoolean2(R.bool.pip_enabled)
        // These also follow the neighbours: the first episode gets lockedOrientation false, and
        // the last episode gets chromeVisible false.
        lockedOrientation = hasPreviousEpisode()
        chromeVisible = hasNextEpisode()
    }

    override fun onViewDetached() {
        // Detaching hides the controls and shows the season only once a season has loaded.
        if (hasSeason()) {
            view.setControlsVisible(false)
            view.showVodSeason(season!!)
        }
    }

    override fun refreshControls() {
        // This pushes settings built from the current neighbour fields to the view.
        view.applySettings(buildControlsSettings())
    }
}
