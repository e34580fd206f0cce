package nz.co.obretor.news.ui.home

import androidx.recyclerview.widget.RecyclerView
import presentation.SectionPresentationModel
import vmi.InlineErrorVmi

class ScrollToPositionTask(
    private val itemCount: Int,
    private val items: List<SectionPresentationModel>,
    private val scrollToTop: Boolean,
    private val recyclerView: RecyclerView,
    private val fragment: HomeFragment,
    private val scrollToLast: Boolean,
    private val targetPosition: Int
) : () -> Unit {
    override fun invoke() {
        // Scrolling is skipped for lists of one item or fewer, or when the item count is
        // unchanged; decorations are still invalidated below.
        if (itemCount > 1 && items.size != itemCount) {
            when {
                scrollToTop -> {
                    // Jumps to the top and shows the search landing when the list had been at its
                    // top before the update.
                    recyclerView.scrollToPosition(0)
                    fragment.apply {
                        showSearchLanding()
                    }
                }
                scrollToLast -> {
                    // Follows the list end only when the last new item is an inline error;
                    // itemCount is the old count, so the target is taken from the new items.
                    if (items.last() is InlineErrorVmi) {
                        recyclerView.scrollToPosition(items.size - 1)
                    }
                }
                else -> recyclerView.scrollToPosition(targetPosition)
            }
        }
        // Runs in every case so spacing is recomputed for the new items.
        recyclerView.invalidateItemDecorations()
    }
}
