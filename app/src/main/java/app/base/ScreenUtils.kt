/*
 * Screen-size helpers: whether the configuration counts as a tablet, sizes taken from the default
 * display's metrics, the side navigation bar's width, and the window's background colour.
 */
package app.base

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import ru.nat.ektb4.R

object ScreenUtils {
    /**
     * Tablets are the configurations that set is_large.
     */
    @JvmStatic
    fun isTablet(fragment: Fragment): Boolean = fragment.resources.getBoolean(R.bool.is_large)

    /**
     * Both overloads read the same is_large boolean as the Fragment overload.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean = isTablet(context.resources)

    @JvmStatic
    fun isTablet(resources: Resources): Boolean = resources.getBoolean(R.bool.is_large)

    /**
     * The height of a 16:9 picture as wide as the screen (the player's surface on a tablet held
     * upright).
     */
    @JvmStatic
    fun getScreenHeight(windowManager: WindowManager): Int = displayMetrics(windowManager).widthPixels * 9 / 16

    /**
     * The top margin that centres a view of the given height on the screen.
     */
    @JvmStatic
    fun getTopMargin(windowManager: WindowManager, height: Int): Int =
        maxOf(0, (displayMetrics(windowManager).heightPixels - height) / 2)

    /**
     * The width of the navigation bar when it stands on the side of the screen; 0 without one.
     */
    @JvmStatic
    fun navigationBarWidth(context: Context): Int {
        // getIdentifier returns 0 when the platform has no such dimen, hence the check; the size
        // is read from the resource, and nothing checks that a bar is actually shown.
        val id = context.resources.getIdentifier("navigation_bar_width", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun setWindowColor(window: Window, @ColorRes color: Int) {
        // The colour is resolved with the window's context, so qualified variants of the colour
        // resource, such as night ones, apply.
        window.decorView.setBackgroundColor(ContextCompat.getColor(window.context, color))
    }

    /**
     * For a screen 1080 pixels wide, getScreenHeight gives 1080*9/16 = 607 (rounded down). For a
     * screen 1920 pixels tall, getTopMargin with that height gives (1920-607)/2 = 656; a view
     * taller than the screen gets 0.
     */
    @Suppress("DEPRECATION")
    private fun displayMetrics(windowManager: WindowManager): DisplayMetrics =
        DisplayMetrics().also { windowManager.defaultDisplay.getMetrics(it) }
}

/**
 * Lets a fragment call isTablet() on itself.
 */
fun Fragment.isTablet(): Boolean = ScreenUtils.isTablet(this)
