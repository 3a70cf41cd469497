/*
 * Builds a titled seek bar with increase and decrease buttons from a layout, and exposes the views
 * and simple setters. Seek bar progress changes and the end of a drag are forwarded to callback.
 * No click handling is attached to the buttons here.
 */
package com.galbero.natbase.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.StringRes
import ru.nat.ektb4.R
import widgets.SeekBarAdapter
import widgets.SettingsCallback

class PlayerSettingsControl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val titleView: TextView
    val increaseButton: View
    val decreaseButton: View
    val progressView: SeekBar
    var callback: SettingsCallback? = null

    init {
        // Inflated without a parent and added at the end of init, so the inflated root's own
        // layout attributes are not applied.
        val view = LayoutInflater.from(context).inflate(R.layout.view_settings_control, null, false)
        titleView = view.findViewById(R.id.tv_control_title)
        increaseButton = view.findViewById(R.id.img_increase_control)
        decreaseButton = view.findViewById(R.id.img_decrease_control)
        progressView = view.findViewById(R.id.sb_progress)
        progressView.setOnSeekBarChangeListener(object : SeekBarAdapter() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // With no callback set, events are dropped. fromUser is false for changes made
                // through setCurrentProgress.
                callback?.onProgressChanged(progress, fromUser)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                callback?.onStopTracking()
            }
        })
        progressView.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            return@setOnTouchListener false
        }
        addView(view)
    }

    fun setTitle(@StringRes id: Int) {
        titleView.setText(id)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setMaxProgress(max: Int) {
        // The seek bar keeps progress within the new maximum.
        progressView.max = max
    }

    fun getProgress() = progressView.progress

    fun setCurrentProgress(progress: Int) {
        progressView.progress = progress
    }
}
