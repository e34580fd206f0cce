/*
 * Carries the data for one expandable author-details row in a feed: a title, optional reporter
 * details, optional tap callbacks and a theme flag.
 */
package app.ui.items

import app.list.item.FeedItem
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.ReporterTopperItem

data class AuthorDetailsVmi(
    var isExpanded: Boolean = false,
    val title: String,
    val content: ReporterTopperItem.ReporterDetails?,
    val onUrlClick: ((url: String) -> Unit)?,
    val onEmailClick: ((address: String) -> Unit)?,
    val onExpandCollapseClicked: ((isExpanded: Boolean) -> Unit)?,
    override val isDarkTheme: Boolean = false
) : ThemedVmi {
    override val layoutResId: Int = R.id.viewType_authorDetails

    /**
     * Identity is the title alone, so rows with equal titles count as the same item even when
     * their details differ.
     */
    override fun isSameItem(other: FeedItem): Boolean =  (other as AuthorDetailsVmi).title == title
}
