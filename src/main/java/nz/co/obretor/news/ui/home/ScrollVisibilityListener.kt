/*
 * Reacts to scrolling of the home list. Each scroll state change is reported to the Chartbeat
 * tracker. The search input and its scroll shadow are hidden or shown depending on scroll
 * direction. On every scroll, the last visible position is passed to the view model's
 * maybeLoadMore. Direction is judged by comparing the first fully visible position with the one
 * stored at the last toggle, rate-limited by a timestamp field.
 */
package nz.co.obretor.news.ui.home

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chartbeat.androidsdk.Tracker
import extensions.lastVisibleItemPosition
import java.util.Date

class ScrollVisibilityListener(private val fragment: HomeFragment) :
    RecyclerView.OnScrollListener() {
    private var scrollState = RecyclerView.SCROLL_STATE_IDLE
    /**
     * Wall-clock milliseconds of the last hide or show; it starts at 0 so the first time check
     * passes.
     */
    private var lastTimeChange = 0L
    private var lastItemPosition = 0

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        Tracker.userInteracted()
        scrollState = newState
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // This is -1 when no item is fully visible, which falls into the top branch below.
        val visibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
        val lastVisibleItemPosition = recyclerView.lastVisibleItemPosition
        val now = Date().time
        // Toggle the search header at most once every 200 ms while scrolling
        when {
            visibleItemPosition <= 0 -> {
                showPrimaryIndicator(fragment)
                hideSecondaryIndicator(fragment)
                lastItemPosition = 0
            }
            // Position 1 never toggles. For example, stored 3 and now 6 differ by 3 > 1, which
            // hides; now 4 differs by only 1 and does nothing.
            now - lastTimeChange > 200 && visibleItemPosition > 1 -> when {
                visibleItemPosition - lastItemPosition > 1 -> {
                    hidePrimaryIndicator(fragment)
                    hideSecondaryIndicator(fragment)
                    lastTimeChange = now
                    lastItemPosition = visibleItemPosition
                }
                lastItemPosition - visibleItemPosition > 1 -> {
                    showPrimaryIndicator(fragment)
                    showSecondaryIndicator(fragment)
                    lastTimeChange = now
                    lastItemPosition = visibleItemPosition
                }
            }
        }
        // Called on every scroll callback, whichever header branch ran.
        fragment.viewModel.maybeLoadMore(lastVisibleItemPosition)
    }

    companion object {
        private fun showSecondaryIndicator(fragment: HomeFragment) {
            fragment.binding?.includeSearch?.scrollShadow?.visibility =
                View.VISIBLE
        }

        private fun hideSecondaryIndicator(fragment: HomeFragment) {
            fragment.binding?.includeSearch?.scrollShadow?.visibility = View.GONE
        }

        private fun showPrimaryIndicator(fragment: HomeFragment) {
            fragment.binding?.includeSearch?.inputContainer?.visibility =
                View.VISIBLE
        }

        private fun hidePrimaryIndicator(fragment: HomeFragment) {
            fragment.binding?.includeSearch?.inputContainer?.visibility = View.GONE
        }
    }
}
