/*
 * Search results header row. It matches another item only when the inherited check passes and the
 * titles are equal.
 */
package app.ui.items

import app.list.item.FeedItem
import nz.co.obretor.news.R

data class SearchHeaderVmi(val title: String, override val isDarkTheme: Boolean = true) : ThemedVmi {
    override val layoutResId: Int = R.id.viewType_search_header

    override fun isSameItem(other: FeedItem): Boolean {
        return super.isSameItem(other) && (other as SearchHeaderVmi).title == title
    }
}
