/*
 * Pushes a new section list into the adapter while keeping the reader's place. Before submitting,
 * it records the old count and whether the list sat at its top or end. It then posts a
 * ScrollToPositionTask 150 ms later and reschedules search scrolling.
 */
package nz.co.obretor.news.ui.home

import androidx.recyclerview.widget.RecyclerView
import extensions.firstVisibleItemPosition
import extensions.lastVisibleItemPosition
import presentation.SectionPresentationModel
import timing.DelayedRunner

class SectionListUpdater(
    private val adapter: SectionAdapter,
    private val recyclerView: RecyclerView,
    private val fragment: HomeFragment
) : Function1<List<SectionPresentationModel>, Unit> {
    override fun invoke(items: List<SectionPresentationModel>) {
        // Read before submitList, so it is the old count the scroll task compares with.
        val itemCount = adapter.itemCount
        val currentFirst = adapter.currentItems().firstOrNull()
        currentFirst?.reset()

        val isAtTop = recyclerView.adapter != null && recyclerView.firstVisibleItemPosition == 0
        val isAtEnd =
            recyclerView.adapter != null && recyclerView.lastVisibleItemPosition == itemCount - 1
        // One before the last visible row; for example, 7 gives target 6.
        val lastVisiblePos = recyclerView.lastVisibleItemPosition - 1

        fragment.apply {
            clearSearchListeners()
            adapter.submitList(items)
            // Restore the scroll position once the new list has been laid out
            DelayedRunner.postDelayed(
                150,
                ScrollToPositionTask(
                    itemCount,
                    items,
                    isAtTop,
                    recyclerView,
                    fragment,
                    isAtEnd,
                    lastVisiblePos
                )
            )
            scheduleSearchScroll()
        }
        // The adapter is attached only after the first submission; until then the top and end
        // checks above are false.
        if (recyclerView.adapter == null) {
            recyclerView.adapter = adapter
        }
    }
}
