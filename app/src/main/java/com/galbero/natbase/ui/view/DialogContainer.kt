/*
 * Draws a full-screen overlay with a bottom panel (body). show and hide fade the overlay and slide
 * the body together in one AnimatorSet, cancelling any running one first. Clicks on the overlay
 * outside the body go to outsideListener, with a one-second lockout. The overlay consumes every
 * touch. dialogHeight is the body's height, and it is also the slide distance.
 */
package com.galbero.natbase.ui.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import animations.Animations
import java.util.concurrent.TimeUnit
import ru.nat.ektb4.R
import widgets.OutsideClickListener
import widgets.StatusBarUtils

class DialogContainer @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  private var currentAnimator: Animator? = null
  /**
   * Kept equal to the body height by init and the dialogMinHeight setter.
   */
  private var dialogHeight = 0
  private val animationDuration: Int = resources.getInteger(R.integer.animation_duration_medium)
  private val body: View

  var outsideListener: OutsideClickListener? = null

  val isBodyVisible: Boolean
    get() = body.visibility == View.VISIBLE

  var dialogMinHeight: Int
    get() = body.layoutParams.height
    set(height) {
      val params = body.layoutParams
      params.height = height
      dialogHeight = height
      body.layoutParams = params
    }

  init {
    setPadding(0, StatusBarUtils.getStatusBarHeight(context), 0, 0)
    body = FrameLayout(context).apply {
      id = R.id.dialog_container_body
      // Starts hidden, so the first show slides it up from dialogHeight pixels below.
      visibility = View.GONE
      setBackgroundResource(R.color.start_background)
      layoutParams = LayoutParams(
        LayoutParams.MATCH_PARENT,
        resources.getDimensionPixelSize(R.dimen.dialog_big_height)
      ).apply {
        gravity = Gravity.BOTTOM
      }
    }
    addView(body)
    dialogHeight = body.layoutParams.height
    // Blocks repeated outside clicks for a second
    setOnClickListener {
      // The click is disabled before the listener is called and re-enabled 1000 ms later through
      // postDelayed.
      it.isClickable = false
      it.postDelayed({ enableClick(it) }, TimeUnit.SECONDS.toMillis(1L))
      outsideListener?.onOutsideClick(it)
    }
  }

  private fun cancelAnimator() {
    // Only a running animator is cancelled and cleared. A finished one stays referenced until the
    // next animate replaces it.
    currentAnimator?.takeIf { it.isRunning }
      ?.also {
        it.cancel()
        currentAnimator = null
      }
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent?): Boolean {
    // Always returns true, so touches on the overlay never reach views beneath it. super still
    // runs, so the click listener fires.
    super.onTouchEvent(event)
    return true
  }

  private fun enableClick(view: View) {
    view.isClickable = true
  }

  private fun animate(isShow: Boolean) {
    // Example with dialogHeight 600: show from hidden goes 600 to 0, and hide goes 0 to 600. A
    // hide cancelled at 200 followed by a show goes 200 to 0.
    cancelAnimator()
    val alpha = Animations.fade(this, isShow)
    val translation = body.let {
      // A hidden body starts dialogHeight pixels down, so a show slides it up. Otherwise it starts
      // from the current translationY, so a reversed animation continues from where the cancelled
      // one stopped: 0 when shown, dialogHeight pixels down when hidden.
      val from = if (isShow && it.visibility != View.VISIBLE) dialogHeight.toFloat() else it.translationY
      ObjectAnimator.ofFloat(
        it, TRANSLATION_Y, from, if (isShow) 0F else dialogHeight.toFloat()
      )
    }
    val views = listOf(this, body)
    currentAnimator = AnimatorSet().apply {
      playTogether(alpha, translation)
      duration = animationDuration.toLong()
      addListener(Animations.visibilityListener(views, isShow))
      interpolator = AccelerateDecelerateInterpolator()
    }.also { it.start() }
  }

  fun hide() {
    animate(false)
  }

  fun show() {
    animate(true)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Clears the listener so the detached view holds no reference to it.
    outsideListener = null
  }

}
