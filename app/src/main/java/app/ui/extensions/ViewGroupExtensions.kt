/*
 * Scans only the direct children, in order; the first match wins, so duplicate ids give the lowest
 * index.
 */
package app.ui.extensions

import android.view.ViewGroup
import androidx.annotation.IdRes

/**
 * The index of the direct child with this id, or null when no child has it.
 */
fun ViewGroup.indexOfChildWithId(@IdRes id: Int): Int? {
    for (index in 0 until childCount) {
        if (getChildAt(index).id == id) return index
    }
    return null
}
