/*
 * Model for a section heading. titleText, headline and link are read from the content text, the
 * section id and the click listener.
 */
package app.ui.items

import app.feed.decor.ClickListener
import app.news.tags.TagCategory
import app.tasks2.reportIfMissing
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.content.SectionTitleItem

data class SectionHeadingVmi(
    override val isDarkTheme: Boolean,
    val content: SectionTitleItem.Content,
    override val additional: Additional?,
    val isFirstSectionHeading: Boolean,
    val customStyle: TagCategory?,
    val onClick: ClickListener?
) : ItemWithAdditional {

    override val layoutResId = R.id.viewType_sectionHeading

    /**
     * A getter, so reportIfMissing runs with this key on every read rather than once.
     */
    override val titleText: CharSequence?
        get() = content.text.reportIfMissing("section-title.title")
    override val headline: String? = content.sectionId
    /**
     * True exactly when a click listener is given.
     */
    override val isFeatured: Boolean = onClick != null

    override val link: ClickListener?
        get() = onClick
}
