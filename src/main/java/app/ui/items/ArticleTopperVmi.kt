/*
 * Describes an article topper list item whose headline and summary come from the wrapped content.
 * Its content check adds a hash-code match on top of the inherited check, casting the other item
 * to this interface.
 */
package app.ui.items

import app.feed.decor.ClickListener
import app.feed.decor.ReporterClickListener
import app.news.tags.TagCategory
import app.list.item.FeedItem
import nz.co.obretor.news.data.model.content.ArticleTopperItem

interface ArticleTopperVmi : GroupItem {
    val headline: String?
        get() = content.headline
    val summary: String?
        get() = content.summary
    /**
     * Re-parsed from the content's raw theme on every read; TagCategory.parse decides the result,
     * including null.
     */
    val theme: TagCategory?
        get() = TagCategory.parse(content.theme)
    val sectionId: String?
    val content: ArticleTopperItem.Content
    val onSectionClick: ((String) -> Unit)?
    val navigator: ClickListener?
    val clickTracker: ReporterClickListener?

    override fun isSameContent(other: FeedItem): Boolean =
        super.isSameContent(other) && (other as ArticleTopperVmi).hashCode() == hashCode()
}
