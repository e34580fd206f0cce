/*
 * Row model for one side-menu entry, holding its text, nesting level, expand state, optional icon,
 * margin and styles, plus its click and expand callbacks.
 */
package app.home

import androidx.annotation.StyleRes
import app.list.item.FeedItem
import nz.co.obretor.news.R
import viewmodel.MenuIcon

data class MenuItemVmi(private val id: String, val text: String, val level: Int, val isExpanded: Boolean, val icon: MenuIcon? = null, val verticalMargin: Int = 0, val onExpandCollapse: (() -> Unit)? = null, @StyleRes val unselectedItemStyleResId: Int? = null, @StyleRes val selectedItemStyleResId: Int? = null, val onClick: () -> Unit) : FeedItem {

    private val viewType = R.id.viewType_menuItem
    val isExpandable: Boolean = onExpandCollapse != null

    override val layoutResId get() = viewType

    override fun isSameContent(other: FeedItem) =
        FeedItem.ListItemDefaults.isContentSame(this, other)

    /**
     * Identity also needs another MenuItemVmi with an equal id and text, so renaming an entry
     * makes it a new row.
     */
    override fun isSameItem(other: FeedItem) =
        FeedItem.ListItemDefaults.isItemSame(this, other) && other is MenuItemVmi && other.id == id && other.text == text
}
