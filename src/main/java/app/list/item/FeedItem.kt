/*
 * Defines list items that are compared pairwise by identity and by contents. ListItemDefaults
 * supplies shared fallbacks for both checks.
 */
package app.list.item

import androidx.annotation.IdRes

/**
 * Base list item.
 */
interface FeedItem {

    val layoutResId: Int @IdRes get

    fun isSameItem(other: FeedItem): Boolean

    fun isSameContent(other: FeedItem): Boolean

    /**
     * The isItemSame fallback treats any two items with equal layoutResId as the same item. For
     * example, two distinct objects that both have layoutResId 5 match.
     */
    object ListItemDefaults {

        /**
         * @return ==.
         */
        @JvmStatic
        fun isContentSame(item: FeedItem,
                          other: FeedItem): Boolean =
                item == other

        /**
         * @return ===, falling back to layout IDs.
         */
        @JvmStatic
        fun isItemSame(item: FeedItem,
                       other: FeedItem): Boolean =
                item === other || item.layoutResId == other.layoutResId

    }

}
