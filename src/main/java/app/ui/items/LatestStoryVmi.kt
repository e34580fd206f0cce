/*
 * Story item for a "latest" listing, carrying the shared StoryItemVmi data plus an isLatestSection
 * flag. It reports its own view-type id, so it can be told apart from other story items.
 */
package app.ui.items

import androidx.annotation.IdRes
import app.feed.decor.StoryClickListener
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.content.StoryItem

data class LatestStoryVmi(
    val isLatestSection: Boolean,
    override val meta: CharSequence?,
    override val content: StoryItem.Content,
    override val additional: Additional?,
    override val isDarkTheme: Boolean,
    override val onClickListener: StoryClickListener,
) : StoryItemVmi {

    @IdRes
    override val layoutResId: Int = R.id.viewType_storyItem_latest

}
