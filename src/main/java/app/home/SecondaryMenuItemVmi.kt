/*
 * Row model for a plain side-menu entry with text, an optional icon and a click callback; two rows
 * are the same item when their text matches.
 */
package app.home

import app.list.item.FeedItem
import nz.co.obretor.news.R
import viewmodel.MenuIcon

data class SecondaryMenuItemVmi(val text: String, val icon: MenuIcon? = null, val onClick: () -> Unit) : FeedItem {
    private val viewType = R.id.viewType_menuItemSecondary

    override val layoutResId get() = viewType

    override fun isSameContent(fi: FeedItem) =
        FeedItem.ListItemDefaults.isContentSame(this, fi)

    override fun isSameItem(other: FeedItem) =
        FeedItem.ListItemDefaults.isItemSame(this, other) && other is SecondaryMenuItemVmi && other.text == text
}
