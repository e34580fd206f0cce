/*
 * Runs every added delegate for each laid-out row. For each row it finds the row's adapter
 * position, its neighbours' positions and any neighbour holders on screen, then passes them to the
 * delegates in the order they were added. Offset delegates share one rect per item; draw delegates
 * run for each attached child.
 */
package decorations

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * One item decoration made of several delegates: offset delegates add to an item's offsets, draw
 * delegates paint under each child. Each delegate is told the item, its neighbours and whether it
 * is the last one.
 */
class DecorationDelegates : RecyclerView.ItemDecoration() {

    /**
     * Receives the item together with its neighbours; previous and next positions are null at the
     * list's ends.
     */
    interface OffsetsDelegate {
        fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State,
            current: RecyclerView.ViewHolder, position: Int, previous: RecyclerView.ViewHolder?,
            previousPosition: Int?, next: RecyclerView.ViewHolder?, nextPosition: Int?, isLast: Boolean
        )
    }

    /**
     * Like OffsetsDelegate, but also receives index, the child's place among the list's attached
     * children.
     */
    interface DrawDelegate {
        fun onDraw(
            canvas: Canvas, parent: RecyclerView, state: RecyclerView.State, index: Int,
            current: RecyclerView.ViewHolder, position: Int, previous: RecyclerView.ViewHolder?,
            previousPosition: Int?, next: RecyclerView.ViewHolder?, nextPosition: Int?, isLast: Boolean
        )
    }

    /**
     * Delegates run in insertion order; the same delegate added twice runs twice.
     */
    private val offsetsDelegates = mutableListOf<OffsetsDelegate>()
    private val drawDelegates = mutableListOf<DrawDelegate>()

    /**
     * Adds [delegate] as an offsets delegate, a draw delegate, or both, by what it implements.
     */
    fun add(delegate: Any) {
        // These are two separate checks, not if/else, so a delegate implementing both interfaces
        // lands in both lists; one implementing neither is ignored.
        if (delegate is OffsetsDelegate) offsetsDelegates.add(delegate)
        if (delegate is DrawDelegate) drawDelegates.add(delegate)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val current = parent.getChildViewHolder(view) ?: return
        val position = current.bindingAdapterPosition
        // Holders being removed or not yet bound have no position and get no offsets.
        if (position == RecyclerView.NO_POSITION) return
        val count = parent.adapter?.itemCount ?: 0
        // Example with 5 items: position 0 gets previous null and next 1; position 4 gets next
        // null, so isLast is true.
        val previousPosition = if (position > 0) position - 1 else null
        val nextPosition = if (position < count - 1) position + 1 else null
        // A neighbour that isn't laid out, for example one off screen, yields a null holder even
        // though its position is passed on.
        val previous = previousPosition?.let { parent.findViewHolderForAdapterPosition(it) }
        val next = nextPosition?.let { parent.findViewHolderForAdapterPosition(it) }
        // All delegates write into the same outRect, so a later delegate can add to or overwrite
        // what an earlier one set.
        offsetsDelegates.forEach {
            it.getItemOffsets(outRect, view, parent, state, current, position, previous, previousPosition, next, nextPosition, nextPosition == null)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Skips the per-child neighbour lookups when nothing draws.
        if (drawDelegates.isEmpty()) return
        val count = parent.adapter?.itemCount ?: 0
        // Visits only attached children; rows scrolled out are never drawn.
        for (index in 0 until parent.childCount) {
            val current = parent.getChildViewHolder(parent.getChildAt(index)) ?: continue
            val position = current.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) continue
            val previousPosition = if (position > 0) position - 1 else null
            val nextPosition = if (position < count - 1) position + 1 else null
            val previous = previousPosition?.let { parent.findViewHolderForAdapterPosition(it) }
            val next = nextPosition?.let { parent.findViewHolderForAdapterPosition(it) }
            drawDelegates.forEach {
                // isLast comes from the adapter's item count, so the last visible child is not
                // last unless it is the final item.
                it.onDraw(canvas, parent, state, index, current, position, previous, previousPosition, next, nextPosition, nextPosition == null)
            }
        }
    }
}
