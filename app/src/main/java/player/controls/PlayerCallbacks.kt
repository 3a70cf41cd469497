/*
 * Hooks the player screen answers for seek hints, skip feedback, control visibility and headset
 * changes.
 */
package player.controls

interface PlayerCallbacks {
    fun onSeekForwardRequested()
    fun onSeekBackwardRequested()
    fun skipBackward(seconds: Int)
    fun setControlsVisible(visible:Boolean)
    fun skipForward(seconds: Int)
    fun onHeadsetChanged()
}
