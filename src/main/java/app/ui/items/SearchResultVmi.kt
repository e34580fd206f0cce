/*
 * Wraps one search result's content, theme flag and click listeners as a feed item; two results
 * count as the same content when the group check passes and their content ids match.
 */
package app.ui.items

import app.list.item.FeedItem
import app.feed.decor.ClickListener
import app.feed.decor.ReporterClickListener
import app.feed.decor.StoryClickListener
import nz.co.obretor.news.R

data class SearchResultVmi(
  val content: SearchResultContent,
  override val isDarkTheme: Boolean,
  val onStoryClickListener: StoryClickListener?,
  val onSectionClickListener: ClickListener?,
  val onReporterClickListener: ReporterClickListener?,
) : GroupItem {
  override val layoutResId: Int = R.id.viewType_search_result

  override fun isSameContent(other: FeedItem) =
    super.isSameContent(other) &&
        (other as SearchResultVmi).content.contentId == content.contentId
}
