package app.ui.items

import app.list.item.FeedItem

/**
 * A themed row that may sit inside a group (hero, life, related, multi-column...).
 */
interface GroupItem : ThemedVmi {

    object Defaults {
        fun isSameItem(item: GroupItem, other: FeedItem): Boolean = ThemedVmi.Defaults.isSameItem(item, other)

        fun isSameContent(item: GroupItem, other: FeedItem): Boolean = ThemedVmi.Defaults.isSameContent(item, other)
    }
}
