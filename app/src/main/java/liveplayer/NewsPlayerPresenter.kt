/*
 * Drives the player for one news item. onBuffering looks the news up by id in the content
 * repository, and onNewsReceived stores it and sets the title. From then on videoUrl can build the
 * stream address. Playback commands go through the PlayerPresenter that is passed in, while its
 * view receives the loading, error, title and settings updates. The settings turn on in-app
 * picture-in-picture and full screen, and hide the channel switcher.
 */
package liveplayer

import android.content.Context
import android.view.View
import com.galbero.natbase.data.entity.News
import com.galbero.natbase.data.entity.NewsInfo
import com.galbero.natbase.ui.activity.player.PlayerItem
import com.galbero.natbase.ui.activity.player.PlayerPresenter
import com.galbero.natbase.ui.view.LiveCommonHintView
import app.core.isOnline
import app.core.getContentRepository
import app.data.ContentRepository
import app.rx.observers.ConsumerSingleObserver

class NewsPlayerPresenter(presenter: PlayerPresenter, private val item: PlayerItem) :
    BaseLivePlayerPresenter(presenter) {
    private val view: PlayerPresenter = presenter

    private val playerView: NewsPlayerView = presenter.view

    private val repository: ContentRepository = getContentRepository()

    /**
     * The cast throws ClassCastException at construction if the item's info is not a NewsInfo,
     * which is what NewsPlayerItemFactory.create supplies.
     */
    private val newsId: String = (this.item.info as NewsInfo).newsId

    private var news: News? = null

    private var newsLoaded = false

    override fun onResume() {
        super.onResume()
        view.play()
    }

    override fun onPause() {
        view.player?.run {
            if (isPlaying()) {
                pause()
            }
        }
    }

    override fun onResumed() {
        view.player?.run {
            // Inside run, pause() resolves to the player, the innermost receiver. Playback resumes
            // only if the player is paused, that call returns false and the screen is active.
            if (isPause() && !pause() && view.isActive()) {
                resumePlayback(view)
            }
        }
    }

    override fun onBuffering() {
        // The start action shows the loading indicator and hides any error; a failed lookup hides
        // the indicator and shows the error.
        view.subscribe(repository.getNewsById(newsId), ConsumerSingleObserver(::onNewsReceived,
            onError = {
                playerView.run {
                    hideLoading()
                    showError()
                }
            },
            onStart = {
                playerView.run {
                    showLoading()
                    hideMessage()
                }
            }))
    }

    override val videoUrl: String
        get() = "url://${news?.videoLink ?: throw IllegalStateException("news is null")}"

    override fun onClose() {
        super.onClose()
        playerView.close()
    }

    /**
     * A new instance is built on every call, so onConfigChanged reapplies the same fixed values.
     */
    override fun createPlayerConfig() = PlayerSettings().apply {
        pipEnabled = true
        hintStyle = LiveCommonHintView.RecommendedType.NONE
        layout = PlayerLayout().apply {
            switcherVisibility = View.GONE
        }
        setSubtitles(false)
        setTimeBar(false)
        fullscreen = true
        hasSystemPip = false
    }

    override fun isStarted(): Boolean {
        return newsLoaded
    }

    /**
     * Retry replays the same item through the PlayerPresenter; it does not fetch the news again
     * itself.
     */
    override fun onRetry() {
        view.play(item)
    }

    /**
     * The base pause runs first, then the PlayerPresenter pauses its own playback.
     */
    override fun pause() {
        super.pause()
        view.pause()
    }

    override fun onVisible() {
        view.player?.run {
            // Resumes when the device is offline or the player is already playing or paused,
            // provided the player's pause() returns false and the screen is active.
            if ((!isOnline() || isPlayingOrPause()) && !pause() && view.isActive()) {
                resumePlayback(view)
            }
        }
    }

    override fun onConfigChanged() {
        super.onConfigChanged()
        playerView.applySettings(createPlayerConfig())
    }

    private fun onNewsReceived(news: News) {
        this.news = news
        playerView.run {
            setTitle(news.name)
            setRecommendedCaption("")

        }
        // Scale mode is applied again once the title is set.
        view.applyScaleMode()
    }

    /**
     * Stopping does nothing here; the player is paused only in onPause.
     */
    override fun onStop() {

    }

    override fun onSeek(position: Long) {

    }

    override fun onHidden() {

    }

    override fun attach(context: Context) {


    }

    override fun getItem() = item
}
