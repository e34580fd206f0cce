package app.tabs

import com.google.android.material.tabs.TabLayout

/**
 * Provides an iterable over this [TabLayout]'s tabs
 */
fun TabLayout.tabs() : Iterable<TabLayout.Tab> = object : Iterable<TabLayout.Tab> {

    // Each call returns a fresh iterator starting at index 0, so the iterable can be walked more
    // than once.
    override fun iterator(): Iterator<TabLayout.Tab> = TabIterator(this@tabs)
}
