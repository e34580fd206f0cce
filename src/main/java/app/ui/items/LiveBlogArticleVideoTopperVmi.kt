/*
 * Presents a LiveblogArticleTopperItem.Content as a LiveblogTopper for the video liveblog topper
 * view type, paired with a VideoVmi2 for the embedded player. theme2 and headline2 are derived on
 * each read through extension functions in LiveblogTopper.TopperDefaults. clickHandler,
 * reporterListener, title and sectionListener return constructor values under the interface's
 * names. Diffing calls the TopperDefaults helpers, while equals and hashCode compare every
 * constructor value, including the nested video item.
 */
package app.ui.items

import app.feed.decor.ClickListener
import app.feed.decor.ReporterClickListener
import app.list.item.FeedItem
import app.news.tags.TagCategory
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.LiveblogArticleTopperItem

class LiveBlogArticleVideoTopperVmi(
    private val iconUrl: String?,
    private val onUrlClick: ((String) -> Unit)?,
    private val onSectionClickListener: ClickListener?,
    private val onReporterClickListener: ReporterClickListener?,
    override val content: LiveblogArticleTopperItem.Content,
    override val isDarkTheme: Boolean,
    val videoItem: VideoVmi2
) : LiveblogTopper {
    override val layoutResId = R.id.viewType_liveblogTopper_video
    override val theme2: TagCategory?
        get() = with(LiveblogTopper.TopperDefaults) { this@LiveBlogArticleVideoTopperVmi.theme() }
    override val clickHandler: ((String) -> Unit)?
        get() = onUrlClick
    override val headline2: String?
        get() = with(LiveblogTopper.TopperDefaults) { this@LiveBlogArticleVideoTopperVmi.headline() }
    override val reporterListener: ReporterClickListener?
        get() = onReporterClickListener
    override val title: String?
        get() = iconUrl
    override val sectionListener: ClickListener?
        get() = onSectionClickListener

    /**
     * isItemSame and isContentSame come from TopperDefaults, so list diffing does not use the
     * equals below, which also compares callbacks and the video item.
     */
    override fun isSameItem(other: FeedItem): Boolean =
        LiveblogTopper.TopperDefaults.isItemSame(this, other)

    override fun isSameContent(other: FeedItem): Boolean =
        LiveblogTopper.TopperDefaults.isContentSame(this, other)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveBlogArticleVideoTopperVmi) return false

        if (iconUrl != other.iconUrl) return false
        if (onUrlClick != other.onUrlClick) return false
        if (onSectionClickListener != other.onSectionClickListener) return false
        if (onReporterClickListener != other.onReporterClickListener) return false
        if (content != other.content) return false
        if (isDarkTheme != other.isDarkTheme) return false
        // This delegates to VideoVmi2.equals, which checks that class's constructor values but not
        // its mutable playerCallback or playStarted. Playback state alone therefore never makes
        // two toppers unequal.
        if (videoItem != other.videoItem) return false

        return true
    }

    override fun hashCode(): Int {
        var result = iconUrl?.hashCode() ?: 0
        result = 31 * result + (onUrlClick?.hashCode() ?: 0)
        result = 31 * result + (onSectionClickListener?.hashCode() ?: 0)
        result = 31 * result + (onReporterClickListener?.hashCode() ?: 0)
        result = 31 * result + content.hashCode()
        result = 31 * result + (if (isDarkTheme) 1 else 0)
        // Each step computes 31 * result + next, so with isDarkTheme true the previous step added
        // 1 after multiplying by 31. Int overflow simply wraps around.
        result = 31 * result + videoItem.hashCode()
        return result
    }

    override fun toString(): String {
        return "LiveBlogArticleVideoTopperVmi(" +
                "iconUrl=$iconUrl, " +
                "onUrlClick=$onUrlClick, " +
                "onSectionClickListener=$onSectionClickListener, " +
                "onReporterClickListener=$onReporterClickListener, " +
                "content=$content, " +
                "isDarkTheme=$isDarkTheme, " +
                "videoItem=$videoItem)"
    }
}
