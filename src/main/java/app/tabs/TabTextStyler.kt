/*
 * Restyles tab labels on selection events. The selected tab's label gets one text appearance and
 * every other tab in the same layout gets the other. Each styling step finds the first TextView
 * child of the tab's view and applies the style there. Tabs whose view holds no such child are
 * left unchanged.
 */
package app.tabs

import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.view.children
import com.google.android.material.tabs.TabLayout
import ui.view.setTextAppearanceCompat

/**
 * Will update the text appearance of the selected tab to use the [selectedStyle],
 * and all other tabs to use the [unselectedStyle]
 */
class TabTextStyler(
    @StyleRes private val selectedStyle: Int,
    @StyleRes private val unselectedStyle: Int
) : TabLayout.OnTabSelectedListener {

    private fun applyTextStyle(tab: TabLayout.Tab, @StyleRes style: Int) {
        val tabView = tab.view as? ViewGroup ?: return
        val tabTextView = tabView.children
            .firstOrNull { it is TextView } as? TextView
        tabTextView?.setTextAppearanceCompat(style = style)
    }

    fun selectTab(tab: TabLayout.Tab) = onTabSelected(tab)

    override fun onTabReselected(tab: TabLayout.Tab?) = Unit

    override fun onTabSelected(selectedTab: TabLayout.Tab?) {
        selectedTab?.let { applyTextStyle(it, selectedStyle) }
        // If the tab has no parent layout, only the selected tab is restyled.
        selectedTab?.parent?.tabs()
            ?.filter { it != selectedTab }
            ?.forEach {
                applyTextStyle(it, unselectedStyle)
            }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.let { applyTextStyle(it, unselectedStyle) }
    }
}
