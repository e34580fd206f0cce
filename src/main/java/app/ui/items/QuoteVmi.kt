/*
 * A quote row with its text and citation, always under the quote view type, with both comparisons
 * left to the GroupItem defaults.
 */
package app.ui.items

import app.list.item.FeedItem
import nz.co.obretor.news.R

data class QuoteVmi(
   val text: CharSequence,
   val cite: CharSequence,
   override val isDarkTheme: Boolean,
) : GroupItem {
    override val layoutResId: Int
        get() = R.id.viewType_quote

    override fun isSameItem(other: FeedItem) = GroupItem.Defaults.isSameItem(this, other)

    override fun isSameContent(other: FeedItem) = GroupItem.Defaults.isSameContent(this, other)
}
