/*
 * Holds what one gallery component needs: its id, caption, source, image items, click listener,
 * theme flag, and the article title, environment and screen id that GalleryViewHolder passes to
 * analytics. It compares by value over every constructor field. layoutResId returns the id
 * R.id.viewType_gallery rather than a layout resource.
 */
package app.ui.gallery

import app.feed.decor.GalleryClickListener
import app.ui.items.ThemedVmi
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.ImageItem

/**
 * Only id, source, caption, items and isDarkTheme have defaults. onClickListener, articleTitle,
 * environment and screenId must be passed, though each may be null.
 */
class StoryGalleryVmi constructor(
    id: String? = null,
    source: String? = null,
    caption: String? = null,
    items: List<ImageItem> = emptyList(),
    onClickListener: GalleryClickListener?,
    articleTitle: String?,
    environment: String?,
    screenId: String?,
    isDarkTheme: Boolean = false
) : ThemedVmi {
    public val id: String?
    private val source: String?
    public val caption: String?
    public val items: List<ImageItem>
    /**
     * Compared with the listener's own equals, so two models that differ only in listener instance
     * are unequal unless the listener defines equality.
     */
    public val onClickListener: GalleryClickListener?
    public val articleTitle: String?
    public val environment: String?
    public val screenId: String?
    override val isDarkTheme: Boolean

    /**
     * Fixed for every instance and left out of equals and hashCode.
     */
    private val viewType = R.id.viewType_gallery

    init {
        this.id = id
        this.source = source
        this.caption = caption
        this.items = items
        this.onClickListener = onClickListener
        this.articleTitle = articleTitle
        this.environment = environment
        this.screenId = screenId
        this.isDarkTheme = isDarkTheme
    }

    override val layoutResId: Int
        get() = this.viewType

    /**
     * Checks the fields in declaration order and stops at the first difference. Items compare as
     * lists, element by element in order.
     */
    public override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is StoryGalleryVmi) {
            return false
        } else if (this.id != other.id) {
            return false
        } else if (this.source != other.source) {
            return false
        } else if (this.caption != other.caption) {
            return false
        } else if (this.items != other.items) {
            return false
        } else if (this.onClickListener != other.onClickListener) {
            return false
        } else if (this.articleTitle != other.articleTitle) {
            return false
        } else if (this.environment != other.environment) {
            return false
        } else if (this.screenId != other.screenId) {
            return false
        } else if (this.isDarkTheme != other.isDarkTheme) {
            return false
        } else {
            return true
        }
    }

    /**
     * Mirrors equals with a multiply-by-31 chain in which null fields count as 0 and isDarkTheme
     * counts as 1 or 0, so equal models always hash alike. Two models that differ only in
     * isDarkTheme hash exactly 1 apart, since that flag is added last.
     */
    public override fun hashCode(): Int {
        var darkThemeHash = 0
        var result = if (this.id != null) this.id.hashCode() else 0
        result = result * 31 + (if (this.source != null) this.source.hashCode() else 0)
        result = result * 31 + (if (this.caption != null) this.caption.hashCode() else 0)
        result = result * 31 + this.items.hashCode()
        result = result * 31 + (if (this.onClickListener != null) this.onClickListener.hashCode() else 0)
        result = result * 31 + (if (this.articleTitle != null) this.articleTitle.hashCode() else 0)
        result = result * 31 + (if (this.environment != null) this.environment.hashCode() else 0)
        result = result * 31 + (if (this.screenId != null) this.screenId.hashCode() else 0)
        if (this.isDarkTheme) {
            darkThemeHash = 1
        }
        result = result * 31 + darkThemeHash
        return result
    }

    /**
     * Lists every constructor field, including the private source.
     */
    public override fun toString(): String {
        return "StoryGalleryVmi(id=" + this.id + ", source=" + this.source + ", caption=" + this.caption + ", items=" + this.items + ", onClickListener=" + this.onClickListener + ", articleTitle=" + this.articleTitle + ", environment=" + this.environment + ", screenId=" + this.screenId + ", isDarkTheme=" + this.isDarkTheme + ")"
    }

}
