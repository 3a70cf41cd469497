/*
 * Declares what a presenter calls on the news player's screen: playback state, loading and error
 * messages, titles, seasons, channels, qualities, settings and dialogs. NewsPlayerPresenter shows
 * loading and hides the message when its news lookup starts, and hides loading and shows the error
 * if the lookup fails. It sets the title and caption when the news arrives, and applies settings
 * when the configuration changes.
 */
package liveplayer

import base.BaseItem
import com.galbero.nat.obretro.data.entity.ObretroVodSeason
import com.galbero.natbase.data.entity.Channel
import com.galbero.natbase.player.LivePlayerQuality
import player.controls.PlayerCallbacks
import vod.VodSeason

/**
 * Callbacks a presenter uses to drive the news player's screen.
 */
interface NewsPlayerView : PlayerCallbacks {
    val isInPipMode: Boolean

    fun setControlsEnabled(enabled: Boolean)

    fun setInteractive(interactive: Boolean)

    fun isPlayerVisible(): Boolean

    fun onSettingsUpdated(settings: PlayerSettings)

    fun applySettings(settings: PlayerSettings)

    fun setHintsVisible(visible: Boolean)

    fun onTouchHint()

    fun setTitle(title: String?)

    fun setDescription(description: String)

    /**
     * The caption is nullable, yet NewsPlayerPresenter passes an empty string.
     */
    fun setRecommendedCaption(title: String?)

    fun close()

    fun showVodSeason(season: VodSeason)

    fun showObretroSeason(season: ObretroVodSeason)

    fun setRecommendedLoading(loading: Boolean)

    fun showLoading()

    fun hideLoading()

    fun isFinishing(): Boolean

    fun showError(error: Throwable)

    /**
     * This form takes no Throwable, and it is the one the news presenter uses when a lookup fails.
     */
    fun showError()

    fun hideMessage()

    fun showPlayButton()

    fun showPauseButton()

    fun showPlayingState(seeking: Boolean)

    fun showPausedState(seeking: Boolean)

    fun scheduleControlsHide()

    fun setZoomEnabled(enabled: Boolean)

    fun setPreviousChannel(channel: Channel?)

    fun setNextChannel(channel: Channel?)

    fun clearQualities()

    fun setQualities(qualities: Array<LivePlayerQuality>)

    fun showChannel(channel: Channel?)

    fun showAuthorization(item: BaseItem?)

    fun showBuyDialog(item: BaseItem?)

    /**
     * Current position and total length, passed in the same unit.
     */
    fun onPlaybackProgress(current: Long, total: Long)

    /**
     * The decoding mode: 0 hardware, 1 software.
     */
    fun setModeChecked(mode: Int)
}
