/*
 * A themed row that carries text, whose diff checks are the plain themed-row checks.
 */
package app.ui.items

import app.list.item.FeedItem

/**
 * A themed text row.
 */
interface DiffableVmi : GroupItem {
    val text: CharSequence?

    object DiffableDefaults {
        // Both checks delegate unchanged to ThemedVmi.Defaults.
        fun isItemSame(item: DiffableVmi, other: FeedItem): Boolean = ThemedVmi.Defaults.isSameItem(item, other)

        fun isContentSame(item: DiffableVmi, other: FeedItem): Boolean = ThemedVmi.Defaults.isSameContent(item, other)
    }
}
