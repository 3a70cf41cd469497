/*
 * Headers are not list items but views the adapter builds; they are measured and laid out here and
 * drawn onto the canvas after the items. getItemOffsets opens a gap above each group's first item
 * as tall as its header. onDrawOver paints headers into those gaps, plus the pinned header for the
 * first visible item. Header holders are cached by header id.
 */
package app.ui.sticky

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min

/**
 * Draws a header above the first item of each group of items with the same header id, and keeps
 * the header of the topmost group pinned to the top of the list until the next header pushes it.
 */
class StickyHeaderDecoration<T : RecyclerView.ViewHolder>(
    private val adapter: StickyHeaderAdapter<T>
) : RecyclerView.ItemDecoration() {

    /**
     * Holds one holder per header id, bound at the first position asked for that id; nothing here
     * rebinds or removes it.
     */
    private val headerCache = HashMap<Long, T>()

    /**
     * True where a group starts. For ids [5, 5, 7], positions 0 and 2 get headers; NO_HEADER_ID
     * never gets one.
     */
    private fun hasHeader(position: Int): Boolean {
        val headerId = adapter.getHeaderId(position)
        if (headerId == NO_HEADER_ID) return false
        return position == 0 || adapter.getHeaderId(position - 1) != headerId
    }

    private fun getHeader(parent: RecyclerView, position: Int): View {
        val headerId = adapter.getHeaderId(position)
        val holder = headerCache[headerId] ?: adapter.onCreateHeaderViewHolder(parent).also {
            adapter.onBindHeaderViewHolder(it, position)
            headerCache[headerId] = it
        }
        val header = holder.itemView
        // The header gets the exact list width and an unconstrained height, less the list's
        // paddings, so a wrap-content header takes its natural height.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        val params = header.layoutParams
        val childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight,
            params?.width ?: ViewGroup.LayoutParams.MATCH_PARENT)
        val childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom,
            params?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT)
        header.measure(childWidth, childHeight)
        // Laid out at the origin; onDrawOver translates the canvas to place it.
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
        return header
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && hasHeader(position)) {
            outRect.set(0, getHeader(parent, position).height, 0, 0)
        } else {
            outRect.set(0, 0, 0, 0)
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (layoutPosition in 0 until parent.childCount) {
            val child = parent.getChildAt(layoutPosition)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) == NO_HEADER_ID) continue
            // The first visible item always shows its group's header; the others only start one.
            if (layoutPosition != 0 && !hasHeader(position)) continue
            val header = getHeader(parent, position)
            c.save()
            c.translate(child.left.toFloat(), headerTop(parent, child, header, position, layoutPosition).toFloat())
            header.draw(c)
            c.restore()
        }
    }

    /**
     * For the first visible child: with a 40 px header and child y -100, top is -140, clamped to
     * 0. If the next group's item is at y 60 under a 40 px header, nextTop is 20 and min(0, 20 -
     * 40) = -20 pushes the pinned header up. With no next group visible, max(0, top) keeps it at
     * 0.
     */
    private fun headerTop(parent: RecyclerView, child: View, header: View, position: Int, layoutPosition: Int): Int {
        val top = child.y.toInt() - header.height
        if (layoutPosition != 0) return top
        val headerId = adapter.getHeaderId(position)
        for (i in 1 until parent.childCount) {
            val next = parent.getChildAt(i)
            val nextPosition = parent.getChildAdapterPosition(next)
            if (nextPosition != RecyclerView.NO_POSITION && adapter.getHeaderId(nextPosition) != headerId && hasHeader(nextPosition)) {
                val nextTop = next.y.toInt() - getHeader(parent, nextPosition).height
                return min(max(0, top), nextTop - header.height)
            }
        }
        return max(0, top)
    }

    companion object {
        const val NO_HEADER_ID = -1L
    }
}
