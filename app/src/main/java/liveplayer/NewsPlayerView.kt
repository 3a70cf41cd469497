package liveplayer

import androidx.annotation.IdRes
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
    fun setPlayPauseVisible(visible: Boolean)

    fun setSeekBarEnabled(enabled: Boolean)

    fun isPlaybackActive(): Boolean

    fun onSettingsUpdated(settings: PlayerSettings)

    fun applySettings(settings: PlayerSettings)

    fun setHintsVisible(visible: Boolean)

    fun setToolbarVisible(visible: Boolean)

    fun showTitle(title: String?)

    fun setRecommendedCaption(title: String?)

    fun showItem(item: BaseItem)

    fun close()

    fun showVodSeason(season: VodSeason)

    fun showObretroSeason(season: ObretroVodSeason)

    fun hideLoading()

    fun onItemLoaded(item: BaseItem)

    fun isFinishing(): Boolean

    fun showError(error: Throwable)

    fun showVideoLoading()

    fun hideVideoLoading()

    fun hideError()

    fun showRecommended()

    fun hideRecommended()

    fun hideControls()

    fun setSurfaceVisible(visible: Boolean)

    fun setPreviousChannel(channel: Channel?)

    fun setNextChannel(channel: Channel?)

    /**
     * Both the array and its entries may be null.
     */
    fun setQualities(qualities: Array<LivePlayerQuality?>?)

    fun showChannel(channel: Channel?)

    /**
     * Current position and total length, passed in the same unit.
     */
    fun onPlaybackProgress(current: Long, total: Long)

    /**
     * The id must be a resource id.
     */
    fun setModeChecked(@IdRes id: Int)
}
