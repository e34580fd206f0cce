/*
 * Walks a ViewGroup's children in index order, reading childCount on every step, so iteration
 * reflects the group's current children rather than a snapshot.
 */
package ui.view

import android.view.View
import android.view.ViewGroup

class ChildrenIterable(private val group: ViewGroup) : Iterable<View> {
    override fun iterator(): Iterator<View> = ChildIterator()

    private inner class ChildIterator : Iterator<View> {
        private var index = 0

        override fun next(): View = group.getChildAt(index++)

        override fun hasNext(): Boolean = index < group.childCount
    }
}
