package app.tutorial

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.UiThread
import animations.Animations as ViewAnimations
import ru.nat.ektb4.R

/**
 * Wraps an inflated hint layout; root must already contain the text and three arrow views.
 */
class TapHintView(
    private val root: View
) {

    private val tapText = root.findViewById<TextView>(R.id.tap_text)
    private val firstArrow = root.findViewById<View>(R.id.tap_arrow_first)
    private val secondArrow = root.findViewById<View>(R.id.tap_arrow_second)
    private val thirdArrow = root.findViewById<View>(R.id.tap_arrow_third)
    private val context: Context get() = root.context

    private var isAnimating = false

    private var showAnimator: Animator? = null
    private var hideAnimator: Animator? = null

    /**
     * Everything starts hidden, with the arrows at zero alpha so the first animation fades them in
     * from nothing.
     */
    init {
        root.visibility = View.GONE
        firstArrow.visibility = View.INVISIBLE
        firstArrow.alpha = 0.0f
        secondArrow.visibility = View.INVISIBLE
        secondArrow.alpha = 0.0f
        thirdArrow.visibility = View.INVISIBLE
        thirdArrow.alpha = 0.0f
    }

    /**
     * A running fade-out is cancelled and no fade-in starts in the same call.
     */
    fun show() {
        if (ViewAnimations.isRunning(hideAnimator)) {
            hideAnimator?.cancel()
            return
        }

        if (root.visibility == View.VISIBLE) return

        // The reference is cleared at the end so isRunning sees null on later calls.
        showAnimator = ViewAnimations.fadeIn(root, 150) { showAnimator = null }.also {
            it.start()
        }
    }

    /**
     * A running fade-in is cancelled and no fade-out starts in the same call.
     */
    private fun hide() {
        if (ViewAnimations.isRunning(showAnimator)) {
            showAnimator?.cancel()
            return
        }

        if (root.visibility != View.VISIBLE) return

        hideAnimator = ViewAnimations.fadeOut(root, 150) { hideAnimator = null }.also {
            it.start()
        }
    }

    /**
     * Each call updates the text, even while arrows are still animating.
     */
    fun setSeconds(seconds: Int) {
        tapText.text = context.getString(R.string.player_seek_seconds, seconds)
        show()
        animateArrows()
    }

    @UiThread
    private fun animateArrows() {
        // Repeated taps during a run do not restart the arrows.
        if (isAnimating) return
        isAnimating = true
        val thirdAnimator = ViewAnimations.arrowAnimator(
                view = thirdArrow,
                duration = 700)
        val secondAnimator = ViewAnimations.arrowAnimator(
                view = secondArrow,
                duration = 700)
        // Only this animator resets the flag, because with its 300 ms delay it ends last, at 1000
        // ms, versus 700 and 850.
        val firstAnimator = ViewAnimations.arrowAnimator(
                view = firstArrow,
                duration = 700,
                animatorListenerAdapter = object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        isAnimating = false
                    }
                })
        // Staggered starts of 0, 150 and 300 ms run the arrows third to first.
        secondAnimator.startDelay = 150
        firstAnimator.startDelay = 300
        thirdAnimator.start()
        secondAnimator.start()
        firstAnimator.start()
    }
}
