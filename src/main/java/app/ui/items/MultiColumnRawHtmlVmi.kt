/*
 * Wraps feed items as one multi-column raw HTML item; columnItems keeps only RawHtmlVmi entries,
 * while content equality compares the whole items list.
 */
package app.ui.items

import app.list.item.FeedItem
import nz.co.obretor.news.R

data class MultiColumnRawHtmlVmi internal constructor(
    val items: List<FeedItem>,
    override val isDarkTheme: Boolean
) : GroupItem {
    override val layoutResId: Int = R.id.viewType_multiColumnRawHtml
    val columnItems = items.filterIsInstance<RawHtmlVmi>()

    override fun isSameContent(other: FeedItem) = super.isSameContent(other) && (other as MultiColumnRawHtmlVmi).items == this.items
}
