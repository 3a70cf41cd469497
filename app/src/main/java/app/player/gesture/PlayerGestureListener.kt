/*
 * Turns touch gestures on the player screen into PlayerControlListener calls. Double taps are
 * routed by horizontal position, and mostly vertical swipes that start in the left or right third
 * change brightness or volume levels kept here within 0.0–1.0. onDown clears the changed flags for
 * each gesture, so callers can read them afterwards.
 */
package app.player.gesture

import android.app.Activity
import android.view.GestureDetector
import android.view.MotionEvent

class PlayerGestureListener(private val activity: Activity, private val controlListener: PlayerControlListener) : GestureDetector.SimpleOnGestureListener() {
    /**
     * Set during a brightness swipe and cleared on the next onDown.
     */
    var isBrightnessChanged = false
        private set

    var isVolumeChanged = false
        private set

    private var brightness = 0.5
    private var volume = 0.5
    var isGesturesEnabled = true

    override fun onDown(motionEvent: MotionEvent): Boolean {
        isBrightnessChanged = false
        isVolumeChanged = false
        return true
    }

    override fun onDoubleTap(motionEvent: MotionEvent): Boolean {
        if (!isGesturesEnabled) return false
        val width = activity.window.decorView.width.toFloat()
        // This is the fraction across the window: x=300 on width 1080 gives 0.28, the centre zone,
        // while exactly 0.25 counts as left and exactly 0.75 as right.
        val part = (motionEvent.x / width).toDouble()

        // Left quarter, middle half and right quarter of the screen
        if (part <= 0.25) {
            controlListener.onDoubleTapLeft(motionEvent)
        } else if (part < 0.75) {
            controlListener.onDoubleTapCenter(motionEvent)
        } else {
            controlListener.onDoubleTapRight(motionEvent)
        }

        return super.onDoubleTap(motionEvent)
    }

    override fun onScroll(e1: MotionEvent?, currentEvent: MotionEvent, deltaX: Float, deltaY: Float): Boolean {
        if (!isGesturesEnabled) return false
        // Only mostly vertical swipes are handled
        if ((Math.abs(deltaX) / Math.abs(deltaY)) > 1 / 3.0) return false

        // The zone is picked by where the swipe began, not by where the finger is now.
        val event = e1 ?: return false
        val width = activity.window.decorView.width.toFloat()
        val height = activity.window.decorView.height.toFloat()
        val part = (event.x / width).toDouble()

        val dimension = Math.min(width, height)
        // deltaY is the previous y minus the current y, so swiping up raises the level. On a
        // 1080x1920 screen, a 540 px swipe changes it by 1.0.
        val change = deltaY * 2.0 / dimension

        // Left third changes brightness, right third changes volume
        when {
            part < 1 / 3.0 -> {
                brightness += change

                when {
                    brightness < 0.0 -> brightness = 0.0
                    brightness > 1.0 -> brightness = 1.0
                }

                isBrightnessChanged = true
                controlListener.adjustBrightness(brightness)
            }
            part > 2 / 3.0 -> {
                volume += change

                when {
                    volume < 0.0 -> volume = 0.0
                    volume > 1.0 -> volume = 1.0
                }

                isVolumeChanged = true
                controlListener.adjustVolume(volume)
            }
            else -> return false
        }

        return true
    }

    /**
     * The value is stored unclamped, and the next brightness swipe clamps it.
     */
    fun setBrightness(appBrightness: Double) {
        brightness = appBrightness
    }
}
