/*
 * Toggles the shadows and the auto-hide views together, and schedules their hiding on the decor
 * view's message queue. Every public method first removes any pending hide, so at most one is ever
 * queued. showOverlay then queues a new one, lockOverlay and dimOverlay leave none queued, and
 * hideOverlay hides at once.
 */
package tutorial

import android.app.Activity
import android.view.View

/**
 * Shows and hides the player's controls overlay: the top and bottom shadows and the views that hide
 * themselves a while after they were shown.
 */
class TutorialOverlayController(
    private val topShadow: View,
    private val bottomShadow: View,
    private val decor: View,
    private val autoHideViews: Collection<View>
) {
    private val hideRunnable = Runnable { hideOverlay() }
    /**
     * Tracks the last visibility that was set, so the timer restarts only while the controls are
     * shown.
     */
    private var shown = false

    /**
     * The overlay starts shown when the activity's screen opens, and hides itself after a while.
     */
    fun attach(activity: Activity) {
        showOverlay()
    }

    /**
     * Shows the controls; they hide again after a while.
     */
    fun showOverlay() {
        setVisible(true)
        resetOverlayTimer()
    }

    /**
     * Shows the controls and keeps them until the overlay is shown or hidden again.
     */
    fun lockOverlay() {
        decor.removeCallbacks(hideRunnable)
        setVisible(true)
    }

    fun hideOverlay() {
        decor.removeCallbacks(hideRunnable)
        setVisible(false)
    }

    /**
     * Starts the wait before the controls hide again, if they are shown.
     */
    fun resetOverlayTimer() {
        decor.removeCallbacks(hideRunnable)
        // Hidden controls get no timer, so a volume change while they are hidden neither shows nor
        // hides anything.
        if (shown) decor.postDelayed(hideRunnable, HIDE_DELAY)
    }

    fun onVolumeChanged() {
        resetOverlayTimer()
    }

    /**
     * Something covers the player (a hint, the settings, a seek drag): the overlay stays as it is.
     */
    fun dimOverlay() {
        decor.removeCallbacks(hideRunnable)
    }

    /**
     * The hints are gone: the controls come back as usual.
     */
    fun hideHints() {
        showOverlay()
    }

    fun hideAll() {
        hideOverlay()
    }

    private fun setVisible(visible: Boolean) {
        shown = visible
        // INVISIBLE keeps each view's space, so toggling does not shift the layout.
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        topShadow.visibility = visibility
        bottomShadow.visibility = visibility
        autoHideViews.forEach { it.visibility = visibility }
    }

    companion object {
        /**
         * In milliseconds, as postDelayed takes it: four seconds.
         */
        private const val HIDE_DELAY = 4000L
    }
}
