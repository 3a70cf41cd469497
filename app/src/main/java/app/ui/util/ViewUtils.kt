/*
 * A static helper callable from Java. It scans the direct children in order and returns the first
 * match, as indexOfChildWithId does.
 */
package app.ui.util

import android.view.ViewGroup
import androidx.annotation.IdRes

object ViewUtils {
    /**
     * Index of the direct child with this id, or null when the group has none.
     */
    @JvmStatic
    fun findChildIndex(group: ViewGroup, @IdRes id: Int): Int? {
        for (index in 0 until group.childCount) {
            if (group.getChildAt(index).id == id) {
                return index
            }
        }
        return null
    }
}
