/*
 * Presents an article section title as a list item, exposing its text, its section id as the
 * headline and an optional click listener, and marks it featured only when it is clickable.
 */
package app.ui.items

import app.feed.decor.ClickListener
import app.tasks2.reportIfMissing
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.content.ArticleSectionTitleItem

data class ArticleSectionTitleVmi(
        override val isDarkTheme: Boolean,
        val content: ArticleSectionTitleItem.Content,
        override val additional: Additional?,
        private val onClick: ClickListener?

) : ItemWithAdditional {
    override val isFeatured: Boolean
        get() = hasAction

    override val layoutResId = R.id.viewType_articleSectionTitle
    /**
     * Set once at construction from onClick, which is already assigned because it is a constructor
     * property.
     */
    val hasAction = link != null
    val sectionId = content.sectionId

    override val titleText: CharSequence?
        get() = content.text.reportIfMissing("article-section-title.title")

    override val headline: String?
        get() = sectionId

    override val link: ClickListener?
        get() = onClick
}
