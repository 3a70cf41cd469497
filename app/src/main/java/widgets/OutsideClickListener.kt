/*
 * Declares the callback for a click outside a dialog, passing the clicked view.
 */
package widgets

import android.view.View

/**
 * Told of a click outside a dialog's body.
 */
interface OutsideClickListener {
    fun onOutsideClick(view: View)
}
