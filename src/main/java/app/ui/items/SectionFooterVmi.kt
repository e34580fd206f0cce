/*
 * Builds the list item for a section footer from SectionFooterItem.Content. It exposes the content
 * text as the title, its sectionId as the headline and an optional click listener as the link. The
 * item counts as featured only when a listener is given. Diffing uses ThemedVmi.Defaults.
 */
package app.ui.items

import app.feed.decor.ClickListener
import app.list.item.FeedItem
import app.news.tags.TagCategory
import app.tasks2.reportIfMissing
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.content.SectionFooterItem

class SectionFooterVmi(
    override val isDarkTheme: Boolean,
    val content: SectionFooterItem.Content,
    override val additional: Additional?,
    val customStyle: TagCategory?,
    val onClick: ClickListener?
) : ItemWithAdditional {
    override val layoutResId = R.id.viewType_sectionFooter
    /**
     * This is fixed at construction, so a footer built with a null onClick is never featured.
     */
    override val isFeatured: Boolean = onClick != null

    override val titleText: CharSequence?
        get() = content.text.reportIfMissing("section-footer.title")

    override val headline: String? = content.sectionId

    override val link: ClickListener?
        get() = onClick

    override fun isSameItem(other: FeedItem): Boolean {
        return ThemedVmi.Defaults.isSameItem(this, other)
    }

    override fun isSameContent(other: FeedItem): Boolean {
        return ThemedVmi.Defaults.isSameContent(this, other)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SectionFooterVmi) return false

        if (isDarkTheme != other.isDarkTheme) return false
        if (content != other.content) return false
        if (additional != other.additional) return false
        // customStyle is compared by reference, not with equals, so two equal but distinct
        // TagCategory instances make the items unequal.
        if (customStyle !== other.customStyle) return false
        if (onClick != other.onClick) return false

        return true
    }

    override fun hashCode(): Int {
        // For example, a true isDarkTheme seeds 1, so the next step gives 31 + content.hashCode().
        var result = if (isDarkTheme) 1 else 0
        result = 31 * result + content.hashCode()
        result = 31 * result + (additional?.hashCode() ?: 0)
        result = 31 * result + (customStyle?.hashCode() ?: 0)
        result = 31 * result + (onClick?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SectionFooterVmi(" +
                "isDarkTheme=$isDarkTheme, " +
                "content=$content, " +
                "additional=$additional, " +
                "customStyle=$customStyle, " +
                "onClick=$onClick)"
    }
}
