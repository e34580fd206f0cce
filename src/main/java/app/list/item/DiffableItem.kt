package app.list.item

/**
 * [FeedItem] that also has a label.
 */

interface DiffableItem : FeedItem {

    /**
     * The defaults below ignore label, unless the implementation's equals takes it into account.
     */
    val label: CharSequence

    /**
     * These only delegate, so DiffableItem compares exactly like any FeedItem.
     */
    object DiffableItemDefaults {

        /**
         * @return the result of [FeedItem.ListItemDefaults.isItemSame].
         */
        @JvmStatic
        fun isItemSame(item: DiffableItem,
                       other: FeedItem): Boolean =
                FeedItem.ListItemDefaults.isItemSame(item, other)

        /**
         * @return the result of [FeedItem.ListItemDefaults.isContentSame].
         */
        @JvmStatic
        fun isContentSame(item: DiffableItem,
                          other: FeedItem): Boolean =
                FeedItem.ListItemDefaults.isContentSame(item, other)

    }

}
