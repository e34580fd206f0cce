/*
 * Holds the data for the basic live blog topper row and exposes it through the LiveblogTopper
 * interface. Each interface property is mapped onto one of its own constructor values.
 */
package app.ui.items

import app.feed.decor.ClickListener
import app.feed.decor.ImageClickListener
import app.feed.decor.ReporterClickListener
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.LiveblogArticleTopperItem

data class BasicLiveBlogArticleTopperVmi(
    val iconUrl: String?,
    val onUrlClick: ((String) -> Unit)?,
    val onSectionClickListener: ClickListener?,
    val onReporterClickListener: ReporterClickListener?,
    override val content: LiveblogArticleTopperItem.Content,
    override val isDarkTheme: Boolean,
    val onImageClickListener: ImageClickListener?
) : LiveblogTopper {
    override val layoutResId: Int = R.id.viewType_liveblogTopper_basic
    /**
     * The title comes from iconUrl, so whatever the topper shows as its title is read from that
     * field.
     */
    override val title: String?
        get() = iconUrl
    override val clickHandler: ((String) -> Unit)?
        get() = onUrlClick
    override val sectionListener: ClickListener?
        get() = onSectionClickListener
    override val reporterListener: ReporterClickListener?
        get() = onReporterClickListener
}
