/*
 * Adapts the LivePlayerPresenter hooks to the method names that the episode presenters implement,
 * one forwarding expression per hook. The URL, player settings, pause state, item opening and back
 * handling are abstract; the other targets default to empty.
 */
package liveplayer

import com.galbero.natbase.ui.activity.player.PlayerPresenter

/**
 * Base of the own-catalogue episode presenters (app.vod.playback). Maps the item hooks that
 * PlayerPresenter calls onto the names these presenters implement.
 */
abstract class PlaybackPresenter(presenter: PlayerPresenter) : BaseLivePlayerPresenter(presenter) {

    open fun onProgress(progress: Long) {}

    open fun pausePlayer() {}

    open fun resumePlayer() {}

    open fun onDestroy() {}

    abstract fun loadAndPlay()

    abstract fun getPlayUrl(): String

    abstract fun isPaused(): Boolean

    abstract fun openItem()

    open fun resumeOrPause() {}

    open fun showControls() {}

    abstract fun handleBack()

    abstract fun buildControlsSettings(): PlayerSettings

    open fun onViewDetached() {}

    open fun refreshControls() {}

    override val videoUrl: String
        get() = getPlayUrl()

    override fun createPlayerConfig() = buildControlsSettings()

    override fun onConfigChanged() = refreshControls()

    override fun onRetry() = openItem()

    override fun onVisible() = resumeOrPause()

    override fun onResumed() = resumePlayer()

    override fun onPause() = pausePlayer()

    override fun destroy() = onDestroy()

    /**
     * onStart is itself an empty hook inherited from BaseLivePlayerPresenter; a subclass that
     * overrides it runs that code on start, on player prepare and on single tap.
     */
    override fun onPlayerPrepared() = onStart()

    override fun onSingleTap() = onStart()

    override fun onHidden() = showControls()

    override fun onClose() = handleBack()

    override fun onResume() = onViewDetached()

    override fun onSeek(position: Long) = onProgress(position)
}
