/*
 * Model for a hero story group. heroItems keeps only the StoryItemVmi entries of items, in their
 * order, and is computed once at construction.
 */
package app.ui.items

import app.list.item.FeedItem
import app.news.tags.TagCategory
import nz.co.obretor.news.R

data class HeroStoriesGroupVmi(
    val items: List<FeedItem>,
    val style: TagCategory?,
    val showBottomDivider: Boolean,
    override val isDarkTheme: Boolean
) : ThemedVmi {

    override val layoutResId: Int = R.id.viewType_storyItems_heroGroup

    val heroItems: List<StoryItemVmi> = items.filterIsInstance<StoryItemVmi>()
}
