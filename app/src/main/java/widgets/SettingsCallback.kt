/*
 * Declares the two slider callbacks, for progress changes and for release.
 */
package widgets

/**
 * Listener of a settings slider (PlayerSettingsControl).
 */
interface SettingsCallback {
    fun onProgressChanged(progress: Int, fromUser: Boolean)

    /**
     * The user let go of the slider.
     */
    fun onStopTracking()
}
