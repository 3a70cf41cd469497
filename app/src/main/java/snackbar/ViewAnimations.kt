package snackbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

/**
 * Animators for hint views: fades and the arrow blink of the tap hints.
 */
object ViewAnimations {

    fun isRunning(animator: Animator?) = animator?.isRunning == true

    /**
     * Makes the view visible and fades it in; onEnd runs when the fade ends or is cancelled.
     */
    fun fadeIn(view: View, duration: Long, onEnd: () -> Unit): Animator =
        ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).apply {
            this.duration = duration
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    view.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    onEnd()
                }
            })
        }

    /**
     * Fades the view out and hides it.
     */
    fun fadeOut(view: View, duration: Long, onEnd: () -> Unit): Animator =
        ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f).apply {
            this.duration = duration
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.GONE
                    onEnd()
                }
            })
        }

    /**
     * One arrow blink: the arrow shows, fades in over the first half and out over the second.
     */
    fun arrowAnimator(
        view: View,
        duration: Long,
        animatorListenerAdapter: AnimatorListenerAdapter? = null
    ): Animator = AnimatorSet().apply {
        playSequentially(
            ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(duration / 2),
            ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f).setDuration(duration / 2)
        )
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                view.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.INVISIBLE
            }
        })
        animatorListenerAdapter?.let { addListener(it) }
    }
}
