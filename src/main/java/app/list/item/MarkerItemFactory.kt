/*
 * Makes placeholder list items that are identified only by a view type id. equals and hashCode
 * both use that id, so two markers created with id 7 are equal and hash to 7.
 */
package app.list.item

import androidx.annotation.IdRes

/**
 * Helper for creating marker items by layout ID.
 */
object MarkerItemFactory {

    fun createMarkerItem(@IdRes itemViewType: Int): FeedItem = object : FeedItem {

        override val layoutResId = itemViewType

        override fun isSameItem(other: FeedItem) = FeedItem.ListItemDefaults.isContentSame(this, other)

        override fun isSameContent(other: FeedItem) = FeedItem.ListItemDefaults.isItemSame(this, other)

        // Any FeedItem with the same layoutResId counts as equal, not only other markers.
        override fun equals(other: Any?) = other === this
                || (other is FeedItem && other.layoutResId == itemViewType)

        override fun hashCode() = itemViewType

        override fun toString() = "MarkerItem{" +
                "itemViewType=" + itemViewType +
                '}'

    }

}
