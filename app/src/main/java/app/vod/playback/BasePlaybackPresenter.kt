/*
 * Shared playback logic for VOD items. On start it plays an already loaded URL, or fetches one
 * through the subclass's loadPlayUrl, keeps it on success and shows an error on failure. Pause,
 * resume and toggle calls go to the PlayerPresenter's player. The resume and toggle calls seek to
 * the presenter's current position when player.pause() returns false and the presenter is active.
 * The controls settings reach the view only until the session storage records hints as shown,
 * which onDestroy does.
 */
package app.vod.playback

import android.content.Context
import app.core.NetworkUtils
import app.core.provideSessionStorage
import app.data.SessionStorage
import app.rx.observers.ConsumerSingleObserver
import com.galbero.natbase.App
import com.galbero.natbase.ui.activity.player.PlayerItem
import com.galbero.natbase.ui.activity.player.PlayerPresenter
import io.reactivex.Single
import liveplayer.NewsPlayerView
import liveplayer.PlaybackPresenter
import vod.VodItemInfo

abstract class BasePlaybackPresenter(val presenter: PlayerPresenter, item: PlayerItem) : PlaybackPresenter(presenter) {
    private var playUrl: String? = null
    private var paused = false

    private val view: NewsPlayerView = presenter.view
    private val sessionStorage: SessionStorage = provideSessionStorage()
    /**
     * This is lazy because getItem() is abstract, and a subclass's item is not set while this
     * constructor runs. The cast throws if the item's info is not a VodItemInfo.
     */
    private val itemInfo: VodItemInfo by lazy { getItem().info as VodItemInfo }

    protected val info get() = itemInfo

    private fun hasPlayUrl() =
        !playUrl.isNullOrBlank()

    /**
     * A URL loaded earlier is reused, so coming back to the screen does not fetch it again.
     */
    override fun onStart() {
        super.onStart()
        if (hasPlayUrl()) {
            presenter.play()
        } else {
            loadAndPlay()
        }
    }

    override fun onProgress(progress: Long) {}

    override fun pausePlayer() {
        val player = presenter.player
        if (player != null) {
            if (player.isPlaying()) {
                player.pause()
            }
        }
    }

    override fun resumePlayer() {
        val player = presenter.player
        if (player != null) {
            if (player.isPause()) {
                // Only a false result from pause(), with the presenter active, leads to a seek.
                val paused = player.pause()
                val active = presenter.isActive()
                if (!paused && active) {
                    seekTo(presenter.currentPosition())
                }
            }
        }
    }

    override fun onDestroy() {
        sessionStorage.setVodHintsShown()
    }

    override fun loadAndPlay() {
        // The stored URL is what onStart and getPlayUrl read later. Errors hide the loading
        // indicator before showing the error.
        presenter.subscribe(
            loadPlayUrl(),
            ConsumerSingleObserver(
                onSuccess = {
                    playUrl = it
                    presenter.applyScaleMode()
                },
                onError = {
                    view.hideLoading()
                    view.showError()
                }
            )
        )
    }

    protected abstract fun loadPlayUrl(): Single<String>

    abstract override fun getItem(): PlayerItem

    override fun getPlayUrl(): String =
        if (playUrl.isNullOrBlank()) "" else "url://$playUrl"

    override fun attach(context: Context) {}

    override fun isPaused() = paused

    override fun openItem() {
        presenter.play(getItem())
    }

    override fun pause() {
        super.pause()
        presenter.pause()
    }

    override fun resumeOrPause() {
        val player = presenter.player
        if (player != null) {
            // With no connection, the player is toggled only if it is already playing or paused.
            if (!NetworkUtils.isConnected(App.instance!!) && !player.isPlayingOrPause()) {
                return
            }
            val paused = player.pause()
            val active = presenter.isActive()
            if (!paused && active) {
                seekTo(presenter.currentPosition())
            }
        }
    }

    override fun showControls() {
        // Settings are not applied while isVodHintsShown is true.
        if (sessionStorage.isVodHintsShown()) {
            return
        }

        val controlsSettings = buildControlsSettings()
        view.applySettings(controlsSettings)
    }
}
