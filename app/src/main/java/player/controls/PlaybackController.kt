package player.controls

import app.base.BaseFragment

/**
 * While isPlaybackLocked returns true, PlayerActivity skips its gesture detector.
 */
interface PlaybackController : BaseFragment {
    fun onPlaybackToggle()
    fun onPlaybackStart()
    fun onPlaybackStop()
    fun isPlaybackLocked(): Boolean
}
