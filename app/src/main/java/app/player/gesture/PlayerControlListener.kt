/*
 * Callbacks for player gestures. Tap and press events carry their MotionEvent, while brightness
 * and volume adjustments carry an absolute level that PlayerGestureListener clamps to 0.0–1.0.
 */
package app.player.gesture

import android.view.MotionEvent

interface PlayerControlListener {
    fun onSingleTap(event: MotionEvent)
    fun onDoubleTapLeft(event: MotionEvent)
    fun onDoubleTapRight(event: MotionEvent)
    fun onDoubleTapCenter(event: MotionEvent)
    fun onLongPress(event: MotionEvent)
    fun onDoubleTap(event: MotionEvent)
    fun onShowPress(event: MotionEvent)
    fun onFling(event: MotionEvent)
    fun adjustBrightness(value: Double)
    fun adjustVolume(value: Double)
}
