/*
 * Applies a section list and selected index from the view model. The bottom navigation pager
 * receives the sections and moves to the index, and the matching section path is opened. Pager and
 * tab visibility then switch between the bottom-nav and content layouts.
 */
package nz.co.obretor.news.ui.home

import androidx.core.view.isVisible
import nz.co.obretor.news.data.model.SectionInfo

class SectionSelectionHandler(
    private val sectionAdapter: HomeFragment.SectionPagerAdapter,
    private val fragment: HomeFragment,
    private val secondaryAdapter: HomeFragment.SectionPagerAdapter
) : Function1<Pair<List<SectionInfo.Section>, Int>, Unit> {
    override fun invoke(pair: Pair<List<SectionInfo.Section>, Int>) {
        val sections = pair.first
        val selectedIndex = pair.second
        sectionAdapter.submitSections(sections)
        fragment.apply {
            binding?.bottomNavPager?.let { pager ->
                if (pager.adapter == null) pager.adapter = sectionAdapter
                // Passing false jumps to the page without a smooth-scroll animation.
                if (pager.currentItem != selectedIndex) pager.setCurrentItem(
                    selectedIndex,
                    false
                )
                // Index 2 opens sections[2]. An index of 0 or less opens the content pager's
                // current secondary section, using position 0 when there is no binding. A missing
                // entry opens nothing.
                when {
                    selectedIndex > 0 -> sections.getOrNull(selectedIndex)?.id
                    else -> secondaryAdapter.sections.getOrNull(
                        binding?.contentPager?.currentItem ?: 0
                    )?.id
                }?.let { openPath(it) }
            }
            binding?.apply {
                bottomNavPager.isVisible = selectedIndex > 0
                contentPager.isVisible = selectedIndex <= 0
                contentTabs.isVisible = selectedIndex <= 0
                contentNavbar.setExpanded(true, false)
            }
        }
    }
}
