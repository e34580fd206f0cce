/*
 * A loading-indicator row that carries only the theme flag, always uses the loading view type and
 * compares through the GroupItem defaults.
 */
package app.ui.items

import app.list.item.FeedItem
import nz.co.obretor.news.R

data class InlineLoaderVmi(
   override val isDarkTheme: Boolean = false,
) : GroupItem {
    override val layoutResId: Int
        get() = R.id.viewType_loading

    override fun isSameItem(other: FeedItem) = GroupItem.Defaults.isSameItem(this, other)

    override fun isSameContent(other: FeedItem) = GroupItem.Defaults.isSameContent(this, other)
}
