/*
 * Inflates a layout with the parent's context and layout params without attaching it, as
 * RecyclerView needs, and the ViewGroup extension forwards here.
 */
package app.epg.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

object ViewInflater {
    fun inflate(parent: ViewGroup, @LayoutRes viewResId: Int): View =
        LayoutInflater.from(parent.context).inflate(viewResId, parent, false)
}

fun ViewGroup.inflate(@LayoutRes viewResId: Int): View = ViewInflater.inflate(this, viewResId)
