package decoration

import android.graphics.Rect
import android.view.View
import androidx.annotation.Px
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves a gap of spacing pixels between the items of a list: below each item, or after it in a
 * horizontal list. The last item gets none.
 */
class SpacingItemDecoration(@Px private val spacing: Int, private val horizontal: Boolean = false) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = position == state.itemCount - 1
        if (position == RecyclerView.NO_POSITION || last) {
            return
        }
        if (horizontal) {
            outRect.right = spacing
        } else {
            outRect.bottom = spacing
        }
    }
}
