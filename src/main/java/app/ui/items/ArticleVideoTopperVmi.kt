/*
 * Holds the data for an article topper that shows a video: the shared topper fields plus one video
 * item, under a fixed view type.
 */
package app.ui.items

import app.feed.decor.ClickListener
import app.feed.decor.ReporterClickListener
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.ArticleTopperItem

data class ArticleVideoTopperVmi(
    override val iconUrl: String?,
    override val onUrlClick: ((String) -> Unit)?,
    override val onSectionClickListener: ClickListener?,
    override val onReporterClickListener: ReporterClickListener?,
    override val content: ArticleTopperItem.Content,
    override val isDarkTheme: Boolean,
    val videoItem: VideoVmi2,
) : TopperViewModel {
    /**
     * The view type key is an id resource, not a layout resource.
     */
    override val layoutResId: Int = R.id.viewType_articleTopper_video
}
