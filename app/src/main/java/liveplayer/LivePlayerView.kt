package liveplayer

import com.galbero.nat.obretro.data.entity.ObretroEpisode
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo
import com.galbero.nat.obretro.data.entity.ObretroVodSeason
import com.galbero.natbase.ui.activity.player.PlayerItem
import player.controls.PlaybackController
import vod.VodEpisode
import vod.VodItemInfo

/**
 * What the player screen asks of its presenter (PlayerPresenter); duration is read back in
 * milliseconds.
 */
interface LivePlayerView : PlaybackController {
    fun getDuration(): Int

    fun getPositionSeconds(): Int

    fun getDurationSeconds(): Int

    fun togglePlayPause()

    fun loadRecommended()

    fun onReferenceRequested()

    fun onTouchHintShown()

    fun setScaleEnabled(enabled: Boolean)

    fun selectQuality720p()

    fun selectQuality480p()

    fun selectQuality360p()

    fun selectQualityAuto()

    fun setMode(mode: Int)

    fun refreshLayout()

    fun onEpgRequested()

    fun selectNextChannel()

    fun selectPreviousChannel()

    fun switchTo(info: VodItemInfo, episode: VodEpisode)

    fun playEpisode(info: ObretroVodItemInfo, season: ObretroVodSeason, episode: ObretroEpisode)

    /**
     * Queues the item: it plays once its presenter has checked it may.
     */
    fun prepareItem(item: PlayerItem)

    fun play(item: PlayerItem)

    fun play()

    fun pause()

    /**
     * The percentage of the duration, 0..100.
     */
    fun seekTo(percent: Int)

    fun onConnectionRestored()

    fun requestStart()

    fun suspendPlayback()

    fun release(finishing: Boolean)

    fun onDestroy()

    /**
     * Null when no item is being shown.
     */
    fun getCurrentItem(): PlayerItem?
}
