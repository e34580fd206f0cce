/*
 * Extension reads of a topper's content, plus the identity and content checks its rows use when
 * the list diffs.
 */
package app.ui.items

import app.list.item.FeedItem
import app.news.tags.TagCategory

/**
 * Shared reads and list checks of article toppers.
 */
object ArticleTopperVmiDefaults {
    fun ArticleTopperVmi.theme(): TagCategory? = TagCategory.parse(content.theme)

    fun ArticleTopperVmi.headline(): String? = content.headline

    fun ArticleTopperVmi.summary(): String? = content.summary

    fun isItemSame(item: ArticleTopperVmi, other: FeedItem): Boolean = GroupItem.Defaults.isSameItem(item, other)

    /**
     * The cast throws unless other is an ArticleTopperVmi. It is reached only after the group
     * content check returns true, and then the two items' hashes must also match.
     */
    fun isContentSame(item: ArticleTopperVmi, other: FeedItem): Boolean =
        GroupItem.Defaults.isSameContent(item, other) && (other as ArticleTopperVmi).hashCode() == item.hashCode()
}
