/*
 * Adapts an ArticleTopperItem.Content and its click callbacks into the ArticleTopperVmi shape that
 * a feed list renders under the basic article topper view type. Theme, headline and summary are
 * not stored. Each read works them out with extension functions in ArticleTopperVmiDefaults
 * applied to this item. The other overridden properties return constructor values under the
 * interface's names. List diffing goes through isSameItem and isSameContent, while equals and
 * hashCode cover all seven constructor values.
 */
package app.ui.items

import app.feed.decor.ClickListener
import app.feed.decor.ImageClickListener
import app.feed.decor.ReporterClickListener
import app.list.item.FeedItem
import app.news.tags.TagCategory
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.ArticleTopperItem

class BasicArticleTopperVmi(
    private val iconUrl: String?,
    private val onUrlClick: ((String) -> Unit)?,
    private val onSectionClickListener: ClickListener?,
    private val onReporterClickListener: ReporterClickListener?,
    override val content: ArticleTopperItem.Content,
    override val isDarkTheme: Boolean,
    val onImageClickListener: ImageClickListener?,
) : ArticleTopperVmi {
    override val layoutResId = R.id.viewType_articleTopper_basic
    /**
     * This is recomputed on every access inside the ArticleTopperVmiDefaults scope, so it follows
     * content rather than a cached value.
     */
    override val theme: TagCategory?
        get() = with(ArticleTopperVmiDefaults) { this@BasicArticleTopperVmi.theme() }

    override val onSectionClick: ((String) -> Unit)?
        get() = onUrlClick

    override val headline: String?
        get() = with(ArticleTopperVmiDefaults) { this@BasicArticleTopperVmi.headline() }

    override val clickTracker: ReporterClickListener?
        get() = onReporterClickListener
    override val sectionId: String?
        get() = iconUrl
    override val navigator: ClickListener?
        get() = onSectionClickListener
    override val summary: String?
        get() = with(ArticleTopperVmiDefaults) { this@BasicArticleTopperVmi.summary() }

    /**
     * The identity and content checks are delegated to ArticleTopperVmiDefaults, so they do not
     * depend on the stricter equals below, which also compares callbacks.
     */
    override fun isSameItem(other: FeedItem): Boolean =
        ArticleTopperVmiDefaults.isItemSame(this, other)

    override fun isSameContent(other: FeedItem): Boolean =
        ArticleTopperVmiDefaults.isContentSame(this, other)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BasicArticleTopperVmi) return false

        if (iconUrl != other.iconUrl) return false
        // A lambda compares by reference, so items built with separately created lambdas are
        // unequal even when every other field matches.
        if (onUrlClick != other.onUrlClick) return false
        if (onSectionClickListener != other.onSectionClickListener) return false
        if (onReporterClickListener != other.onReporterClickListener) return false
        if (content != other.content) return false
        if (isDarkTheme != other.isDarkTheme) return false
        if (onImageClickListener != other.onImageClickListener) return false

        return true
    }

    override fun hashCode(): Int {
        var result = iconUrl?.hashCode() ?: 0
        result = 31 * result + (onUrlClick?.hashCode() ?: 0)
        result = 31 * result + (onSectionClickListener?.hashCode() ?: 0)
        result = 31 * result + (onReporterClickListener?.hashCode() ?: 0)
        result = 31 * result + (content.hashCode())
        // Fields fold in the same order as in equals, using the multiplier 31. A false isDarkTheme
        // adds 0, a true one adds 1, and a null listener adds 0.
        result = 31 * result + (if (isDarkTheme) 1 else 0)
        result = 31 * result + (onImageClickListener?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BasicArticleTopperVmi(" +
                "iconUrl=$iconUrl, " +
                "onUrlClick=$onUrlClick, " +
                "onSectionClickListener=$onSectionClickListener, " +
                "onReporterClickListener=$onReporterClickListener, " +
                "content=$content, " +
                "isDarkTheme=$isDarkTheme, " +
                "onImageClickListener=$onImageClickListener)"
    }
}
