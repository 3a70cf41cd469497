package player.controls

import base.Presenter as BaseFragment

/**
 * While isUserSeeking returns true, PlayerActivity skips its gesture detector.
 */
interface PlaybackController : BaseFragment {
    fun onPlaybackToggle()
    fun onPlaybackStart()
    fun onPlaybackStop()
    fun isUserSeeking(): Boolean
}
