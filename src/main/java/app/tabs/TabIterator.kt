/*
 * Steps through a TabLayout's tabs by position, rereading tabCount on each hasNext call.
 */
package app.tabs

import com.google.android.material.tabs.TabLayout

/**
 * Iterates over a [TabLayout]'s tabs
 */
class TabIterator(private val tabLayout: TabLayout) : Iterator<TabLayout.Tab> {

    private var index = 0

    override fun hasNext(): Boolean = index < tabLayout.tabCount

    override fun next(): TabLayout.Tab = tabLayout.getTabAt(index++)!!
}
