/*
 * Describes a liveblog topper feed item whose theme and headline both come from its content
 * object. Diff checks extend the group defaults with a hash code comparison, and TopperDefaults
 * repeats the same rules as standalone functions.
 */
package app.ui.items

import app.list.item.FeedItem
import app.feed.decor.ClickListener
import app.feed.decor.ReporterClickListener
import app.news.tags.TagCategory
import nz.co.obretor.news.data.model.content.LiveblogArticleTopperItem

interface LiveblogTopper : GroupItem {
  /**
   * The theme is parsed again from the content's theme string on every read, so it follows content
   * changes.
   */
  val title: String?
  val theme2: TagCategory?
    get() = TagCategory.parse(content.theme)
  val headline2: String?
    get() = content.headline
  val content: LiveblogArticleTopperItem.Content
  val clickHandler: ((String) -> Unit)?
  val sectionListener: ClickListener?
  val reporterListener: ReporterClickListener?

  override fun isSameItem(other: FeedItem): Boolean =
    super.isSameItem(other)

  /**
   * The cast runs only after the super check passes, because && short-circuits; equal content also
   * requires equal hash codes.
   */
  override fun isSameContent(other: FeedItem): Boolean {
    return super.isSameContent(other) &&
        (other as LiveblogTopper).hashCode() == hashCode()
  }

  /**
   * Offers the same theme, headline and diff rules as functions that take the item explicitly.
   */
  object TopperDefaults {
    fun LiveblogTopper.theme(): TagCategory? = TagCategory.parse(content.theme)

    fun LiveblogTopper.headline(): String? = content.headline

    fun isItemSame(item: LiveblogTopper, other: FeedItem): Boolean = GroupItem.Defaults.isSameItem(item, other)

    fun isContentSame(item: LiveblogTopper, other: FeedItem): Boolean =
      GroupItem.Defaults.isSameContent(item, other) && (other as LiveblogTopper).hashCode() == item.hashCode()
  }
}
