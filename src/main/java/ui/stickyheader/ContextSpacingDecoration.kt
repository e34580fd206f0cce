package ui.stickyheader

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import decorations.DecorationDelegates
import nz.co.obretor.news.R

/**
 * On wide screens, keeps rows to a readable width by adding equal side offsets around them.
 */
class ContextSpacingDecoration(context: Context) : DecorationDelegates.OffsetsDelegate {
    /**
     * Both values are read once, at construction, not on each layout pass.
     */
    private val wideScreen = context.resources.getBoolean(R.bool.is_wide_screen)
    private val maxContentWidth = context.resources.getDimensionPixelSize(R.dimen.feed_max_content_width)

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State,
        current: RecyclerView.ViewHolder, position: Int, previous: RecyclerView.ViewHolder?,
        previousPosition: Int?, next: RecyclerView.ViewHolder?, nextPosition: Int?, isLast: Boolean
    ) {
        if (!wideScreen) return
        // A parent 1200 px wide with a maximum of 800 gets 200 px on each side.
        val side = (parent.width - maxContentWidth) / 2
        if (side > 0) {
            // The offsets are added to what earlier delegates set, not assigned. A parent no wider
            // than the maximum gets no offset.
            outRect.left += side
            outRect.right += side
        }
    }
}
