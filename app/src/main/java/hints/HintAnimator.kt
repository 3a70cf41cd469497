/*
 * Runs 300 ms alpha fades on hint views through ViewPropertyAnimator. Any running fade is
 * cancelled first, so a show and a hide can interrupt each other.
 */
package hints

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.galbero.natbase.ui.view.LiveCommonHintView
import com.galbero.natbase.ui.view.LiveTouchHintView

/**
 * Fades the player's hint overlays in and out.
 */
object HintAnimator {
    private const val DURATION = 300L

    /**
     * Makes the hint visible and fades it in.
     */
    fun showHint(view: View) {
        view.animate().cancel()
        // Resetting alpha makes every show start from invisible, even after a fade-out that was
        // cut off halfway.
        view.alpha = 0f
        view.visibility = View.VISIBLE
        // The listener is cleared because a ViewPropertyAnimator keeps it between animations; a
        // leftover fade-out listener would hide the view again.
        view.animate().alpha(1f).setDuration(DURATION).setListener(null).start()
    }

    /**
     * Fades the hint out, hides it, then tells the listener.
     */
    fun animateOutWith(view: View, listener: Animator.AnimatorListener) {
        view.animate().cancel()
        view.animate().alpha(0f).setDuration(DURATION).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Cleared before hiding, so the next animation on this view does not run this
                // callback again.
                view.animate().setListener(null)
                view.visibility = View.GONE
                listener.onAnimationEnd(animation)
            }
        }).start()
    }

    /**
     * The common hint goes, and the touch hint follows it.
     */
    fun swapHints(common: LiveCommonHintView, touch: LiveTouchHintView) {
        animateOutWith(common, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The touch hint appears only after the common hint's fade-out has ended.
                showHint(touch)
            }
        })
    }
}
