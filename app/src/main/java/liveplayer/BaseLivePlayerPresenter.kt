/*
 * Supplies a default for every LivePlayerPresenter hook, so each presenter family overrides only
 * the hooks it uses. Nearly every hook is empty or returns a fixed value (false, 0 or null). Only
 * the play button, the Int seek and the two protected resume helpers reach the engine. They always
 * go through the PlayerPresenter's nullable player, so they do nothing while no player exists. Two
 * hooks forward to others: onPlayerPrepared calls onBuffering, and onSingleTap calls onResume. A
 * subclass that overrides the target therefore receives both events, unless it also overrides the
 * forwarding hook.
 */
package liveplayer

import android.content.Context
import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.ui.activity.player.PlayerPresenter
import player.controls.PlaybackController

/**
 * Root of the per-item presenters: every hook of LivePlayerPresenter that an item does not use is
 * a no-op here. The news video takes these defaults as they are; the other families map the hooks
 * onto their own names in BasePresenter, PlaybackPresenter and PlayerDelegate.
 */
abstract class BaseLivePlayerPresenter(private val presenter: PlayerPresenter) : LivePlayerPresenter {

    override fun onStart() {}

    override fun onStop() {}

    override fun destroy() {}

    override fun onResumed() {}

    override fun isStarted() = false

    override fun onBuffering() {}

    /**
     * The play button toggles the engine's pause; LivePlayer.pause() switches between the two.
     */
    override fun onPlayClicked() {
        // With no player yet, the safe call skips the call, and the click has no effect.
        presenter.player?.pause()
    }

    override fun onVisible() {}

    override fun onHidden() {}

    override fun onSubtitlesClicked() {}

    override fun onClose() {}

    override fun onPause() {}

    override fun getPosition() = 0

    override val channel: Channel?
        get() = null

    override fun onSeek(position: Long) {}

    override fun attach(context: Context) {}

    override fun onConfigChanged() {}

    override fun onResume() {}

    /**
     * The new player exists: the item loads what it plays, and the URL follows through
     * PlayerPresenter.applyScaleMode.
     */
    override fun onPlayerPrepared() {
        onBuffering()
    }

    override fun onPlaybackStarted() {}

    override fun onStartPosition(position: Int) {}

    override fun playNext() {}

    override fun playPrevious() {}

    /**
     * PlayerPresenter calls this when the screen resumes while its player still lives.
     */
    override fun onSingleTap() {
        onResume()
    }

    override fun onDoubleTap() {}

    override fun onSwipeStart() {}

    override fun onSwipeProgress(value: Int) {}

    override fun onSeekTo(value: Int) {}

    override fun pause() {}

    open fun isLive() = false

    /**
     * This open overload takes a Long, and the onSeek of BasePresenter and PlayerDelegate lands
     * here; it does nothing unless a subclass overrides it, unlike the final Int overload below,
     * which drives the player.
     */
    open fun seekTo(position: Long) {}

    /**
     * Seeks the player to a position in milliseconds; used after a resume to bring the stream
     * back in step.
     */
    fun seekTo(position: Int) {
        presenter.player?.seekTo(position)
    }

    /**
     * After a resume, the stream is moved to where the player stands unless the user is seeking.
     */
    protected fun resumePlayback(controller: PlaybackController) {
        // While the user drags the seek bar, the resync is skipped, so the player's current
        // position does not undo the drag.
        if (!controller.isUserSeeking()) {
            seekTo(presenter.currentPosition())
        }
    }

    /**
     * Called when a resume did not leave the player paused; resync tells whether to seek.
     */
    protected fun handleResumeFailure(resync: Boolean) {
        // With resync false, the player is left where it stands.
        if (resync) {
            seekTo(presenter.currentPosition())
        }
    }
}
