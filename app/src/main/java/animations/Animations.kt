/*
 * Builds alpha animators for showing and hiding views, with listeners that switch the views'
 * visibility around the fade. fade only makes the animator. fadeIn and fadeOut give it a duration
 * and attach visibilityListener and endListener, so the view turns visible as a show starts, turns
 * gone as a hide finishes, and onEnd runs after that. A cancelled hide leaves the view visible,
 * because the visibility listener skips its end step, but onEnd still runs, since Android calls
 * onAnimationEnd after onAnimationCancel. arrowAnimator makes one in-and-out pulse that leaves the
 * view invisible, not gone.
 */
package animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

/**
 * View animations of the dialogs and hints.
 */
object Animations {
    /**
     * Alpha from the current value to 1 when showing, to 0 when hiding. A view that is not yet
     * visible starts from 0.
     */
    @JvmStatic
    fun fade(view: View, isShow: Boolean): Animator {
        // A hidden view may still hold alpha 1 if something other than a fade hid it, so without
        // this it would appear at full opacity at once. A show that interrupts a half-done hide
        // starts from the current alpha, for example 0.5.
        val from = if (isShow && view.visibility != View.VISIBLE) 0f else view.alpha
        return ObjectAnimator.ofFloat(view, View.ALPHA, from, if (isShow) 1f else 0f)
    }

    /**
     * Makes the views visible when a show starts, and gone when a hide ends.
     */
    @JvmStatic
    fun visibilityListener(views: List<View>, isShow: Boolean): Animator.AnimatorListener =
        object : AnimatorListenerAdapter() {
            private var cancelled = false

            override fun onAnimationStart(animation: Animator) {
                if (isShow) {
                    views.forEach { it.visibility = View.VISIBLE }
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                // The cancelled flag stops an interrupted hide, for example one cut short by a new
                // show, from setting the views gone under the show.
                if (!isShow && !cancelled) {
                    views.forEach { it.visibility = View.GONE }
                }
            }
        }

    @JvmStatic
    fun isRunning(animator: Animator?): Boolean = animator?.isRunning == true

    @JvmStatic
    fun fadeIn(view: View, duration: Long, onEnd: () -> Unit): Animator =
        fade(view, true).also {
            it.duration = duration
            it.addListener(visibilityListener(listOf(view), true))
            it.addListener(endListener(onEnd))
        }

    @JvmStatic
    fun fadeOut(view: View, duration: Long, onEnd: () -> Unit): Animator =
        fade(view, false).also {
            it.duration = duration
            it.addListener(visibilityListener(listOf(view), false))
            it.addListener(endListener(onEnd))
        }

    /**
     * One pulse of a hint arrow: it appears, fades in and fades out again.
     */
    @JvmStatic
    fun arrowAnimator(view: View, duration: Long, animatorListenerAdapter: AnimatorListenerAdapter? = null): Animator =
        ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f, 0f).also {
            it.duration = duration
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    view.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.INVISIBLE
                }
            })
            // The caller's listener is added after the visibility listener, so when the pulse ends
            // it already finds the arrow invisible.
            animatorListenerAdapter?.let { listener -> it.addListener(listener) }
        }

    private fun endListener(onEnd: () -> Unit) = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            onEnd()
        }
    }
}
