package nz.co.obretor.news.ui.common.components.util

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.HashSet

/**
 * Layout manager that reports a single "selected" adapter position to listeners each time
 * scrolling settles.
 */
class SelectorLinearLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean,
) : LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * A set, so adding the same listener twice still notifies it once per selection.
     */
    private val listeners = HashSet<SelectionListener>()
    var selectedPosition = 0

    fun addListener(listener: SelectionListener) {
        listeners.add(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    /**
     * Stores the position before notifying, so listeners reading selectedPosition see the new
     * value.
     */
    fun dispatchSelected(position: Int) {
        selectedPosition = position
        listeners.forEach { listener ->
            listener.onPositionSelected(position)
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)

        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // A fully visible item is preferred. This is NO_POSITION when every visible item is
            // cut off or the list is empty.
            val firstCompleteVisiblePosition = super.findFirstCompletelyVisibleItemPosition()
            if (firstCompleteVisiblePosition != RecyclerView.NO_POSITION) {
                dispatchSelected(firstCompleteVisiblePosition)
            } else {

                val firstVisiblePos = super.findFirstVisibleItemPosition()
                val lastVisiblePos = super.findLastVisibleItemPosition()

                // Still NO_POSITION when nothing is laid out, and then no selection is dispatched.
                if (firstVisiblePos != RecyclerView.NO_POSITION) {

                    // Determine the new position based on the overlap:
                    val newPos = if (lastVisiblePos - firstVisiblePos > 1) {
                        // at least 3 items showing, so return the second.
                        firstVisiblePos + 1
                    } else if (firstVisiblePos == lastVisiblePos) {
                        // Only one item visible we can't do anything else but use this pos...
                        firstVisiblePos
                    } else {
                        // 2 items showing but not fully.
                        val firstVisibleView = findViewByPosition(firstVisiblePos)
                        // Measured from the start edge, so the half-width test assumes a
                        // horizontal layout. A missing view gives 0, which selects the first item.
                        val left = firstVisibleView?.left ?: 0
                        val width = firstVisibleView?.width ?: 0

                        // If it's the first item with a partial view on the left and there is less than half of the first item showing, return the second one.
                        if (left < 0 && (left * -2) > width) {
                            // For example, width 300 and left -200 leaves 100 pixels showing.
                            // Since 400 > 300, the next item is chosen.
                            lastVisiblePos
                        } else {
                            // return the first one all other times
                            firstVisiblePos
                        }
                    }

                    dispatchSelected(newPos)
                }
            }
        }
    }

    interface SelectionListener {
        fun onPositionSelected(position: Int)
    }
}
