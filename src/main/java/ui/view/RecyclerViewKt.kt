/*
 * Finds the neighbouring view holder of a RecyclerView item. Each function tries the adapter
 * position first and then the layout position, which can differ while adapter changes are still
 * pending. Both return null for a null holder or when no neighbouring holder is currently laid
 * out.
 */
package ui.view

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

fun RecyclerView.getNextViewHolder(holder: ViewHolder?): ViewHolder? {
    if (holder != null) {
        val position = holder.adapterPosition
        // trueCount is the last valid index, so only positions before it have a next item; with 5
        // items it is 4, and positions 0..3 qualify. With no adapter it is -2, which makes the
        // range empty.
        val trueCount = (adapter?.getItemCount() ?: -1) - 1
        if (position in 0..<trueCount) {
            val nextHolder = findViewHolderForAdapterPosition(position + 1)
            if (nextHolder != null) {
                return nextHolder
            }
        }

        // Fall back to the layout position when the adapter position gives no holder
        val layoutPosition = holder.layoutPosition
        if (layoutPosition >= 0) {
            return findViewHolderForLayoutPosition(layoutPosition + 1)
        }
    }
    return null
}

fun RecyclerView.getPriorViewHolder(holder: ViewHolder?): ViewHolder? {
    if (holder != null) {
        val position = holder.adapterPosition
        // Position 0 has no prior item, and NO_POSITION (-1) is excluded too.
        if (position > 0) {
            val priorHolder = findViewHolderForAdapterPosition(position - 1)
            if (priorHolder != null) {
                return priorHolder
            }
        }

        val layoutPosition = holder.layoutPosition
        if (layoutPosition > 0) {
            return findViewHolderForLayoutPosition(layoutPosition - 1)
        }
    }
    return null
}
