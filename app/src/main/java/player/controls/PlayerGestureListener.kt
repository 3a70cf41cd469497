/*
 * Declares the callbacks through which the player surface's gestures arrive; the swipe and seek
 * values come as Int.
 */
package player.controls

/**
 * Player surface input: taps, swipes, swipe progress, seek targets and pausing.
 */
interface PlayerGestureListener {
    fun onSingleTap()
    fun onDoubleTap()
    fun onSwipeStart()
    fun onSwipeProgress(value: Int)
    fun onSeekTo(value: Int)
    fun pause()
}
