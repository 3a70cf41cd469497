package utils

import android.content.Context
import ru.nat.ektb4.R

object ScreenUtils {
    /**
     * Large screens are the configurations that set is_large.
     */
    @JvmStatic
    fun isLargeScreen(context: Context): Boolean = context.resources.getBoolean(R.bool.is_large)
}
