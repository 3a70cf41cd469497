package app.base

import androidx.fragment.app.Fragment
import ru.nat.ektb4.R

object ScreenUtils {
    /**
     * Tablets are the configurations that set is_large.
     */
    @JvmStatic
    fun isTablet(fragment: Fragment): Boolean = fragment.resources.getBoolean(R.bool.is_large)
}

fun Fragment.isTablet(): Boolean = ScreenUtils.isTablet(this)
