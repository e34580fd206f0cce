/*
 * Model for the life stories group row, made from the raw feed items plus a dark theme flag.
 */
package app.ui.items

import app.list.item.FeedItem
import nz.co.obretor.news.R

data class LifeStoriesGroupItem2 constructor(
    val items: List<FeedItem>,
    override val isDarkTheme: Boolean
) : ThemedVmi {
    /**
     * Keeps only the StoryItemVmi entries, computed once at construction.
     */
    val lifeStoryItems = items.filterIsInstance<StoryItemVmi>()
    override val layoutResId: Int = R.id.viewType_storyItems_lifeGroup

    override fun toString(): String = "LifeStoriesGroupVmi(items=$items, isDarkTheme=$isDarkTheme)"
}
