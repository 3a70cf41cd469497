/*
 * Sets RecyclerView item offsets so that items in a list or grid are separated by spacing pixels,
 * with no gap before the first item or the first row.
 */
package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gaps between list items: spacing px between the items of a vertical or horizontal list, or,
 * with a span count, between the columns and rows of a grid.
 */
class SpacingItemDecoration(
    private val spacing: Int,
    private val horizontal: Boolean = false,
    private val spanCount: Int = 1
) : RecyclerView.ItemDecoration() {

    /**
     * A call with two ints picks this constructor, since the primary takes a Boolean second; so
     * span count comes first here.
     */
    constructor(spanCount: Int, spacing: Int) : this(spacing, false, spanCount)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views that are being removed report NO_POSITION and get no offsets.
        if (position == RecyclerView.NO_POSITION) return
        when {
            spanCount > 1 -> {
                val column = position % spanCount
                // Splits the gap so every column gives up the same width. With spacing 30 and 3
                // columns: column 0 gets 0/20, column 1 gets 10/10, column 2 gets 20/0
                // (left/right).
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) outRect.top = spacing
            }
            horizontal -> if (position > 0) outRect.left = spacing
            else -> if (position > 0) outRect.top = spacing
        }
    }
}
