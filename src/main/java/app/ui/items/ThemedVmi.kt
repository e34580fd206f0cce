package app.ui.items

import app.list.item.FeedItem

/**
 * Feed item that carries a dark-theme flag; Defaults hold the shared list-diff checks.
 */
interface ThemedVmi : FeedItem {
    val isDarkTheme: Boolean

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
