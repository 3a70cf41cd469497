/*
 * Returns the first child of the window's content frame, or null when there is none.
 */
package player.controls

import android.app.Activity
import android.view.View
import android.view.ViewGroup

fun Activity.getContentView(): View? {
    val contentLayout = window.decorView.findViewById<ViewGroup>(android.R.id.content)
    return contentLayout?.getChildAt(0)
}
