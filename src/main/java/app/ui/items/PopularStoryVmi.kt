/*
 * Carries a popular story's content, meta text, additional data, theme flag and click listener,
 * and tags the item with the popular story view type id.
 */
package app.ui.items

import app.feed.decor.StoryClickListener
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.content.StoryItem

data class PopularStoryVmi(
    override val meta: CharSequence?,
    override val content: StoryItem.Content,
    override val additional: Additional?,
    override val isDarkTheme: Boolean,
    override val onClickListener: StoryClickListener
) : StoryItemVmi {
    override val layoutResId = R.id.viewType_storyItem_popular
}
