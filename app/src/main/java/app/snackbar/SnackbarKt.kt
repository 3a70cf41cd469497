/*
 * Builds styled Material snackbars for a BaseDialogActivity and shows them. The private builder
 * sets the background colour, click listener, centred text with the common font and colour, and
 * extra bottom padding taken from the activity. Both public functions just pick the background
 * colour and show the result.
 */
package app.snackbar

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.snackbar.Snackbar
import ru.nat.ektb4.R
import player.controls.BaseDialogActivity

/**
 * The lint suppression covers passing a plain Int as the duration; colour and listener default to
 * the normal background and no click handling.
 */
@SuppressLint("WrongConstant") private fun makeSnackbar(
        activity: BaseDialogActivity,
        view: View,
        text: CharSequence,
        duration: Int = Snackbar.LENGTH_SHORT,
        listener: View.OnClickListener? = null,
        @ColorRes color: Int = R.color.snackbar_background
): Snackbar {
    return Snackbar.make(view, text, duration).also {
        with(it.view) {
            fitsSystemWindows = true
            setBackgroundColor(ContextCompat.getColor(activity, color))
            setOnClickListener(listener)
            // R.id.snackbar_text is the message view inside the Material snackbar layout.
            findViewById<TextView>(R.id.snackbar_text).apply {
                typeface = ResourcesCompat.getFont(activity, R.font.common)
                setTextColor(ContextCompat.getColor(context, R.color.text_common))
                gravity = Gravity.CENTER_HORIZONTAL
            }
            // The existing bottom padding is kept, and activity.getSnackbarBottomOffset() is added to it.
            setPadding(paddingLeft,
                    paddingTop,
                    paddingRight,
                    activity.getSnackbarBottomOffset() + paddingBottom
            )
        }
    }
}

fun showSnackbar(activity: BaseDialogActivity, view: View, text: String, @ColorRes color: Int = R.color.snackbar_background_error) {
    // Uses the error background unless a colour is given; showNormalSnackbar uses the normal one.
    makeSnackbar(activity, view, text, color = color).show()
}

fun showNormalSnackbar(activity: BaseDialogActivity, view: View, text: String) {
    makeSnackbar(activity, view, text).show()
}
