/*
 * Groups feed items under a titled category block and keeps the story items apart for the
 * top-stories layout.
 */
package app.ui.items

import app.list.item.FeedItem
import app.news.tags.TagCategory
import nz.co.obretor.news.R

data class CategoryTopStoriesVmi(
    val title: String,
    val badgeColour: String?,
    val rightAlignedImageUrl: String?,
    val fullscreenImageUrl: String?,
    val items: List<FeedItem>,
    override val isDarkTheme: Boolean,
    val customStyle: TagCategory?
) : ThemedVmi {

    override val layoutResId: Int = R.id.viewType_category_topStories

    /**
     * Computed once at construction: only StoryItemVmi entries from items are kept, in their
     * order, and other item types are dropped.
     */
    val topStoryItems: List<StoryItemVmi> = items.filterIsInstance<StoryItemVmi>()
}
