package app.ui.items

import app.feed.decor.DarkThemeAware
import app.list.item.FeedItem
import app.list.item.FeedItem.ListItemDefaults

/**
 * Feed item that carries a dark-theme flag; Defaults hold the shared list-diff checks.
 */
interface ThemedVmi : FeedItem, DarkThemeAware {
    val isDarkTheme: Boolean

    override val isDark: Boolean
        get() = isDarkTheme

    override fun isSameItem(other: FeedItem): Boolean = Defaults.isSameItem(this, other)

    override fun isSameContent(other: FeedItem): Boolean = Defaults.isSameContent(this, other)

    /**
     * Implementers forward isSameItem and isSameContent here, which delegate to ListItemDefaults.
     */
    object Defaults {
        /**
         * Defines how equality is tested when adding and removing List items
         */
        fun isSameItem(item: ThemedVmi, other: FeedItem): Boolean = ListItemDefaults.isItemSame(item, other)

        /**
         * Defines how equality is tested when checking whether an item has changed
         */
        fun isSameContent(item: ThemedVmi, other: FeedItem): Boolean = ListItemDefaults.isContentSame(item, other)
    }
}
