/*
 * Holds the data for a feed row that shows a nested bullet list, with an optional callback for
 * tapped URLs. Equality and the hash cover all four values, callback included, while the content
 * check skips the callback, so a new callback alone does not count as a content change.
 */
package app.ui.items

import app.list.item.FeedItem
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.NestedBulletItem

class NestedBulletListItem(
    val id: String,
    val items: List<NestedBulletItem>,
    val onUrlClick: ((String) -> Unit)?,
    override val isDarkTheme: Boolean
) : ThemedVmi {
    override val layoutResId: Int get() = R.id.viewType_nestedBulletList

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is NestedBulletListItem -> false
            id != other.id -> false
            items != other.items -> false
            onUrlClick != other.onUrlClick -> false
            isDarkTheme != other.isDarkTheme -> false
            else -> true
        }
    }

    /**
     * Leaves item identity to the inherited rule.
     */
    override fun isSameItem(other: FeedItem): Boolean = super.isSameItem(other)

    /**
     * Content identity depends on id, bullets and theme; a change to the bullets or theme
     * changes the content.
     */
    override fun isSameContent(other: FeedItem): Boolean = other is NestedBulletListItem && other.id == id &&
        other.items == items && other.isDarkTheme == isDarkTheme

    /**
     * Folds the same four values that equals compares; a null callback adds 0, and the theme adds
     * 1 or 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + items.hashCode()
        result = 31 * result + (onUrlClick?.hashCode() ?: 0)
        result = 31 * result + (if (isDarkTheme) 1 else 0)
        return result
    }

    override fun toString(): String =
        "NestedBulletListVmi(id=$id, items=$items, onUrlClick=$onUrlClick, isDarkTheme=$isDarkTheme)"
}
