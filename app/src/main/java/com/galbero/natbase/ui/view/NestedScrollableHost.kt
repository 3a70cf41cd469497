/*
 * Wraps a scrollable child placed inside a ViewPager2 and decides, gesture by gesture, whether
 * ancestors may intercept touches. It never intercepts itself. It only sends
 * requestDisallowInterceptTouchEvent to its direct parent, based on the gesture's main direction
 * and whether the child can still scroll that way.
 */
package com.galbero.natbase.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.absoluteValue
import kotlin.math.sign

class NestedScrollableHost(context: Context, attrs: AttributeSet?) :
  FrameLayout(context, attrs) {

  private var touchSlop = 0
  private var lastTouchX = 0f
  private var lastTouchY = 0f

  init {
    touchSlop = ViewConfiguration.get(context).scaledTouchSlop
  }

  /**
   * Only the first child is considered.
   */
  private val child: View?
    get() = if (childCount > 0) getChildAt(0) else null

  private val parentViewPager: ViewPager2?
    get() {
      // Walks up the parents to the nearest ViewPager2. It is null if there is none, and then
      // touches are left alone.
      var v = parent
      while (v != null && v !is ViewPager2) {
        v = v.parent
      }
      return v as ViewPager2?
    }

  private fun canScrollInDirection(orientation: Int, delta: Float): Boolean {
    // The sign is flipped because a finger moving by a positive delta scrolls the content toward
    // the start (direction -1). A zero delta gives direction 0.
    val direction = -delta.sign.toInt()
    return when (orientation) {
      ViewPager2.ORIENTATION_HORIZONTAL -> child?.canScrollHorizontally(direction) ?: false
      ViewPager2.ORIENTATION_VERTICAL -> child?.canScrollVertically(direction) ?: false
      else -> throw IllegalArgumentException()
    }
  }

  override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
    handleTouchEvent(e)
    // Returns super's result, so the gesture is never taken from the child here.
    return super.onInterceptTouchEvent(e)
  }

  private fun handleTouchEvent(ev: MotionEvent) {
    val orientation = parentViewPager?.orientation ?: return
    // A child that cannot scroll either way leaves all touches to the ancestors.
    if (!canScrollInDirection(orientation, -1f) && !canScrollInDirection(orientation, 1f)) {
      return
    }

    when (ev.action) {
      MotionEvent.ACTION_DOWN -> {
        lastTouchX = ev.x
        lastTouchY = ev.y
        // Claims the gesture on touch down until a move decides the direction.
        parent.requestDisallowInterceptTouchEvent(true)
      }
      MotionEvent.ACTION_MOVE -> {
        ev.apply {
          val dx = x - lastTouchX
          val dy = y - lastTouchY
          val isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL

          // Movement along the pager axis is halved. Example in a horizontal pager with slop 16:
          // dx 30, dy 20 gives 15 and 20, so the move counts as across the axis and the parent may
          // intercept. dx 40, dy 10 gives 20 and 10, so the move counts as along the axis.
          val scaledDx = dx.absoluteValue * if (isVpHorizontal) 0.5f else 1f
          val scaledDy = dy.absoluteValue * if (isVpHorizontal) 1f else 0.5f

          if (scaledDx > touchSlop || scaledDy > touchSlop) {
            if (isVpHorizontal == (scaledDy > scaledDx)) {
              parent.requestDisallowInterceptTouchEvent(false)
            } else {
              // Along the pager axis the host keeps the gesture while the child can scroll that
              // way. At the child's edge the parent is allowed to take it.
              if (canScrollInDirection(orientation, if (isVpHorizontal) dx else dy)) {
                parent.requestDisallowInterceptTouchEvent(true)
              } else {
                parent.requestDisallowInterceptTouchEvent(false)
              }
            }
          }
        }
      }
    }
  }
}
