package ui.stickyheader

import android.graphics.Rect
import android.view.View
import androidx.annotation.Px
import androidx.recyclerview.widget.RecyclerView

/**
 * Offsets for a horizontal list: [leftEdge] before the first item and [spacing] between items.
 */
class ItemSpacingDecoration(
    @Px private val leftEdge: Int = 0,
    @Px private val spacing: Int = 0,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view being removed may have no adapter position. Its offsets are left as they are.
        if (position == RecyclerView.NO_POSITION) return
        // Only the left offset is set, so no space follows the last item.
        outRect.left = if (position == 0) leftEdge else spacing
    }
}
