/*
 * Defines the contract between the player screen and the presenter for one kind of content. It
 * covers lifecycle callbacks, user actions, gestures inherited from PlayerGestureListener, and
 * queries for the item, position, channel and stream URL. The getter of videoUrl and onSeek are
 * marked @WorkerThread, so callers are expected to use them off the main thread.
 */
package liveplayer

import android.content.Context
import androidx.annotation.WorkerThread
import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.ui.activity.player.PlayerItem
import player.controls.PlayerGestureListener

interface LivePlayerPresenter : PlayerGestureListener {
    fun onStart()

    fun onStop()

    fun destroy()

    fun onResumed()

    fun isStarted(): Boolean

    fun onBuffering()

    fun onRetry()

    fun onPlayClicked()

    fun onVisible()

    fun onHidden()

    fun onSubtitlesClicked()

    fun onClose()

    fun onPause()

    fun getPosition(): Int

    fun getItem(): PlayerItem

    @get:WorkerThread
    val videoUrl: String

    val channel: Channel?

    @WorkerThread
    fun onSeek(position: Long)

    fun attach(context: Context)

    fun createPlayerConfig(): PlayerSettings

    fun onConfigChanged()

    fun onResume()

    /**
     * The player for this item has just been created.
     */
    fun onPlayerPrepared()

    fun onPlaybackStarted()

    fun onStartPosition(position: Int)

    fun playNext()

    fun playPrevious()
}
