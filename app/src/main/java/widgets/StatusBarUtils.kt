/*
 * Reads the platform's status bar height from the system resources.
 */
package widgets

import android.content.Context

object StatusBarUtils {
    /**
     * The system's status bar height in pixels, or 0 where the system has none.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the resource is absent, so the height is then 0.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
