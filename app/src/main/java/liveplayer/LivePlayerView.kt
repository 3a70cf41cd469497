package liveplayer

import androidx.annotation.IdRes
import base.BaseItem
import com.galbero.nat.obretro.data.entity.ObretroEpisode
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo
import com.galbero.nat.obretro.data.entity.ObretroVodSeason
import com.galbero.natbase.ui.activity.player.PlayerItem
import player.controls.PlaybackController
import vod.VodEpisode
import vod.VodItemInfo

/**
 * Controls shown over the player; duration and progress are read back from the view.
 */
interface LivePlayerView : PlaybackController {
    val duration: Int

    fun onPlaybackEnded()

    fun showItem(item: PlayerItem)

    fun showVodEpisode(item: VodItemInfo, info: VodEpisode)

    fun showObretroEpisode(item: ObretroVodItemInfo, season: ObretroVodSeason, info: ObretroEpisode)

    fun showControlsHint()

    fun showLoading()

    fun hideVideoLoading()

    fun hideError()

    fun hideLoading()

    fun hideControls()

    fun hideRecommendations()

    fun setSubtitlesEnabled(enabled: Boolean)

    fun onItemLoaded(item: BaseItem)

    fun showNoChannels()

    fun hideSurface()

    fun playItem(item: PlayerItem)

    fun setSeekProgress(progress: Int)

    fun updateProgress()

    fun hideNoChannels()

    fun setSeekBarVisible(visible: Boolean)

    fun showControls()

    fun hidePanels()

    fun showRecommendations()

    /**
     * The id must be a resource id.
     */
    fun checkMode(@IdRes id: Int)

    /**
     * Null when no item is being shown.
     */
    fun getCurrentItem(): PlayerItem?
}
